/*
 * Keeps the game's resource tables in record stores and refreshes them from the server: record
 * images, the frame table, sprite definitions, event offers, object definitions and hotspots.
 * syncRecords reads a stored version header and each cached table, sends one request per table or
 * record that is missing or out of date, and counts the requests in pendingOps. Each reply handler
 * (updateRecord and the set*Data methods) counts one down, parses and stores its data, then calls
 * saveIfReady. When the count reaches zero, saveIfReady writes everything back, builds images,
 * indexes records by id and opens the loading screen. The class also holds lazy item, NPC and
 * sprite caches that request missing entries on first use, plus helpers that save and load
 * settings and variables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.GameMidlet;

public final class RecordCache 
{
	/**
	 * Per-table versions kept in the header record. syncRecords compares each one with the value
	 * it is given, and a mismatch triggers a new request for that table.
	 */
	private static int frameVersion;
    private static int spriteVersion;
    private static int eventVersion;
    
	/**
	 * Indexed by frameIndex, so frame ids not present in the data leave null gaps.
	 */
	public static SpriteFrame2[] frameTable;
	/**
	 * Indexed by each definition's kind (see buildSpriteArray).
	 */
	public static SpriteBase[] spriteDefs;
	public static Vector offers;
	/**
	 * Working list while a sync is running. saveIfReady empties it and sets it to null, after
	 * which records are looked up only through recordsById.
	 */
	private static Vector records = new Vector();
	/**
	 * Keyed by the decimal string of recordId, e.g. "42".
	 */
	private static Hashtable recordsById = new Hashtable();
    /**
     * Only created in saveIfReady when GameCanvas.hasKeypad or isNokiaKeys is set, and null
     * otherwise.
     */
    private static Hashtable renderCache;
    /**
     * Starts at -1 so that a reply arriving before syncRecords moves the count to -2 and
     * saveIfReady does nothing; syncRecords resets it to 0 before counting requests.
     */
    public static int pendingOps = -1;
    public static Vector objectDefs = new Vector();
    private static int objectVersion;
    private static int hotspotVersion;
    public static Vector hotspots = new Vector();
    public static Vector currentList;
    /**
     * Both item and NPC caches are keyed by the decimal string of the id and trimmed by cleanup.
     */
    public static Hashtable itemCache = new Hashtable();
    public static Hashtable npcCache = new Hashtable();
    public static Hashtable spriteCache = new Hashtable();
    public static Vector jEntries = new Vector();
    /**
     * Read from storage in syncRecords, built in loadSpriteDefs when absent, and written back by
     * saveRecords.
     */
    public static String checksum;
    private static String sessionSeed;
    private static int reserved = 0;
	    
    /**
     * Deletes every record store the suite lists; the first failure ends the loop silently and
     * leaves the remaining stores in place.
     */
    public static void deleteAllRecordStores()
	{
		try
		{
			String[] names;
			if((names = RecordStore.listRecordStores()) != null)
			{
				for(int i = 0; i < names.length; i++)
					RecordStore.deleteRecordStore(names[i]);
			}	
		}
		catch(Exception exception)
		{ 
			return;
		}
	}
    
    /**
     * The last five arguments are the server's current versions or counts for frames, sprites,
     * events, objects and hotspots. loadRecords must run before loadSpriteDefs, because it sets
     * the sessionSeed that loadSpriteDefs needs when no checksum is stored.
     */
    public static void syncRecords(Vector newRecords, int worldId, int sceneId, int modeId, int objectCount, int hotspotCount)
    {
    	// Same key saveRecords later writes the checksum under, so the previously stored value is
    	// overwritten before any data is read.
    	GameUtils.saveString(SoundPlayer.decodeText("?a}", 3), SoundPlayer.decodeText("", 6));
    	try
		{
			pendingOps = 0;
			
			byte[] record;
			// The header holds five ints in the order sprite, object, frame, event, hotspot,
			// matching the order saveIfReady writes them; without a header the versions keep their
			// current static values.
			if((record = GameUtils.loadRecord(WorldScreen.decode(3, 121, "|f."))) != null)
    		{
				ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
				DataInputStream stream = new DataInputStream(inputStream);
				
				spriteVersion = stream.readInt();
				objectVersion = stream.readInt();
				frameVersion = stream.readInt();
				eventVersion = stream.readInt();
				hotspotVersion = stream.readInt();
    		}
			
			// Nothing is cached, so the server list becomes the working list as-is and every entry
			// is requested.
			if(!loadRecords())
			{	
				records = newRecords;
				
				int count = newRecords.size();
				for(int i = 0; i < count; i++)
				{
					RecordEntry rRecordEntry = (RecordEntry)newRecords.elementAt(i);
					
					OutgoingPacketWriter.getInstance().sendSelect(rRecordEntry.recordId);
					pendingOps++;
				}
			}
			else
			{
				int count = newRecords.size();
				for(int i = 0; i < count; i++)
				{
					RecordEntry rRecordEntry = (RecordEntry)newRecords.elementAt(i);
					RecordEntry rLoadedRecordEntry;
					
					// Unknown ids are appended and requested. Known ids are requested again only
					// when regionY differs, so regionY works as a per-record version: a stored 3
					// against a server 4 triggers a request.
					if((rLoadedRecordEntry = findRecord(rRecordEntry.recordId)) == null)
					{
						records.addElement(rRecordEntry);
						
						OutgoingPacketWriter.getInstance().sendSelect(rRecordEntry.recordId);
						pendingOps++;
					}
					else if(rRecordEntry.regionY != rLoadedRecordEntry.regionY)
					{
					 	OutgoingPacketWriter.getInstance().sendSelect(rRecordEntry.recordId);
						pendingOps++;
					}
				}	
			}
			
			byte[] data = GameUtils.loadRecord(WorldScreen.decode(2, 19, "onb"));
		    checksum = GameUtils.loadString(WorldScreen.decode(1, 13, "k}i"));
		    
		    boolean dataLoaded = false;
		    if (data != null)
		    {			
		        frameTable = parseFrames(data);
		        dataLoaded = true;
		    }
		    
		    // A missing table and a version mismatch are handled the same way. The version is
		    // updated now, but saveIfReady only persists it once every reply has arrived.
		    if (!dataLoaded)
		    {
		    	frameVersion = worldId;
		    	
		        OutgoingPacketWriter.getInstance().sendBack();
		        pendingOps++;
		    }
		    else if (frameVersion != worldId)
		    {
		    	frameVersion = worldId;
		    	
		        OutgoingPacketWriter.getInstance().sendBack();
		        pendingOps++;
		    }
		    
		    // loadSpriteDefs also computes the checksum. Linking happens here only for current
		    // cached definitions, because setSpriteData links freshly received ones itself.
		    if (!loadSpriteDefs())
		    {
		    	spriteVersion = sceneId;
		    	
		        OutgoingPacketWriter.getInstance().sendCancel();
		        pendingOps++;
		    }
		    else if (spriteVersion != sceneId)
		    {
		    	spriteVersion = sceneId;
		    	
		        OutgoingPacketWriter.getInstance().sendCancel();
		        pendingOps++;
		    }
		    else
		    {
		    	linkSpriteDefs();
		    }
		    
		    byte[] tmpData;
		    boolean tmpDataLoaded = false;
		    if ((tmpData = GameUtils.loadRecord(BattleScreen2.copyValueOf("f;c", 2, 74))) != null)
		    {
		        parseEventList(tmpData);
		        tmpDataLoaded = true;
		    }
		    
		    if (!tmpDataLoaded)
		    {
		    	eventVersion = modeId;
		    	
		        OutgoingPacketWriter.getInstance().sendRefresh();
		        pendingOps++;
		    }
		    else if (eventVersion != modeId)
		    {
		    	eventVersion = modeId;
		    	
		        OutgoingPacketWriter.getInstance().sendRefresh();
		        pendingOps++;
		    }
		    
		    byte[] objectData;
			boolean objectDataLoaded = false;
			if ((objectData = GameUtils.loadRecord(SoundPlayer.decodeText("4j\u007f", 2))) != null)
			{
				objectDefs = parseObjectDefs(objectData);
				objectDataLoaded = true;
			}
			
			if (!objectDataLoaded)
			{
				objectVersion = objectCount;
				
				OutgoingPacketWriter.getInstance().sendClose();
				pendingOps++;
			}
			else if (objectVersion != objectCount)
			{
				objectVersion = objectCount;
				
				OutgoingPacketWriter.getInstance().sendClose();
				pendingOps++;
			}
			
			byte[] hotspotData;
			boolean hotspotDataLoaded = false;
			
			if ((hotspotData = GameUtils.loadRecord(PackedResources.lastIndexOf(1, "`|j"))) != null)
			{
				parseHotspots(hotspotData);
				hotspotDataLoaded = true;
			}
			
			if (!hotspotDataLoaded)
			{
				hotspotVersion = hotspotCount;
				
				OutgoingPacketWriter.getInstance().sendPing();
				pendingOps++;
			}
			else if (hotspotVersion != hotspotCount)
			{
				hotspotVersion = hotspotCount;

				OutgoingPacketWriter.getInstance().sendPing();
				pendingOps++;
			}
			
			// When everything was cached and current, pendingOps is still 0, so the save and image
			// build run straight away.
			saveIfReady();
		}
		catch(Exception e)
		{
			// Any exception stops the sync with pendingOps at whatever count it had reached.
			e.printStackTrace();
			
			return;
		}
    }
    
    /**
     * Handles one requested record. It copies the image bytes, regionY and regionWidth into the
     * matching entry in place, so list order is kept; an id not in the list changes nothing but
     * still counts down.
     */
    public static void updateRecord(RecordEntry rRecordEntry)
    {
        pendingOps--;
        
        int count = records.size();
        for(int i = 0; i < count; i++)
        {
        	RecordEntry rLoadedRecordEntry = (RecordEntry)records.elementAt(i);
        	if(rLoadedRecordEntry.recordId == rRecordEntry.recordId)
        	{
        		rLoadedRecordEntry.pixelData = rRecordEntry.pixelData;
        		rLoadedRecordEntry.regionY = rRecordEntry.regionY;
        		rLoadedRecordEntry.regionWidth = rRecordEntry.regionWidth;
        		break;
        	}
        }
        
        saveIfReady();
    }
    
    
    /**
     * Format: a short count, then for each entry a short id, short regionWidth, int length, the
     * bytes, and a short regionY, mirroring loadRecords. saveIfReady calls this before overlaying
     * base data, so each record's own bytes are what get stored.
     */
    private static void saveRecords()
	{
		ByteArrayOutputStream saveStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(saveStream);
		
		try
		{
			stream.writeShort(records.size());
			
			for(int i = 0; i < records.size(); i++)
			{
				RecordEntry rRecordEntry = (RecordEntry)records.elementAt(i);
				
				stream.writeShort(rRecordEntry.recordId);
				stream.writeShort(rRecordEntry.regionWidth);
				
				stream.writeInt(rRecordEntry.pixelData.length);
				stream.write(rRecordEntry.pixelData);
								
				stream.writeShort(rRecordEntry.regionY);
			}
			
			GameUtils.saveRecord(PackedResources.lastIndexOf(4, "b{f"), saveStream.toByteArray());
			stream.close();
					
			GameUtils.saveString(SoundPlayer.decodeText("?a}", 3), checksum);
		}	
		catch(Exception err)
		{
			return;
		}
	}

	/**
	 * Returns false only when no stored record exists. Every call also rebuilds sessionSeed.
	 */
	private static boolean loadRecords()
	{
		DataInputStream inputStream = openRecord(WorldScreen.decode(5, 92, "e%#"));
		
		// Seed for the checksum: digit count of the day number, current time, day number
		long days = System.currentTimeMillis() / 86400000l;
		// Example: if the day difference is 3660, the string is "3660" (length 4), so the seed
		// becomes "4", then the millisecond time digits, then "3660".
		sessionSeed = new StringBuffer(String.valueOf((int)(days - 15340l))).toString();
		sessionSeed = new StringBuffer(String.valueOf(sessionSeed.length())).append(System.currentTimeMillis()).append(sessionSeed).toString();
		
		if(inputStream == null)
		{
			return false;
		}
		
		try
		{			
			// Replaces the working list. If reading fails, the entries read so far stay in records
			// and the store written by saveRecords is deleted.
			short count = inputStream.readShort();
			
			records = new Vector();
			
			for(int i = 0; i < count; i++)
			{
				RecordEntry rRecordEntry = new RecordEntry();
				
				rRecordEntry.recordId = inputStream.readShort();
				rRecordEntry.regionWidth = inputStream.readShort();
				rRecordEntry.pixelData = new byte[inputStream.readInt()];
				
				inputStream.read(rRecordEntry.pixelData);
				rRecordEntry.regionY = inputStream.readShort();
									
				records.addElement(rRecordEntry);
			}
			
			inputStream.close();
			
			return true;	
		}
		catch(Exception e)
		{
			deleteRecordStore(PackedResources.lastIndexOf(4, "b{f"));
		}
		
		return true;
	}

    /**
     * Sizes the array by the largest kind plus one and places each definition at its kind.
     * Example: kinds 3 and 7 give length 8, with nulls elsewhere. A duplicate kind keeps the later
     * entry, and an empty list gives one null slot.
     */
    private static SpriteBase[] buildSpriteArray(Vector list)
    {
        short maxId = 0;
        for (int i = 0; i < list.size(); i++)
        {
            SpriteBase nearby;
            if ((nearby = (SpriteBase)list.elementAt(i)).kind > maxId)
            {
            	maxId = nearby.kind;
            }
        }

        SpriteBase[] array = new SpriteBase[maxId + 1];
        for (int j = 0; j < list.size(); j++)
        {
        	SpriteBase nearby;
            array[(nearby = (SpriteBase)list.elementAt(j)).kind] = nearby;
        }

        return array;
    }

    /**
     * When flag is true the data holds a single definition with no count prefix. Each entry starts
     * with a short kind, an int, a short and a marker short. A marker of -2 builds a
     * DefaultSprite, -1 builds a SpriteLayer, and any other value builds a StyledSprite that keeps
     * the marker in posX as the index of the definition it borrows from.
     */
    public static Vector parseSpriteDefs(byte[] tData, boolean flag)
            throws IOException
    {
        ByteArrayInputStream bis = new ByteArrayInputStream(tData);
        DataInputStream inputStream = new DataInputStream(bis);

        short count = 1;

        if (!flag)
        {
            count = inputStream.readShort();
        }

        Vector spriteDefs = new Vector();

        for (int i = 0; i < count; i++)
        {
            short kind = inputStream.readShort();
            int posX = inputStream.readInt();
            short posY = inputStream.readShort();
            short posX2;

            if ((posX2 = inputStream.readShort()) == -2)
            {
                SpriteBase sprBase;
                (sprBase = new DefaultSprite()).kind = kind;
                sprBase.pos[0] = posX;
                sprBase.pos[1] = posY;
                sprBase.posX = posX2;
                sprBase.label = inputStream.readUTF();
                sprBase.flags = inputStream.readByte();
                sprBase.imageId = inputStream.readShort();
                spriteDefs.addElement(sprBase);
            }
            else if (posX2 == -1)
            {
            	SpriteLayer spriteDefAnim = new SpriteLayer();
            	spriteDefAnim.kind = kind;
            	spriteDefAnim.pos[0] = posX;
            	spriteDefAnim.pos[1] = posY;
            	spriteDefAnim.posX = posX2;
            	spriteDefAnim.label = inputStream.readUTF();
            	spriteDefAnim.flags = inputStream.readByte();
            	spriteDefAnim.dirBits = inputStream.readByte();
            	spriteDefAnim.classType = inputStream.readByte();
            	spriteDefAnim.flags4 = inputStream.readByte();
            	spriteDefAnim.imageId = inputStream.readShort();
            	
            	// Always 15 slots, each read as a short sprite id plus two offset bytes, so 60
            	// bytes per animated definition.
            	spriteDefAnim.spriteIds = new short[15];
            	spriteDefAnim.offsetX = new byte[15];
            	spriteDefAnim.offsetY = new byte[15];
            	
            	for (int n = 0; n < 15; n++)
            	{
            		spriteDefAnim.spriteIds[n] = inputStream.readShort();
            		spriteDefAnim.offsetX[n] = inputStream.readByte();
            		spriteDefAnim.offsetY[n] = inputStream.readByte();
            	}
            	
            	spriteDefs.addElement(spriteDefAnim);
            }
            else
            {
            	StyledSprite spriteDefLink = new StyledSprite();
            	spriteDefLink.kind = kind;
            	spriteDefLink.pos[0] = posX;
            	spriteDefLink.pos[1] = posY;
            	spriteDefLink.posX = posX2;
            	spriteDefLink.tileIndex = inputStream.readShort();
            	spriteDefs.addElement(spriteDefLink);
            }
        }

        return spriteDefs;
    }

    /**
     * Parses before saving, so a parse failure saves nothing and reaches the caller after the
     * counter has already been lowered.
     */
    public static void setSpriteData(byte[] data)
            throws Exception
    {
        pendingOps--;
        
        spriteDefs = buildSpriteArray(parseSpriteDefs(data, false));
        GameUtils.saveRecord(BattleScreen2.copyValueOf("wal", 3, 13), data);
        
        linkSpriteDefs();
        saveIfReady();
    }
    
    /**
     * The checksum is built whenever none was stored, whether or not sprite data exists; this
     * relies on the sessionSeed set by loadRecords.
     */
    private static boolean loadSpriteDefs()
    	throws IOException
    {
    	byte[] vData = GameUtils.loadRecord(SoundPlayer.decodeText("/yd", 3));
        
        if(checksum == null)
        {
        	// Sum of the digits at odd positions of the seed, spliced into the seed
        	char[] chars = sessionSeed.toCharArray();
        	// Example with seed "41234567": odd positions 1, 3 and 5 (the last character is
        	// excluded) give 1+3+5 = 9, so the checksum is "1" + "41234" + "9" + "567" =
        	// "1412349567". The millisecond digits make the seed longer than the five characters
        	// this splice needs.
        	int sum = 0;
        	
        	for(int i = 1; i < chars.length - 1; i += 2)
        		sum += Integer.parseInt(new StringBuffer(String.valueOf(chars[i])).toString());
        	
        	checksum = new StringBuffer(String.valueOf(sum)).toString();
        	checksum = new StringBuffer(String.valueOf(checksum.length())).append(sessionSeed.substring(0, 5)).append(sum).append(sessionSeed.substring(5, sessionSeed.length())).toString();
        }
    	
    	if(vData == null)
    	{	
    		return false;
    	}
    	else
    	{
    		spriteDefs = buildSpriteArray(parseSpriteDefs(vData, false));
    		
    		return true;
    	}
    }
    
    /**
     * For each definition whose posX is 0 or more, copies label, flags, dirBits and imageId from
     * the definition at index posX, so the referenced definition must be present in spriteDefs.
     */
    private static void linkSpriteDefs()
	{
		for(int i = 0; i < spriteDefs.length; i++)
		{
			SpriteBase nearby;
			if ((nearby = spriteDefs[i]) != null && nearby.posX >= 0)
			{
			    SpriteBase sprInf = spriteDefs[nearby.posX];
				
				spriteDefs[i].label = sprInf.label;
				spriteDefs[i].flags = sprInf.flags;
				spriteDefs[i].dirBits = sprInf.dirBits;
				spriteDefs[i].imageId = sprInf.imageId;
			}
		}
	}
	
	/**
	 * Each entry holds a short id, a name, a second string that is read and dropped, an int stat,
	 * a category byte and a short type id. The whole offers list is replaced.
	 */
	private static void parseEventList(byte[] data)
	    throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		short count = dis.readShort();
		
		offers = new Vector();
		
		for(int i = 0; i < count; i++)
		{	
			ItemRecord2 nearby = new ItemRecord2();
			
			nearby.itemId = dis.readShort();
			nearby.name = dis.readUTF();
			dis.readUTF();
			nearby.stats[0] = dis.readInt();
			nearby.category = dis.readByte();
			nearby.typeId = dis.readShort();
			
			offers.addElement(nearby);
		}
	}
	
	public static void setEventData(byte[] data)
		throws Exception
	{
		pendingOps--;
		
		parseEventList(data);
		GameUtils.saveRecord(SoundPlayer.decodeText(">~a", 2), data);

		saveIfReady();
	}

	/**
	 * srcX and srcY are read as unsigned bytes (0–255), while width and height are signed bytes.
	 * Example: frame ids 0 and 4 give a table of length 5 with slots 1–3 null.
	 */
	private static SpriteFrame2[] parseFrames(byte[] tData)
	    throws IOException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(tData);
		DataInputStream inputStream = new DataInputStream(bis);
		
		short count = inputStream.readShort();
		
		Vector frames = new Vector();
		
		short id = 0;
		
		for(int i = 0; i < count; i++)
		{	
			SpriteFrame2 frame = new SpriteFrame2();
			frame.frameIndex = inputStream.readShort();
			
			if(frame.frameIndex > id)
				id = frame.frameIndex;
			
			frame.imageIndex = inputStream.readShort();
			frame.srcX = (short)inputStream.readUnsignedByte();
			frame.srcY = (short)inputStream.readUnsignedByte();
			frame.width = inputStream.readByte();
			frame.height = inputStream.readByte();
			
			frames.addElement(frame);
		}
		
		SpriteFrame2[] frameTable = new SpriteFrame2[id + 1];
		
		for(int i = 0; i < frames.size(); i++)
		{
			SpriteFrame2 rFrame = (SpriteFrame2)frames.elementAt(i);
			frameTable[rFrame.frameIndex] = rFrame;
		}
		
		return frameTable;
	}

    /**
     * Saves three strings, each keyed and built by joining two shared static values.
     */
    public static void writeConfigKeys()
	{
		GameUtils.saveString(ScrollPanel.title, new StringBuffer(String.valueOf(GameMidlet.titlePrefix)).append(TownScreen.label).toString());
		GameUtils.saveString(GameMidlet.settingsRecord, new StringBuffer(String.valueOf(GameUtils.resourcePath)).append(WorldScreen.titleText).toString());
		GameUtils.saveString(GameUtils.resourcePath, new StringBuffer(String.valueOf(GameMidlet.pathPrefix)).append(LoginScreen.lastError).toString());
	}
    
    /**
     * Parses before saving, so bad data is never stored; the counter has already dropped either
     * way.
     */
    public static void setFrameData(byte[] data)
		throws Exception
	{
		pendingOps--;
		
		frameTable = parseFrames(data);
		GameUtils.saveRecord(PackedResources.lastIndexOf(4, "mdl"), data);
		
		saveIfReady();
	}
	
	/**
	 * minX holds the id that findObjectDef matches on. A stored count of 32767 becomes -1, and any
	 * other non-negative count is multiplied by 1000, e.g. 5 becomes 5000.
	 */
	private static Vector parseObjectDefs(byte[] data)
	    throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		short count = dis.readShort();
		Vector vVector = new Vector();
		
		for(int i = 0; i < count; i++)
		{	
			DataRecord pos = new DataRecord();
				
			pos.minX = dis.readShort();
			pos.label = dis.readUTF();
			dis.readUTF();
			pos.minY = dis.readShort();
			pos.maxX = dis.readShort();
			pos.width = dis.readByte();
			pos.height = dis.readByte();
			pos.count = dis.readShort();
			
			if(pos.count == 32767)
				pos.count = -1;
			
			if(pos.count >= 0)
				pos.count *= 1000;
			
			pos.maxY = dis.readShort();
			pos.kind = dis.readByte();		
			pos.entries = new Vector();
					
			// The entry count is a signed byte, so stored values above 127 read as negative and
			// add no cells.
			byte entryCount = dis.readByte();					
			for(byte j = 0; j < entryCount; j++)
			{	
				GridCell j1 = new GridCell();	
				j1.row = dis.readByte();
				j1.column = dis.readByte();
						
				pos.entries.addElement(j1);	
			}
			
			vVector.addElement(pos);
		}
		
		return vVector;
	}
	
	/**
	 * Replaces the object list with the parsed one; the old list is emptied first, which also
	 * clears it for anyone still holding a reference to it.
	 */
	public static void setObjectData(byte[] data)
		throws Exception
	{
		pendingOps--;
		
		objectDefs.removeAllElements();
		objectDefs = parseObjectDefs(data);
		GameUtils.saveRecord(PackedResources.lastIndexOf(1, "gqt"), data);
		
		saveIfReady();
	}
	
	/**
	 * Each hotspot is read as two shorts followed by three bytes, and the hotspots list is
	 * replaced.
	 */
	private static void parseHotspots(byte[] data)
	    throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
	
		hotspots = new Vector();
		
		short count = dis.readShort();
		System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", 3, 43)).append(count).toString());
		for(int i = 0; i < count; i++)
		{	
			Hotspot hs = new Hotspot();
			
			hs.index = dis.readShort();
			hs.refId = dis.readShort();
			hs.kind = dis.readByte();
			hs.group = dis.readByte();
			((HotspotBase)hs).height = dis.readByte();
				
			hotspots.addElement(hs);
		}
	}
	
	/**
	 * Clears the existing list, which parseHotspots then replaces with a new one.
	 */
	public static void setHotspotData(byte[] data)
			throws Exception
	{
		pendingOps--;
		
		hotspots.removeAllElements();
		
		parseHotspots(data);
		GameUtils.saveRecord(WorldScreen.decode(1, 63, "`(r"), data);
		
		saveIfReady();
	}

	/**
	 * Does nothing until every outstanding request has been answered. After that it is the single
	 * point where the versions and records are persisted and images are built.
	 */
	private static void saveIfReady()
	{
		if(pendingOps != 0)
			return;
		
		ByteArrayOutputStream saveStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(saveStream);
		
		try
		{
			stream.writeInt(spriteVersion);
			stream.writeInt(objectVersion);
			stream.writeInt(frameVersion);
			stream.writeInt(eventVersion);
			stream.writeInt(hotspotVersion);
			
			GameUtils.saveRecord(BattleScreen2.copyValueOf("t9$", 1, 122), saveStream.toByteArray());
			stream.close();
		}
		catch(Exception err)
		{
		}
		
		saveRecords();
		
		// regionWidth holds the id of a base record, or -1 for none. The base's bytes are copied
		// first and this record's bytes over the front. Example: a 100-byte base and a 60-byte
		// entry give 100 bytes, of which the first 60 come from the entry. The base must still be
		// in records with its bytes intact, which is why pixelData is cleared only in the next
		// loop.
		for(int i = 0; i < records.size(); i++)
		{
			RecordEntry rRecordEntry;
			if((rRecordEntry = (RecordEntry)records.elementAt(i)).regionWidth != -1)
			{
				// Overlay this record's data onto the data of the record it is based on
				RecordEntry rComplRecordEntry = findRecord(rRecordEntry.regionWidth);
				byte[] totalPixelData = new byte[Math.max(rComplRecordEntry.pixelData.length, rRecordEntry.pixelData.length)];
				System.arraycopy(rComplRecordEntry.pixelData, 0, totalPixelData, 0, rComplRecordEntry.pixelData.length);
				 
				System.arraycopy(rRecordEntry.pixelData, 0, totalPixelData, 0, rRecordEntry.pixelData.length);
				 
				rRecordEntry.pixelData = totalPixelData;	
			}
			
			rRecordEntry.image = GameUtils.createImage(rRecordEntry.pixelData);
		}
		
		// Pre-rendered images are built only on devices with either key flag; on other devices
		// drawFrame uses the record images directly.
		if((GameCanvas.hasKeypad || GameCanvas.isNokiaKeys))
			renderCache = new Hashtable();
		
		// Raw bytes are dropped once images exist, and each record becomes reachable through
		// getRecord.
		for(int i = 0; i < records.size(); i++)
		{
			RecordEntry rRecordEntry = (RecordEntry)records.elementAt(i);
			rRecordEntry.pixelData = null;
			recordsById.put(new StringBuffer().append(rRecordEntry.recordId).toString(), rRecordEntry);
		}
		
		// Runs after indexing, because renderRecord calls getRecord.
		for(int i = 0; i < records.size(); i++)
		{
			RecordEntry rRecordEntry = (RecordEntry)records.elementAt(i);
			
			if(renderCache != null)
			 	renderRecord(rRecordEntry);
		}
		
		records.removeAllElements();
		records = null;
		
		// Runs only after all records are ready, so the sort and the loading screen see complete
		// data.
		GameMidlet.player.sortItems();
		WorldScreen.getInstance().openLoadingScreen();
	}

    /**
     * Builds a same-sized image filled with one colour and draws onto it every frame region whose
     * imageIndex equals this record's id. Source rectangles are scaled by MenuScreen.scale, and
     * each region is placed at the frame's unscaled srcX/srcY. Linked sprite parts are drawn next.
     * The fill colour is then passed to GameUtils.replaceColor, and the result is stored in
     * renderCache under the same id string.
     */
    private static void renderRecord(RecordEntry rRecordEntry)
    {
        Image image = Image.createImage(rRecordEntry.image.getWidth(),
                        rRecordEntry.image.getHeight());
        Graphics graphics =	image.getGraphics();
        graphics.setColor(16711935);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        for(int i = 0; i < frameTable.length; i++)
        {
        	if(rRecordEntry.recordId == frameTable[i].imageIndex)
	        {
	        	graphics.drawRegion(rRecordEntry.image, frameTable[i].srcX * MenuScreen.scale,
                             frameTable[i].srcY * MenuScreen.scale,
                             frameTable[i].width * MenuScreen.scale,
                             frameTable[i].height * MenuScreen.scale, Entity.defaultQueueSize,
                             frameTable[i].srcX, frameTable[i].srcY, 0);
	        }
        }

        for (int i = 0; i < spriteDefs.length; i++)
        {
            if ((spriteDefs[i] != null) && (spriteDefs[i].posX >= 0))
            {
	        	if(spriteDefs[i].kind < 2000)
	        	{	
		           SpriteLayer dAnim = (SpriteLayer)getSprite(spriteDefs[i].posX);
	
		            for (int j = 0; j < dAnim.spriteIds.length; j++)
		            {
		            	SpriteFrame2 fr = frameTable[dAnim.spriteIds[j]];
		              
		            	if(((StyledSprite)spriteDefs[i]).tileIndex == rRecordEntry.recordId)
		           		graphics.drawRegion(RecordCache.getRecord(rRecordEntry.recordId).image, fr.srcX * MenuScreen.scale,
		               			 fr.srcY * MenuScreen.scale,
		               			 fr.width * MenuScreen.scale,
		               			 fr.height * MenuScreen.scale, Entity.defaultQueueSize,
		               			 fr.srcX, fr.srcY, 0);
		            }
            	}
            }
        }

        image = GameUtils.replaceColor(image, -65281);

        RecordEntry rRenderEntry = new RecordEntry();
        rRenderEntry.regionWidth = rRecordEntry.regionWidth;
        rRenderEntry.recordId = rRecordEntry.recordId;
        rRenderEntry.image = image;
        rRenderEntry.regionY = rRecordEntry.regionY;

        renderCache.put(new StringBuffer().append(rRenderEntry.recordId).toString(), rRenderEntry);
    }
    
	/**
	 * w is passed as the drawRegion transform. When it is 0, or the device has neither key flag,
	 * the record image is drawn directly with that transform; otherwise the pre-rendered image is
	 * drawn untransformed. The source rectangle is scaled by MenuScreen.scale.
	 */
	public static void drawFrame(Graphics graphics, int frame, int x, int y, int width, int height, int srcX, int srcY, int w, int scale)
	{
		if(w == 0 || (!GameCanvas.hasKeypad && !GameCanvas.isNokiaKeys))
			graphics.drawRegion(RecordCache.getRecord(frame).image, x * MenuScreen.scale,y * MenuScreen.scale,width * MenuScreen.scale,height * MenuScreen.scale, w,srcX,srcY, 0);
		else
			graphics.drawRegion(((RecordEntry) renderCache.get(new StringBuffer().append(frame).toString())).image, x * MenuScreen.scale,y * MenuScreen.scale,width * MenuScreen.scale,height * MenuScreen.scale, 0,srcX,srcY, 0);
	}
	
	/**
	 * Returns null when no record is stored under the name; otherwise returns a stream over the
	 * stored bytes.
	 */
	public static DataInputStream openRecord(String s)
	{
		byte[] record;
		if((record = GameUtils.loadRecord(s)) == null)
			return null;
		else
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
			return new DataInputStream(inputStream);
		}
	}
	
	/**
	 * Writes a flags byte followed by a UTF string; loadGameSettings reads them back in the same
	 * order.
	 */
	public static void saveGameSettings()
	{
		ByteArrayOutputStream saveStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(saveStream);
		
		try
		{
			stream.writeByte(GameMidlet.settingsFlags);
			stream.writeUTF(GameMidlet.settingsText);
			
			GameUtils.saveRecord(SoundPlayer.decodeText("/lduuo#9\">", 3), saveStream.toByteArray());
			stream.close();
		}
		catch(Exception err)
		{
			err.printStackTrace();
			return;
		}
	}
	
	public static void loadGameSettings()
	{	
		DataInputStream inputStream;
		if ((inputStream = openRecord(PackedResources.lastIndexOf(5, "\u007frp{}1'7\" "))) == null)
			return;
		else
		{
			try
			{				
				GameMidlet.settingsFlags = inputStream.readByte();
				GameMidlet.settingsText = inputStream.readUTF();
				
				inputStream.close();		
			}
			catch(Exception err)
			{
				err.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Layout: the current rowValues[4] index, a group count, then for each group a length byte, a
	 * title, and that many triples of sub-title, value string and int.
	 */
	public static void saveVariables()
	{
		ByteArrayOutputStream saveStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(saveStream);
		
		try
		{
			stream.writeByte(SettingsMenu.getInstance().rowValues[4]);
			stream.writeByte(GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]].length);
			
			for(int i = 0; i < GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]].length; i++)
			{
				stream.writeByte(GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i].length);
				stream.writeUTF(GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i][0]);
					
				for(int j = 0; j < GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i].length; j++)
				{
					stream.writeUTF(GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i][j + 1]);
					stream.writeUTF(GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i][j]);
					stream.writeInt(GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]][i][j]);
				}
			}
			
	    	GameUtils.saveRecord(BattleScreen2.copyValueOf("", 6, 125), saveStream.toByteArray());
			stream.close();
		}
		catch(Exception err)
		{
			err.printStackTrace();
			return;
		}
	}
	
	/**
	 * Reads back the layout written by saveVariables. Data saved under a different rowValues[4]
	 * index is ignored, and a zero group count deletes the store.
	 */
	public static void loadVariables()
	{
		DataInputStream inputStream;
		if ((inputStream = openRecord(PackedResources.lastIndexOf(4, ""))) == null)
			return;
		else
		{	
			byte size;		

			try
			{
				if((size = inputStream.readByte()) != SettingsMenu.getInstance().rowValues[4])
				{	
				}
				else
				{
					byte count;
					if ((count = inputStream.readByte()) == 0)
					{
						deleteRecordStore(BattleScreen2.copyValueOf("", 5, 34));
					}
					else
					{						
						// Fresh arrays replace both first-level slots, so only the slot for the
						// current index gets filled.
						GameMidlet.menuTitles = new String[2][count][];
						GameMidlet.variableValues = new String[2][count][];
						GameMidlet.variableInts = new int[2][count][];
					
						for(int i = 0; i < count; i++)
						{
								byte n = inputStream.readByte();
								GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i] = new String[n + 1];
								GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i][0] = inputStream.readUTF();
								
								GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i] = new String[n];
								GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]][i] = new int[n];
								for(int j = 0; j < n; j++)
								{
									GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i][j + 1] = inputStream.readUTF();
									GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i][j] = inputStream.readUTF();
									GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]][i][j] = inputStream.readInt();
								}
						}
						
						inputStream.close();
					}
						
					return;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				deleteRecordStore(SoundPlayer.decodeText("", 1));
			}
		}
	}
		
	/**
	 * Linear search over the working list, so it works only while a sync is in progress.
	 */
	private static RecordEntry findRecord(int id)
    {
        int count = records.size();
        for(int i = 0; i < count; i++)
        {
            RecordEntry rRecordEntry;
            if((rRecordEntry = (RecordEntry)records.elementAt(i)).recordId == id)
            	return rRecordEntry;
        }

        return null;
    }

    /**
     * Returns null for ids that never reached saveIfReady.
     */
    public static RecordEntry getRecord(int id)
    {
        return (RecordEntry) recordsById.get(new StringBuffer().append(id).toString());
    }
    
    /**
     * Matches on minX, which holds the id read first for each object definition.
     */
    public static DataRecord findObjectDef(int itemId)
    {
        int count = objectDefs.size();
        
        for(int i = 0; i < count; i++)
        {
        	if(((DataRecord)objectDefs.elementAt(i)).minX == itemId)
        		return (DataRecord)objectDefs.elementAt(i);
        }
        
        return null;
    }
    
    public static void setCurrentList(Vector list)
    {
    	currentList = list;
    }
    
    /**
     * True only for 10, 20, 30, 40 and 50.
     */
    public static boolean isMenuKey(int keyName)
    {
	    if(keyName == 10 
	        || keyName == 20 
	        || keyName == 30 
	        || keyName == 40 
	        || keyName == 50)
	        return true;
	    else
	        return false;
    }
    
    /**
     * Returns the first entry's sprite that is a SpriteLayer whose dirBits equals frame, and null
     * when the vector is null or nothing matches.
     */
    public static SpriteLayer findByType(Vector vector, int frame)
	{
		if(vector != null)
		{
			for(int i = 0; i < vector.size(); i++)
			{
				ItemRecord rEntryRef;
				SpriteBase rSpriteBase = getSprite((rEntryRef = (ItemRecord)vector.elementAt(i)).code);
				
				if(rEntryRef != null && rSpriteBase instanceof SpriteLayer && ((SpriteLayer)rSpriteBase).dirBits == frame)
					return ((SpriteLayer)rSpriteBase);
			}
			
			return null;
		}
		else
			return null;			
	}
	
    public static ItemRecord findById(Vector vector, int key)
	{
	    int count = vector.size();
	    
	    for(int i = 0; i < count; i++)
	    {
	    	ItemRecord ik;
	    	if((ik = (ItemRecord)vector.elementAt(i)).code == key)
	    		return ik;
	    }
	           
	    return null; 
	}
	
	/**
	 * Matches on the dirBits of each entry's sprite, looked up through getSprite.
	 */
	public static ItemRecord findEntryBySprite(int sprite, Vector vector)
	{	
		int count = vector.size();
	    
	    for(int i = 0; i < count; i++)
	    {
	    	ItemRecord ik; 
	    	SpriteBase nearby;
	    	
	    	if((nearby = getSprite((ik = (ItemRecord)vector.elementAt(i)).code)).dirBits == sprite)
	    		return ik;
	    }
	           
	    return null; 
	}
	
	/**
	 * Ids of 2000 or more are not in spriteDefs. The first request stores a placeholder
	 * SpriteLayer with kind -1 and reports the id once; later calls return that same placeholder.
	 * Lower ids index spriteDefs directly.
	 */
	public static SpriteBase getSprite(short id)
	{
		if(id >= 2000)
		{
			short reqId = id;
			SpriteBase spriteDefAnim;
			
			if((spriteDefAnim = (SpriteBase)spriteCache.get(new StringBuffer().append(reqId).toString())) == null)
			{
				spriteDefAnim = new SpriteLayer();
				spriteDefAnim.kind = -1;
				
				spriteCache.put(new StringBuffer().append(reqId).toString(), spriteDefAnim);
				StatsReporter.getInstance().sendShort(reqId);
			}
			
			return spriteDefAnim;
		}
		else
			return spriteDefs[id];
	}
	
	/**
	 * Sprites that reference another definition take the label from the one at index posX.
	 */
	public static String getSpriteName(SpriteBase sprite)
	{
		if(sprite.posX >= 0)
			return getSprite(sprite.posX).label;
		else
			return sprite.label;
	}
	
	/**
	 * Both calls go through the item cache, so drawing also refreshes the entry's timestamp, and
	 * an unknown tile triggers a request.
	 */
	public static void drawTile(Graphics graphics, int tile, int xPos, int yPos, int anchor)
	{
		if(getItemEntry((short)tile).state != -1)
			graphics.drawImage(getItemEntry((short)tile).image, xPos, yPos, anchor);
	}
	
	/**
	 * A cache miss stores an empty entry and sends a request once. A hit with state 0 or more
	 * refreshes state to the current second, which cleanup uses as the last-use time.
	 */
	public static ImageFrame getNpcEntry(short id)
	{
		ImageFrame cacheItem;
		
		if((cacheItem = (ImageFrame)npcCache.get(new StringBuffer().append(id).toString())) == null)
		{
			cacheItem = new ImageFrame();
			npcCache.put(new StringBuffer().append(id).toString(), cacheItem);
			
			StatsReporter.getInstance().sendShortB(id);
		}
		else
		{
			if(cacheItem.state >= 0)
			{
				cacheItem.state = (int) (System.currentTimeMillis() / 1000L);
			}
		}
		
		return cacheItem;
	}
	
	/**
	 * Same cache pattern as getNpcEntry, but misses are requested through
	 * OutgoingPacketWriter.sendSlot.
	 */
	public static ImageFrame getItemEntry(short id)
	{
		ImageFrame cacheItem;
		
		if((cacheItem = (ImageFrame)itemCache.get(new StringBuffer().append(id).toString())) == null)
		{
			cacheItem = new ImageFrame();
			itemCache.put(new StringBuffer().append(id).toString(), cacheItem);
			
			OutgoingPacketWriter.getInstance().sendSlot(id);
		}
		else
		{
			if(cacheItem.state >= 0)
			{
				cacheItem.state = (int) (System.currentTimeMillis() / 1000L);
			}
		}
		
		return cacheItem;
	}
	
	/**
	 * Trims each cache only when it holds more than 50 entries. Entries with state -1 are kept;
	 * the others are removed once idle longer than GameCanvas.gcThreshold seconds. Example: with a
	 * threshold of 60, an entry last used at second 1000 is removed at second 1061.
	 */
	public static void cleanup()
	{
		if(itemCache.size() > 50)
		{
			Enumeration enm = itemCache.keys();

			while (enm.hasMoreElements())
			{
				String key;
				ImageFrame rCacheItem;
				
				if((rCacheItem = (ImageFrame)itemCache.get((key = (String)enm.nextElement()))).state != -1)
				{
					if ((((System.currentTimeMillis() / 1000L) - rCacheItem.state) > GameCanvas.gcThreshold))
						itemCache.remove(key);
				}
			}
		}
		
		if(npcCache.size() > 50)
		{
			Enumeration enm = npcCache.keys();

			while (enm.hasMoreElements())
			{
				String key;
				ImageFrame rCacheItem;
				
				if((rCacheItem = (ImageFrame)npcCache.get((key = (String)enm.nextElement()))).state != -1)
				{
					if ((((System.currentTimeMillis() / 1000L) - rCacheItem.state) > GameCanvas.gcThreshold))
						npcCache.remove(key);
				}
			}
		}
	}
	
	/**
	 * Sprites that reference another definition take flags4 from the SpriteLayer at index posX.
	 */
	public static int getSpriteLayer(SpriteBase sprite)
	{
		byte layer;
	
		if(sprite.posX >= 0)
			layer = ((SpriteLayer)getSprite(sprite.posX)).flags4;
		else
			layer = ((SpriteLayer)sprite).flags4;
		
		return layer;
	}
	
	/**
	 * Matches on the flags field and returns the first hit, or null.
	 */
	public static Sprite findJEntry(short id)
	{
		for(int i = 0; i < jEntries.size(); i++)
		{
			Sprite rJEntry;
			if((rJEntry = (Sprite)jEntries.elementAt(i)).flags == id)
				return rJEntry;
		}
		
		return null;
	}
	
	/**
	 * Prefixes the name with a shared string before deleting; any failure is ignored.
	 */
	public static void deleteRecordStore(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(new StringBuffer(BattleScreen2.copyValueOf("", 6, 24)).append(name).toString());
		}
		catch(Exception e)
		{
			return;
		}
	}
}

/*
 * Singleton PacketWriter that turns game actions into outgoing packets. Each sender calls open
 * with a one-byte opcode, writes its fields in a fixed order through the stream's writer or the
 * writeByte2, writeInt2, writeShort2 and writeUTF2 helpers, then calls finish. Field order and
 * widths must match what the receiver reads for that opcode. IOExceptions from writes are
 * swallowed, so most senders still reach finish after a failed write. Many room packets start with
 * BaseScreen.currentCount and maxCount.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import main.GameMidlet;

public final class StatsReporter extends PacketWriter {
	public final void sendStringEvent (byte a, String s){
		// A null string becomes empty before it is written with writeUTF.
		if (s == null) {
			s = "";
		}
		super.open((byte) 0xC9);
		try{
			this.stream.getWriter().writeByte(a);
			this.stream.getWriter().writeUTF(s);
		} catch (Exception ex) {
		}
		this.finish();
	}
	
	/**
	 * Sends three packets in order: 0xFF with the client version, 0xEF with the device profile,
	 * and 0xB1 with the start parameter.
	 */
	public final void send() {
		super.open((byte)0xFF);
		this.writeByte2(GameMidlet.clientVersion);
		this.finish();
		
		super.open((byte)0xEF);
		
		try {
			this.stream.getWriter().writeByte(GameMidlet.platformId);
			
			Runtime runtime = Runtime.getRuntime();
			
			// Total heap in kilobytes, truncated by the division.
			this.stream.getWriter().writeInt((int)(runtime.totalMemory() / 1024L));
			
			// The property name comes from WorldScreen.decode; when the property is absent, a
			// second decoded string is sent instead, so writeUTF never gets null here.
			String platform = System.getProperty(WorldScreen.decode((0x0D + (0x0D << 0x02) + (0x04 + 0x04)) / (0x05 << 0x02), 0x64, "g'1du;&/~g=84nn'>h}$7"));
			
			if (platform == null) {
				platform = WorldScreen.decode((0x12 + 0x12 + (0x12 << 0x02) + (0x04 + 0x04)) / (0x06 << 0x02), 0x59, "");
			}
			
			this.stream.getWriter().writeUTF(platform);
			
			// Probes record store capacity and cleans up after itself; see clearRecordStoreKb.
			int recordStoreFreeKb = clearRecordStoreKb();
			
			this.stream.getWriter().writeInt(recordStoreFreeKb);
			this.stream.getWriter().writeInt(GameCanvas.screenWidth);
			this.stream.getWriter().writeInt(GameCanvas.screenHeight);
			this.stream.getWriter().writeBoolean(GameCanvas.hasPointer);
			// The scale is sent as scale - 1.
			this.stream.getWriter().writeByte(MenuScreen.scale - 1);
			this.stream.getWriter().writeUTF(ImageFrame.concat((0x0F * 0x0E + (0x04 + (0x04 + 0x04))) / (0x0E << 0x02), ""));
			// The console line shows the same three values that the next three writes send.
			System.out.println(new StringBuffer(ImageFrame.concat(((0x0A << 0x02) + (0x03 + 0x03)) / (0x04 + 0x04), "")).append(PageMenu.selectedText).append(BattleScreen2.copyValueOf("", (0x10 * 0x0B + (0x03 + (0x03 + 0x03))) / (0x10 + (0x10 + 0x10)), 0x4A)).append(MapScreen2.version).append(MapScreen.xorString((0x11 * 0x0A + (0x03 + (0x03 + 0x03))) / (0x11 + (0x11 + 0x11)), 0x1E, "")).append(WorldScreen.titleText).toString());
			this.stream.getWriter().writeUTF(PageMenu.selectedText);
			this.stream.getWriter().writeUTF(MapScreen2.version);
			this.stream.getWriter().writeUTF(WorldScreen.titleText);
		} catch (IOException e) {
		}
		
		this.finish();
		
		super.open((byte)0xB1);
		
		try {
			this.stream.getWriter().writeUTF(GameMidlet.startParameter);
		} catch (IOException e) {
		}
		
		this.finish();
		
	}
   public final void sendSelect (int selected){
    	// Opcode 0x22 carries one int.
    	super.open((byte) 0x22);
		this.writeInt2(selected);
		this.finish();	
    }
    
    /**
     * Layout: user, servers, then four fixed strings built by the decoding helpers; the version
     * parameter is not written.
     */
    public final void sendHeader (String user, String servers, String version) {
		super.open((byte) 0xFE);
		
		try {
			this.stream.getWriter().writeUTF(user);
			this.stream.getWriter().writeUTF(servers);
			this.stream.getWriter().writeUTF(MapScreen.xorString((0x07 + (0x07 + 0x07) + (0x03 + 0x03)) / (0x07 + 0x07), 0x3D, ""));
			this.stream.getWriter().writeUTF(GameMap.insert((0x14 * 0x0E + (0x04 << 0x02)) / (0x0E << 0x02), 0x28, ""));
			this.stream.getWriter().writeUTF(BattleScreen2.copyValueOf("", (0x16 + (0x2C + (0x2C + 0x2C)) + (0x04 + 0x04)) / (0x07 << 0x02), 0x19));
			this.stream.getWriter().writeUTF(SoundPlayer.decodeText("", (0x08 + (0x08 << 0x02) + (0x04 + 0x04)) / (0x08 << 0x02)));
		} catch (IOException e) {
		}
		
		this.finish();
    }
    
    public final void sendEvent (int event) {
		super.open((byte) 0x3D);
		this.writeByte2(event);
		this.finish();
    }
    
    public final void sendIdText(int id, String text) {
		super.open((byte) 0xFA);
		try {
			this.stream.getWriter().writeInt(id);
			this.stream.getWriter().writeUTF(text);
		} catch (IOException e) {
		}
		this.finish();
    }

    /**
     * Layout: selected slot byte, item count byte, then each item's code as a short, in list
     * order.
     */
    public final void sendInventory () {
		super.open((byte)0xDD);
		try {
			this.stream.getWriter().writeByte(GameMidlet.player.selectedSlot);
			
			int i = GameMidlet.player.items.size();
			this.stream.getWriter().writeByte(i);
			
			for(byte j = 0;j < i; j++){
				ItemRecord entry = (ItemRecord)GameMidlet.player.items.elementAt(j);
				
				this.stream.getWriter().writeShort(entry.code);
			}
		} catch (IOException e) {
		}	
		this.finish();
    }
    
    /**
     * x goes out as a short and y as a byte, so only their low 16 and 8 bits are sent.
     */
    public final void sendMove (int x, int y){
		super.open((byte) 0xDC);
		try{
		stream.getWriter().writeShort(x);
		stream.getWriter().writeByte(y);
		} catch (IOException e){
			
		}
		finish();
    }
    
    public final void sendValue (int value) {
		super.open((byte) 0xD1);
		this.writeInt2(value);
		this.finish();
    }
    
    public final void sendShortAndByte(short v, byte b) {
		super.open((byte) 0xD0);
		// This replaces the stream that open just set up with a new ByteStream for the same
		// opcode, and the short and byte go into it.
		stream = new ByteStream((byte)0xD0);
		try{
		this.stream.getWriter().writeShort(v);
		this.stream.getWriter().writeByte(b);
	} catch (IOException e) {
		
	}

		this.finish();
    }
    
    public final void sendIdOnly(int id) {
		// Uses the same opcode 0xFF as the version packet in send.
		super.open((byte) 0xFF);
		this.writeByte2(id);
		this.finish();
    }
    
    public final void sendByteOnly (byte b) {
		super.open((byte) 0xCD);
		this.writeByte2(b);
		this.finish();
    }
    
    public final void sendStatus (int status) {
		super.open((byte) 0xCF);
		System.out.println(new StringBuffer(SoundPlayer.decodeText("", (0x0D * 0x0C + (0x04 + (0x04 + 0x04))) / (0x0D + (0x0D + 0x0D)))).append(status).toString());
		this.writeByte2(status);
		this.finish();
    }

    public final void sendIntValue (int value) {
		super.open((byte) 0xCC);
		this.writeInt2(value);
		this.finish();
    }
    
    public final void sendFlag (int flag) {
		super.open((byte) 0xCB);
		this.writeByte2(flag);
		this.finish();
    }
    
    /**
     * c is written with writeByte, so only its low 8 bits are sent.
     */
    public final void sendIntByteInt(int a, byte b, int c) {
		super.open((byte) 0xC5);
		try {
			this.stream.getWriter().writeInt(a);
			this.stream.getWriter().writeByte(b);
			this.stream.getWriter().writeByte(c);
		} catch (IOException e) {
		}
		this.finish();
    }
    
    public final void sendIntByteString(int a, byte b, String s) {
		super.open((byte) 0xC4);
		try {
			this.stream.getWriter().writeInt(a);
			this.stream.getWriter().writeByte(b);
			this.stream.getWriter().writeUTF(s);
		} catch (IOException e) {
		}
		this.finish();
    }
    
    public final void sendCode (int code){
    	System.out.println(new StringBuffer(SoundPlayer.decodeText("", (0x17 * 0x0B + (0x04 + (0x04 + 0x04))) / (0x17 + (0x17 + 0x17)))).append(code).toString());
    	super.open((byte) 0xC3);
    	this.writeInt2(code);
    	this.finish();
    }

    public final void sendTriple(String s0, String s1, String s2) {
		super.open((byte) 0xC8);
		try {
			this.stream.getWriter().writeUTF(s0);
			this.stream.getWriter().writeUTF(s1);
			this.stream.getWriter().writeUTF(s2);
		} catch (IOException e) {
		}
		this.finish();
    }
    
    public final void sendStrings(String s0, String s1) {
		super.open((byte) 0xC2);
		try {
			this.stream.getWriter().writeUTF(s0);
			this.stream.getWriter().writeUTF(s1);
		} catch (IOException e) {
		}
		this.finish();
    }
    
    /**
     * intValue is written with writeShort, so only its low 16 bits are sent.
     */
    public final void sendShortInt (short shortValue , int intValue){
    	super.open((byte) 0xC0);
		try{
		this.stream.getWriter().writeShort(shortValue);
		this.stream.getWriter().writeShort(intValue);
    	} catch (Exception e){}
		this.finish();
    }
    
    public final void sendIntString(int i, String s) {
		super.open((byte) 0xB8);
		try {
			this.stream.getWriter().writeInt(i);
			this.stream.getWriter().writeUTF(s);
		} catch (Exception e) {
		}
		this.finish();
    }
    
    /**
     * s1 is written as a short between the two bytes.
     */
    public final void sendComplex (int i0, byte b0, int s1, byte b1){
		super.open((byte) 0xAF);
		try{
		this.stream.getWriter().writeInt(i0);
		this.stream.getWriter().writeByte(b0);
		this.stream.getWriter().writeShort(s1);
		this.stream.getWriter().writeByte(b1);
	} catch (Exception ex) {
		
	}	
		this.finish();
    }
    
    /**
     * i is sent as a short and j as an int; i is logged before sending.
     */
    public final void sendIntPair(int i, int j){
    	System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", (0x08 + (0x08 << 0x02) + (0x02 + 0x02)) / (0x05 + 0x05), 0x05)).append(i).toString());
    	super.open((byte) 0xAD);
    	try{
		this.stream.getWriter().writeShort(i);
		this.stream.getWriter().writeInt(j);
    	} catch (IOException e){}
		this.finish();
    }
    
    public final void sendByte (byte b) {
		super.open((byte) 0xC6);
		this.writeByte2(b);
		this.finish();
    }

    /**
     * Shares opcode 0xA8 with sendPair: leading byte 0 is followed by s only, while sendPair
     * writes 1 followed by two strings.
     */
    public final void sendStringByte(String s, byte b) {
		super.open((byte) 0xA8);
		try {	
			this.stream.getWriter().writeByte(0);
			this.stream.getWriter().writeUTF(s);
		} catch (Exception e) {
		}
		this.finish();
    }
    
    public final void sendPair(String s0, String s1) {
		super.open((byte) 0xA8);
		try {
			this.stream.getWriter().writeByte(1);
			this.stream.getWriter().writeUTF(s0);
			this.stream.getWriter().writeUTF(s1);
		} catch (Exception e) {
		}
		this.finish();
    }
    
    public final void sendKey (int key) {
		super.open((byte) 0xA6);
		this.writeByte2(key);
    	this.finish();
    }
    
    public final void sendTriplet(int i, int j, short s) {
		super.open((byte) 0xA7);
		try {	
			this.stream.getWriter().writeByte(i);
			this.stream.getWriter().writeShort(j);
			this.stream.getWriter().writeShort(s);
		} catch (Exception e) {
		}
		this.finish();
    }

    /**
     * A value of -1 sends the opcode with no payload.
     */
    public final void sendOptional (byte b) {
		super.open((byte) 0xA4);
		if (b != -1) {
			this.writeByte2(b);
		}	
		this.finish();
    }
    
    public final void sendByteCode (byte b) {
		super.open((byte) 0xA2);
		this.writeByte2(b);
		this.finish();
    }
    
    /**
     * Layout: WorldScreen.currentMode byte, a constant 0 byte, then the short.
     */
    public final void sendShortState (short shortValue) {
		super.open((byte) 0xA1);
		
		try {
			this.stream.getWriter().writeByte(WorldScreen.currentMode);
			this.stream.getWriter().writeByte(0);
			this.stream.getWriter().writeShort(shortValue);
		} catch (Exception ex) {
		}
		this.finish();
    }

    public final void sendShort (short shortValue) {
		super.open((byte) 0x9F);
		this.writeShort2(shortValue);
		this.finish();
    }
  
    public final void sendShortB (short shortValue) {
		super.open((byte) 0x9E);
		this.writeShort2(shortValue);
		this.finish();
    }
    
    
    /**
     * The exit screen is shown before the packet is built.
     */
    public final void sendAfterExit (int a){
    	GameCanvas.showExit();
    	super.open((byte) 0x9D);
    	this.writeByte2(a);
    	this.finish();
    }
    
    /**
     * The exit screen is shown first; then a byte and an int follow opcode 0x05.
     */
    public final void sendBet (int a, int b){
    	GameCanvas.showExit();
    	super.open((byte) 0x05);
    	this.writeByte2(a);
    	this.writeInt2(b);
    	this.finish();
    }
    
    
    public final void sendLevel (int level){
    	super.open((byte) 0x02);
    	this.writeByte2(level);
		this.finish();
    }
    
    public final void sendA (int i){
		super.open((byte) 0x9A);
		this.writeInt2(i);
		this.finish();
    }
    
    public final void sendR (int a){
		super.open((byte) 0x96);
		this.writeByte2(a);
		this.finish();
    }
    
    public final void sendByteShort (byte b, short s){
		super.open((byte) 0x95);
		try {	
			this.stream.getWriter().writeByte(b);
			this.stream.getWriter().writeShort(s);
			// finish is inside the try here, so a write failure leaves the packet unfinished.
			this.finish();
		} catch (Exception e) {
		}
    }
    
    /**
     * Logs the three strings, then writes them followed by a trailing 0 byte; finish is skipped if
     * a write throws.
     */
    public final void sendLog (String platform, String numbersA, String numbersB) {
    	System.out.println(new StringBuffer(PackedResources.lastIndexOf((0x15 + (0x2A + (0x2A + 0x2A)) + (0x04 + 0x04)) / (0x15 + 0x15), "")).append(platform).append(ImageFrame.concat((0x0E * 0x0B + (0x04 << 0x02)) / (0x0E << 0x02), "")).append(numbersA).append(PackedResources.lastIndexOf((0x06 + (0x06 << 0x02) + (0x04 + (0x04 + 0x04))) / (0x05 << 0x02), "")).append(numbersB).toString());
    	super.open((byte) 0xE7);
    	try {
    		this.writeUTF2(platform);
    		this.writeUTF2(numbersA);
    		this.writeUTF2(numbersB);
    		this.writeByte2(0);
    		this.finish();
    	} catch (Exception ex) {
    	}
    }
    
    /**
     * Opens or creates a record store named by a decoded string and adds its available and used
     * bytes. It then closes it and deletes stores named by decoded strings. The total is returned
     * in kilobytes.
     */
    private static int clearRecordStoreKb() {
		RecordStore rs = null;
		long freeSpace = 0L;
		boolean failed = false;
		
		try {
			try {
				freeSpace = (rs = RecordStore.openRecordStore(SoundPlayer.decodeText("", (0x0C * 0x0A + (0x04 + (0x04 + 0x04))) / (0x0C << 0x02)), true)).getSizeAvailable() + rs.getSize();
			} catch (Exception e) {
				failed = true;
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
					
					RecordStore.deleteRecordStore(GameMap.insert((0x15 + (0x15 << 0x02) + (0x04 + 0x04)) / (0x05 << 0x02), 0x4E, ""));
				} catch (Exception e1) {
				}
			}
		} catch (Throwable t) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				
				RecordStore.deleteRecordStore(ImageFrame.concat(((0x0C << 0x02) + (0x03 + (0x03 + 0x03))) / (0x0C + (0x0C + 0x0C)), ""));
			} catch (Exception e) {
			}
			throw t;
		}
		
		// Both branches close and delete. The block after them repeats this, and errors from
		// closing or deleting again are ignored.
		if (failed) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				
				RecordStore.deleteRecordStore(GameMap.insert((0x0F + 0x0F + (0x0F << 0x02) + (0x03 + (0x03 + 0x03))) / (0x0F + (0x0F + 0x0F)), 0x7B, ""));
			} catch (Exception e) {
			}
		} else {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				
				RecordStore.deleteRecordStore(BattleScreen2.copyValueOf("", ((0x15 << 0x03) + (0x04 + (0x04 + 0x04))) / (0x08 << 0x02), 0x71));
			} catch (Exception e) {
			}
		}
		
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
			
			RecordStore.deleteRecordStore(PackedResources.lastIndexOf((0x17 + 0x17 + (0x17 << 0x02) + (0x04 + 0x04)) / (0x06 << 0x02), ""));
		} catch (Exception e) {
		}
		
		// Example: 150000 bytes gives 146 KB; a total of 0 is returned as is.
		if (freeSpace > 0) {
			return (int)(freeSpace / 1024);
		} else {
			return (int)freeSpace;
		}
    } 

	/**
	 * Shared form for packets that carry only the two BaseScreen counts. Unlike the other senders
	 * it throws IOException, which the wrappers below ignore.
	 */
	public final void sendOpcode (byte kind) throws IOException {
		super.open(kind);
		this.stream.getWriter().writeByte(BaseScreen.currentCount);
		this.stream.getWriter().writeByte(BaseScreen.maxCount);
		this.finish();
	}

	public final void flush () {
		NetworkClient.getInstance().flush();
	}

	/**
	 * Opcode 6 and opcode 4 below send no payload.
	 */
	public final void refresh () {
		super.open((byte) 6);
		this.finish();
	}

	public final void handleBack () {
		super.open((byte) 4);
		this.finish();
	}

	public final void selectEntry (byte room) {
		super.open((byte) 7);
		this.writeByte2(room);
		this.finish();
	}

	/**
	 * Layout: room byte, board byte, password string.
	 */
	public final void purchase (byte room, byte board, String password) {
		super.open((byte) 8);
		try {
			this.stream.getWriter().writeByte(room);
			this.stream.getWriter().writeByte(board);
			this.stream.getWriter().writeUTF(password);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void select (byte room) {
		super.open((byte) 17);
		this.writeByte2(room);
		this.finish();
	}

	/**
	 * Layout: room byte, board byte, then an int value.
	 */
	public final void sendSelection (byte room, byte board, int value) {
		super.open((byte) 19);
		try {
			this.stream.getWriter().writeByte(room);
			this.stream.getWriter().writeByte(board);
			this.stream.getWriter().writeInt(value);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendChat (String text) {
		super.open((byte) 9);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeUTF(text);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendLeave (boolean flag) {
		super.open((byte) 11);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeBoolean(flag);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendTarget (int playerId) {
		super.open((byte) 12);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeInt(playerId);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendMode (int mode) {
		super.open((byte) 13);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(mode);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendEndTurn () {
		try {
			this.sendOpcode((byte) 14);
		} catch (IOException e) {
		}
	}

	public final void showScreen (int screen) {
		super.open((byte) 15);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(screen);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendReset () {
		try {
			this.sendOpcode((byte) 16);
		} catch (IOException e) {
		}
	}

	public final void sendCode (String code) {
		super.open((byte) 18);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeUTF(code);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendSwap (int from, int to) {
		super.open((byte) 24);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(from);
			this.stream.getWriter().writeByte(to);
		} catch (IOException e) {
		}
		this.finish();
	}

	/**
	 * The array length goes out as a byte, followed by the raw bytes.
	 */
	public final void sendCards (byte[] codes) {
		super.open((byte) 49);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(codes.length);
			this.stream.getWriter().write(codes);
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void clearRound () {
		try {
			this.sendOpcode((byte) 50);
		} catch (IOException e) {
		}
	}

	public final void sendEnd () {
		try {
			this.sendOpcode((byte) 51);
		} catch (IOException e) {
		}
	}

	/**
	 * The count byte is followed by the top value of each Bounds in order.
	 */
	public final void sendSlots (Vector slots) {
		super.open((byte) 60);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(slots.size());
			for (int i = 0; i < slots.size(); i++) {
				this.stream.getWriter().writeByte(((Bounds) slots.elementAt(i)).top);
			}
		} catch (IOException e) {
		}
		this.finish();
	}

	/**
	 * The group byte comes before the count, followed by one int per id.
	 */
	public final void sendTeam (int[] ids, byte group) {
		super.open((byte) 62);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(group);
			this.stream.getWriter().writeByte(ids.length);
			for (int i = 0; i < ids.length; i++) {
				this.stream.getWriter().writeInt(ids[i]);
			}
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendTiles (Tween[] tiles) {
		super.open((byte) 63);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(tiles.length);
			for (int i = 0; i < tiles.length; i++) {
				// A null tile is sent as -1.
				this.stream.getWriter().writeByte(tiles[i] == null ? -1 : tiles[i].code);
			}
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendPlay (int[] ids) {
		super.open((byte) 64);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(ids.length);
			for (int i = 0; i < ids.length; i++) {
				this.stream.getWriter().writeInt(ids[i]);
			}
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendPlace (byte code) {
		super.open((byte) 65);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeByte(code);
		} catch (IOException e) {
		}
		this.finish();
	}

	/**
	 * The id comes before the count here, unlike sendTeam where the group does.
	 */
	public final void sendCombo (int[] ids, int id) {
		super.open((byte) 67);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			this.stream.getWriter().writeInt(id);
			this.stream.getWriter().writeByte(ids.length);
			for (int i = 0; i < ids.length; i++) {
				this.stream.getWriter().writeInt(ids[i]);
			}
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void sendQuit () {
		try {
			this.sendOpcode((byte) 68);
		} catch (IOException e) {
		}
	}

	/**
	 * No dimensions are sent; each tile's frame is written row by row, so the receiver must know
	 * the board size.
	 */
	public final void sendBoard (Projectile[][] tiles) {
		super.open((byte) 71);
		try {
			this.stream.getWriter().writeByte(BaseScreen.currentCount);
			this.stream.getWriter().writeByte(BaseScreen.maxCount);
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[i].length; j++) {
					this.stream.getWriter().writeByte(tiles[i][j].frame);
				}
			}
		} catch (IOException e) {
		}
		this.finish();
	}

	public final void requestReturn () {
		try {
			this.sendOpcode((byte) 100);
		} catch (IOException e) {
		}
	}

	public final void report (int roomId) {
		super.open((byte) 0xD6);
		this.writeByte2(roomId);
		this.finish();
	}

	public final void useSkill (int index) {
		super.open((byte) 0xD4);
		this.writeByte2(index);
		this.finish();
	}

	public final void sendWaitRequest (int id) {
		super.open((byte) 0xAA);
		this.writeInt2(id);
		this.finish();
	}

	public final void sendRefresh (int id) {
		super.open((byte) 0x9C);
		this.writeInt2(id);
		this.finish();
	}

	public final void selectIndex (int index) {
		super.open((byte) 0x97);
		this.writeByte2(index);
		this.finish();
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static StatsReporter getInstance () {
		if (instance == null) {
			instance = new StatsReporter();
		}
		
		return instance;
	}
	
	public static long sessionId = 50L;
	
	private static StatsReporter instance;
}

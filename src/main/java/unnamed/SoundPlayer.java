/*
 * Plays sound clips from byte arrays through one MMAPI Player at a time and asks the user, through
 * a four-entry dialog, how sound is handled. Clips added with addTrack are kept alongside their id
 * as text, so indexOfName can find them and play can replay the newest one. playData releases the
 * previous player before creating a new one. volume is stored as given and multiplied by 20 for
 * VolumeControl.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

    public SoundPlayer()
    {
        state = -1;
    }

    public final void promptChoice(String title, byte soundId)
    {
        // State 0 suppresses the prompt entirely and 1 applies the choice at once. Any other
        // value, -1 at first, shows the dialog unless a battle is active.
        if(state == 0)
            return;
        Action action = new ItemUseAction2(this, soundId);
        if(state == 1)
        {
            action.execute();
            return;
        }
        Vector vector = new Vector();
        if(WorldScreen.battleActive)
        {
            // In battle the saved setting is the volume level divided by 10, so 70 becomes 7, and
            // the action runs without asking.
            SettingsMenu.getInstance().save(SettingsMenu.getInstance().volumeLevel / 10);
            action.execute();
            return;
        } else
        {
            vector.addElement(new MenuItem(StringTable.menuLabels[1], new DelayedAction(this, action)));
            vector.addElement(new MenuItem(StringTable.menuLabels[2], new ActionWrapper(this, action)));
            // Cancel sets state to 0, so every later prompt returns at once.
            vector.addElement(new MenuItem(StringTable.cancelLabel, new StopSoundAction(this)));
            vector.addElement(new MenuItem(StringTable.menuLabels[0], new ActionFallback(this, action)));
            GameCanvas.showDialog(title, vector);
            return;
        }
    }

    public final int indexOfName(String name)
    {
        // The name list is created lazily, so a search before any track was added returns -1.
        if(nameList == null)
            nameList = new Vector();
        for(int i = 0; i < nameList.size(); i++)
        {
            String entry;
            if((entry = (String)nameList.elementAt(i)).equals(name))
                return i;
        }

        return -1;
    }

    public final void addTrack(byte data[], byte id)
    {
        if(dataList == null)
        {
            dataList = new Vector();
            nameList = new Vector();
        }
        try
        {
            // The name is the decimal text of id; for example, id 7 is stored as "7" for
            // indexOfName lookups.
            nameList.addElement((new StringBuffer()).append(id).toString());
            dataList.addElement(data);
            // Playback goes through the shared static instance.
            instance.playData(data);
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Plays the last added track again. */
    public final void play()
    {
        if(dataList != null && dataList.size() > 0)
            playData((byte[])dataList.lastElement());
    }

    public final void releasePlayer()
    {
        if(player != null)
        {
            // 400 is Player.STARTED, so only a started player is stopped before it is closed.
            if(player.getState() == 400)
                try
                {
                    player.stop();
                }
                catch(MediaException e)
                {
                    e.printStackTrace();
                }
            player.close();
        }
    }

    public final void playData(byte data[])
    {
        releasePlayer();
        try
        {
            ByteArrayInputStream stream = null;
            stream = new ByteArrayInputStream(data);
            player = Manager.createPlayer(stream, WorldScreen.decode((13 * 11 + (4 + 4)) / (11 << 2), 0x72, "k)*)=k{a~e"));
            // A loop count of 1 plays the clip once.
            player.setLoopCount(1);
            // The stream is closed once the player has been created from it.
            stream.close();
            // With volume 0 or less, the clip is loaded but not started.
            if(volume <= 0)
                return;
            player.start();
            VolumeControl control = (VolumeControl)((Controllable) (player)).getControl(TownScreen.indexOf("[}{ilcH\u007f{nm+%", (11 * 11 + (3 + 3)) / (11 + 11), 5));
            // For example, volume 3 sets level 60 on VolumeControl's 0 to 100 scale.
            control.setLevel(volume * 20);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setVolume(int level)
    {
        // 0 is Player.CLOSED, so a closed or missing player is left alone, but the new volume is
        // still recorded below.
        if(player != null && player.getState() != 0)
            try
            {
                if(level > 0)
                {
                    player.start();
                    VolumeControl control = (VolumeControl)((Controllable) (player)).getControl(BattleScreen2.copyValueOf("Pt|07*Gv`7*\"n", (20 + (20 + 20) + (4 + 4)) / (4 + (4 + 4)), 21));
                    control.setLevel(level * 20);
                } else
                {
                    player.stop();
                }
            }
            catch(MediaException e)
            {
                e.printStackTrace();
            }
        volume = level;
    }

    public static Vector getDataList(SoundPlayer soundPlayer)
    {
        return soundPlayer.dataList;
    }

    // Undoes the XOR masking of an encoded string constant.
    public static String decodeText(String text, int key)
    {
        int shift = 2 + 2;
        key -= 7;
        char cs[];
        int length = (cs = text.toCharArray()).length;
        for(int i = 0; i != length; i++)
        {
            // The mask evaluates to 0x5F, so only bits 0 to 4 and 6 of each char can change; the
            // key then grows by 13 per char.
            cs[i] = (char)(cs[i] ^ key & ((shift << shift + 1) - 1 ^ 0x20));
            key += 13;
        }

        return String.valueOf(cs, 0, length).intern();
    }

    public int state;
    private int volume;
    private Player player;
    /**
     * Shared instance that addTrack plays through.
     */
    public static SoundPlayer instance = new SoundPlayer();
    private Vector dataList;
    private Vector nameList;


}

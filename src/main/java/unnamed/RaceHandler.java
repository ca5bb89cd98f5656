/*
 * Turns race messages into BattleScreen state. register lazily creates one instance and makes it
 * the current handler of PacketHandler5. onMessage then switches on the packet kind and reads
 * fields in a fixed order, so each case must match the sender's layout byte for byte. Unknown
 * kinds are ignored, and any exception while reading is printed and the rest of that packet
 * dropped.
 */
package unnamed;

public final class RaceHandler implements PacketListener
{
    public static RaceHandler instance;

    public static void register()
    {
        // Later calls reuse the same instance and only reinstall it as the current handler.
        if(instance == null)
            instance = new RaceHandler();
        PacketHandler5.getInstance().currentHandler = instance;
    }

    public final void onMessage(ByteStream packet)
    {
        try
        {
            switch(packet.kind)
            {
            case 1:
            {
                // Kind 1 always holds six slots in one of three layouts: mode 0 picks full stats,
                // otherwise the boolean that follows picks a new line-up or a track update.
                byte mode = packet.getReader().readByte();

                // Fresh line-up with full creature stats
                if(mode == 0)
                {
                    Creature[] creatures = new Creature[6];

                    for(int slot = 0; slot < 6; ++slot)
                    {
                        creatures[slot] = new Creature(this);
                        // Damage starts at 0; kind 5 later stores a score here.
                        creatures[slot].damage = 0;
                        creatures[slot].levelId = packet.getReader().readByte();
                        creatures[slot].rank = packet.getReader().readByte();
                        creatures[slot].spriteId = packet.getReader().readShort();
                        // Each slot is byte level, byte rank, short sprite, short hit points: 6
                        // bytes per slot and 36 for all six, followed by a short round id.
                        creatures[slot].hitPoints = packet.getReader().readShort();
                    }

                    short roundId = packet.getReader().readShort();
                    // enter gets false, true here; false, false for a track line-up; and true,
                    // false with no creatures for a track update.
                    BattleScreen.getInstance().enter(creatures, roundId, false, true);
                    return;
                }

                boolean update = packet.getReader().readBoolean();

                // New line-up with timing tracks
                if(!update)
                {
                    Creature[] creatures = new Creature[6];

                    for(int slot = 0; slot < 6; ++slot)
                    {
                        creatures[slot] = new Creature(this);
                        creatures[slot].damage = 0;
                        creatures[slot].levelId = packet.getReader().readByte();
                        creatures[slot].spriteId = packet.getReader().readShort();

                        // Each step adds a duration short and an offset short, so a slot with 3
                        // steps takes 1 + 2 + 1 + 12 = 16 bytes.
                        byte trackLength = packet.getReader().readByte();
                        creatures[slot].durations = new short[trackLength];
                        creatures[slot].offsets = new short[trackLength];

                        for(int step = 0; step < trackLength; ++step)
                        {
                            creatures[slot].durations[step] = packet.getReader().readShort();
                            creatures[slot].offsets[step] = packet.getReader().readShort();
                        }
                    }

                    short roundId = packet.getReader().readShort();
                    // The countdown follows the round id, and lastCountdownTick records the moment
                    // it arrived.
                    BattleScreen.getInstance().countdown = packet.getReader().readShort();
                    BattleScreen.getInstance().lastCountdownTick = System.currentTimeMillis();
                    BattleScreen.getInstance().enter(creatures, roundId, false, false);

                    return;
                }

                // Update of the timing tracks of the current slots
                for(int slot = 0; slot < 6; ++slot)
                {
                    byte trackLength = packet.getReader().readByte();
                    // Tracks of the racers already on screen are replaced in place, so racers must
                    // already hold at least six entries from an earlier line-up.
                    BattleScreen.getInstance().racers[slot].durations = new short[trackLength];
                    BattleScreen.getInstance().racers[slot].offsets = new short[trackLength];

                    for(int step = 0; step < trackLength; ++step)
                    {
                        BattleScreen.getInstance().racers[slot].durations[step] = packet.getReader().readShort();
                        BattleScreen.getInstance().racers[slot].offsets[step] = packet.getReader().readShort();
                        BattleScreen.getInstance();
                    }
                }

                short roundId = packet.getReader().readShort();
                BattleScreen.getInstance().countdown = packet.getReader().readShort();
                BattleScreen.getInstance().lastCountdownTick = System.currentTimeMillis();
                // No creatures are passed, since only the existing racers' tracks changed.
                BattleScreen.getInstance().enter(null, roundId, true, false);

                return;
            }

            case 2:
            {
                // Kind 2 carries an id, a name, a value and three bytes, passed unchanged to
                // setRacerInfo.
                short statId = packet.getReader().readShort();
                String statName = packet.getReader().readUTF();
                short statValue = packet.getReader().readShort();
                byte first = packet.getReader().readByte();
                byte second = packet.getReader().readByte();
                byte third = packet.getReader().readByte();
                BattleScreen.getInstance().setRacerInfo(statId, statName, statValue, first, second, third);

                return;
            }

            case 5:
            {
                // Kind 5 stores the score on the first racer with a matching level id and moves
                // the focus there. With no match nothing changes, but the dialog still closes.
                byte levelId = packet.getReader().readByte();
                int score = packet.getReader().readInt();

                for(int slot = 0; slot < BattleScreen.getInstance().racers.length; ++slot)
                {
                    if(levelId == BattleScreen.getInstance().racers[slot].levelId)
                    {
                        BattleScreen.getInstance().racers[slot].damage = score;
                        BattleScreen.getInstance().focusIndex = ((byte)slot);

                        break;
                    }
                }

                GameCanvas.closeDialog();

                return;
            }

            case 8:
            {
                // Kind 8 is a list of id and label pairs. A non-empty list opens a scroll list as
                // the modal screen; an empty one only closes the dialog.
                byte entryCount = packet.getReader().readByte();
                short[] ids = new short[entryCount];
                String[] labels = new String[entryCount];

                for(int entry = 0; entry < entryCount; ++entry)
                {
                    ids[entry] = packet.getReader().readShort();
                    labels[entry] = packet.getReader().readUTF();
                }

                if(entryCount > 0)
                {
                    GameCanvas.modalScreen = new ScrollList(this, ids, labels);

                    return;
                }

                GameCanvas.closeDialog();

                return;
            }

            case 9:
            {
                // Kind 9 is a line of text passed to the crowd display.
                String text = packet.getReader().readUTF();
                BattleScreen.getInstance().crowdSay(text);

                return;
            }

            case 10:
            {
                // Kind 10 builds a new score panel, replacing any pending one, then fills it field
                // by field in packet order.
                BattleScreen.getInstance().pendingReward = new ScorePanel();
                BattleScreen.getInstance().pendingReward.category = packet.getReader().readByte();
                BattleScreen.getInstance().pendingReward.title = packet.getReader().readUTF();
                BattleScreen.getInstance();
                // This byte is read but not used
                packet.getReader().readByte();
                BattleScreen.getInstance().pendingReward.bestScore = packet.getReader().readInt();
                BattleScreen.getInstance().pendingReward.lastScore = packet.getReader().readInt();
                BattleScreen.getInstance().pendingReward.shots = packet.getReader().readInt();
                BattleScreen.getInstance().pendingReward.hits = packet.getReader().readInt();

                return;
            }

            default:
            {
                return;
            }
            }
        }
        catch(Exception e)
        {
            // Fields stored before the failure stay set.
            e.printStackTrace();
        }
    }
}

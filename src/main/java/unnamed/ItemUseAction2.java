/*
 * Runs a slot action: it plays sound data matching the slot if there is any, otherwise reports the
 * slot byte, and in both cases then sets the owner's state to 1.
 */
package unnamed;

public final class ItemUseAction2 implements Action
{
    private SoundPlayer owner;
    private final byte slot;

    public ItemUseAction2(final SoundPlayer owner, final byte slot)
    {
        this.owner = owner;
        this.slot = slot;
    }

    public final void execute()
    {
        int index;

        // The slot is matched by its decimal text, so slot 7 looks for the name "7"; the index
        // found is reused to pick from the owner's data list.
        if ((index = SoundPlayer.instance.indexOfName(new StringBuffer().append(this.slot).toString())) == -1)
        {
            StatsReporter.getInstance().sendByteOnly(this.slot);
        }
        else
        {
            SoundPlayer.instance.playData((byte[]) SoundPlayer.getDataList(this.owner).elementAt(index));
        }

        this.owner.state = 1;
    }
}

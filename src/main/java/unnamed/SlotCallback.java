/*
 * Action that asks the server to select the stored slot in the current town, TownScreen.townId.
 */
package unnamed;

public final class SlotCallback implements Action
{

    private final byte slot;

    public SlotCallback(TownScreen townScreen, byte slot)
    {
        this.slot = slot;
    }

    public final void execute()
    {
        ServerSender.getInstance().selectSlot(TownScreen.townId, slot);
    }
}

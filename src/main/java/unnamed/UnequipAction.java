/*
 * Action that sends its item id paired with byte -1 through StatsReporter, then activates the
 * right item of the PageMenu instance.
 */
package unnamed;

public final class UnequipAction implements Action
{
    private final short itemId;
    
    public UnequipAction(final WorldScreen type, final short itemId) {
        this.itemId = itemId;
    }
    
    public final void execute() {
        StatsReporter.getInstance().sendShortAndByte(itemId, (byte) -1);
        PageMenu.getInstance().rightItem.activate();
    }
}

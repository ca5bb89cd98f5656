/*
 * Looks through the shared town inventory for the first entry with item id 121 and queues a build
 * for the owner screen with the matching player unit and the stored callback. With no match, it
 * shows the no-item message and sends command 8 to the town screen.
 */
package unnamed;

public final class ActivateItemAction implements Action {

    private final MovingUnit callback;

    private TownScreen owner;

    public ActivateItemAction(TownScreen screen, MovingUnit callback) {
        owner = screen;
        this.callback = callback;
    }

    public final void execute() {

        boolean hasItem = false;
        for (int i = 0; i < TownScreen.inventory.size(); i++) {
            ItemRecord2 item = (ItemRecord2) TownScreen.inventory.elementAt(i);
            if (item.itemId == 121) {
                TownScreen.queueBuildFor(owner, TownScreen.findPlayerUnit(item.itemId),
                        item.itemId, callback);
                hasItem = true;
                // Stops at the first match, so at most one build is queued per call.
                break;
            }
        }

        if (hasItem == false) {
            GameCanvas.showInfo(StringTable.noItemMessage);
            TownScreen.getInstance().onCommand(8, -1);
        }
    }
}

package unnamed;

// Sends a purchase of one unit of the given item for the selected actor's level.
public final class ResultAction implements Action {
    private final SpriteLayer item;

    public ResultAction(WorldScreen screen, SpriteLayer item) {
        this.item = item;
    }

    public void execute() {
        ServerSender.getInstance().sendPurchase(((Walker) WorldScreen.focusedActor).levelId, item.kind, 1);
    }

}

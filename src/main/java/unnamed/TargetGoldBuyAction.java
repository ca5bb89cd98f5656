package unnamed;

/** Buys one unit of the item for the focused actor, paid in the second currency. */
public final class TargetGoldBuyAction implements Action {
    private final SpriteLayer item;

    public TargetGoldBuyAction(WorldScreen screen, SpriteLayer item) {
        this.item = item;
    }

    public final void execute() {
        ServerSender.getInstance().sendPurchase(WorldScreen.focusedActor.levelId, item.kind, 2);
    }
}

/*
 * Action that routes a chosen item by action type. Type 100 asks to confirm a return, and type 26
 * shows the item's details and leaves the page menu. Every other type either asks to confirm an
 * unlock or goes straight to the purchase confirmation.
 */
package unnamed;

public final class ItemActionTask implements Action
{

    public ItemActionTask(WorldScreen screen, SpriteBase sprite, short itemId, int actionType, String message, int targetId, int value)
    {
        this.screen = screen;
        this.sprite = sprite;
        this.itemId = itemId;
        this.actionType = actionType;
        this.message = message;
        this.targetId = targetId;
        this.value = value;
    }

    public final void execute()
    {
        if(actionType == 100)
        {
            GameCanvas.showConfirm(StringTable.quitConfirm, new ReturnAction2(screen, itemId));
            return;
        }
        if(actionType == 26)
        {
            GameCanvas.closeDialog();
            WorldScreen.getInstance().showDetails(itemId);
            PageMenu.getInstance().exitScreen();
            return;
        }
        SpriteBase target = sprite;
        // A sprite whose kind is -1 is replaced by the cached sprite for itemId.
        if(sprite.kind == -1)
            target = RecordCache.getSprite(itemId);
        // An unlock is offered only when a target id is set and the type is neither 17 nor 18. For
        // example, targetId 4 with type 17 still goes to purchase.
        if(targetId != -1 && actionType != 17 && actionType != 18)
            GameCanvas.showConfirm(message, new UnlockAction(screen, targetId, actionType, value));
        else
            WorldScreen.confirmPurchase(target);
    }

    private WorldScreen screen;
    private SpriteBase sprite;
    private short itemId;
    private int actionType;
    private int targetId;
    private String message;
    private int value;
}

/*
 * Action that sends the target's item id as a short through ServerSender, then calls
 * GameCanvas.showExit.
 */
package unnamed;

public final class ReturnAction implements Action {

   private final ItemRecord2 target;


   public ReturnAction(WorldScreen screen, ItemRecord2 target) {
      this.target = target;
   }

   public final void execute() {
      ServerSender.getInstance().sendShort(this.target.itemId);
      GameCanvas.showExit();
   }
}

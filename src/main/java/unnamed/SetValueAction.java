/*
 * Action that stores a chosen item's id in one of two static fields. Mode 2 writes
 * CursorSprite.selectedId, and any other mode writes Forge.pendingId. The town is not kept.
 */
package unnamed;

public final class SetValueAction implements Action {

   private final byte mode;
   private final ItemRecord2 source;


   public SetValueAction(TownScreen town, byte mode, ItemRecord2 source) {
      this.mode = mode;
      this.source = source;
   }

   public final void execute() {
      byte mode = this.mode;
      ItemRecord2 source = this.source;
      if(mode == 2) {
         CursorSprite.selectedId = source.itemId;
      } else {
         Forge.pendingId = source.itemId;
      }

   }
}

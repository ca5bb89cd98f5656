/*
 * A moving unit that wanders to random spots near TownScreen.hoverCell. Once it is marked and a
 * selectedId is set, advanceFrame flags it finished, and chooseTarget then sends it to
 * defaultBounds. When it arrives, resetMovement spends the selected item through
 * TownScreen.useItem and clears both flags. instanceCount counts only the constructions that pass
 * a type and variant.
 */
package unnamed;

public final class CursorSprite extends MovingUnit {
   public static byte instanceCount = 0;
   public static byte maxLevel = 5;
   public static short selectedId = -1;
   public static GridCell defaultBounds;
   public static GridCell lastBounds;

   public CursorSprite() {
   }

   public CursorSprite(int type, byte variant) {
      super(0, 0, type, variant);
      ++instanceCount;
   }

   public final void placeAtDefault() {
      // randomInt results are shifted left by 2, so the position offsets past the fixed +48 and
      // +24 always fall on multiples of 4.
      this.setPosition(TownScreen.hoverCell.row + 48 + (GameUtils.randomInt((TownScreen.originX - 2) * 6) << 2), TownScreen.hoverCell.column + 24 + (GameUtils.randomInt(12) << 2));
   }

   public final void chooseTarget() {
      this.target = new GridCell();
      if (!this.finished) {
         this.target = new GridCell(TownScreen.hoverCell.row + 12 + (GameUtils.randomInt(TownScreen.originX * 6) << 2), TownScreen.hoverCell.column + 12 + (GameUtils.randomInt(18) << 2));
         return;
      }

      this.target = defaultBounds;
   }

   public final void advanceFrame() {
      if (this.marked && !this.finished) {
         if (selectedId != -1) {
            this.finished = true;
         }

      }
   }

   public final void resetMovement() {
      super.resetMovement();
      // Arrival compares defaultBounds.row with width and defaultBounds.column with height. Gaps
      // under 20 and 15 count as arrived, so the unit need not land exactly on the point.
      if (this.finished && GameUtils.abs(defaultBounds.row - this.width) < 20 && GameUtils.abs(defaultBounds.column - this.height) < 15) {
         this.finished = false;
         this.marked = false;
         TownScreen.getInstance();
         TownScreen.useItem(selectedId, this.levelId);
      }

      // The pause grows with typeId by 50 ticks per step above 50: type 50 waits 100 ticks and
      // type 52 waits 200.
      this.waitTicks = 100 + 50 * (this.typeId - 50);
   }
}

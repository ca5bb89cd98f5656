/*
 * Action that passes its stored index to StatsReporter.selectIndex; the handler argument is not
 * kept.
 */
package unnamed;

public final class SelectAction implements Action {

   private final int index;


   public SelectAction(PacketHandler5 handler, int index) {
      this.index = index;
   }

   public final void execute() {
      StatsReporter.getInstance().selectIndex(this.index);
   }
}

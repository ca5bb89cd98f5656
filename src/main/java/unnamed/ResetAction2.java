/*
 * Action that calls GameMap.reset when run; the map argument is ignored.
 */
package unnamed;

public final class ResetAction2 implements Action {

   public ResetAction2(GameMap map) {}

   public final void execute() {
      GameMap.reset();
   }
}

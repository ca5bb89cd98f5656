/*
 * Action that asks ServerSender to handle the stored level object with argument 1; the town is not
 * kept.
 */
package unnamed;

public final class OpenAction implements Action {

   private final LevelObject option;


   public OpenAction(TownScreen town, LevelObject option) {
      this.option = option;
   }

   public final void execute() {
      ServerSender.getInstance().handleOption(this.option, 1);
   }
}

/*
 * Action that sends the prompt's mode and item id through StatsReporter, reading both only when
 * execute runs.
 */
package unnamed;

public final class SendAction implements Action {

   private PromptAction info;


   public SendAction(PromptAction info) {
      this.info = info;
   }

   public final void execute() {
      StatsReporter.getInstance().sendByteShort(this.info.mode, this.info.itemId);
   }
}

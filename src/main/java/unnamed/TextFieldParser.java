/*
 * Parses the HUD input as an integer into the target's savedIndex, then shows its info.
 */
package unnamed;

public final class TextFieldParser implements Action {
	public TextFieldParser (ItemGridScreen controller) {
		target = controller;
	}
	
	public void execute() {
		try {
			target.savedIndex = Integer.parseInt(GameCanvas.hudScene.getInputText());
		} catch (Exception e) {
			// A non-numeric entry leaves savedIndex unchanged and skips showInfo.
			return;
		}
		target.showInfo();
	}
	
	private ItemGridScreen target;
}

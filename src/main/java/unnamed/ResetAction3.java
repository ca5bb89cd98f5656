/*
 * Sends an attack for the stored code when mode is non-zero or GameMap.mapId equals -1, then exits
 * the page menu in either case.
 */
package unnamed;

public final class ResetAction3 implements Action {
	public ResetAction3 (WorldScreen controller, int toRetrymode, short itemId) {
		screen = controller;
		mode = toRetrymode;
		code = itemId;
	}
	
	public void execute() {
		if (mode != 0 || GameMap.mapId == -1){
			WorldScreen.sendAttack(code);
		}
		// Runs whether or not the attack was sent.
		PageMenu.getInstance().exitScreen();
	}
	
	private WorldScreen screen;
	private int mode;	 
	private short code;
}

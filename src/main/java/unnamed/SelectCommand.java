/*
 * Sends the chosen index to ServerSender, narrowed to a short so values outside the short range
 * wrap, then shows the exit screen.
 */
package unnamed;

public final class SelectCommand implements Action {
	public SelectCommand (TownScreen town, int selectedWear) {
		index = selectedWear;
	}
	
	public void execute ( ) {
		ServerSender.getInstance().setSelected((short)index);
		GameCanvas.showExit();
	}
	
	private final int index;
}

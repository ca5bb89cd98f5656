/*
 * Checks the first two text fields with WorldScreen.validatePlayers. When they pass, it sends them
 * as a pair, shows the exit screen and clears the active menu screen.
 */
package unnamed;

public final class ArgsCommand implements Action {
	public ArgsCommand (MapScreen mapScreen, TextField2[] fields) {
		args = fields;
	}
	
	public void execute () {
		WorldScreen.getInstance();
		
		// Only args[0] and args[1] are sent, so the array needs at least two fields.
		if (WorldScreen.validatePlayers(args)) {
			StatsReporter.getInstance().sendPair(args[0].getText(), args[1].getText());
			GameCanvas.showExit();
			ItemMenu.getInstance();
			GameCanvas.menuScreen = null;
		}
	}
	
	private final TextField2[] args;
}

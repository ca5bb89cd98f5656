/*
 * Handles commands from a text box. The exit command with non-empty text sends that text as event
 * type 2. Any command then returns the display to the full-screen game canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

public final class TextInputListener implements CommandListener {
	public TextInputListener (MapScreen2 controller, Command exit, TextField textField) {
		this.exit = exit;
		tf = textField;
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == exit) {
			// Empty text on exit returns early, without switching the display back.
			if (tf.getString().equals("")) {
				return;	
			} else {
				StatsReporter.getInstance().sendStringEvent(((byte)2), tf.getString());
			}
		}
		((Canvas)GameCanvas.instance).setFullScreenMode(true);
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}
	
	private final Command exit;
	private final TextField tf;
}

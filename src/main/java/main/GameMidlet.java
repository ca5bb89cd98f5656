package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public final class GameMidlet extends MIDlet {
	public static GameMidlet	instance;

	public GameMidlet() {
		GameMidlet.instance = this;
	}

	protected final void startApp() {
		if (GameCanvas.instance == null) {
			Display.getDisplay(this).setCurrent(new GameCanvas());
			GameCanvas.instance.startLoop();
		}
		else {
			Display.getDisplay(this).setCurrent(GameCanvas.instance);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(final boolean unconditional) {
		this.notifyDestroyed();
	}
}

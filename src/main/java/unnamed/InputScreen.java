/*
 * Singleton text-entry line drawn under the current screen. A key given to showInput starts typing
 * and stores the callback. Later keys reach the field through updateInput only while the static
 * busy flag is set. The centre soft key hands the text to the callback and the left one clears it;
 * both paths empty the field, clear busy and refocus it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InputScreen extends MenuScreen {
	public static InputScreen instance;
	public TextField2 form;
	public static boolean busy = false;
	public StringCallback callback;
	private long lastTapTime;

	public final void onCommand(int command, int arg) {
		switch (command) {
		case 0:
			this.form.setText("");
			busy = false;
			this.form.setFocused(true);
			return;
		case 1:
			long now = System.currentTimeMillis();
			// ignore repeated sends within two seconds
			if (now - this.lastTapTime < 2000L) {
				return;
			}

			if (this.callback != null) {
				this.callback.accept(this.form.getText());
				this.form.setText("");
				busy = false;
				this.form.setFocused(true);
				// The debounce clock moves only on a real send; a tap with no callback starts no
				// two-second window.
				this.lastTapTime = now;
			}
			break;
		default:
			break;
		}

	}

	public final void clearInput() {
		this.form.setText("");
		busy = false;
		this.form.setFocused(true);
		// In level mode with pending settings changes, settings row 4 is zeroed and the canvas
		// resized once, and the flag is cleared.
		if (LevelMenu.active && SettingsMenu.dirty) {
			SettingsMenu.dirty = false;
			SettingsMenu.getInstance().rowValues[4] = 0;
			GameCanvas.instance.resize();
		}

	}

	public InputScreen() {
		super.leftItem = new MenuItem(StringTable.clearLabel, 0);
		super.centerItem = new MenuItem(StringTable.sendLabel, 1);
		this.form = new TextField2();
		this.form.autoHide = false;
		this.form.setFocused(true);
		this.layoutForm();
		// layoutForm has just set right to screenWidth - 10, so on a 240-wide screen right is 230
		// and left is (240 - 230) / 2 = 5.
		this.form.left = (GameCanvas.screenWidth - this.form.right) / 2;
		this.form.setMaxLength(40);
		super.rightItem = this.form.getModel();
	}

	public final void layoutForm() {
		this.form.top = GameCanvas.clipHeight - GameCanvas.fadeOffset - this.form.height - 5;
		if (LevelMenu.active) {
			this.form.top -= 2 * MenuScreen.scale;
		}

		this.form.right = GameCanvas.screenWidth - 10;
	}

	public final void updateInput(int key) {
		if (busy) {
			this.form.onKey(key);
		}
	}

	public static InputScreen getInstance() {
		if (instance == null) {
			return instance = new InputScreen();
		}

		return instance;
	}

	public final void showInput(int key, StringCallback callback) {
		if (GameCanvas.menuScreen != null) {
			return;
		}

		this.form.onKey(key);
		// The first key must put text in the field; otherwise busy stays false and the callback is
		// not stored.
		if (!this.form.getText().equals("")) {
			this.callback = callback;
			busy = true;
		}

		this.layoutForm();
	}

	public final void update() {
		this.form.tick();
		// In level mode outside screen mode 0, the soft keys go to the canvas layout instead of
		// the base menu update.
		if (LevelMenu.active && GameCanvas.screenMode != 0) {
			GameCanvas.layout.attachItems(super.leftItem, super.centerItem, super.rightItem);
			return;
		}
		super.update();

	}

	public final void paint(Graphics g) {
		if (LevelMenu.active) {
			LevelMenu.drawFrame(g, super.leftItem, super.centerItem, super.rightItem);
		} else {
			super.paint(g);
		}

		this.form.paint(g);
	}
}

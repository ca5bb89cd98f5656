/*
 * Checks a four-field account form when the action runs. An empty first field, or a mismatch
 * between fields 1 and 2, shows an info message. If fields 1 and 2 match, the open menu screen is
 * cleared and the form is sent.
 */
package unnamed;

public final class AccountFormAction implements Action {
	private final TextField2[] inputFields;

	public AccountFormAction(TeamSetupAction owner, TextField2[] fields) {
		this.inputFields = fields;
	}

	public final void execute() {
		if (this.inputFields[0].getText().equals("")) {
			GameCanvas.showInfo(
					SoundPlayer.decodeText("\u001e\u1ea8x#su\u01fa6d?6\u1ea6h%f\u00f5\"", (20 * 10 + (4 + (4 + 4)))
							/ (20 + (20 + 20))));
		} else if (!this.inputFields[1].getText().equals("")
				&& !this.inputFields[2].getText().equals("")) {
			if (!this.inputFields[1].getText().equals(this.inputFields[2].getText())) {
				GameCanvas.showInfo(WorldScreen.decode((6 + (6 << 2) + (3 + 3)) / (5 + 5), 20,
						"B\u007f{f7\u1ee3v6av\u1efb3zej\u00e2$9ras\u1edf,1j0zgo"));
			} else {
				GameCanvas.menuScreen = null;
				// Fields 0 and 1 are lowercased but field 3 is sent as typed, so the array must
				// hold at least four fields.
				StatsReporter.getInstance().sendTriple(
						this.inputFields[0].getText().toLowerCase(),
						this.inputFields[1].getText().toLowerCase(),
						this.inputFields[3].getText());
			}
		} else {
			GameCanvas.showInfo(MapScreen.xorString(((5 << 2) + (3 + (3 + 3))) / (5 + (5 + 5)), 35,
					"F\u1ea6$ms{\u01e68<q*\u1ea8xk#\u1ebc`w1u\u1ee96"));
		}

	}
}

package unnamed;

public final class SubmitAction implements Action {
    private ListMenuScreen screen;
    private final String accountType;
    private final TextField2[] fields;

    public SubmitAction(ListMenuScreen screen, String accountType, TextField2[] fields) {
        this.screen = screen;
        this.accountType = accountType;
        this.fields = fields;
    }

    public final void execute() {
        ListMenuScreen target = this.screen;
        String type = this.accountType;
        String first = this.fields[0].getText();
        String second = this.fields[1].getText();
        if (first.equals("")) {
            GameCanvas.showInfo(StringTable.validationErrors[0]);
        } else if (second.equals("")) {
            GameCanvas.showInfo(StringTable.validationErrors[1]);
        } else {
            StatsReporter.getInstance().sendLog(type, first, second);
            target.onCommand(((MenuItem)target.leftItem).id, ((MenuItem)target.leftItem).arg);
            GameCanvas.showExit();
        }
    }
}

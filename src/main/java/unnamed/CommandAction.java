package unnamed;

public final class CommandAction implements Action {
    private final int kind;
    private final int param;
    private final ItemRecord item;

    public CommandAction(ActionRequest request, int kind, int param, ItemRecord item) {
        this.kind = kind;
        this.param = param;
        this.item = item;
    }

    public final void execute() {
        if (this.kind == 2) {
            StatsReporter.getInstance().sendTimed(1, this.param, this.item.code);
        } else if (this.kind == 3) {
            StatsReporter.getInstance().sendTimed(0, this.param, this.item.code);
        } else {
            StatsReporter.getInstance().sendSelect(this.item.code, (byte)this.kind);
        }

        GameCanvas.showExit();
    }
}

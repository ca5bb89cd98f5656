package unnamed;

/** Answers a server question with the index of the chosen option. */
public final class OptionAction implements Action {
    private final int dialogId;
    private final int value;
    private final int index;

    public OptionAction(WorldScreen screen, int dialogId, int value, int index) {
        this.dialogId = dialogId;
        this.value = value;
        this.index = index;
    }

    public final void execute() {
        ServerSender.getInstance().sendPlacement(dialogId, value, index);
    }
}

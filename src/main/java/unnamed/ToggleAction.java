package unnamed;

public final class ToggleAction implements Action {
    private TownScreen owner;

    public ToggleAction(TownScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        TownScreen.applyMode(this.owner, (byte)1, TownScreen.selectedIndex6);
    }
}

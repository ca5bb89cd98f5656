package unnamed;

/**
 * The house editor's place key while an object type is chosen: checks the cell and asks for the price.
 */
public final class PlaceConfirmAction implements Action {
    private final EnterWorldAction owner;
    private final int slot;
    private final String title;

    public PlaceConfirmAction(EnterWorldAction owner, int slot, String title) {
        this.owner = owner;
        this.slot = slot;
        this.title = title;
    }

    public final void execute() {
        MapScreen.tryPlaceType(this.owner.target, this.slot, this.title);
    }
}

package unnamed;

public final class RequestAction implements Action {
    private final SpriteBase target;

    public RequestAction(SpriteBase target) {
        this.target = target;
    }

    public final void execute() {
        OutgoingPacketWriter.getInstance().sendCoords(this.target.kind, 1);
    }
}

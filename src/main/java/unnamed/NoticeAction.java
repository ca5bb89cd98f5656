package unnamed;

/**
 * The map menu's pending registration entry: shows the server's notice about it.
 */
public final class NoticeAction implements Action
{
    private final String text;

    public NoticeAction(MapScreen2 screen, String text)
    {
        this.text = text;
    }

    public final void execute()
    {
        GameCanvas.showInfo(this.text);
    }
}

package unnamed;

/** Whether a native screen of the device is shown in place of the game canvas. */
public final class NativeScreen {
    public static boolean active;
}

package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import main.GameMidlet;

/** Whether a native screen of the device is shown in place of the game canvas. */
public final class NativeScreen {
    public static boolean active;
    /** The device list of where to play: entry 0 the world, the others the games menu (GameCanvas.commandAction). */
    public static List list;

    /** Shows the list over the game canvas while the canvas is shown; choosing an entry returns to the canvas. */
    public static void showList() {
        if (!GameCanvas.instance.isShown()) {
            return;
        }
        list = new List(StringTable.placeListTitle, Choice.IMPLICIT, StringTable.placeNames, null);
        list.setCommandListener(GameCanvas.instance);
        active = true;
        Display.getDisplay(GameMidlet.instance).setCurrent(list);
    }
}

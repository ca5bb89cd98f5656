/*
 * Shows a centred start-up image and decides from a frame count in update2 where the game goes
 * next. On a normal start it waits until frame 52, loads login and settings data and enters the
 * login screen. When the stored data is not valid, it deletes a record store and enters mode 0
 * instead. When LevelMenu.transitionState is non-zero, it shows BaseScreen3.iconSmall and enters
 * the world screen on the first tick, or after frame 51 once the state is 2. Commands 50 and 51
 * pick mode 0 or 1 directly.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen3
{
    public static SplashScreen instance;
    private static Image splashImage;
    private static int frameTimer;

    static {
        // The image loads when the class initializes; if loading fails, the image stays null and
        // paint skips it.
        frameTimer = 20;
        try {
            splashImage = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
                .append(WorldScreen.decode((7 + (7 << 2) + (4 << 2)) / (5 << 2), 11, "&goft3#x1\"0")).toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SplashScreen getInstance() {
        if (instance == null) {
            return instance = new SplashScreen();
        }
        return instance;
    }

    public final void onEnter2() {
        LevelMenu.active = false;
        // Restarting the timer replays the timeline on each entry, and clearing LevelMenu.active
        // stops that menu's desktop relayout.
        frameTimer = 0;
        if (LevelMenu.transitionState != 0) {
            // A pending transition swaps the start-up image for the small icon.
            splashImage = BaseScreen3.iconSmall;
        }
        super.onEnter2();
    }

    public final void onCommand(int code, int arg) {
        switch (code) {
            default: {
                return;
            }
            case 50: {
               enterMode(0);
               return;
            }
            case 51: {
                enterMode(1);
                return;
            }
        }
    }

    public final void update2() {
        if (SplashScreen.frameTimer > 51) {
            // With a pending transition, the world screen is entered once the state is 2; other
            // non-zero states keep waiting here.
            if (LevelMenu.transitionState != 0) {
                if (LevelMenu.transitionState == 2) {
                    WorldScreen.getInstance().onEnter2();
                    SplashScreen.splashImage = null;
                    LevelMenu.transitionState = 0;
                    GameCanvas.layout.reset();
                }
            }
            else if (SplashScreen.frameTimer == 52) {

                LoginScreen.getInstance().initialize();
                SettingsMenu.getInstance().load();
                if (LoginScreen.dataValid) {
                    RecordCache.loadVariables();
                    LoginScreen.getInstance().prepare();
                    // The login screen is entered only if it is not already the current screen.
                    if (LoginScreen.getInstance() != GameCanvas.currentScreen) {
                        LoginScreen.getInstance().onEnter2();
                    }
                    SplashScreen.splashImage = null;
                }
                else {
                    // first start: clear the stored data and pick the default mode
                    LoginScreen.dataValid = true;
                    // The record store is deleted and the variables reloaded before enterMode
                    // stores mode 0.
                    RecordCache.deleteRecordStore(PackedResources.lastIndexOf((11 * 10 + (4 + (4 + 4))) / (10 + (10 + 10)), ""));
                    RecordCache.loadVariables();
                    enterMode(0);
                }
            }
        }
        else if (LevelMenu.transitionState != 0 && SplashScreen.frameTimer == 0) {
            WorldScreen.getInstance().onEnter2();
            SplashScreen.splashImage = null;
            LevelMenu.transitionState = 0;
            GameCanvas.layout.reset();
        }
        SplashScreen.frameTimer++;
    }

    /**
     * Closes the current view, stores the chosen mode in settings row 4 and saves it, then
     * prepares and enters the login screen and drops the splash image reference.
     */
    private static void enterMode(int mode) {
        GameCanvas.showExit();
        SettingsMenu.getInstance().rowValues[4] = mode;
        SettingsMenu.getInstance().save(0);
        LoginScreen.getInstance().prepare();
        LoginScreen.getInstance().onEnter2();
        SplashScreen.splashImage = null;
    }



    public final void paint(final Graphics graphics) {
        // The whole display height is cleared, not the reduced screenHeight, while the image is
        // centred on screenHeight with anchor 3 (HCENTER|VCENTER); the image appears only from
        // frame 2 onwards.
        ScrollPanel.fillBox(0, 0, GameCanvas.screenWidth, ((Displayable)GameCanvas.instance).getHeight(), 0, graphics);
        if (SplashScreen.frameTimer > 1 &&  splashImage != null) {
            graphics.drawImage(SplashScreen.splashImage,  GameCanvas.screenWidth >> 1,  GameCanvas.screenHeight >> 1, 3);
        }
        GameCanvas.paintBackground(graphics);
    }
}

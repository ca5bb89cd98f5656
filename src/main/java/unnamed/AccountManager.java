package unnamed;

import java.util.Vector;

/**
 * The account side of the server's global messages (login, credentials, notices,
 * choices offered by the server), base of PacketHandler5.
 */
public class AccountManager {

    public byte choice;

    public static void handleError(byte code) {
        GameCanvas.closeDialog();
        GameCanvas.showInfo(new StringBuffer("Có lỗi xảy ra (mã ").append(code).append(")").toString());
    }

    public static void showNotice(String text) {
        GameCanvas.closeDialog();
        GameCanvas.showInfo(text);
    }

    public static void onLoginComplete() {
        LoginScreen.getInstance().saveLoginState();
    }

    public final void onServerText(byte source, byte type, String text) {
        if (type == 0) {
            GameCanvas.showInfo(text);
        } else {
            GameCanvas.showMessage(text);
        }
    }

    public final void showSelection(int id, byte mode, String[] names, String text, String text2, boolean[] flags) {
        Vector items = new Vector();
        for (int i = 0; i < names.length; ++i) {
            if (flags != null && !flags[i]) {
                items.addElement(new MenuItem(names[i], new NoOpAction(this)));
            } else {
                items.addElement(new MenuItem(names[i], new CheckedSaveAction(this, i, id, mode)));
            }
        }
        if (text == null) {
            ScrollMenu2.getInstance().setItems(items, 0);
        } else {
            GameCanvas.showDialog(new StringBuffer(text).append("\n").append(text2).toString(), items);
        }
    }

    public final void onNameResult(String name, boolean flag) {
        GameCanvas.closeDialog();
        LoginScreen.getInstance().setPlayerName(name);
        if (flag) {
            LoginScreen.getInstance().saveLoginState();
        }
    }

    public final void updateCredentials(String name, String password) {
        LoginScreen.getInstance().startSession(name, password);
    }

    public final void confirm() {
        GameCanvas.showExit();
        StatsReporter.getInstance().sendStatus(choice);
    }
}

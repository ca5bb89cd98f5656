/*
 * Sends one SMS when run; as a Runnable it can be started off the UI thread. It opens a
 * MessageConnection to the address, builds a text message addressed to the same string, sets the
 * text and sends it, then shows the sent notice. Any exception, such as a failed open or send,
 * shows the failure notice instead.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Background SMS submitter; reports the result via GameCanvas.showInfo. */

public final class SmsSender implements Runnable {
    private final String text;
    private final String address;

    public SmsSender(String address, String text) {
        this.address = address;
        this.text = text;
    }

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) connection
                    .newMessage(BattleScreen2.copyValueOf("rubp", (16 * 10 + (4 + 4)) / (16 + 16), 10));
            message.setAddress(address);
            message.setPayloadText(text);
            connection.send(message);
            GameCanvas.showInfo(StringTable.sentText);
        } catch (Exception e) {
            GameCanvas.showInfo(StringTable.sendFailedText);
        }
    }
}

package unnamed;

import java.util.Vector;

/** The sending thread: writes the queued messages in order once the key has come. */
public final class Sender implements Runnable {

    private final NetworkClient client;
    private final Vector queue = new Vector();

    public Sender(NetworkClient client) {
        this.client = client;
    }

    public static Vector getQueue(Sender sender) {
        return sender.queue;
    }

    public void run() {
        while (NetworkClient.connected) {
            client.flush();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
    }
}

package unnamed;

/** Opens the client's socket in its own thread, with a {@link ConnectionCloser} to give up after a while. */
public final class ClientOwner implements Runnable {

    public final NetworkClient client;
    private final String url;

    public ClientOwner(NetworkClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void run() {
        NetworkClient.debug = false;
        new Thread(new ConnectionCloser(this)).start();
        client.connecting = true;
        NetworkClient.connected = true;
        try {
            client.open(url);
            client.listener.reset();
        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
            }
            if (NetworkClient.debug) {
                return;
            }
            if (client.listener != null) {
                client.close2();
                client.listener.process();
            }
        }
    }
}

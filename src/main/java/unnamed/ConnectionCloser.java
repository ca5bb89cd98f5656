/*
 * Watchdog run on its own thread: it waits 20 seconds, then tears down a connection that is still
 * marked as connecting and notifies the client's listener.
 */
package unnamed;

import javax.microedition.io.Connection;

public final class ConnectionCloser implements Runnable{
	public ConnectionCloser (ClientOwner c){
		owner = c;
	}
	
	public void run() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException ex) {
			System.out.println(TownScreen.indexOf("", (0x0E * 0x0C + (0x04 + (0x04 + 0x04))) / (0x0C << 0x02), 0x5D));
		}
		
		// A connection that has finished or failed before the wait ends has connecting false, so
		// nothing is touched.
		if (owner.client.connecting) {
			try {
				((Connection)NetworkClient.getSocket(owner.client)).close();
				Sender.getQueue(NetworkClient.getSender(owner.client)).removeAllElements();
			} catch (Exception e){}
			
			NetworkClient.debug = true;
			owner.client.connecting = false;
			owner.client.connected = false;
			owner.client.listener.process();
		}
	}
	
	private ClientOwner owner;
}

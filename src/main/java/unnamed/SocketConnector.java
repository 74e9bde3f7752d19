package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Opens the socket for its client on its own thread, under a 20-second DelayedDisconnect
 * watchdog, and then starts the reader. A refused connection is reported like a timed-out one.
 */
final class SocketConnector implements Runnable {
    NetworkClient owner;
    private final String url;

    SocketConnector(NetworkClient owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        // The watchdog starts before the blocking open so a hang cannot stall the attempt; both
        // threads meet through client.connecting.
        new Thread(new DelayedDisconnect(this)).start();
        NetworkClient client = this.owner;
        try {
            SocketConnection socket = (SocketConnection) Connector.open(this.url);
            client.socket = socket;
            client.input = socket.openDataInputStream();
            client.output = socket.openDataOutputStream();
            if (!client.connecting) {
                // the watchdog gave up on this attempt first
                client.closeSocket();
                return;
            }
            // Clearing connecting marks this attempt finished before the reader starts.
            client.connecting = false;
            client.reader = new Thread(new PacketReader(client));
            client.reader.start();
        } catch (Exception e) {
            // Only reported while the attempt is still open, so a failure after the watchdog gave
            // up is not reported again.
            if (client.connecting) {
                client.connecting = false;
                client.connected = false;
                client.listener.onTimeout();
            }
        }
    }
}

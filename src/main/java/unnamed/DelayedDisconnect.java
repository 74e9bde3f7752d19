/*
 * Waits 20 seconds on its own thread, then checks whether the connector's client is still flagged
 * as connecting. If it is, the runnable closes the client's socket, clears the connecting and
 * connected flags, sets the global shutting-down flag and reports a timeout to the listener.
 */
package unnamed;

final class DelayedDisconnect implements Runnable {
    private SocketConnector owner;

    DelayedDisconnect(SocketConnector connector) {
        this.owner = connector;
    }

    public final void run() {
        try {
            // An interrupt only ends the wait early; the connecting check still runs afterwards.
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }

        if (this.owner.owner.connecting) {
            try {
                this.owner.owner.getSocket().close();
            } catch (Exception e) {
            }

            NetworkClient.shuttingDown = true;
            this.owner.owner.connecting = false;
            NetworkClient client = this.owner.owner;
            client.connected = false;
            PacketDispatcher listener = this.owner.owner.listener;
            listener.onTimeout();
        }

    }
}

/*
 * Drains a queue of RecordBuffer messages on its own thread, passing each in arrival order to
 * NetworkClient.dispatch while the host stays connected, and only while it is ready, polling every
 * 10 ms.
 */
package unnamed;

import java.util.Vector;

final class EventPump implements Runnable {
	private final Vector pending;
	private NetworkClient host;

	public EventPump(NetworkClient host) {
		this.host = host;
		this.pending = new Vector();
	}

	public final void enqueue(RecordBuffer message) {
		this.pending.addElement(message);
	}

	public final void run() {
		try {
			while(this.host.connected) {
				if(this.host.ready) {
					while(this.pending.size() > 0) {
						RecordBuffer message = (RecordBuffer)this.pending.elementAt(0);
						this.pending.removeElementAt(0);
						NetworkClient.dispatch(this.host, message);
					}
				}

				try {
					Thread.sleep(10L);
				} catch (InterruptedException interrupted) {}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// connected is still true here only if an exception ended the loop; that case is reported
		// through onTimeout, and then the socket is closed.
		try {
			if(!this.host.connected) {
				return;
			}

			if(this.host.listener != null) {
				this.host.listener.onTimeout();
			}

			if(this.host.getSocket() == null) {
				return;
			}

			this.host.closeSocket();
		} catch (Exception ignored) {
			;
		}

	}

	public final void clear() {
		this.pending.removeAllElements();
	}
}

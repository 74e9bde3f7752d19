package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * The one connection to the game server. connect() opens the socket on a SocketConnector thread;
 * PacketReader reads the frames and EventPump writes the queued messages once the server's key
 * has arrived. Each frame is a type byte, a two-byte big-endian length and the payload; after the
 * key every byte is xored with the chained key, the two directions keeping their own positions.
 */
public final class NetworkClient {
    private static NetworkClient instance;
    static boolean shuttingDown;

    public volatile boolean connected;
    volatile boolean connecting;
    volatile boolean ready;
    volatile boolean encrypted;
    byte[] key;
    private int readIndex;
    private int writeIndex;

    SocketConnection socket;
    DataInputStream input;
    DataOutputStream output;
    private EventPump pump;
    Thread reader;

    int readCount;
    int bytesReceived;
    long lastPacketTime;
    PacketDispatcher listener = new PacketDispatcher();

    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Starts the link to host:port. Messages sent from now on are queued and leave once the server
     * has sent its key.
     */
    public final void connect(String host, String port) {
        // connected is set at the start of a link, so a second call while connecting returns here.
        if (this.connected) {
            return;
        }
        // The reader of the last link may still be ending; it must not read or close this one.
        if (this.reader != null) {
            try {
                // Waits up to 2 s. An interrupt is ignored and the link starts anyway.
                this.reader.join(2000L);
            } catch (InterruptedException e) {
            }
        }
        // A new link starts with no key and both key positions at 0.
        this.key = null;
        this.encrypted = false;
        this.ready = false;
        this.readIndex = 0;
        this.writeIndex = 0;
        this.lastPacketTime = 0L;
        this.connected = true;
        this.connecting = true;
        this.pump = new EventPump(this);
        new Thread(this.pump).start();
        new Thread(new SocketConnector(this, "socket://" + host + ":" + port)).start();
    }

    public final void disconnect() {
        this.connected = false;
        this.connecting = false;
        if (this.pump != null) {
            this.pump.clear();
        }
        this.closeSocket();
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final void send(RecordBuffer message) {
        // Before the first connect there is no pump, so the message is dropped.
        if (this.pump != null) {
            this.pump.enqueue(message);
        }
    }

    public final SocketConnection getSocket() {
        return this.socket;
    }

    public final void closeSocket() {
        // A failed close skips the remaining closes, but all three fields are still cleared.
        this.connected = false;
        this.ready = false;
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
        }
        this.input = null;
        this.output = null;
        this.socket = null;
    }

    static byte decrypt(NetworkClient c, byte b) {
        // Incoming bytes are xored as soon as a key is set. Outgoing bytes also need encrypted.
        if (c.key == null || c.key.length == 0) {
            return b;
        }
        b ^= c.key[c.readIndex];
        // With a 4-byte key, the fifth byte uses key[0] again.
        c.readIndex = (c.readIndex + 1) % c.key.length;
        return b;
    }

    static byte encrypt(NetworkClient c, int b) {
        if (!c.encrypted || c.key == null || c.key.length == 0) {
            return (byte) b;
        }
        b ^= c.key[c.writeIndex];
        c.writeIndex = (c.writeIndex + 1) % c.key.length;
        return (byte) b;
    }

    /** Writes one message in the framing PacketReader reads. */
    static void dispatch(NetworkClient c, RecordBuffer message) throws IOException {
        byte[] data = message.getBytes();
        byte[] frame = new byte[3 + data.length];
        // Header bytes go through encrypt too, so the write position advances by 3 + length.
        frame[0] = encrypt(c, message.type);
        // Only the low 16 bits of the length are sent: 70000 goes out as 4464.
        frame[1] = encrypt(c, data.length >> 8);
        frame[2] = encrypt(c, data.length);
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = encrypt(c, data[i]);
        }
        c.output.write(frame);
        c.output.flush();
    }
}

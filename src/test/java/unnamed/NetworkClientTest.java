/*
 * Drives NetworkClient against a loopback server socket: each test connects the client, plays the
 * server by writing raw bytes, and checks what arrives or what the client's listener is told. The
 * client is a shared singleton, so teardown disconnects it and restores a plain PacketDispatcher.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client's connection against a server socket opened here on 127.0.0.1. */
public class NetworkClientTest {
    private ServerSocket server;
    private NetworkClient client = NetworkClient.getInstance();

    @Before
    public void openServer() throws Exception {
        // Port 0 picks a free port; the 5 s timeout makes accept throw rather than hang if the
        // client never connects.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
    }

    @After
    public void close() throws Exception {
        client.disconnect();
        // The second test installs its own listener on the shared client, and without this reset
        // the next test would keep it.
        client.listener = new PacketDispatcher();
        server.close();
    }

    private Socket accept() throws Exception {
        client.connect("127.0.0.1", String.valueOf(server.getLocalPort()));
        Socket peer = server.accept();
        peer.setSoTimeout(5000);
        return peer;
    }

    /**
     * Waits at most 200 × 10 ms, about 2 s, and returns quietly on timeout; the asserts after it
     * report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void keyExchangeThenEncryptedFramesBothWays() throws Exception {
        Socket peer = accept();
        RecordBuffer hello = new RecordBuffer((byte) 71);
        hello.getWriter().writeUTF("hi");
        client.send(hello);
        OutputStream out = peer.getOutputStream();
        // plain key frame: type -40, length 4, n = 3, raw key 3 5 9; the chained key is 3 6 15
        out.write(new byte[] {-40, 0, 4, 3, 3, 5, 9});
        // Each raw byte xored with the chained one before it: 3, then 5^3 = 6, then 9^6 = 15.
        byte[] key = {3, 6, 15};

        // the message queued before the key leaves after it: type, u16 length, payload, each xored
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // Type 71, length 0 4, then writeUTF's own length 0 2 and 'h' 'i'; byte i is xored with
        // key[i % 3], so byte 3 uses 3 again.
        byte[] frame = new byte[7];
        in.readFully(frame);
        for (int i = 0; i < frame.length; i++) {
            frame[i] ^= key[i % 3];
        }
        assertArrayEquals(new byte[] {71, 0, 4, 0, 2, 'h', 'i'}, frame);

        // a server message, xored from its own index 0, reaches PacketHandler through the dispatcher
        PacketHandler.serverShorts = null;
        // Length 7: a count of 3, then 7, 8, 9 as big-endian byte pairs.
        byte[] shorts = {PacketDispatcher.SERVER_SHORTS, 0, 7, 3, 0, 7, 0, 8, 0, 9};
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] ^= key[i % 3];
        }
        out.write(shorts);
        waitFor(() -> PacketHandler.serverShorts != null);
        assertArrayEquals(new int[] {7, 8, 9}, PacketHandler.serverShorts);
    }

    @Test
    public void droppedLinkIsReadyRightAfterAMessageElseTimedOut() throws Exception {
        final String[] how = new String[1];
        client.listener = new PacketDispatcher() {
            public void onTimeout() {
                how[0] = "timeout";
            }

            public void onReady() {
                how[0] = "ready";
            }
        };
        Socket peer = accept();
        // A key frame with n = 1 and key 42, then the drop, so the drop follows a message.
        peer.getOutputStream().write(new byte[] {-40, 0, 2, 1, 42});
        peer.close();
        waitFor(() -> how[0] != null && !client.isConnected());
        assertEquals("ready", how[0]);
        assertFalse(client.isConnected());

        how[0] = null;
        // Closed before any byte arrives, so the same drop now reports timeout.
        accept().close();
        waitFor(() -> how[0] != null && !client.isConnected());
        assertEquals("timeout", how[0]);
        assertFalse(client.isConnected());
    }
}

/*
 * Reads single values from an in-memory byte array through a DataInputStream: big-endian shorts,
 * bytes, booleans and length-prefixed modified-UTF strings. Each read throws IOException at the
 * end of the data. getStream returns the same stream, so reads made through it and through these
 * methods advance one shared position.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {
    private DataInputStream input;
    private boolean closed = false;

    public StreamReader(byte[] data) {
        this.input = new DataInputStream(new ByteArrayInputStream(data));
    }

    public final DataInputStream getStream() {
        return this.input;
    }

    public final boolean readBoolean() throws IOException {
        return this.input.readBoolean();
    }

    public final String readString() throws IOException {
        return this.input.readUTF();
    }

    public final short readShort() throws IOException {
        return this.input.readShort();
    }

    public final void close() throws IOException {
        this.input.close();
    }

    public final byte readByte() throws IOException {
        return this.input.readByte();
    }

    /**
     * Opens an asset through Platform and returns null, instead of throwing, when opening fails,
     * so callers must check the result for null.
     */
    public static InputStream openResource(String assetPath) {
        try {
            return Platform.openResource(assetPath);
        } catch (Exception e) {
            return null;
        }
    }
}

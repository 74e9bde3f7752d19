import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One server message being built: its type and a DataOutput payload, as the client reads it. */
final class Msg {
    final int type;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Msg(int type) {
        this.type = type;
    }

    Msg b(int v) {
        try {
            out.writeByte(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg s(int v) {
        try {
            out.writeShort(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg i(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg l(long v) {
        try {
            out.writeLong(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg utf(String v) {
        try {
            out.writeUTF(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg raw(byte[] v) {
        bytes.write(v, 0, v.length);
        return this;
    }

    byte[] payload() {
        return bytes.toByteArray();
    }
}

/*
 * Holds a reference to a byte array in a public, reassignable field.
 */
package unnamed;

public final class ByteHolder {

    public byte[] data;

    public ByteHolder(byte[] bytes) {
        this.data = bytes;
    }
}

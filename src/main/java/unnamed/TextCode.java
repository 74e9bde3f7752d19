/*
 * Immutable pair of a byte code and a text string, read back through two getters.
 */
package unnamed;

public final class TextCode {
    private byte code;
    private String text;

    public TextCode(byte code, String text) {
        this.code = code;
        this.text = text;
    }

    public final byte getCode() {
        return this.code;
    }

    public final String getText() {
        return this.text;
    }
}

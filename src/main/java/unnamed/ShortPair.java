/*
 * Holds two values narrowed to short, so 40000 wraps to -25536.
 */
package unnamed;

public final class ShortPair {

    public short first;
    public short second;

    public ShortPair(int val1, int val2) {
        this.first = (short) val1;
        this.second = (short) val2;
    }
}

/*
 * Mutable rectangle given by its four edges, all starting at zero.
 */
package unnamed;

public class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }
}

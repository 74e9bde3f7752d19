/*
 * Mutable integer coordinate pair; the no-argument constructor leaves both at zero.
 */
package unnamed;

public final class Point {

    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point() {
    }
}

/*
 * Plain data holder pairing a short type code with a two-dimensional grid of int pixel values.
 */
package unnamed;

public final class FrameInfo {
    public short typeCode;
    public int[][] pixels;
}

/*
 * Plain record of an offset, a width, a height and a frame count.
 */
package unnamed;

public final class Element
{
    public short offsetX;
    public byte width;
    public byte height;
    public byte frameCount;
}

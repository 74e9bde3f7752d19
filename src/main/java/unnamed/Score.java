/*
 * Holds one mutable int, value, and does nothing else.
 */
package unnamed;

public final class Score
{
    public int value;
}

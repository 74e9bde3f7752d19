/*
 * Tests pure helpers of Constants: dot-grouped number text, random ranges whose bounds may come in
 * either order, and an area check that counts its corner but not the point one size further on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Money as the shop and item screens print it; random ranges given either way round. */
public class ConstantsTest {
    @Test
    public void amountsAreGroupedInThrees() {
        assertEquals("999", Constants.formatNumber(999L));
        assertEquals("1.000", Constants.formatNumber(1000L));
        assertEquals("1.234.567", Constants.formatNumber(1234567L));
        // The minus sign stays ahead of the groups, and a value of three digits or fewer gets no
        // dot, so -123 stays as it is.
        assertEquals("-12.345", Constants.formatNumber(-12345L));
        assertEquals("-123", Constants.formatNumber(-123L));
        // text that is not a number stays as it is
        assertEquals("12a456", Constants.localize("12a456"));
    }

    @Test
    public void rangesIncludeBothEndsInEitherOrder() {
        boolean low = false;
        boolean high = false;
        // With only three possible values, 500 draws make it practically certain that both -1 and
        // 1 turn up, which proves both ends are reachable even though the larger bound is passed
        // first.
        for (int i = 0; i < 500; i++) {
            int value = Constants.randomRange(1, -1);
            assertTrue(value >= -1 && value <= 1);
            low |= value == -1;
            high |= value == 1;
            int offset = Constants.randomOffset(40, 50);
            assertTrue(Math.abs(offset) >= 40 && Math.abs(offset) <= 50);
        }
        assertTrue(low && high);
        // A zero bound yields 0 rather than failing.
        assertEquals(0, Constants.randomBelow(0));
    }

    @Test
    public void areaIncludesItsTopLeftButNotItsFarEdge() {
        // With corner (10, 20) and size 32, 41 = 10 + 31 and 51 = 20 + 31 are still inside, while
        // 42 = 10 + 32 is outside, and so is 9, left of the corner.
        assertTrue(Constants.isWithinArea(10, 20, 10, 20, 32));
        assertTrue(Constants.isWithinArea(10, 20, 41, 51, 32));
        assertFalse(Constants.isWithinArea(10, 20, 42, 30, 32));
        assertFalse(Constants.isWithinArea(10, 20, 9, 30, 32));
    }
}

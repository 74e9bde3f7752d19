/*
 * Checks MathUtil's integer geometry and text helpers against hand-worked values: whole-degree
 * angles, sine and cosine scaled by 1024, distances, facing, and the number formatting used when
 * filling text templates. The at helper builds a bare entity for the methods that take two
 * entities.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Angles, steps and distances as the movers and effects use them. */
public class MathUtilTest {
    /**
     * An anonymous subclass is enough here; the x argument is stored in field y and the y argument
     * in field z.
     */
    private static Entity at(int x, int y) {
        Entity entity = new Entity() {
        };
        entity.y = (short) x;
        entity.z = (short) y;
        return entity;
    }

    @Test
    public void anglesRunFromPlusXTowardsScreenDown() {
        // Degrees from 0 to 359, counted from +x towards +y; the zero vector gives 0.
        assertEquals(0, MathUtil.angle(10, 0));
        assertEquals(45, MathUtil.angle(10, 10));
        assertEquals(90, MathUtil.angle(0, 10));
        assertEquals(180, MathUtil.angle(-10, 0));
        assertEquals(225, MathUtil.angle(-10, -10));
        assertEquals(270, MathUtil.angle(0, -10));
        assertEquals(0, MathUtil.angle(0, 0));
    }

    @Test
    public void aStepAlongTheAngleHeadsForTheTarget() {
        // HomingShot: step = speed * cos(angle) >> 10, towards (30, -40) at speed 10.
        int angle = MathUtil.angle(30, -40);
        // Multiplication binds before the shift, so this is speed times cosine over 1024. For the
        // 3-4-5 direction the steps come to about 6 and -8, allowed to be off by 1.
        assertEquals(6, 10 * MathUtil.cos(angle) >> 10, 1);
        assertEquals(-8, 10 * MathUtil.sin(angle) >> 10, 1);
        // Angles wrap into 0 to 359: -15 becomes 345 and 375 becomes 15.
        assertEquals(345, MathUtil.normalizeAngle(-15));
        assertEquals(15, MathUtil.normalizeAngle(375));
    }

    @Test
    public void directionLookupPicksFrameAndTransform() {
        // HitEffect and CombatCommand: angle with y flipped, then the 16-way bucket.
        int up = CombatCommand.stepBucket(MathUtil.angle(0, 10));
        assertEquals(0, CombatCommand.directionTable[up]);
        assertEquals(6, CombatCommand.spriteIndexes[up]);
        int upRight = CombatCommand.stepBucket(MathUtil.angle(10, 10));
        assertEquals(2, CombatCommand.directionTable[upRight]);
        assertEquals(0, CombatCommand.spriteIndexes[upRight]);
    }

    @Test
    public void distancesAndFacing() {
        assertEquals(5, MathUtil.distance(0, 0, 3, 4));
        // From (10, 10) to (-20, 50) the offset is -30 by 40, which gives a distance of 50.
        assertEquals(50, MathUtil.distance(at(10, 10), at(-20, 50)));
        assertEquals(2, MathUtil.directionTo(at(0, 0), at(-50, 10)));
        assertEquals(3, MathUtil.directionTo(at(0, 0), at(50, -10)));
        assertEquals(0, MathUtil.directionTo(at(0, 0), at(5, 40)));
        assertEquals(1, MathUtil.directionTo(at(0, 0), at(5, -40)));
    }

    @Test
    public void placeholdersFillOneAtATime() {
        // Each replace fills only the first #: 15 formats as 1.5 and 457 as 45.7%.
        assertEquals("1.5 to 45.7%", MathUtil.replace(MathUtil.replace("# to #", "#", MathUtil.formatValue(15)), "#",
                MathUtil.formatPercent(457)));
        assertEquals("-0.5", MathUtil.formatValue(-5));
        assertEquals("2.5", MathUtil.formatTime(2500));
    }
}

/*
 * Eases a scroll position toward a target one call at a time. setRange fixes the bounds [0, max]
 * and places position and target at the clamped start; callers then move target and call step each
 * frame.
 */
package unnamed;

public final class SmoothScroller {

    private int springVelocity;
    public int position;
    public int origin;
    public int target;
    private int frames;
    public int max;
    private int force;
    private int velocity;
    private int delta;
    private int momentum;

    /**
     * Clamps max to at least 0 and the start to [0, maxValue]; setRange(-5, 3) gives max 0 and
     * position 0. Position equals target afterwards, so step does nothing until target changes.
     */
    public final void setRange(int maxValue, int initialValue) {
        this.frames = 0;
        this.max = maxValue;
        if (this.max < 0) {
            this.max = 0;
        }
        if (initialValue > maxValue) {
            initialValue = maxValue;
        }
        if (initialValue < 0) {
            initialValue = 0;
        }
        this.springVelocity = 0;
        this.position = initialValue;
        this.origin = 0;
        this.target = initialValue;
    }

    public final void step() {

        // Pull the spring offset back to zero; the low four bits keep the fractional remainder
        if (this.springVelocity != 0) {
            // Parsed as (0 - springVelocity) << 1.
            this.force = 0 - this.springVelocity << 1;
            this.velocity += this.force;
            this.springVelocity += this.velocity >> 4;
            this.velocity &= 15;
            if (this.springVelocity < 0) {
                this.springVelocity = 0;
            }
            if (this.springVelocity > 0) {
                this.springVelocity = 0;
            }
        }

        // Ease the position toward the target in 1/16 steps, clamped to [0, max]
        if (this.position != this.target) {
            // Moves an eighth of the gap per step, carrying the remainder in momentum. From 0
            // toward 100: momentum 200, position 12, carry 8; then momentum 184, position 23. The
            // shift floors negatives, so 100 toward 0 moves by -13 with carry 8.
            this.delta = this.target - this.position << 1;
            this.momentum += this.delta;
            this.position += this.momentum >> 4;
            this.momentum &= 15;
            if (this.position < 0) {
                this.position = 0;
            }
            if (this.position > this.max) {
                this.position = this.max;
            }
        }
    }
}

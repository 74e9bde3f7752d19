package unnamed;

import java.util.Random;

/**
 * Seedable source of small random choices.
 */
public final class RandomSource {
    private final Random random;

    public RandomSource() {
        this.random = new Random();
    }

    /**
     * The same seed gives the same sequence of choices.
     */
    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** A value from 0 to bound - 1 (next(4) picks one of four directions); 0 for bound <= 0. */
    public int next(int bound) {
        return bound <= 0 ? 0 : this.random.nextInt(bound);
    }
}

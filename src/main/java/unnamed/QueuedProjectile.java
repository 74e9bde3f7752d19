package unnamed;

/**
 * A projectile of GameScreen.commandQueue: the screen advances it one path step per tick and draws
 * it until it is finished.
 */
public abstract class QueuedProjectile extends Entity {

    /**
     * Moves one path step per call, and the screen calls it once a tick.
     */
    public abstract void advance();
}

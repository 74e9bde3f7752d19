package unnamed;

/**
 * A thing that updates and draws itself until it is done.
 */
public abstract class GameObject {

    /**
     * Starts false; nothing in this class sets it, so each subclass marks its own end.
     */
    public boolean done;

    public abstract void update();

    public abstract void draw(ScaledGraphics g);
}

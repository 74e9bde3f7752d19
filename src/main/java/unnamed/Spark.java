package unnamed;

/**
 * One line spark of a ParticleEffect: it runs from (x1, y1) to (x2, y2), moves by dy per tick (dx
 * is set to 0 and not read) and is dropped when age reaches lifetime.
 */
public final class Spark {

    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int dx;
    public int dy;
    public int colorIndex;
    public boolean thick;
    /**
     * In ticks, the same unit as age.
     */
    public int lifetime;
    public int age;
}

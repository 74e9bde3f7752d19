package unnamed;

/**
 * An icon effect aimed at an entity; it carries an amount and is drawn through render. x and y
 * are ints here so the falling position can run past the short range of Entity.
 */
public class Sprite extends Actor2 {

    public int x;
    public int y;
    public int amount;
    public Entity entity;

    public void draw(ScaledGraphics g) {
        // Subclasses draw by overriding render; the base render draws nothing.
        this.render(g);
    }

    public void render(ScaledGraphics g) {
    }
}

/*
 * Holds position, velocity and counters for a moving on-screen element. advance makes one counted
 * step, while update ages the element, moves it and raises the value of each Score in its effects
 * list by one.
 */
package unnamed;

public final class FloatingText {

    public int x;
    public int y;
    public int frame;
    public int frameCount;
    public int frameDelay;
    public int lifeTicks = 0;
    public int lifeSpan;
    public int age;
    public int vx;
    public int vy;
    public int rotation;
    public int startX;
    public byte kind;
    public int level;
    private ItemList effects = new ItemList();
    public int score;
    public int type;
    public byte variant;
    public int state;
    public int dx;
    public int phase;

    public FloatingText() {
    }

    public FloatingText(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The type is cut to a byte before it is stored, so values wrap into -128 to 127. startX keeps
     * the first x, and variant is randomly 0 or 1.
     */
    public FloatingText(int x, int y, int level, int type) {
        this.x = x;
        this.y = y;
        this.level = level;
        this.type = (byte) type;
        this.startX = x;
        this.variant = (byte) GameScreen.random.nextInt(2);
    }

    /**
     * One step of a counted move: frame counts the steps taken (the mover compares it with
     * frameCount) and the position moves by the velocity.
     */
    public final void advance() {
        this.frame++;
        this.x += this.vx;
        this.y += this.vy;
    }

    public final void update() {
        this.age++;
        this.x += this.vx;
        this.y += this.vy;
        for (int i = 0; i < this.effects.size(); i++) {
            Score e = (Score) this.effects.get(i);
            Score q = e;
            q.value++;
            if (q.value == 0) {
                ((FloatingText) null).effects.remove(q);
            }
        }
    }
}

package unnamed;

public final class FloatingText {

    public int posX;
    public int posY;
    public int frameIndex;
    public int frameCount;
    public int frameDelay;
    public int lifeTicks = 0;
    public int lifeSpan;
    public int age;
    public int velX;
    public int velY;
    public int rotation;
    public int startX;
    public byte kind;
    public int level;
    private ItemList effects = new ItemList();
    public int score;
    public byte type;
    public byte variant;

    public FloatingText() {
    }

    public FloatingText(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * startX keeps the spawn x so later code can compare against it. variant is randomly 0 or 1.
     */
    public FloatingText(int posX, int posY, int level, int type) {
        this.posX = posX;
        this.posY = posY;
        this.level = level;
        this.type = (byte) type;
        this.startX = posX;
        this.variant = (byte) GameScreen.random.nextInt(2);
    }

    /**
     * Called once per tick. It advances age by one and moves the text by its velocity, with no
     * limit on age.
     */
    public final void update() {
        this.age++;
        this.posX += this.velX;
        this.posY += this.velY;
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

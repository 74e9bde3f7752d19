package unnamed;

/**
 * A monster-like unit on the map (bosses, chasers, npcs and their effects). The position is
 * (y, z); x is the unit's id. It carries the skill effects placed on it.
 */
public class Unit extends Entity {

    public String name = "";
    public short direction;
    public short speed;
    public short spawnX;
    public short spawnY;
    public short effectId;
    public short eventId;
    public byte job;
    public int level;
    public int exp;
    public long timeLeft;
    public long maxTime;
    public int width;
    public int height;
    public int frameWidth;
    public int frameHeight;
    public int jumpHeight;
    public int lift;
    public int index = -1;
    public int hitHeight;
    public int deadOnSpawn;
    public int dead;
    public int pushX;
    public int pushY;
    public int moveStep;
    public int radius;
    public int stage;
    public int phase;
    public int altMode;
    public int frameValue;
    public int variant;
    public int currentValue;
    public int timer;
    public boolean dying;
    public boolean aggressive;
    public boolean highlighted;
    public boolean hidden;
    public boolean triggered;
    public boolean done;
    public int[] amounts;
    public int[] labels;
    public int[] startY;
    public ItemList startX;
    public SkillEffect child;
    public SkillEffect linkedEffect;
    public Boss nextEffect;
    /** Skill effects placed on this unit; each is drawn at the unit's position. */
    public ItemList effects = new ItemList();

    /**
     * The target was brought to 0: a unit plays its death (credited to the player when the killer
     * id is the player's ownerId), any other entity is set to 0 health.
     */
    public static void applyTo(Entity target, int killerId) {
        if (target == null) {
            return;
        }
        // Health is zeroed before the death handlers run, so they already see a dead target.
        target.setHealth(0);
        if (target instanceof Unit) {
            Entity killer = null;
            // The kill is credited only when a player exists and the killer id matches its
            // ownerId; otherwise onDeath gets null.
            if (GameScreen.player != null && GameScreen.player.ownerId == killerId) {
                killer = GameScreen.player;
            }
            ((Unit) target).onDeath(killer);
        } else {
            target.onDeath();
        }
    }

    /** The lift of the unit's sprite above its feet; units drawn at their base have none. */
    public int getLift() {
        return 0;
    }

    /**
     * Marks the unit dying, so isActive turns false, and drops every placed effect at once.
     */
    public void onDeath(Entity killer) {
        this.timeLeft = 0L;
        this.dying = true;
        this.clearEffects();
    }

    /**
     * The effect keeps the given position; it is drawn at the unit's position, not at this one.
     */
    public void placeEffect(SkillEffect effect, int x, int y) {
        effect.posX = x;
        effect.posY = y;
        this.effects.add(effect);
    }

    /** Advances the placed effects and drops those that are done or past their end time. */
    public void updateEffects() {
        // Walks from the end so that removeAt does not shift an entry that has not been visited
        // yet.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            SkillEffect effect = (SkillEffect) this.effects.get(i);
            effect.tick();
            // An endTime of 0 means no end time; only a positive one already in the past drops the
            // effect.
            if (effect.done || effect.endTime > 0L && effect.endTime < System.currentTimeMillis()) {
                this.effects.removeAt(i);
            }
        }
    }

    /** Draws the placed effects that go behind the body (negative zOrder); returns how many. */
    public int drawEffectsScrolled(ScaledGraphics g, int offset) {
        int count = 0;
        for (int i = 0; i < this.effects.size(); ++i) {
            SkillEffect effect = (SkillEffect) this.effects.get(i);
            if (effect.zOrder < 0) {
                // Drawn at the unit's (y, z); the offset shifts only the vertical coordinate.
                effect.draw(g, this.y, this.z + offset);
                ++count;
            }
        }
        return count;
    }

    /** Draws the placed effects that go in front of the body. */
    public void drawEffects(ScaledGraphics g, int offset) {
        for (int i = 0; i < this.effects.size(); ++i) {
            SkillEffect effect = (SkillEffect) this.effects.get(i);
            if (effect.zOrder >= 0) {
                effect.draw(g, this.y, this.z + offset);
            }
        }
    }

    public void clearEffects() {
        this.effects.clear();
    }

    /** The body is drawn unless a placed effect hides it. */
    public boolean noEffectsE() {
        for (int i = 0; i < this.effects.size(); ++i) {
            if (((SkillEffect) this.effects.get(i)).hidden) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while no play-once effect placed on the unit is still playing, so the unit may move on.
     * Looping and timed effects (those with an end time) do not hold it.
     */
    public boolean noPendingEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            SkillEffect effect = (SkillEffect) this.effects.get(i);
            if (!effect.done && effect.endTime == 0L) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the unit toward (x, y) and returns the distance left, so a walking unit faces where it
     * goes.
     */
    public int addEffectAt(short x, short y) {
        // The unit's position is (y, z), so dx is measured from y and dy from z.
        int dx = x - this.y;
        int dy = y - this.z;
        // At the target itself the direction is left as it was, and 0 is returned.
        if (dx != 0 || dy != 0) {
            // Ties turn horizontally. For dx = 5 and dy = -2 the unit faces 3 (dx > 0), and the
            // distance returned is 7, the sum of the absolute steps.
            if (Math.abs(dx) >= Math.abs(dy)) {
                this.direction = (short) (dx > 0 ? 3 : 2);
            } else {
                this.direction = (short) (dy > 0 ? 0 : 1);
            }
        }
        return Math.abs(dx) + Math.abs(dy);
    }

    public void update() {
        this.posX = this.y;
        this.posY = this.z;
    }

    public void tick() {
        this.updateEffects();
    }

    public void reset(int effectId) {
        // Narrowed to short; ids outside the short range wrap.
        this.effectId = (short) effectId;
        this.stage = 0;
        this.timer = 0;
        this.done = false;
        this.triggered = false;
    }

    public void setSpeed(int speed) {
        this.speed = (short) speed;
    }

    public void checkEvent() {
        ++this.timer;
    }

    public void onTick() {
        ++this.timer;
    }

    public void onTouch() {
        this.triggered = true;
    }

    public int getHealth() {
        // Health is kept in timeLeft, which getTimer and isDead read too; the cast keeps only the
        // low 32 bits.
        return (int) this.timeLeft;
    }

    public void setHealth(int value) {
        this.timeLeft = value;
    }

    public int getTimer() {
        return (int) this.timeLeft;
    }


    public int getHeight() {
        // A frame height of 0 counts as unset, and the plain height is used instead.
        return this.frameHeight != 0 ? this.frameHeight : this.height;
    }

    public int getFrameHeight() {
        return this.getHeight();
    }

    public int getSpeed() {
        return this.speed;
    }

    public boolean isDead() {
        // Zero or negative health counts as dead.
        return this.timeLeft <= 0L;
    }

    public boolean isActive() {
        return !this.dying;
    }
}

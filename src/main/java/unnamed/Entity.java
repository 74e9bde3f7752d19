/*
 * Abstract base for game objects. It holds position, layer, state and scoring fields and declares
 * many hooks, most of which do nothing or return a neutral value until a subclass overrides them.
 * Several accessors forward to one another: overriding getHealth, getFrameHeight, isDead or draw
 * also changes getHp, getRemaining, getRemainingTime, getHeight, getBodyHeight, isAlive or render.
 * Of the fields, methods here read only y, z, state, type and finished.
 */
package unnamed;

public abstract class Entity {

    /**
     * Starts null, meaning no overlay is attached.
     */
    public Tooltip overlay = null;

    /**
     * Starts false; isFinished reports it.
     */
    public boolean finished = false;

    public byte layer;

    /**
     * Positions are shorts, so ints must be cast in, and values outside -32768 to 32767 wrap. The
     * getters widen them back to int.
     */
    public short x;

    public short y;

    public short z;

    static {
        // The RandomSource instance is not kept. It is constructed once, when the class loads, seeded
        // with the current time.
        new RandomSource(Platform.currentTimeMillis());
    }

    /**
     * From here on, each hook does nothing or returns 0, -1, false, true or an empty string unless
     * it is overridden.
     */
    public void draw(ScaledGraphics graphics) {
    }

    public void update() {
    }

    public void setStance(byte value) {
    }

    public void onSpawn() {
    }

    public void setHealth(int value) {
    }

    /**
     * Default health is 0; getHp, getRemaining and getRemainingTime forward here.
     */
    public int getHealth() {
        return 0;
    }

    public void attachTo(Entity target) {
    }

    public void moveTo(short newX, short newY) {
    }

    public void drawOverlay(ScaledGraphics gameGraphics) {
    }

    public void onRemove() {
    }

    /**
     * Defaults to false, unlike isEnabled and canMove, which default to true.
     */
    public boolean isVisible() {
        return false;
    }

    /**
     * Defaults to false, so isAlive is true unless a subclass overrides this.
     */
    public boolean isDead() {
        return false;
    }

    /**
     * Returns y, as getYPosition also does.
     */
    public int getY() {
        return this.y;
    }

    public void setItems(ItemList list) {
    }

    public void applyItems(ItemList items, int spawnRegion, int id, int[] spawnGroups) {
    }

    public void applyItem(ItemList entries, int specialIndex) {
    }

    /**
     * Returns z, as getZPosition also does.
     */
    public int getZ() {
        return this.z;
    }

    public void setSize(int width, int height) {
    }

    public void setBounds(short x, short y) {
    }

    public boolean isActive() {
        return false;
    }

    public void setFrames(short[] animations) {
    }

    public void setState(int state) {
    }

    public void setName(String name) {
    }

    /**
     * Empty string rather than null by default, as with getPrimaryText and getSecondaryText.
     */
    public String getLabel() {
        return "";
    }

    /**
     * Default 0; getHeight and getBodyHeight forward here.
     */
    public int getFrameHeight() {
        return 0;
    }

    public int getMaxHp() {
        return 0;
    }

    public int getCount() {
        return 0;
    }

    public int getIndex() {
        return 0;
    }

    /**
     * -1 is the default for slot, facing, power, owner id, target, attack id and charges, while
     * several other int getters default to 0.
     */
    public int getSlot() {
        return -1;
    }

    public void onDeath() {
    }

    public int getTimer() {
        return 0;
    }

    public long getTime() {
        return 0L;
    }

    public long getTotalTime() {
        return 0L;
    }

    public int getFacing() {
        return -1;
    }

    public void setTimer(int duration) {
    }

    public void setTarget(Entity target) {
    }

    public void markDone() {
    }

    public void setTime(int ticks) {
    }

    public void placeEffect(SkillEffect effect, int x, int y) {
    }

    public void setDelay(int delay) {
    }

    public boolean isBlocked() {
        return false;
    }

    public void setTargets(Monster[] targets) {
    }

    public void setGroup(int group) {
    }

    public long getExpiry() {
        return 0L;
    }

    public byte getDirection() {
        return 0;
    }

    public void setDirection(byte direction) {
    }

    public void onStart() {
    }

    public String getPrimaryText() {
        return "";
    }

    public String getSecondaryText() {
        return "";
    }

    public void onEnd() {
    }

    public int getSide() {
        return 0;
    }

    public short getPower() {
        return -1;
    }

    /**
     * Returns -1 rather than the x field. Subclasses that need x override it, as Npc
     * does.
     */
    public int getX() {
        return -1;
    }

    public void setExpiry(long expiry) {
    }

    public void setScale(int scale) {
    }

    public void setAngle(int degrees) {
    }

    public void setVelocity(int velocityX, int velocityY) {
    }

    public void setDamage(int damageValue) {
    }

    public void setId(int newId) {
    }

    public boolean isEnabled() {
        return true;
    }

    public void setPriority(byte value) {
    }

    public byte getPriority() {
        return 0;
    }

    public void addOrUpdateEffect(int i, long time, boolean update, boolean flag1, boolean flag2, int max, byte k) {
    }

    public byte getStep() {
        return 0;
    }

    public int getOwnerId() {
        return -1;
    }

    public boolean isKilled() {
        return false;
    }

    public void linkTo(Entity target) {
    }

    public boolean isLeftSide() {
        return false;
    }

    public void setLevel(int effectId) {
    }

    public void onStop() {
    }

    public boolean canMove() {
        return true;
    }

    public boolean isRightSide() {
        return false;
    }

    public int getYPosition() {
        return this.y;
    }

    public int getZPosition() {
        return this.z;
    }

    public void setTag(int tag) {
    }

    public void setIndex(int value) {
    }

    public int getTarget() {
        return -1;
    }

    public int getCursor() {
        return 0;
    }

    public void setPower(short value) {
    }

    public void spawn(byte type, ItemList items, int[] values, short id) {
    }

    public void setPosition(int x, int y) {
    }

    public boolean isDone() {
        return false;
    }

    public int getAttackId() {
        return -1;
    }

    /**
     * Npc overrides this, and there the fifth argument is a level id rather than a layer.
     */
    public void reset(int x, int y, int z, String text, int layer, byte[] data, short id) {
    }

    public int getCharges() {
        return -1;
    }

    public int getColor() {
        return 0;
    }

    /**
     * getSide returns 0 rather than this field; none of side, category, points or value is read
     * here.
     */
    public int side;

    public int category;

    public int points;

    public int value;

    public int type;

    /**
     * Returned, widened to int, by getState, getStateCode and getActionState, so negative bytes
     * come back negative.
     */
    public byte state;

    /**
     * posX and posY are separate from x and y, and no method here reads them.
     */
    public short posX;

    public short posY;

    /**
     * Delegates to draw, so overriding draw changes both.
     */
    public void render(ScaledGraphics graphics) {
        this.draw(graphics);
    }

    public void onHit() {
    }

    public void onHit(Entity source) {
    }

    public void reactTo(Entity attacker) {
    }

    public void takeHit(Entity attacker) {
    }

    public void startJump() {
    }

    public void onHitBy(Actor attacker) {
    }

    public void setStatus(int status) {
    }

    public void setTimestamp(int timestamp) {
    }

    public void attackBy(Actor attacker) {
    }

    public void onAttackedBy(Entity attacker) {
    }

    public void addAttacker(Actor attacker) {
    }

    public void setSource(int source) {
    }

    public int getHp() {
        return this.getHealth();
    }

    public int getRemaining() {
        return this.getHealth();
    }

    public int getRemainingTime() {
        return this.getHealth();
    }

    public int getState() {
        return this.state;
    }

    public int getStateCode() {
        return this.state;
    }

    public int getActionState() {
        return this.state;
    }

    public int getLevel() {
        return 0;
    }

    public int getSpeed() {
        return 0;
    }

    public int getFollowMode() {
        return 0;
    }

    public int getHeight() {
        return this.getFrameHeight();
    }

    public int getBodyHeight() {
        return this.getFrameHeight();
    }

    public int getOffsetY() {
        return 0;
    }

    public int getBaseOffset() {
        return 0;
    }

    public int getHeightOffset() {
        return 0;
    }

    public int getDamage() {
        return 0;
    }

    public int getTimestamp() {
        return 0;
    }

    public int getType() {
        return this.type;
    }

    public int getTeam() {
        return 0;
    }

    public int getRole() {
        return 0;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isStunned() {
        return false;
    }

    /**
     * Negates isDead rather than checking health, so a health of 0 alone does not make this false.
     */
    public boolean isAlive() {
        return !this.isDead();
    }
}

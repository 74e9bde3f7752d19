package unnamed;

/**
 * A character on the map: the local player and the other players. It walks from (posX, posY)
 * toward (targetX, targetY), plays its animation through player and dies when hp reaches 0
 * (state 3).
 */
public class Actor extends Entity {

    public static final int KIND_A = 1;
    public static final int KIND_B = 2;
    public static final int KIND_C = 3;
    public static final int KIND_D = 4;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    /** Animation ids per kind; the first entry is the standing clip. */
    public static int[][] IMAGES = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 } };

    /** The local player's stats, as the server last sent them. */
    public static int energy;
    public static int potentialPoints;
    public static int skillPoints;
    public static int itemPoints;
    public static int partySize;
    /** Nothing sets it: the shop menu (ItemMenu) preselects no row from it; the bag has a cell per entry. */
    public static int slotCount;
    public static String actorName = "";
    /** The four stats the equipment page shows (strength, dexterity, spirit, health). */
    public static String firstLabel = "";
    public static String secondLabel = "";
    public static String thirdLabel = "";
    public static String fourthLabel = "";
    /** Skill 0 is the plain attack of quick slot 0 (Player.resetSlots): known before the server's list. */
    public static int[] skillLevels = new int[32];
    static {
        skillLevels[0] = 1;
    }
    /** The settings panel's name for the skill levels. */
    public static int[] itemLevels = skillLevels;
    public static int[] itemCounts = new int[32];
    public static int[] slotIds = new int[32];
    public static byte[] levels = new byte[32];
    public static ItemList inventory = new ItemList();
    public static SelectionState selection = new SelectionState();

    public String name = "";
    public String className = "";
    public int id;
    public int kind;
    public int actorType;
    public int level;
    public int hp;
    public int mp;
    public long maxHp;
    public int maxMp;
    public long gold;
    public int goldValue;
    public int secondaryValue;
    public int attack;
    public int stance;
    public int status;
    public int team;
    public int partyId = -1;
    public int zoneId = -1;
    public int clanId = -1;
    /** The guild the player belongs to (-1: none) and the player's standing in it. */
    public int serverId = -1;
    public int guildStatus;
    public int playerTier;
    public int ownerId;
    public short direction;
    /**
     * It stays -1 until setSprite is called.
     */
    public short imageId = -1;
    public int iconId;
    public int iconSlot;
    public int facing;
    public int heading;
    public int jumpHeight;
    public int action;
    public int mode;
    public int step;
    public int moveState;
    public int actionStep;
    public int tickCount;
    public int zOrder;
    public int offset;
    public int lockedTarget = -1;
    public int lockedId = -1;
    public boolean removed;
    public boolean enabled = true;

    public int moveTimer;
    public int halfTile;
    public int percentTenths;
    public int targetX;
    public int targetY;
    public int lastX;
    public int lastY;
    public int lastPointerX;
    public int lastPointerY;
    public int[] pathSteps;
    public int pathIndex;

    public int[] skillSlots = new int[12];
    public byte[] slotTypes = new byte[0];
    public Monster[] slots;
    public Monster[] bagSlots;
    /** Status entries (MenuHandler) shown in the character panel. */
    public ItemList effectList = new ItemList();

    /** The actor's own animation. */
    public SkillEffect player;
    /** One-shot effects drawn on the actor. */
    private ItemList effects = new ItemList();

    public void setSprite(int id) {
        // Ids are stored as shorts, so they must fit in a short.
        this.imageId = (short) id;
        this.player = new SkillEffect(id);
    }

    public void moveTo(short newX, short newY) {
        this.targetX = newX;
        this.targetY = newY;
        // A dead actor keeps state 3. Only its target changes.
        if (this.state != 3) {
            this.state = 1;
        }
    }

    public void setPosition(int x, int y) {
        // Coordinates are kept as shorts and must fit in that range.
        this.posX = (short) x;
        this.posY = (short) y;
        this.targetX = x;
        this.targetY = y;
        this.x = (short) x;
        // the map position as monsters and effects read it: (y, z)
        this.y = (short) x;
        this.z = (short) y;
    }

    /**
     * One game tick: steps toward the target (moveTimer tenths of a tile per tick, at least 1),
     * advances the animation and the one-shot effects.
     */
    public void tick() {
        ++this.tickCount;
        if (this.state == 1) {
            // Example: moveTimer 35 gives 3 per tick, and any value below 20 gives 1.
            int speed = Math.max(1, this.moveTimer / 10);
            int dx = this.targetX - this.posX;
            int dy = this.targetY - this.posY;
            // The last step lands exactly on the target instead of overshooting. With dx 2 and
            // speed 3, it moves 2.
            this.posX += (short) (Math.abs(dx) <= speed ? dx : (dx > 0 ? speed : -speed));
            this.posY += (short) (Math.abs(dy) <= speed ? dy : (dy > 0 ? speed : -speed));
            // On a diagonal of equal dx and dy, the horizontal direction wins. Standing still
            // keeps the old direction.
            if (dx != 0 && Math.abs(dx) >= Math.abs(dy)) {
                this.direction = (short) (dx > 0 ? 3 : 2);
            } else if (dy != 0) {
                this.direction = (short) (dy > 0 ? 0 : 1);
            }
            // While a path is set, the actor stays in state 1 even on reaching its target.
            if (this.posX == this.targetX && this.posY == this.targetY && this.pathSteps == null) {
                this.state = 0;
            }
        }
        this.x = this.posX;
        // This keeps the same mapping as setPosition: y holds posX and z holds posY.
        this.y = this.posX;
        this.z = this.posY;
        if (this.player != null) {
            this.player.tick();
        }
        // The loop runs backwards, so removeAt does not skip the effect after a removed one.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            SkillEffect effect = (SkillEffect) this.effects.get(i);
            effect.tick();
            if (effect.done) {
                this.effects.removeAt(i);
            }
        }
    }

    /** Other players on the map (GameScreen.units) walk and animate each frame. */
    public void update() {
        this.tick();
    }

    /** Hp is spent: the actor dies and stops. */
    public void expire() {
        this.state = 3;
        this.hp = 0;
        // The path and target are cleared so tick does not keep walking a dead actor.
        this.pathSteps = null;
        this.pathIndex = 0;
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.clearTarget();
    }

    public void draw(ScaledGraphics g) {
        // Only the body rises with jumpHeight; the effects stay at ground level.
        this.draw(g, this.y, this.z - this.jumpHeight);
        for (int i = 0; i < this.effects.size(); ++i) {
            ((SkillEffect) this.effects.get(i)).draw(g, this.y, this.z);
        }
        if (this.name.length() > 0) {
            // The name follows the jump, 14 px above the actor's height.
            FontSet.shadowFont.drawText(g, this.name, this.y, this.z - this.getHeight() - 14 - this.jumpHeight, 2);
        }
    }

    /** Draws the actor's animation with its feet at (x, y). */
    public void draw(ScaledGraphics g, int x, int y) {
        if (this.player != null) {
            this.player.draw(g, x, y);
        }
    }

    public void drawAt(ScaledGraphics g, int x, int y) {
        this.draw(g, x, y);
    }

    public void addEffect(int effectId) {
        this.effects.add(new SkillEffect(effectId));
    }

    public boolean noEffectsF() {
        return this.effects.size() == 0;
    }

    public void updateStatus() {
        // An actor whose max hp is still 0, so not yet known, does not die at hp 0.
        if (this.hp <= 0 && this.state != 3 && this.maxHp > 0) {
            this.expire();
        }
        if (this.hp > this.maxHp) {
            // The cast is exact: hp is an int greater than maxHp, so maxHp is below the int limit.
            this.hp = (int) this.maxHp;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }

    public void clearTarget() {
        this.lockedTarget = -1;
        this.lockedId = -1;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A dead or disabled actor cannot start a skill. */
    public boolean canCast() {
        return this.enabled && this.isAlive();
    }

    /** The hit of an attack has landed: the attack animation runs on from its next step. */
    public void applyHit() {
        ++this.step;
        this.actionStep = 0;
    }

    /** One animation step of the current mode. */
    public void advance() {
        ++this.step;
        this.tickCount = 0;
    }

    public int getAttackType() {
        return this.attack;
    }

    public String getName() {
        return this.name;
    }

    /** Width of a standing character frame. */
    public int getWidth() {
        return 24;
    }

    /** Height of a standing character frame. */
    public int getFrameHeight() {
        return 50;
    }

    public boolean isAlive() {
        return this.state != 3;
    }

    public boolean isDead() {
        return this.state == 3;
    }

    public boolean isActive() {
        return this.state != 3;
    }

    public int getHealth() {
        return this.hp;
    }

    public void setHealth(int value) {
        this.hp = value;
    }


    public int getTimer() {
        return this.hp;
    }

    public int getTeam() {
        return this.team;
    }

    public int getLevel() {
        return this.level;
    }



    /** Moves the actor one step toward its path target; used by menus that walk the player. */
    public void moveTowardGoal() {
        // A dead actor, or one already at its target, is left as it is.
        if (this.state != 3 && (this.posX != this.targetX || this.posY != this.targetY)) {
            this.state = 1;
        }
    }
}

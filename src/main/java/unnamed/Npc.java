/*
 * Non-player character that shows a label, an optional marker arrow and an idle animation. Frame
 * data is decoded into an EffectData on the first draw, and update animates only after that. The
 * NPC idles in state 0 for a number of seconds taken from Constants.randomRange(5, 10), then
 * switches to state 2, plays that sequence once and returns to idle with a fresh timer. A missing
 * sequence falls back to state 0. x is not a drawing coordinate: it is passed to
 * GameScreen.getPriority and compared with 53 and 54, while y and z give the drawing position.
 */
package unnamed;

import code.main.MainCanvas;

public class Npc extends Unit {

    public byte facing = -1;

    public String primaryText;

    public String secondaryText;

    private String label;

    /**
     * frameHeight -1 means not yet known; the first real draw replaces it with the decoded height.
     */
    public short frameHeight = 0;
    public short frameWidth = 0;
    private byte[] rawFrameData;
    private EffectData frameSet;
    private short levelId;
    /**
     * State entered when the idle timer expires; state 0 is idle.
     */
    private byte activeState = 2;
    private byte stateIndex;
    /**
     * Deadline for leaving idle, checked only while stateIndex is 0.
     */
    private long expiryTime;
    private byte durationSeconds;
    private byte frameIndex;
    private byte tickCounter;
    private short power;

    public Npc() {
    }

    public Npc(int x, int y, int z, String label, int levelId, byte[] frameData, short power) {
        this.x = (short) x;
        this.y = (short) y;
        this.z = (short) z;
        this.label = label;
        this.layer = 2;
        this.levelId = (short) levelId;
        this.rawFrameData = frameData;
        this.power = power;
        this.frameWidth = 30;
        this.frameHeight = -1;
        this.stateIndex = 0;
        // Idle time in seconds, reused every time the NPC returns to idle.
        this.durationSeconds = (byte) Constants.randomRange(5, 10);
        this.expiryTime = Platform.currentTimeMillis() + (long) this.durationSeconds * 1000L;
    }

    /**
     * Same setup as the constructor, but it also clears the decoded frames so the next draw
     * decodes the new data.
     */
    public final void reset(int x, int y, int z, String label, int levelId, byte[] frameData, short power) {
        this.frameSet = null;
        this.rawFrameData = null;
        this.x = (short) x;
        this.y = (short) y;
        this.z = (short) z;
        this.label = label;
        this.layer = 2;
        this.levelId = (short) levelId;
        this.rawFrameData = frameData;
        this.power = power;
        this.frameWidth = 30;
        this.frameHeight = -1;
        this.stateIndex = 0;
        this.durationSeconds = (byte) Constants.randomRange(5, 10);
        this.expiryTime = Platform.currentTimeMillis() + (long) this.durationSeconds * 1000L;
    }

    public final String getPrimaryText() {
        return this.primaryText;
    }

    public final String getSecondaryText() {
        return this.secondaryText;
    }

    public final short getPower() {
        return this.power;
    }

    public final int getX() {
        return this.x;
    }

    public void draw(ScaledGraphics g) {
        ItemList frameSets = new ItemList();
        EffectData data;
        // frame data is decoded on the first call; drawing starts with the next one
        if (this.frameSet == null) {
            this.frameSet = new EffectData(this.rawFrameData, this.levelId);
            this.rawFrameData = null;
        } else {
            frameSets.add(this.frameSet);
        }

        if (frameSets.size() != 0) {
            int frameY = 0;
            int priority = 0;
            data = (EffectData) frameSets.get(0);
            // The label is drawn twice, first a shadow one pixel right and down, then the plain
            // text, 13 pixels above the frame top.
            FontSet.shadowFont.drawString(g, this.label, this.y + 1, 1 + this.z - data.getHeight() - 13, 2);
            FontSet.plainFont.drawString(g, this.label, this.y, this.z - data.getHeight() - 13, 2);
            if (this.frameHeight == -1) {
                this.frameHeight = data.getHeight();
            }

            // Priority -1 shows no arrow; 0, 1 and 2 pick source rows at 0, 28 and 56.
            if ((priority = GameScreen.getPriority(this.x)) != -1) {
                if (priority == 1) {
                    frameY = 28;
                }

                if (priority == 2) {
                    frameY = 56;
                }

                // Every fifth tick uses the row 14 pixels lower, and the arrow bobs 0 to 7 pixels
                // with tickCounter % 8.
                g.drawImageRegion(GameScreen.arrowImage, 0, frameY + (MainCanvas.tickCounter % 5 == 0 ? 1 : 0) * 14, 12, 14, 0, this.y, this.z - data.getHeight() - 40 + MainCanvas.tickCounter % 8, 3);
            }

            if (data != null) {
                if (this.frameWidth == 0 || this.frameHeight == 0) {
                    this.frameWidth = data.getWidth();
                    this.frameHeight = data.getHeight();
                }

                ImageEntry entry;
                // The body is drawn only when ImageCache has a loaded image for levelId; the label
                // and arrow are drawn regardless.
                if ((entry = ImageCache.get(this.levelId)) != null && entry.image != null) {
                    int spriteValue = data.getSpriteValue(this.frameIndex, this.stateIndex, 0);
                    data.draw(g, spriteValue, this.y, this.z, 0, entry.image);
                }
            }

            super.draw(g);
        }
    }

    public final boolean isActive() {
        return true;
    }

    public void update() {
        ItemList frameSets;
        EffectData data;
        ByteHolder sprite;
        // Leaves idle once the deadline passes.
        if (this.expiryTime - Platform.currentTimeMillis() <= 0L && this.stateIndex == 0) {
            this.stateIndex = this.activeState;
        }

        frameSets = new ItemList();
        if (this.frameSet != null) {
            frameSets.add(this.frameSet);
        }

        if (frameSets.size() > 0) {
            data = (EffectData) frameSets.get(0);
            this.tickCounter++;
            // A state with no sequence falls back to state 0.
            if ((sprite = data.getSprite(this.stateIndex, 0)) == null) {
                sprite = data.getSprite(0, 0);
                this.stateIndex = 0;
            }

            // With a 4-step sequence, tickCounter 1 to 4 gives frames 1, 2, 3 and 0. At 5 it
            // resets to 0 and shows frame 0 again, and if the NPC was in the active state it
            // returns to idle and rearms the timer.
            if (this.tickCounter > sprite.data.length) {
                this.tickCounter = 0;
                if (this.stateIndex == this.activeState) {
                    this.stateIndex = 0;
                    this.expiryTime = Platform.currentTimeMillis() + (long) this.durationSeconds * 1000L;
                }
            }

            this.frameIndex = (byte) (this.tickCounter % sprite.data.length);
        }

        // Keeps the overlay 10 pixels above the frame top and drops it once it reports expired.
        if (this.overlay != null) {
            this.overlay.setPosition(this.y, this.z - this.frameHeight - 10);
            if (this.overlay.isExpired()) {
                this.overlay = null;
            }
        }

    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Maps priority 0, 1 and 2 to 0, 2 and 1, and anything else to -1.
     */
    public final int getSide() {
        int priority;
        return (priority = GameScreen.getPriority(this.x)) == 0 ? 0 : (priority == 1 ? 2 : (priority == 2 ? 1 : -1));
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Returns frameWidth, which is 30 after construction or reset unless draw replaced it.
     */
    public final int getMaxHp() {
        return this.frameWidth;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isLeftSide() {
        return this.x == 53;
    }

    public final boolean isRightSide() {
        return this.x == 54;
    }

    /**
     * Priority -1 picks the last colour; otherwise the priority indexes the array, so it must be 0
     * to 3.
     */
    public final int getColor() {
        int[] colors = new int[]{16520709, 16499718, 396543, 14812156};
        int priority;
        return (priority = GameScreen.getPriority(this.x)) == -1 ? colors[3] : colors[priority];
    }
}

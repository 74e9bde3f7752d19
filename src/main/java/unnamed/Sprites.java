package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * The sprite table and the one-shot sprite effect.
 *
 * Sheet id is the image "/effect/" + id + ".png". Its frames are square and stacked vertically,
 * so a sheet 24 px wide and 96 px tall holds four 24 px frames. The frame sizes and counts are
 * filled in when a sheet is first loaded; a sheet that cannot be loaded has one frame of size 0.
 *
 * A Sprites instance shows its sheet's frames once at (posX, posY), centred, and then finishes.
 */
public class Sprites extends Actor2 {
    /**
     * Sheet ids must be 0 to 255; any other id throws ArrayIndexOutOfBoundsException.
     */
    private static final int COUNT = 256;
    private static Image[] images = new Image[COUNT];
    /**
     * Set on the first attempt, so a missing sheet is not requested again on every call.
     */
    private static boolean[] tried = new boolean[COUNT];
    private static short[] frameCounts = new short[COUNT];
    public static short[] frameWidths = new short[COUNT];
    public static short[] frameHeights = new short[COUNT];
    /** Per sheet, the frame shown at each step; by default each frame once, in order. */
    public static int[][] frameTable = new int[COUNT][];

    private int id;
    private int frame;

    static {
        // Defaults for a sheet not loaded: one frame and table {0}, with width and height 0.
        for (int i = 0; i < COUNT; i++) {
            frameCounts[i] = 1;
            frameTable[i] = new int[]{0};
        }
    }

    public Sprites(int x, int y, int id) {
        this(x, y, id, (byte) 0);
    }

    /**
     * The effect stays hidden for delay updates before its first frame.
     */
    public Sprites(int x, int y, int id, byte delay) {
        this.posX = x;
        this.posY = y;
        this.id = id;
        this.delay = delay;
    }

    public static Image getImage(int id) {
        if (!tried[id]) {
            tried[id] = true;
            Image image = MainCanvas.loadImage("/effect/" + id + ".png");
            if (image != null) {
                int width = ScaledGraphics.getImageWidth(image);
                int height = ScaledGraphics.getImageHeight(image);
                // A 24x96 sheet gives 4 frames of 24x24, and 24x100 gives 4 frames 25 px tall. A
                // sheet wider than tall is a single frame.
                int count = width > 0 && height >= width ? height / width : 1;
                frameWidths[id] = (short) width;
                frameHeights[id] = (short) (height / count);
                frameCounts[id] = (short) count;
                frameTable[id] = new int[count];
                for (int i = 0; i < count; i++) {
                    frameTable[id][i] = i;
                }
                // Set after the tables, so a non-null image means its sizes and count are filled
                // in.
                images[id] = image;
            }
        }
        return images[id];
    }

    public static int getFrameWidth(int id) {
        // Loads first so the size is known even when asked for before the image.
        getImage(id);
        return frameWidths[id];
    }

    public static int getFrameHeight(int id) {
        getImage(id);
        return frameHeights[id];
    }

    public static int getFrameCount(int id) {
        getImage(id);
        return frameCounts[id];
    }

    /**
     * Plays sheet id once at (x, y) on the world layer.
     */
    public static void spawnEffect(int x, int y, int id) {
        Effects.addToWorld(new Sprites(x, y, id));
    }

    public static void spawnEffectDelayed(int x, int y, int id, int delay) {
        Effects.addToWorld(new Sprites(x, y, id, (byte) delay));
    }

    /**
     * Same as spawnEffect, on the UI layer, which is drawn over the world.
     */
    public static void addTop(int x, int y, int id) {
        Effects.addToUi(new Sprites(x, y, id));
    }

    public void update() {
        if (this.delay > 0) {
            this.delay--;
        } else if (++this.frame >= getFrameCount(this.id)) {
            this.finished = true;
        }
    }

    public void draw(ScaledGraphics g) {
        Image image;
        // frame reaches the count on the last update, before the effect is removed; this check
        // keeps it from drawing past the strip.
        if (this.delay <= 0 && this.frame < getFrameCount(this.id) && (image = getImage(this.id)) != null) {
            int height = getFrameHeight(this.id);
            // Anchor 3 centres the frame on (posX, posY).
            g.drawImageRegion(image, 0, this.frame * height, getFrameWidth(this.id), height, 0, this.posX, this.posY, 3);
        }
    }
}

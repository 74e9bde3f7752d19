package unnamed;

import code.main.MainCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared constants, colour tables, random helpers, panel drawing, the map's tile set and the unit
 * sprite sheets.
 */
public final class Constants {
    /**
     * The thread MainCanvas starts first: it loads what nothing else loads, waits for the canvas's
     * initGame to make the screens, then ends the splash and opens the main menu.
     */
    public static final Runnable loaderTask = new Runnable() {
        public void run() {
            BaseScreen.loadImages();
            LoadingScreen.loadImages();
            QuickSlot.loadIcon();
            // rankScreen is the last thing initGame makes.
            while (MainCanvas.rankScreen == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt returns here without leaving the splash, so loading stays true.
                    return;
                }
            }
            // the quick slots are made when the skill levels they need arrive (PacketHandler.readSkills)
            Settings.load();
            MenuScreen.getInstance().onEnter();
            // Cleared last, so the splash ends only once settings are loaded and the main menu has
            // been entered.
            MainCanvas.loading = false;
        }
    };
    /*
     * Images from the server share one short id space (ImageCache); each kind starts at its own
     * base. Monster sheets (MonsterTemplate.typeId) use the ids below 1000 as they are.
     */
    /** Map object images: MapSprite ids and the offsets the map file gives for them. */
    public static final int idOffset = 7000;
    /** Item icons, by Monster.iconId. */
    public static final int ICON_BASE = 1000;
    /** Item icons of items bound to quick slots: the same icons, by Monster.iconId. */
    public static final int MONSTER_ICON_BASE = ICON_BASE;
    /** Skill icons, by StageData.level; + 200 for the locked look. */
    public static final int SKILL_ICON_BASE = 2000;
    public static final int itemIconBase = SKILL_ICON_BASE;
    public static final int imageOffset = SKILL_ICON_BASE;
    /** The player's own icon. */
    public static final int offset = 3000;
    /** Equipped item pictures, by slot. */
    public static final int equipImageBase = 4000;
    public static final int itemOffset = equipImageBase;
    /** Mode overlay pictures. */
    public static final int itemIdOffset = 5000;
    /** Effects: data in ResourceCache and sheets in ImageCache, by effect id. */
    public static final int ID_OFFSET = 6000;
    /** Effect ids given to EffectDataLoader carry the same base; the bundled file is the id less it. */
    public static final int effectBase = ID_OFFSET;

    /** Outline colours of the three nested title bar rectangles, outermost first. */
    public static final int[] borderColors = {-12246258, -4034289, -12246258};
    public static final int[] colors = borderColors;
    public static final int[] sketchColors = borderColors;
    private static final int FILL_COLOR = -9751532;
    private static final int HIGHLIGHT_COLOR = -15904409;
    private static final int HIGHLIGHT_HEIGHT = 20;

    public static int loadCounter;
    public static int loadStep;
    /** Largest map object image drawn so far. */
    public static int maxIconWidth;
    public static int maxIconHeight;

    /** The map's tile set: 16 px tiles, 16 to a row, tile v at (v % 16, v / 16). */
    public static Image tileImage;
    /** Tile objects are cut from the tile set too. */
    public static Image spriteSheet;
    /** Unit sprite sheets by index, "/unit/" + index + ".png". */
    public static Image[] images;
    /** Monster templates by monster id, filled from server data. */
    public static MonsterTemplate[] monsterTable;
    public static ItemList items = new ItemList();
    public static ItemList slotList = new ItemList();
    public static short selectedSlot = -1;

    private static Random random = new Random();

    public static void init() {
        // Reseeds from the clock; before init, the helpers use the generator created at class
        // load.
        random = new Random(System.currentTimeMillis());
        // Sheet indexes passed to loadImage must stay below 20.
        images = new Image[20];
        // Sized for the ids below 1000 that monster sheets use.
        monsterTable = new MonsterTemplate[1000];
    }

    public static void resetState() {
        loadCounter = 0;
        loadStep = 0;
        maxIconWidth = 0;
        maxIconHeight = 0;
    }

    public static void resetCache() {
        ImageCache.clear();
    }

    /** 0 .. n - 1; 0 when n is not positive. */
    public static int randomBelow(int n) {
        // Random.nextInt rejects a bound that is not positive, hence the guard.
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** Between a and b, both included, in either order. */
    public static int randomRange(int a, int b) {
        // randomRange(5, 2) gives 2 + randomBelow(4), so 2 to 5; a span too wide for int makes the
        // bound not positive, and the result is just the smaller value.
        return a <= b ? a + randomBelow(b - a + 1) : b + randomBelow(a - b + 1);
    }

    /** -n .. n. */
    public static int randomOffset(int n) {
        return randomRange(-n, n);
    }

    /** a .. b to either side: the size is between a and b, the sign is random. */
    public static int randomOffset(int a, int b) {
        int size = randomRange(a, b);
        // Either sign is equally likely; a size of 0 stays 0.
        return randomBelow(2) == 0 ? size : -size;
    }

    /** A delay of 1 .. n ticks. */
    public static int frameDelay(int n) {
        return randomRange(1, n);
    }

    /** A tab picked at random among n. */
    public static int getTab(int n) {
        return randomBelow(n);
    }

    /** A starting phase 0 .. n. */
    public static int colorOf(int n) {
        return randomRange(0, n);
    }

    public static void pause(int millis) {
        try {
            // An interrupt ends the sleep early and is swallowed, and the thread's interrupt flag
            // is left cleared.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Fills the area with the image tiled from its top-left corner and outlines it. When closed is
     * false the top edge is left open for the title bar drawn above the panel.
     */
    public static void drawPanel(ScaledGraphics g, int x, int y, int width, int height, Image image, boolean closed) {
        Graphics graphics = g.graphics;
        // Coordinates are logical units; the raw Graphics clip below works in device pixels, hence
        // the multiplication by scale.
        int scale = ScaledGraphics.scale;
        g.setColor(FILL_COLOR);
        g.fillRect(x, y, width, height);
        if (image != null) {
            int tileWidth = ScaledGraphics.getImageWidth(image);
            int tileHeight = ScaledGraphics.getImageHeight(image);
            if (tileWidth > 0 && tileHeight > 0) {
                // clipRect only narrows the clip, so the old clip is saved here and restored after
                // tiling.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.clipRect(x * scale, y * scale, width * scale, height * scale);
                for (int tileY = y; tileY < y + height; tileY += tileHeight) {
                    // The last tile in each row and column may overhang the panel; the clip cuts
                    // it off.
                    for (int tileX = x; tileX < x + width; tileX += tileWidth) {
                        g.drawScaledImage(image, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        g.setColor(borderColors[1]);
        g.fillRect(x, y, 1, height);
        // The right and bottom edges sit at x + width and y + height, so the outline spans width +
        // 1 by height + 1 pixels.
        g.fillRect(x + width, y, 1, height);
        g.fillRect(x, y + height, width + 1, 1);
        if (closed) {
            g.fillRect(x, y, width, 1);
        }
    }

    /** The bar behind a selected list row. */
    public static void drawHighlight(ScaledGraphics g, int x, int y, int width) {
        g.setColor(HIGHLIGHT_COLOR);
        g.fillRect(x, y, width, HIGHLIGHT_HEIGHT);
        g.setColor(borderColors[1]);
        // drawRect covers one pixel more than its size, so the outline is 21 pixels tall around
        // the 20 pixel fill.
        g.drawRect(x, y, width, HIGHLIGHT_HEIGHT);
    }

    /** Text centred on x. */
    public static void drawTitle(ScaledGraphics g, int x, int y, FontSet font, String text) {
        font.drawText(g, text, x, y, 2);
    }

    /**
     * An 18 px dot in color with a quarter of its rim in rimColor; the rim turns once as phase
     * goes from 0 to 68.
     */
    public static void drawColorDot(ScaledGraphics g, int x, int y, int phase, int color, int rimColor) {
        int scale = ScaledGraphics.scale;
        Graphics graphics = g.graphics;
        graphics.setColor(color);
        graphics.fillArc(x * scale, y * scale, 18 * scale, 18 * scale, 0, 360);
        graphics.setColor(rimColor);
        // The rim's start angle is phase * 360 / 69: phase 34 gives 177 degrees and phase 68 gives
        // 354.
        graphics.drawArc(x * scale, y * scale, 18 * scale, 18 * scale, phase * 360 / 69, 90);
    }

    public static void selectSlot(short slot) {
        selectedSlot = slot;
    }

    /** Groups the digits of a whole number in threes: "1234567" gives "1.234.567". */
    public static String localize(String number) {
        // A leading minus is skipped; any other non-digit, as in "12.5", returns the text
        // unchanged.
        int start = number.startsWith("-") ? 1 : 0;
        for (int i = start; i < number.length(); i++) {
            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                return number;
            }
        }
        StringBuffer out = new StringBuffer(number);
        // Dots go in from the right, so the earlier indexes still point at the same digits;
        // "-1234" gives one dot at index 2, making "-1.234".
        for (int i = number.length() - 3; i > start; i -= 3) {
            out.insert(i, '.');
        }
        return out.toString();
    }

    public static String formatNumber(long value) {
        return localize(String.valueOf(value));
    }

    public static String formatValue(long value) {
        return formatNumber(value);
    }

    /** Both entities within distance on each axis. */
    public static boolean isWithin(Entity a, Entity b, int distance) {
        // Only y and z are compared.
        return Math.abs(a.y - b.y) <= distance && Math.abs(a.z - b.z) <= distance;
    }

    /** Whether (x, y) is inside the square of the given size at (left, top). */
    public static boolean isWithinArea(int left, int top, int x, int y, int size) {
        // The left and top edges are included, the right and bottom edges are not.
        return x >= left && x < left + size && y >= top && y < top + size;
    }

    /**
     * Loads tile set tileSet: the image "/tile/" + tileSet + ".png" and the tile index map, which
     * gives each tile id its flags (bit 2 blocks) from "/datahd/tile/" + tileSet, one byte per id.
     * Ids past the file's end, or every id of a set with no file, have flags 0. The file is looked
     * up through this class, which finds it on the class path in the emulator and in a plain JVM.
     */
    public static void loadTileImage(int tileSet) {
        tileImage = MainCanvas.loadImage("/tile/" + tileSet + ".png");
        spriteSheet = tileImage;
        // A fresh array each load, so ids the file does not cover read 0 rather than the previous
        // set's flags.
        MapManager.tileIndexMap = new int[256];
        InputStream in = Constants.class.getResourceAsStream("/datahd/tile/" + tileSet);
        if (in == null) {
            return;
        }
        try {
            // Stops after 256 bytes or at the end of the stream; on a read error, the flags read
            // so far are kept and the rest stay 0.
            for (int i = 0, flags; i < 256 && (flags = in.read()) != -1; i++) {
                MapManager.tileIndexMap[i] = flags;
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /** Unit sprite sheet index, loaded on first use; null when missing. */
    public static Image loadImage(int index) {
        // A missing sheet stays null in the cache, so it is looked up again on every call.
        if (images[index] == null) {
            images[index] = MainCanvas.loadImage("/unit/" + index + ".png");
        }
        return images[index];
    }

    /**
     * Reads unit type typeId from "/datahd/unit/" + typeId into UnitTypes.cache: u8 frame set
     * index, 52 s16 levels, u8 n, n x (u8 x, u8 y, u8 width, u8 height) bounds. A missing or short
     * file throws, which lets UnitTypes fall back to another type.
     */
    public static void loadUnitType(int typeId) {
        DataInputStream in = new DataInputStream(Platform.openResource("/datahd/unit/" + typeId));
        try {
            UnitTypes type = new UnitTypes();
            // Ids above 32767 wrap when stored as a short.
            type.id = (short) typeId;
            type.typeIndex = in.readByte();
            for (int i = 0; i < type.levels.length; i++) {
                type.levels[i] = in.readShort();
            }
            // The bounds count is read unsigned, so 0 to 255.
            type.items = new Bounds[in.readUnsignedByte()];
            for (int i = 0; i < type.items.length; i++) {
                type.items[i] = new Bounds(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            }
            // Cached only after the whole record is read, so a short file leaves no entry behind.
            UnitTypes.cache.put(String.valueOf(typeId), type);
        } catch (IOException e) {
            // Only the exception's text is kept in the unchecked exception.
            throw new RuntimeException(e.toString());
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
}

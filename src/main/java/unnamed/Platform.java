package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;

public final class Platform {

    public static boolean isReady;

    public static String[] labels;

    static {
        new RandomSource();
        isReady = false;
        labels = new String[] {""};
        (new String[1])[0] = "";
    }

    /**
     * Resources are looked up through String's class. A name without a leading '/' resolves
     * relative to java/lang.
     */
    public static InputStream openResource(String name) {
        return "".getClass().getResourceAsStream(name);
    }

    public static DataInputStream openDataResource(String name) {
        return new DataInputStream("".getClass().getResourceAsStream(name));
    }

    public static String[] splitFields(String line) {
        return MathUtil.split(line, ":");
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Counts calls to tick(). */
    public static int ticks;

    public static void tick() {
        ticks++;
    }

    /**
     * Record store name for an image path: the path without slashes, cut to the last 32
     * characters that a store name may hold, e.g. "/x1/logo.png" gives "x1logo.png".
     */
    public static String recordName(String path) {
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) != '/') {
                name.append(path.charAt(i));
            }
        }
        return name.length() > 32 ? name.toString().substring(name.length() - 32) : name.toString();
    }

    /** Hands the URL to the phone (browser); a refusal is ignored. */
    public static void openUrl(String url) {
        try {
            GameMidlet.midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /** Puts the game canvas back on the display. */
    public static void setDisplay(Display display) {
        display.setCurrent(MainCanvas.instance);
    }

    /**
     * Returns a zero-filled grid of 4 rows by 8 columns.
     */
    public static int[][] newIntGrid() {
        int[][] grid = new int[4][];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = new int[8];
        }
        return grid;
    }

    public static String passThrough(String line) {
        return line;
    }

    /**
     * Shows the message and then ends the app. Any exception is swallowed, so the caller never
     * sees a failure.
     */
    public static void showAlert(String msg) {
        try {
            GameMidlet.showMessage(msg);
            GameMidlet.finish();
        } catch (Exception _ex) {
        }
    }
}

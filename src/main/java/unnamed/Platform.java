package unnamed;

import code.main.GameMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Platform {

    public static boolean isReady;

    public static String[] labels;

    static {
        new Random2();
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
        return Fonts.split(line, ":");
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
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

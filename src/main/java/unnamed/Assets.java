package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * Shared interface art, loaded when the class is first used, and a few values the server sets.
 */
public final class Assets {
    /** Item slot icons: 12 px wide rows of 12 px, three animation rows per slot. */
    public static Image itemIcons = MainCanvas.loadImage("/interface/itemicons.png");
    /** Square buttons, normal and pressed state stacked. */
    public static Image[] buttonIcons = new Image[5];
    /** List frame, normal and pressed state stacked. */
    public static Image menuFrame = MainCanvas.loadImage("/interface/menuframe.png");
    /** Text shown beside the logo on the loading screen. */
    public static String title = "";
    /** Row that ItemMenu's option list preselects, counted from 1; 0 selects none. */
    public static int gold;
    static {
        // Loads bticon0.png to bticon4.png into the five slots. The array field is initialised
        // before this block runs.
        for (int i = 0; i < buttonIcons.length; i++) {
            buttonIcons[i] = MainCanvas.loadImage("/interface/bticon" + i + ".png");
        }
    }
}

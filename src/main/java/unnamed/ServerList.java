package unnamed;

import code.main.MainCanvas;

/**
 * The background the menu and the login form stand on: the map behind them, drawn where the
 * camera is. The servers themselves are GameScreen.serverNames and serverPorts, chosen by
 * MenuScreen.serverIndex.
 */
public final class ServerList {
    /** The name of the server last chosen; the menu shows it in place of row 2's label. */
    public static String lastServer = "";

    /** Brings the visible tile range to the camera before the map is drawn. */
    public static void refresh() {
        MainCanvas.playScreen.updateViewport();
    }

    public static void draw(ScaledGraphics g) {
        MainCanvas.resetViewport(g);
        // Black fill first, so any part of the screen the map does not cover shows black.
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Map and objects draw in world coordinates; this shift puts (viewX, viewY) at the
        // screen's top-left corner.
        g.translate(-BaseScreen.viewX, -BaseScreen.viewY);
        MapManager.paint(g);
        MapManager.paintObjects(g);
    }
}

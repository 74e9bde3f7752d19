package code.main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MenuScreen;
import unnamed.NetworkClient;

/**
 * The MIDlet the host loads: sets the statics the screens read, creates the canvas once, shows it
 * and starts the game loop.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet midlet;
    public static Display display;
    public static String deviceId = "";
    public static String platformName = "";
    public static String locale = "";
    public static String homeUrl = "";
    private MainCanvas canvas;

    protected void startApp() {
        // A resumed MIDlet keeps its canvas and loop.
        if (this.canvas == null) {
            midlet = this;
            display = Display.getDisplay(this);
            // The property helper turns a missing system property into "", so screens read these
            // fields without null checks.
            deviceId = property("device.imei");
            platformName = property("microedition.platform");
            locale = property("microedition.locale");
            // The descriptor may not list MIDlet-Info-URL, and then homeUrl stays "".
            String url = this.getAppProperty("MIDlet-Info-URL");
            homeUrl = url == null ? "" : url;
            this.canvas = new MainCanvas();
            display.setCurrent(this.canvas);
            this.canvas.initGame();
            this.canvas.startThread();
        } else {
            display.setCurrent(this.canvas);
        }
    }

    private static String property(String key) {
        String value = System.getProperty(key);
        return value == null ? "" : value;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // This also runs from finish(), so the connection is closed on every exit this class
        // starts.
        NetworkClient.getInstance().disconnect();
    }

    /** Drops the connection and goes back to the main menu, as a fresh start does. */
    public static void restart() {
        NetworkClient.getInstance().disconnect();
        MainCanvas.dismissOverlay();
        MenuScreen.getInstance().onEnter();
    }

    /** Shows a message over the game until the user dismisses it. */
    public static void showMessage(String text) {
        // With no next screen given, the display goes back to the screen that was current once the
        // alert is dismissed.
        display.setCurrent(new Alert("", text, null, AlertType.INFO));
    }

    public static void finish() {
        // notifyDestroyed does not call destroyApp, so it is called here first.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}

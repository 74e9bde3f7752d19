/*
 * Starts the real GameMidlet through MidletHarness and waits until MainCanvas.loading is false
 * before each test. Then it checks that the canvas is shown with the MenuScreen instance current,
 * that down (-2) moves the menu selection to 1, and that the right soft key (-7) ends the MIDlet.
 * Static state is read by class name and field, or by "getInstance()".
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The real MIDlet, started as the host starts it: the splash, then the main menu. */
public class GameMidletTest {
    private MidletHarness app;

    @Before
    public void startGame() throws Exception {
        app = MidletHarness.start("code.main.GameMidlet");
        // Boolean.FALSE.equals stays false while the field reads null, so the wait continues until
        // loading is truly false, up to 20000.
        assertTrue(MidletHarness.waitFor(() -> Boolean.FALSE.equals(app.get("code.main.MainCanvas", "loading")), 20000));
    }

    @After
    public void stopGame() throws Exception {
        app.stop();
    }

    @Test
    public void loadingEndsOnTheMainMenu() throws Exception {
        assertSame(app.get("code.main.MainCanvas", "instance"), Display.getDisplay(app.midlet).getCurrent());
        assertSame(app.get("unnamed.MenuScreen", "getInstance()"), app.get("code.main.MainCanvas", "currentScreen"));
    }

    @Test
    public void downMovesTheMenuSelection() throws Exception {
        Object menu = app.get("unnamed.MenuScreen", "getInstance()");
        app.press(-2);
        assertTrue(MidletHarness.waitFor(() -> ((Number) field(menu, "selectedIndex")).intValue() == 1, 2000));
    }

    @Test
    public void theRightSoftKeyExitsTheGame() throws Exception {
        app.press(-7);
        // The MIDlet's context goes null once the MIDlet has ended.
        assertTrue(MidletHarness.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(app.midlet) == null, 2000));
    }

    /**
     * Reads a private field by reflection, such as the menu's selectedIndex.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}

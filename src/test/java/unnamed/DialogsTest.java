/*
 * Drives MainCanvas key handling on a canvas that is never shown. Proxies for the emulator device
 * and MIDlet bridge supply the J2SE fonts and a record store, and a MainCanvas allocated without
 * its constructor gets each key as a keyPressed then keyReleased pair. The tests cover keypad
 * letter entry into LoginScreen, focus moving after an empty password, the OptionDialog number
 * prompt, and yes/no and ok boxes that pass a Button's event id to its Handler. A box reacts to a
 * soft key only when overlay.update runs next, so each soft key is followed by that call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/** Keys typed into the text fields and the soft keys of the boxes, as MainCanvas hands them on (a keypad phone). */
public class DialogsTest {
    /**
     * Shared by all tests; it is created once in keypadPhone and receives every key.
     */
    private static MainCanvas canvas;
    /**
     * The proxy lambda reads this field on each call, so the new manager made before each test
     * gives that test an empty store.
     */
    private static MemoryRecordStoreManager stores;

    /** Handler that keeps the last event it got. */
    private static class Recorder implements Handler {
        /**
         * -1 marks that no event has arrived yet; tests set it back to -1 before reusing the
         * recorder.
         */
        int event = -1;

        public void onEvent(int eventId, Object data) {
            this.event = eventId;
        }

        public void onDraw(ScaledGraphics g, int x, int y, int layer, Object data) {
        }
    }

    /** A canvas that is never shown (digit and soft keys need nothing of it), fonts measured by the emulator, an in-memory record store. */
    @BeforeClass
    public static void keypadPhone() throws Exception {
        final J2SEFontManager fonts = new J2SEFontManager();
        // Every device method other than getFontManager answers null.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
        // Unsafe.allocateInstance creates the canvas without running MainCanvas's constructor, so
        // its fields keep their defaults and the screen size below has to be set by hand.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
        canvas = (MainCanvas) allocate.invoke(unsafe, MainCanvas.class);
        MainCanvas.instance = canvas;
        // Pointer input is off, so only keys reach the screens: a 176 x 208 screen with its centre
        // at half of each side.
        MainCanvas.pointerEnabled = false;
        MainCanvas.screenWidth = 176;
        MainCanvas.screenHeight = 208;
        MainCanvas.centerX = 88;
        MainCanvas.centerY = 104;
    }

    /** No saved login: LoginScreen fills its fields from the record that an earlier login saved. */
    @Before
    public void noScreenNoRecords() {
        stores = new MemoryRecordStoreManager();
        MainCanvas.overlay = null;
        MainCanvas.currentScreen = new PlaceholderView();
        // Clears key state from the previous test so that no key counts as held.
        Arrays.fill(MainCanvas.keyHeld, false);
    }

    private static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    @Test
    public void keysTypeTheLettersOfTheKeypadIntoTheLoginForm() {
        LoginScreen login = new LoginScreen();
        MainCanvas.currentScreen = login;

        // Two taps on '2' give 'b'; a different key ('3') starts a new letter at once; and, as the
        // expected text shows, '*' makes the following '4' come out as a capital 'G'.
        press('2');
        press('2');
        press('3');
        press('*');
        press('4');

        assertEquals("bdG", login.userField.getText());
        assertEquals("", login.passwordField.getText());
    }

    @Test
    public void theSameKeyAfterAPauseStartsANewLetter() throws Exception {
        LoginScreen login = new LoginScreen();
        MainCanvas.currentScreen = login;

        press('2');
        // A pause of more than a second between taps on the same key gives a second 'a' rather
        // than 'b'.
        Thread.sleep(1100);
        press('2');

        assertEquals("aa", login.userField.getText());
    }

    @Test
    public void anEmptyPasswordIsRefusedAndTheNextKeysGoIntoIt() {
        LoginScreen login = new LoginScreen();
        MainCanvas.listScreen = login;
        MainCanvas.currentScreen = login;
        press('5');

        // The left soft key, then handleInput, submits the form. With only a user name typed, no
        // connection is made, focus moves to the password field, and the next key '9' types 'w'
        // there.
        press(-6);
        login.handleInput();

        assertFalse(NetworkClient.getInstance().connected);
        assertTrue(login.passwordField.active);
        assertFalse(login.userField.active);
        assertEquals(login.passwordField.focusId, login.focusId);
        press('9');
        assertEquals("j", login.userField.getText());
        assertEquals("w", login.passwordField.getText());
    }

    @Test
    public void theNumberPromptTakesDigitsItsButtonDeletesAndOkReachesTheHandler() {
        // A one-element array, because the anonymous handler can only write into a final variable.
        final String[] typed = new String[1];
        Handler reader = new Recorder() {
            public void onEvent(int eventId, Object data) {
                // The text is read before dismissOverlay closes the box.
                typed[0] = MainCanvas.helpScreen.panel.getText();
                MainCanvas.dismissOverlay();
            }
        };
        MainCanvas.helpScreen = new OptionDialog();
        MainCanvas.helpScreen.show("Nhập số", new Button("", reader, 'q'));
        MainCanvas.helpScreen.activate();

        press('1');
        press('2');
        press('2');
        // The right soft key deletes the last digit, leaving "12"; fire then confirms it.
        press(-7);
        MainCanvas.overlay.update();
        press(-5);
        MainCanvas.overlay.update();

        assertEquals("12", typed[0]);
        assertNull(MainCanvas.overlay);
    }

    @Test
    public void yesReachesItsHandlerAndNoOnlyClosesTheBox() {
        Recorder handler = new Recorder();
        // Yes (-6) passes the Button's id 6 to its handler and closes the box; No (-7) closes it
        // without calling the handler.
        MainCanvas.showYesNoDialog("Thoát?", new Button("", handler, 6));
        press(-6);
        MainCanvas.overlay.update();

        assertEquals(6, handler.event);
        assertNull(MainCanvas.overlay);

        handler.event = -1;
        MainCanvas.showYesNoDialog("Thoát?", new Button("", handler, 6));
        press(-7);
        MainCanvas.overlay.update();

        assertEquals(-1, handler.event);
        assertNull(MainCanvas.overlay);
    }

    @Test
    public void aBoxThatTheHandlerOpensStaysOpen() {
        // The handler opens an ok box while the yes/no box is closing; the assertion below
        // requires that this new box stays open, and fire then closes it.
        Handler opensAnother = new Recorder() {
            public void onEvent(int eventId, Object data) {
                MainCanvas.showOkDialog("Đã lưu");
            }
        };
        MainCanvas.showYesNoDialog("Lưu?", new Button("", opensAnother, 1));
        press(-6);
        MainCanvas.overlay.update();

        assertNotNull(MainCanvas.overlay);
        press(-5);
        MainCanvas.overlay.update();
        assertNull(MainCanvas.overlay);
    }
}

/*
 * Checks Settings on MicroEmulator's in-memory record store without starting a MIDlet: class setup
 * installs proxies for the emulator and the device, then the test writes four options and reads
 * them back under the player flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/** Options read back through Settings, on MicroEmulator's in-memory record store. */
public class SettingsTest {
    @BeforeClass
    public static void recordStore() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        // The proxy answers getRecordStoreManager with the in-memory manager and null for any
        // other call; a method with a primitive return would throw NullPointerException on that
        // null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
        // Settings also stores MenuScreen's mode, and loading a screen class measures fonts.
        final J2SEFontManager fonts = new J2SEFontManager();
        // Only getFontManager is answered; every other call returns null.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
    }

    @Test
    public void optionsSetInThePanelAreLoadedUnderThePlayerFlags() {
        Settings.set(Settings.KEY_MUSIC, 1);
        Settings.set(Settings.KEY_SOUND, 1);
        Settings.set(Settings.KEY_MUSIC_LEVEL, 7);
        Settings.set(Settings.KEY_SOUND_LEVEL, 3);
        // Music 1 and sound 1 come back as FLAG_SOUND 0, FLAG_MUSIC 1 and FLAG_VIBRATE 1; levels 7
        // and 3 come back under COUNT_SETTING and DURATION_SETTING.
        Settings.load();
        assertEquals(0, Settings.getInt(Settings.FLAG_SOUND));
        assertEquals(1, Settings.getInt(Settings.FLAG_MUSIC));
        assertEquals(1, Settings.getInt(Settings.FLAG_VIBRATE));
        assertEquals(7, Settings.getInt(Settings.COUNT_SETTING));
        assertEquals(3, Settings.getInt(Settings.DURATION_SETTING));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/** Saved login and options read back through Settings, on MicroEmulator's in-memory record store. */
public class SettingsTest {
    @BeforeClass
    public static void recordStore() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
        // Settings also stores MenuScreen's mode, and loading a screen class measures fonts.
        final J2SEFontManager fonts = new J2SEFontManager();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
    }

    /** The login record as LoginScreen.saveSettings writes it. */
    private static byte[] login(boolean remember, String user, String password) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(remember);
        if (remember) {
            out.writeUTF(user);
            out.writeUTF(password);
        }
        return bytes.toByteArray();
    }

    @Test
    public void savedLoginIsReadBackByTheLoginFormAndTheMenu() throws Exception {
        Settings.saveBytes(Settings.loginKey, login(true, "ngulongauto123", "secret"));
        // LoginScreen's constructor restores the fields from the login record...
        StreamReader form = new StreamReader(Settings.readBytes(Settings.loginKey));
        assertTrue(form.readBoolean());
        assertEquals("ngulongauto123", form.readString());
        assertEquals("secret", form.readString());
        // ...and MenuScreen finds the same account and falls back to its credentials.
        StreamReader menu = new StreamReader(Settings.readBytes(Settings.accountKey));
        assertTrue(menu.readBoolean());
        assertEquals("ngulongauto123", menu.readString());
        assertEquals("ngulongauto123", Settings.getSavedString(Settings.userKey));
        assertEquals("secret", Settings.getSavedString(Settings.passwordKey));
    }

    @Test
    public void unrememberedLoginGivesNoCredentials() throws Exception {
        Settings.saveBytes(Settings.loginKey, login(false, null, null));
        assertNull(Settings.getSavedString(Settings.userKey));
        assertFalse(new StreamReader(Settings.readBytes(Settings.loginKey)).readBoolean());
    }

    @Test
    public void missingRecordsReadAsTheValuesCallersTestFor() {
        assertEquals(-1, Settings.readInt("loadClearRMS"));
        assertNull(Settings.readBytes("t_hang"));
        assertEquals("", Settings.getSavedName());
        Settings.writeInt("loadClearRMS", 1);
        assertEquals(1, Settings.readInt("loadClearRMS"));
    }

    @Test
    public void optionsSetInThePanelAreLoadedUnderThePlayerFlags() {
        Settings.set(Settings.KEY_MUSIC, 1);
        Settings.set(Settings.KEY_SOUND, 1);
        Settings.set(Settings.KEY_MUSIC_LEVEL, 7);
        Settings.set(Settings.KEY_SOUND_LEVEL, 3);
        Settings.load();
        assertEquals(0, Settings.getInt(Settings.FLAG_SOUND));
        assertEquals(1, Settings.getInt(Settings.FLAG_MUSIC));
        assertEquals(1, Settings.getInt(Settings.FLAG_VIBRATE));
        assertEquals(7, Settings.getInt(Settings.COUNT_SETTING));
        assertEquals(3, Settings.getInt(Settings.DURATION_SETTING));
    }

    @Test
    public void quickSlotsComeBackWhenPlayerLoadsThem() {
        Actor.skillLevels[1] = 1;
        GameScreen.itemDefs = new ItemList();
        Player.initSlots();
        Player.slots[3].activate(1, true);
        Settings.save();
        Player.initSlots();
        assertEquals(1, Player.slots[3].state);
        assertEquals(1, Player.slots[3].getSkillIndex());
        assertTrue(Player.slots[3].isActive());
        assertEquals(-1, Player.slots[1].state);
    }
}

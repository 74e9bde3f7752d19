package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The record store. Every named store holds one record. On top of it sit the saved login, the
 * option values of the settings panel, the menu mode and the quick-slot bar.
 */
public final class Settings {
    /** Login record: remember flag, then user name and password (LoginScreen.saveSettings). */
    public static final String loginKey = "login";
    /** The stored account MenuScreen offers to continue with is the saved login. */
    public static final String accountKey = loginKey;
    /** Indexes of the strings in the login record, for getSavedString. */
    public static final int userKey = 0;
    public static final int passwordKey = 1;

    /** Option keys: the settings panel writes a toggle under its row number, Player reads it back. */
    public static final int KEY_OPTION = 0;
    public static final int KEY_MUSIC = 1;
    public static final int KEY_SOUND = 3;
    public static final int KEY_EXTRA = 6;
    public static final int KEY_MUSIC_LEVEL = 7;
    public static final int KEY_SOUND_LEVEL = 8;
    /**
     * The FLAG and SETTING names are aliases of the keys above; each shares its slot in values
     * with that key.
     */
    public static final int FLAG_SOUND = KEY_OPTION;
    public static final int FLAG_MUSIC = KEY_MUSIC;
    public static final int FLAG_VIBRATE = KEY_SOUND;
    public static final int COUNT_SETTING = KEY_MUSIC_LEVEL;
    public static final int DURATION_SETTING = KEY_SOUND_LEVEL;

    private static final String SETTINGS_RECORD = "setting";
    private static final String NAME_RECORD = "name";

    /**
     * One int per key from 0 to KEY_SOUND_LEVEL, nine in all; load sizes it, so a key above
     * KEY_SOUND_LEVEL needs that size changed.
     */
    private static int[] values;
    /** Quick-slot bytes as last loaded or saved: per slot state, skill index, active, bound skill. */
    private static byte[] slotData;

    static {
        // Runs on first use of the class, and also sets MenuScreen.modeIndex from the store.
        load();
    }

    /** The first record of the store, or null when the store or record is missing. */
    public static byte[] readBytes(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // RecordStore ids start at 1; only that first record is used.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            // A missing store (not created here) and any read error both read as no data.
            return null;
        } finally {
            close(store);
        }
    }

    public static void saveBytes(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // Overwrite record 1 when present, so repeated saves keep a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            // Failures are only printed; callers cannot tell the save was lost.
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /** The int stored under name, or -1 when there is none. */
    public static int readInt(String name) {
        byte[] data = readBytes(name);
        if (data == null || data.length < 4) {
            // A stored -1 cannot be told apart from no value.
            return -1;
        }
        // Big-endian, as writeInt stores it: bytes 00 00 01 2C read as 300.
        return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
    }

    public static void writeInt(String name, int value) {
        saveBytes(name, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    public static void saveInt(String name, int value) {
        writeInt(name, value);
    }

    /** The user name (userKey) or password (passwordKey) of the remembered login, else null. */
    public static String getSavedString(int index) {
        byte[] data = readBytes(loginKey);
        if (data == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The remember flag comes first; when it is false, no name or password is returned
            // even if stored.
            if (!in.readBoolean()) {
                return null;
            }
            String text = in.readUTF();
            // Skips index strings: 0 gives the user name, 1 the password; an index past the stored
            // strings throws and gives null.
            for (int i = 0; i < index; i++) {
                text = in.readUTF();
            }
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    /** The saved character name, or "" when none is stored. */
    public static String getSavedName() {
        byte[] data = readBytes(NAME_RECORD);
        if (data == null) {
            return "";
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (Exception e) {
            return "";
        }
    }

    /** Stores the name of the character that entered the world, which getSavedName reads. */
    public static void saveName(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(name);
            saveBytes(NAME_RECORD, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(int key) {
        // key must be 0 to KEY_SOUND_LEVEL; any other key throws ArrayIndexOutOfBoundsException.
        return values[key];
    }

    /** Sets an option and stores it at once. */
    public static void set(int key, int value) {
        values[key] = value;
        // Every change rewrites the whole record: options, menu mode and quick slots.
        save();
    }

    /** Reads options, menu mode and quick slots back from the store; missing values read as 0. */
    public static void load() {
        // A fresh zeroed array, so options missing from a short or absent record read as 0.
        values = new int[KEY_SOUND_LEVEL + 1];
        slotData = null;
        byte[] data = readBytes(SETTINGS_RECORD);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The stored count may differ from values.length: extra ints are still read so the
            // stream stays aligned, and missing ones stay 0.
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                int value = in.readInt();
                if (i < values.length) {
                    values[i] = value;
                }
            }
            // If the record ends before this byte, the exception leaves modeIndex unchanged and
            // slotData null.
            MenuScreen.modeIndex = in.readByte();
            // Everything after the mode byte is quick-slot data, kept raw until apply can put it
            // on Player.slots.
            slotData = new byte[in.available()];
            in.readFully(slotData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts the loaded quick slots back on Player.slots. */
    public static void apply() {
        if (slotData == null || Player.slots == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(slotData));
            // Five bytes per slot (state, skill index, active flag, two-byte bound skill); stops
            // when either the slots or the data run out.
            for (int i = 0; i < Player.slots.length && in.available() > 0; i++) {
                byte state = in.readByte();
                byte skillIndex = in.readByte();
                boolean active = in.readBoolean();
                short boundSkill = in.readShort();
                // Only states 1 and 2 are restored; any other state, including -1 for a slot that
                // was null, leaves the slot as it is.
                if (state == 1) {
                    Player.slots[i].activate(skillIndex, active);
                } else if (state == 2) {
                    Player.slots[i].bindSkill(boundSkill);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores the options, the menu mode and the current quick slots. */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The layout load reads back: a count byte, that many ints, the mode byte, then five
            // bytes per slot. With nine options the slots start at byte 38.
            out.writeByte(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            out.writeByte(MenuScreen.modeIndex);
            // With no slots yet, the last loaded slot bytes are written back so they survive until
            // apply.
            if (Player.slots != null) {
                for (int i = 0; i < Player.slots.length; i++) {
                    QuickSlot slot = Player.slots[i];
                    out.writeByte(slot == null ? -1 : slot.state);
                    out.writeByte(slot == null ? -1 : slot.skillIndex);
                    out.writeBoolean(slot != null && slot.isActive());
                    out.writeShort(slot == null ? -1 : slot.boundSkill);
                }
            } else if (slotData != null) {
                out.write(slotData);
            }
            saveBytes(SETTINGS_RECORD, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Forgets the loaded quick slots and stores the freshly reset bar in their place. */
    public static void reset() {
        slotData = null;
        save();
    }

    /**
     * A failed close is ignored so it cannot replace the result of the read or write.
     */
    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}

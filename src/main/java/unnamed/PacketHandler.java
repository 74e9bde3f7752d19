package unnamed;

import code.main.MainCanvas;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Readers of the server's messages: each takes the payload PacketHandler2 hands it and passes
 * the fields to the code that uses them. Fields are DataInput: big-endian shorts and ints, UTF
 * strings; a trailing byte block runs to the end of the payload.
 */
public final class PacketHandler {
    /** Sent back in the login message. */
    public static int imageVersion;
    /** Map sprite ids from index 2 on are drawn as the id at index 1 (MapSprite). */
    public static int[] serverShorts;

    private static byte[] rest(DataInputStream in) throws IOException {
        byte[] data = new byte[in.available()];
        in.readFully(data);
        return data;
    }

    private static long inSeconds(DataInputStream in) throws IOException {
        return System.currentTimeMillis() + in.readInt() * 1000L;
    }

    /** short map id, map data. */
    static void readMap(DataInputStream in) throws IOException {
        int id = in.readShort();
        MapManager.loadMap(id, rest(in));
    }

    /** byte piece index, image data of that piece of the current map; the next paint loads it. */
    static void readMapPiece(DataInputStream in) throws IOException {
        int piece = in.readByte();
        String name = "bigimgmap" + piece + "@" + MapManager.mapId;
        Settings.saveBytes(Platform.recordName(MainCanvas.resourcePath(name)), rest(in));
    }

    /** short effect id, effect data: kept under "eff"+id and given to the loader waiting for it. */
    static void readEffectData(DataInputStream in) throws IOException {
        int id = in.readShort();
        byte[] data = rest(in);
        Settings.saveBytes("eff" + id, data);
        Object loader = ResourceCache.effectCache.get(id + "");
        if (loader instanceof EffectDataLoader) {
            ((EffectDataLoader) loader).parse(data);
        }
    }

    /** short template id, frame data: kept under "monst"+type id and given to the template. */
    static void readMonsterData(DataInputStream in) throws IOException {
        int id = in.readShort();
        MonsterTemplate template = Constants.monsterTable != null ? Constants.monsterTable[id] : null;
        if (template != null) {
            byte[] data = rest(in);
            Settings.saveBytes("monst" + template.typeId, data);
            template.parseData(data);
        }
    }

    /** short template id, UTF name, short type id. */
    static void readMonsterTemplate(DataInputStream in) throws IOException {
        int id = in.readShort();
        String name = in.readUTF();
        int typeId = in.readShort();
        if (Constants.monsterTable != null) {
            Constants.monsterTable[id] = new MonsterTemplate(id, name, typeId);
        }
    }

    /** int seconds until the client restarts itself. */
    static void readCountdown(DataInputStream in) throws IOException {
        LoadingScreen.countdownEnd = inSeconds(in);
    }

    /** int seconds until the menu logs in again by itself. */
    static void readRelogin(DataInputStream in) throws IOException {
        GameScreen.deadline = inSeconds(in);
        GameScreen.isFullscreen = true;
    }

    /** short item id, short group id, UTF caption, UTF prompt, byte n, n x (UTF label, byte mode). */
    static void readOptions(DataInputStream in) throws IOException {
        int item = in.readShort();
        int group = in.readShort();
        String caption = in.readUTF();
        String prompt = in.readUTF();
        int n = in.readByte();
        String[] labels = new String[n];
        byte[] modes = new byte[n];
        for (int i = 0; i < n; i++) {
            labels[i] = in.readUTF();
            modes[i] = in.readByte();
        }
        MainCanvas.helpScreen.showOptions(labels, prompt, modes, group, item, caption);
        MainCanvas.overlay = MainCanvas.helpScreen;
    }

    /** byte sub-mode, UTF title, byte n, n x UTF row, byte m, m x UTF option label. */
    static void readMenu(DataInputStream in) throws IOException {
        int subMode = in.readByte();
        String title = in.readUTF();
        ItemList rows = new ItemList();
        for (int i = in.readByte(); i > 0; i--) {
            rows.add(new Button(in.readUTF(), MainCanvas.dialogBox, rows.size()));
        }
        String[] labels = new String[in.readByte()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = in.readUTF();
        }
        MainCanvas.dialogBox.openWithOptions(rows, subMode, title, labels);
    }

    /** byte type, UTF name, UTF label; type 4 adds int level, int amount. */
    static void readPopup(DataInputStream in) throws IOException {
        byte type = in.readByte();
        String name = in.readUTF();
        String label = in.readUTF();
        if (type == 4) {
            MainCanvas.mainMenu.addLevelItem(name, label, in.readInt(), in.readInt());
        } else {
            MainCanvas.mainMenu.addItem(name, type, label);
        }
    }

    /** byte n, n shop type bytes. */
    static void readShop(DataInputStream in) throws IOException {
        byte[] types = new byte[in.readByte()];
        in.readFully(types);
        Highlighter.getInstance().setItemData(types);
    }

    /** byte n, n shorts. */
    static void readServerShorts(DataInputStream in) throws IOException {
        int[] values = new int[in.readByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        serverShorts = values;
    }

    /** UTF user, UTF time, UTF text, byte type: a line in that user's conversation. */
    static void readChat(DataInputStream in) throws IOException {
        MainCanvas.battle.addEntry(in.readUTF(), in.readUTF(), in.readUTF(), in.readByte(), false);
    }

    /** UTF user, UTF text: opens the conversation with that line. */
    static void readChatOpen(DataInputStream in) throws IOException {
        MainCanvas.startBattle(in.readUTF(), in.readUTF());
    }
}

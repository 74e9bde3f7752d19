import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One client connection. Frames are [type][u16 length][payload] as StreamReader2 and
 * NetworkClient.dispatch write them; the server speaks first with a plain -40 key, after which every
 * byte both ways is xored with the chained key, each direction counting its own position.
 */
final class Session implements Runnable {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private byte[] key;
    private int readIndex;
    private int writeIndex;

    private World.Account account;
    /** 0 connected, 1 map sent and waiting for the client's 12, 2 in the world. */
    private volatile int stage;
    private int scale;
    private final Set<String> piecesSent = new HashSet<>();
    private boolean closed;
    /** The last list menu sent: its title and the player named on each row. */
    private String menuTitle;
    private List<String> menuNames;

    Session(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    boolean inWorld() {
        return stage == 2;
    }

    private World.Hero hero() {
        return account != null ? account.hero : null;
    }

    public void run() {
        GameServer.log("connection from " + socket.getRemoteSocketAddress());
        try {
            sendKey();
            while (true) {
                int first = in.read();
                if (first < 0) {
                    break;
                }
                int type = decrypt(first);
                int length = (decrypt(in.readUnsignedByte()) & 255) << 8 | decrypt(in.readUnsignedByte()) & 255;
                byte[] payload = new byte[length];
                in.readFully(payload);
                for (int i = 0; i < length; i++) {
                    payload[i] = (byte) decrypt(payload[i]);
                }
                GameServer.Handler handler = GameServer.HANDLERS[type & 255];
                if (handler == null) {
                    GameServer.log("cmd " + type + " (" + length + " bytes) not handled");
                    continue;
                }
                handler.handle(this, new DataInputStream(new ByteArrayInputStream(payload)));
            }
        } catch (EOFException e) {
            // the client closed mid-frame
        } catch (IOException e) {
            if (!closed) {
                GameServer.log("connection error: " + e);
            }
        }
        close();
    }

    /** Plain -40 frame: byte n, n raw bytes. Both sides then use key[i] = raw[0] ^ ... ^ raw[i]. */
    private void sendKey() throws IOException {
        byte[] raw = new byte[4 + RANDOM.nextInt(5)];
        RANDOM.nextBytes(raw);
        send(new Msg(GameServer.KEY).b(raw.length).raw(raw));
        byte[] chained = raw.clone();
        for (int i = 0; i + 1 < chained.length; i++) {
            chained[i + 1] ^= chained[i];
        }
        synchronized (this) {
            key = chained;
        }
    }

    private int decrypt(int b) {
        if (key == null) {
            return (byte) b;
        }
        b ^= key[readIndex];
        readIndex = (readIndex + 1) % key.length;
        return (byte) b;
    }

    private int keyAt(int offset) {
        return key == null ? 0 : key[(writeIndex + offset) % key.length];
    }

    /**
     * Writes one frame. Payloads over 65535 bytes take the long form: 127, the real type, then a
     * four-byte length whose bytes the client decrypts last one first.
     */
    synchronized void send(Msg msg) {
        if (closed) {
            return;
        }
        byte[] payload = msg.payload();
        byte[] head;
        if (payload.length <= 0xFFFF) {
            head = new byte[] {(byte) (msg.type ^ keyAt(0)), (byte) (payload.length >> 8 ^ keyAt(1)),
                    (byte) (payload.length ^ keyAt(2))};
        } else {
            int n = payload.length;
            head = new byte[] {(byte) (127 ^ keyAt(0)), (byte) (msg.type ^ keyAt(1)), (byte) (n >> 24 ^ keyAt(5)),
                    (byte) (n >> 16 ^ keyAt(4)), (byte) (n >> 8 ^ keyAt(3)), (byte) (n ^ keyAt(2))};
        }
        byte[] frame = new byte[head.length + payload.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        for (int i = 0; i < payload.length; i++) {
            frame[head.length + i] = (byte) (payload[i] ^ keyAt(head.length + i));
        }
        if (key != null) {
            writeIndex = (writeIndex + frame.length) % key.length;
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            GameServer.log("send failed: " + e);
        }
    }

    /** Sends a message the client shows, then ends the link once the client has read it. */
    private void refuse(String text) {
        send(new Msg(GameServer.OK_DIALOG).utf(text));
        try {
            socket.shutdownOutput();
            socket.setSoTimeout(3000);
            while (in.read() >= 0) {
                // the client closes after the message
            }
        } catch (SocketTimeoutException e) {
            // the client kept the link open
        } catch (IOException e) {
            // gone already
        }
        close();
    }

    /** Forgets the session: leaves the map, frees the account and closes the socket. */
    void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        World.Hero hero = hero();
        if (stage == 2 && hero != null) {
            stage = 0;
            for (Session other : World.onMap(hero.mapId, this)) {
                other.send(new Msg(GameServer.ACTOR_REMOVE).i(hero.id));
            }
        }
        stage = 0;
        if (account != null) {
            World.release(account, this);
            GameServer.log(account.name + " left");
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    // ---- cmd -1: byte display scale

    void heartbeat(DataInputStream in) throws IOException {
        scale = in.readByte();
    }

    // ---- cmd 1: UTF user, UTF pass, UTF version, byte scale, UTF device, UTF platform, UTF locale,
    //      byte 0, byte image version, byte mode

    void login(DataInputStream in) throws IOException {
        String user = in.readUTF();
        String pass = in.readUTF();
        String version = in.readUTF();
        scale = in.readByte();
        String device = in.readUTF();
        String platform = in.readUTF();
        in.readUTF(); // locale
        in.readByte();
        in.readByte(); // image version
        in.readByte(); // mode
        GameServer.log("login " + user + " (version " + version + ", scale " + scale + ", " + device + ", " + platform + ")");
        if (account != null) {
            return;
        }
        World.Account found;
        if (user.equals("-1") && pass.equals("-1")) {
            found = World.newGuest();
        } else {
            found = World.findAccount(user);
            if (found == null || !found.password.equals(pass)) {
                refuse("Wrong account name or password.");
                return;
            }
        }
        Session old = World.claim(found, this);
        if (old != null) {
            old.close();
        }
        account = found;
        send(new Msg(GameServer.ACCOUNT).utf(found.name).utf(found.password));
        if (found.hero == null) {
            send(new Msg(GameServer.CREATE_CHARACTER));
        } else {
            enterWorld();
        }
    }

    // ---- cmd 14: UTF name, byte class, byte body tab

    void createCharacter(DataInputStream in) throws IOException {
        String name = in.readUTF();
        int heroClass = in.readByte();
        int bodyTab = in.readByte();
        if (account == null || account.hero != null) {
            return;
        }
        String refusal = World.createHero(account, name, heroClass, bodyTab);
        if (refusal != null) {
            send(new Msg(GameServer.OK_DIALOG).utf(refusal));
            return;
        }
        GameServer.log(account.name + " made " + account.hero.name);
        enterWorld();
    }

    /** The player's data, the map, then the signal that loading may finish. */
    private void enterWorld() {
        World.Hero h = hero();
        GameMap map = GameMap.get(h.mapId);
        send(new Msg(GameServer.PLAYER_INFO).i(h.id).utf(h.name).b(h.heroClass).b(h.bodyTab).s(h.level)
                .i(h.hp).i(h.maxHp).i(h.mp).i(h.maxMp).l(h.gold).s(h.x).s(h.y));
        send(new Msg(GameServer.MAP).s(map.id).raw(map.bytes()));
        send(new Msg(GameServer.LOADING_DONE));
        stage = 1;
    }

    // ---- cmd 12: (empty) the loading screen is done; the world follows

    void loadingReady(DataInputStream in) {
        World.Hero h = hero();
        if (stage != 1 || h == null) {
            return;
        }
        Set<Integer> templates = new HashSet<>();
        for (World.Mob mob : World.mobs(h.mapId)) {
            if (templates.add(mob.template.id)) {
                send(new Msg(GameServer.MONSTER_TEMPLATE).s(mob.template.id).utf(mob.template.name)
                        .s(mob.template.typeId));
            }
            send(new Msg(GameServer.MONSTER_ADD).s(mob.id).s(mob.template.id).s(mob.template.level)
                    .i(mob.hp).i(mob.template.maxHp).s(mob.x).s(mob.y));
        }
        Msg me = actorAdd(h);
        for (Session other : World.onMap(h.mapId, this)) {
            send(actorAdd(other.hero()));
            other.send(me);
        }
        stage = 2;
        GameServer.log(h.name + " is on map " + h.mapId);
    }

    private static Msg actorAdd(World.Hero h) {
        return new Msg(GameServer.ACTOR_ADD).i(h.id).utf(h.name).b(h.heroClass).b(h.bodyTab).s(h.level)
                .s(h.x).s(h.y);
    }

    // ---- cmd 4: short x, short y (map pixels)

    void move(DataInputStream in) throws IOException {
        int x = in.readShort();
        int y = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        h.x = x;
        h.y = y;
        Msg moved = new Msg(GameServer.ACTOR_MOVE).i(h.id).s(x).s(y);
        send(moved);
        for (Session other : World.onMap(h.mapId, this)) {
            other.send(moved);
        }
    }

    // ---- cmd -52: short id; effect ids from EFFECT_BASE on, monster template ids below

    void dataRequest(DataInputStream in) throws IOException {
        int id = in.readShort();
        if (id >= SpriteData.EFFECT_BASE) {
            send(new Msg(GameServer.EFFECT_DATA).s(id).raw(SpriteData.effectData(id)));
            return;
        }
        SpriteData.Template t = SpriteData.template(id);
        if (t != null) {
            send(new Msg(GameServer.MONSTER_DATA).s(id).raw(SpriteData.monsterData(t)));
        }
    }

    // ---- cmd 100: byte 0, short template id

    void templateRequest(DataInputStream in) throws IOException {
        in.readByte();
        SpriteData.Template t = SpriteData.template(in.readShort());
        if (t != null) {
            send(new Msg(GameServer.MONSTER_TEMPLATE).s(t.id).utf(t.name).s(t.typeId));
        }
    }

    // ---- cmd -74: byte piece index of the current map (the menu's map before the world);
    //      the client asks on every paint until it has the piece, so each is sent once

    void mapPiece(DataInputStream in) throws IOException {
        int piece = in.readByte();
        World.Hero h = hero();
        GameMap map = GameMap.get(stage == 2 && h != null ? h.mapId : World.MENU_MAP);
        if (piece < 0 || piece >= map.pieceCount() || !piecesSent.add(map.id + "@" + piece)) {
            return;
        }
        send(new Msg(GameServer.MAP_PIECE).b(piece).raw(map.piece(piece)));
    }

    // ---- cmd -73: UTF recipient, UTF text

    void chat(DataInputStream in) throws IOException {
        String to = in.readUTF();
        String text = in.readUTF();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        Session target = World.playing(to);
        if (target == null) {
            send(new Msg(GameServer.CHAT).utf(to).utf(time).utf(to + " is not here.").b(1));
            return;
        }
        target.send(new Msg(GameServer.CHAT).utf(h.name).utf(time).utf(text).b(0));
    }

    private void toast(String text) {
        send(new Msg(GameServer.TOAST).utf(text).b(0));
    }

    /** A list of players, one row each, offering to chat with the chosen one (cmd 50 answers it). */
    private void playerMenu(String title, List<String> rows, List<String> names) {
        Msg m = new Msg(GameServer.MENU).b(0).utf(title).b(rows.size());
        for (String row : rows) {
            m.utf(row);
        }
        send(m.b(1).utf("Chat"));
        menuTitle = title;
        menuNames = names;
    }

    // ---- cmd 101: byte action, UTF name: 3 ask that player to be friends, 1 accept the
    //      request from that player, 2 decline it, 4 (name "") list friends

    void social(DataInputStream in) throws IOException {
        int action = in.readByte();
        String name = in.readUTF();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        if (action == 4) {
            List<String> names = World.friends(h);
            List<String> rows = new ArrayList<>();
            for (String friend : names) {
                rows.add(World.playing(friend) != null ? friend + " (online)" : friend);
            }
            playerMenu("Friends", rows, names);
        } else if (action == 3) {
            Session target = World.playing(name);
            if (target == null) {
                toast(name + " is not here.");
            } else if (!World.addRequest(target.hero(), h)) {
                toast(target.hero().name + " is your friend already.");
            } else {
                target.send(new Msg(GameServer.POPUP).b(1).utf(h.name).utf("Friend request"));
                toast("Friend request sent to " + target.hero().name + ".");
            }
        } else if (action == 1 || action == 2) {
            World.Hero from = World.findHero(name);
            if (!World.answerRequest(h, from, action == 1)) {
                return;
            }
            Session asker = World.playing(from.name);
            String news = action == 1 ? h.name + " and " + from.name + " are friends now." : h.name + " declined.";
            if (action == 1) {
                toast(news);
            }
            if (asker != null) {
                asker.toast(news);
            }
        }
    }

    // ---- cmd -30: short action code, byte extra, byte row; code 39 is the ranking

    void npcMenu(DataInputStream in) throws IOException {
        int code = in.readShort();
        if (stage != 2) {
            return;
        }
        if (code != 39) {
            GameServer.log("menu action " + code + " not handled");
            return;
        }
        List<String> rows = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (World.Hero r : World.ranking(10)) {
            rows.add((rows.size() + 1) + ". " + r.name + " - level " + r.level);
            names.add(r.name);
        }
        playerMenu("Ranking", rows, names);
    }

    // ---- cmd 50: byte sub-mode, UTF title, byte option, short row: a choice in a list menu

    void menuChoice(DataInputStream in) throws IOException {
        if (in.available() == 3) {
            GameServer.log("cmd 50 action " + in.readByte() + " " + in.readShort() + " not handled");
            return;
        }
        in.readByte();
        String title = in.readUTF();
        int option = in.readByte();
        int row = in.readShort();
        if (title.equals(menuTitle) && option == 0 && row >= 0 && row < menuNames.size()) {
            send(new Msg(GameServer.CHAT_OPEN).utf(menuNames.get(row)).utf(""));
        }
    }
}

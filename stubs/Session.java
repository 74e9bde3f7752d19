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
 * One client connection. Frames are [type][u16 length][payload] as PacketReader and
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
    private volatile boolean closed;
    /** The hero was seen fallen at the last monsters' turn: at the next he stands again. */
    private boolean down;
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
        Thread turns = new Thread(this::monsterTurns);
        turns.setDaemon(true);
        turns.start();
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
        int mode = in.readByte();
        GameServer.log("login " + user + " (version " + version + ", scale " + scale + ", " + device + ", " + platform
                + ", server " + mode + ")");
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
        sendPanel();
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
        Msg options = new Msg(GameServer.OPTION_NAMES).b(World.OPTION_NAMES.length);
        for (int i = 0; i < World.OPTION_NAMES.length; i++) {
            options.utf(World.OPTION_NAMES[i]).b(h.options[i] ? 1 : 0);
        }
        send(options);
        sendClanInfo(h);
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
        toMap(h, new Msg(GameServer.ACTOR_MOVE).i(h.id).s(x).s(y));
    }

    // ---- cmd 23: short monster id; the hero hits that monster of his map

    void attackMonster(DataInputStream in) throws IOException {
        int id = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        hit(h, id, 0);
    }

    /** The hit on the monster or (an id from World.FIRST_HERO_ID on) character with this id, shown on the whole map. */
    private void hit(World.Hero h, int id, int bonus) {
        World.Hero target = id >= World.FIRST_HERO_ID ? World.findHero(id) : null;
        int damage = id < World.FIRST_HERO_ID ? World.hit(h, id, bonus) : World.hit(h, target, bonus);
        if (damage < 0) {
            return;
        }
        toMap(h, target != null ? new Msg(GameServer.PLAYER_HIT).i(id).i(h.id).i(damage).i(target.hp)
                : new Msg(GameServer.MONSTER_HIT).s(id).i(h.id).i(damage));
    }

    /** Sends the message to this hero and to everyone else on his map. */
    private void toMap(World.Hero h, Msg msg) {
        send(msg);
        for (Session other : World.onMap(h.mapId, this)) {
            other.send(msg);
        }
    }

    /** The hero's hp and mp (STATUS). */
    private void sendStatus(World.Hero h) {
        send(new Msg(GameServer.STATUS).i(h.hp).i(h.mp));
    }

    /**
     * The monsters' turn, every TURN_MS while the link lasts: a monster near the hero in the world
     * attacks him (MONSTER_ATTACK to his map; his hp and mp to him, STATUS). A hero seen fallen (to a
     * monster or a player) stands again a turn later at full hp at his map's start, entering the
     * world as at log-in.
     */
    private void monsterTurns() {
        while (!closed) {
            try {
                Thread.sleep(TURN_MS);
            } catch (InterruptedException e) {
                return;
            }
            World.Hero h = hero();
            if (stage != 2 || h == null) {
                continue;
            }
            if (down) {
                World.revive(h);
                down = false;
                GameServer.log(h.name + " stands again");
                enterWorld();
                continue;
            }
            int[] hit = World.monsterHit(h);
            if (hit != null) {
                GameServer.log("monster " + hit[0] + " hits " + h.name + " for " + hit[1] + ", hp " + h.hp);
                toMap(h, new Msg(GameServer.MONSTER_ATTACK).s(hit[0]).b(1).i(h.id).i(hit[1]));
                sendStatus(h);
            }
            down = h.hp <= 0;
        }
    }

    /** Time between the monsters' turns. */
    private static final int TURN_MS = 3000;

    // ---- cmd 18: short character id; the hero hits that player of his map

    void attackPlayer(DataInputStream in) throws IOException {
        int id = in.readShort();
        World.Hero h = hero();
        if (stage == 2 && h != null && id >= World.FIRST_HERO_ID) {
            hit(h, id, 0);
        }
    }

    // ---- cmd 7: short character id; the player chose him as his target: who it is

    void selectPlayer(DataInputStream in) throws IOException {
        World.Hero target = World.findHero(in.readShort());
        World.Hero h = hero();
        if (stage == 2 && h != null && target != null && target.mapId == h.mapId) {
            toast(target.name + ", level " + target.level + ", hp " + target.hp + "/" + target.maxHp);
        }
    }

    // ---- cmd 28: byte skill index, short target id; the skill costs its mana, then hits the
    //      target with its bonus (a support skill heals the caster instead)

    void castSkill(DataInputStream in) throws IOException {
        int index = in.readByte();
        int id = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        String refusal = World.cast(h, index);
        if (refusal != null) {
            toast(refusal);
            return;
        }
        World.Skill skill = World.SKILLS[index];
        if (skill.state != 2) {
            hit(h, id, h.skills[index] * skill.effect);
        }
        sendStatus(h);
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

    /** The client's party chat tab (Strings.battleLabel): a line sent to it goes to the party. */
    static final String PARTY_TAB = "T\u1ed5 \u0111\u1ed9i";

    // ---- cmd -73: UTF recipient, UTF text

    void chat(DataInputStream in) throws IOException {
        String to = in.readUTF();
        String text = in.readUTF();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        String time = new SimpleDateFormat("HH:mm ").format(new Date());
        if (to.equals(PARTY_TAB)) {
            List<String> members = World.partyMembers(h);
            if (members.isEmpty()) {
                send(new Msg(GameServer.CHAT).utf(to).utf(time).utf("You are not in a party.").b(1));
            }
            for (String name : members) {
                Session member = World.playing(name);
                if (member != null && member != this) {
                    member.send(new Msg(GameServer.CHAT).utf(to).utf(time).utf(h.name + ": " + text).b(0));
                }
            }
            return;
        }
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
    private void playerMenu(String title, List<String> names) {
        Msg m = new Msg(GameServer.MENU).b(0).utf(title).b(names.size());
        for (String name : names) {
            World.Hero row = World.findHero(name);
            m.i(row.id).utf(row.name).s(row.level);
        }
        send(m.b(2).utf("Chat").utf("Details"));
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
            playerMenu("Friends", World.friends(h));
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

    // ---- cmd -30: short action code, byte extra, byte row; code 39 is the ranking, 55 asks for
    //      the guide's menu, GUIDE is a choice in that menu

    private static final int GUIDE = 56;
    /** The form's item id: the nickname. */
    private static final int NICKNAME_FORM = 1;

    void npcMenu(DataInputStream in) throws IOException {
        int code = in.readShort();
        in.readByte();
        int row = in.readByte();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        if (code == 39) {
            List<World.Hero> top = World.ranking(10);
            Msg m = new Msg(GameServer.RANKING).utf("Ranking").b(top.size());
            for (int i = 0; i < top.size(); i++) {
                m.utf((i + 1) + ". " + top.get(i).name + " - level " + top.get(i).level);
            }
            send(m);
        } else if (code == 55) {
            Msg m = new Msg(GameServer.NPC_MENU).s(GUIDE).b(0).s(-1).utf("Guide: what can I do for you, " + h.name + "?")
                    .b(World.GUIDE_OPTIONS.length);
            for (String option : World.GUIDE_OPTIONS) {
                m.utf(option);
            }
            send(m);
        } else if (code == GUIDE && row == 0) {
            send(new Msg(GameServer.FORM).s(NICKNAME_FORM).s(0).utf("Nickname").utf("Your nickname (now \"" + h.nickname + "\")")
                    .b(1).utf("Nickname").b(0));
        } else if (code == GUIDE && row == 2) {
            List<World.ItemDef> outfits = outfits();
            Msg m = new Msg(GameServer.CHOOSER).b(outfits.size());
            for (World.ItemDef d : outfits) {
                item(m, new World.Item(d, 1));
            }
            send(m);
        } else if (code == GUIDE && row == 3) {
            if (h.giftTaken) {
                toast("You have had your gift.");
                return;
            }
            World.ItemDef gift = World.item(World.GIFT[0]);
            send(item(new Msg(GameServer.OFFER).i(0).utf("Gift").utf("The guide offers you " + World.GIFT[1] + " x "
                    + gift.name + ". Take it?"), new World.Item(gift, World.GIFT[1])).b(World.GIFT[2]));
        } else if (code == GUIDE && row == 4) {
            sendUpgradeItems();
        } else if (code == GUIDE && row == 6) {
            sendCombineItems();
        } else if (code == GUIDE && row == 7) {
            sendQuests();
        } else if (code == GUIDE && row == 8) {
            sendFuseItems();
        } else if (code == GUIDE && row == 9) {
            send(shards(new Msg(GameServer.GAUGE_ITEMS).b(World.STEP)));
        } else if (code == GUIDE && row == 5) {
            send(new Msg(GameServer.INFO_DIALOG).utf("Open the game's web page?").utf(World.WEBSITE));
        } else if (code == GUIDE && row == 10) {
            // each event's invite goes into the inbox (popup type 4); cmd 54 answers it
            for (String[] e : World.EVENTS) {
                send(new Msg(GameServer.POPUP).b(4).utf(e[1]).utf("Event").i(Integer.parseInt(e[2])).i(Integer.parseInt(e[0])));
            }
        } else if (code == GUIDE && row == 1) {
            List<String> names = new ArrayList<>();
            for (Session s : World.onMap(h.mapId, null)) {
                names.add(s.hero().name);
            }
            playerMenu("Players here", names);
        } else {
            GameServer.log("menu action " + code + " not handled");
        }
    }

    // ---- cmd -31: short item id, short group id, byte n, n x UTF field: a filled-in form

    void form(DataInputStream in) throws IOException {
        int item = in.readShort();
        in.readShort();
        int n = in.readByte();
        String[] fields = new String[n];
        for (int i = 0; i < n; i++) {
            fields[i] = in.readUTF().trim();
        }
        World.Hero h = hero();
        if (stage != 2 || h == null || item != NICKNAME_FORM || n != 1) {
            return;
        }
        if (fields[0].length() == 0 || fields[0].length() > 20) {
            send(new Msg(GameServer.OK_DIALOG).utf("Enter a nickname of 1 to 20 letters."));
            return;
        }
        h.nickname = fields[0];
        toast("Your nickname is " + h.nickname + ".");
    }

    // ---- cmd 71: UTF text: a line said in public, shown to everyone on the map (the speaker too)
    //      on their news line

    void say(DataInputStream in) throws IOException {
        String text = in.readUTF();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        Msg line = new Msg(GameServer.TOAST).utf(h.name + ": " + text).b(1);
        for (Session s : World.onMap(h.mapId, null)) {
            s.send(line);
        }
    }

    // ---- cmd -59: byte 0, byte n, n x byte index of an option that is on: the settings panel closed

    void options(DataInputStream in) throws IOException {
        in.readByte();
        int n = in.readByte();
        World.Hero h = hero();
        if (h == null) {
            return;
        }
        boolean[] on = new boolean[h.options.length];
        for (int i = 0; i < n; i++) {
            int index = in.readByte();
            if (index >= 0 && index < on.length) {
                on[index] = true;
            }
        }
        System.arraycopy(on, 0, h.options, 0, on.length);
        toast("Options saved.");
    }

    // ---- cmd 49: byte 0 start a party, -1 open the party list

    void party(DataInputStream in) throws IOException {
        int action = in.readByte();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        if (action == 0) {
            World.startParty(h);
        }
        sendParty(h);
    }

    private void sendParty(World.Hero h) {
        if (h.party == null) {
            toast("You are not in a party.");
            return;
        }
        List<String> members = World.startParty(h);
        Msg m = new Msg(GameServer.PARTY).s(World.findHero(members.get(0)).id).utf("Party").b(members.size());
        for (String name : members) {
            m.utf(name);
        }
        send(m.b(4).utf("Kick").utf("Leave").utf("Disband").utf("Chat"));
    }

    // ---- cmd 34: short player id: ask to join that player's party; his inbox asks him (popup
    //      type 2) and cmd 48 action 2 answers

    void askToJoin(DataInputStream in) throws IOException {
        World.Hero other = World.findHero(in.readShort());
        World.Hero h = hero();
        Session target = other == null ? null : World.playing(other.name);
        if (stage != 2 || h == null) {
            return;
        }
        if (target == null) {
            toast("That player is not here.");
        } else if (!World.askToJoin(other, h)) {
            toast("You are in a party already.");
        } else {
            target.send(new Msg(GameServer.POPUP).b(2).utf(h.name).utf("Party"));
            toast("You asked " + other.name + " to let you into the party.");
        }
    }

    // ---- cmd 48: byte 0 list, 2 + short 1 yes / 0 no + UTF name answer that player's asking to
    //      join, 3 + short row kick that member, 4 disband, 5 leave

    void partyAction(DataInputStream in) throws IOException {
        int action = in.readByte();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        if (action == 0) {
            sendParty(h);
        } else if (action == 2) {
            boolean accept = in.readShort() == 1;
            World.Hero asker = World.findHero(in.readUTF());
            if (!World.answerJoin(h, asker, accept)) {
                return;
            }
            Session s = World.playing(asker.name);
            if (!accept) {
                if (s != null) {
                    s.toast(h.name + " declined.");
                }
                return;
            }
            sendParty(h);
            if (s != null) {
                s.sendParty(asker);
            }
        } else if (action == 3) {
            int row = in.readShort();
            World.Hero member = null;
            synchronized (World.class) {
                if (h.party != null && h.party.get(0).equals(h.name) && row > 0 && row < h.party.size()) {
                    member = World.findHero(h.party.get(row));
                }
            }
            if (member == null) {
                toast("Only the leader can remove a member.");
                return;
            }
            World.leaveParty(member, false);
            Session kicked = World.playing(member.name);
            if (kicked != null) {
                kicked.send(new Msg(GameServer.PARTY).s(-1));
            }
            sendParty(h);
        } else if (action == 4 || action == 5) {
            for (String name : World.leaveParty(h, action == 4)) {
                Session s = World.playing(name);
                if (s != null) {
                    s.send(new Msg(GameServer.PARTY).s(-1));
                    s.toast(action == 4 ? "The party is disbanded." : h.name + " left the party.");
                }
            }
        }
    }

    // ---- cmd 50: byte sub-mode, UTF title, byte option, short row: a choice in a list menu

    /** What the guide lets a player try on: the items that are worn. */
    private static List<World.ItemDef> outfits() {
        List<World.ItemDef> list = new ArrayList<>();
        for (World.ItemDef d : World.ITEMS) {
            if (d.cell() >= 0) {
                list.add(d);
            }
        }
        return list;
    }

    // ---- cmd -124: short item id: the outfit chosen from the guide's list goes into the bag

    void choose(DataInputStream in) throws IOException {
        int id = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        for (World.ItemDef d : outfits()) {
            if (d.id == id) {
                World.give(h, d, 1);
                sendItems();
                toast("You took the " + d.name + ".");
            }
        }
    }

    // ---- cmd 63: int index of the offer taken: the guide's gift, then a notice with its details

    void takeOffer(DataInputStream in) throws IOException {
        int index = in.readInt();
        World.Hero h = hero();
        if (stage != 2 || h == null || index != 0) {
            return;
        }
        World.ItemDef gift = World.item(World.GIFT[0]);
        synchronized (World.class) {
            if (h.giftTaken) {
                return;
            }
            h.giftTaken = true;
        }
        World.give(h, gift, World.GIFT[1]);
        sendItems();
        send(item(new Msg(GameServer.POPUP).b(8).utf("Guide").utf("A gift").i(World.GIFT[1]),
                new World.Item(gift, World.GIFT[1])).utf("Gift").utf("The guide gave you " + World.GIFT[1] + " x "
                + gift.name + ". It is in your bag."));
    }

    private void sendClanInfo(World.Hero h) {
        Msg m = new Msg(GameServer.CLAN_INFO).s(h.clan == null ? -1 : h.clan.id).b(World.CLAN_PAGES.length);
        for (String page : World.CLAN_PAGES) {
            m.utf(page);
        }
        send(m);
    }

    // ---- cmd 66: byte what, byte which: -1 opens the clan panel (a keypad phone asks with cmd 50
    //      action 13 and the page), 15 chats with that member, 14 presses that panel button (0: leave);
    //      2 and 3 are clan invites (clanInvite)

    void clan(DataInputStream in) throws IOException {
        int what = in.readByte();
        if (what == 2 || what == 3) {
            clanInvite(what, in);
            return;
        }
        int which = in.readByte();
        World.Hero h = hero();
        if (stage != 2 || h == null || h.clan == null) {
            return;
        }
        List<String> members = World.clanMembers(h);
        if (what == -1) {
            clanPanel();
        } else if (what == 15 && which >= 0 && which < members.size()) {
            send(new Msg(GameServer.CHAT_OPEN).utf(members.get(which)).utf(""));
        } else if (what == 14 && which == 0) {
            String name = h.clan.name;
            World.leaveClan(h);
            sendClanInfo(h);
            toast("You left the " + name + ".");
        }
    }

    // ---- cmd 54: byte 1 take part (2 later), short event id: the answer to an event invite

    void event(DataInputStream in) throws IOException {
        int answer = in.readByte();
        int id = in.readShort();
        World.Hero h = hero();
        for (String[] e : World.EVENTS) {
            if (stage == 2 && h != null && answer == 1 && Integer.parseInt(e[0]) == id) {
                int level = Integer.parseInt(e[2]);
                if (h.level < level) {
                    send(new Msg(GameServer.OK_DIALOG).utf("The " + e[1] + " needs level " + level + "."));
                } else {
                    toast("You joined the " + e[1] + ".");
                }
            }
        }
    }

    /**
     * [3, UTF name]: a clan member asks that player into his clan, which shows in the player's
     * inbox (popup type 5); [2, short 1 yes / 0 no, UTF inviter]: the inbox entry's answer.
     */
    private void clanInvite(int what, DataInputStream in) throws IOException {
        boolean accept = what == 2 && in.readShort() == 1;
        String name = in.readUTF();
        World.Hero h = hero();
        Session other = World.playing(name);
        if (stage != 2 || h == null) {
            return;
        }
        if (what == 3) {
            if (other == null) {
                toast(name + " is not here.");
            } else if (!World.inviteToClan(other.hero(), h)) {
                toast(h.clan == null ? "You are not in a clan." : other.hero().name + " is in a clan already.");
            } else {
                other.send(new Msg(GameServer.POPUP).b(5).utf(h.name).utf("Clan invite"));
                toast("Clan invite sent to " + other.hero().name + ".");
            }
            return;
        }
        if (!World.answerClanInvite(h, World.findHero(name), accept)) {
            return;
        }
        String news = h.clan != null && accept ? h.name + " joined the " + h.clan.name + "." : h.name + " declined.";
        sendClanInfo(h);
        toast(news);
        if (other != null) {
            other.toast(news);
        }
    }

    private void clanPanel() {
        World.Hero h = hero();
        if (stage != 2 || h == null || h.clan == null) {
            return;
        }
        List<String> members = World.clanMembers(h);
        Msg m = new Msg(GameServer.CLAN).b(2).utf(h.clan.name).b(2).utf("Leader: " + members.get(0))
                .utf("Members: " + members.size()).utf("News").b(1).utf(h.clan.news).b(members.size());
        for (String name : members) {
            World.Hero member = World.findHero(name);
            m.i(member.id).utf(member.name).s(member.level).utf("").i(member.hp).b(World.playing(name) != null ? 1 : 0);
        }
        send(m.b(1).utf("Chat").b(1).utf("Leave"));
    }

    // ---- cmd 32: short player id: that player's details

    void playerInfo(DataInputStream in) throws IOException {
        int id = in.readShort();
        if (stage == 2) {
            sendDetails(World.findHero(id));
        }
    }

    private void sendDetails(World.Hero other) {
        if (other == null) {
            return;
        }
        synchronized (World.class) {
            Msg m = new Msg(GameServer.PLAYER_DETAILS).i(other.id).utf(other.name).s(other.level).i(other.hp)
                    .i(other.maxHp).i(other.mp).i(other.maxMp).b(other.worn.length);
            for (World.Item item : other.worn) {
                if (item == null) {
                    m.b(0);
                } else {
                    item(m.b(1), item);
                }
            }
            send(m);
        }
    }

    void menuChoice(DataInputStream in) throws IOException {
        if (in.available() == 3) {
            int action = in.readByte();
            int row = in.readShort();
            if (action == 13) {
                // a page of the clan, chosen from its list on a keypad phone
                clanPanel();
            } else {
                GameServer.log("cmd 50 action " + action + " " + row + " not handled");
            }
            return;
        }
        in.readByte();
        String title = in.readUTF();
        int option = in.readByte();
        int row = in.readShort();
        if (!title.equals(menuTitle) || row < 0 || row >= menuNames.size()) {
            return;
        }
        if (option == 0) {
            send(new Msg(GameServer.CHAT_OPEN).utf(menuNames.get(row)).utf(""));
        } else if (option == 1) {
            sendDetails(World.findHero(menuNames.get(row)));
        }
    }

    // ---- the character panel: the player's points, bag, worn items and skills

    /** Potions (types 16, 17) go as category 4: the client offers them the quick slots. */
    private static Msg item(Msg m, World.Item item) {
        World.ItemDef d = item.def;
        return m.s(d.id).utf(d.name).s(d.icon).b(d.type).i(d.price).b(0).s(item.quantity).b(0).b(d.type == 16 || d.type == 17 ? 4 : 0).b(0).b(item.level);
    }

    private void sendPanel() {
        World.Hero h = hero();
        Msg skills = new Msg(GameServer.SKILLS).b(World.SKILLS.length);
        for (int i = 0; i < World.SKILLS.length; i++) {
            World.Skill skill = World.SKILLS[i];
            skills.utf(skill.name).b(h.skills[i]).utf(skill.text).b(skill.state).s(skill.icon).b(World.Skill.LEVELS);
            for (int level = 1; level <= World.Skill.LEVELS; level++) {
                skills.i(skill.cooldown).i(skill.duration).i(skill.mana(level)).i(skill.needed(level)).i(level * skill.effect);
            }
        }
        send(skills);
        sendItems();
    }

    /** Gold and points, the bag, the worn cells: what every panel request may change. */
    private void sendItems() {
        World.Hero h = hero();
        synchronized (World.class) {
            Msg points = new Msg(GameServer.POINTS).i((int) h.gold).i(0).s(h.potential).s(h.skillPoints);
            for (int stat : World.shownStats(h)) {
                points.s(stat);
            }
            send(points);
            Msg bag = new Msg(GameServer.BAG).b(h.bag.size());
            for (World.Item item : h.bag) {
                item(bag, item);
            }
            send(bag);
            Msg worn = new Msg(GameServer.WORN).b(h.worn.length);
            for (World.Item item : h.worn) {
                if (item == null) {
                    worn.b(0);
                } else {
                    item(worn.b(1), item);
                }
            }
            send(worn);
            List<World.Item> pieces = pieces();
            Msg list = new Msg(GameServer.EQUIP_LIST).b(pieces.size());
            for (World.Item item : pieces) {
                item(list, item);
            }
            send(list);
        }
    }

    /** Sends the refusal as a dialog, or the changed panel data, hp and mp, and a notice. */
    private void answer(String refusal, String done) {
        if (refusal != null) {
            send(new Msg(GameServer.OK_DIALOG).utf(refusal));
            return;
        }
        sendItems();
        sendStatus(hero());
        toast(done);
    }

    // ---- cmd 33: byte slot of the shop menu, one-based (-1 for the first): the shop's goods,
    //      then its type (a counter shop)

    void shop(DataInputStream in) throws IOException {
        int row = Math.max(0, in.readByte() - 1);
        if (stage != 2 || row >= World.SHOPS.length) {
            return;
        }
        int[] goods = World.SHOPS[row];
        Msg m = new Msg(GameServer.SHOP_GOODS).s(row).b(0).b(goods.length);
        for (int id : goods) {
            item(m, new World.Item(World.item(id), 1));
        }
        send(m);
        send(new Msg(GameServer.SHOP).b(1).b(10));
    }

    // ---- cmd 20: short item id, short shop id, byte tab, byte category, short amount

    void buy(DataInputStream in) throws IOException {
        int id = in.readShort();
        int shop = in.readShort();
        in.readByte();
        in.readByte();
        int amount = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        boolean sold = false;
        for (int i = 0; shop >= 0 && shop < World.SHOPS.length && i < World.SHOPS[shop].length; i++) {
            sold |= World.SHOPS[shop][i] == id;
        }
        answer(sold ? World.buy(h, id, amount) : "That is not sold here.", "Bought " + amount + " " + (sold ? World.item(id).name : "") + ".");
    }

    // ---- cmd 21: byte kind (0 sell, 1 use / put on / take off, 2 drop), short item id

    void useItem(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int id = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        World.ItemDef def = World.item(id);
        String name = def != null ? def.name : "";
        if (kind == 0) {
            answer(World.sell(h, id), "Sold " + name + ".");
        } else if (kind == 1) {
            answer(World.use(h, id), "Used " + name + ".");
        } else if (kind == 2) {
            answer(World.drop(h, id), "Dropped " + name + ".");
        }
    }

    // ---- cmd 30: int item id: a consumable used from a quick slot

    void useQuick(DataInputStream in) throws IOException {
        int id = in.readInt();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        World.ItemDef def = World.item(id);
        answer(def != null && def.cell() < 0 ? World.use(h, id) : "That cannot be used here.", "Used " + (def != null ? def.name : "") + ".");
    }

    // ---- cmd 25: byte kind (1 stat, 0 skill), byte index, short amount

    void spend(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int index = in.readByte();
        int amount = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        String refusal = World.spend(h, kind, index, amount);
        if (refusal == null && kind == 0) {
            sendPanel();
            return;
        }
        answer(refusal, "Points spent.");
    }

    // ---- upgrade ("Cuong Hoa")

    /** What may go into the upgrade panel: the pieces (role -1) and the stones (role 0). */
    private void sendUpgradeItems() {
        World.Hero h = hero();
        List<World.Item> pieces;
        World.Item stones;
        synchronized (World.class) {
            pieces = pieces();
            stones = World.find(h.bag, World.STONE);
        }
        Msg m = new Msg(GameServer.UPGRADE_ITEMS).b(pieces.size() + (stones != null ? 1 : 0));
        for (World.Item piece : pieces) {
            item(m.b(-1), piece);
        }
        if (stones != null) {
            item(m.b(0), stones);
        }
        send(m);
    }

    // ---- cmd 67: byte action (0 the rate, 1 and 4 upgrade), byte stone count, byte n, n x short
    //      item id (the piece, the stones, extras)

    void upgrade(DataInputStream in) throws IOException {
        int action = in.readByte();
        if (action == 5) {
            fuse(in);
            return;
        }
        int count = in.readByte();
        World.Item piece = null;
        World.Hero h = hero();
        for (int n = in.readByte(); n > 0; n--) {
            int id = in.readShort();
            if (piece == null && h != null) {
                piece = World.piece(h, id);
            }
        }
        if (stage != 2 || h == null) {
            return;
        }
        if (piece == null) {
            send(new Msg(GameServer.OK_DIALOG).utf("Choose the piece to upgrade."));
            return;
        }
        if (action == 0) {
            send(new Msg(GameServer.UPGRADE_RATE).utf(World.upgradeRate(piece.level, count) + ",0%").i(World.upgradeCost(piece.level)));
            return;
        }
        boolean[] won = new boolean[1];
        String refusal = World.upgrade(h, piece, count, RANDOM, won);
        if (refusal != null) {
            send(new Msg(GameServer.OK_DIALOG).utf(refusal));
            return;
        }
        sendItems();
        sendUpgradeItems();
        send(new Msg(GameServer.UPGRADE_RESULT).b(won[0] ? 0 : 1));
        toast(won[0] ? piece.def.name + " is now +" + piece.level + "." : "The upgrade failed.");
    }

    // ---- fusing pieces

    /** The held pieces of level 4 or more, the ones the client's fuse rule takes: opens the fuse panel. */
    private void sendFuseItems() {
        List<World.Item> pieces = new ArrayList<>();
        synchronized (World.class) {
            for (World.Item item : hero().worn) {
                if (item != null && item.level >= 4) {
                    pieces.add(item);
                }
            }
            for (World.Item item : hero().bag) {
                if (item.level >= 4) {
                    pieces.add(item);
                }
            }
        }
        Msg m = new Msg(GameServer.FUSE_ITEMS).b(pieces.size());
        for (World.Item piece : pieces) {
            item(m, piece);
        }
        send(m);
    }

    // ---- cmd 67 action 5: short main id, short base id, short extra id (-1 none)

    private void fuse(DataInputStream in) throws IOException {
        int mainId = in.readShort();
        int baseId = in.readShort();
        int extraId = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        String refusal = World.fuse(h, mainId, baseId, extraId);
        if (refusal != null) {
            send(new Msg(GameServer.OK_DIALOG).utf(refusal));
            return;
        }
        sendItems();
        sendFuseItems();
        send(new Msg(GameServer.FUSE_RESULT));
        toast(World.item(mainId).name + " is fused.");
    }

    // ---- cmd -21: byte 1, short item id: a piece of the equipment upgrade list goes up a level for gold

    void refine(DataInputStream in) throws IOException {
        int action = in.readByte();
        int id = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null || action != 1) {
            return;
        }
        World.ItemDef def = World.item(id);
        answer(World.refine(h, id), (def != null ? def.name : "") + " is upgraded.");
    }

    /** The pieces held, worn first (the caller holds the World lock). */
    private List<World.Item> pieces() {
        List<World.Item> pieces = new ArrayList<>();
        for (World.Item item : hero().worn) {
            if (item != null) {
                pieces.add(item);
            }
        }
        for (World.Item item : hero().bag) {
            if (item.def.cell() >= 0) {
                pieces.add(item);
            }
        }
        return pieces;
    }

    // ---- cmd 70: byte action: 0 fills the six-slot gauge with STEP of each shard kind listed
    //      (a rainbow gem, as combining); 1 (short base id) and 2 (a base and six materials) need
    //      finished materials, which the item layout cannot mark

    void gauge(DataInputStream in) throws IOException {
        int action = in.readByte();
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        if (action != 0) {
            GameServer.log("cmd 70 action " + action + " not handled");
            return;
        }
        List<Integer> ids = new ArrayList<>();
        List<Integer> amounts = new ArrayList<>();
        synchronized (World.class) {
            for (World.Item item : h.bag) {
                if (item.def.type == 31) {
                    ids.add(item.def.id);
                    amounts.add(World.STEP);
                }
            }
        }
        String refusal = World.combine(h, ids, amounts);
        if (refusal != null) {
            send(new Msg(GameServer.OK_DIALOG).utf(refusal));
            return;
        }
        sendItems();
        send(shards(new Msg(GameServer.GAUGE_ITEMS).b(World.STEP)));
        send(new Msg(GameServer.COMBINE_RESULT).b(0));
        toast("You made a " + World.item(World.GEM).name + ".");
    }

    // ---- combining shards

    /** byte step, the shards the player holds: opens the combining panel on them. */
    private void sendCombineItems() {
        send(shards(new Msg(GameServer.COMBINE_ITEMS).b(World.STEP)));
    }

    /** Adds byte n, n x item: the shards the player holds. */
    private Msg shards(Msg m) {
        List<World.Item> shards = new ArrayList<>();
        synchronized (World.class) {
            for (World.Item item : hero().bag) {
                if (item.def.type == 31) {
                    shards.add(item);
                }
            }
        }
        m.b(shards.size());
        for (World.Item shard : shards) {
            item(m, shard);
        }
        return m;
    }

    // ---- cmd 68: byte n, n x (short item id, byte amount): shards to combine

    void combine(DataInputStream in) throws IOException {
        List<Integer> ids = new ArrayList<>();
        List<Integer> amounts = new ArrayList<>();
        for (int n = in.readByte(); n > 0 && in.available() >= 3; n--) {
            ids.add((int) in.readShort());
            amounts.add((int) in.readByte());
        }
        World.Hero h = hero();
        if (stage != 2 || h == null) {
            return;
        }
        String refusal = World.combine(h, ids, amounts);
        if (refusal != null) {
            send(new Msg(GameServer.OK_DIALOG).utf(refusal));
            return;
        }
        sendItems();
        sendCombineItems();
        send(new Msg(GameServer.COMBINE_RESULT).b(0));
        toast("You made a " + World.item(World.GEM).name + ".");
    }

    // ---- quest pages

    /**
     * Two tabs of pages: the quests on offer (category 2, with an accept button) and those taken
     * (category 1). A page is byte category, short id, int sub id, int length (non-zero: a page to
     * show), UTF name, UTF text.
     */
    private void sendQuests() {
        World.Hero h = hero();
        List<String[]> offered = new ArrayList<>();
        List<String[]> taken = new ArrayList<>();
        synchronized (World.class) {
            for (String[] q : World.QUESTS) {
                (h.quests.contains(Integer.parseInt(q[0])) ? taken : offered).add(q);
            }
        }
        Msg m = new Msg(GameServer.INFO_PAGES).b(2);
        questTab(m, "Offered", offered, 2);
        questTab(m, "Taken", taken, 1);
        send(m);
    }

    /** state 2: offered (the client offers accept), 1: taken; the client reads it as the page's kind and its state. */
    private static void questTab(Msg m, String title, List<String[]> quests, int state) {
        m.utf(title).b(quests.size());
        for (String[] q : quests) {
            m.b(state).s(Integer.parseInt(q[0])).i(0).i(state).utf(q[1]).utf(q[2]);
        }
    }

    // ---- cmd 27: byte action (2 accept), short id, short sub id: a quest page's request

    void pageRequest(DataInputStream in) throws IOException {
        int action = in.readByte();
        int id = in.readShort();
        World.Hero h = hero();
        if (stage != 2 || h == null || action != 2) {
            return;
        }
        if (!World.takeQuest(h, id)) {
            send(new Msg(GameServer.OK_DIALOG).utf("You cannot take that quest."));
            return;
        }
        sendQuests();
        toast("Quest taken: " + World.QUESTS[id - 1][1] + ".");
    }
}

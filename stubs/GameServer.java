import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain stand-in for the game's server, which can't be had. It listens on 127.0.0.1 (port from
 * the first argument, 19128 by default), speaks the framing and the -40 key exchange of the
 * client's PacketReader and NetworkClient, keeps its accounts and characters in memory (World)
 * and answers with the messages the client's dispatcher (PacketDispatcher) reads. Every answer is
 * built from what the client sent and what the server holds: maps from GameMap descriptions,
 * monster and effect data from SpriteData descriptions, the player's data from his record.
 *
 * Run: javac -d target/stubs stubs/*.java && java -cp target/stubs GameServer 19128
 */
public final class GameServer {
    /** Reads one client message (cmd id) for a session. */
    interface Handler {
        void handle(Session session, DataInputStream in) throws IOException;
    }

    /* Server -> client ids. Those marked "dispatcher" are PacketDispatcher's constants; the others
     * are this server's proposal for messages the dispatcher has no id for yet. */
    /** byte n, n raw key bytes; plain framing (dispatcher KEY). */
    static final int KEY = -40;
    /** UTF account name, UTF password: the account logged in (a guest's made-up one too). */
    static final int ACCOUNT = 1;
    /** short map id, map bytes in MapManager.loadMap's layout (dispatcher MAP). */
    static final int MAP = 2;
    /** int id, UTF name, byte class, byte body tab, short level, int hp, int maxHp, int mp,
     * int maxMp, long gold, short x, short y: the player's own character. */
    static final int PLAYER_INFO = 3;
    /** int actor id, short x, short y: a player moved (also echoed to the mover). */
    static final int ACTOR_MOVE = 4;
    /** int id, UTF name, byte class, byte body tab, short level, short x, short y: a player on the map. */
    static final int ACTOR_ADD = 5;
    /** short id, short template id, short level, int hp, int maxHp, short x, short y: a monster. */
    static final int MONSTER_ADD = 6;
    /** short monster id, int attacker id, int damage: a hit the monster takes; at 0 hp it dies (dispatcher MONSTER_HIT). */
    static final int MONSTER_HIT = 75;
    /** int actor id: a player left the map. */
    static final int ACTOR_REMOVE = 9;
    /** (empty) the map has arrived: the loading screen may send 12 (dispatcher LOADING_DONE). */
    static final int LOADING_DONE = 12;
    /** (empty) the account has no character: open character creation (SelectionScreen). */
    static final int CREATE_CHARACTER = 14;
    /** UTF user, UTF time, UTF text, byte type: a line in that user's conversation (dispatcher CHAT). */
    static final int CHAT = -73;
    /** byte piece, PNG bytes of that 256 px piece of the current map (dispatcher MAP_PIECE). */
    static final int MAP_PIECE = -74;
    /** short effect id, data in EffectDataLoader.parse's layout (dispatcher EFFECT_DATA). */
    static final int EFFECT_DATA = -52;
    /** short template id, data in EffectData's layout, for MonsterTemplate.parseData (dispatcher MONSTER_DATA). */
    static final int MONSTER_DATA = -53;
    /** short template id, UTF name, short type id (dispatcher MONSTER_TEMPLATE). */
    static final int MONSTER_TEMPLATE = 100;
    /** byte sub-mode, UTF title, byte n, n x row, byte m, m x UTF option label; a sub-mode 0 row
     * is a player (int id, UTF name, short level), a sub-mode 1 row UTF name, byte icon (dispatcher MENU). */
    static final int MENU = 50;
    /** UTF text, byte type (0 bubble): a notice line (dispatcher TOAST). */
    static final int TOAST = 71;
    /** UTF user, UTF text: opens the conversation with that user (dispatcher CHAT_OPEN). */
    static final int CHAT_OPEN = 74;
    /** byte type, UTF name, UTF label (type 4 adds int level, int amount): a notice in the
     * inbox; type 1 is a friend request from name, 5 an invite into name's clan, 4 an invite to
     * the event name (level needed, event id) (dispatcher POPUP). */
    static final int POPUP = 101;
    /** UTF text: a dialog with an OK button (dispatcher OK_DIALOG). */
    static final int OK_DIALOG = 73;
    /** UTF text, UTF url: a dialog whose OK opens the link (dispatcher INFO_DIALOG). */
    static final int INFO_DIALOG = 72;

    /** short shop row, byte tab, byte n, n x item: the goods of the shop the player asked for. */
    static final int SHOP_GOODS = 83;
    /** byte n, n shop type bytes (dispatcher SHOP): opens the panel on that shop. */
    static final int SHOP = 22;
    /** int gold, int second currency, short stat points, short skill points. */
    static final int POINTS = 80;
    /** byte n, n x item: the bag. An item is short id, UTF name, short icon, byte type, int price,
     * byte currency, short quantity, byte equip type, byte category, byte rarity, byte level. */
    static final int BAG = 81;
    /** byte n cells, each byte 0 (empty) or 1 followed by an item: the worn items. */
    static final int WORN = 82;
    /** byte n, n x (UTF name, byte level, UTF text, byte state, short icon, byte m, m levels of int
     * cooldown ms, int duration ms, int mana, int level needed, int effect): the skills. */
    static final int SKILLS = 84;
    /** int character id, int attacker id, int damage, int hp left: a hit on a player (dispatcher PLAYER_HIT). */
    static final int PLAYER_HIT = 115;
    /** int hp, int mp: the player's own, after a cast or an item's use (dispatcher STATUS). */
    static final int STATUS = 116;
    /** short monster id, byte n, n x (int character id, int damage): a monster attacks (dispatcher MONSTER_ATTACK). */
    static final int MONSTER_ATTACK = 117;
    /** byte n, n x (byte role, item): the upgrade panel's pieces (role -1) and stones (role 0); opens it. */
    static final int UPGRADE_ITEMS = 85;
    /** UTF chance ("40,0%"), int gold cost: the rate of the upgrade the client composes. */
    static final int UPGRADE_RATE = 86;
    /** byte 0 the upgrade worked, 1 it failed. */
    static final int UPGRADE_RESULT = 87;
    /** byte step, byte n, n x item: the shards to combine; opens the combining panel. */
    static final int COMBINE_ITEMS = 88;
    /** byte 0 combined: the panel plays its wheel. */
    static final int COMBINE_RESULT = 89;
    /** byte tabs, per tab UTF title, byte n, n pages (see Session.sendQuests): the info / quest pages; opens them. */
    static final int INFO_PAGES = 90;
    /** byte n, n x item: the pieces that may be fused (level 10 and up the base, 4 to 9 the main); opens the fuse panel. */
    static final int FUSE_ITEMS = 91;
    /** (empty) the fuse worked: the panel shows the base and extra flowing into the main piece. */
    static final int FUSE_RESULT = 92;
    /** byte step, byte n, n x item: the six-slot gauge's materials; opens the gauge panel. Its result is COMBINE_RESULT. */
    static final int GAUGE_ITEMS = 93;
    /** byte n, n x item: the pieces held (worn first), the panel's equipment upgrade list. */
    static final int EQUIP_LIST = 94;

    /** UTF title, byte n, n x UTF row: a ranking list (dispatcher RANKING). */
    static final int RANKING = 60;
    /** short action code, byte extra, short item id, UTF title, byte n, n x UTF option: an NPC's
     * menu; the choice comes back as cmd -30 with that action code (dispatcher NPC_MENU). */
    static final int NPC_MENU = 61;
    /** byte n, n x (UTF name, boolean on): the player's server options (dispatcher OPTION_NAMES). */
    static final int OPTION_NAMES = 62;
    /** short party id, then unless it is -1 (no party): UTF title, byte n, n x UTF member, byte m,
     * m x UTF action (action i is the client's party command i + 1: kick, leave, disband, chat)
     * (dispatcher PARTY). */
    static final int PARTY = 63;
    /** short item id, short group id, UTF caption, UTF prompt, byte n, n x (UTF label, byte mode):
     * a form the client answers with cmd -31 (dispatcher OPTIONS). */
    static final int FORM = -31;
    /** byte n, n x item: one to choose, shown on the player; cmd -124 answers (dispatcher CHOOSER). */
    static final int CHOOSER = 64;
    /** int index, UTF title, UTF text, item, byte rating: an offer; cmd 63 takes it (dispatcher OFFER). */
    static final int OFFER = 65;
    /** int id, UTF name, short level, int hp, int maxHp, int mp, int maxMp, byte n, n x (byte 0 or
     * 1 and an item): another player's details (dispatcher PLAYER_DETAILS). */
    static final int PLAYER_DETAILS = 66;
    /** short clan id (-1 none), byte n, n x UTF page: the player's clan (dispatcher CLAN_INFO). */
    static final int CLAN_INFO = 67;
    /** byte n, n x (UTF title, byte m, m x UTF line), byte n, n x member (int id, UTF name, short
     * level, UTF class, int hp, byte online), byte n, n x UTF option, byte n, n x UTF button: the
     * clan panel (dispatcher CLAN). */
    static final int CLAN = 68;

    /** Client -> server handlers by cmd id (index cmd & 255). */
    static final Handler[] HANDLERS = new Handler[256];

    static {
        on(-1, Session::heartbeat);
        on(1, Session::login);
        on(14, Session::createCharacter);
        on(12, Session::loadingReady);
        on(4, Session::move);
        on(23, Session::attackMonster);
        on(18, Session::attackPlayer);
        on(7, Session::selectPlayer);
        on(28, Session::castSkill);
        on(-52, Session::dataRequest);
        on(100, Session::templateRequest);
        on(-74, Session::mapPiece);
        on(-73, Session::chat);
        on(101, Session::social);
        on(-30, Session::npcMenu);
        on(50, Session::menuChoice);
        on(33, Session::shop);
        on(20, Session::buy);
        on(21, Session::useItem);
        on(30, Session::useQuick);
        on(25, Session::spend);
        on(67, Session::upgrade);
        on(68, Session::combine);
        on(27, Session::pageRequest);
        on(70, Session::gauge);
        on(-21, Session::refine);
        on(71, Session::say);
        on(-59, Session::options);
        on(-31, Session::form);
        on(49, Session::party);
        on(48, Session::partyAction);
        on(34, Session::askToJoin);
        on(-124, Session::choose);
        on(63, Session::takeOffer);
        on(32, Session::playerInfo);
        on(66, Session::clan);
        on(54, Session::event);
    }

    static void on(int cmd, Handler handler) {
        HANDLERS[cmd & 255] = handler;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19128;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(new Session(socket)).start();
        }
    }

    static void log(String text) {
        System.out.println("[server] " + text);
    }
}

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain stand-in for the game's server, which can't be had. It listens on 127.0.0.1 (port from
 * the first argument, 19128 by default), speaks the framing and the -40 key exchange of the
 * client's StreamReader2 and NetworkClient, keeps its accounts and characters in memory (World)
 * and answers with the messages the client's dispatcher (PacketHandler2) reads. Every answer is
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

    /* Server -> client ids. Those marked "dispatcher" are PacketHandler2's constants; the others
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
    /** byte sub-mode, UTF title, byte n, n x UTF row, byte m, m x UTF option label (dispatcher MENU). */
    static final int MENU = 50;
    /** UTF text, byte type (0 bubble): a notice line (dispatcher TOAST). */
    static final int TOAST = 71;
    /** UTF user, UTF text: opens the conversation with that user (dispatcher CHAT_OPEN). */
    static final int CHAT_OPEN = 74;
    /** byte type, UTF name, UTF label (type 4 adds int level, int amount): a notice in the
     * inbox; type 1 is a friend request from name (dispatcher POPUP). */
    static final int POPUP = 101;
    /** UTF text: a dialog with an OK button (dispatcher OK_DIALOG). */
    static final int OK_DIALOG = 73;

    /** Client -> server handlers by cmd id (index cmd & 255). */
    static final Handler[] HANDLERS = new Handler[256];

    static {
        on(-1, Session::heartbeat);
        on(1, Session::login);
        on(14, Session::createCharacter);
        on(12, Session::loadingReady);
        on(4, Session::move);
        on(-52, Session::dataRequest);
        on(100, Session::templateRequest);
        on(-74, Session::mapPiece);
        on(-73, Session::chat);
        on(101, Session::social);
        on(-30, Session::npcMenu);
        on(50, Session::menuChoice);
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

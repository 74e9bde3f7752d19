package unnamed;

import code.main.MainCanvas;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Listener of the connection: hands each server message to the code that reads it, and brings
 * the player back to the menu when the link is lost or cannot be made.
 */
public class PacketDispatcher {
    /** Server message ids; -40 (the key) is read by PacketReader itself. */
    public static final byte KEY = -40;
    /** The account logged in (a guest's made-up one too), the own character, players and monsters. */
    public static final byte ACCOUNT = 1;
    public static final byte PLAYER_INFO = 3;
    public static final byte ACTOR_MOVE = 4;
    public static final byte ACTOR_ADD = 5;
    public static final byte MONSTER_ADD = 6;
    public static final byte ACTOR_REMOVE = 9;
    /** The account has no character yet: character creation opens. */
    public static final byte CREATE_CHARACTER = 14;
    public static final byte MAP = 2;
    /**
     * Saved to storage and loaded by the next paint, not kept in memory.
     */
    public static final byte MAP_PIECE = -74;
    public static final byte EFFECT_DATA = -52;
    public static final byte MONSTER_DATA = -53;
    public static final byte MONSTER_TEMPLATE = 100;
    public static final byte LOADING_DONE = 12;
    public static final byte COUNTDOWN = 13;
    /**
     * Arms the timer after which the menu logs in again by itself.
     */
    public static final byte RELOGIN = 8;
    public static final byte OPTIONS = -31;
    public static final byte MENU = 50;
    public static final byte POPUP = 101;
    public static final byte SHOP = 22;
    /**
     * Replaces the whole PacketHandler.serverShorts array.
     */
    public static final byte SERVER_SHORTS = 40;
    public static final byte IMAGE_VERSION = 41;
    public static final byte CHAT = -73;
    public static final byte CHAT_OPEN = 74;
    public static final byte TOAST = 71;
    public static final byte INFO_DIALOG = 72;
    public static final byte OK_DIALOG = 73;
    /** A hit on a monster: the damage shown and taken off its hp; at 0 it dies. */
    public static final byte MONSTER_HIT = 75;
    /** A hit on a player: his hp left and the damage shown; at 0 he falls. */
    public static final byte PLAYER_HIT = 115;
    /** The own character's hp and mp, after a cast. */
    public static final byte STATUS = 116;
    /**
     * short monster id, byte n, n x (int player id, int damage): the monster attacks those players
     * (the own character among them): it walks up and shows the damage as it hits; the hp left
     * comes apart (STATUS).
     */
    public static final byte MONSTER_ATTACK = 117;
    /** The character panel's data (Highlighter): points, bag, worn items, shop goods, skills. */
    public static final byte POINTS = 80;
    public static final byte BAG = 81;
    public static final byte WORN = 82;
    public static final byte SHOP_GOODS = 83;
    public static final byte SKILLS = 84;
    public static final byte UPGRADE_ITEMS = 85;
    public static final byte UPGRADE_RATE = 86;
    public static final byte UPGRADE_RESULT = 87;
    public static final byte COMBINE_ITEMS = 88;
    public static final byte COMBINE_RESULT = 89;
    public static final byte INFO_PAGES = 90;
    /** The fuse panel's pieces (opens it) and its result. */
    public static final byte FUSE_ITEMS = 91;
    public static final byte FUSE_RESULT = 92;
    /** The six-slot gauge's materials (opens it; its result is COMBINE_RESULT) and the equipment upgrade list. */
    public static final byte GAUGE_ITEMS = 93;
    public static final byte EQUIP_LIST = 94;
    public static final byte RANKING = 60;
    public static final byte NPC_MENU = 61;
    public static final byte OPTION_NAMES = 62;
    public static final byte PARTY = 63;
    public static final byte CHOOSER = 64;
    public static final byte OFFER = 65;
    public static final byte PLAYER_DETAILS = 66;
    public static final byte CLAN_INFO = 67;
    public static final byte CLAN = 68;

    /**
     * Message types not listed here are ignored, and their payload is closed unread.
     */
    public void handlePacket(RecordBuffer message) throws IOException {
        DataInputStream in = message.getReader();
        switch (message.type) {
            case ACCOUNT:
                PacketHandler.readAccount(in);
                break;
            case CREATE_CHARACTER:
                // Carries no payload.
                SelectionScreen.getInstance().reset();
                break;
            case PLAYER_INFO:
                PacketHandler.readPlayerInfo(in);
                break;
            case ACTOR_MOVE:
                PacketHandler.readActorMove(in);
                break;
            case ACTOR_ADD:
                PacketHandler.readActorAdd(in);
                break;
            case MONSTER_ADD:
                PacketHandler.readMonsterAdd(in);
                break;
            case MONSTER_HIT:
                PacketHandler.readMonsterHit(in);
                break;
            case PLAYER_HIT:
                PacketHandler.readPlayerHit(in);
                break;
            case STATUS:
                PacketHandler.readStatus(in);
                break;
            case MONSTER_ATTACK:
                PacketHandler.readMonsterAttack(in);
                break;
            case ACTOR_REMOVE:
                // The payload is just the int id.
                PacketHandler.removeActor(in.readInt());
                break;
            case MAP:
                PacketHandler.readMap(in);
                break;
            case MAP_PIECE:
                PacketHandler.readMapPiece(in);
                break;
            case EFFECT_DATA:
                PacketHandler.readEffectData(in);
                break;
            case MONSTER_DATA:
                PacketHandler.readMonsterData(in);
                break;
            case MONSTER_TEMPLATE:
                PacketHandler.readMonsterTemplate(in);
                break;
            case LOADING_DONE:
                // Carries no payload; it only sets the flag the loading screen waits on.
                LoadingScreen.getInstance().ready = true;
                break;
            case COUNTDOWN:
                PacketHandler.readCountdown(in);
                break;
            case RELOGIN:
                PacketHandler.readRelogin(in);
                break;
            case OPTIONS:
                PacketHandler.readOptions(in);
                break;
            case MENU:
                PacketHandler.readMenu(in);
                break;
            case POPUP:
                PacketHandler.readPopup(in);
                break;
            case SHOP:
                PacketHandler.readShop(in);
                break;
            case SERVER_SHORTS:
                PacketHandler.readServerShorts(in);
                break;
            case IMAGE_VERSION:
                PacketHandler.imageVersion = in.readByte();
                break;
            case CHAT:
                PacketHandler.readChat(in);
                break;
            case CHAT_OPEN:
                PacketHandler.readChatOpen(in);
                break;
            case TOAST:
                // Java evaluates arguments left to right, so the reads follow the wire order: the
                // UTF text, then the byte.
                MainCanvas.showToast(in.readUTF(), in.readByte());
                break;
            case INFO_DIALOG:
                // Title and text are read in argument order.
                MainCanvas.showInfoDialog(in.readUTF(), in.readUTF());
                break;
            case OK_DIALOG:
                MainCanvas.showOkDialog(in.readUTF());
                break;
            case POINTS:
                PacketHandler.readPoints(in);
                break;
            case BAG:
                PacketHandler.readBag(in);
                break;
            case WORN:
                PacketHandler.readWorn(in);
                break;
            case SHOP_GOODS:
                PacketHandler.readShopGoods(in);
                break;
            case SKILLS:
                PacketHandler.readSkills(in);
                break;
            case UPGRADE_ITEMS:
                PacketHandler.readUpgradeItems(in);
                break;
            case UPGRADE_RATE:
                // A UTF string and then an int, stored as they come.
                Highlighter.currentItems = in.readUTF();
                Highlighter.goldAmount = in.readInt();
                break;
            case UPGRADE_RESULT:
                Highlighter.getInstance().resetForMode(in.readByte());
                break;
            case COMBINE_ITEMS:
                PacketHandler.readCombineItems(in);
                break;
            case COMBINE_RESULT:
                // A result byte of 0 selects wheel value 0, and any other byte selects 236.
                Highlighter.getInstance().initWheel(in.readByte() == 0 ? 0 : 236, 0);
                break;
            case INFO_PAGES:
                PacketHandler.readInfoPages(in);
                break;
            case FUSE_ITEMS:
                PacketHandler.readFuseItems(in);
                break;
            case FUSE_RESULT:
                // Carries no payload.
                Highlighter.getInstance().initDialog();
                break;
            case GAUGE_ITEMS:
                PacketHandler.readGaugeItems(in);
                break;
            case EQUIP_LIST:
                Highlighter.equipList2 = PacketHandler.readItems(in);
                break;
            case RANKING:
                PacketHandler.readRanking(in);
                break;
            case NPC_MENU:
                PacketHandler.readNpcMenu(in);
                break;
            case OPTION_NAMES:
                PacketHandler.readOptionNames(in);
                break;
            case PARTY:
                PacketHandler.readParty(in);
                break;
            case CHOOSER:
                PacketHandler.readChooser(in);
                break;
            case OFFER:
                PacketHandler.readOffer(in);
                break;
            case PLAYER_DETAILS:
                PacketHandler.readPlayerDetails(in);
                break;
            case CLAN_INFO:
                PacketHandler.readClanInfo(in);
                break;
            case CLAN:
                PacketHandler.readClan(in);
                break;
        }
        // Runs for every message that was read without an exception, known or not.
        message.close();
    }

    /**
     * The link dropped with no message just before it, sending failed or the connection could not
     * be made: the player is told, OK goes to the menu.
     */
    public void onTimeout() {
        // The empty-label button sends command 1 to MainCanvas.instance.
        MainCanvas.showSingleButtonDialog(Strings.timeoutLabel, new Button("", MainCanvas.instance, 1));
    }

    /** The server closed the link right after a message, which stays on screen over the menu. */
    public void onReady() {
        // The link is dropped before the menu is entered.
        NetworkClient.getInstance().disconnect();
        MenuScreen.getInstance().onEnter();
    }
}

package unnamed;

import code.main.MainCanvas;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Listener of the connection: hands each server message to the code that reads it, and brings
 * the player back to the menu when the link is lost or cannot be made.
 */
public class PacketHandler2 {
    /** Server message ids; -40 (the key) is read by StreamReader2 itself. */
    public static final byte KEY = -40;
    public static final byte MAP = 2;
    public static final byte MAP_PIECE = -74;
    public static final byte EFFECT_DATA = -52;
    public static final byte MONSTER_DATA = -53;
    public static final byte MONSTER_TEMPLATE = 100;
    public static final byte LOADING_DONE = 12;
    public static final byte COUNTDOWN = 13;
    public static final byte RELOGIN = 8;
    public static final byte OPTIONS = -31;
    public static final byte MENU = 50;
    public static final byte POPUP = 101;
    public static final byte SHOP = 22;
    public static final byte SERVER_SHORTS = 40;
    public static final byte IMAGE_VERSION = 41;
    public static final byte CHAT = -73;
    public static final byte CHAT_OPEN = 74;
    public static final byte TOAST = 71;
    public static final byte INFO_DIALOG = 72;
    public static final byte OK_DIALOG = 73;

    public void handlePacket(RecordBuffer message) throws IOException {
        DataInputStream in = message.getReader();
        switch (message.type) {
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
                MainCanvas.showToast(in.readUTF(), in.readByte());
                break;
            case INFO_DIALOG:
                MainCanvas.showInfoDialog(in.readUTF(), in.readUTF());
                break;
            case OK_DIALOG:
                MainCanvas.showOkDialog(in.readUTF());
                break;
        }
        message.close();
    }

    /** The link dropped with no message just before it: the player is told, OK goes to the menu. */
    public void onTimeout() {
        lost();
    }

    /** The server closed the link right after a message, which stays on screen over the menu. */
    public void onReady() {
        NetworkClient.getInstance().disconnect();
        MenuScreen.getInstance().onEnter();
    }

    /** Sending failed. */
    public static void shutdown() {
        lost();
    }

    /** The connection could not be made. */
    public static void clear() {
        lost();
    }

    private static void lost() {
        MainCanvas.showSingleButtonDialog(Strings.timeoutLabel, new Button("", MainCanvas.instance, 1));
    }
}

/*
 * Runs the game's single canvas. It sets up screen metrics, the soft-key layout and the shared
 * screens, and turns raw key and pointer events into per-slot flag arrays. Each tick it advances
 * the message marquees, the popup layers and the current screen, then clears the one-tick flags.
 * Screens read input through the static arrays and helpers such as consumeKeyPress and
 * isPointerHit, so the flags set by the event callbacks must last until updateGame has let the
 * screens handle them. paint stacks the current screen, the item menu panel and several popups.
 * Every dialog reuses one MessageBox, shown by assigning it to overlay, and its buttons report
 * back through onEvent.
 */
package code.main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.BaseScreen;
import unnamed.OverlayDialog;
import unnamed.Button;
import unnamed.ChatLog;
import unnamed.ChatPanel;
import unnamed.Config;
import unnamed.Constants;
import unnamed.FontSet;
import unnamed.Fonts;
import unnamed.Handler;
import unnamed.Highlighter;
import unnamed.ImageCache;
import unnamed.ImageEntry;
import unnamed.ItemEntry;
import unnamed.ItemList;
import unnamed.ItemMenu;
import unnamed.Layout;
import unnamed.LoginScreen;
import unnamed.MenuScreen;
import unnamed.Monster;
import unnamed.MessageBar;
import unnamed.MessageBox;
import unnamed.NetworkClient;
import unnamed.OptionDialog;
import unnamed.OptionsScreen;
import unnamed.PacketHandler;
import unnamed.PaperPanel;
import unnamed.Platform;
import unnamed.PlaceholderView;
import unnamed.PopupQueue;
import unnamed.Player;
import unnamed.RankScreen;
import unnamed.ScrollMenu;
import unnamed.ScaledGraphics;
import unnamed.Settings;
import unnamed.Strings;
import unnamed.TextBlock;
import unnamed.TextEntry;
import unnamed.Animations;
import unnamed.GameScreen;

/**
 * Keeps its shared state in static fields, with instance pointing at the most recently built
 * canvas, so other classes reach input, screens and dialogs without holding a reference.
 */
public final class MainCanvas extends Config implements Handler {
    public static MainCanvas instance;
    public static int tileSize;
    /**
     * One slot per logical key: 0–9 for the keypad digits, 10 for '*', 11 for '#', and 12 and 13
     * for the two soft-key code pairs. Slots 2, 4, 6, 8 and 5 are also used by the up, left,
     * right, down and fire game actions. keyHeld is a one-tick press flag: keyPressed sets it, and
     * consumeKeyPress or the end of every updateGame clears it.
     */
    public static boolean[] keyHeld = new boolean[14];
    /**
     * Set when a slot's key goes up; this class only ever sets it, never clears it.
     */
    public static boolean[] keyReleased = new boolean[14];
    /**
     * Stays true from press to release, so it reports a key held across several ticks.
     */
    public static boolean[] keyDown = new boolean[14];
    /**
     * Pointer state has two slots, but the event handlers write only slot 0. pointerStartX and
     * pointerStartY keep where the current press began, so isPointerNearStart can tell a tap from
     * a drag.
     */
    public static int[] pointerX = new int[2];
    public static int[] pointerY = new int[2];
    public static int[] pointerStartX = new int[2];
    public static int[] pointerStartY = new int[2];
    /**
     * pointerPressed stays true while the pointer is down. pointerActive marks a press on a
     * touchable screen or any release, and it is cleared every tick, as is pointerReleased.
     */
    public static boolean[] pointerPressed = new boolean[2];
    public static boolean[] pointerActive = new boolean[2];
    public static boolean[] pointerReleased = new boolean[2];
    private static boolean[] pointerDragged = new boolean[2];
    /**
     * Counts updateGame ticks and wraps to 0 once it passes 10000, so it stays in 0..10000.
     */
    public static int tickCounter;
    /**
     * List row height in pixels. The constructor raises it for touch or wide screens and caps it
     * at 24 on screens under 240 pixels tall.
     */
    public static int rowHeight = 20;
    public static int gap;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * True when getKeyCode(FIRE) yields -20; the key handlers then remap the device's codes to the
     * ones the rest of the code expects.
     */
    private static boolean softKeysSwapped;
    /**
     * The screen painted first and updated last each tick; while it is null, no screen is drawn or
     * updated.
     */
    public static BaseScreen currentScreen;
    public static PopupQueue mainMenu;
    public static GameScreen playScreen;
    public static Random random = new Random(Platform.currentTimeMillis());
    public static Animations animations;
    public static ItemMenu dialogBox;
    /** The strip of an NPC's menu options. */
    public static ScrollMenu npcMenu;
    public static OptionsScreen particles;
    public static LoginScreen listScreen;
    /**
     * The popup that receives keys after the current screen and blocks the extra handleInput
     * passes. Dialogs set it to messageBox, and onEvent sets it back to null.
     */
    public static OverlayDialog overlay;
    public static RankScreen rankScreen;
    /**
     * One shared box serves every dialog, so opening a new dialog replaces whatever the previous
     * one showed.
     */
    private static MessageBox messageBox = new MessageBox();
    public static OptionDialog helpScreen;
    /**
     * While true, key presses and releases are ignored and paint draws the logo on top of
     * everything.
     */
    public static boolean loading;
    public static Image logo;
    public static boolean musicOn;
    private static boolean threadStarted;
    public static boolean pointerEnabled;
    public static boolean smallScreen;
    private int clearRmsValue;
    public static int itemWidth;
    public static ChatPanel battle;
    public static PacketHandler resources;
    public static MessageBar speechBubble;
    /**
     * Target handed to Platform.openUrl when the button with id 2 from showInfoDialog is chosen.
     */
    private static String pendingText;
    private static String[] resourceKeys;
    private ScaledGraphics screenGraphics = new ScaledGraphics();
    public static boolean compactMode;
    static {
        tileSize = 25;
        new Object();
        threadStarted = false;
        itemWidth = 20;
        new Strings();
        pendingText = "";
        resourceKeys = new String[]{"t_hang", "t_thanh"};
        new MessageBox();
    }

    /**
     * Order matters here. Full-screen mode is set before the size is read, and the logo is loaded
     * early so paint can show it while loading. The touch check picks the soft-key layout before
     * row height and menus are set up. loading is left true; nothing in this constructor clears
     * it.
     */
    public MainCanvas() {
        loading = true;
        instance = this;
        // When readInt gives -1, 1 is written back under the same key.
        this.clearRmsValue = Settings.readInt("loadClearRMS");
        if (this.clearRmsValue == -1) {
            Settings.writeInt("loadClearRMS", 1);
        }

        this.setFullScreenMode(true);
        System.gc();
        // getKeyCode(8) asks for the key bound to the FIRE game action; -20 there marks the
        // swapped layout.
        softKeysSwapped = this.getKeyCode(8) == -20;
        this.updateScreenSize();
        (new Thread(Constants.loaderTask)).start();
        getLogo();
        if (screenWidth * screenHeight >= 70400) {
            this.hasPointerEvents();
        }

        if (screenWidth <= 200) {
            smallScreen = true;
        }
        // soft key positions depend on touch support
        if ((pointerEnabled = this.hasPointerEvents())) {
            // Touch layout: three buttons 40 pixels above the bottom, with the left one starting
            // 83 pixels left of centre and the right one 5 pixels right of it. On a 240-wide
            // screen, left sits at x 37, centre at 83 and right at 125.
            Layout.leftKeyX = screenWidth / 2 - 78 - 5;
            Layout.leftKeyY = screenHeight - 40;
            Layout.rightKeyX = screenWidth / 2 + 5;
            Layout.rightKeyY = screenHeight - 40;
            Layout.centerKeyX = screenWidth / 2 - 37;
            Layout.centerKeyY = screenHeight - 40;
        }
        if (!pointerEnabled) {
            // Keypad layout: labels sit 13 pixels above the bottom, with left at x 10, centre at
            // mid-screen and right 5 pixels in from the right edge.
            Layout.leftKeyX = 10;
            Layout.leftKeyY = screenHeight - 13;
            Layout.centerKeyX = screenWidth / 2;
            Layout.centerKeyY = screenHeight - 13;
            Layout.rightKeyX = screenWidth - 5;
            Layout.rightKeyY = screenHeight - 13;
        }
        Settings.readBytes(resourceKeys[0]);
        new PaperPanel();
        Constants.init();
        GameScreen.initStatics();
        OptionsScreen.loadIcons();
        speechBubble = new MessageBar();
        resources = new PacketHandler();
        battle = new ChatPanel();
        animations = new Animations();
        dialogBox = new ItemMenu();
        npcMenu = new ScrollMenu();
        particles = new OptionsScreen();
        Player.applySettings();
        if (screenWidth < 200) {
            compactMode = true;
        }
        // Row height is 26 with touch, otherwise 24 when the screen is at least 240 wide, else the
        // default 20. A screen under 240 tall caps it at 24, so touch gives 24 there.
        if (pointerEnabled) {
            rowHeight = 26;
        } else if (screenWidth >= 240) {
            rowHeight = 24;
        }

        if (screenHeight < 240 && rowHeight > 24) {
            rowHeight = 24;
        }

        // gap is a fifth of the row height, truncated: 26 gives 5, while 24 and 20 both give 4.
        gap = (byte)(rowHeight / 5);
        mainMenu = new PopupQueue();
        this.setFullScreenMode(true);
        GameScreen.releaseResources();
    }

    /**
     * Prefixes the name with a folder for the current graphics scale; with scale 2, "/logo.png"
     * becomes "/x2/logo.png".
     */
    public static String resourcePath(String var0) {
        return "/x" + ScaledGraphics.scale + var0;
    }

    /**
     * Prefers image bytes saved in the record store under the record name of the scaled path, and
     * falls back to the resource at that path. A missing resource yields null, because the
     * IOException is swallowed.
     */
    public static Image loadImage(String var0) {
        String var1 = resourcePath(var0);
        Image var3 = null;

        byte[] var5;
        if ((var5 = Settings.readBytes(Platform.recordName(var1))) != null) {
            return Image.createImage(var5, 0, var5.length);
        } else {
            try {
                var3 = Image.createImage(var1);
            } catch (IOException var4) {
            }

            return var3;
        }
    }

    /**
     * Works like loadImage, except the stored bytes are looked up by the record name of the second
     * argument rather than the scaled path. The fallback still loads the scaled first argument.
     */
    public static Image loadImageWithCache(String var0, String var1) {
        String var2 = resourcePath(var0);
        Image var4 = null;

        byte[] var6;
        if ((var6 = Settings.readBytes(Platform.recordName(var1))) != null) {
            return Image.createImage(var6, 0, var6.length);
        } else {
            try {
                var4 = Image.createImage(var2);
            } catch (IOException var5) {
            }

            return var4;
        }
    }

    /**
     * Loads the logo once and keeps it; later calls return the cached image, or try again if the
     * first load gave null.
     */
    public static Image getLogo() {
        if (logo == null) {
            logo = loadImage("/logo.png");
        }
        return logo;
    }

    /**
     * Picks the server by MenuScreen.serverIndex, resetting an index past the end of the list to
     * 0. It then asks the network client to connect to that host and port.
     */
    public static void connectServer() {
        MenuScreen.serverIndex = MenuScreen.serverIndex >= GameScreen.serverNames.length ? 0 : MenuScreen.serverIndex;
        String var0 = GameScreen.serverNames[MenuScreen.serverIndex];
        String var1 = GameScreen.serverPorts[MenuScreen.serverIndex];
        System.out.println("ket noi sv " + var0 + " " + var1);
        NetworkClient.getInstance().connect(var0, var1);
    }

    /**
     * sizeChanged and prepareBattle use playScreen, so this has to run before either of them.
     */
    public final void initGame() {
        playScreen = new GameScreen();
        listScreen = new LoginScreen();
        helpScreen = new OptionDialog();
        BaseScreen.resetScreen();
        rankScreen = new RankScreen();
        new Button("", this, 1);
    }

    /**
     * Switches to the chat panel and adds an entry built from the two strings, with an empty
     * middle field and type 0.
     */
    public static void startBattle(String var0, String var1) {
        prepareBattle();
        battle.addEntry(var0, "", var1, (byte)0, true);
        // the conversation just focused is the one shown, not the one selected before
        battle.refreshSelection();
    }

    /**
     * Trims old entries, makes the chat panel current and marks it closing. An existing subScreen
     * is kept; only an empty one is set to the game screen.
     */
    public static void prepareBattle() {
        ChatPanel.trimEntries();
        battle.refreshSelection();
        battle.closing = true;
        ChatPanel.buhp = null;
        currentScreen = battle;
        if (battle.subScreen == null) {
            battle.subScreen = playScreen;
        }

    }

    /**
     * Reads the canvas size and derives the centre; a 240x320 canvas gives a centre of 120,160.
     */
    public final void updateScreenSize() {
        screenWidth = this.queryWidth();
        screenHeight = this.queryHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    /**
     * Ignores its arguments and re-reads the size from the canvas. It re-lays out only when a
     * screen is current: the game screen always, and the login screen, chat log or placeholder
     * view when that one is showing.
     */
    public final void sizeChanged(int var1, int var2) {
        this.updateScreenSize();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        if (currentScreen != null) {
            if (currentScreen == listScreen) {
                listScreen.layout();
            }
            playScreen.initLayout();
            if (currentScreen == ChatLog.current) {
                ChatLog.getInstance().layout();
            }

            if (currentScreen == PlaceholderView.instance) {
                ((PlaceholderView.instance == null ? (PlaceholderView.instance = new PlaceholderView()) : PlaceholderView.instance)).layout();
            }

        }
    }

    /**
     * threadStarted keeps a second call from starting another loop thread on this canvas.
     */
    public final void startThread() {
        if (!threadStarted) {
            (new Thread(this)).start();
        }
        threadStarted = true;
    }

    /**
     * Each press is first offered to the current screen. Only when its onKey returns false is the
     * key stored in keyHeld and keyDown. The overlay then gets the key in either case, after any
     * remapping.
     */
    public final void keyPressed(int keyCode) {
        if (!loading) {
            // remap key codes on devices with swapped soft keys
            if (softKeysSwapped) {
                // Swapped devices report other codes for the same keys; for example, -20 becomes
                // -5, and -21 or 21 becomes -6, so the cases below see the usual codes.
                switch(keyCode) {
                    case -23:
                        keyCode = -8;
                        break;
                    case -22:
                    case 22:
                        keyCode = -7;
                        break;
                    case -21:
                    case 21:
                        keyCode = -6;
                        break;
                    case -20:
                        keyCode = -5;
                        break;
                    case -6:
                        keyCode = -2;
                        break;
                    case -5:
                        keyCode = -4;
                        break;
                    case -2:
                        keyCode = -3;
                }
            }

            // Key code 10 is treated like -5, the fire slot.
            if (keyCode == 10) {
                keyCode = -5;
            }

            if (currentScreen != null && !currentScreen.onKey(keyCode)) {
                switch(keyCode) {
                    case -22:
                    case -7:
                        keyHeld[13] = true;
                        keyDown[13] = true;
                        break;
                    case -21:
                    case -6:
                        keyHeld[12] = true;
                        keyDown[12] = true;
                        break;
                    case -5:
                        keyHeld[5] = true;
                        keyDown[5] = true;
                        break;
                    case 35:
                        keyHeld[11] = true;
                        keyDown[11] = true;
                        break;
                    case 42:
                        keyHeld[10] = true;
                        keyDown[10] = true;
                        break;
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        // Digit slots are filled only while the game screen is showing with no
                        // overlay, so digits pressed elsewhere leave slots 0–9 untouched.
                        if (overlay == null && currentScreen == playScreen) {
                            keyDown[keyCode - 48] = true;
                            keyHeld[keyCode - 48] = true;
                        }
                        break;
                    default:
                        // letter keys are not mapped to game actions
                        if (keyCode >= 65 && keyCode <= 122) {
                            break;
                        }
                        // Other codes map through MIDP game actions: UP to slot 2, LEFT to 4,
                        // RIGHT to 6, DOWN to 8 and FIRE to 5. These are the same slots as keypad
                        // 2, 4, 6, 8 and 5.
                        switch(this.getGameAction(keyCode)) {
                            case 1:
                                keyHeld[2] = true;
                                keyDown[2] = true;
                                break;
                            case 2:
                                keyHeld[4] = true;
                                keyDown[4] = true;
                                break;
                            case 5:
                                keyHeld[6] = true;
                                keyDown[6] = true;
                                break;
                            case 6:
                                keyHeld[8] = true;
                                keyDown[8] = true;
                                break;
                            case 8:
                                keyHeld[5] = true;
                                keyDown[5] = true;
                        }
                }

            }
            if (overlay != null) {
                overlay.onKey(keyCode);
            }

        }
    }

    /**
     * Uses the same slot mapping as keyPressed, but is not routed through the screen or overlay,
     * and digits are released whatever screen is showing. Each case clears keyDown and sets
     * keyReleased for its slot. Code 10 is matched directly here, whereas keyPressed rewrites it
     * to -5 first.
     */
    public final void keyReleased(int keyCode) {
        if (!loading) {
            if (softKeysSwapped) {
                switch(keyCode) {
                    case -23:
                        keyCode = -8;
                        break;
                    case -22:
                    case 22:
                        keyCode = -7;
                        break;
                    case -21:
                    case 21:
                        keyCode = -6;
                        break;
                    case -20:
                        keyCode = -5;
                        break;
                    case -6:
                        keyCode = -2;
                        break;
                    case -5:
                        keyCode = -4;
                        break;
                    case -2:
                        keyCode = -3;
                }
            }

            switch(keyCode) {
                case -22:
                case -7:
                    keyDown[13] = false;
                    keyReleased[13] = true;
                    return;
                case -21:
                case -6:
                    keyDown[12] = false;
                    keyReleased[12] = true;
                    return;
                case -5:
                case 10:
                    keyDown[5] = false;
                    keyReleased[5] = true;
                    return;
                case 35:
                    keyDown[11] = false;
                    keyReleased[11] = true;
                    return;
                case 42:
                    keyDown[10] = false;
                    keyReleased[10] = true;
                    return;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    keyDown[keyCode - 48] = false;
                    keyReleased[keyCode - 48] = true;
                    return;
                default:
                    switch(this.getGameAction(keyCode)) {
                        case 1:
                            keyDown[2] = false;
                            keyReleased[2] = true;
                            return;
                        case 2:
                            keyDown[4] = false;
                            keyReleased[4] = true;
                            return;
                        case 5:
                            keyDown[6] = false;
                            keyReleased[6] = true;
                            return;
                        case 6:
                            keyDown[8] = false;
                            keyReleased[8] = true;
                            return;
                        case 8:
                            keyDown[5] = false;
                            keyReleased[5] = true;
                    }
            }
        }
    }

    /**
     * Only tracks position; the pressed and released flags are left as they are.
     */
    protected final void onPointerMoved(int x, int y) {
        pointerX[0] = x;
        pointerY[0] = y;
    }

    /**
     * A press starts a gesture. The start point is saved for isPointerNearStart, and pointerActive
     * is set only if the current screen accepts touch.
     */
    protected final void onPointerPressed(int x,int y) {
        pointerDragged[0] = true;
        pointerPressed[0] = true;
        if (currentScreen != null && currentScreen.isTouchable()) {
            pointerActive[0] = true;
        }
        pointerX[0] = x;
        pointerY[0] = y;
        pointerStartX[0] = x;
        pointerStartY[0] = y;
    }

    /**
     * A release always sets pointerActive, so hit tests on the release tick succeed even on
     * screens that are not touchable.
     */
    protected final void onPointerReleased(int x,int y) {
        pointerPressed[0] = false;
        pointerReleased[0] = true;
        pointerActive[0] = true;
        pointerX[0] = x;
        pointerY[0] = y;
    }

    /**
     * Clears only the held state; the one-tick press flags in keyHeld stay for consumeKeyPress.
     */
    public static void clearKeyDown() {
        for(int var0 = 0; var0 < 14; ++var0) {
            keyDown[var0] = false;
        }

    }

    /**
     * Drops every pointer press and release, plus the held state of one key slot; var0 must be
     * 0..13.
     */
    public static void releaseKey(int var0) {
        for(int var1 = 0; var1 < pointerPressed.length; ++var1) {
            pointerPressed[var1] = false;
            pointerReleased[var1] = false;
        }

        keyDown[var0] = false;
    }

    /**
     * Runs at the end of every updateGame, so keyHeld, pointerActive and pointerReleased last
     * exactly one tick. pointerPressed and keyDown survive until the matching release.
     */
    public static void resetKeyAndPointerFlags() {
        int var0;
        for(var0 = 0; var0 < pointerActive.length; ++var0) {
            pointerActive[var0] = false;
            pointerReleased[var0] = false;
        }

        for(var0 = 0; var0 < 14; ++var0) {
            keyHeld[var0] = false;
        }

    }

    /**
     * Undoes any translation and restores a full-screen clip, so drawing after a scrolled or
     * clipped region starts from the origin again.
     */
    public static void resetViewport(ScaledGraphics var0) {
        var0.translate(-var0.getOffsetX(), -var0.getOffsetY());
        var0.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draw order, from back to front: current screen, item menu, overlay, animations, particles,
     * NPC menu strip, loading logo, speech bubble, warning.
     */
    protected final void paint(Graphics var1) {
        // The same ScaledGraphics wrapper is reused across frames and only rebound to this frame's
        // Graphics.
        this.screenGraphics.graphics = var1;
        if (currentScreen != null) {
            currentScreen.paint(this.screenGraphics);
        }

        if (dialogBox.open) {
            ItemMenu var3 = dialogBox;
            ScaledGraphics var4 = this.screenGraphics;
            // A mode-5 menu is hidden while auto play or auto fire is on, while the highlighter is
            // current, or while a dialog is open. Other modes draw whenever the menu is open.
            if (var3.open && (var3.mode != 5 || !playScreen.autoPlay && !playScreen.autoFire && currentScreen != Highlighter.getInstance() && overlay == null)) {
                Constants.drawPanel(var4, var3.posX, var3.posY, var3.width, var3.height, GameScreen.backgroundImages[0], false);
                var4.setColor(-9751532);
                // A 28-pixel title strip sits above posY, outlined by three rectangles, each inset
                // one pixel more than the last.
                var4.fillRect(var3.posX, var3.posY - 28, var3.width, 28);

                int var6;
                for(var6 = 0; var6 < 3; ++var6) {
                    var4.setColor(Constants.colors[var6]);
                    var4.drawRect(var3.posX + var6, var3.posY - 28 + var6, var3.width - (var6 << 1), 28 - (var6 << 1));
                }

                resetViewport(var4);
                // Modes 1 and 5 draw through the menu's own methods; every other mode draws a
                // scrolled list here.
                if (var3.mode != 1 && var3.mode != 5) {
                    var6 = var3.height - 10;
                    int var7 = 0;
                    // Mode 4 lists text blocks in 16-pixel scroll steps. An image argument other
                    // than -1 moves the list down 20 pixels and shortens it to make room for the
                    // image drawn at the end.
                    if (var3.mode == 4) {
                        var6 = var3.height - 10 + 3 - (var3.argument != -1 ? 20 : 0);
                        if (var3.argument != -1) {
                            var7 = 20;
                        }

                        var3.scroll.configure(var3.itemCount, 16, var3.posX + 6, var3.posY, var3.width - 12, var3.height - 12, true, 1);
                    } else {
                        var3.scroll.configure(var3.items.size(), var3.itemHeight, var3.posX + 6, var3.posY, var3.width - 12, var3.height - 12, true, 1);
                    }

                    var3.scroll.drawAt(var4, var3.posX + 6, var3.posY + 5 + var7, var3.width - 12, var6);
                    // var8 is the running y for mode 4. It advances 15 pixels per title and per
                    // wrapped line instead of using fixed rows.
                    int var8 = var3.posY + 10;

                    for(int var9 = 0; var9 < var3.items.size(); ++var9) {
                        // The selected row's highlight starts at posY + 8 + index * itemHeight,
                        // except for subMode 1 of mode 2, which starts 2 pixels higher. The plain
                        // fill is 6 pixels shorter than a row. Mode 4 shows no selection.
                        if (var9 == var3.selectedIndex && var3.mode != 4) {
                            var4.setColor(-15904409);
                            if (var3.mode == 2 && (var3.subMode == 1 || var3.subMode == 0)) {
                                if (var3.subMode == 1) {
                                    Constants.drawHighlight(var4, var3.posX + 8, var3.posY + 6 + var9 * var3.itemHeight, var3.width - 10);
                                }

                                if (var3.subMode == 0) {
                                    Constants.drawHighlight(var4, var3.posX + 8, var3.posY + 8 + var9 * var3.itemHeight, var3.width - 10);
                                }
                            } else if (var3.mode == 0) {
                                Constants.drawHighlight(var4, var3.posX + 8, var3.posY + 8 + var9 * var3.itemHeight, var3.width - 10);
                            } else {
                                var4.fillRect(var3.posX + 8, var3.posY + 8 + var9 * var3.itemHeight, var3.width - 10, var3.itemHeight - 1 - 5);
                            }
                        }

                        Button var12;
                        switch(var3.mode) {
                            case 0:
                                if ((var12 = (Button)var3.items.get(var9)) != null) {
                                    GameScreen.drawShadowedText(var4, var12.text, screenWidth / 2, var3.posY - 25 + (var9 + 1) * var3.itemHeight + 5, 2, FontSet.regular);
                                }
                                break;
                            case 1:
                            default:
                                break;
                            case 2:
                                if (var3.subMode != 0) {
                                    ItemEntry var11;
                                    if (var3.subMode == 1 && (var11 = (ItemEntry)var3.items.get(var9)) != null) {
                                        // Icons are 11x11 cells stacked in the gem image, so icon
                                        // n is read from y 11*n; icon 3 comes from y 33. The icon
                                        // is placed 10 pixels left of the centred name.
                                        var4.drawImageRegion(GameScreen.gemImage, 0, 11 * var11.getIcon(), 11, 11, 0, screenWidth / 2 - FontSet.regular.getWidth(var11.getName()) / 2 - 10, var3.posY + (var9 + 1) * var3.itemHeight - var3.itemHeight / 2 + 4, 3);
                                        GameScreen.drawShadowedText(var4, var11.getName(), screenWidth / 2, var3.posY + (var9 + 1) * var3.itemHeight - var3.itemHeight / 2, 2, FontSet.regular);
                                    }
                                } else {
                                    Actor var5;
                                    if ((var5 = (Actor)var3.items.get(var9)) != null) {
                                        // Actor rows show the actor, its name and level, a gem
                                        // cell chosen by whether facing is 0, and its cached image
                                        // once loaded.
                                        var5.draw(var4, var3.posX + 30, var3.posY - 5 + (var9 + 1) * var3.itemHeight + 30);
                                        FontSet.bold.drawText(var4, var5.getName(), var3.posX + 50, var3.posY - 60 + (var9 + 1) * var3.itemHeight + 30, 0);
                                        FontSet.bold.drawText(var4, "Lv: " + var5.level, var3.posX + 50, var3.posY - 44 + (var9 + 1) * var3.itemHeight + 30, 0);
                                        var4.drawImageRegion(GameScreen.gemImage, 0, 11 * (var5.facing == 0 ? 2 : 0), 11, 11, 0, var3.posX + var3.width - 30, var3.posY - 45 + (var9 + 1) * var3.itemHeight + 30, 3);
                                        ImageEntry var14;
                                        if ((var14 = ImageCache.get(var5.imageId)) != null && var14.image != null) {
                                            var4.drawScaledImage(var14.image, var3.posX + 10, var3.posY - 45 + (var9 + 1) * var3.itemHeight + 30 + 1, 3);
                                        }
                                    }
                                }
                                break;
                            case 3:
                                TextEntry var13;
                                if ((var13 = (TextEntry)var3.items.get(var9)) != null) {
                                    if (!var13.highlighted) {
                                        GameScreen.drawShadowedText(var4, var13.text, screenWidth / 2, var3.posY - 25 + (var9 + 1) * var3.itemHeight + 5, 2, FontSet.regular);
                                    } else {
                                        FontSet.large.drawText(var4, var13.text, screenWidth / 2, var3.posY - 25 + (var9 + 1) * var3.itemHeight + 5, 2);
                                    }
                                }
                                break;
                            case 4:
                                TextBlock var15;
                                if ((var15 = (TextBlock)var3.items.get(var9)) != null) {
                                    FontSet.regular.drawText(var4, var15.title, var3.posX + 10, var8 + 10, 0);
                                    var8 += 15;

                                    for(int var16 = 0; var16 < var15.lines.length; ++var16) {
                                        int var17 = 0;
                                        // Without touch, the wrap width is the full menu width;
                                        // with touch it is 20 pixels less, so a 200-wide menu
                                        // wraps at 200 or 180.
                                        if (!pointerEnabled) {
                                            var17 = 20;
                                        }

                                        String[] var18 = FontSet.bold.wrapText(var15.lines[var16], var3.width + var17 - 20);

                                        for(int var19 = 0; var19 < var18.length; ++var19) {
                                            FontSet.bold.drawText(var4, var18[var19], var3.posX + 12, var8 + 10, 0);
                                            var8 += 15;
                                        }
                                    }
                                }
                        }

                        // A one-pixel separator follows every row except the last; mode 4 draws
                        // none.
                        if (var3.mode != 4) {
                            var4.setColor(Constants.colors[1]);
                            if (var9 < var3.items.size() - 1) {
                                var4.fillRect(var3.posX + 8, var3.posY + 5 + (var9 + 1) * var3.itemHeight, var3.width - 8, 1);
                            }
                        }
                    }
                } else if (var3.mode == 1) {
                    var3.renderButtons(var4);
                } else if (var3.mode == 5) {
                    var3.renderItems(var4);
                }

                // The viewport is reset before the frame pieces, since the list drawing may have
                // left a translation or clip.
                resetViewport(var4);

                int var2;
                // The title ribbon is seven 12-pixel middle slices starting 42 pixels left of
                // centre, with end caps 44 pixels either side; the right cap is drawn with a
                // different transform.
                for(var2 = 0; var2 < 7; ++var2) {
                    var4.drawImageRegion(GameScreen.bdImages[5], 0, 25, 12, 25, 0, var3.posX + var3.width / 2 - 42 + var2 * 12, var3.posY - 14, 6);
                }

                var4.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 0, var3.posX + var3.width / 2 - 44, var3.posY - 14, 6);
                var4.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 2, var3.posX + var3.width / 2 + 44, var3.posY - 14 + 1 - 1, 10);
                Fonts.title.drawText(var4, var3.title, var3.posX + var3.width / 2, var3.posY - 20 + 1, 2, false);
                if (pointerEnabled && var3.closeButton != null) {
                    var3.closeButton.paint(var4);
                    if (var3.mode == 2 && var3.subMode == 1) {
                        var3.thirdButton.paint(var4);
                    }
                }

                // Four 8x8 corner pieces, all from one source cell with a different transform
                // each, frame the panel and its title strip.
                var4.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, var3.posX + var3.width + 1, var3.posY + 1, 40);
                var4.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, var3.posX, var3.posY + 1, 36);
                var4.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, var3.posX, var3.posY - 28, 20);
                var4.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, var3.posX + var3.width + 1, var3.posY - 28, 24);
                ImageEntry var14;
                // The mode-4 image, when cached and loaded, is drawn centred over a spinner in the
                // space reserved above the list.
                if (var3.mode == 4 && var3.argument != -1 && (var14 = ImageCache.get(var3.argument)) != null && var14.image != null) {
                    Monster.renderer.drawSpinner(var3.posX + var3.width / 2 + 1, var3.posY - 20 + 1 + 30 + 2, 15, 16, var4);
                    var4.drawScaledImage(var14.image, var3.posX + var3.width / 2, var3.posY - 20 + 1 + 30 + 2, 3);
                }
            }
        }

        if (overlay != null) {
            overlay.paint(this.screenGraphics);
        }

        if (animations.active) {
            animations.draw(this.screenGraphics);
        }

        if (particles.visible) {
            particles.render(this.screenGraphics);
        }

        if (npcMenu.active) {
            npcMenu.draw(this.screenGraphics);
        }

        // During loading, the logo is centred on the full canvas over everything painted before
        // it.
        if (loading) {
            resetViewport(this.screenGraphics);
            this.screenGraphics.drawScaledImage(logo, this.getWidth() >> 1, this.getHeight() >> 1, 3);
        }

        if (speechBubble != null && currentScreen != null && GameScreen.isWarningAllowed()) {
            speechBubble.draw(this.screenGraphics);
        }

        // The warning is drawn after every other layer, then the viewport is reset for the next
        // frame.
        GameScreen.drawWarning(this.screenGraphics);
        resetViewport(this.screenGraphics);
    }

    /**
     * Closes every popup layer at once: the dialog, the animations, the item menu and the
     * particles screen.
     */
    public static void dismissOverlayAndAnimations() {
        overlay = null;
        animations.reset();
        dialogBox.open = false;
        particles.hide();
    }

    /**
     * Returns the magnitude by negating values that are not positive. Integer.MIN_VALUE comes back
     * unchanged, because its negation overflows.
     */
    public static int abs(int var0) {
        return var0 > 0 ? var0 : -var0;
    }

    public static void dismissOverlay() {
        overlay = null;
    }

    /**
     * Type 0 shows non-empty text. Text wider than 140 pixels in the small font (170 with touch)
     * goes to the scrolling armyList queue; shorter text goes to the bubble. Type 1 appends to the
     * mapData marquee without checking the text, and other types do nothing.
     */
    public static void showToast(String var0, byte var1) {
        if (var1 == 0 && var0 != null && var0.length() > 0) {
            int var2 = 140;
            if (pointerEnabled) {
                var2 = 170;
            }

            // long texts go to the scrolling queue, short ones to the bubble
            if (FontSet.small.getWidth(var0) > var2) {
                if (var0 != null && var0.length() > 0) {
                    GameScreen.armyList.add(var0);
                }
            } else {
                // topY counts the bubble's ticks and bottomY holds its slide offset. updateGame
                // lowers bottomY by 2 per tick and clears the text once topY passes 120.
                speechBubble.bottomText = var0;
                speechBubble.topY = 0;
                speechBubble.bottomY = 10;
            }
        }

        if (var1 == 1) {
            GameScreen.mapData.add(var0);
        }

    }

    /**
     * With var3 false, the box gets var1 plus a cancel button; with var3 true it gets only the
     * cancel button, and var1 is not used.
     */
    public static void showDialog(String var0, Button var1, int var2, boolean var3) {
        if (!var3) {
            messageBox.open(var0, var1, new Button(Strings.cancel, instance, 0), var2);
        } else {
            messageBox.open(var0, new Button(Strings.cancel, instance, 0), var2);
        }

        overlay = messageBox;
    }

    public static void showOptionDialog(String var0, Button var1, int var2) {
        messageBox.open(var0, var1, new Button(Strings.cancel, instance, 0), var2);
        overlay = messageBox;
    }

    /**
     * Keeps var1 so that onEvent case 2 can open it when OK is chosen.
     */
    public static void showInfoDialog(String var0, String var1) {
        pendingText = var1;
        messageBox.open(var0, new Button("OK", instance, 2), null, new Button(Strings.cancel, instance, 0));
        overlay = messageBox;
    }

    public static void showOkDialog(String var0) {
        messageBox.open(var0, null, new Button("OK", instance, 0), null);
        overlay = messageBox;
    }

    /**
     * The labels are overwritten after open, so the given buttons show fixed texts whatever they
     * carried, and the centre slot is emptied.
     */
    public static void showConfirmDialog(String var0, Button var1, Button var2) {
        messageBox.open(var0, var1, var2);
        overlay = messageBox;
        messageBox.centerButton = null;
        messageBox.yesButton.text = "C\u00f3";
        messageBox.noButton.text = "Kh\u00f4ng";
    }

    public static void showCancelDialog(String var0) {
        messageBox.open(var0, null, new Button("Cancel", instance, 0), null);
        overlay = messageBox;
    }

    /**
     * Changes the passed button's own text to "OK" before opening, so the caller's button is
     * altered.
     */
    public static void showSingleButtonDialog(String var0, Button var1) {
        var1.text = "OK";
        messageBox.open(var0, null, var1, null);
        overlay = messageBox;
    }

    /**
     * Relabels the caller's button and pairs it with a new button whose id 0 closes the dialog.
     */
    public static void showYesNoDialog(String var0, Button var1) {
        Button var2 = new Button("Kh\u00f4ng", instance, 0);
        var1.text = "C\u00f3";
        messageBox.open(var0, var1, null, var2);
        overlay = messageBox;
    }

    /**
     * Reads and clears a one-tick press, so among several callers in the same tick only the first
     * sees it.
     */
    public static boolean consumeKeyPress(int var0) {
        if (keyHeld[var0]) {
            keyHeld[var0] = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests three 50-pixel-wide zones in a bottom strip twice the button height: left at x 0,
     * centre at centreX - 25, and right at the right edge. It returns 0, 1 or 2, or -1 for no hit.
     * The left zone is tested first, so it wins where zones overlap on a narrow screen.
     */
    public static int getTouchedSoftKey() {
        if (isPointerHit(0, screenHeight - (BaseScreen.buttonHeight << 1), 50, BaseScreen.buttonHeight << 1, 0)) {
            return 0;
        } else if (isPointerHit(centerX - 25, screenHeight - (BaseScreen.buttonHeight << 1), 50, BaseScreen.buttonHeight << 1, 0)) {
            return 1;
        } else {
            return isPointerHit(screenWidth - 50, screenHeight - (BaseScreen.buttonHeight << 1), 50, BaseScreen.buttonHeight << 1, 0) ? 2 : -1;
        }
    }

    /**
     * True when slot var4 is pressed or active this tick and its position lies inside the
     * rectangle, edges included, so a 50-wide box accepts 51 columns.
     */
    public static boolean isPointerHit(int var0, int var1, int var2, int var3, int var4) {
        return !pointerPressed[var4] && !pointerActive[var4] ? false : pointerX[var4] >= var0 && pointerX[var4] <= var0 + var2 && pointerY[var4] >= var1 && pointerY[var4] <= var1 + var3;
    }

    /**
     * Like isPointerHit, but counts a release instead of a touchable press, so a press on a
     * non-touchable screen still hits.
     */
    public static boolean isPointerHeld(int var0, int var1, int var2, int var3, int var4) {
        return !pointerPressed[var4] && !pointerReleased[var4] ? false : pointerX[var4] >= var0 && pointerX[var4] <= var0 + var2 && pointerY[var4] >= var1 && pointerY[var4] <= var1 + var3;
    }

    /**
     * The same test as isPointerHeld, fixed to slot 0.
     */
    public static boolean isPointerInArea(int var0, int var1, int var2, int var3) {
        return !pointerPressed[0] && !pointerReleased[0] ? false : pointerX[0] >= var0 && pointerX[0] <= var0 + var2 && pointerY[0] >= var1 && pointerY[0] <= var1 + var3;
    }

    /**
     * Returns a value from var0 up to var1 - 1; randomRange(3, 7) gives 3 to 6. var1 must be
     * greater than var0, since Random.nextInt throws for a bound of zero or less.
     */
    public static int randomRange(int var0, int var1) {
        return var0 + random.nextInt(var1 - var0);
    }

    /**
     * Staying within 10 pixels of the press start on both axes counts as near. With a start at
     * 100,100, a current point of 109,95 passes and 110,100 fails.
     */
    public static boolean isPointerNearStart() {
        return Math.abs(pointerX[0] - pointerStartX[0]) < 10 && Math.abs(pointerY[0] - pointerStartY[0]) < 10;
    }

    /**
     * One tick: advance the marquees and the bubble, bump the counter, update each open popup
     * layer, then the current screen, and finally clear the one-tick flags. An exception is
     * printed and the rest of the tick is skipped, including the flag reset, so that tick's
     * presses carry into the next.
     */
    protected final void updateGame() {
        try {
            int var2;
            if (speechBubble != null && currentScreen != null && GameScreen.isWarningAllowed()) {
                MessageBar var4 = speechBubble;

                // A mapData message starts scrolling only when none is showing, and its speed is
                // fixed at the start from the queue length.
                if (GameScreen.mapData.size() > 0) {
                    if (var4.titleText == null) {
                        var4.titleText = (String)GameScreen.mapData.get(0);
                        // scroll faster when more messages are queued
                        if ((var2 = GameScreen.mapData.size()) < 2) {
                            var4.baseY = 4;
                        } else if (var2 < 5) {
                            var4.baseY = 5;
                        } else {
                            var4.baseY = 6;
                        }

                        var4.titleOffsetX = 0;
                        // The text travels its own width plus the screen width. A 100-pixel text
                        // on a 240-wide screen at 4 pixels per tick takes 85 ticks before it is
                        // dropped from the queue.
                        var4.shiftX = FontSet.bold.getWidth(var4.titleText) + screenWidth;
                    } else {
                        if (var4.titleOffsetX >= var4.shiftX) {
                            ++var4.shiftY;
                            var4.shiftY = 0;
                            var4.titleText = null;
                            GameScreen.mapData.removeAt(0);
                        }

                        var4.titleOffsetX += var4.baseY;
                    }
                }

                // armyList runs the same way on the subtitle line, with its own speed, over the
                // text width plus the screen width minus 50.
                if (GameScreen.armyList.size() > 0) {
                    if (var4.subtitleText == null) {
                        var4.subtitleText = (String)GameScreen.armyList.get(0);
                        if ((var2 = GameScreen.armyList.size()) < 2) {
                            var4.padding = 4;
                        } else if (var2 < 5) {
                            var4.padding = 5;
                        } else {
                            var4.padding = 6;
                        }

                        var4.subtitleOffsetX = 0;
                        var4.baseX = FontSet.regular.getWidth(var4.subtitleText) + screenWidth - 50;
                    } else {
                        if (var4.subtitleOffsetX >= var4.baseX) {
                            var4.subtitleText = null;
                            GameScreen.armyList.removeAt(0);
                        }

                        var4.subtitleOffsetX += var4.padding;
                    }
                }

                // The bubble slides from offset 10 to 0 in five ticks and disappears after its
                // tick count passes 120.
                if (var4.bottomText != null) {
                    if (var4.bottomY > 0) {
                        var4.bottomY -= 2;
                    }

                    ++var4.topY;
                    if (var4.topY > 120) {
                        var4.topY = 0;
                        var4.bottomText = null;
                    }
                }
            }

            ++tickCounter;
            if (tickCounter > 10000) {
                tickCounter = 0;
            }

            if (animations.active) {
                animations.update();
                animations.advance();
            }

            if (dialogBox.open) {
                dialogBox.update();
            }

            if (particles.visible) {
                particles.updateAnimation();
                particles.handleInput2();
            }

            if (npcMenu.active) {
                npcMenu.tick();
                npcMenu.update();
            }

            if (overlay != null) {
                overlay.update();
            }

            // handleInput runs once always. It runs again when no animation is active and no
            // overlay is open, and again when the particles screen is hidden and no overlay is
            // open.
            if (currentScreen != null) {
                currentScreen.update();
                currentScreen.handleInput();
                if (!animations.active && overlay == null) {
                    currentScreen.handleInput();
                }

                if (!particles.visible && overlay == null) {
                    currentScreen.handleInput();
                }
            }

            resetKeyAndPointerFlags();
        } catch (Exception var5) {
            var5.printStackTrace();
        }

    }

    /**
     * Clears every pointer flag in both slots, including pressed and dragged, which the per-tick
     * reset leaves alone.
     */
    public static void resetPointerFlags() {
        for(int var0 = 0; var0 < pointerActive.length; ++var0) {
            pointerActive[var0] = false;
            pointerPressed[var0] = false;
            pointerDragged[var0] = false;
            pointerReleased[var0] = false;
        }

    }

    /**
     * Button ids: 0 closes the dialog; 1 closes it, disconnects and returns to the menu screen; 2
     * opens pendingText when it is non-empty and then closes. Other ids are ignored.
     */
    public final void onEvent(int var1, Object var2) {
        switch(var1) {
            case 0:
                overlay = null;
                return;
            case 1:
                overlay = null;
                NetworkClient.getInstance().disconnect();
                MenuScreen.getInstance().onEnter();
                return;
            case 2:
                if (!pendingText.equals("")) {
                    Platform.openUrl(pendingText);
                }

                overlay = null;
        }

    }

    public static void showListDialog(String var0, ItemList var1) {
        messageBox.open(var0, var1);
        overlay = messageBox;
    }

    /**
     * Lays out a 162x81 box centred on screen, with one x position per item in columns 30 pixels
     * apart. The row is centred for up to four items, and items after the fourth reuse the same
     * four columns.
     */
    public static void showListMenu(String var0, ItemList var1) {
        MessageBox var2;
        (var2 = messageBox).active = true;
        var2.title = var0;
        var2.items = var1;
        var2.width = 162;
        var2.height = 81;
        var2.x = screenWidth / 2 - var2.width / 2;
        var2.y = screenHeight / 2 - var2.height / 2;
        var2.itemX = new int[var1.size()];
        // at most four items per row
        int var4;
        if ((var4 = var2.itemX.length) > 4) {
            var4 = 4;
        }

        for(int var3 = 0; var3 < var2.itemX.length; ++var3) {
            // On a 240-wide screen with three items, x is 39, so the base is 39 + 81 - 42 - 2 = 76
            // and the items sit at 76, 106 and 136.
            var2.itemX[var3] = var2.x + var2.width / 2 - var4 * 14 + var3 % 4 * 30 + 1 - 3;
        }

        var2.okButton = new Button(Strings.ok, var2, 0);
        // Without touch, the OK button becomes the centre soft key; with touch, it is placed 3
        // pixels below the box.
        if (!pointerEnabled) {
            var2.centerButton = var2.okButton;
        }

        if (pointerEnabled) {
            var2.okButton.setPosition(var2.x + var2.width / 2 - 40, var2.y + var2.height + 3);
        }

        var2.selectedIndex = 0;
        overlay = messageBox;
    }

    /**
     * Empty; the canvas draws nothing through this callback.
     */
    public final void onDraw(ScaledGraphics var1, int var2, int var3, int var4, Object var5) {
    }
}

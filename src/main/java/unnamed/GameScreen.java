package unnamed;

import code.main.MainCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * The screen the player plays on. It holds the world the other classes read and write (the
 * player, the units, the effect and command lists, the path grid, the server list), the shared
 * UI art, and it draws the map, the actors, the effects and the HUD. Walking, touch paths,
 * targeting, attacks and quick-slot skills are handled here.
 *
 * Units keep their position in (y, z) and their id in x; actors keep their position in
 * (posX, posY) and their id in id.
 */
public class GameScreen extends BaseScreen implements Handler {
    // ---- servers and login ----
    public static String[] serverNames = {"127.0.0.1"};
    public static String[] serverPorts = {"19128"};
    public static String version = "1.0.0";
    /** Mode byte sent at login, indexed by MenuScreen.modeIndex. */
    public static int[] buffer = {0, 1, 2, 3, 4};
    /** Re-login: isFullscreen marks a pending automatic login at deadline (ms). */
    public static boolean isFullscreen;
    public static boolean debugMode;
    public static long deadline;
    public static boolean autoMode;
    public static boolean gameOver;
    public static Object dialogTarget;

    // ---- the world ----
    public static Player player = new Player();
    public static byte[][] pathGrid;
    public static int gridOriginX;
    public static int gridOriginY;
    public static int mapStatus;
    /** Smallest interval between two position reports, in ms. */
    public static int maxEnergy = 500;
    public static long lastInputTime;
    public static Random random = new Random();
    public static int frameSkip;
    public static KeyValueStore mapDecor = new KeyValueStore();
    public static ItemList itemDefs = new ItemList();
    public static ItemList skillList = new ItemList();
    public static ItemList itemList = new ItemList();
    public static ItemList gateBlocks = new ItemList();
    public static ItemList dropsType0 = new ItemList();
    public static ItemList dropsType1 = new ItemList();
    public static ItemList dropsType2 = new ItemList();
    public static ItemList commandQueue = new ItemList();
    public static ItemList animations = new ItemList();
    public static ItemList armyList = new ItemList();
    public static ItemList mapData = new ItemList();
    public static ItemList expiredEvents = new ItemList();
    public static ItemList activeMonsters = new ItemList();
    public static ItemList pendingPieces = new ItemList();
    public static String[] menuLabels2 = new String[0];
    public static int abilityCharges;
    public static int goldAmount;
    public static int popupState;
    public static int phase;
    public static int introTimer;
    public static int kills;
    public static int currentWave;
    public static int cooldown2;
    public static int arrowPhase;
    public static int enemiesDefeated;
    public static boolean boardReady;
    public static boolean isSoundOn;
    public static boolean defeat;

    // ---- shared UI art ----
    public static Image[] commandImages;
    public static Image[] bdImages;
    public static Image[] frameImages;
    public static Image[] decorImages;
    public static Image[] borderImages;
    public static Image[] backgroundImages;
    public static Image[] buttonImages;
    public static Image[] barImages;
    public static Image[] arrowImages;
    public static Image[] scrollArrowImages;
    public static Image[] arrowBigImages;
    public static Image[] arImages;
    public static Image[] flagFrames;
    public static Image[] img_btnSndOff;
    public static Image[] bImages;
    public static Image[] layerImages;
    /** Map pieces of the piece-drawn maps; MapManager fills them. */
    public static Image[] animFrames;
    public static Image backgroundImage;
    public static Image gemImage;
    public static Image heartImage;
    public static Image iconImage;
    public static Image borderImage;
    public static Image buttonImage;
    public static Image buttonImage2;
    public static Image iconBarImage;
    public static Image cursorImage;
    public static Image slotFrameImage;
    public static Image backgroundTile;
    public static Image bannerImage;
    public static Image backInfoImage;
    public static Image arrowImage2;
    public static Image arrowImage3;
    public static Image armorImage;
    public static Image attackImage;
    public static Image backItemImage;
    public static Image chestImage;
    public static Image horseImage;
    public static Image imgHud;
    public static Image imgSpark;
    public static Image peticonImage;
    public static Image scrollImage;
    public static Image barnImage;
    public static Image avatarImage;
    public static Image tileImage;
    public static Image mapImage;
    public static Image logoImage;
    public static Image arrowImage;
    public static Image imageK;
    public static Image bannerImage2;
    public static Image backImage2;

    // ---- this screen ----
    public PacketSender connection = PacketSender.getInstance();
    public ItemList units = new ItemList();
    /** Marks the tile a tap sends the hero to; -1 hides it. */
    public Avatar avatar = new Avatar();
    public ItemList projectiles = new ItemList();
    public ItemList entities = new ItemList();
    public ItemList deadEntities = new ItemList();
    public ItemList sparkleList = new ItemList();
    public Entity selectedUnit;
    public Object dialogBox;
    /** 2 while a panel waits for the server's answer. */
    public int state;
    /** Visible tiles: columns cursorX..dragStartX-1, rows selectedIndex..dragStartY-1. */
    public int cursorX;
    public int dragStartX;
    public int selectedIndex;
    public int dragStartY;
    public boolean autoPlay;
    public boolean autoFire;
    public boolean inputActive;
    public boolean alternateView;
    public boolean canSave;
    public ActionRecorder chatBox = new ActionRecorder();
    public ChatBox inputBox = new ChatBox();

    /**
     * Pixels per key step, a quarter of a 16-pixel tile.
     */
    private static final int WALK_STEP = 4;
    private static final int ATTACK_DELAY = 500;
    /**
     * Largest Manhattan distance in pixels that nearestTarget accepts.
     */
    private static final int TARGET_RANGE = 120;
    /**
     * In ticks; a text is dropped on the update where its age passes this, the 21st.
     */
    private static final int MESSAGE_LIFE = 20;
    private static final int CMD_MENU = 0;
    private static final int CMD_CHAT = 1;
    /** Quick slots 0..4 are on the digit keys left free by the arrows and fire. */
    private static final int[] SLOT_KEYS = {1, 3, 7, 9, 0};
    /**
     * Red for hp, blue for mp, in the order drawHud draws them.
     */
    private static final int[] BAR_COLORS = {0xD02020, 0x2050D0};

    private ItemList messages = new ItemList();
    private long nextAttackTime;
    private int slotSize;
    private int slotLeft;
    private int slotTop;

    public GameScreen() {
        // Nothing is marked until a tap finds a path.
        this.avatar.x = -1;
        this.initLayout();
    }

    // ------------------------------------------------------------------ resources

    /** Loads the UI art every screen draws. */
    public static void initStatics() {
        commandImages = loadImages("command", 5);
        bdImages = loadImages("bd", 7);
        frameImages = loadImages("frame", 7);
        decorImages = loadImages("decor", 6);
        borderImages = loadImages("border", 7);
        backgroundImages = loadImages("background", 3);
        buttonImages = loadImages("button", 4);
        barImages = loadImages("bar", 3);
        arrowImages = loadImages("arrow", 4);
        scrollArrowImages = loadImages("scrollarrow", 3);
        arrowBigImages = loadImages("arrowbig", 1);
        arImages = loadImages("ar", 3);
        flagFrames = loadImages("flag", 4);
        img_btnSndOff = loadImages("btnsndoff", 1);
        backgroundImage = loadImage("menurow");
        gemImage = loadImage("gem");
        heartImage = loadImage("heart");
        iconImage = loadImage("icon");
        borderImage = loadImage("borderbig");
        buttonImage = loadImage("tile");
        buttonImage2 = loadImage("button2");
        iconBarImage = loadImage("iconbar");
        cursorImage = loadImage("cursor");
        slotFrameImage = loadImage("slotframe");
        backgroundTile = loadImage("bgtile");
        bannerImage = loadImage("banner");
        backInfoImage = loadImage("backinfo");
        arrowImage2 = loadImage("arrow2");
        arrowImage3 = loadImage("arrow3");
        armorImage = loadImage("armor");
        attackImage = loadImage("attack");
        backItemImage = loadImage("backitem");
        chestImage = loadImage("chest");
        horseImage = loadImage("horse");
        imgHud = loadImage("hud");
        imgSpark = loadImage("spark");
        peticonImage = loadImage("peticon");
        scrollImage = loadImage("scroll");
        barnImage = loadImage("loading");
        loadPlayArt();
    }

    /** Frees the art only the world uses; load() brings it back. */
    public static void releaseResources() {
        bImages = null;
        layerImages = null;
        animFrames = null;
        avatarImage = null;
        tileImage = null;
        mapImage = null;
        logoImage = null;
        arrowImage = null;
        imageK = null;
        bannerImage2 = null;
        backImage2 = null;
    }

    /**
     * bImages is the loaded flag for the whole set: releaseResources nulls them together, so one
     * check covers them all.
     */
    private static void loadPlayArt() {
        if (bImages == null) {
            bImages = loadImages("shadow", 2);
            layerImages = loadImages("layer", 4);
            avatarImage = loadImage("avatar");
            tileImage = loadImage("hpbar");
            mapImage = loadImage("marker");
            logoImage = loadImage("star");
            arrowImage = loadImage("questarrow");
            imageK = loadImage("mark");
            bannerImage2 = loadImage("banner2");
            backImage2 = loadImage("back2");
        }
    }

    private static Image loadImage(String name) {
        return MainCanvas.loadImage("/interface/" + name + ".png");
    }

    /**
     * Files are name0 to name(count-1): "arrow" with 4 loads arrow0.png to arrow3.png under
     * /interface/.
     */
    private static Image[] loadImages(String name, int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = loadImage(name + i);
        }
        return images;
    }

    /** Gets the screen ready to be shown: the world art and the layout. */
    public final void load() {
        loadPlayArt();
        this.initLayout();
    }

    /** Places the soft keys, the quick-slot row and the chat line for the current screen size. */
    public final void initLayout() {
        this.slotSize = MainCanvas.pointerEnabled ? 32 : 26;
        // The row of five slots is centred: a width of 240 with 32-pixel slots gives slotLeft 120
        // - 80 = 40.
        this.slotLeft = MainCanvas.screenWidth / 2 - this.slotSize * 5 / 2;
        // On touch screens the row sits above two label heights; with keys it leaves 18 pixels for
        // the soft keys.
        this.slotTop = MainCanvas.screenHeight - this.slotSize - (MainCanvas.pointerEnabled ? Layout.labelOffset * 2 : 18);
        this.leftKey = new Button("Menu", this, CMD_MENU);
        this.rightKey = new Button("Chat", this, CMD_CHAT);
        this.chatBox.x = 2;
        this.chatBox.y = MainCanvas.screenHeight - 40;
    }

    // ------------------------------------------------------------------ state

    /** A fresh player for a new account; the quick slots start over. */
    public static void startGame() {
        player = new Player();
        Player.resetSlots();
        resetGame();
    }

    /** Empties the world when leaving it. */
    public static void resetGame() {
        commandQueue.clear();
        animations.clear();
        activeMonsters.clear();
        expiredEvents.clear();
        pendingPieces.clear();
        Effects.worldLayer.clear();
        Effects.uiLayer.clear();
        // The path is dropped so the hero does not walk on by itself after re-entering.
        player.pathSteps = null;
        player.pathIndex = 0;
        autoMode = false;
        gameOver = false;
        dialogTarget = null;
        frameSkip = 0;
        // Before the play screen exists only the static lists are emptied.
        if (MainCanvas.playScreen != null) {
            MainCanvas.playScreen.units.clear();
            MainCanvas.playScreen.projectiles.clear();
            MainCanvas.playScreen.clearState();
        }
    }

    /** Drops the cached images, map pieces and animation data. */
    public static void resetCaches() {
        ImageCache.clear();
        animFrames = null;
        mapDecor.map.clear();
    }

    /** Back to the map origin with no path. */
    public final void reset() {
        offsetX = 0;
        offsetY = 0;
        player.pathSteps = null;
        player.pathIndex = 0;
        this.updateState();
    }

    /** Drops the transient play state: target, floating numbers, particles, input modes. */
    public final void clearState() {
        this.selectedUnit = null;
        this.messages.clear();
        this.sparkleList.clear();
        this.deadEntities.clear();
        this.state = 0;
        this.autoPlay = false;
        this.autoFire = false;
        this.inputActive = false;
        this.nextAttackTime = 0L;
    }

    /** The units walking on the login screen start over. */
    public final void resetMonsters() {
        this.units.clear();
        this.selectedUnit = null;
    }

    /** Keys held when the text box opened never see their release: forget them. */
    public final void flushChatInput() {
        MainCanvas.clearKeyDown();
        this.inputActive = false;
    }

    // ------------------------------------------------------------------ camera

    /** The camera limits follow the map size. */
    public final void updateViewport() {
        // A map smaller than the screen gives a limit of 0, which pins the camera at the origin.
        limitX = Math.max(0, MapManager.pixelWidth - MainCanvas.screenWidth);
        limitY = Math.max(0, MapManager.pixelHeight - MainCanvas.screenHeight);
        this.updateState();
    }

    /** The camera follows offsetX/offsetY inside the map; the visible tile range follows it. */
    public final void updateState() {
        cameraX = Math.max(0, Math.min(offsetX, limitX));
        cameraY = Math.max(0, Math.min(offsetY, limitY));
        viewX = cameraX;
        viewY = cameraY;
        // frameSkip doubles as shake strength, capped at 4 pixels: frameSkip 10 offsets the view
        // by -4 to 4 each way. It counts down in update, so the shake fades.
        if (frameSkip > 0) {
            int shake = Math.min(frameSkip, 4);
            viewX += random.nextInt(shake * 2 + 1) - shake;
            viewY += random.nextInt(shake * 2 + 1) - shake;
        }
        // >> 4 turns pixels into 16-pixel tiles, and +1 takes in a partly shown tile. viewX 40 on
        // a 240-wide screen gives columns 2 to 17.
        this.cursorX = Math.max(0, viewX >> 4);
        this.selectedIndex = Math.max(0, viewY >> 4);
        this.dragStartX = Math.min(MapManager.mapWidth, ((viewX + MainCanvas.screenWidth) >> 4) + 1);
        this.dragStartY = Math.min(MapManager.mapHeight, ((viewY + MainCanvas.screenHeight) >> 4) + 1);
    }

    /** Rebuilds the walk grid from the blocking tiles, once per map. */
    public final void updateMiniMap() {
        // Nothing to do until the grid is sized and the map's tile flags are in.
        if (pathGrid == null || MapManager.tileFlags == null) {
            return;
        }
        for (int x = 0; x < pathGrid.length; x++) {
            for (int y = 0; y < pathGrid[x].length; y++) {
                // Each cell is tested at its tile's centre (+8), shifted by gridOrigin, so
                // pathGrid may cover only part of the map.
                pathGrid[x][y] = (byte) (MapManager.isSolid(((x + gridOriginX) << 4) + 8, ((y + gridOriginY) << 4) + 8) ? 1 : 0);
            }
        }
    }

    public static boolean isPointVisible(int x, int y, int width, int height) {
        // Touching edges count as visible.
        return x + width >= viewX && x <= viewX + MainCanvas.screenWidth
                && y + height >= viewY && y <= viewY + MainCanvas.screenHeight;
    }

    public static boolean isEntityVisible(Actor2 effect) {
        // A 120 by 120 box reaching 80 pixels above the actor's feet and 40 below.
        return isPointVisible(effect.posX - 60, effect.posY - 80, 120, 120);
    }

    /** The news line and bubbles show once the game has loaded. */
    public static boolean isWarningAllowed() {
        return !MainCanvas.loading;
    }

    // ------------------------------------------------------------------ update and input

    public void update() {
        // Input is read only while this screen is on top with no overlay or open dialog; the world
        // below keeps updating either way.
        if (MainCanvas.currentScreen == this && MainCanvas.overlay == null && !MainCanvas.dialogBox.open) {
            this.handleKeys();
            this.handleTouch();
        }
        // Auto-play picks a new target once the old one is gone or no longer valid. attack()
        // itself holds the rate to ATTACK_DELAY.
        if (this.autoPlay && (this.selectedUnit == null || !player.canTarget(this.selectedUnit))) {
            this.selectTarget(this.nearestTarget());
        }
        if ((this.autoPlay || this.autoFire) && this.selectedUnit != null) {
            this.attack(this.selectedUnit);
        }
        // While a path is walked the position is reported as often as Player.tick allows.
        if (player.pathSteps != null || player.state == 1) {
            player.syncPending = false;
        }
        player.tick();
        // Sorted before paint walks the list, so draw order follows position.
        MathUtil.sortByPosition(this.units);
        for (int i = this.units.size() - 1; i >= 0; i--) {
            Entity unit = (Entity) this.units.get(i);
            if (unit != null) {
                unit.update();
            }
        }
        // Cleared after the updates, so a finished target is neither attacked nor outlined on the
        // next tick.
        if (this.selectedUnit != null && this.selectedUnit.finished) {
            this.selectedUnit = null;
        }
        Effects.worldLayer.updateAll();
        Effects.uiLayer.updateAll();
        updateCommands();
        // Walked backwards so removeAt(i) never skips an entry.
        for (int i = this.sparkleList.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) this.sparkleList.get(i);
            particle.update();
            if (particle.finished) {
                this.sparkleList.removeAt(i);
            }
        }
        for (int i = animations.size() - 1; i >= 0; i--) {
            ((EnemySwarm) animations.get(i)).update();
        }
        for (int i = this.messages.size() - 1; i >= 0; i--) {
            FloatingNumber message = (FloatingNumber) this.messages.get(i);
            message.x += message.dx;
            message.y += message.dy;
            if (++message.age > MESSAGE_LIFE) {
                this.messages.removeAt(i);
            }
        }
        if (frameSkip > 0) {
            frameSkip--;
        }
        // The camera centres on the hero; updateState clamps it to the map.
        offsetX = player.posX - MainCanvas.screenWidth / 2;
        offsetY = player.posY - MainCanvas.screenHeight / 2;
        this.updateState();
    }

    /** Projectiles advance one path step a tick; the sparkles in the queue move with sparkleList. */
    private static void updateCommands() {
        // Only QueuedProjectile entries are advanced and removed here; other entries stay as they
        // are.
        for (int i = commandQueue.size() - 1; i >= 0; i--) {
            Object command = commandQueue.get(i);
            if (command instanceof QueuedProjectile) {
                QueuedProjectile mover = (QueuedProjectile) command;
                mover.advance();
                if (mover.finished) {
                    commandQueue.removeAt(i);
                }
            }
        }
    }

    private void handleKeys() {
        boolean[] down = MainCanvas.keyDown;
        // else-if allows one direction per tick, left first when several are held. Directions: 2
        // left, 3 right, 1 up, 0 down.
        if (down[4]) {
            this.walk(-1, 0, 2);
        } else if (down[6]) {
            this.walk(1, 0, 3);
        } else if (down[2]) {
            this.walk(0, -1, 1);
        } else if (down[8]) {
            this.walk(0, 1, 0);
        }
        // A press on a valid target attacks it; otherwise the press only selects the nearest
        // target.
        if (MainCanvas.consumeKeyPress(5)) {
            if (this.selectedUnit != null && player.canTarget(this.selectedUnit)) {
                this.attack(this.selectedUnit);
            } else {
                this.selectTarget(this.nearestTarget());
            }
        }
        // Each slot key fires its slot at most once per press.
        for (int i = 0; i < SLOT_KEYS.length; i++) {
            if (MainCanvas.consumeKeyPress(SLOT_KEYS[i])) {
                this.useSlot(i);
            }
        }
        if (MainCanvas.consumeKeyPress(10)) {
            this.selectTarget(this.nextTarget());
        }
        if (MainCanvas.consumeKeyPress(11)) {
            this.onEvent(CMD_CHAT, null);
        }
    }

    /** One step of WALK_STEP pixels; a blocking tile stops it. The new position is reported by Player.tick. */
    private void walk(int dx, int dy, int direction) {
        // Any key step cancels a tap path and hides its marker, even when the step itself is
        // blocked.
        player.pathSteps = null;
        player.pathIndex = 0;
        this.avatar.x = -1;
        player.direction = (short) direction;
        int x = player.posX + dx * WALK_STEP;
        int y = player.posY + dy * WALK_STEP;
        // Only the destination point is tested, and negative coordinates are rejected before the
        // map is asked.
        if (x < 0 || y < 0 || MapManager.isSolid(x, y)) {
            return;
        }
        // Positions are kept as shorts, so they must stay within short range.
        player.posX = (short) x;
        player.posY = (short) y;
        player.targetX = x;
        player.targetY = y;
        player.syncPending = false;
    }

    /** A tap picks a quick slot, a unit (a second tap attacks it) or a tile to walk to. */
    private void handleTouch() {
        // Only a release close to where the touch began counts as a tap; drags are ignored.
        if (!MainCanvas.pointerReleased[0] || !MainCanvas.isPointerNearStart()) {
            return;
        }
        int px = MainCanvas.pointerX[0];
        int py = MainCanvas.pointerY[0];
        // Returns before clearing pointerReleased, so the release in the bottom label strip stays
        // unconsumed.
        if (py >= MainCanvas.screenHeight - Layout.labelOffset) {
            return;
        }
        MainCanvas.pointerReleased[0] = false;
        if (py >= this.slotTop && py < this.slotTop + this.slotSize && px >= this.slotLeft) {
            // slotLeft 40, size 32 and px 110 give slot 2. A tap at slotLeft + 160 or beyond gives
            // 5 or more and falls through to the world.
            int slot = (px - this.slotLeft) / this.slotSize;
            if (slot < 5) {
                this.useSlot(slot);
                return;
            }
        }
        // Screen to world coordinates.
        int wx = px + viewX;
        int wy = py + viewY;
        // The same box as unitAt: 32 wide, from 48 above the feet to 4 below. The hero is tested
        // first, so a tap on him wins over a unit standing there.
        if (Math.abs(player.posX - wx) <= 16 && wy <= player.posY + 4 && wy >= player.posY - 48) {
            this.showPlayers();
            return;
        }
        Entity unit = this.unitAt(wx, wy);
        if (unit != null) {
            if (unit == this.selectedUnit) {
                this.attack(unit);
            } else {
                this.selectTarget(unit);
            }
            return;
        }
        // Tile coordinates; findPath subtracts gridOrigin itself.
        int[] path = findPath(player.posX >> 4, player.posY >> 4, wx >> 4, wy >> 4);
        if (path != null) {
            player.pathSteps = path;
            player.pathIndex = 0;
            // made now that the world's art is loaded: Avatar takes its frame size from it
            this.avatar = new Avatar();
            this.avatar.x = (short) (wx >> 4);
            this.avatar.y = (short) (wy >> 4);
            player.targetX = player.posX;
            player.targetY = player.posY;
        }
    }

    /** A tap on the hero lists the other players on the map: chat (100), join party (101), friend request (102). */
    private void showPlayers() {
        ItemList players = new ItemList();
        for (int i = 0; i < this.units.size(); i++) {
            if (this.units.get(i) instanceof Actor && this.units.get(i) != player) {
                players.add(this.units.get(i));
            }
        }
        ItemMenu menu = MainCanvas.dialogBox;
        menu.open(players, 2, Strings.playersTitle);
        menu.subMode = 0;
        menu.subItems.clear();
        menu.subItems.add(new Button(Strings.talk, menu, 100));
        menu.subItems.add(new Button(Strings.joinPartyLabel, menu, 101));
        menu.subItems.add(new Button(Strings.befriendLabel, menu, 102));
    }

    /**
     * Breadth-first search over pathGrid (1 = blocked). Returns the steps in the form Player
     * walks them: column << 8 | row from gridOrigin, the goal at index 1 and the first step last,
     * index 0 left 0, which ends the walk; null when the goal is blocked or cannot be reached.
     */
    private static int[] findPath(int fromX, int fromY, int toX, int toY) {
        byte[][] grid = pathGrid;
        if (grid == null || grid.length == 0) {
            return null;
        }
        int width = grid.length;
        int height = grid[0].length;
        fromX -= gridOriginX;
        fromY -= gridOriginY;
        toX -= gridOriginX;
        toY -= gridOriginY;
        // A blocked or off-grid goal, an off-grid start, or a tap on the hero's own tile gives no
        // path. The start tile is not tested for blocking.
        if (toX < 0 || toY < 0 || toX >= width || toY >= height || grid[toX][toY] != 0
                || fromX < 0 || fromY < 0 || fromX >= width || fromY >= height
                || (fromX == toX && fromY == toY)) {
            return null;
        }
        // from holds each reached cell's predecessor, and -1 marks cells not yet reached. Cells
        // are numbered x * height + y: with height 20, (3, 5) is cell 65.
        int[] from = new int[width * height];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        // A cell is queued only when first reached, so width * height slots always suffice.
        int[] queue = new int[width * height];
        int head = 0;
        int tail = 0;
        int start = fromX * height + fromY;
        int goal = toX * height + toY;
        // The start points to itself; the walk back stops there.
        from[start] = start;
        queue[tail++] = start;
        // Breadth-first, stopping once the goal is reached, so the path has the fewest 4-way
        // steps.
        while (head < tail && from[goal] == -1) {
            int cell = queue[head++];
            int cx = cell / height;
            int cy = cell % height;
            for (int d = 0; d < 4; d++) {
                int nx = cx + (d == 0 ? 1 : d == 1 ? -1 : 0);
                int ny = cy + (d == 2 ? 1 : d == 3 ? -1 : 0);
                if (nx >= 0 && ny >= 0 && nx < width && ny < height && grid[nx][ny] == 0) {
                    int next = nx * height + ny;
                    if (from[next] == -1) {
                        from[next] = cell;
                        queue[tail++] = next;
                    }
                }
            }
        }
        if (from[goal] == -1) {
            return null;
        }
        int length = 0;
        // Counts the moves from goal back to start, not counting the start.
        for (int cell = goal; cell != start; cell = from[cell]) {
            length++;
        }
        // For 3 moves: steps[1] is the goal, steps[3] the first step, and steps[0] stays 0. Column
        // 3, row 5 encodes as 3 << 8 | 5 = 773, which holds only for rows under 256.
        int[] steps = new int[length + 1];
        int i = 1;
        for (int cell = goal; cell != start; cell = from[cell]) {
            steps[i++] = (cell / height) << 8 | (cell % height);
        }
        return steps;
    }

    // ------------------------------------------------------------------ combat

    private static int idOf(Entity entity) {
        return entity instanceof Actor ? ((Actor) entity).id : entity.x;
    }

    private static int xOf(Entity entity) {
        return entity instanceof Unit ? entity.y : entity.posX;
    }

    private static int yOf(Entity entity) {
        return entity instanceof Unit ? entity.z : entity.posY;
    }

    private Entity unitAt(int x, int y) {
        for (int i = this.units.size() - 1; i >= 0; i--) {
            Entity unit = (Entity) this.units.get(i);
            // Last entry first, while paint draws in list order, so the unit drawn on top is the
            // one picked.
            if (unit != null && unit != player && Math.abs(xOf(unit) - x) <= 16
                    && y <= yOf(unit) + 4 && y >= yOf(unit) - 48) {
                return unit;
            }
        }
        return null;
    }

    private Entity nearestTarget() {
        Entity best = null;
        // Starting at TARGET_RANGE rejects anything farther, and <= lets a later unit at equal
        // distance win.
        int bestDistance = TARGET_RANGE;
        for (int i = 0; i < this.units.size(); i++) {
            Entity unit = (Entity) this.units.get(i);
            if (unit != null && unit != player && player.canTarget(unit)) {
                int distance = Math.abs(xOf(unit) - player.posX) + Math.abs(yOf(unit) - player.posY);
                if (distance <= bestDistance) {
                    best = unit;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /** The next targetable unit after the selected one, in list order. */
    private Entity nextTarget() {
        int count = this.units.size();
        // With no selection start is -1, so the search begins at index 0. An empty list skips the
        // loop, so % count never divides by zero.
        int start = this.selectedUnit == null ? -1 : this.units.indexOf(this.selectedUnit);
        for (int n = 1; n <= count; n++) {
            Entity unit = (Entity) this.units.get((start + n) % count);
            if (unit != null && unit != player && player.canTarget(unit)) {
                return unit;
            }
        }
        return null;
    }

    /** Choosing another player as target tells the server (cmd 7). */
    private void selectTarget(Entity unit) {
        // Selecting the current target again sends nothing.
        if (unit == null || unit == this.selectedUnit) {
            return;
        }
        this.selectedUnit = unit;
        if (unit instanceof Actor) {
            this.connection.sendShortD((short) idOf(unit));
        }
    }

    /** Attacks a player (cmd 18) or a monster (cmd 23), at most once per ATTACK_DELAY. */
    private void attack(Entity unit) {
        // The target is checked before the clock, so an invalid target never uses up the delay.
        if (!player.canTarget(unit) || Platform.currentTimeMillis() < this.nextAttackTime) {
            return;
        }
        // The delay starts only at an attack that goes out, so held keys and autoPlay fire at most
        // once per 500 ms.
        this.nextAttackTime = Platform.currentTimeMillis() + ATTACK_DELAY;
        // Faces left (2) or right (3) toward the target, the same codes walk uses.
        player.direction = (short) (xOf(unit) < player.posX ? 2 : 3);
        if (unit instanceof Actor) {
            // Player ids go as shorts; monster ids go whole to sendByte.
            this.connection.sendId((short) idOf(unit));
        } else {
            this.connection.sendByte(idOf(unit));
        }
    }

    /** A ready skill slot is cast on the target (cmd 28: skill index, target id); an item slot is used (cmd 30). */
    private void useSlot(int index) {
        // No slots until the bar is set; indexes past its end are ignored.
        if (Player.slots == null || index >= Player.slots.length) {
            return;
        }
        QuickSlot slot = Player.slots[index];
        // State 2 skips the readiness and target checks below.
        if (slot != null && slot.state == 2) {
            // a bag item on the slot is used by its id (cmd 30), found again by its icon: a slot
            // read back from the phone at start is bound before the bag arrives
            slot.bindSkill(slot.boundSkill);
            this.connection.sendInt(slot.skillId);
            return;
        }
        if (slot == null || !slot.isReady()) {
            return;
        }
        Entity target = this.selectedUnit;
        // A missing or invalid target falls back to the nearest one, which selectTarget may report
        // (cmd 7) before the cast goes out.
        if (target == null || !player.canTarget(target)) {
            target = this.nearestTarget();
            if (target == null) {
                return;
            }
            this.selectTarget(target);
        }
        Player.selectedSlot = (short) index;
        // The cooldown starts here, before the server answers.
        slot.startCooldown(0);
        this.connection.sendByteShort(slot.skillIndex, (short) idOf(target));
    }

    /** A projectile from (x, y) to the target; it shows amount and the hit effect on arrival. */
    private static CombatCommand launch(int effectId, Entity source, Entity target, int x, int y, int amount, int hitEffect) {
        CombatCommand command = new CombatCommand();
        // A negative hitEffect falls back to effectId, which also fills all three sprite ids.
        command.launch(x, y, source, target, amount, effectId, effectId, effectId, hitEffect < 0 ? effectId : hitEffect, (byte) 1, (byte) 0);
        commandQueue.add(command);
        return command;
    }

    /** A damage-free shot falling or flying from (x, y) onto the target. */
    private static void launchTowards(int x, int y, Entity target) {
        CombatCommand command = new CombatCommand();
        command.launchTowards(x, y, target, 0, 0, 0, 0);
        commandQueue.add(command);
    }

    public static int queueHitEffect(int effectId, Entity source, Entity target, int x, int y, int amount, int hitEffect) {
        launch(effectId, source, target, x, y, amount, hitEffect);
        // The index of the command just added, valid until the queue next changes.
        return commandQueue.size() - 1;
    }

    /** The three-direction shot 122/123/124 with hit 135, as skill type 9 launches it. */
    public static void queueCombat(int x, int y, Entity source, Entity target) {
        CombatCommand command = new CombatCommand();
        command.launch(x, y, source, target, 0, 122, 123, 124, 135, (byte) 1, (byte) 20);
        commandQueue.add(command);
    }

    /** A sprite shot from (x, y) to the target that carries amount. */
    public static void queueMove(int spriteId, Entity source, Entity target, int x, int y, int amount, int angle) {
        EffectCommand command = new EffectCommand(spriteId);
        command.launch(x, y, amount, source, target);
        commandQueue.add(command);
    }

    /** The actor turns back to its direction and movement state once its cast has run. */
    public static void queueMoveWithTurn(int direction, int moveState, Entity actor) {
        actor.setDirection((byte) direction);
        actor.setState(moveState);
    }

    /** The actor's facing and stance are restored when its action ends. */
    public static void drawStatusIcons(int direction, int stance, Entity actor) {
        actor.setDirection((byte) direction);
        actor.setStance((byte) stance);
    }

    /** The unit's attack effect plays on it. */
    public static void handleUnitAction(int attackType, int actorType, Entity unit) {
        if (attackType > 0) {
            Effects.addEffectToUi(attackType, xOf(unit), yOf(unit));
        }
    }

    public static void sendLink(Entity source, Entity target) {
        launchTowards(source.y, source.z, target);
    }

    public final void linkPieces(Entity source, Entity target) {
        launchTowards(source.y, source.z, target);
        sendToggle(target);
    }

    public static void queueSpawn(Entity target, int x, int y) {
        launchTowards(x, y, target);
    }

    public static void sendTrade(int x, int y, int targetX, int targetY, Entity source, Entity target) {
        launchTowards(x, y, target);
    }

    /** The hit flash on the target. */
    public static void sendSelect(Entity target) {
        Effects.addEffectToUi(135, xOf(target), yOf(target));
    }

    /** A ring of sparkles around the target. */
    public static void sendToggle(Entity target) {
        // Six sparkles at 0, 60 and so on to 300 degrees. sparkleList updates and removes them,
        // but only while a play screen exists.
        for (int angle = 0; angle < 360; angle += 60) {
            SparkleParticle sparkle = new SparkleParticle(angle, 0, target, 0, 0, 0, 0, 0);
            commandQueue.add(sparkle);
            if (MainCanvas.playScreen != null) {
                MainCanvas.playScreen.sparkleList.add(sparkle);
            }
        }
    }

    /** A debris particle of the given sprite at (x, y). */
    public static void sendRequest(int spriteId, int x, int y) {
        Effects.addToUi(new Particle(x, y, spriteId));
    }

    /** Two debris particles where something lands. */
    public static void sendPair(int x, int y) {
        sendRequest(1, x - 8, y);
        sendRequest(1, x + 8, y);
    }

    /** The unit is pushed to (x, y). */
    public final void queueUnitAction(int x, int y, Entity unit) {
        unit.moveTo((short) x, (short) y);
    }

    /** Quest mark of an NPC: 0, 1 or 2 for the map's three id sets, -1 for none. */
    public static int getPriority(int npcId) {
        // The sets are checked in this order, so an id found in more than one gets the lower
        // number.
        String key = String.valueOf(npcId);
        if (MapManager.npcMap.get(key) != null) {
            return 0;
        }
        if (MapManager.itemMap.get(key) != null) {
            return 1;
        }
        return MapManager.flagMap.get(key) != null ? 2 : -1;
    }

    // ------------------------------------------------------------------ floating text

    /** A number or word that drifts by (dx, dy) each tick; returns how many are shown. */
    public final int addMessage(String text, int color, int x, int y, int dx, int dy) {
        FloatingNumber message = new FloatingNumber();
        message.text = text;
        message.color = color;
        message.x = x;
        message.y = y;
        message.dx = dx;
        message.dy = dy;
        this.messages.add(message);
        // The count includes the message just added.
        return this.messages.size();
    }

    /** Rises like addMessage and drifts sideways in the given direction (-1 or 1). */
    public final void addMessageFixed(String text, int color, int x, int y, int direction) {
        // dy -2 lifts it 2 pixels a tick, about 40 over MESSAGE_LIFE.
        this.addMessage(text, color, x, y, direction, -2);
    }

    /** A text of addMessage: drifts by (dx, dy) a tick for MESSAGE_LIFE ticks. */
    private static final class FloatingNumber {
        String text;
        int color;
        int x;
        int y;
        int dx;
        int dy;
        int age;
    }

    // ------------------------------------------------------------------ drawing

    public static int drawShadowedText(ScaledGraphics g, String text, int x, int y, int anchor, FontSet font) {
        // The shadow goes first, one pixel down and right, so the text lies on top. The width
        // returned leaves the shadow out.
        FontSet.shadow.drawText(g, text, x + 1, y + 1, anchor);
        font.drawText(g, text, x, y, anchor);
        return font.getWidth(text);
    }

    public static int drawStringShadowed(ScaledGraphics g, String text, int x, int y, int anchor, FontSet font) {
        return drawShadowedText(g, text, x, y, anchor, font);
    }

    /** 1234 stays as is, 12345 becomes 12K, 12345678 becomes 12M. */
    public static String formatAmount(long amount) {
        // Truncates: 9999 stays, 10000 gives 10K, 9999999 gives 9999K, 10000000 gives 10M.
        if (amount < 10000L) {
            return String.valueOf(amount);
        }
        if (amount < 10000000L) {
            return amount / 1000L + "K";
        }
        return amount / 1000000L + "M";
    }

    /** The screen edge flashes red while the player's hp is under a fifth. */
    public static void drawWarning(ScaledGraphics g) {
        if (MainCanvas.currentScreen != MainCanvas.playScreen || MainCanvas.playScreen == null
                || player.hp <= 0 || player.hp * 5L >= player.maxHp || MainCanvas.tickCounter % 8 >= 4) {
            return;
        }
        MainCanvas.resetViewport(g);
        g.setColor(0xFF0000);
        // Two nested rectangles make a 2-pixel border.
        g.drawRect(0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
        g.drawRect(1, 1, MainCanvas.screenWidth - 3, MainCanvas.screenHeight - 3);
    }

    public void paint(ScaledGraphics g) {
        MainCanvas.resetViewport(g);
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Everything up to resetViewport is drawn in world coordinates and the HUD after it in
        // screen coordinates. The draw order sets the layering.
        g.translate(-viewX, -viewY);
        MapManager.paint(g);
        this.avatar.draw(g);
        Effects.worldLayer.drawAll(g);
        for (int i = 0; i < this.units.size(); i++) {
            Entity unit = (Entity) this.units.get(i);
            if (unit != null) {
                // render: a monster (Boss) draws its body and name label there
                unit.render(g);
            }
        }
        player.draw(g);
        if (this.selectedUnit != null) {
            g.setColor(0xFFFF00);
            // A 20 by 6 outline centred on the target's feet.
            g.drawRect(xOf(this.selectedUnit) - 10, yOf(this.selectedUnit) - 3, 20, 6);
        }
        for (int i = 0; i < commandQueue.size(); i++) {
            Object command = commandQueue.get(i);
            if (command instanceof QueuedProjectile) {
                ((QueuedProjectile) command).draw(g);
            }
        }
        for (int i = 0; i < this.sparkleList.size(); i++) {
            ((Particle) this.sparkleList.get(i)).paint(g);
        }
        MapManager.paintObjects(g);
        Effects.uiLayer.drawAll(g);
        for (int i = 0; i < animations.size(); i++) {
            ((EnemySwarm) animations.get(i)).paint(g);
        }
        for (int i = 0; i < this.messages.size(); i++) {
            FloatingNumber message = (FloatingNumber) this.messages.get(i);
            // The color field only picks the font here: 2 is bold, anything else regular.
            drawShadowedText(g, message.text, message.x, message.y, 2, message.color == 2 ? FontSet.bold : FontSet.regular);
        }
        MainCanvas.resetViewport(g);
        this.drawHud(g);
        super.paint(g);
    }

    private void drawHud(ScaledGraphics g) {
        // The left key leads to the inbox (the icon bar's first entry): it carries the unread count.
        this.leftKey.text = goldAmount > 0 ? "Menu (" + goldAmount + ")" : "Menu";
        drawBar(g, 4, 4, player.hp, player.maxHp, BAR_COLORS[0]);
        drawBar(g, 4, 11, player.mp, player.maxMp, BAR_COLORS[1]);
        drawShadowedText(g, player.name, 4, 18, 0, FontSet.regular);
        if (Player.slots != null) {
            for (int i = 0; i < Player.slots.length && i < 5; i++) {
                int cx = this.slotLeft + i * this.slotSize + this.slotSize / 2;
                int cy = this.slotTop + this.slotSize / 2;
                g.drawScaledImage(slotFrameImage, cx, cy, 3);
                if (Player.slots[i] != null) {
                    if (MainCanvas.pointerEnabled) {
                        // On touch screens the icon is drawn 14 pixels up and left of the slot
                        // centre; otherwise at the centre.
                        Player.slots[i].draw(g, cx - 14, cy - 14, 0);
                    } else {
                        Player.slots[i].draw(g, cx, cy, 0);
                    }
                }
            }
        }
        if (this.alternateView && MapManager.mapImage != null) {
            // The minimap sits at top right, one pixel per tile; the hero is a 2 by 2 dot at his
            // tile.
            int x = MainCanvas.screenWidth - MapManager.mapWidth - 4;
            g.drawScaledImage(MapManager.mapImage, x, 4, 0);
            g.setColor(0xFFFFFF);
            g.fillRect(x + (player.posX >> 4), 4 + (player.posY >> 4), 2, 2);
        }
        if (this.state == 2) {
            // The spinner's 24 by 24 frames are stacked down the image, twelve of them, one per
            // tick: tick 14 shows frame 2 at y 48.
            g.drawImageRegion(barnImage, 0, MainCanvas.tickCounter % 12 * 24, 24, 24, 0, MainCanvas.centerX, MainCanvas.centerY, 3);
        }
    }

    /**
     * A 60 by 5 bar, left empty when max or value is zero or less.
     */
    private static void drawBar(ScaledGraphics g, int x, int y, long value, long max, int color) {
        int width = 60;
        g.setColor(0x202020);
        g.fillRect(x, y, width, 5);
        if (max > 0L && value > 0L) {
            g.setColor(color);
            // value is clamped to max and the product stays long: hp 45 of 100 fills 27 pixels.
            g.fillRect(x, y, (int) (width * Math.min(value, max) / max), 5);
        }
    }

    // ------------------------------------------------------------------ Handler

    /** The soft keys: the left one opens the icon bar, the right one the chat line. */
    public void onEvent(int command, Object data) {
        switch (command) {
            case CMD_MENU:
                MainCanvas.particles.begin();
                break;
            case CMD_CHAT:
                // inputActive stays set until flushChatInput or clearState clears it.
                this.inputActive = true;
                this.inputBox.open();
                break;
            default:
                break;
        }
    }

    /** A button with no listener may carry an icon to draw at its anchor. */
    public void onDraw(ScaledGraphics g, int command, int x, int y, Object data) {
        // Data that is not an Image draws nothing.
        if (data instanceof Image) {
            g.drawScaledImage((Image) data, x, y, 3);
        }
    }
}

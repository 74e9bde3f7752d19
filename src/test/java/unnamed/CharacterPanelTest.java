package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The character panel against the stand-in server (stubs/GameServer, started here on 127.0.0.1):
 * each job from the key, tap or message that opens it to the server's answer, on the README's
 * 240x320 touch phone where its run goes, else on a keypad phone.
 */
public class CharacterPanelTest {
    private static MainCanvas canvas;
    private static MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    private static String port;
    private static int heroes;
    private static Method frame;

    @BeforeClass
    public static void phoneAndServer() throws Exception {
        final J2SEFontManager fonts = new J2SEFontManager();
        // images are made by the emulator's J2SE display, read from the class path
        final J2SEDeviceDisplay display = new J2SEDeviceDisplay(null) {
            public Image createImage(String name) throws IOException {
                InputStream in = CharacterPanelTest.class.getResourceAsStream(name);
                if (in == null) {
                    throw new IOException(name);
                }
                return createImage(in);
            }
        };
        display.setIsColor(true);
        display.setNumColors(65536);
        display.setNumAlphaLevels(256);
        display.setBackgroundColor(new org.microemu.device.impl.Color(0xFFFFFF));
        display.setForegroundColor(new org.microemu.device.impl.Color(0));
        Device device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts
                        : method.getName().equals("getDeviceDisplay") ? display
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        DeviceFactory.setDevice(device);
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
        canvas = (MainCanvas) allocate.invoke(unsafe, MainCanvas.class);
        Field deviceField = Displayable.class.getDeclaredField("device");
        deviceField.setAccessible(true);
        deviceField.set(canvas, device);
        MainCanvas.instance = canvas;
        frame = MainCanvas.class.getDeclaredMethod("updateGame");
        frame.setAccessible(true);
        MainCanvas.pointerEnabled = false;
        MainCanvas.screenWidth = 176;
        MainCanvas.screenHeight = 208;
        MainCanvas.centerX = 88;
        MainCanvas.centerY = 104;
        // the art the canvas and the loader task load at start, at the x1 scale a 176 px screen has
        ScaledGraphics.scale = 1;
        GameScreen.initStatics();
        OptionsScreen.loadIcons();
        BaseScreen.loadImages();
        LoadingScreen.loadImages();
        QuickSlot.loadIcon();
        MainCanvas.animations = new Animations();
        MainCanvas.dialogBox = new ItemMenu();
        MainCanvas.particles = new OptionsScreen();
        MainCanvas.helpScreen = new OptionDialog();
        MainCanvas.speechBubble = new MessageBar();
        MainCanvas.npcMenu = new ScrollMenu();
        MainCanvas.battle = new ChatPanel();
        MainCanvas.mainMenu = new PopupQueue();
        Player.initSlots();

        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        Class<?> gameServer;
        try {
            gameServer = Class.forName("GameServer");
        } catch (ClassNotFoundException e) {
            gameServer = null;
        }
        Assume.assumeTrue("the stand-in server (stubs/) is on the test class path", gameServer != null);
        final Method main = gameServer.getMethod("main", String[].class);
        Thread server = new Thread(() -> {
            try {
                main.invoke(null, (Object) new String[] {port});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        Thread.sleep(300);
    }

    /** A new guest makes a character and enters the world: the panel data arrive with the map. */
    @Before
    public void enterTheWorld() throws Exception {
        MainCanvas.playScreen = new GameScreen();
        MainCanvas.currentScreen = MainCanvas.playScreen;
        MainCanvas.overlay = null;
        GameScreen.player = new Player();
        GameScreen.skillList.clear();
        Actor.inventory = new ItemList();
        Arrays.fill(MainCanvas.keyHeld, false);
        NetworkClient.getInstance().connect("127.0.0.1", port);
        PacketSender sender = PacketSender.getInstance();
        sender.sendHeartbeat();
        sender.sendLogin("-1", "-1", GameScreen.version);
        RecordBuffer create = PacketSender.createPacket((byte) 14);
        create.getWriter().writeUTF("Hero" + (++heroes));
        create.getWriter().writeByte(0);
        create.getWriter().writeByte(0);
        sender.connection.send(create);
        // the loading screen waits for the world, says it is ready (cmd 12) and gives way to the play screen
        waitFor(() -> MainCanvas.currentScreen instanceof LoadingScreen);
        for (int i = 0; i < 150 && MainCanvas.currentScreen != MainCanvas.playScreen; i++) {
            tick();
            Thread.sleep(20);
        }
        assertEquals(MainCanvas.playScreen, MainCanvas.currentScreen);
        waitFor(() -> GameScreen.skillList.size() > 0 && GameScreen.player.bagSlots != null);
    }

    /** The right soft key closes the panel (its flags are shared by every opening). */
    @After
    public void leave() throws Exception {
        MainCanvas.overlay = null;
        MainCanvas.animations.reset();
        closePanel();
        NetworkClient.getInstance().disconnect();
        // the dropped link's notice comes from the reader thread
        Thread.sleep(200);
        MainCanvas.overlay = null;
    }

    /** The right soft key: the first press may only fold a detail away, the next closes. */
    private static void closePanel() throws Exception {
        for (int i = 0; i < 3 && MainCanvas.currentScreen == Highlighter.getInstance(); i++) {
            press(-7);
            tick();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    private static void ticks(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** An arrow (slot 2, 4, 6 or 8) pressed and released, as MainCanvas leaves it for the next frame. */
    private static void key(int slot) {
        MainCanvas.keyHeld[slot] = true;
    }

    /** One frame of the game loop (MainCanvas.updateGame): popups, overlay, current screen, then the key flags reset. */
    private static void tick() throws Exception {
        frame.invoke(canvas);
    }

    /** The bag entry with this name, or null. */
    private static Monster inBag(String name) {
        for (int i = 0; i < Actor.inventory.size(); i++) {
            Monster item = (Monster) Actor.inventory.get(i);
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** The icon bar's eighth button (action 3, as it fires once the bar has slid away) opens the panel on the bag. */
    private static Highlighter openBag() throws Exception {
        MainCanvas.particles.onEvent(3, null);
        tick();
        assertEquals(Highlighter.getInstance(), MainCanvas.currentScreen);
        return Highlighter.getInstance();
    }

    /** The README's phone for one test: 240x320 with a pointer; the panel is made anew for it, and again after. */
    private static void touchPhone(boolean touch) throws Exception {
        // a panel left open is closed by its icon at the top right, which resets the flags every opening shares
        for (int i = 0; i < 3 && !touch && MainCanvas.currentScreen == Highlighter.getInstance(); i++) {
            MainCanvas.overlay = null;
            Highlighter panel = Highlighter.getInstance();
            tap(panelInt(panel, "anchorX") + panelInt(panel, "contentWidth") - 15, (panelInt(panel, "originY") + panelInt(panel, "barOffset") - 14) / 2 * 2);
        }
        MainCanvas.pointerEnabled = touch;
        MainCanvas.screenWidth = touch ? 240 : 176;
        MainCanvas.screenHeight = touch ? 320 : 208;
        MainCanvas.centerX = MainCanvas.screenWidth / 2;
        MainCanvas.centerY = MainCanvas.screenHeight / 2;
        Field instance = Highlighter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** One frame as the phone shows it: the loop's update, then the paint, which lays out the grids taps hit. */
    private static void shown() throws Exception {
        tick();
        ScaledGraphics g = new ScaledGraphics();
        g.graphics = Image.createImage(240, 320).getGraphics();
        MainCanvas.currentScreen.paint(g);
    }

    /** A finger down for a frame, then up. */
    private static void tap(int x, int y) throws Exception {
        ((Config) canvas).pointerPressed(x, y);
        shown();
        ((Config) canvas).pointerReleased(x, y);
        shown();
    }

    /** The panel's button with this action, whose middle must lie on the screen. */
    private static Button button(Highlighter panel, int action) throws Exception {
        Field menu = Highlighter.class.getDeclaredField("actionMenu");
        menu.setAccessible(true);
        ItemList buttons = (ItemList) menu.get(panel);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = (Button) buttons.get(i);
            if (button.command == action) {
                assertTrue(button.posX >= 0 && button.posX + button.width / 2 < MainCanvas.screenWidth);
                return button;
            }
        }
        throw new AssertionError("no button " + action);
    }

    private static int panelInt(Highlighter panel, String name) throws Exception {
        Field field = Highlighter.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(panel);
    }

    @Test
    public void putAPotionOnAQuickSlotByTouchKeepItInTheStoreAndDrinkItWithTheDigitKey() throws Exception {
        touchPhone(true);
        try {
            Highlighter panel = openBag();
            shown();
            // a tap on the potions' cell (the bag's first) shows their card; its slot button offers the slots
            int cell = panelInt(panel, "cellSize2");
            tap(panelInt(panel, "originX") + cell * 3 / 2 + 10, panelInt(panel, "originY") + panelInt(panel, "panelHeight") - 5 * cell + cell / 2);
            Button slots = button(panel, 40);
            tap(slots.posX + slots.width / 2, slots.posY + slots.height / 2);
            ticks(10);
            // the list's second row is slot 3
            Field rows = Animations.class.getDeclaredField("y");
            rows.setAccessible(true);
            tap(20, rows.getInt(MainCanvas.animations) + FontSet.regular.getHeight() * 3 / 2 + 8);
            assertEquals(2, Player.slots[2].state);

            // the bar comes back from the record store as the loader task reads it, before the bag arrives
            ItemList bag = Actor.inventory;
            Actor.inventory = new ItemList();
            Player.initSlots();
            Actor.inventory = bag;
            assertEquals(2, Player.slots[2].state);

            // the close icon at the panel's top right
            tap(panelInt(panel, "anchorX") + panelInt(panel, "contentWidth") - 15, (panelInt(panel, "originY") + panelInt(panel, "barOffset") - 14) / 2 * 2);
        } finally {
            touchPhone(false);
        }
        assertEquals(MainCanvas.playScreen, MainCanvas.currentScreen);
        press('7');
        tick();
        waitFor(() -> inBag("Red potion").quantity == 1);
    }

    /** The icon bar's guide action (31) brings the guide's strip; right walks it to the row, fire asks for it and the panel opens. */
    private static void guide(int row) throws Exception {
        MainCanvas.particles.onEvent(31, null);
        waitFor(() -> MainCanvas.npcMenu.active);
        ticks(20);
        while (MainCanvas.npcMenu.selectedIndex != row) {
            key(6);
            tick();
        }
        press(-5);
        for (int i = 0; i < 200 && MainCanvas.currentScreen != Highlighter.getInstance(); i++) {
            tick();
            Thread.sleep(5);
        }
        assertEquals(Highlighter.getInstance(), MainCanvas.currentScreen);
        // the reader thread is still laying the panel out; the guide's strip slides away
        Thread.sleep(100);
        for (int i = 0; i < 100 && MainCanvas.npcMenu.active; i++) {
            tick();
        }
    }

    /** A tap on the middle of the panel's button with this action. */
    private static void tapButton(Highlighter panel, int action) throws Exception {
        Button button = button(panel, action);
        tap(button.posX + button.width / 2, button.posY + button.height / 2);
    }

    /** A tap on a row of the page column at the panel's left (Highlighter.handleTouch). */
    private static void tapPage(Highlighter panel, int row) throws Exception {
        int cell = panelInt(panel, "cellSize2");
        tap(panelInt(panel, "originX") + 10, panelInt(panel, "originY") + panelInt(panel, "contentTop") + 10 + row * cell + cell / 2);
    }

    /** A tap on a cell of the bag page's grid, five a row. */
    private static void tapBagCell(Highlighter panel, int index) throws Exception {
        int cell = panelInt(panel, "cellSize2");
        tap(panelInt(panel, "originX") + cell * 3 / 2 + 10 + index % 5 * cell,
                panelInt(panel, "originY") + panelInt(panel, "panelHeight") - 5 * cell + cell / 2 + index / 5 * cell);
    }

    private static int[] panelInts(Highlighter panel, String name) throws Exception {
        return (int[]) panelField(panel, name);
    }

    private static Object panelField(Highlighter panel, String name) throws Exception {
        Field field = Highlighter.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    /**
     * A tap on the middle of a cell of the material grid of the upgrade, combine and fuse pages, where the page
     * draws it: top lists from buttonY[0] + 4 on the upgrade page, + 24 on the others.
     */
    private static void tapMaterial(Highlighter panel, int index, int top) throws Exception {
        int cell = panelInt(panel, "cellSize");
        tap(panelInts(panel, "buttonX")[0] + index % 5 * cell, panelInts(panel, "buttonY")[0] + top + cell / 2 + index / 5 * cell);
    }

    /** The text of the detail panel, a line a row, its wrapped lines joined. */
    private static String details(Highlighter panel) throws Exception {
        ItemList rows = (ItemList) panelField(panel, "activeList");
        String text = "";
        for (int i = 0; i < rows.size(); i++) {
            String[] lines = ((TextRow) rows.get(i)).lines;
            for (int j = 0; lines != null && j < lines.length; j++) {
                text += (j > 0 ? " " : "") + lines[j];
            }
            text += "\n";
        }
        return text;
    }

    @Test
    public void sellUsePutOnTakeOffAndDropBagItemsByTouch() throws Exception {
        touchPhone(true);
        try {
            Highlighter panel = openBag();
            shown();
            // a tap on the potions (the first cell) shows their card; sell shows the price, its confirm sells one for it
            tapBagCell(panel, 0);
            tapButton(panel, 102);
            tapButton(panel, 102);
            waitFor(() -> inBag("Red potion").quantity == 1);
            assertEquals(110, GameScreen.player.goldValue);

            // use: the last potion is drunk
            tapBagCell(panel, 0);
            tapButton(panel, 108);
            waitFor(() -> inBag("Red potion") == null);

            // put on: the armour goes from the bag to its equipment cell and the health shown goes up
            assertEquals("0", Actor.fourthLabel);
            tapBagCell(panel, 0);
            tapButton(panel, 25);
            final int cell = Highlighter.cellIndexMap[0];
            waitFor(() -> inBag("Leather armour") == null && GameScreen.player.bagSlots[cell] != null);
            assertEquals("1", Actor.fourthLabel);

            // take off: on the equipment page a tap on the worn armour offers its take-off button
            tapPage(panel, 2);
            tap(panelInts(panel, "buttonX")[cell], panelInts(panel, "buttonY")[cell] + 10);
            tapButton(panel, 108);
            waitFor(() -> inBag("Leather armour") != null && GameScreen.player.bagSlots[cell] == null);
            assertEquals("0", Actor.fourthLabel);

            // drop: a tap on the bag page shows the first stack (the stones) with the drop button, yes throws it away
            tapPage(panel, 1);
            tapButton(panel, 92);
            shown();
            Button yes = ((MessageBox) MainCanvas.overlay).yesButton;
            tap(yes.posX + yes.width / 2, yes.posY + yes.height / 2);
            waitFor(() -> inBag("Upgrade stone") == null);
        } finally {
            touchPhone(false);
        }
    }

    @Test
    public void spendStatPointsByOneAndFiveAndTenIsNotOfferedWithFewerLeft() throws Exception {
        touchPhone(true);
        try {
            Highlighter panel = openBag();
            shown();
            tapPage(panel, 2);
            assertEquals(10, Actor.potentialPoints);
            // a tap on the second stat offers its amounts; each asks first, its confirm spends
            int[] stat = ((int[][]) panelField(panel, "infoPositions"))[1];
            tap(stat[0], stat[1]);
            tapButton(panel, 19);
            tapButton(panel, 19);
            waitFor(() -> Actor.potentialPoints == 9);
            tap(stat[0], stat[1]);
            tapButton(panel, 20);
            tapButton(panel, 20);
            waitFor(() -> Actor.potentialPoints == 4);
            assertEquals("6", Actor.secondLabel);
            // with four left only the one is offered
            tap(stat[0], stat[1]);
            button(panel, 19);
            assertEquals(1, ((ItemList) panelField(panel, "actionMenu")).size());
        } finally {
            touchPhone(false);
        }
    }

    @Test
    public void aTapOnASkillShowsItsDetailsAndItsBuyButtonSpendsAPointUntilNoneAreLeft() throws Exception {
        touchPhone(true);
        try {
            Highlighter panel = openBag();
            shown();
            tapPage(panel, 3);
            // a tap on the fire ball, not learned yet, shows its description and what its first level costs
            int[] x = panelInts(panel, "buttonX");
            int[] y = panelInts(panel, "buttonY");
            int cell = panelInt(panel, "cellSize2");
            tap(x[1] + 5, y[1] + 2 * cell);
            String text = details(panel);
            assertTrue(text, text.startsWith("Fire ball\nBurns the"));
            assertTrue(text, text.contains(Strings.costLabel + ": 8\n"));
            // with points left the tap also asks the amount; a tap outside closes that, the buy button then asks to buy one
            assertEquals(MainCanvas.helpScreen, MainCanvas.overlay);
            tap(20, 20);
            assertNull(MainCanvas.overlay);
            for (int i = 0; i < 3; i++) {
                tapButton(panel, 334);
                tapButton(panel, 334);
                final int left = 2 - i;
                waitFor(() -> Actor.skillPoints == left);
            }
            assertEquals(3, Actor.skillLevels[1]);
            // none left: nothing is asked or sent
            tapButton(panel, 334);
            assertNull(MainCanvas.overlay);
            Thread.sleep(200);
            assertEquals(3, Actor.skillLevels[1]);
        } finally {
            touchPhone(false);
        }
    }

    @Test
    public void upgradeAPieceByTouchShowingTheRateThenTheResultThenNoStonesAreLeft() throws Exception {
        touchPhone(true);
        try {
            guide(4);
            Highlighter panel = Highlighter.getInstance();
            shown();
            assertEquals("Leather armour", ((Monster) Highlighter.itemList.get(0)).name);
            // a tap on the stones, where the page draws them, and add twice: all three are put in
            tapMaterial(panel, 1, 4);
            tapButton(panel, 13);
            tapButton(panel, 13);
            // then a tap on the armour asks the rate for them
            tapMaterial(panel, 0, 4);
            waitFor(() -> Highlighter.currentItems.equals("100,0%"));
            assertEquals(10, Highlighter.goldAmount);
            tapButton(panel, 14);
            waitFor(() -> inBag("Upgrade stone") == null);
            waitFor(() -> ((Monster) Highlighter.itemList.get(0)).ringLevel == 1);
            // the result clears the materials and the rate
            waitFor(() -> Highlighter.currentItems.equals(""));
            assertEquals(90, GameScreen.player.goldValue);
            // again, with no stones left: the server says so
            tapButton(panel, 14);
            waitFor(() -> MainCanvas.overlay instanceof MessageBox
                    && ((MessageBox) MainCanvas.overlay).title.equals("You have no upgrade stones."));
        } finally {
            touchPhone(false);
        }
    }

    @Test
    public void combineSixKindsOfShardsByTouch() throws Exception {
        touchPhone(true);
        try {
            guide(6);
            Highlighter panel = Highlighter.getInstance();
            shown();
            assertEquals(6, Highlighter.bagItems.size());
            // a tap on each shard, where the page draws it, then on add
            for (int i = 0; i < 6; i++) {
                tapMaterial(panel, i, 24);
                tapButton(panel, 29);
            }
            assertEquals(6, Highlighter.bagView.size());
            tapButton(panel, 31);
            waitFor(() -> inBag("Rainbow gem") != null);
            assertNull(inBag("Fire shard"));
            assertNull(inBag("Dark shard"));
        } finally {
            touchPhone(false);
        }
    }

    @Test
    public void fuseABaseRingIntoAMainRingByTouchAndShowTheResult() throws Exception {
        touchPhone(true);
        try {
            guide(8);
            Highlighter panel = Highlighter.getInstance();
            shown();
            assertEquals("Silver ring", ((Monster) Highlighter.bagItems.get(0)).name);
            // a tap on each ring, then on add: the +10 becomes the base and the +5 the main piece
            tapMaterial(panel, 0, 24);
            tapButton(panel, 32);
            tapMaterial(panel, 1, 24);
            tapButton(panel, 32);
            assertEquals("Copper ring", Highlighter.dragItem.name);
            // fuse: the base is used up, the main piece goes up a level
            Object effect = panelField(null, "tooltip");
            tapButton(panel, 33);
            waitFor(() -> inBag("Silver ring") == null);
            waitFor(() -> inBag("Copper ring").ringLevel == 6);
            // the base flows into the main piece, then the panel empties the base and shows the success effect
            for (int i = 0; i < 100 && panelField(null, "dragSourceA") != null; i++) {
                shown();
            }
            assertNull(panelField(null, "dragSourceA"));
            assertTrue(panelField(null, "tooltip") instanceof SkillEffect && panelField(null, "tooltip") != effect);
            // the fuse button lies over the grid, which still takes the next tap: the fused ring, now first
            waitFor(() -> Highlighter.bagItems.size() == 1);
            tapMaterial(panel, 0, 24);
            assertEquals(0, panelInt(panel, "selectedIndex2"));
        } finally {
            touchPhone(false);
        }
    }

    @Test
    public void theQuestPageAsksForTheQuestsAndByTouchShowsOneAndAcceptsIt() throws Exception {
        touchPhone(true);
        try {
            // none yet, as at a fresh start: the page asks for them as the guide's "Quests" does
            Highlighter.labelTexts = null;
            Highlighter.bagSlots = null;
            Highlighter panel = openBag();
            tapPage(panel, 4);
            shown();
            waitFor(() -> Highlighter.bagSlots != null);
            shown();
            assertEquals("Slimes in the field", ((PacketInfo) Highlighter.bagSlots[0].get(0)).name);
            // a tap on a row of the offered quests shows its details
            Scroller rows = (Scroller) panelField(panel, "itemGrid");
            int row = panelInt(panel, "barOffset");
            tap(rows.left + 30, rows.top + row + row / 2);
            assertTrue(details(panel), details(panel).startsWith("A letter for the smith\n"));
            // the first, then its accept button
            tap(rows.left + 30, rows.top + row / 2);
            tapButton(panel, 17);
            waitFor(() -> Highlighter.bagSlots[1].size() == 1);
            assertEquals("Slimes in the field", ((PacketInfo) Highlighter.bagSlots[1].get(0)).name);
            assertEquals("A letter for the smith", ((PacketInfo) Highlighter.bagSlots[0].get(0)).name);
        } finally {
            touchPhone(false);
        }
    }
}



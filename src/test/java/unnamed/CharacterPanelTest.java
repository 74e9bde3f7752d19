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
 * each job from the key or message that opens it to the server's answer, on a keypad phone.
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
        waitFor(() -> MainCanvas.currentScreen == LoadingScreen.getInstance());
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

    /** The centre soft key (tapped) opens the menu of the bag cell under the cursor; down moves in it and fire chooses. */
    private static void bagMenu(Highlighter panel, int row) throws Exception {
        panel.centerKey.trigger();
        for (int i = 0; i < row; i++) {
            key(8);
            tick();
        }
        press(-5);
        tick();
    }

    @Test
    public void sellUsePutOnTakeOffAndDropBagItems() throws Exception {
        Highlighter panel = openBag();
        assertEquals("Red potion", ((Monster) Actor.inventory.get(0)).name);
        // right enters the bag at its first cell, fire shows it
        key(6);
        tick();
        press(-5);
        tick();

        // sell: the first choice asks the price shown, the second sells one for it
        bagMenu(panel, 0);
        bagMenu(panel, 0);
        waitFor(() -> inBag("Red potion").quantity == 1);
        assertEquals(110, GameScreen.player.goldValue);

        // use: the last potion is drunk
        bagMenu(panel, 2);
        waitFor(() -> inBag("Red potion") == null);
        assertEquals("Leather armour", ((Monster) Actor.inventory.get(0)).name);

        // put on: the armour goes from the bag to its equipment cell and the health shown goes up
        assertEquals("0", Actor.fourthLabel);
        bagMenu(panel, 3);
        waitFor(() -> inBag("Leather armour") == null && GameScreen.player.bagSlots[Highlighter.cellIndexMap[0]] != null);
        Monster armour = GameScreen.player.bagSlots[Highlighter.cellIndexMap[0]];
        assertEquals("Leather armour", armour.name);
        assertEquals("1", Actor.fourthLabel);

        // take off: the unequip button's action with the worn item
        panel.onEvent(108, armour);
        waitFor(() -> inBag("Leather armour") != null && GameScreen.player.bagSlots[Highlighter.cellIndexMap[0]] == null);
        assertEquals("0", Actor.fourthLabel);

        // drop: the drop button asks first, yes throws the stack away
        PlayerProfile stones = new PlayerProfile();
        stones.owner = inBag("Upgrade stone");
        panel.onEvent(92, stones);
        press(-6);
        tick();
        waitFor(() -> inBag("Upgrade stone") == null);
    }

    @Test
    public void spendStatPointsByOneFiveTenAndATypedAmount() throws Exception {
        Highlighter panel = openBag();
        assertEquals(10, Actor.potentialPoints);
        // the cursor on the second stat; each amount button asks first, then spends
        Layout.spareIndex = 1;
        panel.onEvent(19, null);
        panel.onEvent(19, null);
        waitFor(() -> Actor.potentialPoints == 9);
        panel.onEvent(20, null);
        panel.onEvent(20, null);
        waitFor(() -> Actor.potentialPoints == 4);
        // ten is more than is left: nothing is asked or sent
        panel.onEvent(21, null);
        panel.onEvent(21, null);

        // the number prompt (its OK button is action 113) refuses more than is left, then spends what is typed
        MainCanvas.helpScreen.show("", new Button("", panel, 113));
        MainCanvas.helpScreen.activate();
        press('5');
        press(-5);
        tick();
        assertEquals("B\u1ea1n ch\u1ec9 c\u00f2n 4 \u0111i\u1ec3m ti\u1ec1m n\u0103ng", ((MessageBox) MainCanvas.overlay).title);
        MainCanvas.helpScreen.show("", new Button("", panel, 113));
        MainCanvas.helpScreen.activate();
        press('4');
        press(-5);
        tick();
        waitFor(() -> Actor.potentialPoints == 0);
    }

    @Test
    public void spendSkillPointsAndNoneWhenNoneAreLeft() throws Exception {
        Highlighter panel = openBag();
        assertEquals("Fire ball", ((Skill) GameScreen.skillList.get(1)).name);
        Layout.spareIndex = 1;
        for (int i = 0; i < 3; i++) {
            panel.onEvent(334, null);
            panel.onEvent(334, null);
            final int left = 2 - i;
            waitFor(() -> Actor.skillPoints == left);
        }
        assertEquals(3, Actor.skillLevels[1]);
        panel.onEvent(334, null);
        panel.onEvent(334, null);
        Thread.sleep(200);
        assertEquals(3, Actor.skillLevels[1]);
    }

    @Test
    public void typeTheSkillPointsToSpendOnASkill() throws Exception {
        Highlighter panel = openBag();
        // down pages on to the skills page; right and fire open its skill list
        for (int i = 0; i < 5 && pageOf(panel) != 3; i++) {
            key(8);
            tick();
        }
        assertEquals(3, pageOf(panel));
        for (int i = 0; i < 3 && Layout.spareIndex != 0; i++) {
            key(6);
            tick();
        }
        press(-5);
        tick();
        // the cursor on the second skill
        Layout.spareIndex = 1;
        // fire again asks the amount; what is typed is spent on that skill
        press(-5);
        tick();
        assertEquals(MainCanvas.helpScreen, MainCanvas.overlay);
        press('2');
        press(-5);
        tick();
        waitFor(() -> Actor.skillLevels[1] == 2 && Actor.skillPoints == 1);
        assertEquals(1, Actor.skillPoints);
    }

    /** The README's phone for one test: 240x320 with a pointer; the panel is made anew for it, and again after. */
    private static void touchPhone(boolean touch) throws Exception {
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

    /** The panel's button with this action, which must lie on the screen. */
    private static Button button(Highlighter panel, int action) throws Exception {
        Field menu = Highlighter.class.getDeclaredField("actionMenu");
        menu.setAccessible(true);
        ItemList buttons = (ItemList) menu.get(panel);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = (Button) buttons.get(i);
            if (button.command == action) {
                assertTrue(button.posX >= 0 && button.posX + button.width <= MainCanvas.screenWidth);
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
    public void theSkillPageShowsASkillWithItsDetailsFromTheServer() throws Exception {
        Highlighter panel = openBag();
        for (int i = 0; i < 5 && pageOf(panel) != 3; i++) {
            key(8);
            tick();
        }
        // right and fire open the skill list; right is on the fire ball, not learned yet, whose
        // detail (-101) gives its description and what its first level costs
        key(6);
        tick();
        press(-5);
        tick();
        key(6);
        tick();
        assertEquals(1, Layout.spareIndex);
        panel.onEvent(-101, null);
        Field shown = Highlighter.class.getDeclaredField("activeList");
        shown.setAccessible(true);
        ItemList rows = (ItemList) shown.get(panel);
        String text = "";
        for (int i = 0; i < rows.size(); i++) {
            String[] lines = ((TextRow) rows.get(i)).lines;
            text += lines == null ? "\n" : lines[0] + "\n";
        }
        assertTrue(text, text.startsWith("Fire ball\nBurns the"));
        assertTrue(text, text.contains(Strings.costLabel + ": 8\n"));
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

    /** The icon bar's guide action (31) brings the guide's menu; right walks to the row, fire asks for it and the panel opens. */
    private static void guide(int row) throws Exception {
        MainCanvas.particles.onEvent(31, null);
        waitFor(() -> MainCanvas.npcMenu.active);
        ticks(20);
        for (int i = 0; i < row; i++) {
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

    @Test
    public void upgradeAPieceShowingTheRateThenTheResult() throws Exception {
        guide(4);
        assertTrue(Highlighter.showGrid);
        assertEquals("Leather armour", ((Monster) Highlighter.itemList.get(0)).name);

        // right walks the four top slots into the list: fire takes the armour, then the stones
        for (int i = 0; i < 5; i++) {
            key(6);
            tick();
        }
        press(-5);
        tick();
        key(6);
        tick();
        press(-5);
        tick();
        waitFor(() -> Highlighter.currentItems.equals("40,0%"));
        // the left soft key shows the actions: add (second) twice, then upgrade (first)
        for (int i = 0; i < 2; i++) {
            press(-6);
            tick();
            key(8);
            tick();
            press(-5);
            tick();
        }
        waitFor(() -> Highlighter.currentItems.equals("100,0%"));
        assertEquals(10, Highlighter.goldAmount);
        press(-6);
        tick();
        press(-5);
        tick();
        waitFor(() -> inBag("Upgrade stone") == null);
        waitFor(() -> ((Monster) Highlighter.itemList.get(0)).ringLevel == 1);
        // the result clears the materials and the rate
        waitFor(() -> Highlighter.currentItems.equals(""));
        assertEquals(90, GameScreen.player.goldValue);
    }

    @Test
    public void combineSixKindsOfShards() throws Exception {
        guide(6);
        assertTrue(Highlighter.debugMode);
        assertEquals(6, Highlighter.bagItems.size());
        // right to each shard, the left soft key's first action adds a step of it
        for (int i = 0; i < 6; i++) {
            key(6);
            tick();
            press(-6);
            tick();
            press(-5);
            tick();
        }
        assertEquals(6, Highlighter.bagView.size());
        // the third action combines
        press(-6);
        tick();
        key(8);
        tick();
        key(8);
        tick();
        press(-5);
        tick();
        waitFor(() -> inBag("Rainbow gem") != null);
        assertNull(inBag("Fire shard"));
        assertNull(inBag("Dark shard"));
    }

    /** The left soft key's action menu: down to the row, fire chooses. */
    private static void action(int row) throws Exception {
        press(-6);
        tick();
        for (int i = 0; i < row; i++) {
            key(8);
            tick();
        }
        press(-5);
        tick();
    }

    /** The panel's page (its mode). */
    private static int pageOf(Highlighter panel) throws Exception {
        Field mode = Highlighter.class.getDeclaredField("mode");
        mode.setAccessible(true);
        return mode.getInt(panel);
    }

    private static Object panelStatic(String name) throws Exception {
        Field field = Highlighter.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void fuseABaseRingIntoAMainRingAndShowTheResult() throws Exception {
        guide(8);
        assertTrue(Highlighter.showHints);
        assertEquals("Silver ring", ((Monster) Highlighter.bagItems.get(0)).name);
        // right to each ring, add (the first action) takes the +10 as the base and the +5 as the main
        key(6);
        tick();
        action(0);
        key(6);
        tick();
        action(0);
        assertEquals("Copper ring", Highlighter.dragItem.name);
        // the second action fuses: the base is used up, the main piece goes up a level
        Object effect = panelStatic("tooltip");
        action(1);
        waitFor(() -> inBag("Silver ring") == null);
        waitFor(() -> inBag("Copper ring").ringLevel == 6);
        // the base flows into the main piece, then the panel empties the base and shows the success effect
        for (int i = 0; i < 100 && panelStatic("dragSourceA") != null; i++) {
            tick();
        }
        assertNull(panelStatic("dragSourceA"));
        assertTrue(panelStatic("tooltip") instanceof SkillEffect && panelStatic("tooltip") != effect);
    }

    @Test
    public void readAQuestPageAndAcceptIt() throws Exception {
        guide(7);
        assertTrue(Highlighter.inMenu);
        assertEquals("Slimes in the field", ((PacketInfo) Highlighter.bagSlots[0].get(0)).name);
        // the select button offers accept on an offered quest (the first page, chosen on opening)
        Highlighter.getInstance().onEvent(15, null);
        press(-5);
        tick();
        waitFor(() -> Highlighter.bagSlots[1].size() == 1);
        assertEquals("Slimes in the field", ((PacketInfo) Highlighter.bagSlots[1].get(0)).name);
        assertEquals("A letter for the smith", ((PacketInfo) Highlighter.bagSlots[0].get(0)).name);
    }
}

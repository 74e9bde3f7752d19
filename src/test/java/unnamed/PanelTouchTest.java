package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The character panel's pages on the README's 240x320 touch phone, against the stand-in server. */
public class PanelTouchTest {
    /** What the game loop caught and printed while a test ran: the emulator's log. */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream err;

    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    @Before
    public void keepTheLog() {
        err = System.err;
        System.setErr(new PrintStream(log, true));
    }

    /** The panel's close icon, then the log must hold no exception. */
    @After
    public void closeThePanel() throws Exception {
        for (int i = 0; i < 3 && MainCanvas.currentScreen == Highlighter.getInstance(); i++) {
            StandInGame.press(-7);
        }
        System.setErr(err);
        assertEquals("", log.toString());
    }

    /** The icon bar's guide (action 31): right walks its strip to the row, fire asks for it and the panel opens. */
    private static Highlighter guide(int row) throws Exception {
        StandInGame.chooseOnIconBar(31);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.npcMenu.active));
        // the strip takes keys once it has slid into place
        for (int i = 0; i < 40; i++) {
            StandInGame.tick();
        }
        while (MainCanvas.npcMenu.selectedIndex != row) {
            StandInGame.press(-4);
        }
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof Highlighter && !MainCanvas.npcMenu.active));
        // the reader thread is still laying the panel out
        Thread.sleep(100);
        return Highlighter.getInstance();
    }

    private static int pageOf(Highlighter panel) throws Exception {
        return StandInGame.intField(panel, "mode");
    }

    /** A tap on a row of the page column at the panel's left. */
    private static void tapPage(Highlighter panel, int row) throws Exception {
        int cell = StandInGame.intField(panel, "cellSize2");
        StandInGame.tap(StandInGame.intField(panel, "originX") + 10, StandInGame.intField(panel, "originY")
                + StandInGame.intField(panel, "contentTop") + 10 + row * cell + cell / 2);
    }

    @Test
    public void theGuideOpensTheQuestPagesAndTapsChangePagesToTheEquipmentUpgradeForGold() throws Exception {
        Highlighter panel = guide(7);
        // a touch phone shows the quest list on page 3
        assertEquals(3, pageOf(panel));
        tapPage(panel, 1);
        assertEquals(1, pageOf(panel));
        // the last row is the equipment upgrade page: a tap picks the armour, its button upgrades it
        tapPage(panel, 5);
        assertEquals(12, pageOf(panel));
        final int gold = GameScreen.player.goldValue;
        final int level = ((Monster) Highlighter.equipList2.get(0)).ringLevel;
        StandInGame.tap(52, 171);
        Field actions = Highlighter.class.getDeclaredField("actionMenu");
        actions.setAccessible(true);
        Button upgrade = (Button) ((ItemList) actions.get(panel)).get(0);
        StandInGame.tap(upgrade.posX + upgrade.width / 2, upgrade.posY + upgrade.height / 2);
        assertTrue(StandInGame.waitFor(() -> ((Monster) Highlighter.equipList2.get(0)).ringLevel == level + 1
                && GameScreen.player.goldValue == gold - 10 * (level + 1)));
    }

    /** Types the amount into the open number prompt, OK, then yes to the price. */
    private static void typeAmountAndSayYes(String amount) throws Exception {
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay == MainCanvas.helpScreen));
        StandInGame.tapField(MainCanvas.helpScreen, "panel");
        StandInGame.answerTextBox(amount);
        StandInGame.tapField(MainCanvas.helpScreen, "okButton");
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay instanceof MessageBox));
        StandInGame.tick();
        StandInGame.tapField(MainCanvas.overlay, "yesButton");
    }

    @Test
    public void theShopCardsButtonBuysOneAfterAskingAndASecondTapOnTheGoodsBuysATypedAmount() throws Exception {
        // the icon bar's shop: a tap on the second counter (potions), then the box's button that sends it
        StandInGame.chooseOnIconBar(1);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open));
        StandInGame.tap(MainCanvas.dialogBox.posX + 18 + 33, MainCanvas.dialogBox.posY + MainCanvas.dialogBox.height / 2);
        StandInGame.tapField(MainCanvas.dialogBox, "closeButton");
        Highlighter panel = Highlighter.getInstance();
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen == panel && panel.itemList2.size() > 0));
        assertEquals("Red potion", ((Monster) panel.itemList2.get(0)).name);
        final int gold = GameScreen.player.goldValue;

        // the reader thread is still laying the panel out; a frame draws its grid
        Thread.sleep(100);
        StandInGame.tick();
        // a tap on the goods shows the card and its buy button; its first tap asks, the second buys
        StandInGame.tap(51, 113);
        assertEquals("Mua", Highlighter.closeButton.text);
        StandInGame.tapField(Highlighter.class, "closeButton");
        StandInGame.tapField(Highlighter.class, "closeButton");
        assertTrue(StandInGame.waitFor(() -> GameScreen.player.goldValue == gold - 10));

        // a second tap on the same goods asks the amount; 3 typed, OK, then yes
        StandInGame.tap(51, 113);
        typeAmountAndSayYes("3");
        assertTrue(StandInGame.waitFor(() -> GameScreen.player.goldValue == gold - 40));

        // more than the gold left: the server refuses and nothing is spent
        StandInGame.tap(51, 113);
        StandInGame.tap(51, 113);
        typeAmountAndSayYes("7");
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay instanceof MessageBox
                && ((MessageBox) MainCanvas.overlay).title.equals("You need 70 gold and have " + (gold - 40) + ".")));
        assertEquals(gold - 40, GameScreen.player.goldValue);
    }

    @Test
    public void theGaugeAsTheFirstPageTakesSixShardsByTouchAndFills() throws Exception {
        // a fresh start: the gauge is the first page the panel lays out
        Field instance = Highlighter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        guide(9);
        // the left soft key shows the actions, none before a shard is chosen; down in it
        StandInGame.press(-6);
        StandInGame.press(-2);
        StandInGame.press(-7);
        // a tap on each shard of the bag grid, then on the add button
        for (int i = 0; i < 6; i++) {
            StandInGame.tap(64 + i % 5 * 24, 186 + i / 5 * 24);
            StandInGame.tapField(Highlighter.class, "buttonOk");
        }
        assertEquals(6, Highlighter.bagView.size());
        StandInGame.tapField(Highlighter.class, "buttonExtra");
        assertTrue(StandInGame.waitFor(() -> Highlighter.bagView.size() == 0));
    }

    @Test
    public void aFingerHeldOnASkillAsksTheAmountAndWhatIsTypedIsSpentOnIt() throws Exception {
        StandInGame.chooseOnIconBar(3);
        Highlighter panel = Highlighter.getInstance();
        tapPage(panel, 3);
        final int level = Actor.skillLevels[1];
        final int points = Actor.skillPoints;
        // a finger held 0.4 s on the fire ball picks it; the number prompt it asks stays open when the finger lifts
        Field column = Highlighter.class.getDeclaredField("buttonX");
        Field row = Highlighter.class.getDeclaredField("buttonY");
        column.setAccessible(true);
        row.setAccessible(true);
        int x = ((int[]) column.get(panel))[1] + 5;
        int y = ((int[]) row.get(panel))[1] + 2 * StandInGame.intField(panel, "cellSize2");
        ((Config) StandInGame.canvas).pointerPressed(x, y);
        for (int i = 0; i < 8; i++) {
            StandInGame.tick();
        }
        ((Config) StandInGame.canvas).pointerReleased(x, y);
        StandInGame.tick();
        StandInGame.tick();
        assertEquals(MainCanvas.helpScreen, MainCanvas.overlay);
        // a tap on its field opens the phone's text box; its OK under the field spends what was typed
        StandInGame.tapField(MainCanvas.helpScreen, "panel");
        StandInGame.answerTextBox("2");
        Button ok = MainCanvas.helpScreen.centerKey;
        StandInGame.tap(ok.posX + ok.width / 2, ok.posY + ok.height / 2);
        assertTrue(StandInGame.waitFor(() -> Actor.skillLevels[1] == level + 2 && Actor.skillPoints == points - 2));
    }
}

/*
 * Opens screens that the server builds on the client, mostly through the guide button's menu
 * strip, and checks both the screen that appears and what the server answers. chooseGuideOption
 * opens the strip, waits for it to slide in and picks an option by index, so each test names the
 * option it needs. Tests then work the form, player list, chat panel, details menu, item list,
 * gift or link that comes up, usually by taps and soft keys, and most of them end back on the play
 * screen. The session is shared by the whole class, and the one test that adds a player closes it
 * part-way through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Menus, forms, lists and chats that the stand-in server opens on the client. */
public class ServerScreensTest {
    /**
     * One login for the whole class; open screens and chat conversations carry over from one test
     * to the next.
     */
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        // Disconnects and waits before another class can start the game again.
        StandInGame.stop();
    }

    /** The icon bar's guide button: the server's menu strip comes up; right and fire choose an option. */
    private static void chooseGuideOption(int row) throws Exception {
        // Action 31 is the bar's guide button.
        StandInGame.chooseOnIconBar(31);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.npcMenu.active));
        // Twenty frames let the strip slide into place before it takes keys.
        for (int i = 0; i < 20; i++) {
            StandInGame.tick();
        }
        // Presses right row+1 times, e.g. three presses for row 2, so the strip starts with no
        // option chosen and the first press lands on option 0.
        for (int i = 0; i <= row; i++) {
            StandInGame.press(-4);
        }
        StandInGame.press(-5);
    }

    @Test
    public void theGuidesQuestionIsWrittenDarkOnItsWhitePanel() throws Exception {
        StandInGame.chooseOnIconBar(31);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.npcMenu.active));
        for (int i = 0; i < 20; i++) {
            StandInGame.tick();
        }
        // the panel as ScrollMenu draws it, above the strip of options
        int height = StandInGame.intField(MainCanvas.npcMenu, "panelHeight");
        // Reads pixels from the frame the last tick painted; the area is 160 wide and height-10
        // tall.
        int[] panel = StandInGame.pixels(40, MainCanvas.screenHeight - height - 58, 160, height - 10);
        int dark = 0;
        for (int i = 0; i < panel.length; i++) {
            // Counts a pixel as dark when its blue, green and red bytes are all below 0x40,
            // ignoring alpha: 0xFF202020 counts, 0xFF808080 does not.
            if ((panel[i] & 0xFF) < 0x40 && (panel[i] >> 8 & 0xFF) < 0x40 && (panel[i] >> 16 & 0xFF) < 0x40) {
                dark++;
            }
        }
        // More than 20 dark pixels means text was drawn, not just an empty white panel.
        assertTrue(dark > 20);
        StandInGame.press(-7);
        assertTrue(StandInGame.waitFor(() -> !MainCanvas.npcMenu.active));
    }

    @Test
    public void theGuidesFormRefusesAnEmptyNicknameAndTakesATypedOne() throws Exception {
        chooseGuideOption(0);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay == MainCanvas.helpScreen));
        // Submitting with nothing typed brings a refusal box, which is dismissed before the form
        // is reopened.
        StandInGame.tapField(MainCanvas.helpScreen, "prompt");
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay instanceof MessageBox));
        MainCanvas.dismissOverlay();

        chooseGuideOption(0);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay == MainCanvas.helpScreen));
        // tapField takes element 0 when the field holds an array; this tap opens the text box for
        // the nickname.
        StandInGame.tapField(MainCanvas.helpScreen, "optionButtons");
        StandInGame.answerTextBox("Neo");
        // The same "prompt" field that was refused when empty now sends the typed name.
        StandInGame.tapField(MainCanvas.helpScreen, "prompt");
        assertTrue(StandInGame.toasted("Your nickname is Neo."));
    }

    @Test
    public void aPlayerChosenFromTheServersListGetsAPrivateLine() throws Exception {
        chooseGuideOption(1);
        // Mode 2 is the player list; only Tester is online here, so he is row 0.
        assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open && MainCanvas.dialogBox.mode == 2));
        assertEquals("Tester", ((Actor) MainCanvas.dialogBox.items.get(0)).getName());

        // a tap selects the row, a second offers the list's options: chat, details
        StandInGame.tap(120, 110);
        StandInGame.tap(120, 110);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.animations.active && !MainCanvas.animations.busy));
        // Fire takes the first option, chat.
        StandInGame.press(-5);
        // The chat panel runs on the battle screen; selectedEntry is the open conversation.
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen == MainCanvas.battle && ChatPanel.selectedEntry != null));
        assertEquals("Tester", ChatPanel.selectedEntry.name);

        // the chat panel's input button opens the phone's text box; its OK sends the line, which
        // the server delivers to the named player, here the sender himself
        int lines = ChatPanel.selectedEntry.messages.size();
        StandInGame.tapField(ChatPanel.class, "cancelButton");
        StandInGame.answerTextBox("hi there");
        // Two new lines: the sender's own copy, then the server's delivery back to him.
        assertTrue(StandInGame.waitFor(() -> ChatPanel.selectedEntry.messages.size() == lines + 2));
        TextBlock sent = (TextBlock) ChatPanel.selectedEntry.messages.get(lines);
        TextBlock received = (TextBlock) ChatPanel.selectedEntry.messages.get(lines + 1);
        // Style 1 marks the line sent and style 0 the line received.
        assertEquals(1, sent.style);
        assertEquals(0, received.style);
        assertTrue(received.text.endsWith("hi there"));
        StandInGame.tapField(ChatPanel.class, "closeButton");
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void aLineToAPlayerWhoLeftComesBackAsNobodyThere() throws Exception {
        String name = "Ghost" + System.nanoTime() % 100000;
        StandInGame.OtherPlayer ghost = new StandInGame.OtherPlayer(name);
        chooseGuideOption(1);
        // Waits until the list holds both Tester and the new player.
        assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open && MainCanvas.dialogBox.items.size() == 2));
        // taps on his row (off the players standing mid-screen) select it, then offer chat and details; fire takes chat
        int row = ((Actor) MainCanvas.dialogBox.items.get(0)).getName().equals(name) ? 0 : 1;
        for (int i = 0; i < 4 && !MainCanvas.animations.active; i++) {
            // Taps the row's left edge, up to four times; the loop stops as soon as the options
            // menu is shown.
            StandInGame.tap(MainCanvas.dialogBox.posX + 10, 110 + row * MainCanvas.dialogBox.itemHeight);
        }
        assertEquals(row, MainCanvas.dialogBox.selectedIndex);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.animations.active && !MainCanvas.animations.busy));
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen == MainCanvas.battle && ChatPanel.selectedEntry != null
                && ChatPanel.selectedEntry.name.equals(name)));

        // he was on the map when the list came; the server takes him off it once he is gone
        ghost.close();
        assertTrue(StandInGame.waitFor(() -> {
            for (int i = 0; i < MainCanvas.playScreen.units.size(); i++) {
                if (MainCanvas.playScreen.units.get(i) instanceof Actor && name.equals(((Actor) MainCanvas.playScreen.units.get(i)).name)) {
                    return false;
                }
            }
            return true;
        }));
        int lines = ChatPanel.selectedEntry.messages.size();
        StandInGame.tapField(ChatPanel.class, "cancelButton");
        StandInGame.answerTextBox("are you there?");
        assertTrue(StandInGame.waitFor(() -> ChatPanel.selectedEntry.messages.size() == lines + 2));
        // The server's reply line ends with "<name> is not here."
        assertTrue(((TextBlock) ChatPanel.selectedEntry.messages.get(lines + 1)).text.endsWith(name + " is not here."));
        StandInGame.tapField(ChatPanel.class, "closeButton");
        // If this was the only conversation, closing has already returned to the play screen and
        // no menu comes up.
        if (MainCanvas.currentScreen == MainCanvas.battle) {
            // with other conversations open it offers delete or close
            assertTrue(StandInGame.waitFor(() -> MainCanvas.animations.active && !MainCanvas.animations.busy));
            // Down then fire chooses close, the second option.
            StandInGame.press(-2);
            StandInGame.press(-5);
        }
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void anotherPlayersDetailsComeFromTheServersList() throws Exception {
        chooseGuideOption(1);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open && MainCanvas.dialogBox.mode == 2));
        StandInGame.tap(120, 110);
        StandInGame.tap(120, 110);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.animations.active && !MainCanvas.animations.busy));
        // Down then fire chooses details, the second option.
        StandInGame.press(-2);
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof CharacterMenu));
        assertEquals("Tester", CharacterMenu.character.name);
        CharacterMenu menu = CharacterMenu.getInstance();
        // the second page shows his slots from 15 on; a tap on a cell past his last slot picks
        // nothing, and the frame runs to its end
        StandInGame.tapField(menu, "activeButton");
        assertEquals(15, StandInGame.intField(menu, "pageOffset"));
        Field slotX = CharacterMenu.class.getDeclaredField("slotX");
        Field slotY = CharacterMenu.class.getDeclaredField("slotY");
        slotX.setAccessible(true);
        slotY.setAccessible(true);
        // The first cell past the last slot: with 20 slots, cell 5, which shows nothing.
        int cell = CharacterMenu.character.slots.length - 15;
        StandInGame.tap(((int[]) slotX.get(menu))[cell] - 2, ((int[]) slotY.get(menu))[cell] + 10);
        // The release flag the tap set has been consumed, so that frame handled the release.
        assertFalse(MainCanvas.pointerReleased[0]);
        // the close icon in the header
        int top = (StandInGame.intField(menu, "panelY") + StandInGame.intField(menu, "headerH") - 14) / 2;
        StandInGame.tap(StandInGame.intField(menu, "boxX") + StandInGame.intField(menu, "boxW") - 15, top + top - 7 - 33 + 6);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void anOutfitChosenFromTheGuidesListGoesIntoTheBag() throws Exception {
        chooseGuideOption(2);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof ItemSelectScreen));
        // Right then fire takes the list's second item, the one named in the toast.
        StandInGame.press(-4);
        StandInGame.press(-5);
        assertTrue(StandInGame.toasted("You took the " + ((Monster) ItemSelectScreen.itemList.get(1)).name + "."));
        StandInGame.press(-7);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void theGuidesGiftTakenWithOkLeavesADetailNoticeInTheInbox() throws Exception {
        chooseGuideOption(3);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof SelectScreen));
        // The left soft key takes the gift and closes straight back to the play screen.
        StandInGame.press(-6);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
        // Taking it makes the server send an inbox entry from "Guide" with kind 8.
        assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem("Guide", (byte) 8) != null));

        StandInGame.chooseOnIconBar(0);
        // This kind of entry opens the details screen, not a message box.
        StandInGame.tap(120, 100);
        assertSame(DetailScreen.getInstance(), MainCanvas.currentScreen);
        assertEquals("Gift", DetailScreen.payload);
        // The details name the item the selection screen offered.
        assertEquals(SelectScreen.dataStore.name, DetailScreen.extra.name);
        StandInGame.press(-7);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void theGuidesLinkOpensOnOk() throws Exception {
        chooseGuideOption(5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.overlay instanceof MessageBox));
        // OK asks the phone to open the link: the device records it in openedUrl and answers
        // false, and the box closes.
        StandInGame.press(-6);
        assertEquals("http://127.0.0.1/game", StandInGame.openedUrl);
        assertSame(null, MainCanvas.overlay);
    }
}

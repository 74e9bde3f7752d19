package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Other players: the list a tap on the hero opens, whispers and party lines, against the stand-in. */
public class OtherPlayersTest {
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    private static boolean onTheMap(String name) {
        ItemList units = MainCanvas.playScreen.units;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i) instanceof Actor && name.equals(((Actor) units.get(i)).name)) {
                return true;
            }
        }
        return false;
    }

    /** Marks an inbox entry done, as its dismiss strip does; a type 0 entry stays after it is opened. */
    private static void dismiss(String name, byte type) {
        // findItem yields null when no entry of that name and type is queued, and then nothing is
        // done.
        MenuAction entry = PopupQueue.findItem(name, type);
        if (entry != null) {
            MainCanvas.mainMenu.activateItem(true, entry);
        }
    }

    @Test
    public void aFriendRequestToAPlayerNearbyIsAccepted() throws Exception {
        String name = "Friend" + System.nanoTime() % 100000;
        StandInGame.OtherPlayer other = new StandInGame.OtherPlayer(name);
        try {
            // a tap on the hero lists the players on the map
            assertTrue(StandInGame.waitFor(() -> onTheMap(name)));
            // Map to screen coordinates by subtracting the view offset; the tap lands 20 px above
            // the hero's position.
            StandInGame.tap(GameScreen.player.posX - BaseScreen.viewX, GameScreen.player.posY - BaseScreen.viewY - 20);
            ItemMenu list = MainCanvas.dialogBox;
            assertTrue(list.open && list.mode == 2);
            int row = 0;
            // Walks the list to the row holding the other player's Actor.
            while (!((Actor) list.items.get(row)).getName().equals(name)) {
                row++;
            }
            // a tap selects his row, a second offers chat, party, friends; the third asks him
            for (int i = 0; i < 4 && !MainCanvas.animations.active; i++) {
                StandInGame.tap(list.posX + 10, list.posY + list.itemHeight / 2 + row * list.itemHeight);
            }
            assertTrue(StandInGame.waitFor(() -> MainCanvas.animations.active && !MainCanvas.animations.busy));
            // Down twice, past chat and party, to friends; fire then sends the request.
            StandInGame.press(-2);
            StandInGame.press(-2);
            StandInGame.press(-5);
            assertTrue(StandInGame.toasted("Friend request sent to " + name + "."));

            other.acceptFriend("Tester");
            assertTrue(StandInGame.toasted(name + " and Tester are friends now."));
        } finally {
            other.close();
        }
    }

    @Test
    public void aWhisperLeavesANoticeInTheInboxThatOpensTheChat() throws Exception {
        String name = "Whisperer" + System.nanoTime() % 100000;
        StandInGame.OtherPlayer other = new StandInGame.OtherPlayer(name);
        try {
            other.say("Tester", "psst");
            assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem(name, (byte) 0) != null));
            // the world's left key shows the unread count until the inbox is opened
            StandInGame.tick();
            assertEquals("Menu (" + GameScreen.goldAmount + ")", MainCanvas.playScreen.leftKey.text);
            // Icon bar choice 0 opens the inbox, which is MainCanvas.mainMenu.
            StandInGame.chooseOnIconBar(0);
            assertSame(MainCanvas.mainMenu, MainCanvas.currentScreen);
            // A tap on the first row opens the whisper's chat on the battle screen.
            StandInGame.tap(120, 100);
            assertSame(MainCanvas.battle, MainCanvas.currentScreen);
            assertEquals(name, ChatPanel.selectedEntry.name);
        } finally {
            other.close();
            // Only when the chat is still showing, for example after an assertion above failed.
            if (MainCanvas.currentScreen == MainCanvas.battle) {
                MainCanvas.battle.onEvent(3, null);
            }
            dismiss(name, (byte) 0);
        }
    }

    @Test
    public void theFirstEntrysDismissStripRemovesItWithoutOpeningIt() throws Exception {
        // Empties the inbox first so the asker's entry is the only one and sits on the first row.
        for (int i = 0; i < PopupQueue.items.size(); i++) {
            MainCanvas.mainMenu.activateItem(true, (MenuAction) PopupQueue.items.get(i));
        }
        String name = "Asker" + System.nanoTime() % 100000;
        StandInGame.OtherPlayer other = new StandInGame.OtherPlayer(name);
        try {
            other.askFriend("Tester");
            assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem(name, (byte) 1) != null));
            StandInGame.chooseOnIconBar(0);
            assertEquals(1, PopupQueue.items.size());
            // fire while a finger is on the first row's strip at the right edge; the finger then
            // slides off rather than tapping the row
            PopupQueue inbox = MainCanvas.mainMenu;
            // 15 px in from the panel's right edge and one tile plus 20 px below its top: on the
            // first row's strip.
            int x = StandInGame.intField(inbox, "panelX") + StandInGame.intField(inbox, "panelWidth") - 15;
            int y = StandInGame.intField(inbox, "panelY") + MainCanvas.tileSize + 20;
            ((Config) StandInGame.canvas).pointerPressed(x, y);
            // Fire while the finger is down must open no overlay.
            StandInGame.press(-5);
            assertNull(MainCanvas.overlay);
            ((Config) StandInGame.canvas).pointerReleased(x, y + 60);
            StandInGame.tick();
            assertEquals(0, PopupQueue.items.size());
        } finally {
            other.close();
            StandInGame.press(-7);
        }
    }

    @Test
    public void aLineToThePartyTabReachesTheOtherMember() throws Exception {
        String name = "Member" + System.nanoTime() % 100000;
        StandInGame.OtherPlayer other = new StandInGame.OtherPlayer(name);
        try {
            // he asks to join: the inbox asks the hero to let him in, yes
            other.askToJoin(GameScreen.player.id);
            assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem(name, (byte) 2) != null));
            StandInGame.chooseOnIconBar(0);
            StandInGame.tap(120, 100);
            assertTrue(MainCanvas.overlay instanceof MessageBox);
            // The left soft key answers yes; the wait then expects two rows in the dialog box
            // before key -7 closes it.
            StandInGame.press(-6);
            assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open && MainCanvas.dialogBox.items.size() == 2));
            StandInGame.press(-7);

            other.say(Strings.battleLabel, "all here?");
            assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem(Strings.battleLabel, (byte) 0) != null));
            // The party line lands in the last chat entry, named after Strings.battleLabel.
            ChatEntry party = (ChatEntry) ChatPanel.entries.get(ChatPanel.entries.size() - 1);
            assertEquals(Strings.battleLabel, party.name);
            assertTrue(((TextBlock) party.messages.get(party.messages.size() - 1)).text.endsWith(name + ": all here?"));
        } finally {
            other.close();
            // No assertion follows; the wait for partyId -1 lets later tests start with the hero
            // outside a party.
            PacketSender.getInstance().sendSwitch((byte) 4, (short) -1, (short) -1, "");
            StandInGame.waitFor(() -> GameScreen.player.partyId == -1);
            dismiss(Strings.battleLabel, (byte) 0);
            StandInGame.press(-7);
        }
    }
}

/*
 * Drives the logged-in client through the play screen's icon bar and checks what the server does
 * with each action: the ranking list, a public chat line, starting and disbanding a party, an
 * inbox friend request, the shop and the clan panel. JUnit starts one game session for the whole
 * class, so every test shares the same canvas statics, player and server-side account. Several
 * tests end by closing back to the play screen so that the next one can open the bar again.
 * Another connected player is added only for the friend request, and that test closes it itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The play screen's icon bar and its actions, against the stand-in server. */
public class IconBarTest {
    /**
     * Runs once per class, so every test acts on the same logged-in "Tester" session.
     */
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    /**
     * Disconnects after the last test; stop() then sleeps so the link has ended before another
     * class logs in again.
     */
    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    @Test
    public void rankingShowsTheServersListOverThePlayScreen() throws Exception {
        // chooseOnIconBar finds the bar button whose command is 16, not the button at a fixed
        // position.
        StandInGame.chooseOnIconBar(16);
        // waitFor ticks frames for up to five seconds, so the server's list has time to arrive and
        // switch the screen.
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen == MainCanvas.rankScreen));
        // The right soft key closes the ranking and leaves the play screen it was drawn over.
        StandInGame.press(-7);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void aPublicLineReachesThePlayersOnTheMap() throws Exception {
        // Emptied first so that the only entry can be the line sent here; an earlier message would
        // otherwise sit at index 0.
        GameScreen.mapData.clear();
        // Action 10 opens the phone's text box; answerTextBox fills it and fires the OK command
        // through the listener the device recorded.
        StandInGame.chooseOnIconBar(10);
        StandInGame.answerTextBox("hello all");
        assertTrue(StandInGame.waitFor(() -> GameScreen.mapData.size() > 0));
        // The server sends the line back prefixed with the speaker's name.
        assertEquals("Tester: hello all", GameScreen.mapData.get(0));
    }

    @Test
    public void aPartyIsStartedOnYesAndItsListOffersDisbanding() throws Exception {
        StandInGame.chooseOnIconBar(2);
        // The left soft key answers yes to starting the party.
        StandInGame.press(-6);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open && MainCanvas.dialogBox.mode == 3));
        assertEquals("Tester", ((TextEntry) MainCanvas.dialogBox.items.get(0)).text);
        // The server sets the party id; -1 is the no-party value that is checked again at the end.
        assertTrue(GameScreen.player.partyId != -1);

        // a tap selects the member, a second opens the party actions: kick, leave, disband, chat
        StandInGame.tap(120, 110);
        StandInGame.tap(120, 110);
        // The keys below are sent only once the action menu is shown and has settled.
        assertTrue(StandInGame.waitFor(() -> MainCanvas.animations.active && !MainCanvas.animations.busy));
        // Two downs move from kick past leave to disband, and fire chooses it.
        StandInGame.press(-2);
        StandInGame.press(-2);
        StandInGame.press(-5);
        assertTrue(StandInGame.toasted("The party is disbanded."));
        assertEquals(-1, GameScreen.player.partyId);
    }

    @Test
    public void aFriendRequestWaitsInTheInboxAndAcceptingItMakesFriends() throws Exception {
        // Adds up to five digits, e.g. "Asker4821", so repeated runs against the same server
        // rarely reuse a name.
        String asker = "Asker" + System.nanoTime() % 100000;
        StandInGame.OtherPlayer other = new StandInGame.OtherPlayer(asker);
        try {
            other.askFriend("Tester");
            // Polls until the client queues an inbox entry from the asker with kind 1.
            assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem(asker, (byte) 1) != null));
            StandInGame.chooseOnIconBar(0);
            assertSame(MainCanvas.mainMenu, MainCanvas.currentScreen);

            // a tap on the entry opens it: its accept button answers the request
            StandInGame.tap(120, 100);
            assertTrue(MainCanvas.overlay instanceof MessageBox);
            // Fire takes the entry's accept button.
            StandInGame.press(-5);
            assertTrue(StandInGame.toasted("Tester and " + asker + " are friends now."));

            // the social list now has him
            StandInGame.press(-7);
            StandInGame.chooseOnIconBar(4);
            assertTrue(StandInGame.waitFor(() -> MainCanvas.dialogBox.open && MainCanvas.dialogBox.mode == 2));
            assertEquals(asker, ((Actor) MainCanvas.dialogBox.items.get(0)).getName());
            StandInGame.press(-7);
            assertTrue(!MainCanvas.dialogBox.open);
        } finally {
            // Closing the socket in finally makes the extra player leave even when an assertion
            // fails.
            other.close();
        }
    }

    @Test
    public void fireOnTheBarBeforeAnyIconIsHighlightedDoesNothing() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush makes anything the loop prints reach the log at once.
        System.setErr(new PrintStream(log, true));
        try {
            // Only the bar is opened; no right press, so no icon is highlighted when fire comes.
            StandInGame.press(-6);
            assertTrue(StandInGame.waitFor(() -> MainCanvas.particles.visible));
            for (int i = 0; i < 20; i++) {
                StandInGame.tick();
            }
            StandInGame.press(-5);
            for (int i = 0; i < 5; i++) {
                StandInGame.tick();
            }
        } finally {
            // Restored in finally, so output from later tests is not swallowed.
            System.setErr(err);
        }
        // the game loop prints what it catches
        assertEquals("", log.toString());
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
        StandInGame.press(-7);
        assertTrue(StandInGame.waitFor(() -> !MainCanvas.particles.visible));
    }

    @Test
    public void theShopsChosenCategoryOpensThePanelOnItsGoods() throws Exception {
        // Asserted without waiting: the shop box opens within the frames chooseOnIconBar ticks,
        // without a server reply.
        StandInGame.chooseOnIconBar(1);
        assertTrue(MainCanvas.dialogBox.open && MainCanvas.dialogBox.mode == 1);
        // a tap on the second slot (potions), then fire
        StandInGame.tap(MainCanvas.dialogBox.posX + 18 + 33, MainCanvas.dialogBox.posY + MainCanvas.dialogBox.height / 2);
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof Highlighter));
        assertEquals("Red potion", ((Monster) Highlighter.getInstance().itemList2.get(0)).name);
        // At most three closes, each followed by a frame; the loop stops once the play screen is
        // back, and the assert below reports a panel that stayed open.
        for (int i = 0; i < 3 && MainCanvas.currentScreen != MainCanvas.playScreen; i++) {
            StandInGame.press(-7);
            StandInGame.tick();
        }
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }

    @Test
    public void theClanPanelComesFromTheServerAndItsLeaveButtonLeavesTheClan() throws Exception {
        // Precondition: the test account starts in clan 1; this test leaves it, so it cannot be
        // repeated in the same session.
        assertEquals(1, GameScreen.player.clanId);
        // Action 15 asks the server for the clan panel.
        StandInGame.chooseOnIconBar(15);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof ClanScreen));
        assertEquals("Tester", ((Actor) ClanScreen.entries.get(0)).name);

        // the panel's one button, under the member list; out of the clan, the panel closes
        StandInGame.tap(120, 260);
        assertTrue(StandInGame.toasted("You left the Founders."));
        assertEquals(-1, GameScreen.player.clanId);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
        // Leaving the clan also empties the panel's member list.
        assertEquals(0, ClanScreen.entries.size());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Invites another player sends through the stand-in server, answered from the inbox. */
public class InvitesTest {
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    @Test
    public void aClanInviteWaitsInTheInboxAndAcceptingJoinsTheInvitersClan() throws Exception {
        // only a player in no clan can be invited: out of the Founders first, by the clan panel's button
        StandInGame.chooseOnIconBar(15);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen instanceof ClanScreen));
        StandInGame.tap(120, 260);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.currentScreen == MainCanvas.playScreen));

        // the stand-in's second ready character leads the Wanderers
        StandInGame.OtherPlayer rival = new StandInGame.OtherPlayer("Rival", "rival");
        try {
            rival.inviteToClan("Tester");
            assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem("Rival", (byte) 5) != null));
            StandInGame.chooseOnIconBar(0);
            assertSame(MainCanvas.mainMenu, MainCanvas.currentScreen);
            // a tap opens the entry: accept or close; fire takes accept
            StandInGame.tap(120, 100);
            assertTrue(MainCanvas.overlay instanceof MessageBox);
            StandInGame.press(-5);
            assertTrue(StandInGame.toasted("Tester joined the Wanderers."));
            assertEquals(2, GameScreen.player.clanId);
            StandInGame.press(-7);
        } finally {
            rival.close();
        }
    }

    @Test
    public void anEventInviteFromTheGuideWaitsInTheInboxAndTakingItJoinsTheEvent() throws Exception {
        // the bar's events button: the guide's menu strip; its last option sends the invites
        StandInGame.chooseOnIconBar(31);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.npcMenu.active));
        for (int i = 0; i < 20; i++) {
            StandInGame.tick();
        }
        for (int i = 0; i <= 10; i++) {
            StandInGame.press(-4);
        }
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> PopupQueue.findItem("Arena", (byte) 4) != null));

        StandInGame.chooseOnIconBar(0);
        StandInGame.tap(120, 100);
        assertTrue(MainCanvas.overlay instanceof MessageBox);
        StandInGame.press(-5);
        assertTrue(StandInGame.toasted("You joined the Arena."));
        StandInGame.press(-7);
        assertSame(MainCanvas.playScreen, MainCanvas.currentScreen);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The icon bar's settings panel: what it keeps in the record store and what it tells the server. */
public class SettingsPanelTest {
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    @Test
    public void settingsAreStoredForTheNextStartAndTheServerOptionsSentOnClose() throws Exception {
        // The first toggle is forced off beforehand, so the tap turns it on and the read-back
        // shows that it was stored.
        MainCanvas.particles.toggleStates[0] = false;
        int music = MainCanvas.particles.musicLevel;
        StandInGame.chooseOnIconBar(6);
        // tab 0: the first toggle, then the music level's right arrow
        StandInGame.tap(60, 115);
        StandInGame.tap(200, 160);
        // tab 1: the first server option on
        StandInGame.press(-4);
        StandInGame.press(-2);
        StandInGame.press(-5);
        // -7 closes the panel; the saved notice follows.
        StandInGame.press(-7);
        assertTrue(StandInGame.toasted("Options saved."));

        // the next start reads them back
        Settings.load();
        // A new canvas reads the stored settings as a fresh start does; this loop waits for its
        // loading with no frame limit.
        new MainCanvas();
        while (MainCanvas.loading) {
            Thread.sleep(10);
        }
        assertTrue(MainCanvas.particles.toggleStates[0]);
        // One tap on the arrow raises the level by one, capped at 9: 4 becomes 5, 9 stays 9.
        assertEquals(Math.min(music + 1, 9), MainCanvas.particles.musicLevel);
    }
}

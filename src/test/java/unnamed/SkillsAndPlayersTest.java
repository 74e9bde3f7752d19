package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Monster names, the touch walk's mark, a skill cast from its quick slot, and a fight with another player, on the stand-in. */
public class SkillsAndPlayersTest {
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    /**
     * Only attackable Bosses count; with none on the map the test fails with "no monster" and not
     * on a null.
     */
    private static Boss firstMonster() {
        ItemList units = MainCanvas.playScreen.units;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i) instanceof Boss && ((Boss) units.get(i)).isAttackable()) {
                return (Boss) units.get(i);
            }
        }
        throw new AssertionError("no monster");
    }

    private static boolean unitNear(int x, int y) {
        ItemList units = MainCanvas.playScreen.units;
        for (int i = 0; i < units.size(); i++) {
            Entity unit = (Entity) units.get(i);
            // An entity's y and z hold its map position (x is matched to the server's id further
            // down). The hero is skipped, and near means under 32 px across and under 56 px up or
            // down.
            if (unit != GameScreen.player && Math.abs(unit.y - x) < 32 && Math.abs(unit.z - y) < 56) {
                return true;
            }
        }
        return false;
    }

    /** A field of the stand-in's record (World.Hero or World.Mob). */
    private static int serverField(Object record, String name) throws Exception {
        Field field = record.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(record);
    }

    /** Waits out the play screen's attack delay. */
    private static void attackDelay() throws Exception {
        Field delay = GameScreen.class.getDeclaredField("nextAttackTime");
        delay.setAccessible(true);
        // Only the clock is waited on; no frame runs meanwhile.
        while (Platform.currentTimeMillis() <= delay.getLong(MainCanvas.playScreen)) {
            Thread.sleep(10);
        }
    }

    /** A screen that keeps the texts drawn on it and where the walk mark is drawn (in map pixels), and draws nothing else. */
    private static ScaledGraphics keeping(List<String> texts) {
        ScaledGraphics g = new ScaledGraphics();
        // Only these calls are replaced: texts and the walk mark go into the list, while fills,
        // clips, colours, fonts and plain images draw nothing.
        g.graphics = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
                if (image == GameScreen.avatarImage) {
                    // The entry reads "mark x,y wxh", so tests compare it as a string.
                    texts.add("mark " + x + "," + y + " " + w + "x" + h);
                }
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void setClip(int x, int y, int width, int height) {
            }

            public void setColor(int color) {
            }

            public void setFont(Font font) {
            }
        };
        return g;
    }

    @Test
    public void eachMonsterShowsItsNameOverIt() throws Exception {
        Boss monster = firstMonster();
        List<String> texts = new ArrayList<>();
        ScaledGraphics g = keeping(texts);
        // its body and label are drawn once its template's frames have come
        assertTrue(StandInGame.waitFor(() -> {
            // The list grows with every paint; once either label shows, the chosen monster's name
            // is looked for among all collected.
            MainCanvas.playScreen.paint(g);
            return texts.contains("Boar") || texts.contains("Wolf");
        }));
        assertTrue(texts.contains(monster.name));
    }

    @Test
    public void aTapOnOpenGroundMarksTheGoalTileUntilTheHeroArrives() throws Exception {
        List<String> drawn = new ArrayList<>();
        ScaledGraphics g = keeping(drawn);
        // ground 40 px off the hero on which no monster stands (one may be coming up to hit him)
        int x = GameScreen.player.posX + 40;
        int y = GameScreen.player.posY;
        // Tried in turn: (-40, +40), (+40, +40), (-40, -40), (+40, -40); if all four have a unit
        // near, the last one is used anyway.
        for (int turn = 0; turn < 4 && unitNear(x, y); turn++) {
            x = GameScreen.player.posX + (turn % 2 == 0 ? -40 : 40);
            y = GameScreen.player.posY + (turn / 2 % 2 == 0 ? 40 : -40);
        }
        // The tap is in screen pixels, the map point less the view's origin.
        StandInGame.tap(x - BaseScreen.viewX, y - BaseScreen.viewY);
        MainCanvas.playScreen.paint(g);
        // The mark sits on the 16-px tile holding the point: x & ~15 rounds down, so 173 becomes
        // 160.
        assertTrue(drawn.contains("mark " + (x & ~15) + "," + (y & ~15) + " 24x24"));
        // After state 0 the mark must be gone.
        assertTrue(StandInGame.waitFor(() -> GameScreen.player.state == 0));
        drawn.clear();
        MainCanvas.playScreen.paint(g);
        assertFalse(drawn.toString().contains("mark"));
    }

    @Test
    public void aSkillOnAQuickSlotIsCastByItsKeyCostsManaAndHitsTheChosenMonster() throws Exception {
        Boss monster = firstMonster();
        // 20 px left of the monster on its line, so fire chooses it.
        GameScreen.player.setPosition(monster.y - 20, monster.z);
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.playScreen.selectedUnit == monster));
        // the fire ball, which the ready character knows, on the second slot as the panel's slot choice puts it
        Player.slots[1].activate(1, true);
        int mp = GameScreen.player.mp;
        long hp = monster.timeLeft;
        StandInGame.press('3');
        // The cast must lower the monster's hp, held in timeLeft, and cost exactly 8 mana.
        assertTrue(StandInGame.waitFor(() -> monster.timeLeft < hp && GameScreen.player.mp == mp - 8));
        // World lies in the default package, which a named package cannot import, so it is reached
        // by reflection.
        Method mobs = Class.forName("World").getDeclaredMethod("mobs", int.class);
        mobs.setAccessible(true);
        for (Object mob : (List<?>) mobs.invoke(null, 1)) {
            // monster.x is matched with the record's id; the server's hp must equal the client's.
            if (serverField(mob, "id") == monster.x) {
                assertEquals(monster.timeLeft, serverField(mob, "hp"));
            }
        }
    }

    @Test
    public void anotherPlayerIsChosenWhomTheServerNamesAndIsHit() throws Exception {
        StandInGame.OtherPlayer other = new StandInGame.OtherPlayer("Duelist");
        // A one-element array lets the lambda hand out the actor it finds.
        Actor[] duelist = new Actor[1];
        assertTrue(StandInGame.waitFor(() -> {
            ItemList units = MainCanvas.playScreen.units;
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i) instanceof Actor && ((Actor) units.get(i)).name.equals("Duelist")) {
                    duelist[0] = (Actor) units.get(i);
                }
            }
            return duelist[0] != null;
        }));
        Actor target = duelist[0];
        GameScreen.player.setPosition(target.posX - 30, target.posY);
        // the view follows the hero
        for (int i = 0; i < 5; i++) {
            StandInGame.tick();
        }
        // a tap on him chooses him (cmd 7), a second one hits him (cmd 18)
        int x = target.posX - GameScreen.viewX;
        int y = target.posY - GameScreen.viewY - 10;
        StandInGame.tap(x, y);
        // his hp, which a monster near him may have lowered
        assertTrue(StandInGame.waitFor(() -> String.valueOf(MainCanvas.speechBubble.bottomText).startsWith("Duelist, level 1, hp ")));
        attackDelay();
        StandInGame.tap(x, y);
        // The hit must leave him alive and below 100 hp.
        assertTrue(StandInGame.waitFor(() -> target.hp > 0 && target.hp < 100));
        Method find = Class.forName("World").getDeclaredMethod("findHero", String.class);
        find.setAccessible(true);
        // what the hit left him, less what a monster may have taken since
        assertTrue(serverField(find.invoke(null, "Duelist"), "hp") <= target.hp);
        other.close();
    }
}

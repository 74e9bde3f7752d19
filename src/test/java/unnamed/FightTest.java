package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Fire on the play screen hits a monster of the stand-in: its hp drops by the damage shown; at 0 it dies. A monster's attack shows over the hero. */
public class FightTest {
    @BeforeClass
    public static void play() throws Exception {
        StandInGame.start();
    }

    @AfterClass
    public static void leave() throws Exception {
        StandInGame.stop();
    }

    /** The hero beside the living monster with the least hp; fire selects the nearest target. */
    private static Boss target() throws Exception {
        Boss weakest = null;
        ItemList units = MainCanvas.playScreen.units;
        for (int i = 0; i < units.size(); i++) {
            // timeLeft holds the monster's hp; only attackable monsters count.
            if (units.get(i) instanceof Boss && ((Boss) units.get(i)).isAttackable()
                    && (weakest == null || ((Boss) units.get(i)).timeLeft < weakest.timeLeft)) {
                weakest = (Boss) units.get(i);
            }
        }
        // The hero is placed 20 short of the monster on the first coordinate, with the same second
        // coordinate.
        GameScreen.player.setPosition(weakest.y - 20, weakest.z);
        StandInGame.press(-5);
        assertTrue(StandInGame.waitFor(() -> MainCanvas.playScreen.selectedUnit instanceof Boss));
        return (Boss) MainCanvas.playScreen.selectedUnit;
    }

    /** Fire once the attack delay has run; the hit comes back on the link's thread, with no frame run meanwhile. */
    private static void fire(BooleanSupplier hit) throws Exception {
        Field delay = GameScreen.class.getDeclaredField("nextAttackTime");
        delay.setAccessible(true);
        // Waits until the clock is past nextAttackTime so the press counts as an attack.
        while (Platform.currentTimeMillis() <= delay.getLong(MainCanvas.playScreen)) {
            Thread.sleep(10);
        }
        StandInGame.press(-5);
        // Polls for up to 500 × 10 ms, which is 5 seconds.
        for (int i = 0; i < 500 && !hit.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(hit.getAsBoolean());
    }

    /** Whether the play screen floats this text. */
    private static boolean shown(String text) {
        return shownAt(text) != null;
    }

    /** Where the play screen floats this text (x, y), or null. */
    private static int[] shownAt(String text) {
        try {
            Field field = GameScreen.class.getDeclaredField("messages");
            field.setAccessible(true);
            ItemList messages = (ItemList) field.get(MainCanvas.playScreen);
            for (int i = 0; i < messages.size(); i++) {
                Field shownText = messages.get(i).getClass().getDeclaredField("text");
                shownText.setAccessible(true);
                if (text.equals(shownText.get(messages.get(i)))) {
                    return new int[] {StandInGame.intField(messages.get(i), "x"), StandInGame.intField(messages.get(i), "y")};
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's hp of the monster with this id on the start map. */
    private static int serverHp(int id) throws Exception {
        Method mobs = Class.forName("World").getDeclaredMethod("mobs", int.class);
        mobs.setAccessible(true);
        for (Object mob : (List<?>) mobs.invoke(null, 1)) {
            Field mobId = mob.getClass().getDeclaredField("id");
            Field hp = mob.getClass().getDeclaredField("hp");
            mobId.setAccessible(true);
            hp.setAccessible(true);
            if (mobId.getInt(mob) == id) {
                return hp.getInt(mob);
            }
        }
        throw new AssertionError("no monster " + id);
    }

    @Test
    public void aHitLowersTheMonsterByTheDamageShownAsTheServerCountsIt() throws Exception {
        Boss monster = target();
        long before = monster.timeLeft;
        // The client's monster x is the id the server uses for it.
        assertEquals(before, serverHp(monster.x));
        // The hit text is "- " followed by the hp lost; e.g. 50 down to 38 shows "- 12".
        fire(() -> monster.timeLeft < before && shown("- " + (before - monster.timeLeft)));
        assertEquals(monster.timeLeft, serverHp(monster.x));
    }

    @Test
    public void aMonsterAttackBringsItUpToTheHeroAndShowsTheDamageOverHim() throws Exception {
        int first = 0;
        while (!(MainCanvas.playScreen.units.get(first) instanceof Boss)) {
            first++;
        }
        Boss monster = (Boss) MainCanvas.playScreen.units.get(first);
        GameScreen.player.setPosition(monster.y - 40, monster.z);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream attack = new DataOutputStream(bytes);
        // Packet layout: short monster id, byte 1, int target player id, int damage 7.
        attack.writeShort(monster.x);
        attack.writeByte(1);
        attack.writeInt(GameScreen.player.id);
        attack.writeInt(7);
        new PacketDispatcher().handlePacket(new RecordBuffer(PacketDispatcher.MONSTER_ATTACK, bytes.toByteArray()));

        assertTrue(StandInGame.waitFor(() -> monster.state == 3));
        // A monster's damage shows as "-7", with no space, unlike the hero's hit text.
        assertTrue(StandInGame.waitFor(() -> shown("-7")));
        // over the hero's head, as drawn after the frame it came in, which moved it by (-1, -2)
        assertArrayEquals(new int[] {GameScreen.player.posX - 1, GameScreen.player.posY - 15 - 2}, shownAt("-7"));
    }

    @Test
    public void theHitThatBringsItToZeroKillsIt() throws Exception {
        Boss monster = target();
        // The loop fires until hp reaches 0; each fire waits for the hp to drop.
        while (monster.timeLeft > 0) {
            long before = monster.timeLeft;
            // a hit that kills has the monster dead (Unit.applyTo) before it counts
            fire(() -> monster.timeLeft < before && (monster.timeLeft > 0 || monster.state == 8));
        }
        assertEquals(8, monster.state);
        assertEquals(0L, monster.timeLeft);
        // the server forgot it: a new one stands at full hp, as the client's comes back
        assertEquals(monster.maxTime, serverHp(monster.x));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import code.main.MainCanvas;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEFontManager;

/** Skill hits as the effect lists run them: the damage shown, the target's fate, the effect's end. */
public class CombatEffectsTest {
    private Boss boss;
    private Player caster;

    /** The emulator's device as the screens use it: J2SE fonts, and no art to load. */
    @BeforeClass
    public static void device() {
        final FontManager fonts = new J2SEFontManager();
        final Object display = Proxy.newProxyInstance(DeviceDisplay.class.getClassLoader(), new Class[] {DeviceDisplay.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
                        if (method.getName().equals("createImage")) {
                            throw new IOException("no art");
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getFontManager")) {
                            return fonts;
                        }
                        if (method.getName().equals("getDeviceDisplay")) {
                            return display;
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
    }

    @Before
    public void scene() {
        MainCanvas.playScreen = new GameScreen();
        Effects.worldLayer.clear();
        Effects.uiLayer.clear();
        boss = new Boss();
        boss.y = 60;
        boss.z = 0;
        boss.posX = 60;
        boss.posY = 0;
        boss.exp = 5000;
        caster = new Player();
        caster.ownerId = 9;
    }

    /** The effect lists and the command queue are shared by every screen: nothing is left in them for the next test. */
    @After
    public void clear() {
        Effects.worldLayer.clear();
        Effects.uiLayer.clear();
        GameScreen.commandQueue.clear();
    }

    /** The texts the play screen shows. */
    private String shownText() throws Exception {
        Field field = GameScreen.class.getDeclaredField("messages");
        field.setAccessible(true);
        ItemList messages = (ItemList) field.get(MainCanvas.playScreen);
        StringBuffer texts = new StringBuffer();
        for (int i = 0; i < messages.size(); i++) {
            Object message = messages.get(i);
            Field text = message.getClass().getDeclaredField("text");
            text.setAccessible(true);
            texts.append(text.get(message)).append('|');
        }
        return texts.toString();
    }

    /** Runs the list until the effect has left it; returns the ticks it took (100: never). */
    private int runOut(Effects list, Actor2 effect) {
        int ticks = 0;
        while (list.contains(effect) && ticks < 100) {
            list.updateAll();
            ticks++;
        }
        return ticks;
    }

    @Test
    public void aSkillMoverShowsItsShareOnArrivalAndLeavesTheList() throws Exception {
        boss.timeLeft = 100;
        Mover mover = new Mover((short) 0, (short) 0, boss, 0);
        mover.source = caster;
        // skill type 7 gives each of its three movers a third of the value
        mover.setParam(90 / 3);
        Effects.worldLayer.add(mover);

        int ticks = runOut(Effects.worldLayer, mover);

        // 60 pixels at 15 a tick; within one step of the target it snaps onto it
        assertEquals(3, ticks);
        assertTrue(mover.finished);
        assertEquals("- 30|", shownText());
        assertFalse(boss.dying);
    }

    @Test
    public void aSourcelessShotLandingOnAFallenTargetPlaysItsDeath() {
        boss.timeLeft = 0;
        // the ring of falling shots drops each from above its target
        GameScreen.queueSpawn(boss, 60, -200);
        QueuedProjectile shot = (QueuedProjectile) GameScreen.commandQueue.get(0);

        for (int i = 0; i < 100 && !shot.finished; i++) {
            shot.advance();
        }

        assertTrue(shot.finished);
        assertTrue(boss.dying);
    }

    @Test
    public void anEffectPlacedOnAUnitLeavesItWhenItsTimeIsUp() {
        SkillEffect effect = new SkillEffect(231, 60, 0, -1L);
        effect.endTime = System.currentTimeMillis() - 1;
        boss.placeEffect(effect, 60, 0);

        boss.updateEffects();

        assertEquals(0, boss.effects.size());
    }
}

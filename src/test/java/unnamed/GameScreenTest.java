package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import code.main.MainCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import javax.microedition.lcdui.Displayable;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEFontManager;

/** Play-screen input against a server socket on 127.0.0.1: walking, touch paths, attacks. */
public class GameScreenTest {
    private ServerSocket server;
    private Socket peer;
    private DataInputStream in;
    private GameScreen screen;

    /**
     * Fonts measure through the emulator's device and Player.tick asks the canvas for pointer
     * support: a device with the J2SE font manager, no images and no pointer, and a canvas built
     * without its constructor that uses it.
     */
    @BeforeClass
    public static void canvas() throws Exception {
        // allocateInstance runs no constructor and leaves every field at its default, so the
        // canvas holds only what is set below.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
        MainCanvas canvas = (MainCanvas) allocate.invoke(unsafe, MainCanvas.class);
        final FontManager fonts = new J2SEFontManager();
        Device device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getFontManager")) {
                            return fonts;
                        }
                        if (method.getName().equals("getDeviceDisplay")) {
                            // The display proxy answers null to every call.
                            return Proxy.newProxyInstance(DeviceDisplay.class.getClassLoader(),
                                    new Class[] {DeviceDisplay.class}, (display, call, values) -> null);
                        }
                        // Other device calls get false if they return boolean and null otherwise;
                        // a method returning any other primitive would throw on that null.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        DeviceFactory.setDevice(device);
        Field deviceField = Displayable.class.getDeclaredField("device");
        deviceField.setAccessible(true);
        // The constructor that would set Displayable's device never ran, so the field is written
        // directly.
        deviceField.set(canvas, device);
        // These statics stay set for the whole class; per-test state is reset in play().
        MainCanvas.instance = canvas;
        MainCanvas.screenWidth = 176;
        MainCanvas.screenHeight = 208;
        MainCanvas.pointerEnabled = true;
        MainCanvas.dialogBox = new ItemMenu();
    }

    @Before
    public void play() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept() fails after 5 s instead of hanging if the client never connects.
        server.setSoTimeout(5000);
        NetworkClient.getInstance().connect("127.0.0.1", String.valueOf(server.getLocalPort()));
        peer = server.accept();
        // A read with no frame to get fails after 5 s instead of blocking the run.
        peer.setSoTimeout(5000);
        // key 0: the frames that follow come through as written
        peer.getOutputStream().write(new byte[] {-40, 0, 2, 1, 0});
        in = new DataInputStream(peer.getInputStream());
        // the link is up once the key is read; closing it earlier races its opening
        for (int i = 0; i < 400 && !NetworkClient.getInstance().ready; i++) {
            Thread.sleep(5);
        }

        // The wait above lasts at most 400 × 5 ms = 2 s, and the test goes on even if the link
        // never reports ready.
        screen = new GameScreen();
        MainCanvas.playScreen = screen;
        MainCanvas.currentScreen = screen;
        MainCanvas.overlay = null;
        Arrays.fill(MainCanvas.keyDown, false);
        Arrays.fill(MainCanvas.keyHeld, false);
        // Player, position and input time are GameScreen statics, so each test sets them afresh; 2
        // * 16 + 7 = 39 puts the hero 7 px into tile (2, 2) on both axes.
        GameScreen.player = new Player();
        GameScreen.player.hp = 100000;
        GameScreen.player.setPosition(2 * 16 + 7, 2 * 16 + 7);
        GameScreen.lastInputTime = 0L;
    }

    @After
    public void close() throws Exception {
        NetworkClient.getInstance().disconnect();
        // both ends closed, so the link's reader has ended before the next test connects
        peer.close();
        server.close();
    }

    private byte[] nextFrame() throws Exception {
        byte type = in.readByte();
        // The length is an unsigned 16-bit count, so a payload holds 0 to 65535 bytes.
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        // The returned frame drops the length: {4, 0, 43, 0, 39} is type 4 followed by four
        // payload bytes.
        byte[] frame = new byte[payload.length + 1];
        frame[0] = type;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        return frame;
    }

    private void tap(int tileX, int tileY) {
        // A tile times 16 plus 8 is its centre in pixels, so tile 7 gives 120; start and current
        // points match, so the pointer does not move between press and release.
        MainCanvas.pointerX[0] = MainCanvas.pointerStartX[0] = (tileX << 4) + 8;
        MainCanvas.pointerY[0] = MainCanvas.pointerStartY[0] = (tileY << 4) + 8;
        MainCanvas.pointerReleased[0] = true;
        screen.update();
    }

    @Test
    public void walkKeyStepsRightAndReportsThePosition() throws Exception {
        // Key index 6 moves the hero 4 px right per update (39 to 43); it is cleared so that later
        // updates stand still.
        MainCanvas.keyDown[6] = true;
        screen.update();
        MainCanvas.keyDown[6] = false;

        assertEquals(2 * 16 + 7 + 4, GameScreen.player.posX);
        // cmd 4: short x, short y (43 = 0x2b, 39 = 0x27)
        assertArrayEquals(new byte[] {4, 0, 43, 0, 39}, nextFrame());
    }

    @Test
    public void aMonsterAimsWhereTheHeroWalked() {
        MainCanvas.keyDown[6] = true;
        screen.update();
        MainCanvas.keyDown[6] = false;
        Boss monster = new Boss();
        monster.exp = 1;
        ItemList targets = new ItemList();
        targets.add(GameScreen.player);
        monster.setTargets(targets);

        // its approach point is 16 off the hero's (y, z) on each axis
        assertEquals(16, Math.abs(monster.homeX - GameScreen.player.posX));
        assertEquals(16, Math.abs(monster.homeY - GameScreen.player.posY));
    }

    @Test
    public void walkKeysLeaveTheHeroWhereHeIsUnderAnOpenList() {
        MainCanvas.dialogBox.open(new ItemList(), 0, "");
        MainCanvas.keyDown[6] = true;
        screen.update();
        MainCanvas.keyDown[6] = false;
        // dialogBox is one object for the whole class, so it is closed before the next test reads
        // it.
        MainCanvas.dialogBox.open = false;

        assertEquals(2 * 16 + 7, GameScreen.player.posX);
    }

    /** 10 x 10 tiles of set 0: ground tile 1, and its wall tile 17 down column 5 but for row 9. */
    private static void loadMapWithAWall() throws Exception {
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        map.write(new byte[] {10, 10, 0});
        for (int i = 0; i < 100; i++) {
            map.write(i % 10 == 5 && i < 90 ? 17 : 1);
        }
        // no tile objects, empty layers, buffers, cells and id lists, phase 1, no offsets
        map.write(new byte[] {-1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0});
        MapManager.loadMap(1, map.toByteArray());
    }

    @Test
    public void walkKeyStopsAtAWall() throws Exception {
        loadMapWithAWall();
        // 39 + 10 × 4 = 79 is the last position left of x 80; an eleventh step would end at 83,
        // inside column 5 (80 to 95), so the other ten updates leave him at 79.
        for (int i = 0; i < 20; i++) {
            MainCanvas.keyDown[6] = true;
            screen.update();
        }
        MainCanvas.keyDown[6] = false;

        // the last 4 px step short of column 5 (x 80)
        assertEquals(79, GameScreen.player.posX);
    }

    @Test
    public void tapOnAFreeTileWalksAPathAndNoneThroughAWall() throws Exception {
        loadMapWithAWall();

        // Tile (5, 2) is a wall, so no path is made.
        tap(5, 2);
        assertNull(GameScreen.player.pathSteps);
        // Column 10 is off the 10-wide map (columns 0 to 9): no path, and the walk target stays at
        // 39.
        tap(10, 2);
        assertNull(GameScreen.player.pathSteps);
        assertEquals(2 * 16 + 7, GameScreen.player.targetX);

        tap(7, 2);
        // round the wall: down to row 9, across, back up; 19 steps and the end mark
        assertEquals(20, GameScreen.player.pathSteps.length);
        // Up to 400 updates for the 19-tile walk; the loop ends once state is back to 0.
        for (int i = 0; i < 400 && GameScreen.player.state != 0; i++) {
            screen.update();
        }
        assertNull(GameScreen.player.pathSteps);
        // 7 * 16 + 7 = 119: the same 7 px offset, in the target tile.
        assertEquals(7 * 16 + 7, GameScreen.player.posX);
        assertEquals(2 * 16 + 7, GameScreen.player.posY);
    }

    @Test
    public void fireChoosesTheMonsterThenAttacksIt() throws Exception {
        Unit monster = new Unit();
        // The unit's x, 7, goes out as the short id in the attack frame {23, 0, 7}.
        monster.x = 7;
        monster.y = 60;
        monster.z = 40;
        screen.units.add(monster);

        // The first update with index 5 held selects the unit; holding it again on the next update
        // attacks it.
        MainCanvas.keyHeld[5] = true;
        screen.update();
        assertEquals(monster, screen.selectedUnit);
        MainCanvas.keyHeld[5] = true;
        screen.update();

        // cmd 23: short monster id
        assertArrayEquals(new byte[] {23, 0, 7}, nextFrame());
    }
}

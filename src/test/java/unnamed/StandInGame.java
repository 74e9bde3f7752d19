package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.Color;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The program started as GameMidlet starts it (the canvas, initGame, the loader) on an emulated
 * 240x320 touch phone with an in-memory record store, logged in to the stand-in server (stubs/)
 * run here on 127.0.0.1. The test thread is the game loop: tick() runs one frame.
 */
final class StandInGame {
    static MainCanvas canvas;
    static final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    private static int port;
    private static Method paint;
    private static Image screen;
    /** The phone's text box last made: its listener and its text. */
    private static TextBox textBox;
    private static CommandListener textListener;
    private static String text;
    /** The last link the program asked the phone to open. */
    static String openedUrl;

    /** Every interface the emulator asks of the device answers with defaults, a touch screen and the J2SE fonts. */
    private static Object device(Class<?> type, final Object fonts, final Object display, final Object keys) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            if (method == null) {
                return null;
            }
            String name = method.getName();
            Class<?> result = method.getReturnType();
            if (name.equals("getFontManager")) {
                return fonts;
            } else if (name.equals("getDeviceDisplay")) {
                return display;
            } else if (name.equals("getInputMethod")) {
                return keys;
            } else if (name.equals("getResourceAsStream")) {
                return StandInGame.class.getResourceAsStream((String) args[0]);
            } else if (name.equals("getRecordStoreManager")) {
                return stores;
            } else if (name.equals("createTextBoxUI")) {
                textBox = (TextBox) args[0];
            } else if (name.equals("platformRequest")) {
                openedUrl = (String) args[0];
                return false;
            } else if (name.equals("createEventDispatcher")) {
                return new EventDispatcher();
            } else if (name.equals("setCommandListener")) {
                textListener = (CommandListener) args[0];
            } else if (name.equals("setString")) {
                text = (String) args[0];
            } else if (name.equals("getString")) {
                return text;
            } else if (result == boolean.class) {
                return name.equals("hasPointerEvents");
            } else if (result == int.class) {
                return 0;
            }
            return result.isInterface() ? device(result, fonts, display, keys) : null;
        });
    }

    /** Starts the stand-in server once, then the program, and logs in as the stand-in's test account. */
    static void start() throws Exception {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Thread server = new Thread(() -> {
                try {
                    Class.forName("GameServer").getMethod("main", String[].class)
                            .invoke(null, (Object) new String[] {String.valueOf(port)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            server.setDaemon(true);
            server.start();
        }
        InputMethod keys = new InputMethod() {
            public void dispose() {
            }

            public int getGameAction(int key) {
                int[] actions = {0, 1, 6, 2, 5, 8};
                return key < 0 && key >= -5 ? actions[-key] : 0;
            }

            public int getKeyCode(int action) {
                return 0;
            }

            public String getKeyName(int key) {
                return "";
            }
        };
        J2SEFontManager fonts = new J2SEFontManager();
        J2SEDeviceDisplay display = new J2SEDeviceDisplay((EmulatorContext) device(EmulatorContext.class, fonts, null, keys));
        display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        display.setIsColor(true);
        display.setNumColors(65536);
        display.setNumAlphaLevels(256);
        display.setBackgroundColor(new Color(0xFFFFFF));
        display.setForegroundColor(new Color(0));
        DeviceFactory.setDevice((Device) device(Device.class, fonts, display, keys));
        MIDletBridge.setMicroEmulator((MicroEmulator) device(MicroEmulator.class, fonts, display, keys));
        MIDletBridge.setCurrentMIDlet((MIDlet) (GameMidlet.midlet = new GameMidlet()));
        GameScreen.serverPorts[0] = String.valueOf(port);

        canvas = new MainCanvas();
        canvas.initGame();
        waitFor(() -> !MainCanvas.loading);
        Arrays.fill(MainCanvas.keyHeld, false);
        // as a fresh start has them: no dialog, no server options
        MainCanvas.overlay = null;
        OptionsScreen.optionFlags = new boolean[0];
        for (int i = 0; i < 50 && !NetworkClient.getInstance().isConnected(); i++) {
            MainCanvas.listScreen.login("test", "123456", "", "");
            Thread.sleep(100);
        }
        // the loading screen waits for the server's 12, answers 12 and shows the play screen
        if (!waitFor(() -> MainCanvas.currentScreen == MainCanvas.playScreen && OptionsScreen.optionFlags.length > 0)) {
            throw new IllegalStateException("not in the world");
        }
        // a frame in the world, as the game's loop draws one at once: the view follows the hero
        tick();
    }

    /** Logs out; the link's end is reported (a dialog) before the next start. */
    static void stop() throws InterruptedException {
        NetworkClient.getInstance().disconnect();
        Thread.sleep(300);
    }

    /** One frame of the game loop: update, then paint (Config.run's repaint), here into an image. */
    static void tick() {
        ((Config) canvas).updateGame();
        try {
            if (paint == null) {
                paint = MainCanvas.class.getDeclaredMethod("paint", Graphics.class);
                paint.setAccessible(true);
                screen = Image.createImage(240, 320);
            }
            paint.invoke(canvas, screen.getGraphics());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ticks until done, for at most five seconds; the server's answers arrive meanwhile. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            tick();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        tick();
        canvas.keyReleased(keyCode);
    }

    /** A notice the server sent: short ones show in the bubble, long ones on the scrolling line. */
    static boolean toasted(String text) throws InterruptedException {
        return waitFor(() -> text.equals(MainCanvas.speechBubble.bottomText) || GameScreen.armyList.contains(text));
    }

    /** The ARGB pixels of a part of the last frame painted. */
    static int[] pixels(int x, int y, int width, int height) {
        int[] argb = new int[width * height];
        screen.getRGB(argb, 0, width, x, y, width, height);
        return argb;
    }

    /** A finger down for one frame, then up. */
    static void tap(int x, int y) {
        ((Config) canvas).pointerPressed(x, y);
        tick();
        ((Config) canvas).pointerReleased(x, y);
        tick();
    }

    /** Taps the middle of a button or text field held in a private field of owner (a class for a static one). */
    static void tapField(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object target = field.get(owner instanceof Class ? null : owner);
        if (target instanceof Object[]) {
            target = ((Object[]) target)[0];
        }
        if (target instanceof Button) {
            Button button = (Button) target;
            tap(button.posX + button.width / 2, button.posY + button.height / 2);
        } else {
            ActionRecorder box = (ActionRecorder) target;
            tap(box.x + box.width / 2, box.y + box.height / 2);
        }
    }

    /** An int field of owner, private or not: where a screen placed something. */
    static int intField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }

    /** Types text into the phone's text box on the screen and presses its OK. */
    static void answerTextBox(String typed) {
        textBox.setString(typed);
        textListener.commandAction(new Command("OK", Command.OK, 1), textBox);
    }

    /** The left soft key on the play screen opens the icon bar; right moves to the button of that action, fire chooses it. */
    static void chooseOnIconBar(int action) throws Exception {
        Field field = OptionsScreen.class.getDeclaredField("menuItems");
        field.setAccessible(true);
        ItemList buttons = (ItemList) field.get(MainCanvas.particles);
        int index = 0;
        while (((Button) buttons.get(index)).command != action) {
            index++;
        }
        press(-6);
        waitFor(() -> MainCanvas.particles.visible);
        for (int i = 0; i < 20; i++) {
            tick();
        }
        for (int i = 0; i <= index; i++) {
            press(-4);
        }
        press(-5);
        for (int i = 0; i < 40; i++) {
            tick();
        }
    }

    /**
     * A second player on the stand-in, speaking the wire protocol by hand: a guest account with a
     * new character of the given name, in the world on the start map.
     */
    static final class OtherPlayer {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] key;
        private int readIndex;
        private int writeIndex;

        OtherPlayer(String name) throws IOException {
            this(name, "-1");
        }

        /** The same, logged in to a ready account of the stand-in (password 123456) unless it is "-1". */
        OtherPlayer(String name, String account) throws IOException {
            this.socket = new Socket("127.0.0.1", port);
            this.socket.setSoTimeout(5000);
            this.in = new DataInputStream(this.socket.getInputStream());
            this.out = this.socket.getOutputStream();
            this.in.readByte();
            this.in.readUnsignedShort();
            this.key = new byte[this.in.readByte()];
            this.in.readFully(this.key);
            for (int i = 0; i + 1 < this.key.length; i++) {
                this.key[i + 1] ^= this.key[i];
            }
            Payload login = new Payload();
            login.writeUTF(account);
            login.writeUTF(account.equals("-1") ? account : "123456");
            login.writeUTF(GameScreen.version);
            login.writeByte(1);
            login.writeUTF("");
            login.writeUTF("");
            login.writeUTF("");
            login.write(new byte[] {0, 0, 0});
            this.send(1, login);
            if (account.equals("-1")) {
                this.waitFor(PacketDispatcher.CREATE_CHARACTER);
                Payload hero = new Payload();
                hero.writeUTF(name);
                hero.write(new byte[] {0, 0});
                this.send(14, hero);
            }
            this.waitFor(PacketDispatcher.LOADING_DONE);
            this.send(12, new Payload());
            this.waitFor(PacketDispatcher.OPTION_NAMES);
            // the rest is read and dropped, so the server never blocks on this player
            Thread drain = new Thread(() -> {
                try {
                    while (true) {
                        this.next();
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            drain.setDaemon(true);
            drain.start();
        }

        private int decrypt(int b) {
            b ^= this.key[this.readIndex];
            this.readIndex = (this.readIndex + 1) % this.key.length;
            return b & 255;
        }

        /** Reads one frame and gives its type. */
        private int next() throws IOException {
            int type = (byte) this.decrypt(this.in.readUnsignedByte());
            int length = this.decrypt(this.in.readUnsignedByte()) << 8 | this.decrypt(this.in.readUnsignedByte());
            for (int i = 0; i < length; i++) {
                this.decrypt(this.in.readUnsignedByte());
            }
            return type;
        }

        private void waitFor(int type) throws IOException {
            while (this.next() != type) {
                // not yet
            }
        }

        /** A payload being written. */
        private static final class Payload extends DataOutputStream {
            Payload() {
                super(new ByteArrayOutputStream());
            }

            byte[] bytes() {
                return ((ByteArrayOutputStream) this.out).toByteArray();
            }
        }

        private void send(int type, Payload message) throws IOException {
            byte[] payload = message.bytes();
            byte[] frame = new byte[payload.length + 3];
            frame[0] = (byte) type;
            frame[1] = (byte) (payload.length >> 8);
            frame[2] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            for (int i = 0; i < frame.length; i++) {
                frame[i] ^= this.key[this.writeIndex];
                this.writeIndex = (this.writeIndex + 1) % this.key.length;
            }
            this.out.write(frame);
            this.out.flush();
        }

        /** Asks the named player to be friends (cmd 101, action 3). */
        void askFriend(String name) throws IOException {
            Payload ask = new Payload();
            ask.writeByte(3);
            ask.writeUTF(name);
            this.send(101, ask);
        }

        /** Accepts the named player's friend request (cmd 101, action 1). */
        void acceptFriend(String name) throws IOException {
            Payload yes = new Payload();
            yes.writeByte(1);
            yes.writeUTF(name);
            this.send(101, yes);
        }

        /** Says a line to the named player, or to the party's tab (cmd -73). */
        void say(String to, String text) throws IOException {
            Payload line = new Payload();
            line.writeUTF(to);
            line.writeUTF(text);
            this.send(-73, line);
        }

        /** Asks to join the party of the player with that id (cmd 34). */
        void askToJoin(int id) throws IOException {
            Payload ask = new Payload();
            ask.writeShort(id);
            this.send(34, ask);
        }

        /** Asks the named player into this player's clan (cmd 66, 3): the stand-in's invite. */
        void inviteToClan(String name) throws IOException {
            Payload ask = new Payload();
            ask.writeByte(3);
            ask.writeUTF(name);
            this.send(66, ask);
        }

        void close() throws IOException {
            this.socket.close();
        }
    }
}

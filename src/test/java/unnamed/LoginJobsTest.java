/*
 * Drives the real client end to end against a game server started in this JVM. The server's main
 * runs on a free port in a daemon thread, the emulator starts the MIDlet headless, and each test
 * calls a public static step of Program by name through run. Program is loaded by the MIDlet's own
 * class loader, so its reads and writes of MainCanvas, GameScreen and the screens reach the
 * running game's statics, while the outer class reaches the server's state by reflection on World
 * and Session. Everything printed to standard out is also copied into serverLog so a test can
 * check what the server wrote. The tests share one server, one game and one account made on first
 * use, so each step starts from freshMenu or from a screen it waits for.
 */
package unnamed;

import code.main.MainCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * The way into the game, run as a user runs it: the stand-in server (stubs/) on 127.0.0.1, and
 * the MIDlet started by the emulator (headless), its own loop running. The steps live in Program,
 * which is loaded by the MIDlet's class loader so that it sees the running program's statics.
 */
public class LoginJobsTest {
    /**
     * The Program class as loaded inside the MIDlet; run looks up its step methods here.
     */
    private static Class<?> program;
    /**
     * The port the server listens on, used both by the game and by the hand-driven player sockets.
     */
    private static int port;
    /** What the server printed. */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The real standard out, kept so the tee can still print to it and stopGame can put it back.
     */
    private static final PrintStream out = System.out;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // server can bind the same number.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // GameServer is found by name on the test class path and its main is invoked reflectively;
        // any exception it throws is printed rather than failing the setup.
        final Method server = Class.forName("GameServer").getMethod("main", String[].class);
        Thread serverThread = new Thread(() -> {
            try {
                server.invoke(null, (Object) new String[] {String.valueOf(port)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread, so the server's loop does not keep the JVM alive after the tests.
        serverThread.setDaemon(true);
        // Every byte written to standard out goes to both serverLog and the console, with
        // autoflush on. It is installed before the server starts, so the server's first lines are
        // captured.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                serverLog.write(b);
                out.write(b);
            }
        }, true));
        serverThread.start();
        // Starts the emulator without a window on the game's MIDlet class; the MIDlet then appears
        // asynchronously.
        Headless.main(new String[] {"code.main.GameMidlet"});
        Object midlet = null;
        // Polls up to 200 times at 20 ms, about four seconds, until the emulator reports a current
        // MIDlet.
        for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(20);
        }
        // This is the loader that loaded the game's classes. Adding Program's URL to it and
        // loading through it puts Program in the same namespace, so its references to MainCanvas
        // resolve to the running copy, not to the test class path's.
        MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
        loader.addClassURL(Program.class.getName());
        program = loader.loadClass(Program.class.getName());
        // Points the selected server entry at this port and waits for the menu.
        run("start", port);
    }

    @AfterClass
    public static void stopGame() throws Exception {
        // Put back before the step runs, so nothing more is teed once the game stops.
        System.setOut(out);
        run("stop");
    }

    /**
     * Calls the named public static step of Program. Parameter types come from the arguments'
     * runtime classes, except that an Integer maps to int, so run("chooseServer", 2) finds
     * chooseServer(int). Arguments must not be null.
     */
    private static Object run(String step, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : args[i].getClass();
        }
        try {
            return program.getMethod(step, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /** The server's own record of an account's character (for what the client cannot see). */
    private static Object serverHero(String account) throws Exception {
        // findAccount is a static method of the server's World, looked up by account name; the
        // account object's private hero field holds the character the server keeps.
        Method find = Class.forName("World").getDeclaredMethod("findAccount", String.class);
        find.setAccessible(true);
        Object found = find.invoke(null, account);
        java.lang.reflect.Field hero = found.getClass().getDeclaredField("hero");
        hero.setAccessible(true);
        return hero.get(found);
    }

    private static int field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void playNowMakesAGuestAccountThenACharacterAndEntersTheWorld() throws Exception {
        run("playAsGuest", "Guesthero");
        run("guestPromptNamesTheCharacter", "Guesthero");
    }

    @Test
    public void loginFromTheFormLoadsTheWorldAndTheServerTakesTheWalk() throws Exception {
        String[] account = (String[]) run("account");
        // The client's position after the walk is compared with the server's copy of the hero, so
        // the move must have been sent and accepted.
        int[] walked = (int[]) run("loginAndWalk", account[0], account[1]);
        Object hero = serverHero(account[0]);
        Assert.assertEquals(walked[0], field(hero, "x"));
        Assert.assertEquals(walked[1], field(hero, "y"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyOneFocusesItsField() throws Exception {
        // The shared account supplies a real name, so only the password is wrong.
        run("refusals", ((String[]) run("account"))[0]);
    }

    @Test
    public void theLoginAndItsCharacterAreRememberedAndForgotten() throws Exception {
        run("rememberAndForget");
    }

    @Test
    public void theChosenServerIsKeptAndSentAtTheNextLogin() throws Exception {
        String[] account = (String[]) run("account");
        run("chooseServer", 2);
        // Cleared so the checks below see only what the server printed for this login; the log's
        // text also serves as the failure message.
        serverLog.reset();
        run("loginFromForm", account[0], account[1]);
        // The server's log line carries the account name in lower case.
        Assert.assertTrue(serverLog.toString("UTF-8"), serverLog.toString("UTF-8").contains("login " + account[0].toLowerCase()));
        Assert.assertTrue(serverLog.toString("UTF-8"), serverLog.toString("UTF-8").contains("server 2)"));
        // Puts the choice back on the first server so later tests log in as before.
        run("chooseServer", 0);
    }

    @Test
    public void logOutFromTheIconBarAndBackToTheMenuWhenTheLinkDrops() throws Exception {
        String[] account = (String[]) run("account");
        run("loginFromForm", account[0], account[1]);
        run("logOutFromTheBar");
        run("loginFromForm", account[0], account[1]);
        // a quiet link for a while, then the server drops it
        Thread.sleep(1500);
        // The server side of the link is closed by reflection: the account's session is found
        // through World.findAccount and its private close is called. The client therefore sees the
        // connection drop without disconnecting itself.
        Method close = Class.forName("Session").getDeclaredMethod("close");
        close.setAccessible(true);
        Method find = Class.forName("World").getDeclaredMethod("findAccount", String.class);
        find.setAccessible(true);
        Object found = find.invoke(null, account[0]);
        java.lang.reflect.Field session = found.getClass().getDeclaredField("session");
        session.setAccessible(true);
        close.invoke(session.get(found));
        run("droppedLinkGoesToTheMenu");
        // With the login fields refilled, the menu's timed relogin must bring the player back into
        // the world.
        run("reloginCountdown", account[0], account[1]);
    }

    @Test
    public void theWorldAsksForMonsterAndEffectData() throws Exception {
        String[] account = (String[]) run("account");
        run("loginFromForm", account[0], account[1]);
        run("drawnWorldHasItsData");
    }

    @Test
    public void anotherPlayerComesWalksAndLeaves() throws Exception {
        String[] account = (String[]) run("account");
        run("loginFromForm", account[0], account[1]);
        // A raw socket speaking the protocol joins as another player and steps to (100, 120);
        // closing it must remove that actor from the client's map.
        Socket other = otherPlayer("Passer");
        run("otherPlayerThere", "Passer", 100, 120);
        other.close();
        run("otherPlayerGone", "Passer");
    }

    /**
     * Stream key state for the hand-driven connection. next and send each XOR bytes with the key
     * at their own running index, so only one such connection can be open at a time, and both
     * counters restart at zero for each one.
     */
    private static byte[] key;
    private static int readIndex;
    private static int writeIndex;

    /** A second player, speaking the wire protocol by hand: a guest with a new character, then a step to (100, 120). */
    private static Socket otherPlayer(String name) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        // Reads block at most five seconds, so a missing packet ends in a SocketTimeoutException
        // instead of a hung test.
        socket.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The handshake begins with a byte and an unsigned short that this client ignores, then a
        // length byte and that many key bytes, all unmasked.
        in.readByte();
        in.readUnsignedShort();
        key = new byte[in.readByte()];
        in.readFully(key);
        // Turns the received bytes into the working key by a running XOR: each byte is combined
        // with the already updated byte before it, so bytes a, b, c become a, a^b, a^b^c.
        for (int i = 0; i + 1 < key.length; i++) {
            key[i + 1] ^= key[i];
        }
        readIndex = 0;
        writeIndex = 0;
        // The login payload: three modified-UTF strings, a byte 1, three empty strings and three
        // zero bytes, in the order the server reads them. It is sent as packet type 1.
        ByteArrayOutputStream login = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(login);
        for (String text : new String[] {"-1", "-1", ""}) {
            out.writeUTF(text);
        }
        out.writeByte(1);
        for (int i = 0; i < 3; i++) {
            out.writeUTF("");
        }
        out.write(new byte[3]);
        send(socket, 1, login.toByteArray());
        // Every frame before the character-creation packet is read and discarded, which keeps
        // readIndex in step.
        while (next(in) != PacketDispatcher.CREATE_CHARACTER) {
            // not yet
        }
        ByteArrayOutputStream hero = new ByteArrayOutputStream();
        // The new character: its name as modified UTF followed by two zero bytes, sent as packet
        // type 14.
        new DataOutputStream(hero).writeUTF(name);
        hero.write(new byte[2]);
        send(socket, 14, hero.toByteArray());
        while (next(in) != PacketDispatcher.LOADING_DONE) {
            // not yet
        }
        // After loading comes an empty type 12 packet, then type 4 with two big-endian shorts, 100
        // and 120, the spot otherPlayerThere waits for.
        send(socket, 12, new byte[0]);
        send(socket, 4, new byte[] {0, 100, 0, 120});
        return socket;
    }

    private static int next(DataInputStream in) throws Exception {
        // The type byte is unmasked and kept signed by the byte cast, so it compares with
        // PacketDispatcher's constants as a byte value.
        int type = (byte) (in.readByte() ^ key[readIndex++ % key.length]);
        // The length is two unmasked bytes, high first: decoded bytes 0x01 and 0x02 give 258.
        // Masking the low byte with 0xFF keeps its sign from spilling into the high bits.
        int length = (in.readByte() ^ key[readIndex++ % key.length]) << 8 & 0xFF00 | (in.readByte() ^ key[readIndex++ % key.length]) & 0xFF;
        // The body is skipped, but readIndex still advances once per byte, because the key runs
        // over body bytes too.
        for (int i = 0; i < length; i++) {
            in.readByte();
            readIndex++;
        }
        return type;
    }

    private static void send(Socket socket, int type, byte[] payload) throws Exception {
        // A frame is the type, then the payload length in two bytes high first (only its low 16
        // bits fit), then the payload. The whole frame is masked with the key from writeIndex on,
        // and that index carries across frames.
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) type;
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 0; i < frame.length; i++) {
            frame[i] ^= key[writeIndex++ % key.length];
        }
        socket.getOutputStream().write(frame);
    }

    /** The steps, run inside the program. No lambdas: the emulator's class rewriter cannot read them. */
    public static final class Program {
        /**
         * The running game's canvas, set by start; key and pointer events go straight to it.
         */
        private static MainCanvas canvas;
        /**
         * The shared account's name and password, made on the first call to account and reused by
         * every later test.
         */
        private static String[] account;

        /**
         * Used with anonymous classes in place of lambdas for the polled checks.
         */
        interface Condition {
            boolean holds();
        }

        private static void waitFor(String what, Condition condition) throws InterruptedException {
            // Checks up to 400 times with 25 ms sleeps, about ten seconds. On a timeout the
            // message names the current screen and, if a dialog is up, its title.
            for (int i = 0; i < 400; i++) {
                if (condition.holds()) {
                    return;
                }
                Thread.sleep(25);
            }
            Assert.fail("waited for " + what + " on " + MainCanvas.currentScreen + " under " + (MainCanvas.overlay instanceof MessageBox ? ((MessageBox) MainCanvas.overlay).title : null));
        }

        /** Waits for a screen of that class (a getInstance() here could race the program's own). */
        private static void waitForScreen(final Class<?> screen) throws InterruptedException {
            waitFor(screen.getName(), new Condition() {
                public boolean holds() {
                    return screen.isInstance(MainCanvas.currentScreen);
                }
            });
        }

        public static void start(int port) throws Exception {
            // The server entry the menu has selected is pointed at this run's port before anything
            // connects.
            GameScreen.serverPorts[MenuScreen.serverIndex] = String.valueOf(port);
            waitFor("the menu", new Condition() {
                public boolean holds() {
                    // Ready once the game has finished loading and shows the menu singleton.
                    return !MainCanvas.loading && MainCanvas.currentScreen == MenuScreen.getInstance();
                }
            });
            canvas = MainCanvas.instance;
        }

        public static void stop() {
            NetworkClient.getInstance().disconnect();
            // the game loop ends when its thread is interrupted
            Thread[] threads = new Thread[Thread.activeCount() + 10];
            // The array has ten spare slots because enumerate drops threads that do not fit. A
            // thread is interrupted if any frame of its stack is Config's run method.
            for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
                StackTraceElement[] stack = threads[i].getStackTrace();
                for (int j = 0; j < stack.length; j++) {
                    if (stack[j].getClassName().equals(Config.class.getName()) && stack[j].getMethodName().equals("run")) {
                        threads[i].interrupt();
                    }
                }
            }
        }

        /** Lets the game loop run two frames (more time when the machine is busy). */
        private static void pause() throws InterruptedException {
            // Waits until the game loop's frame counter has moved by two, giving up after 100
            // sleeps of 20 ms, about two seconds.
            int start = MainCanvas.tickCounter;
            for (int i = 0; i < 100 && Math.abs(MainCanvas.tickCounter - start) < 2; i++) {
                Thread.sleep(20);
            }
        }

        private static void press(int key) throws InterruptedException {
            // Pressed and released with frames between, so the loop sees the key down for at least
            // one tick and then sees it go up.
            canvas.keyPressed(key);
            pause();
            canvas.keyReleased(key);
            pause();
        }

        /** A tap on a row of the main menu, as MenuScreen lays them out. */
        private static void tapMenuRow(int row) throws InterruptedException {
            // Recomputes the menu's layout: rows are half the background image tall with 5 pixels
            // between them, and the tap lands at a row's vertical middle. With centerY 160 and
            // rows 30 high, row 1 is at 160 - 10 + 35 - 20 + 15 + 15 = 195.
            int itemHeight = ScaledGraphics.getImageHeight(GameScreen.backgroundImage) / 2;
            int y = MainCanvas.centerY - 10 + row * (itemHeight + 5) - 20 + 15 + itemHeight / 2;
            ((Config) canvas).pointerPressed(MainCanvas.centerX, y);
            pause();
            ((Config) canvas).pointerReleased(MainCanvas.centerX, y);
            pause();
        }

        /** Back at the menu, off line, login fields empty, nothing saved: as a fresh start. */
        private static void freshMenu() throws Exception {
            // Drops any connection and dialog and re-enters the menu so its labels are rebuilt.
            NetworkClient.getInstance().disconnect();
            MainCanvas.overlay = null;
            MenuScreen.getInstance().onEnter();
            MainCanvas.listScreen.userField.setText("");
            MainCanvas.listScreen.passwordField.setText("");
            try {
                // Deleting this record store forgets a saved login, so the form and menu start
                // empty; when there is no store the call throws, and that is ignored.
                javax.microedition.rms.RecordStore.deleteRecordStore(Settings.loginKey);
            } catch (javax.microedition.rms.RecordStoreException e) {
                // none saved
            }
            // LoginScreen takes one attempt a second
            Thread.sleep(1100);
        }

        private static void entersTheWorld() throws InterruptedException {
            // Both screens must appear in turn, each within waitFor's ten seconds.
            waitForScreen(LoadingScreen.class);
            waitForScreen(GameScreen.class);
        }

        public static void playAsGuest(String name) throws Exception {
            freshMenu();
            // Row 0 is play-now: it makes a guest account and saves its name before the character
            // screen opens.
            tapMenuRow(0);
            waitForScreen(SelectionScreen.class);
            String saved = Settings.getSavedString(Settings.userKey);
            // The saved name must begin with this prefix; the saved value is also the failure
            // message.
            Assert.assertTrue(saved, saved.startsWith("ngulongauto"));
            // menuBar is private, so the name is typed into it by reflection.
            java.lang.reflect.Field field = SelectionScreen.class.getDeclaredField("menuBar");
            field.setAccessible(true);
            ((ActionRecorder) field.get(SelectionScreen.getInstance())).setText(name);
            // After one press of key -2, event 0 is sent to the screen, which must then take the
            // player into the world.
            press(-2);
            SelectionScreen.getInstance().onEvent(0, null);
            entersTheWorld();
            // The new character must start on map 1 with kind 1.
            Assert.assertEquals(name, GameScreen.player.name);
            Assert.assertEquals(1, MapManager.mapId);
            Assert.assertEquals(1, GameScreen.player.kind);
        }

        /** Back at the menu, "other account" warns that the guest's character, by name, is not saved. */
        public static void guestPromptNamesTheCharacter(String name) throws Exception {
            // Going to the menu with the guest's data still saved makes row 1 open a dialog
            // instead of the form. Its title must be the continue label, a space, the name and the
            // colon string.
            NetworkClient.getInstance().disconnect();
            MainCanvas.overlay = null;
            MenuScreen.getInstance().onEnter();
            tapMenuRow(1);
            waitFor("the guest prompt", new Condition() {
                public boolean holds() {
                    return MainCanvas.overlay instanceof MessageBox;
                }
            });
            Assert.assertEquals(Strings.continueLabel + " " + name + Strings.colon, ((MessageBox) MainCanvas.overlay).title);
            // Cleared by hand so the next step starts with no dialog.
            MainCanvas.overlay = null;
        }

        /** An account with a character, made once through play-now. */
        public static String[] account() throws Exception {
            // Made once through play-now as Walker. The name and password are read back from what
            // the game saved, so later tests can log in with them.
            if (account == null) {
                playAsGuest("Walker");
                account = new String[] {Settings.getSavedString(Settings.userKey), Settings.getSavedString(Settings.passwordKey)};
            }
            return account;
        }

        /** Menu row 1 opens the form; its login button logs in. */
        public static void loginFromForm(String user, String password) throws Exception {
            freshMenu();
            tapMenuRow(1);
            waitForScreen(LoginScreen.class);
            MainCanvas.listScreen.userField.setText(user);
            MainCanvas.listScreen.passwordField.setText(password);
            MainCanvas.listScreen.onEvent(0, null);
            entersTheWorld();
        }

        public static int[] loginAndWalk(String user, String password) throws Exception {
            loginFromForm(user, password);
            // A loaded map has a positive width.
            Assert.assertTrue(MapManager.mapWidth > 0);
            final int startX = GameScreen.player.posX;
            // Key -4 held for half a second must move the player to a larger x. The longer wait
            // lets the move finish and reach the server before the position is read.
            canvas.keyPressed(-4);
            Thread.sleep(500);
            canvas.keyReleased(-4);
            Thread.sleep(1200);
            Assert.assertTrue(GameScreen.player.posX > startX);
            return new int[] {GameScreen.player.posX, GameScreen.player.posY};
        }

        public static void refusals(String user) throws Exception {
            freshMenu();
            tapMenuRow(1);
            // listScreen is the login form that the menu row opened.
            LoginScreen form = MainCanvas.listScreen;
            form.userField.setText(user);
            form.passwordField.setText("wrong");
            form.onEvent(0, null);
            // A refusal shows as a dialog over the menu with the link closed.
            waitFor("the refusal", new Condition() {
                public boolean holds() {
                    return MainCanvas.overlay != null && MainCanvas.currentScreen == MenuScreen.getInstance()
                            && !NetworkClient.getInstance().isConnected();
                }
            });
            Assert.assertEquals("Wrong account name or password.", ((MessageBox) MainCanvas.overlay).title);

            MainCanvas.overlay = null;
            // Waits out the one-attempt-a-second limit before submitting again.
            Thread.sleep(1100);
            form.show();
            form.passwordField.setText("");
            // With the password empty, the form only moves focus to the password field and makes
            // no connection.
            form.onEvent(0, null);
            Assert.assertTrue(form.passwordField.active);
            Assert.assertFalse(form.userField.active);
            Assert.assertEquals(form.passwordField.focusId, form.focusId);
            Assert.assertFalse(NetworkClient.getInstance().isConnected());
        }

        /** After a log-in and a restart, the form's "other account" forgets it and its character: the menu offers a new game. */
        public static void rememberAndForget() throws Exception {
            // A successful login saves its name and password; the new LoginScreen below reads them
            // back as a restart would.
            loginFromForm("rival", "123456");
            NetworkClient.getInstance().disconnect();
            MainCanvas.overlay = null;
            MainCanvas.listScreen = new LoginScreen();
            Assert.assertEquals("rival", MainCanvas.listScreen.userField.getText());
            Assert.assertEquals("123456", MainCanvas.listScreen.passwordField.getText());
            MenuScreen.getInstance().onEnter();
            // The menu's first label now offers to continue with the saved character.
            Assert.assertEquals("Chơi Tiếp: Rival", menuLabel());
            tapMenuRow(1);
            waitForScreen(LoginScreen.class);

            // Event 8 on the form forgets the saved login: the field, a freshly built form and the
            // saved password are all empty afterwards.
            MainCanvas.listScreen.onEvent(8, null);
            Assert.assertEquals("", MainCanvas.listScreen.userField.getText());
            Assert.assertEquals("", new LoginScreen().userField.getText());
            Assert.assertEquals("", Settings.getSavedString(Settings.passwordKey));
            // its login button, the fields empty, goes back to the menu
            MainCanvas.listScreen.onEvent(0, null);
            Assert.assertEquals("Chơi mới", menuLabel());
        }

        private static String menuLabel() throws Exception {
            // menuLabels is private; element 0 is the first row's label.
            java.lang.reflect.Field labels = MenuScreen.class.getDeclaredField("menuLabels");
            labels.setAccessible(true);
            return ((String[]) labels.get(MenuScreen.getInstance()))[0];
        }

        /** Row 2 lists the servers; the chosen one is stored and read back as the next start does. */
        public static void chooseServer(int index) throws Exception {
            freshMenu();
            tapMenuRow(2);
            // The server list counts as shown once the animations layer is active.
            waitFor("the server list", new Condition() {
                public boolean holds() {
                    return MainCanvas.animations.active;
                }
            });
            // Key -2 is pressed index times from the first entry, then -5 picks that entry.
            for (int i = 0; i < index; i++) {
                press(-2);
            }
            press(-5);
            Assert.assertEquals(index, MenuScreen.modeIndex);
            // Resetting the field and reloading the settings proves the choice was stored, not
            // just held in memory.
            MenuScreen.modeIndex = -1;
            Settings.load();
            Assert.assertEquals(index, MenuScreen.modeIndex);
        }

        /** The icon bar (left soft key): its last entry is the log-out. */
        public static void logOutFromTheBar() throws Exception {
            // Key -6 opens the icon bar, which counts as shown once the particles layer is
            // visible.
            press(-6);
            waitFor("the icon bar", new Condition() {
                public boolean holds() {
                    return MainCanvas.particles.visible;
                }
            });
            // once the bar has slid in, left to the last entry
            Thread.sleep(1000);
            // Fire on the log-out entry must return to the menu and close the link.
            press(-3);
            press(-5);
            waitForScreen(MenuScreen.class);
            Assert.assertFalse(NetworkClient.getInstance().isConnected());
        }

        public static void droppedLinkGoesToTheMenu() throws Exception {
            waitFor("the lost-link dialog", new Condition() {
                public boolean holds() {
                    return MainCanvas.overlay != null;
                }
            });
            // The dialog's title must be the timeout label. Fire dismisses it, and the menu must
            // appear with no dialog left.
            Assert.assertEquals(Strings.timeoutLabel, ((MessageBox) MainCanvas.overlay).title);
            press(-5);
            waitForScreen(MenuScreen.class);
            Assert.assertNull(MainCanvas.overlay);
        }

        /** A kicked player waits at the menu, which logs in again by itself once the time is up. */
        public static void reloginCountdown(String user, String password) throws Exception {
            MainCanvas.listScreen.userField.setText(user);
            MainCanvas.listScreen.passwordField.setText(password);
            // A deadline 1.5 seconds ahead, with isFullscreen set, arms the timed relogin. One
            // second later the menu must still be showing; after the deadline the game must enter
            // the world with the fields set above.
            GameScreen.deadline = System.currentTimeMillis() + 1500;
            GameScreen.isFullscreen = true;
            Thread.sleep(1000);
            Assert.assertEquals(MenuScreen.getInstance(), MainCanvas.currentScreen);
            entersTheWorld();
        }

        /** Drawing the world (the loop repaints it) asks the server (-52) for the monsters' frames and the actors' effects. */
        public static void drawnWorldHasItsData() throws Exception {
            waitFor("the map's monsters", new Condition() {
                public boolean holds() {
                    return firstMonster() != null;
                }
            });
            final Boss monster = firstMonster();
            // Effect data is cached under the player's image id plus ID_OFFSET as a string, and
            // monster templates under the monster's type id as a string.
            final String effect = (GameScreen.player.imageId + Constants.ID_OFFSET) + "";
            waitFor("monster frames and the player's effect data", new Condition() {
                public boolean holds() {
                    EffectDataLoader data = (EffectDataLoader) ResourceCache.effectCache.get(effect);
                    // The effect entry must exist and also report itself loaded.
                    return MonsterTemplate.cache.get(monster.typeId + "") != null && data != null && data.loaded;
                }
            });
        }

        private static Actor actorNamed(String name) {
            // Scans the play screen's units and returns the first Actor with exactly that name, or
            // null.
            for (int i = 0; i < MainCanvas.playScreen.units.size(); i++) {
                Object unit = MainCanvas.playScreen.units.get(i);
                if (unit instanceof Actor && ((Actor) unit).name.equals(name)) {
                    return (Actor) unit;
                }
            }
            return null;
        }

        /** The other player is on the map (5) and walks to where he stepped (4). */
        public static void otherPlayerThere(final String name, final int x, final int y) throws Exception {
            waitFor(name + " at " + x + "," + y, new Condition() {
                public boolean holds() {
                    Actor other = actorNamed(name);
                    // Both coordinates must match exactly, so the actor must have finished its
                    // walk.
                    return other != null && other.posX == x && other.posY == y;
                }
            });
        }

        public static void otherPlayerGone(final String name) throws Exception {
            waitFor(name + " gone", new Condition() {
                public boolean holds() {
                    // Holds once no actor with that name remains after the socket was closed.
                    return actorNamed(name) == null;
                }
            });
        }

        private static Boss firstMonster() {
            // The first Boss among the units, or null while the map has none.
            for (int i = 0; i < MainCanvas.playScreen.units.size(); i++) {
                if (MainCanvas.playScreen.units.get(i) instanceof Boss) {
                    return (Boss) MainCanvas.playScreen.units.get(i);
                }
            }
            return null;
        }
    }
}

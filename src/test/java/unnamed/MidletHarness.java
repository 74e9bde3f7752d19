package unnamed;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Headless;

/** Runs a MIDlet in MicroEmulator's headless host in this JVM: no window, record stores in memory, its classes
 *  in a fresh MIDletClassLoader (fresh statics: read them with get). Shown: Display.getDisplay(app.midlet).getCurrent() */
public final class MidletHarness {
    public final MIDlet midlet;
    private MidletHarness(MIDlet midlet) { this.midlet = midlet; }

    /** Returns once startApp has run and its setCurrent is shown. Options e.g. "--resizableDevice", "240", "320". */
    public static MidletHarness start(String midletClass, String... options) throws Exception {
        // Set before the host starts, so AWT runs headless from its first use.
        System.setProperty("java.awt.headless", "true");
        Field device = org.microemu.device.DeviceFactory.class.getDeclaredField("device");
        device.setAccessible(true);
        device.set(null, null); // else the host reuses a device that another test installed
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // The MIDlet class name must come after every option.
        Collections.addAll(args, "--logCallLocation", "false", midletClass);
        Headless.main(args.toArray(new String[0]));
        // Any other current MIDlet, or none, means startApp never ran for this class.
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException("MIDlet did not start (see log): " + m);
        }
        // Waits for the events startApp queued, including its setCurrent.
        return new MidletHarness(m).sync();
    }

    /** A static field ("loading") or no-argument static method ("getInstance()") as the running MIDlet sees it. */
    public Object get(String className, String member) throws Exception {
        // The lookup goes through the MIDlet's own loader. The test's loader would give a second
        // copy of the class with separate statics.
        Class<?> c = Class.forName(className, true, midlet.getClass().getClassLoader());
        // A trailing "()" selects a method, otherwise a field. Only members declared on that class
        // itself are found.
        AccessibleObject m = member.endsWith("()")
                ? c.getDeclaredMethod(member.substring(0, member.length() - 2)) : c.getDeclaredField(member);
        m.setAccessible(true);
        // The null receiver means only static members work.
        return m instanceof Field ? ((Field) m).get(null) : ((Method) m).invoke(null);
    }

    /** A device key: down, held 100 ms, up; the host's event thread calls the canvas as on a phone. */
    public void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(100);
        display.keyReleased(keyCode); // reaches no one if the press ended the MIDlet
        sync();
    }

    /** Waits until the event thread has handled all events queued so far. */
    public MidletHarness sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Once the MIDlet has ended there is no context and no queue to wait on.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            // callSerially runs after the events queued before it, so the count reaching zero
            // means they were handled. After 5 s the wait returns anyway, without failing.
            Display.getDisplay(midlet).callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
        return this;
    }

    /**
     * Polls every 20 ms until the deadline. The final call decides the result, so a condition met
     * right at the deadline still counts.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Destroys the MIDlet unless it ended itself; the host then stops the threads it started. */
    public void stop() throws Exception {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        // Skipped when the MIDlet ended itself or another MIDlet is now current.
        if (context != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            context.getMIDletAccess().destroyApp(true);
            MIDletBridge.destroyMIDletContext(context);
        }
    }
}

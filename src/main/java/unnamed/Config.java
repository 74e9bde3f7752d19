package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The game canvas's base: runs the game loop on its thread and hands MIDP's pointer events to the
 * canvas's handlers.
 */
public abstract class Config extends Canvas implements Runnable {
    /** Ticks per second of the game loop. */
    private static final int TICK_MILLIS = 50;
    public static int displayMode = 1;

    protected abstract void updateGame();

    protected abstract void onPointerPressed(int x, int y);

    protected abstract void onPointerMoved(int x, int y);

    protected abstract void onPointerReleased(int x, int y);

    /**
     * The loop ends only when the thread is interrupted during its sleep.
     */
    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            this.updateGame();
            this.repaint();
            // serviceRepaints blocks until the pending paint has finished, so a tick's update and
            // paint never overlap.
            this.serviceRepaints();
            // The loop aims at 50 ms per tick, about 20 ticks a second; a tick taking 30 ms waits
            // 20 ms, and one taking 45 ms or more still sleeps 5 ms.
            long wait = TICK_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * MIDP coordinates are passed on unchanged; any scaling is left to the handlers.
     */
    protected void pointerPressed(int x, int y) {
        this.onPointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        this.onPointerMoved(x, y);
    }

    protected void pointerReleased(int x, int y) {
        this.onPointerReleased(x, y);
    }

    public final int queryWidth() {
        return this.getWidth();
    }

    public final int queryHeight() {
        return this.getHeight();
    }
}

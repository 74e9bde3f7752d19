/*
 * Runnable whose run does nothing; counter starts at -1.
 */
package unnamed;

public final class IdleTask implements Runnable {
    int counter;

    public IdleTask() {
        this.counter = -1;
    }

    public final void run() {
    }
}

package unnamed;

import code.main.MainCanvas;

/**
 * Shows an amount over a target once its delay has run out, with a hit flash, and ends.
 */
public final class DelayedDamageText extends Actor2 {

    private int delay;
    private final int amount;

    public DelayedDamageText(Entity target, int delay, int amount) {
        super.target = target;
        this.delay = delay;
        this.amount = amount;
    }

    public final void update() {
        // The count drops before the test, so a delay of 1 or less fires on the first update, and
        // a delay of 3 fires on the third.
        if (--this.delay > 0) {
            return;
        }
        // Finishes even with no target, so a null target ends silently.
        super.finished = true;
        if (super.target != null) {
            Sprites.spawnEffect(super.target.posX, super.target.posY - super.target.getHeight() / 2, 30);
            MainCanvas.playScreen.addMessage(new StringBuffer("-").append(this.amount).toString(), 2, super.target.posX,
                    super.target.posY - 35, -1, -2);
        }
    }
}

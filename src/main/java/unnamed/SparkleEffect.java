package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * A sparkle that waits its delay, then flies from one point to another, 12 pixels a tick. On
 * arrival it shows its value there and ends.
 */
public final class SparkleEffect extends Actor2 {

    private static final int SPRITE = 21;
    private static final int SPEED = 12;
    private final int toX;
    private final int toY;
    private int delay;
    private final int value;
    private int frame;

    public SparkleEffect(int fromX, int fromY, int toX, int toY, int delay, int value) {
        super.posX = fromX;
        super.posY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.delay = delay;
        this.value = value;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if (this.delay <= 0 && (image = Sprites.getImage(SPRITE)) != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(SPRITE), Sprites.getFrameWidth(SPRITE),
                    Sprites.getFrameHeight(SPRITE), 0, super.posX, super.posY, 3);
        }
    }

    public final void update() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        int frames = Sprites.getFrameCount(SPRITE);
        // Cycles the frame and wraps to 0, so 4 frames run 0, 1, 2, 3, 0; the zero check keeps the
        // modulo from dividing by zero.
        this.frame = frames > 0 ? (this.frame + 1) % frames : 0;
        int dx = this.toX - super.posX;
        int dy = this.toY - super.posY;
        // Closeness is |dx| + |dy|; shifting the products right by 10 reads cos and sin as
        // fractions of 1024, giving steps of about 12 pixels.
        if (Math.abs(dx) + Math.abs(dy) > SPEED) {
            int angle = MathUtil.angle(dx, dy);
            super.posX += SPEED * MathUtil.cos(angle) >> 10;
            super.posY += SPEED * MathUtil.sin(angle) >> 10;
            return;
        }
        // Ends without snapping to the destination; the text sits 35 pixels above (toX, toY), so a
        // value of 30 shows there as "-30".
        super.finished = true;
        MainCanvas.playScreen.addMessage(new StringBuffer("-").append(this.value).toString(), 2, this.toX, this.toY - 35, -1, -2);
    }
}

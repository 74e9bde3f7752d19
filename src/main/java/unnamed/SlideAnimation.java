/*
 * A sprite that drops onto an entity after a random delay, then plays impact effects chosen by its
 * icon and marks itself finished. Both constructors aim at entity.y: the first starts 170 above it
 * and uses icon 120, and the second starts at screenRight - 5 and uses icon 47.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class SlideAnimation extends Sprite {
    private int targetX;

    private int speed;

    private int startX;

    private int iconIndex;

    private int delay;

    public SlideAnimation(Entity entity, int amount, int startX) {
        this.x = entity.x;
        this.y = entity.y - 170;
        this.targetX = entity.y;
        this.amount = amount;
        this.speed = 5;
        this.entity = entity;
        this.startX = startX;
        this.iconIndex = 120;
        this.delay = Constants.randomBelow(5);
    }

    public SlideAnimation(Entity entity, int amount) {
        this.x = entity.x;
        this.y = BaseScreen.screenRight - 5;
        this.targetX = entity.y;
        this.amount = amount;
        this.speed = 5;
        this.entity = entity;
        this.startX = entity.x;
        this.iconIndex = 47;
        this.delay = Constants.randomBelow(5);
    }

    public final void render(ScaledGraphics graphics) {
        Image image;
        // Nothing is drawn while the delay runs or if the image is not loaded, and only frame 0 is
        // ever used.
        if ((image = Sprites.getImage(iconIndex)) == null || delay > 0) {
            return;
        }
        graphics.drawImageRegion(image, 0, 0 * Sprites.getFrameHeight(iconIndex), Sprites.getFrameWidth(iconIndex), Sprites.getFrameHeight(iconIndex), 0, x, y, 3);
    }

    public final void update() {
        if (delay > 0) {
            delay--;
            return;
        }
        y += speed;
        // The fall speeds up by 4 each update, and y snaps to the target once the next step would
        // reach it. Starting 170 above, the eighth update leaves it 18 short with speed 37, so it
        // snaps and lands in that same update.
        speed += 4;
        if (y + speed >= targetX) {
            y = targetX;
        }
        if (y >= targetX) {
            if (iconIndex == 120) {
                GameScreen.sendRequest(3, entity.x, entity.y + 10);
                Effects.addSpriteEffect(x, targetX, 14);
                Effects.addSpriteEffect(x, targetX, 54);
                Effects.addSpriteEffect(x, targetX - 10, 120);
                GameScreen.frameSkip = Constants.randomRange(1, 5);
                // The direction passed is -1 when the entity lies right of startX, and 1
                // otherwise.
                Actor2.showDeduction(amount, entity.x, entity.y, entity.x > startX ? -1 : 1);
            }
            if (iconIndex == 47) {
                GameScreen.sendRequest(2, entity.x, entity.y + 10);
                Effects.addSpriteEffect(x, targetX, 55);
                Effects.addSpriteEffect(x, targetX, 50);
                GameScreen.frameSkip = Constants.randomRange(1, 5);
                MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(amount).toString(), 2, x, y, 1);
            }
            finished = true;
        }
    }
}

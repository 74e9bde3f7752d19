/*
 * Animates an object dropping from y 0 onto a ground line, accelerating and trailing two effects
 * each tick. On landing it shows the damage figure and an impact effect, then marks itself
 * finished. render draws the current row of sprite sheet 32, cycling rows 0 to 2.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class FallingSprite extends Actor2 {

    private int speed;
    private int x;
    private int groundY;
    private int amount;
    private int imageId;
    private byte frame;

    public FallingSprite(int posX, int posY, int damage) {
        this.posX = posX;
        this.posY = 0;
        this.speed = 20;
        // x keeps the spawn column for the landing effects, and the posY argument becomes the
        // ground line while drawing starts at y 0.
        this.x = posX;
        this.groundY = posY;
        this.layer = 3;
        this.imageId = 32;
        this.amount = damage;
    }

    public final void render(ScaledGraphics graphics) {
        Image image = Sprites.getImage(this.imageId);
        if (image != null) {
            graphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.imageId), Sprites.getFrameWidth(this.imageId), Sprites.getFrameHeight(this.imageId), 0, this.posX, this.posY, 3);
        }
    }

    public final void update() {
        this.frame++;
        if (this.frame > 2) {
            this.frame = 0;
        }
        // Speed grows by 2 per tick up to 30, so posY runs 22, 46, 72, 100, 130 and then adds 30
        // each tick.
        if (this.speed < 30) {
            this.speed += 2;
        }
        this.posY += this.speed;
        Sprites.spawnEffect(this.posX, this.posY - 10, 10);
        Sprites.spawnEffect(this.posX, this.posY - 10, 49);
        // Landing clamps to the ground so the last frame never overshoots it.
        if (this.posY >= this.groundY) {
            this.posY = this.groundY;
            this.finished = true;
            MainCanvas.playScreen.addMessage(new StringBuffer("-").append(this.amount).toString(), 2, this.x, this.groundY - 35, -1, -2);
            Effects.addEffectToUi(112, this.x, this.groundY);
            Sprites.spawnEffect(this.x, this.groundY, 30);
        }
    }
}

package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * A small sprite bit. Built at a point it bursts out with a random speed, falls back under gravity
 * and ends after its life; built on a target (skill type 10) it drops onto the target and, on
 * landing, shows and applies the value its skill gave it.
 */
public class Particle extends Actor2 {

    protected int spriteId;
    protected int frame;
    protected int velX;
    protected int velY;
    protected int life;
    private int groundY;

    public Particle(int x, int y, int spriteId) {
        super.posX = x;
        super.posY = y;
        this.groundY = y;
        this.spriteId = spriteId;
        // The remainder keeps the sign, so velX runs from -4 to 4, velY from -3 to -8 and life
        // from 12 to 17.
        this.velX = MainCanvas.random.nextInt() % 5;
        this.velY = -3 - Math.abs(MainCanvas.random.nextInt() % 6);
        this.life = 12 + Math.abs(MainCanvas.random.nextInt() % 6);
    }

    public Particle(Entity target) {
        super.target = target;
        super.posX = target.posX;
        // Starts 120 pixels above the target and falls at a steady 6 a tick. Life is never counted
        // down in this mode.
        super.posY = target.posY - 120;
        this.groundY = target.posY;
        this.spriteId = 24;
        this.velY = 6;
        this.life = -1;
    }

    protected Particle() {
    }

    public void draw(ScaledGraphics g) {
        this.paint(g);
    }

    public void paint(ScaledGraphics g) {
        Image image = Sprites.getImage(this.spriteId);
        if (image != null) {
            g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId),
                    Sprites.getFrameHeight(this.spriteId), 0, super.posX, super.posY, 3);
        }
    }

    public void update() {
        int frames = Sprites.getFrameCount(this.spriteId);
        // Sprites with no frames stay on frame 0 instead of dividing by zero.
        this.frame = frames > 0 ? (this.frame + 1) % frames : 0;
        super.posX += this.velX;
        super.posY += this.velY;
        if (super.target != null) {
            // Falling onto the target: the hit lands when it reaches the target's feet.
            if (super.posY >= this.groundY) {
                super.finished = true;
                Sprites.spawnEffect(super.posX, this.groundY, 24);
                Actor2.showDeduction(super.reward, super.target.posX, super.target.posY,
                        super.source != null && super.source.posX > super.target.posX ? -1 : 1);
                // The effect applies only while the target's timer has run out and a source is
                // known.
                if (super.target.getTimer() <= 0 && super.source != null) {
                    Unit.applyTo(super.target, super.source.ownerId);
                }
            }
            return;
        }
        ++this.velY;
        // Ends after its life, or once it falls 20 pixels below its start.
        if (--this.life <= 0 || super.posY > this.groundY + 20) {
            super.finished = true;
        }
    }
}

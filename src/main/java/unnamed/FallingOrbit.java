/*
 * After a short random wait, drops a ring of four sprites from 100 pixels above a ground point,
 * accelerating as it falls. On landing it spawns impact effects, shows the damage and passes a
 * defeated target to Unit.applyTo.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class FallingOrbit extends Actor2
{

    public FallingOrbit(final short posX, final short groundY, final int reward, final Entity owner, final Entity target) {
        this.choices = new int[] { 15, 6, 9 };
        this.angles = new short[] { 0, 90, 180, 270 };
        super.posX = posX;
        super.posY = groundY - 100;
        this.groundY = groundY;
        this.speed3 = 20;
        super.lifetime = 11;
        // Waits 15, 6 or 9 updates before falling starts.
        this.wait = this.choices[Math.abs(MainCanvas.random.nextInt() % this.choices.length)];
        Sprites.spawnEffect(posX, groundY, 26);
        this.imageId = 34;
        super.reward = reward;
        super.owner = owner;
        super.target = target;
    }

    public final void draw(final ScaledGraphics scaledGraphics) {
        for (int i = 0; i < this.angles.length; ++i) {
            final Image image;
            if ((image = Sprites.getImage(this.imageId)) != null) {
                // The sprites sit 15 pixels from the centre; the division by 1024 rescales the
                // fixed-point cosine and sine.
                scaledGraphics.drawScaledImage(image, super.posX + MathUtil.cos(this.angles[i]) * 15 / 1024, super.posY + MathUtil.sin(this.angles[i]) * 15 / 1024, 3);
            }
        }
    }
    
    public final void update() {
        if (this.wait >= 0) {
            --this.wait;
        }
        for (int i = 0; i < this.angles.length; ++i) {
            this.angles[i] += 36;
            // Angles advance 36 per update; 360 itself is kept, and the next step resets to 0
            // rather than to 36.
            if (this.angles[i] > 360) {
                this.angles[i] = 0;
            }
        }
        if (this.wait < 0) {
            super.posY += this.speed3;
            this.speed3 += 5;
        }
        // Tested one step ahead, so the drop snaps to the ground early: from 100 above, falls of
        // 20, 25 and 30 leave it 25 above with a speed of 35, which would overshoot, so it lands
        // there.
        if (super.posY + this.speed3 > this.groundY) {
            super.posY = this.groundY;
            super.finished = true;
            Effects.addEffectToUi(330, super.posX, super.posY);
            Effects.addSpriteEffect(super.posX, super.posY, 115);
            if (super.reward > 0) {
                // The direction compares the owner's y with this effect's posX.
                Actor2.showDeduction(super.reward, super.posX, super.posY, (super.owner.y > super.posX) ? -1 : 1);
            }
            if (super.target.getHealth() <= 0L) {
                Unit.applyTo(super.target, super.owner.x);
            }
        }
    }
    
    private short speed3;
    private int[] choices;
    private int groundY;
    private int wait;
    private int imageId;
    private short[] angles;
}

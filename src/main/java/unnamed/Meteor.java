/*
 * Launches a ring-shaped projectile upward from its start point, speeding up on each update. Once
 * it passes a height limit, it replaces itself with five Projectile objects that fall back toward
 * the start row. Rising begins on the first update where the global tick counter is a multiple of
 * 10. All fragments inherit this effect's owner and reward.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class Meteor extends Actor2
{

    public Meteor(final short posX, final short posY, final Actor owner) {
        this.angles = new short[] { 0, 90, 180, 270 };
        this.fragment = null;
        super.posX = posX;
        super.posY = posY;
        this.startY = posY;
        // This is the initial rise per update; it grows by one on every update, including those
        // spent waiting.
        this.timer = 30;
        this.kind = 34;
        super.owner = owner;
    }

    public final void draw(final ScaledGraphics graphics) {
        if (this.visible) {
            final Image image = Sprites.getImage(this.kind);
            if (image != null) {
                for (int i = 0; i < this.angles.length; ++i) {
                    // Draws four copies on a 30-pixel ring, then one at the centre.
                    graphics.drawImageRegion(image, 0, 0, Sprites.getFrameWidth(this.kind), Sprites.getFrameHeight(this.kind), 3, super.posX + MathUtil.cos(this.angles[i]) * 30 / 1024, super.posY + MathUtil.sin(this.angles[i]) * 30 / 1024, 3);
                }
                graphics.drawImageRegion(image, 0, 0, Sprites.getFrameWidth(this.kind), Sprites.getFrameHeight(this.kind), 3, super.posX, super.posY, 3);
            }
        }
    }
    
    public final void update() {
        ++this.frame;
        if (MainCanvas.tickCounter % 10 == 0) {
            this.visible = true;
            this.frame = 0;
            Sprites.spawnEffect(super.posX, this.startY, 0);
        }
        if (this.visible) {
            // The speed is the timer: if the projectile became visible after four waiting updates,
            // the first rise is 34 pixels, then 35, and so on.
            super.posY -= this.timer;
        }
        ++this.timer;
        // Once above the screen, split into falling projectiles
        if (super.posY < BaseScreen.screenBottom - (Sprites.getFrameHeight(this.kind) << 2)) {
            this.visible = false;
            this.timer = 0;
            // The central fragment falls straight down to startY.
            this.fragment = new Projectile((short)super.posX, (short)super.posY, (short)super.posX, this.startY, (byte)this.kind, (byte)115, (byte)30);
            this.fragment.owner = super.owner;
            this.fragment.setReward(super.reward);
            Effects.addToUi(this.fragment);
            for (int i = 0; i < this.angles.length; ++i) {
                // Four ring fragments start 20 pixels out, each 60 pixels higher than the previous
                // one so they land in turn; each is aimed at its ring point around startY.
                this.fragment = new Projectile((short)(super.posX + MathUtil.cos(this.angles[i]) * 20 / 1024), (short)(super.posY + MathUtil.sin(this.angles[i]) * 20 / 1024 - i * 60), (short)(super.posX + MathUtil.cos(this.angles[i]) * 20 / 1024), (short)(this.startY + MathUtil.sin(this.angles[i]) * 20 / 1024), (byte)this.kind, (byte)27, (byte)35);
                this.fragment.owner = super.owner;
                this.fragment.setReward(super.reward);
                Effects.addToUi(this.fragment);
                this.fragment = null;
            }
            super.finished = true;
        }
    }
    
    private short startY;
    private short timer;
    private short kind;
    private byte frame;
    private short[] angles;
    private boolean visible;
    private Projectile fragment;
}

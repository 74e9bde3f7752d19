/*
 * A short-lived particle that spirals outward from a point above its owner. Each update places it
 * on a circle whose radius grows by the current speed, using MathUtil cosine and sine divided by
 * 1024. In state 0 it leaves a sprite effect at each position. It removes itself from the sparkle
 * list and command queue once it leaves the padded view or its life runs out.
 */
package unnamed;

import code.main.MainCanvas;

public final class SparkleParticle extends Particle {
    private int state;
    private int screenX;
    private int screenY;
    private int angle;
    private int radius;
    private int baseX;
    private int baseY;
    private int speed;
    private int targetAngle;
    private int life;
    private int frame;

    /**
     * Starts at radius 10, 4 pixels left of and 52 above the owner, or at the origin with no
     * owner. Its life of 10 means it is dropped on its tenth update.
     */
    public SparkleParticle(int startAngle, int type, Entity owner, int arg1, int arg2, int arg3, int arg4, int arg5) {
        int[] sequence = new int[]{0, 2, 1, 3, 7, 4};
        this.angle = startAngle;
        this.radius = 10;
        if(owner != null) {
            this.baseX = owner.posX - 4;
            this.baseY = owner.posY - 52;
        }
        else {
            this.baseX = 0;
            this.baseY = 0;
        }

        this.state = 0;
        this.targetAngle = startAngle;
        this.life = 10;
    }

    @Override
    public final void paint(ScaledGraphics g) {

    }

    @Override
    public final void update() {
        // Position uses the radius from before this update's growth. With radius 10, a MathUtil
        // value of 512 gives an offset of 5.
        this.screenX = this.baseX + MathUtil.cos(this.angle) * this.radius / 1024;
        this.screenY = this.baseY + MathUtil.sin(this.angle) * this.radius / 1024;
        if(this.state == 0) {
            // The target moves 30 degrees per update and the angle 10, each wrapping past 360 by
            // subtracting 360.
            this.targetAngle += 30;
            if(this.targetAngle > 360) {
                this.targetAngle -= 360;
            }

            if(this.angle != this.targetAngle) {
                this.angle += 10;
                if(this.angle > 360) {
                    this.angle -= 360;
                }
            }

            // Speed climbs 0, 2, ... 14, 16 and then stops, because the test is made before
            // adding.
            if(this.speed < 15) {
                this.speed += 2;
            }
            Effects.addSpriteEffect(this.screenX, this.screenY, 21);
        }
        else {
            // Outside state 0, speed goes 0, 8, 16, 24, and the frame flips between 0 and 1 every
            // fourth tick.
            if(this.speed < 24) {
                this.speed += 8;
            }

            if(MainCanvas.tickCounter % 4 == 0) {
                if(this.frame <= 0) {
                    ++this.frame;
                }
                else {
                    this.frame = 0;
                }
            }
        }

        --this.life;
        this.radius += this.speed;

        // drop the particle once it leaves the visible area or its life runs out
        if(this.screenX < BaseScreen.cameraX - MainCanvas.screenWidth / 2 || this.screenX > BaseScreen.cameraX + MainCanvas.screenWidth + MainCanvas.screenWidth / 2 || this.screenY < BaseScreen.cameraY - MainCanvas.screenHeight / 2 || this.screenY > BaseScreen.cameraY + MainCanvas.screenHeight + MainCanvas.screenHeight / 2 || this.life <= 0) {
            if(MainCanvas.playScreen.sparkleList.contains(this)) {
                MainCanvas.playScreen.sparkleList.remove(this);
            }

            if(GameScreen.commandQueue.contains(this)) {
                GameScreen.commandQueue.remove(this);
            }

        }
    }
}

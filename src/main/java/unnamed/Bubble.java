/*
 * Animated radial burst: twelve points at 30-degree steps around (posX, posY) move outward as each
 * update adds half the current velocity to every moving point's offset and then halves the
 * velocity, so the spread slows and stops. When velocity reaches 0 the burst sets finished.
 * Depending on frameSet, update spawns a Sprites effect at some or all of the moved points. draw
 * renders sprite copies at the points only for frame set 11.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Bubble extends Actor2 {
    private int frameSet;
    private int frameIndex;
    private int velocity;
    /**
     * Distance of each point from the centre, one entry per angle. update grows these in place;
     * the array is created per instance, so each Bubble keeps its own copy.
     */
    private int[] offsets = new int[]{9, 4, 3, 1, 3, 4, 9, 4, 3, 1, 3, 4};
    /**
     * Directions in degrees, 30 apart; index i pairs with offsets[i].
     */
    private int[] angles = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};

    public Bubble(int x, int y, int frameSet, int velocity) {
        this.posX = x;
        this.posY = y;
        this.frameSet = frameSet;
        this.velocity = velocity;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        int index;
        switch (this.frameSet) {
            case 11:
                // Draws one copy of the current frame per point. The source row is frameIndex
                // frame heights down the sheet, and each point's shift is cos or sin times the
                // offset, divided by 1024.
                for (index = 0; index < this.angles.length; ++index) {
                    if ((image = Sprites.getImage(this.frameSet)) != null) {
                        g.drawImageRegion(image, 0, this.frameIndex * Sprites.getFrameHeight(this.frameSet), Sprites.getFrameWidth(this.frameSet), Sprites.getFrameHeight(this.frameSet), 0, this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, 3);
                    }
                }
            // Other frame sets draw nothing here.
            default:
        }
    }

    public final void update() {
        int index;
        // Advances the animation row, wrapping to 0 once it reaches the frame count minus one.
        ++this.frameIndex;
        if (this.frameIndex >= Sprites.getFrameCount(this.frameSet) - 1) {
            this.frameIndex = 0;
        }

        // Most cases below apply the same decay: offsets grow by velocity / 2, then velocity
        // halves, and finished is set once it hits 0. With velocity 8 the offsets grow by 4, 2, 1
        // and 0 over four updates, and the fourth update sets finished. A starting velocity of 0
        // or 1 finishes on the first update. Integer division truncates toward zero, so negative
        // velocities also reach 0.
        switch (this.frameSet) {
            case 6:
                for (index = 0; index < this.offsets.length; ++index) {
                    this.offsets[index] += this.velocity / 2;
                    // The spawned effect id here is 64, not frameSet.
                    Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, 64);
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 11:
                // Frame set 11 spawns nothing; its points are shown by draw instead.
                for (index = 0; index < this.offsets.length; ++index) {
                    this.offsets[index] += this.velocity / 2;
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 24:
                for (index = 0; index < this.offsets.length; ++index) {
                    // Skips indices 0, 3, 6 and 9, so eight of the twelve points move and spawn.
                    if (index % 3 != 0) {
                        this.offsets[index] += this.velocity / 2;
                        Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, this.frameSet);
                    }
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 28:
                for (index = 0; index < this.offsets.length; ++index) {
                    this.offsets[index] += this.velocity / 2;
                    Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, 28);
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 50:
                for (index = 0; index < this.offsets.length; ++index) {
                    if (index % 3 != 0) {
                        this.offsets[index] += this.velocity / 2;
                        Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, this.frameSet);
                    }
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 53:
                // Velocity is not decayed in this case, so it finishes only when the bubble was
                // built with velocity 0.
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 54:
                for (index = 0; index < this.offsets.length; ++index) {
                    // Only indices 0, 3, 6 and 9 move, the complement of cases 24 and 50.
                    if (index % 3 == 0) {
                        this.offsets[index] += this.velocity / 2;
                        Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, this.frameSet);
                    }
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 58:
                for (index = 0; index < this.offsets.length; ++index) {
                    this.offsets[index] += this.velocity / 2;
                    // Spawns id 57 while the frame set is 58.
                    Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, 57);
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                    return;
                }
                break;
            case 61:
                for (index = 0; index < this.offsets.length; ++index) {
                    this.offsets[index] += this.velocity / 2;
                    // All points move, but effects spawn only at the six even indices.
                    if (index % 2 == 0) {
                        Sprites.spawnEffect(this.posX + MathUtil.cos(this.angles[index]) * this.offsets[index] / 1024, this.posY + MathUtil.sin(this.angles[index]) * this.offsets[index] / 1024, this.frameSet);
                    }
                }

                this.velocity /= 2;
                if (this.velocity == 0) {
                    this.finished = true;
                }
                break;
            // Frame sets not listed only animate and never set finished here.
            default:
                break;
        }

    }
}

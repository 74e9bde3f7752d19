/*
 * Rising one-shot sprite animation, added to the UI layer through spawn; spawn is the only way to
 * build one, because the constructor is private. Each update advances one step through
 * Sprites.frameTable[frameSet] and lowers posY by 5. draw picks the sheet row named by the current
 * table entry. With a 6-entry table the effect finishes on the fifth update.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameEffect extends Actor2 {
    private int frameSet;
    private int frameIndex = 0;

    private FrameEffect(int x, int y, int frameSet) {
        this.posX = x;
        this.posY = y;
        this.frameSet = frameSet;
    }

    public final void draw(ScaledGraphics g) {
        Image image;
        if ((image = Sprites.getImage(this.frameSet)) != null) {
            g.drawImageRegion(image, 0, Sprites.frameTable[this.frameSet][this.frameIndex] * Sprites.getFrameHeight(this.frameSet), Sprites.getFrameWidth(this.frameSet), Sprites.getFrameHeight(this.frameSet), 0, this.posX, this.posY, 3);
        }

    }

    public static void spawn(int x, int y, int frameSet) {
        Effects.addToUi(new FrameEffect(x, y, frameSet));
    }

    public final void update() {
        ++this.frameIndex;
        this.posY -= 5;
        if (this.frameIndex >= Sprites.frameTable[this.frameSet].length - 1) {
            this.finished = true;
        }

    }
}

/*
 * An always-visible Npc on layer 2 that draws nothing; when facing is 1 it bypasses Npc.update and
 * only steps a frame counter between 0 and 1 on every fourth tick.
 */
package unnamed;

import code.main.MainCanvas;

public final class FrameSprite extends Npc
{
    private byte frame;
    
    public FrameSprite() {
        super.layer = 2;
    }
    
    @Override
    public final void draw(final ScaledGraphics scaledGraphics) {
    }
    
    @Override
    public final void update() {
        if (super.facing != 1) {
            super.update();
            return;
        }
        // two-frame animation, advanced every fourth tick
        if (MainCanvas.tickCounter % 4 == 0) {
            ++this.frame;
        }
        if (this.frame >= 2) {
            this.frame = 0;
        }
    }
    
    @Override
    public final boolean isVisible() {
        return true;
    }
}

/*
 * Base for dialogs shown over the game: activate registers the instance as MainCanvas.overlay, and
 * update delegates to Layout's handleInput.
 */
package unnamed;

import code.main.MainCanvas;

public abstract class OverlayDialog extends Layout implements Handler {

    public void paint(ScaledGraphics graphics) {
        super.paint(graphics);
    }

    public void onKey(int keyCode) {
    }

    public void update() {
        super.handleInput();
    }

    public void activate() {
        MainCanvas.overlay = this;
    }
}

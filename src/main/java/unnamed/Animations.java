package unnamed;

import code.main.MainCanvas;

/**
 * The command list that slides up over the current screen: a column of buttons chosen by the
 * arrow keys and fire, or by a tap; the right soft key closes it.
 */
public final class Animations {
    public boolean active;
    public boolean busy;
    public int lastIndex;
    private ItemList items = new ItemList();
    private int selectedIndex;
    private int slide;
    private int x;
    private int y;
    private int width;
    private int rowHeight;

    public void show(ItemList list) {
        this.items = list;
        this.selectedIndex = 0;
        this.rowHeight = FontSet.regular.getHeight() + 8;
        this.width = 0;
        for (int i = 0; i < list.size(); i++) {
            Button button = (Button) list.get(i);
            // Each row is its text plus 20 px, which leaves 10 px on each side, as draw places the
            // text.
            int w = FontSet.regular.getWidth(button.text) + 20;
            if (w > this.width) {
                this.width = w;
            }
        }
        if (this.width < 100) {
            this.width = 100;
        }
        this.x = 2;
        // The bottom row ends 4 px above the button bar.
        this.y = MainCanvas.screenHeight - BaseScreen.buttonHeight - list.size() * this.rowHeight - 4;
        // The list starts pushed down by its full height and rises one row each tick. For example,
        // 3 rows stand after 3 ticks.
        this.slide = list.size() * this.rowHeight;
        this.busy = true;
        this.active = true;
        // The key or tap that opened the list must not also act on it.
        MainCanvas.clearKeyDown();
        MainCanvas.resetPointerFlags();
    }

    public void reset() {
        this.active = false;
        this.busy = false;
        // a list chosen from while it still rose must not stay busy (MenuScreen ignores taps then)
        this.slide = 0;
    }

    /** The list rises into place a few pixels a tick; taps are ignored until it stands. */
    public void advance() {
        if (this.slide > 0) {
            this.slide -= this.rowHeight;
        }
        // busy stays true until the slide reaches 0 or below.
        this.busy = this.slide > 0;
    }

    public void update() {
        // An empty list (a page with no actions yet) keeps its selection at 0.
        int count = Math.max(this.items.size(), 1);
        if (MainCanvas.consumeKeyPress(2)) {
            // This wraps: up from row 0 goes to the last row.
            this.selectedIndex = (this.selectedIndex + count - 1) % count;
        }
        if (MainCanvas.consumeKeyPress(8)) {
            this.selectedIndex = (this.selectedIndex + 1) % count;
        }
        if (MainCanvas.consumeKeyPress(13)) {
            this.reset();
            return;
        }
        if (MainCanvas.consumeKeyPress(5) || MainCanvas.consumeKeyPress(12)) {
            this.choose(this.selectedIndex);
            return;
        }
        // Taps are ignored while the list is still rising.
        if (!this.busy && MainCanvas.pointerReleased[0]) {
            for (int i = 0; i < this.items.size(); i++) {
                if (MainCanvas.isPointerHeld(this.x, this.y + i * this.rowHeight, this.width, this.rowHeight, 0)) {
                    this.choose(i);
                    return;
                }
            }
            // A tap outside the list closes it.
            this.reset();
            // The flags of the closing tap are cleared so the screen below does not act on it.
            MainCanvas.resetPointerFlags();
        }
    }

    private void choose(int index) {
        this.lastIndex = index;
        // The list is reset before the button runs, so a button that calls show again keeps its
        // new list open.
        this.reset();
        Button button = (Button) this.items.get(index);
        if (button != null) {
            button.trigger();
        }
    }

    public void draw(ScaledGraphics g) {
        MainCanvas.resetViewport(g);
        // While rising, the list is drawn lower by what is left of the slide.
        int top = this.y + this.slide;
        g.setColor(0x1e2a3a);
        g.fillRect(this.x, top - 4, this.width, this.items.size() * this.rowHeight + 8);
        g.setColor(0xc9a24a);
        g.drawRect(this.x, top - 4, this.width, this.items.size() * this.rowHeight + 8);
        for (int i = 0; i < this.items.size(); i++) {
            Button button = (Button) this.items.get(i);
            int rowY = top + i * this.rowHeight;
            if (i == this.selectedIndex) {
                g.setColor(0x3d5a80);
                g.fillRect(this.x + 2, rowY, this.width - 3, this.rowHeight);
            }
            FontSet.regular.drawText(g, button.text, this.x + 10, rowY + 4, 0);
        }
    }
}

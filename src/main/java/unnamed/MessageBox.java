/*
 * A centred modal box with two modes. In list mode (items set, active false) updateChoices handles
 * up/down, fire, taps and key 13. Otherwise the soft keys map to the buttons, or in active mode
 * the centre key maps to okButton while updateRow moves focus over a grid of cells at itemX.
 * openCount is bumped by every open and by updateChoices. update() clears MainCanvas.overlay only
 * if the count has not changed since the tick began, so a handler that reopens the box keeps it
 * shown.
 */
package unnamed;

import code.main.MainCanvas;

/**
 * The modal box behind MainCanvas's dialogs: a title, the text wrapped to the box, and up to three
 * buttons on the soft keys (yes on the left, the centre one, no on the right), or a list of
 * choices. A pressed button reaches its handler and the box closes, unless the handler opened it
 * again.
 */
public final class MessageBox extends OverlayDialog {
    public boolean active;
    public String title;
    public ItemList items;
    public int x;
    public int y;
    public int width;
    public int height;
    public int[] itemX;
    public int selectedIndex;
    public Button okButton;
    public Button centerButton;
    public Button yesButton;
    public Button noButton;
    private String[] lines = new String[0];
    /**
     * Compared by update() before and after input to tell whether the box was reopened this tick.
     */
    private int openCount;

    public void open(String text, Button yes, Button center, Button no) {
        // Each open resets the mode to plain text with no list, and the focus to 0.
        ++this.openCount;
        this.active = false;
        this.items = null;
        this.title = text;
        this.yesButton = yes;
        this.centerButton = center;
        this.noButton = no;
        this.selectedIndex = 0;
        // The width is 20 less than the screen, capped at 220. A 176-pixel screen gives 156, and a
        // 320-pixel screen gives 220.
        this.width = MainCanvas.screenWidth - 20 > 220 ? 220 : MainCanvas.screenWidth - 20;
        this.lines = FontSet.regular.wrap(text == null ? "" : text, this.width - 16);
        // Three wrapped lines at a font height of 14 give 3 * 14 + 20 = 62.
        this.height = this.lines.length * FontSet.regular.getHeight() + 20;
        this.x = MainCanvas.screenWidth / 2 - this.width / 2;
        this.y = MainCanvas.screenHeight / 2 - this.height / 2;
    }

    public void open(String text, Button yes, Button no) {
        this.open(text, yes, null, no);
    }

    /** One button on the left soft key and the cancel button on the right; index picks the focus. */
    public void open(String text, Button button, Button cancel, int index) {
        this.open(text, button, null, cancel);
        // Set after the four-button open, which resets selectedIndex to 0.
        this.selectedIndex = index;
    }

    public void open(String text, Button cancel, int index) {
        this.open(text, null, null, cancel);
        this.selectedIndex = index;
    }

    /** The choices are buttons, one a row; fire or a tap runs the chosen one. */
    public void open(String text, ItemList choices) {
        this.open(text, null, null, null);
        this.items = choices;
        // One row per choice is added below the text, and the box is re-centred for the new
        // height.
        this.height += choices.size() * MainCanvas.rowHeight + 6;
        this.y = MainCanvas.screenHeight / 2 - this.height / 2;
    }

    public void update() {
        // Snapshot taken before any handler can reopen the box.
        int opened = this.openCount;
        if (this.items != null && !this.active) {
            this.updateChoices();
        } else {
            if (this.active) {
                this.updateRow();
            }
            this.leftKey = this.active ? null : this.yesButton;
            this.centerKey = this.active ? this.okButton : this.centerButton;
            this.rightKey = this.active ? null : this.noButton;
            // -2 is a marker. If it is still not -1 after super.update(), no key fired: the marker
            // goes back to -1 and the box stays open.
            Layout.pressedIndex = -2;
            super.update();
            // Layout.handleInput sets pressedIndex to -1 when it fires a key.
            if (Layout.pressedIndex != -1) {
                Layout.pressedIndex = -1;
                return;
            }
        }
        if (opened == this.openCount && MainCanvas.overlay == this) {
            MainCanvas.overlay = null;
        }
    }

    private void updateChoices() {
        int count = this.items.size();
        if (MainCanvas.consumeKeyPress(2)) {
            // Up wraps around: with 3 choices, index 0 goes to (0 + 3 - 1) % 3 = 2.
            this.selectedIndex = (this.selectedIndex + count - 1) % count;
        }
        if (MainCanvas.consumeKeyPress(8)) {
            this.selectedIndex = (this.selectedIndex + 1) % count;
        }
        int chosen = -1;
        if (MainCanvas.consumeKeyPress(5)) {
            chosen = this.selectedIndex;
        }
        for (int i = 0; i < count; i++) {
            // A release inside row i chooses it, and a later row wins if rows overlap.
            if (MainCanvas.pointerReleased[0] && MainCanvas.isPointerHeld(this.x, this.choiceY(i), this.width, MainCanvas.rowHeight, 0)) {
                chosen = i;
            }
        }
        // Key 13 closes the box without running any choice.
        if (MainCanvas.consumeKeyPress(13)) {
            MainCanvas.overlay = null;
            return;
        }
        if (chosen < 0) {
            // No choice was made: bumping the count stops update() from closing the box.
            ++this.openCount;
            return;
        }
        MainCanvas.resetPointerFlags();
        // Overlay is cleared before trigger(). If the handler sets overlay again, that value
        // survives, because the increment below stops update() from clearing it.
        MainCanvas.overlay = null;
        Button button = (Button) this.items.get(chosen);
        if (button != null) {
            button.trigger();
        }
        ++this.openCount;
    }

    private void updateRow() {
        // Left and right are clamped to 0..itemX.length - 1, with no wrap.
        if (MainCanvas.consumeKeyPress(4) && this.selectedIndex > 0) {
            --this.selectedIndex;
        }
        if (MainCanvas.consumeKeyPress(6) && this.selectedIndex < this.itemX.length - 1) {
            ++this.selectedIndex;
        }
        for (int i = 0; i < this.itemX.length; i++) {
            // A hit on a 28-pixel cell moves the focus there; the cell's x comes from itemX[i].
            if (MainCanvas.isPointerHit(this.itemX[i], this.rowY(i), 28, 28, 0)) {
                this.selectedIndex = i;
            }
        }
    }

    private int choiceY(int index) {
        // Choice rows start 14 pixels below the wrapped text. With 2 lines at height 12, row 0
        // sits at y + 38.
        return this.y + this.lines.length * FontSet.regular.getHeight() + 14 + index * MainCanvas.rowHeight;
    }

    private int rowY(int index) {
        // Four cells per row, 30 pixels apart: index 5 is at y + 24 + 30.
        return this.y + 24 + index / 4 * 30;
    }

    public void paint(ScaledGraphics g) {
        MainCanvas.resetViewport(g);
        g.setColor(0x1e2a3a);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0xc9a24a);
        g.drawRect(this.x, this.y, this.width, this.height);
        if (this.active) {
            FontSet.bold.drawText(g, this.title, this.x + this.width / 2, this.y + 4, 2);
            for (int i = 0; i < this.itemX.length; i++) {
                g.setColor(i == this.selectedIndex ? 0xffd36b : 0x6b7a8f);
                g.drawRect(this.itemX[i], this.rowY(i), 28, 28);
                Button item = (Button) this.items.get(i);
                if (item != null) {
                    item.renderAt(g, this.itemX[i] + 14, this.rowY(i) + 14);
                }
            }
        } else {
            for (int i = 0; i < this.lines.length; i++) {
                FontSet.regular.drawText(g, this.lines[i], this.x + this.width / 2, this.y + 10 + i * FontSet.regular.getHeight(), 2);
            }
            if (this.items != null) {
                for (int i = 0; i < this.items.size(); i++) {
                    Button button = (Button) this.items.get(i);
                    if (i == this.selectedIndex) {
                        g.setColor(0x3d5a80);
                        // The focused choice gets a filled bar behind its centred text.
                        g.fillRect(this.x + 4, this.choiceY(i), this.width - 7, MainCanvas.rowHeight - 2);
                    }
                    FontSet.regular.drawText(g, button.text, this.x + this.width / 2, this.choiceY(i) + 4, 2);
                }
            }
        }
        super.paint(g);
    }

    /** The OK button of the list menu closes the box. */
    public void onEvent(int command, Object data) {
        // Any command closes the box.
        MainCanvas.overlay = null;
    }

    public void onDraw(ScaledGraphics g, int x, int y, int layer, Object data) {
    }
}

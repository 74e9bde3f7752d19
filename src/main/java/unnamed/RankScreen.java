package unnamed;

import code.main.MainCanvas;

/**
 * The ranking list the icon bar's "rank" asks the server for: a title over one row a place, shown
 * over the screen it was opened from. Up and down (or a tap on the list) page through the rows;
 * the right soft key or the close button goes back.
 */
public final class RankScreen extends BaseScreen implements Handler {
    private String title = "";
    /**
     * Empty by default, so painting before open draws no rows.
     */
    private String[] rows = new String[0];
    private int first;
    private int x;
    private int y;
    private int width;
    private int height;
    private int rowHeight;
    private final Button closeButton = new Button(Strings.closeLabel, this, 0);

    public RankScreen() {
        this.rightKey = this.closeButton;
    }

    /** Fills the list and shows it over the current screen. */
    public void open(String title, String[] rows) {
        this.title = title;
        this.rows = rows;
        this.first = 0;
        // At most 220 wide, with 10 pixels to spare on each side on narrow screens.
        this.width = Math.min(MainCanvas.screenWidth - 20, 220);
        // Leaves room below the panel for the close button, placed 2 pixels under it.
        this.height = MainCanvas.screenHeight - BaseScreen.buttonHeight - 40;
        this.rowHeight = FontSet.regular.getHeight() + 4;
        this.x = MainCanvas.screenWidth / 2 - this.width / 2;
        this.y = 20;
        this.closeButton.setPosition(MainCanvas.centerX - this.closeButton.width / 2, this.y + this.height + 2);
        this.enter(MainCanvas.currentScreen);
    }

    private int visibleRows() {
        // 34 pixels go to the title, which sits above rows starting at y + 30. Height 200 with
        // rowHeight 16 shows 10 rows, and always at least 1.
        return Math.max(1, (this.height - 34) / this.rowHeight);
    }

    public void update() {
        if (MainCanvas.consumeKeyPress(2) && this.first > 0) {
            --this.first;
        }
        // Scrolls down only while rows remain below the visible page.
        if (MainCanvas.consumeKeyPress(8) && this.first + this.visibleRows() < this.rows.length) {
            ++this.first;
        }
        if (MainCanvas.pointerEnabled && this.refreshKey(this.closeButton)) {
            // Clears the release so the same tap does not also page the list.
            MainCanvas.pointerReleased[0] = false;
            this.closeButton.trigger();
            return;
        }
        if (MainCanvas.pointerReleased[0] && MainCanvas.isPointerHeld(this.x, this.y, this.width, this.height, 0)) {
            // A tap turns to the next page, and from the last one back to the first.
            this.first += this.visibleRows();
            // With no rows, first stays at 0.
            if (this.first >= this.rows.length) {
                this.first = 0;
            }
            MainCanvas.pointerReleased[0] = false;
        }
    }

    public void paint(ScaledGraphics g) {
        // The screen underneath is drawn first so the list sits on top of it.
        if (this.subScreen != null) {
            this.subScreen.paint(g);
        }
        MainCanvas.resetViewport(g);
        Constants.drawPanel(g, this.x, this.y, this.width, this.height, GameScreen.backgroundImages[0], false);
        Constants.drawTitle(g, this.x + this.width / 2, this.y + 12, FontSet.title, this.title);
        int last = Math.min(this.rows.length, this.first + this.visibleRows());
        for (int i = this.first; i < last; i++) {
            FontSet.regular.drawText(g, this.rows[i], this.x + 10, this.y + 30 + (i - this.first) * this.rowHeight, 0);
        }
        if (MainCanvas.pointerEnabled) {
            this.closeButton.paint(g);
        }
        super.paint(g);
    }

    /** The close button: back to the screen underneath. */
    public void onEvent(int command, Object data) {
        // With no screen underneath, closing does nothing.
        if (this.subScreen != null) {
            this.subScreen.show();
        }
    }

    public void onDraw(ScaledGraphics g, int x, int y, int layer, Object data) {
    }
}

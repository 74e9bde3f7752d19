package unnamed;

import code.main.MainCanvas;

/**
 * The page a detail notice opens (PopupQueue, entry type 8): its heading (payload), the item it
 * is about (extra) with its number (hp), and the detail text, over the screen it was opened from.
 * The right soft key or the close button goes back.
 */
public final class DetailScreen extends BaseScreen implements Handler {
    public static int hp;
    public static Monster extra;
    public static String payload;
    public static String detail;
    private static DetailScreen instance;
    private String[] lines = new String[0];
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Command 0 is the only one onEvent receives, and it closes the page.
     */
    private final Button closeButton = new Button(Strings.closeLabel, this, 0);

    public static DetailScreen getInstance() {
        if (instance == null) {
            instance = new DetailScreen();
        }
        return instance;
    }

    private DetailScreen() {
        // The right soft key closes the page even where no pointer lets the button be drawn.
        this.rightKey = this.closeButton;
    }

    /** Lays the page out from the statics and shows it over parent. */
    public void setParent(BaseScreen parent) {
        // Width is at most 200 and leaves 10 units each side on narrow screens.
        this.width = Math.min(MainCanvas.screenWidth - 20, 200);
        // Empty when there is no item; the count follows the name only when hp is positive, so hp
        // 3 adds " x3".
        String item = extra == null ? "" : extra.name + (hp > 0 ? " x" + hp : "");
        String[] text = FontSet.regular.wrap(detail == null ? "" : detail, this.width - 20);
        // Row 0 is always the item row, even when it is empty.
        this.lines = new String[text.length + 1];
        this.lines[0] = item;
        System.arraycopy(text, 0, this.lines, 1, text.length);
        // 40 units of frame and title plus one row step per line; with a font height of 12 and 3
        // lines this is 40 + 3 * 14 = 82.
        this.height = 40 + this.lines.length * (FontSet.regular.getHeight() + 2);
        this.x = MainCanvas.screenWidth / 2 - this.width / 2;
        this.y = MainCanvas.screenHeight / 2 - this.height / 2;
        this.closeButton.setPosition(MainCanvas.centerX - this.closeButton.width / 2, this.y + this.height + 2);
        this.enter(parent);
    }

    public void update() {
        if (MainCanvas.pointerEnabled && this.refreshKey(this.closeButton)) {
            // Clears the release so it is not handled again this frame after the page closes.
            MainCanvas.pointerReleased[0] = false;
            this.closeButton.trigger();
        }
    }

    public void paint(ScaledGraphics g) {
        // The opening screen is painted first so the page appears over it.
        if (this.subScreen != null) {
            this.subScreen.paint(g);
        }
        MainCanvas.resetViewport(g);
        Constants.drawPanel(g, this.x, this.y, this.width, this.height, GameScreen.backgroundImages[0], false);
        Constants.drawTitle(g, this.x + this.width / 2, this.y + 12, FontSet.title, payload == null ? "" : payload);
        // Rows start 30 below the top with the same step used for the height in setParent, and
        // only row 0 is highlighted.
        for (int i = 0; i < this.lines.length; i++) {
            (i == 0 ? FontSet.highlight : FontSet.regular).drawText(g, this.lines[i], this.x + 10, this.y + 30 + i * (FontSet.regular.getHeight() + 2), 0);
        }
        if (MainCanvas.pointerEnabled) {
            this.closeButton.paint(g);
        }
        super.paint(g);
    }

    /** The close button: back to the screen underneath. */
    public void onEvent(int command, Object data) {
        // With no parent screen, closing does nothing.
        if (this.subScreen != null) {
            this.subScreen.show();
        }
    }

    public void onDraw(ScaledGraphics g, int x, int y, int layer, Object data) {
    }
}

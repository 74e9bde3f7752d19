package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class Highlighter extends BaseScreen implements Handler {
    private static Highlighter instance;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int cellSize2;
    private int mode;
    private int barOffset;
    private int centerX;
    private int centerY;
    public int selectedIndex;
    private int dragX;
    private int dragY;
    private static int equippedSlot;
    public static boolean showHints = false;
    private static String[] labels;
    private static String[] bagNames;
    private static String[] bagNames2;
    private static String[] hintLabels;
    private String title = "";
    private ActionRecorder inventoryList = new ActionRecorder();
    private int columns = 7;
    private int contentWidth;
    private ItemList buttonList;
    private boolean hasHelp;
    private int[] labelOffsets;
    private int[] columnWidths;
    private boolean imagesLoaded;
    public static ItemList bagItems;
    public static ItemList equipList2;
    public static ItemList bagView;
    public static Monster dragItem;
    private static Monster dragSourceA;
    private static Monster bestItem;
    private ItemList drawables;
    private static SkillEffect tooltip;
    private Scroller bottomGrid;
    private int[] buttonX;
    private int[] buttonY;
    private int boxX;
    private int boxY;
    private int frameWidth;
    private int frameHeight;
    private int cellSize;
    private int selectedIndex2;
    private int dragSlot;
    private int imageFrame;
    private int iconSize;
    private int angleBase;
    private byte cursor;

    private void drawGrid(final ScaledGraphics sg) {
        // The viewport is reset before and after the scroller draws, so the rest of the screen
        // starts from the same state.
        MainCanvas.resetViewport(sg);
        final int size;
        // A partly filled last row still needs a row. With 10 items and 7 columns, that gives rows
        // = 1 and extraRow = 1. The scroller gets 3 rows beyond that.
        final int rows = (size = Highlighter.equipList2.size()) / this.columns;
        final int extraRow = (false || Highlighter.equipList2.size() % this.columns != 0) ? 1 : 0;
        this.bottomGrid.configure(rows + extraRow + 3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] - 0 + 9, this.columns * this.cellSize, 5 * this.cellSize, true, this.columns);
        this.bottomGrid.drawAt(sg, this.buttonX[0] - 20, this.buttonY[0] - 3 + 6, 142, 74);
        for (int i = 0; i < size; ++i) {
            sg.setColor(-14458807);
            // Cell i is at column i % columns and row i / columns. With 7 columns, item 9 is at
            // column 2, row 1.
            sg.drawRect(this.buttonX[0] - 0 + i % this.columns * this.cellSize + 2 - 5 - 10, this.buttonY[0] - 0 + i / this.columns * this.cellSize + 10 - 2 + 5 - 9, this.cellSize, this.cellSize);
        }
        for (int j = 0; j < Highlighter.equipList2.size(); ++j) {
            final Monster monster;
            if ((monster = (Monster) Highlighter.equipList2.get(j)) != null) {
                monster.drawIcon(sg, this.buttonX[0] - 0 + j % this.columns * this.cellSize + 1, this.buttonY[0] - 0 + j / this.columns * this.cellSize + this.cellSize - 9);
            }
        }
        // With pointer input, an extra arrow is drawn 40 px left of the grid. The cursor arrow
        // also sits 1 px lower than in key mode.
        if (MainCanvas.pointerEnabled) {
            // spareIndex is range-checked against the list on each use, because it can be negative
            // or past the end.
            if (Layout.spareIndex >= 0 && Layout.spareIndex < Highlighter.equipList2.size()) {
                drawIcon(sg, this.buttonX[0] - 0 + Layout.spareIndex % this.columns * this.cellSize + 2 - 2, 1 + this.buttonY[0] - 0 + Layout.spareIndex / this.columns * this.cellSize + this.cellSize / 2 + 4, 3);
            }
            drawIcon(sg, this.buttonX[0] - 0 - 40, 1 + this.buttonY[0] - 0, 3);
        }
        if (!MainCanvas.pointerEnabled && Layout.spareIndex >= 0 && Layout.spareIndex < Highlighter.equipList2.size()) {
            drawIcon(sg, this.buttonX[0] - 0 + Layout.spareIndex % this.columns * this.cellSize + 2 - 1, this.buttonY[0] - 0 + Layout.spareIndex / this.columns * this.cellSize + this.cellSize / 2 + 4, 3);
        }
        MainCanvas.resetViewport(sg);
    }

    /**
     * index selects an entry in GameScreen.arrowImages and must be inside that array. The image is
     * centred on (x, y).
     */
    public static void drawIcon(final ScaledGraphics scaledGraphics, final int x, final int y, final int index) {
        scaledGraphics.drawImage(GameScreen.arrowImages[index], x, y, 3);
    }

    private void updateLabel() {
        // Modes 8 to 12 keep whatever title is already set.
        if (this.mode == 12 || this.mode == 8 || this.mode == 9 || this.mode == 10 || this.mode == 11) {
            return;
        }
        // A mode past the end of labels clears the title. The mode must not be negative, or the
        // array index throws.
        if (this.mode < Highlighter.labels.length) {
            this.title = Highlighter.labels[this.mode];
            return;
        }
        this.title = "";
    }

    private void drawExpandedPanel(final ScaledGraphics g) {
        final int top = (this.boxY + 2 - 0) * 1;
        final int boxX = this.boxX;
        final int widthInset = (this.frameWidth + 2 - 0) * 1;
        final int left = (this.panelX - 0) * 1 + this.cellSize2 + 9;
        final int height = this.frameHeight - 4 - this.cellSize2 + 20;
        // Four nested fills, each inset by 1 px per side (widths 135, 133, 131, 129), form an
        // outline, highlight, outline and body frame.
        g.setColor(-13232632);
        g.fillRect(left, top, 135, height);
        g.setColor(-1596632);
        g.fillRect(left + 1, top + 1, 133, height - 2);
        g.setColor(-13232632);
        g.fillRect(left + 2, top + 2, 131, height - 4);
        g.setColor(-14864849);
        g.fillRect(left + 3, top + 3, 129, height - 6);
        // A single 9x9 corner tile is drawn four times with different transforms, one at each
        // corner of the frame.
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 7, boxX + widthInset - 1, top + height, 40);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 1, left, top + height, 36);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 0, left, top, 20);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 2, boxX + widthInset - 1, top, 24);
        g.drawImageRegion(GameScreen.borderImages[4], 0, 16, 16, 16, 2, -100, -100, 40);
        MainCanvas.resetViewport(g);
        int minEnergy;
        // at least 45 slots are always shown
        if ((minEnergy = Highlighter.bagItems.size()) < 45) {
            minEnergy = 45;
        }
        final int rows = minEnergy / this.columns;
        // Adds one row when the count does not fill whole rows. This test reads Player.minEnergy,
        // not the padded local count.
        final int extraRow = (false || Player.minEnergy % this.columns != 0) ? 1 : 0;
        this.bottomGrid.configure(rows + extraRow + 3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] - 0 + 9 + 10, this.columns * this.cellSize, 5 * this.cellSize, true, this.columns);
        this.bottomGrid.drawAt(g, this.buttonX[0] - 20, this.buttonY[0] - 3 + 6 + 20, 142, 54);
        for (int i = 0; i < minEnergy; ++i) {
            g.setColor(-14458807);
            g.drawRect(this.buttonX[0] - 0 + i % this.columns * this.cellSize + 2 - 5 - 10, this.buttonY[0] - 0 + i / this.columns * this.cellSize + 10 - 2 + 5 - 9 + 20, this.cellSize, this.cellSize);
        }
        for (int j = 0; j < Highlighter.bagItems.size(); ++j) {
            final Monster monster;
            if ((monster = (Monster) Highlighter.bagItems.get(j)) != null) {
                monster.drawIcon(g, this.buttonX[0] - 0 + j % this.columns * this.cellSize + 1, this.buttonY[0] - 0 + j / this.columns * this.cellSize + this.cellSize - 9 + 20);
            }
        }
        // A negative selectedIndex2 means no bag cell is selected.
        if (this.selectedIndex2 >= 0) {
            g.setColor(-1);
            g.drawRect(this.buttonX[0] - 0 + this.selectedIndex2 % this.columns * this.cellSize + 2 - 1 - 13, 1 + this.buttonY[0] - 0 + this.selectedIndex2 / this.columns * this.cellSize + this.cellSize / 2 + 4 + 7, 25, 25);
        }
        MainCanvas.resetViewport(g);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 1, this.panelX - 0 + 1 + this.contentWidth - 15, this.panelY - 0 + this.panelHeight, 36);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 0, this.panelX - 0 + this.contentWidth + 1 - 15, this.panelY - 0 + this.barOffset, 20);
        // Three slots sit around the centre: one 25 px above it, and two 30 px below it at 32 px
        // either side. dragSlot 0, 1 and 2 frame them in that order.
        g.drawImage(GameScreen.imgHud, this.dragX, this.dragY, 3);
        g.drawImage(GameScreen.backItemImage, this.centerX, this.centerY - 30 + 5, 3);
        g.drawImage(GameScreen.backItemImage, this.centerX - 42 + 10, this.centerY + 30, 3);
        g.drawImage(GameScreen.backItemImage, this.centerX + 42 - 10, this.centerY + 30, 3);
        if (Highlighter.dragItem != null) {
            Highlighter.dragItem.drawButton(g, this.centerX, this.centerY - 30 + 5);
        }
        if (Highlighter.dragSourceA != null) {
            Highlighter.dragSourceA.drawButton(g, this.centerX - 42 + 10, this.centerY + 30);
        }
        if (Highlighter.bestItem != null) {
            Highlighter.bestItem.drawButton(g, this.centerX + 42 - 10, this.centerY + 30);
        }
        g.setColor(-1);
        if (this.dragSlot == 0) {
            // The 21x21 frame starts 11 px left and up from the slot centre, so it encloses the
            // centred slot image.
            g.drawRect(this.centerX - 11, this.centerY - 11 - 30 + 5, 21, 21);
        }
        if (this.dragSlot == 1) {
            g.drawRect(this.centerX - 42 - 11 + 10, this.centerY - 11 + 30, 21, 21);
        }
        if (this.dragSlot == 2) {
            g.drawRect(this.centerX + 42 - 11 - 10, this.centerY - 11 + 30, 21, 21);
        }
        g.setColor(-4034289);
        // This is a 1 px scroll track with a darker line on each side. The side lines are 1 px
        // shorter at both ends.
        g.fillRect(this.panelX - 0 + this.contentWidth - 15, this.panelY - 0 + this.barOffset + 2, 1, this.panelHeight - this.barOffset - 3);
        g.setColor(-11262464);
        g.fillRect(this.panelX - 0 + this.contentWidth - 1 - 15, this.panelY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        g.fillRect(this.panelX - 0 + this.contentWidth + 1 - 15, this.panelY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        if (Highlighter.tooltip != null) {
            Highlighter.tooltip.draw(g, this.centerX, this.centerY - 30);
        }
        // This repeats drawDrawables, but the overlays are placed on the three-slot layout instead
        // of the hexagon.
        final Highlighter highlighter = this;
        for (int k = 0; k < highlighter.drawables.size(); ++k) {
            final Actor2 actor2;
            if ((actor2 = (Actor2) highlighter.drawables.get(k)) != null) {
                actor2.draw(g);
            }
        }
        // The sprite overlays are drawn only after imagesLoaded is set. The drawables above are
        // drawn either way.
        if (!highlighter.imagesLoaded) {
            return;
        }
        final Image image = Sprites.getImage(37);
        final Image image2 = Sprites.getImage(42);
        try {
            if (image != null) {
                // imageFrame picks a frame from a vertical strip. With a frame height of 20, frame
                // 2 starts at y 40.
                g.drawImageRegion(image, 0, highlighter.imageFrame * Sprites.frameHeights[37], Sprites.frameWidths[37], Sprites.frameHeights[37], 0, highlighter.centerX, highlighter.centerY - 30 + 10, 3);
            }
            if (image2 == null) {
                return;
            }
            g.drawImageRegion(image2, 0, highlighter.imageFrame * Sprites.frameHeights[42], Sprites.frameWidths[42], Sprites.frameHeights[42], 0, highlighter.centerX - 42 + 10, highlighter.centerY + 30, 3);
            // The overlay on the right-hand slot is drawn only when bestItem is set.
            if (Highlighter.bestItem == null) {
                return;
            }
            g.drawImageRegion(image2, 0, highlighter.imageFrame * Sprites.frameHeights[42], Sprites.frameWidths[42], Sprites.frameHeights[42], 0, highlighter.centerX + 42 - 10, highlighter.centerY + 30, 3);
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }

    private void drawUpgradePanel(final ScaledGraphics g) {
        final int top = (this.boxY + 2 - 0) * 1;
        final int boxX = this.boxX;
        final int widthInset = (this.frameWidth + 2 - 0) * 1;
        final int left = (this.panelX - 0) * 1 + this.cellSize2 + 9;
        final int height = this.frameHeight - 4 - this.cellSize2 + 20;
        g.setColor(-13232632);
        g.fillRect(left, top, 135, height);
        g.setColor(-1596632);
        g.fillRect(left + 1, top + 1, 133, height - 2);
        g.setColor(-13232632);
        g.fillRect(left + 2, top + 2, 131, height - 4);
        g.setColor(-14864849);
        g.fillRect(left + 3, top + 3, 129, height - 6);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 7, boxX + widthInset - 1, top + height, 40);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 1, left, top + height, 36);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 0, left, top, 20);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 2, boxX + widthInset - 1, top, 24);
        g.drawImageRegion(GameScreen.borderImages[4], 0, 16, 16, 16, 2, -100, -100, 40);
        MainCanvas.resetViewport(g);
        int minEnergy;
        // at least 45 slots are always shown
        if ((minEnergy = Highlighter.bagItems.size()) < 45) {
            minEnergy = 45;
        }
        final int rows = minEnergy / this.columns;
        final int extraRow = (false || Player.minEnergy % this.columns != 0) ? 1 : 0;
        this.bottomGrid.configure(rows + extraRow + 3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] - 0 + 9 + 10, this.columns * this.cellSize, 5 * this.cellSize, true, this.columns);
        this.bottomGrid.drawAt(g, this.buttonX[0] - 20, this.buttonY[0] - 3 + 6 + 20, 142, 54);
        for (int i = 0; i < minEnergy; ++i) {
            g.setColor(-14458807);
            g.drawRect(this.buttonX[0] - 0 + i % this.columns * this.cellSize + 2 - 5 - 10, this.buttonY[0] - 0 + i / this.columns * this.cellSize + 10 - 2 + 5 - 9 + 20, this.cellSize, this.cellSize);
        }
        for (int j = 0; j < Highlighter.bagItems.size(); ++j) {
            final Monster monster;
            if ((monster = (Monster) Highlighter.bagItems.get(j)) != null) {
                monster.drawIcon(g, this.buttonX[0] - 0 + j % this.columns * this.cellSize + 1, this.buttonY[0] - 0 + j / this.columns * this.cellSize + this.cellSize - 9 + 20);
            }
        }
        if (this.selectedIndex2 >= 0) {
            // Here the selected bag cell gets an arrow instead of the white frame used in the
            // expanded panel.
            drawIcon(g, this.buttonX[0] - 0 + this.selectedIndex2 % this.columns * this.cellSize + 2 - 2, 1 + this.buttonY[0] - 0 + this.selectedIndex2 / this.columns * this.cellSize + this.cellSize / 2 + 4 + 20 - 1, 3);
        }
        MainCanvas.resetViewport(g);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 1, this.panelX - 0 + 1 + this.contentWidth - 15, this.panelY - 0 + this.panelHeight, 36);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 0, this.panelX - 0 + this.contentWidth + 1 - 15, this.panelY - 0 + this.barOffset, 20);
        g.drawImage(GameScreen.backItemImage, this.centerX, this.centerY, 3);
        g.drawImage(GameScreen.imgHud, this.centerX, this.centerY, 3);
        // six slots on a circle of radius 40 around the panel centre
        for (int k = 0; k < 6; ++k) {
            // MathUtil.cos and sin results are divided by 1024, so they act as fixed-point
            // fractions with 1024 as 1.0. The angles run 30, 90, …, 330 degrees. For k = 1 (90
            // degrees) the offset is (0, 40), so that slot sits straight below the centre at left
            // + 67.
            g.drawImage(GameScreen.backItemImage, MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2, 3);
            final Monster monster;
            if ((monster = (Monster) Highlighter.bagView.get(k)) != null) {
                monster.drawWideIcon(g, MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13);
            }
            // The three texts are placed right to left from labelOffsets[k], so each slot reads
            // columnWidths[k], then "/", then selectedIndex. labelOffsets, columnWidths and
            // bagView must each hold at least six entries.
            Fonts.labelFont.drawText(g, String.valueOf(this.selectedIndex), MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14 + this.labelOffsets[k], MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13 + 8, 0, false);
            Fonts.labelFont.drawText(g, "/", MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14 + this.labelOffsets[k] - 5, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13 + 8, 0, false);
            Fonts fonts = Fonts.valueFont;
            // The warning font is used when the slot's value is zero or below selectedIndex. For
            // example, 3 against 5 is drawn in warnFont, and 5 against 5 is not.
            if (this.columnWidths[k] < this.selectedIndex || this.columnWidths[k] == 0) {
                fonts = Fonts.warnFont;
            }
            fonts.drawText(g, String.valueOf(this.columnWidths[k]), MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14 + this.labelOffsets[k] - 13, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13 + 8, 0, false);
        }
        // -1 means no equipped slot, and nothing is drawn in the centre.
        if (Highlighter.equippedSlot != -1) {
            final ImageEntry entry;
            // The image id is the slot plus Constants.equipImageBase, narrowed to short.
            if ((entry = ImageCache.getEntry((short)(Highlighter.equippedSlot + Constants.equipImageBase))) != null && entry.image != null) {
                g.drawImage(entry.image, this.centerX, this.centerY, 3);
            }
            else {
                // While the entry or its image is missing, a 12-frame strip from barnImage is
                // cycled by tick count. At tickCounter 25 it shows frame 1, at y = rowHeight.
                g.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, this.centerX, this.centerY, 3);
            }
        }
        g.setColor(-4034289);
        g.fillRect(this.panelX - 0 + this.contentWidth - 15, this.panelY - 0 + this.barOffset + 2, 1, this.panelHeight - this.barOffset - 3);
        g.setColor(-11262464);
        g.fillRect(this.panelX - 0 + this.contentWidth - 1 - 15, this.panelY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        g.fillRect(this.panelX - 0 + this.contentWidth + 1 - 15, this.panelY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        if (Highlighter.tooltip != null) {
            Highlighter.tooltip.draw(g, this.centerX, this.centerY);
        }
        this.drawDrawables(g);
    }

    private void drawDrawables(final ScaledGraphics g) {
        for (int i = 0; i < this.drawables.size(); ++i) {
            final Actor2 actor2;
            if ((actor2 = (Actor2) this.drawables.get(i)) != null) {
                actor2.draw(g);
            }
        }
        if (!this.imagesLoaded) {
            return;
        }
        final Image image = Sprites.getImage(37);
        final Image image2 = Sprites.getImage(42);
        try {
            if (image != null) {
                g.drawImageRegion(image, 0, this.imageFrame * Sprites.frameHeights[37], Sprites.frameWidths[37], Sprites.frameHeights[37], 0, this.centerX, this.centerY, 3);
            }
            if (image2 == null) {
                return;
            }
            for (int i = 0; i < 6; ++i) {
                // The six overlays follow the same 60 degree spacing as the slots, starting from
                // angleBase and sitting iconSize px from the centre.
                g.drawImageRegion(image2, 0, this.imageFrame * Sprites.frameHeights[42], Sprites.frameWidths[42], Sprites.frameHeights[42], 0, MathUtil.cos(i * 60 + this.angleBase) * this.iconSize / 1024 + this.centerX, MathUtil.sin(i * 60 + this.angleBase) * this.iconSize / 1024 + this.centerY, 3);
            }
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
}

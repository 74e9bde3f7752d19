package unnamed;

import code.main.MainCanvas;

// Painting code of the Highlighter screen: the inventory panel, the detail panel and the
// percentage readouts. drawGrid and drawIcon are declared with the rest of the class.
public final class Highlighter extends BaseScreen implements Handler
{

    private int itemSlotX;
    private int itemSlotY;

    private int listRow;

    private String[] detailTexts;

    private int cellSize;

    private int scroll;
    private int[] dyPos = { 5, 9, 3, 11, 2, 0, 7, 8, 1 , 6, 10, 14, 12, 13, -1 };
    public static boolean showHints = false;
    public static boolean fastMode = false;
    public static short lastMode;
    private static String[] notify;

    public static boolean canBuy;
    private int columns = 7;

   private Scroller itemGrid;
    private boolean isAlternate;

     private int[][] infoPositions;

     private int[][] buttonPositions;

    public static String currentItems;
    private static Monster primaryItem;
    private static Monster secondaryItem;
    private static Monster accessoryItem;
    private static int cursorX, cursorY;
    private static Button buttonBack;
    public static ItemList itemList;

    public static Monster activeEntry;
    private static int pressState;
    public static short[] percentages;

    private ItemPreview previewItem;

    private Scroller bottomGrid;
    private int clickCount;
    private byte equipSlot;
    public static int goldAmount;
    public static int goldKind;
    private static SkillEffect tooltip;

    private int[] buttonX;
    private int[] buttonY;

    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    private ItemList inventory2;
    private boolean expanded;

    // cell size of the bottom item grid
    private int gridCellSize;
    private int selectedIndex2;
    private FontSet[] percentLabels;

    private static boolean statsFocused;
    private static boolean sidePanelFocused;

    private boolean altPanelFocused;

    private static Actor activeCharacter;

    /**
     * Paints the inventory screen: the outer frame, the side panel, the scrollable item grid, the
     * three equipped-item buttons, the active-entry slot and the gold readout. Later draws land on
     * top of earlier ones, so the order of the blocks sets what overlaps what.
     */
    private void drawInventory(ScaledGraphics sgraphics)
    {
        int boxYp = this.boxY + 2;
        int boxXp = this.boxX;
        int boxWp = this.boxW + 2;
        // The frame is made cellSize + 4 shorter than boxH, which leaves a strip below it. With
        // boxH 120 and cellSize 20 the frame is 96 high.
        int boxHp = this.boxH - 4 - this.cellSize;


        // There are four fills, each inset one pixel from the last, giving a 3-pixel border around
        // a dark interior. With boxWp 102 the innermost fill is 96 wide.
        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp, boxYp, boxWp, boxHp);
        sgraphics.setColor(0xFFE7A328);
        sgraphics.fillRect(boxXp + 1, boxYp + 1, boxWp - 2, boxHp - 2);
        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp + 2, boxYp + 2, boxWp - 4, boxHp - 4);
        sgraphics.setColor(0xFF1D2E2F);
        sgraphics.fillRect(boxXp + 3, boxYp + 3, boxWp - 6, boxHp - 6);

        // One 9x9 corner piece is reused at all four frame corners. The transform and anchor
        // arguments flip it and pin it to each corner, so the two must be changed together.
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7,
                boxXp + boxWp, boxYp + boxHp, 40);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1,
                boxXp, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0,
                boxXp, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2,
                boxXp + boxWp, boxYp, 24);

        int panelX = this.itemSlotX + this.cellSize + 8;
        // The side panel body is only filled on screens wider than 200. Its corner pieces further
        // down are drawn at every width.
        if (MainCanvas.screenWidth > 200) {

            sgraphics.setColor(0xFF6B3414);
            sgraphics.fillRect(panelX + 3, boxYp, -6 + 2 * this.cellSize, boxHp);
            sgraphics.fillRect(panelX, boxYp + 3, 2 * this.cellSize, boxHp - 6);
            sgraphics.setColor(0xFFB55D16);
            sgraphics.drawScaledLine(panelX + 3, 1 + (boxYp + -6 + 3 + boxHp), panelX + -6 + 2 * this.cellSize, 1 + (-6 + (boxYp + 3 + boxHp)));

            // This blinks the focused side panel. It is dark for ticks 0-3 of every 16 and
            // highlighted for ticks 4-15.
            if (sidePanelFocused && MainCanvas.tickCounter / 4 % 4 != 0) {
                sgraphics.setColor(0xFF45230E);
            } else {
                sgraphics.setColor(0xFF1D2E2F);
            }


            sgraphics.fillRect(panelX + 3, boxYp + 3, 2 * this.cellSize - 6, boxHp - 6);
            sgraphics.setColor(0xFFFFFF92);
            sgraphics.fillRect(panelX + 3, boxYp + 1, 2 * this.cellSize - 6, 1);
            sgraphics.setColor(0xFFC2710F);
            sgraphics.fillRect(panelX + 1, boxYp + 16, 1, boxHp - 18);
            sgraphics.fillRect(panelX + -2 + 2 * this.cellSize, boxYp + 16, 1, boxHp - 18);
        }

        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2,
                panelX + 2 * this.cellSize, boxYp, 40);

        MainCanvas.resetViewport(sgraphics);
        int cellCount;
        // The grid always shows at least 45 cells, so a short list still fills the panel with
        // empty outlines. With 7 columns that is 6 full rows plus 3 cells.
        if ((cellCount = this.itemList.size()) < 45) {
            cellCount = 45;
        }

        int rowCount = cellCount / this.columns;
        if (InventoryState.itemCount % this.columns != 0) {
            ++rowCount;
        }
        // Three extra rows are passed to the scroller on top of the counted rows.
        this.bottomGrid.configure(rowCount+3, this.gridCellSize + 2, this.buttonX[0] - 10, this.buttonY[0] + 9, this.columns * this.gridCellSize, 5* this.gridCellSize, true, this.columns);

       // The scroller is drawn first so the cell outlines and icons below it paint over it.
       this.bottomGrid.drawAt(sgraphics, this.buttonX[0] - 20, this.buttonY[0] + 3, 142, 74);

        for (int cell = 0; cell < cellCount; ++cell) {

            sgraphics.setColor(0xFF236049);

            sgraphics.drawRect(this.buttonX[0] + cell % this.columns * this.gridCellSize + 2-5-10, this.buttonY[0] + cell / this.columns * this.gridCellSize + 10-2+5-9, this.gridCellSize, this.gridCellSize);
        }


        for (int i = 0; i < itemList.size(); i++) {
            Monster obj;
            // Null entries are skipped and their cells are left empty.
            if ((obj = (Monster) this.itemList.get(i)) != null) {
                obj.drawIcon(sgraphics,
                        this.buttonX[0] + 1 + this.gridCellSize * (i % this.columns),
                        this.buttonY[0] + this.gridCellSize * (i / this.columns) +
                                this.gridCellSize - 9);
            }
        }

        // In pointer mode the selection marker follows selectedIndex2, and a second marker always
        // sits 40 pixels left of the grid. In keypad mode the marker is shown only while
        // pressState is 1.
        if (MainCanvas.pointerEnabled) {
            if (this.selectedIndex2 >= 0 && this.selectedIndex2 < this.itemList.size()) {
                drawIcon(sgraphics,
                        this.buttonX[0] + 2 + this.gridCellSize * (this.selectedIndex2 % this.columns) - 2,
                        this.buttonY[0] + 1 + this.gridCellSize * (this.selectedIndex2 / this.columns) + this.gridCellSize / 2 + 4, 3);
            }
            drawIcon(sgraphics, this.buttonX[0] - 40,
                    this.buttonY[0] + 1, 3);
        }

        if (!MainCanvas.pointerEnabled && this.selectedIndex2 >= 0 && this.selectedIndex2 < this.itemList.size()) {
            if (pressState == 1) {
                drawIcon(sgraphics,
                        this.buttonX[0] + 2 - 1 + this.gridCellSize * (this.selectedIndex2 % this.columns),
                        this.buttonY[0] + this.gridCellSize * (this.selectedIndex2 / this.columns) + this.gridCellSize / 2 + 4, 3);
            }
        }

        MainCanvas.resetViewport(sgraphics);

        for (int i = 0; i < this.buttonPositions.length; ++i) {
            sgraphics.drawScaledImage(GameScreen.backItemImage, this.buttonPositions[i][0], this.buttonPositions[i][1], 3);
        }



        // Only the primary item shows clickCount beneath its button.
        if (primaryItem != null) {
            primaryItem.drawButton(sgraphics, this.buttonPositions[0][0], this.buttonPositions[0][1]);

                TextFont.textFont.drawText(sgraphics, String.valueOf(clickCount), this.buttonPositions[0][0] - 2, this.buttonPositions[0][1] + 12, 2, false);
        }



        if (secondaryItem != null) {
            secondaryItem.drawButton(sgraphics, this.buttonPositions[1][0], this.buttonPositions[1][1]);
        }

        if (accessoryItem != null) {
            accessoryItem.drawButton(sgraphics, this.buttonPositions[2][0], this.buttonPositions[2][1]);
        }

        // In keypad mode, spareIndex 1..3 selects buttonPositions 0..2, and spareIndex 0 selects
        // the active-entry slot further down. The marker is only shown while pressState is 0.
        if (!MainCanvas.pointerEnabled && Layout.spareIndex > 0 && Layout.spareIndex < 4 && pressState == 0) {
            // The two cellSize / 2 terms cancel, so the marker sits on the button position itself.
            drawIcon(sgraphics, this.buttonPositions[Layout.spareIndex - 1][0] - this.cellSize / 2 + this.cellSize / 2,
                    this.buttonPositions[Layout.spareIndex - 1][1] - this.cellSize / 2 + this.cellSize / 2, 0);
        }



        sgraphics.drawScaledImage(GameScreen.backItemImage, cursorX, cursorY, 3);

        if (activeEntry != null) {
            activeEntry.drawButton(sgraphics, cursorX, cursorY);
        }

        ImageEntry imgItem;
        // When lastMode is -1 there is no overlay. Otherwise the image id is lastMode +
        // itemIdOffset, truncated to short, and the overlay is drawn over the active entry only
        // once that image is loaded.
        if (fastMode && lastMode != -1&& (imgItem = ImageCache.findImage((short) (lastMode+ Constants.itemIdOffset))) != null && imgItem.image != null) {
            sgraphics.drawScaledImage(imgItem.image, cursorX, cursorY, 3);
        }

        // In pointer mode the active-entry slot is marked when spareIndex is 3, not 0.
        if (Layout.spareIndex == 3 && MainCanvas.pointerEnabled) {
            drawIcon(sgraphics, cursorX - this.cellSize / 2 + this.cellSize / 2, cursorY - this.cellSize / 2 + this.cellSize / 2, 0);
        }

        if (!MainCanvas.pointerEnabled && Layout.spareIndex == 0 && pressState == 0) {
            drawIcon(sgraphics, cursorX - this.cellSize / 2 + this.cellSize / 2, cursorY - this.cellSize / 2 + this.cellSize / 2, 0);
        }

        // currentItems must not be null here. When it is empty, the title and its text line are
        // not drawn.
        if (!currentItems.equals("")) {
            FontSet.plainFont.drawText(sgraphics, Strings.titleText, cursorX, cursorY + 13 + 20, 2);
            FontSet.plainFont.drawText(sgraphics, currentItems, cursorX, cursorY + 10 + 13 + 20, 2);
        }

        // The side panel corners are drawn after the slot contents so they stay on top.
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  0, 16, 16, 0,
                panelX, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  0, 16, 16, 2,
                panelX + 2 * this.cellSize, boxYp, 24);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  16, 16, 16, 0,
                panelX, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  16, 16, 16, 2,
                panelX + 2 * this.cellSize, boxYp + boxHp, 40);



        if (tooltip != null) {
            tooltip.draw(sgraphics, cursorX, cursorY);
        }


        // The gold readout appears only for a positive amount. goldKind 1 takes the top 7-pixel
        // row of the arrow sheet, and any other value takes the row at y 7.
        if (goldAmount > 0) {
            sgraphics.drawImageRegion(GameScreen.arrowImage2, 0, (goldKind == 1) ? 0 : 7, 9, 7, 0,
                    this.buttonPositions[1][0] - 15,
                    this.buttonPositions[1][1] + 19, 0);

            TextFont.labelFont.drawText(sgraphics, Constants.formatNumber((long)goldAmount), this.buttonPositions[1][0] - 5, this.buttonPositions[1][1] + 18, 0, false);
        }


    }


  /**
   * Paints the detail screen: the same frame and side panel as the inventory, the character with
   * its title, the equipment buttons, an optional expanded item strip, and the four stat boxes.
   */
  private void drawDetailPanel(ScaledGraphics sgraphics, boolean flag) {

        int boxYp = boxY + 2;
        int boxXp = boxX;
        int boxWp = boxW + 2;
        int boxHp = boxH - 4 - cellSize;

        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp, boxYp, boxWp, boxHp);
        sgraphics.setColor(0xFFE7A328);
        sgraphics.fillRect(boxXp + 1, boxYp + 1, boxWp - 2, boxHp - 2);
        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp + 2, boxYp + 2, boxWp - 4, boxHp - 4);
        sgraphics.setColor(0xFF1D2E2F);
        sgraphics.fillRect(boxXp + 3, boxYp + 3, boxWp - 6, boxHp - 6);

        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7, boxXp + boxWp, boxYp + boxHp, 40);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1, boxXp, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0, boxXp, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2, boxXp + boxWp, boxYp, 24);

        int panelX = this.itemSlotX + this.cellSize + 8;


        if (MainCanvas.screenWidth > 200) {

            sgraphics.setColor(0xFF6B3414);
            sgraphics.fillRect(panelX + 3, boxYp, -6 + 2 * this.cellSize, boxHp);
            sgraphics.fillRect(panelX, boxYp + 3, 2 * this.cellSize, boxHp - 6);
            sgraphics.setColor(0xFFB55D16);
            sgraphics.drawScaledLine(panelX + 3, 1 + (boxYp + -6 + 3 + boxHp), panelX + -6 + 2 * this.cellSize, 1 + (-6 + (boxYp + 3 + boxHp)));

            if (sidePanelFocused && MainCanvas.tickCounter / 4 % 4 != 0) {
                sgraphics.setColor(0xFF45230E);
            } else {
                sgraphics.setColor(0xFF1D2E2F);
            }


            sgraphics.fillRect(panelX + 3, boxYp + 3, 2 * this.cellSize - 6, boxHp - 6);
            sgraphics.setColor(0xFFFFFF92);
            sgraphics.fillRect(panelX + 3, boxYp + 1, 2 * this.cellSize - 6, 1);
            sgraphics.setColor(0xFFC2710F);
            sgraphics.fillRect(panelX + 1, boxYp + 16, 1, boxHp - 18);
            sgraphics.fillRect(panelX + -2 + 2 * this.cellSize, boxYp + 16, 1, boxHp - 18);
        }


        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 0, panelX, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 2, panelX + 2 * this.cellSize, boxYp, 24);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 0, panelX, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2, panelX + 2 * this.cellSize, boxYp + boxHp, 40);



        // The title sits 2 pixels below the character's draw point. The vertical offset is 24 in
        // compact mode and 38 otherwise, which matches the character position below.
        TextFont.labelFont.drawText(sgraphics, this.detailTexts[0], panelX  + cellSize, this.itemSlotY + this.listRow - 2 * this.cellSize - this.cellSize / 2 - (MainCanvas.compactMode ? 24 : 38) + 2,
                2, false);


        if (activeCharacter != null){
            activeCharacter.draw(sgraphics, panelX + this.cellSize -1, itemSlotY + this.listRow - 2 * this.cellSize - cellSize / 2 - (MainCanvas.compactMode ? 24 : 38));
        }

        else{
            activeCharacter.draw(sgraphics, panelX + this.cellSize -1, itemSlotY + this.listRow - 3 * this.cellSize - cellSize / 2 - (MainCanvas.compactMode ? 24 : 38)+ cellSize);
        }


        for (int i = 0; i < this.buttonX.length; ++i) {
            sgraphics.drawScaledImage(GameScreen.backItemImage, this.buttonX[i], this.buttonY[i] + this.cellSize / 2, 3);
        }

       // Placeholder icons are only drawn when equipSlot is 0 or less.
       if (this.equipSlot <= 0) {
            for (int slot = 0; slot < this.activeCharacter.slotTypes.length; ++slot) {
                    // dyPos maps each slot to the button it occupies. A slot gets a placeholder
                    // when its bag entry is missing or out of range.
                    if (this.activeCharacter == null || this.activeCharacter.bagSlots == null || this.dyPos[slot] >= this.activeCharacter.bagSlots.length || this.activeCharacter.bagSlots[this.dyPos[slot]] == null) {
                        // Slots 0-11 use their own 17-pixel row, (slot + 1) * 17. Slot 3, for
                        // example, starts at y 68. Later slots use the generic row 0, and a dyPos
                        // value of -1 gets no icon.
                        if (GameScreen.buttonImage2 != null && slot < 12) {
                            // empty slot icon
                            sgraphics.drawImageRegion(GameScreen.buttonImage2, 0, (slot + 1) * 17, 17, 17, 0,
                                    this.buttonX[this.dyPos[slot]],
                                    this.buttonY[this.dyPos[slot]] + this.cellSize / 2, 3);
                        } else if (this.dyPos[slot] != -1) {
                            sgraphics.drawImageRegion(GameScreen.buttonImage2, 0, 0, 17, 17, 0,
                                    this.buttonX[this.dyPos[slot]],
                                    this.buttonY[this.dyPos[slot]] + this.cellSize / 2, 3);
                        }
                    }



                // Slot 2's icon is also drawn on button 4.
                if (slot == 2 && GameScreen.buttonImage2 != null && slot < 12) {

                    sgraphics.drawImageRegion(GameScreen.buttonImage2, 0, (slot + 1) * 17, 17, 17, 0,
                            this.buttonX[4], this.buttonY[4] + this.cellSize / 2, 3);
                }
            }
        }



        for (int i = 0; i < this.buttonX.length; ++i) {
            // equipSlot shifts which bag entries fill the buttons. Button i shows bagSlots[i +
            // equipSlot], and out-of-range or null entries are skipped.
            if (this.activeCharacter != null && this.activeCharacter.bagSlots != null && i + this.equipSlot < this.activeCharacter.bagSlots.length && this.activeCharacter.bagSlots[i + this.equipSlot] != null) {
                this.activeCharacter.bagSlots[i + this.equipSlot].drawButton(sgraphics, this.buttonX[i], this.buttonY[i] + this.cellSize / 2);
            }
        }





        if (this.expanded) {
            // The header bar is 24 high only in pointer mode. In keypad mode it has zero height.
            int barHeight = MainCanvas.pointerEnabled ? 24 : 0;
            sgraphics.setColor(0xFF361608);
            sgraphics.fillRect(0 + 0, 0 - barHeight, -1, barHeight);
            sgraphics.setColor(0xFFCC7700);
            sgraphics.drawRect(0 + 0, 0 - barHeight, -1, barHeight);
            if (MainCanvas.pointerEnabled) {
                // commandImages[4] holds two frames stacked vertically. isAlternate selects the
                // lower half.
                int frameH = ScaledGraphics.getImageHeight(GameScreen.commandImages[4]) / 2;
                int imgW = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
                sgraphics.drawImageRegion(GameScreen.commandImages[4], 0, this.isAlternate ? frameH : 0, imgW, frameH, 0, 0 + (0 - imgW - 2), 0 - barHeight + 2, 0);
                TextFont.altFonts[0].drawText(sgraphics, "Vật phẩm", 0, 0 - barHeight / 2 - 5, 2, false);
                sgraphics.fillRect(2 + 0, 0, -0 - 5, 1);
            }

            int byteSize = this.inventory2.size();
            MainCanvas.resetViewport(sgraphics);
            this.itemGrid.configure(byteSize, this.cellSize, 0, 0, 0, 0, false, this.columns);
            this.itemGrid.drawAt(sgraphics, this.itemGrid.left + 1, this.itemGrid.top, this.itemGrid.right - 2, this.itemGrid.bottom);
            // The strip marker, the button marker below and the stat marker are mutually exclusive
            // by focus. Strip and button markers show only when neither the side panel nor the
            // stats are focused.
            if (Layout.spareIndex >= 0 && Layout.spareIndex <= this.inventory2.size() - 1 && !sidePanelFocused && !statsFocused) {
                drawIcon(sgraphics, 0 + Layout.spareIndex * this.cellSize - 4 + this.cellSize / 2,
                        -2 + this.cellSize / 2, 0);
            }
        }

        if (Layout.spareIndex >= 0 && Layout.spareIndex < this.buttonX.length && !sidePanelFocused && !statsFocused) {
            drawIcon(sgraphics, this.buttonX[Layout.spareIndex] - this.cellSize / 2 + this.cellSize / 2, this.buttonY[Layout.spareIndex] + this.cellSize / 2, 0);
        }


        if (!MainCanvas.pointerEnabled) {
            MainCanvas.resetViewport(sgraphics);
        }

        // The label is measured so that the value starts right after it.
        int labelWidth = TextFont.titleFonts[0].measure("Điểm: ");
        TextFont.titleFonts[0].drawText(sgraphics, "Điểm: ", this.infoPositions[0][0] - this.cellSize / 2 + 3, this.itemSlotY + this.cellSize + 18 - 1, 0, false);
        TextFont.altFonts[1].drawText(sgraphics, "" + Actor.valueLabel, infoPositions[0][0] - cellSize / 2 + 3 + labelWidth, itemSlotY + this.cellSize + 18 - 1, 0, false);
        String[] stats = {Actor.firstLabel + "".trim(), Actor.secondLabel + "".trim(), Actor.thirdLabel + "".trim(), Actor.fourthLabel + "".trim()};

        for (int row = 0; row < 4; ++row) {


            sgraphics.drawScaledImage(GameScreen.backItemImage, this.infoPositions[row][0], this.infoPositions[row][1], 3);

            // arrowImage3 holds one 19-pixel icon row per stat. Row 2, for example, starts at y
            // 38.
            sgraphics.drawImageRegion(GameScreen.arrowImage3, 0, 0 + row * 19, 19, 19, 0, this.infoPositions[row][0], this.infoPositions[row][1], 3);

            if (row < stats.length) {

                TextFont.labelFont.drawText(sgraphics, stats[row], this.infoPositions[row][0], this.infoPositions[row][1] + cellSize / 2 - 2, 2, false);
            }

            // The stat marker is shown only while the stats have focus.
            if (Layout.spareIndex == row && Layout.spareIndex >= 0 && Layout.spareIndex < this.infoPositions.length && statsFocused) {
                drawIcon(sgraphics, this.infoPositions[row][0] - this.cellSize / 2 + this.cellSize / 2, this.infoPositions[row][1] - this.cellSize / 2 + this.cellSize / 2, 0);
            }
        }




    }

    /**
     * Paints the purchase view, but only while canBuy is set: the frame, four chest icons with
     * their percentages, the grid, the preview item and the keypad back button.
     */
    private void drawPercentages(ScaledGraphics sgraphics) {

        if (canBuy) {

            int boxYp = this.boxY + 2;
            int boxXp = this.boxX;
            int boxWp = this.boxW + 2;
            int boxHp = this.boxH - 4 - this.cellSize;


            sgraphics.setColor(0xFF361608);
            sgraphics.fillRect(boxXp, boxYp, boxWp, boxHp);
            sgraphics.setColor(0xFFE7A328);
            sgraphics.fillRect(boxXp + 1, boxYp + 1, boxWp - 2, boxHp - 2);
            sgraphics.setColor(0xFF361608);
            sgraphics.fillRect(boxXp + 2, boxYp + 2, boxWp - 4, boxHp - 4);
            sgraphics.setColor(0xFF1D2E2F);
            sgraphics.fillRect(boxXp + 3, boxYp + 3, boxWp - 6, boxHp - 6);

            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7,
                    boxXp + boxWp, boxYp + boxHp, 40);
            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1,
                    boxXp, boxYp + boxHp, 36);
            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0,
                    boxXp, boxYp, 20);
            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2,
                    boxXp + boxWp, boxYp, 24);

            int panelX = this.itemSlotX + this.cellSize + 8;
            if (MainCanvas.screenWidth > 200) {

                sgraphics.setColor(0xFF6B3414);
                sgraphics.fillRect(panelX + 3, boxYp, -6 + 2 * this.cellSize, boxHp);
                sgraphics.fillRect(panelX, boxYp + 3, 2 * this.cellSize, boxHp - 6);
                sgraphics.setColor(0xFFB55D16);
                sgraphics.drawScaledLine(panelX + 3, 1 + (boxYp + -6 + 3 + boxHp), panelX + -6 + 2 * this.cellSize, 1 + (-6 + (boxYp + 3 + boxHp)));

                // This panel blinks on altPanelFocused rather than sidePanelFocused, using the
                // same 16-tick pattern.
                if (altPanelFocused && MainCanvas.tickCounter / 4 % 4 != 0) {
                    sgraphics.setColor(0xFF45230E);
                } else {
                    sgraphics.setColor(0xFF1D2E2F);
                }



                sgraphics.fillRect(panelX + 3, boxYp + 3, 2 * this.cellSize - 6, boxHp - 6);
                sgraphics.setColor(0xFFFFFF92);
                sgraphics.fillRect(panelX + 3, boxYp + 1, 2 * this.cellSize - 6, 1);
                sgraphics.setColor(0xFFC2710F);
                sgraphics.fillRect(panelX + 1, boxYp + 16, 1, boxHp - 18);
                sgraphics.fillRect(panelX + -2 + 2 * this.cellSize, boxYp + 16, 1, boxHp - 18);
            }

            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 0,
                    panelX, boxYp, 20);
            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 2,
                    panelX + 2 * this.cellSize, boxYp, 24);
            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 0,
                    panelX, boxYp + boxHp, 36);
            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2,
                    panelX + 2 * this.cellSize, boxYp + boxHp, 40);



            String percentText;
            for (int i = 0; i < 4; ++i) {

                 // The rows are 18 pixels apart, starting 18 above infoPositions[0][1]. Row 0 is
                 // at y - 18 and row 3 at y + 36. Each row takes the matching 10-pixel row of
                 // chestImage.
                 sgraphics.drawImageRegion(GameScreen.chestImage, 0, i * 10,
                        10, 10, 0, this.infoPositions[0][0] - 20,
                        this.infoPositions[0][1] + i * 18 - 18,
                        0);

                // percentages holds hundredths of a percent and needs at least four entries, with
                // a matching label font for each. A value of 1234 prints as "12.34%".
                if (percentages != null) {
                    percentText = this.percentages[i] / 100 + "." + this.percentages[i] % 100 + "%";
                    this.percentLabels[i].drawText(sgraphics, percentText, this.infoPositions[0][0] - 5,  this.infoPositions[0][1] + i * 18 - 18 + 1, 0);
                }
            }



            sgraphics.fillRect(0, 0, 0, 0);

            // The grid is drawn after the readouts, so it covers them where the two overlap.
            drawGrid(sgraphics);

            if (previewItem != null) {
                // The preview uses the same anchor as the detail panel's title.
                previewItem.drawAt(sgraphics, panelX + this.cellSize - 1, this.itemSlotY + this.listRow - 2 * this.cellSize - this.cellSize / 2 - (MainCanvas.compactMode ? 24 : 38));
            }



            // The back button is painted only in keypad mode.
            if (buttonBack != null && !MainCanvas.pointerEnabled) {
                buttonBack.paint(sgraphics);
            }
        }



    }


}

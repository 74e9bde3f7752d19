/*
 * Implements a singleton selection screen. It draws two side-by-side panels (tabs 0 and 1), each
 * with a Player preview, and an info box that lists the chosen tab's item names with the selected
 * item's description. It also shows a text field and a confirm button. update turns pointer taps
 * and key presses into changes of selectedTab and selectedItem. The confirm event sends the text,
 * item and tab as packet 14. paint and update each recompute the same panel geometry from margin,
 * cellSize and panelTop, so both must change together.
 */
package unnamed;

import code.main.MainCanvas;

public final class SelectionScreen extends BaseScreen implements Handler {
    private static SelectionScreen instance;
    
    /**
     * margin is 20 by default, 5 without a pointer and 0 in compact mode; the constructor sets it
     * before any layout uses it.
     */
    private int panelTop, contentBottom, margin = 20, titleY;
    private ActionRecorder menuBar;
    private Button confirmButton;
    private Player leftPreview, rightPreview;
    private int panelLeft, panelWidth, totalWidth;
    private int cellSize, gridSize, headerHeight, panelHeight, selectedItem, selectedTab, tick;
    private int bobOffset;
    /**
     * infoX and panelHeight are only set when the pointer is enabled and stay 0 otherwise.
     */
    private int infoX;

    public static SelectionScreen getInstance() {
        if (instance == null) return instance = new SelectionScreen();
        return instance;
    }

    /**
     * Clears the typed text and selects the tab from Constants.getTab(2) with its first item, so a
     * reopened screen starts from a known selection.
     */
    public final void reset() {
        super.show();
        if (menuBar != null) menuBar.setText("");
        selectedTab = Constants.getTab(2);
        // the class list is the new tab's
        selectedItem = 0;
    }

    public SelectionScreen() {
        byte[] leftFrames = {0, 1, 3, 4};
        byte[] rightFrames = {2, 1, 3, 4};
        if (!MainCanvas.pointerEnabled) margin = 5;
        if (MainCanvas.compactMode) margin = 0;
        selectedTab = 0;
        cellSize = 26;
        gridSize = 5;
        headerHeight = cellSize;
        // Worked layout with cellSize 26, gridSize 5 and headerHeight 26: totalWidth is 208,
        // contentBottom is 208 - 26 - 52 = 130 and titleY is 130 - 26 + 30 = 134, or 119 in
        // compact mode. Both values are fixed here from cellSize 26, before the non-pointer branch
        // below may shrink cellSize to 24 or 22.
        totalWidth = cellSize * (gridSize + 3);
        if (MainCanvas.screenHeight > 200) headerHeight = 35;
        panelTop = 0 + headerHeight;
        contentBottom = totalWidth - headerHeight - 2 * cellSize;
        titleY = contentBottom - cellSize + 30;
        if (MainCanvas.compactMode) titleY -= 15;
        if (!MainCanvas.pointerEnabled) {
            cellSize = 24;
            if (MainCanvas.smallScreen) cellSize = 22;
            // Without a pointer, the panel is 24 * 7 + 2 = 170 wide, centred on the screen and
            // clamped to start at x 2 or more.
            panelWidth = cellSize * (gridSize + 2) + 2;
            panelLeft = MainCanvas.screenWidth / 2 - panelWidth / 2;
            if (panelLeft < 2) panelLeft = 2;
        } else {
            cellSize = 26;
            panelWidth = cellSize * (gridSize + 2);
            // With a pointer, cellSize returns to 26 and the panel is 182 wide, ending at the
            // screen centre.
            panelLeft = MainCanvas.screenWidth / 2 - panelWidth;
        }
        if (MainCanvas.pointerEnabled) {
            infoX = panelLeft + panelWidth - 15;
            panelHeight = panelWidth - 4;
            // panelHeight starts at panelWidth - 4 but is cut so infoX + panelHeight stays within
            // screenWidth - 2.
            if (infoX + panelHeight > MainCanvas.screenWidth - 2) panelHeight = MainCanvas.screenWidth - infoX - 2;
        }
        // The text field is 4 * cellSize + margin wide, which is 124 at cellSize 26 and margin 20;
        // paint centres the menu title over the same width.
        menuBar = new ActionRecorder(margin, titleY + 30, (2 * cellSize << 1) + margin, 30);
        // This runs only in pointer mode, so the ternary always adds 8 to the row height.
        if (MainCanvas.pointerEnabled) menuBar.height = MainCanvas.rowHeight + (MainCanvas.pointerEnabled ? 8 : 2);
        menuBar.setMode(3);
        if (!MainCanvas.pointerEnabled) menuBar.active = true;
        confirmButton = new Button(Strings.confirmText, this, 0);
        confirmButton.setPosition(margin + ((2 * cellSize << 1) + margin) / 2 - Button.defaultHeight / 2, titleY + 35 + 37);
        // Without a pointer, the centre key fires the confirm button and focus starts on the text
        // field, which is active from the start.
        if (!MainCanvas.pointerEnabled) centerKey = confirmButton;
        if (!MainCanvas.pointerEnabled && menuBar.active) super.focusId = menuBar.focusId;
        menuBar.layout();
        // Both previews get a kind and sprite here, but paint overwrites them from selectedItem
        // before drawing.
        leftPreview = new Player();
        leftPreview.kind = Actor.KIND_ONE;
        leftPreview.setSprite(Actor.IMAGES[Actor.KIND_TWO][0]);
        rightPreview = new Player();
        rightPreview.kind = Actor.KIND_THREE;
        rightPreview.setSprite(Actor.IMAGES[Actor.KIND_THREE][0]);
        leftPreview.direction = 0;
        rightPreview.direction = 0;
    }

    public final boolean onKey(int key) {
        // The active text field sees keys first; a key it consumes never reaches the base screen.
        if (menuBar.active && menuBar.handleKey(key)) return true;
        return super.onKey(key);
    }

    public final void paint(ScaledGraphics graphics) {
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Constants.drawPanel(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 5, GameScreen.backgroundImages[0], false);
        graphics.setColor(-9751532);
        graphics.drawRect(0, 0, MainCanvas.screenWidth, headerHeight - 3);
        graphics.drawRect(0, 1, MainCanvas.screenWidth, headerHeight - 5);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 7, MainCanvas.screenWidth, 0 + headerHeight - 2, 40);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 1, 0, 0 + headerHeight - 2, 36);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 0, 0, 0, 20);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 2, MainCanvas.screenWidth, 0, 24);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 7, MainCanvas.screenWidth, MainCanvas.screenHeight - 5, 40);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 1, 0, MainCanvas.screenHeight - 5, 36);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 0, 0, 0 + headerHeight - 3, 20);
        graphics.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 2, MainCanvas.screenWidth, 0 + headerHeight - 3, 24);
        // Seven 12-pixel tiles run across the centre of the header, and the two end caps at 44
        // pixels either side of centre close the title bar.
        for (int tile = 0; tile < 7; tile++) graphics.drawImageRegion(GameScreen.frameImages[5], 0, 25, 12, 25, 0, MainCanvas.centerX - 42 + tile * 12, 0 + headerHeight / 2, 6);
        graphics.drawImageRegion(GameScreen.frameImages[5], 0, 0, 12, 25, 0, MainCanvas.centerX - 44, 0 + headerHeight / 2, 6);
        graphics.drawImageRegion(GameScreen.frameImages[5], 0, 0, 12, 25, 2, MainCanvas.centerX + 44, 0 + headerHeight / 2 + 1 - 1, 10);
        Fonts.titleFont.draw(graphics, Strings.heading, MainCanvas.screenWidth / 2, 0 + headerHeight / 2 - 6, 2, false);
        ScaledGraphics gfx = graphics;
        SelectionScreen self = this;
        int margin;
        // Recomputes the layout that update also uses: with margin 20 and cellSize 26, rightOffset
        // is 72 and infoLeft is 20 + 3 + 144 = 167, so the info box starts right of both panels.
        int rightOffset = (margin = this.margin) + 2 * cellSize;
        int infoLeft = margin + 3 + (rightOffset << 1);
        int topY = panelTop + 2 + 5;
        int infoWidth = MainCanvas.screenWidth - infoLeft - this.margin + 2;
        // Worked example: with contentBottom 130 and cellSize 26, each panel is 100 tall.
        int panelInnerHeight = contentBottom - 4 - cellSize;
        // Without a pointer, the info box is 20 pixels shorter.
        int infoHeight = MainCanvas.screenHeight - topY - 15 - (MainCanvas.pointerEnabled ? 0 : 20);
        graphics.setColor(-13232632);
        // Four fills, each inset one more pixel and 2 pixels smaller, draw the info box border
        // before its 9x9 corner pieces.
        graphics.fillRect(infoLeft - 2, topY, infoWidth, infoHeight);
        graphics.setColor(-1596632);
        graphics.fillRect(infoLeft + 1 - 2, topY + 1, infoWidth - 2, infoHeight - 2);
        graphics.setColor(-13232632);
        graphics.fillRect(infoLeft + 2 - 2, topY + 2, infoWidth - 4, infoHeight - 4);
        graphics.setColor(-11064572);
        graphics.fillRect(infoLeft + 3 - 2, topY + 3, infoWidth - 6, infoHeight - 6);
        graphics.drawImageRegion(GameScreen.frameImages[6], 0, 0, 9, 9, 7, infoLeft + infoWidth - 2, topY + infoHeight, 40);
        graphics.drawImageRegion(GameScreen.frameImages[6], 0, 0, 9, 9, 1, infoLeft - 2, topY + infoHeight, 36);
        graphics.drawImageRegion(GameScreen.frameImages[6], 0, 0, 9, 9, 0, infoLeft - 2, topY, 20);
        graphics.drawImageRegion(GameScreen.frameImages[6], 0, 0, 9, 9, 2, infoLeft + infoWidth - 2, topY, 24);
        graphics.setColor(-9751532);
        // The two overlapping fills, one 3 pixels narrower and one 6 pixels shorter, leave notched
        // corners that the 16x16 corner images then cover.
        graphics.fillRect(margin + 3, topY, 2 * cellSize - 6, panelInnerHeight);
        graphics.fillRect(margin, topY + 3, 2 * cellSize, panelInnerHeight - 6);
        graphics.setColor(-12246258);
        graphics.fillRect(margin + 3, topY + 3, 2 * cellSize - 6, panelInnerHeight - 6);
        graphics.setColor(-110);
        graphics.fillRect(margin + 3, topY + 1, 2 * cellSize - 6, 1);
        graphics.setColor(-4034289);
        graphics.fillRect(margin + 1, topY + 16, 1, panelInnerHeight - 18);
        graphics.fillRect(margin - 2 + 2 * cellSize, topY + 16, 1, panelInnerHeight - 18);
        if (self.selectedTab == 0) {
            graphics.setColor(-6728397);
            graphics.fillRect(margin + 1 + 2, topY + 3, 2 * cellSize - 2 - 4, panelInnerHeight - 6);
        }
        graphics.setColor(-4760043);
        graphics.fillRect(margin + 1 + cellSize / 2, panelInnerHeight - 6 + topY + 4, cellSize, 1);
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 0, 16, 16, 0, margin, topY, 20);
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 0, 16, 16, 2, margin + 2 * cellSize, topY, 24);
        int bottomRowY = topY + panelInnerHeight;
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 16, 16, 16, 0, margin, bottomRowY, 36);
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 16, 16, 16, 2, margin + 2 * cellSize, bottomRowY, 40);
        // rightTop works out equal to topY, so both panels share a top edge; previewY below also
        // equals topY.
        int rightTop = bottomRowY - panelInnerHeight;
        graphics.setColor(-9751532);
        graphics.fillRect(margin + 3 + rightOffset, rightTop, 2 * cellSize - 6, panelInnerHeight);
        graphics.fillRect(margin + rightOffset, rightTop + 3, 2 * cellSize, panelInnerHeight - 6);
        graphics.setColor(-12246258);
        graphics.fillRect(margin + 3 + rightOffset, rightTop + 3, 2 * cellSize - 6, panelInnerHeight - 6);
        graphics.setColor(-110);
        graphics.fillRect(margin + 3 + rightOffset, rightTop + 1, 2 * cellSize - 6, 1);
        graphics.setColor(-4034289);
        graphics.fillRect(margin + 1 + rightOffset, rightTop + 16, 1, panelInnerHeight - 18);
        graphics.fillRect(margin - 2 + 2 * cellSize + rightOffset, rightTop + 16, 1, panelInnerHeight - 18);
        if (self.selectedTab == 1) {
            graphics.setColor(-6728397);
            graphics.fillRect(margin + rightOffset + 1 + 2, rightTop + 3, 2 * cellSize - 2 - 4, panelInnerHeight - 6);
        }
        graphics.setColor(-4760043);
        graphics.fillRect(margin + rightOffset + 1 + cellSize / 2, panelInnerHeight - 6 + rightTop + 4, cellSize, 1);
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 0, 16, 16, 0, margin + rightOffset, rightTop, 20);
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 0, 16, 16, 2, margin + 2 * cellSize + rightOffset, rightTop, 24);
        int rightMid = rightTop + panelInnerHeight;
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 16, 16, 16, 0, margin + rightOffset, rightMid, 36);
        graphics.drawImageRegion(GameScreen.frameImages[4], 0, 16, 16, 16, 2, margin + 2 * cellSize + rightOffset, rightMid, 40);
        int previewY = rightMid - panelInnerHeight;
        String[] lines = Fonts.bodyFont.wrap(Strings.emptyText, infoWidth);
        // The intro text is wrapped with bodyFont but drawn with smallFont at 12-pixel line
        // spacing.
        for (int line = 0; line < lines.length; line++) Fonts.smallFont.draw(gfx, lines[line], infoLeft + 5, topY + 10 + line * 12, 0, false);
        if (self.selectedTab != -1) {
            for (int item = 0; item < Strings.itemNames[self.selectedTab].length; item++) {
                FontSet font = FontSet.normal;
                if (self.selectedItem == item) font = FontSet.highlight;
                // Item rows start 15 * lines.length below the intro and are 15 pixels apart, and
                // the selected row uses the highlight font.
                font.draw(gfx, new StringBuffer("- ").append(Strings.itemNames[self.selectedTab][item]).toString(), infoLeft + 5, topY + 10 + 15 * lines.length + item * 15, 0);
            }
        }
        int leftCenterX = margin + 2 * self.cellSize / 2;
        int rightCenterX = margin + rightOffset + 2 * self.cellSize / 2;
        if (self.selectedTab == 0) {
            // paint picks the preview sprite from the selection: on tab 0, item 0 uses image set
            // 0, item 1 uses KIND_ONE and any later item uses KIND_TWO. On tab 1, item 0 uses
            // KIND_THREE and any other uses KIND_FOUR.
            leftPreview.kind = (byte) selectedItem;
            self.leftPreview.setSprite(Actor.IMAGES[(selectedItem == 0) ? 0 : (selectedItem == 1) ? Actor.KIND_ONE : Actor.KIND_TWO][0]);
        } else {
            self.rightPreview.kind = (byte) selectedItem;
            self.rightPreview.setSprite(Actor.IMAGES[(selectedItem == 0) ? Actor.KIND_THREE : Actor.KIND_FOUR][0]);
        }
        // Each preview is centred in its panel (margin + cellSize, plus rightOffset on the right)
        // and 15 pixels above the panel bottom.
        self.leftPreview.draw(gfx, leftCenterX, previewY + panelInnerHeight - 15);
        self.rightPreview.draw(gfx, rightCenterX, previewY + panelInnerHeight - 15);
        gfx.setColor(-1136094);
        gfx.fillRect(infoLeft + 5, topY + 17 + 20 * lines.length + 36 + 6, infoWidth - 14, 1);
        if (self.selectedTab != -1) {
            // The description is wrapped 20 pixels narrower than the box and placed under the
            // divider drawn above.
            String[] descLines = Fonts.smallFont.wrap(Strings.itemDescriptions[self.selectedTab][self.selectedItem], infoWidth - 20);
            for (int descLine = 0; descLine < descLines.length; descLine++) Fonts.smallFont.draw(gfx, descLines[descLine], infoLeft + 5, topY + 15 + 20 * lines.length + 48 + descLine * 12, 0, false);
        }
        menuBar.paint(graphics);
        Fonts.bodyFont.draw(graphics, Strings.menuTitle, this.margin + ((2 * cellSize << 1) + this.margin) / 2, titleY + 15, 2, false);
        if (confirmButton != null && MainCanvas.pointerEnabled) confirmButton.paint(graphics);
        // The armor image bobs left by bobOffset pixels near the top-right corner; update tests
        // taps on a 30x30 box there.
        graphics.drawImageRegion(GameScreen.armorImage, 0, 0, ScaledGraphics.getImageWidth(GameScreen.armorImage), ScaledGraphics.getImageHeight(GameScreen.armorImage), 5, MainCanvas.screenWidth - ScaledGraphics.getImageHeight(GameScreen.armorImage) - 22 + bobOffset, 10, 0);
        // The base screen paints last, so its content sits on top of this screen.
        super.paint(graphics);
    }

    public final void update() {
        // Gives 0, -1 … -6 and then repeats, shifting the armor image left by up to 6 pixels.
        bobOffset = -(MainCanvas.tickCounter % 7);
        if (MainCanvas.pointerActive[0] && MainCanvas.isPointerHit(MainCanvas.screenWidth - ScaledGraphics.getImageHeight(GameScreen.armorImage) - 30, 3, 30, 30, 0)) {
            MainCanvas.pointerActive[0] = false;
            // Clears the press before opening the menu, so the same tap does not also select a
            // panel or item below.
            MenuScreen.getInstance().onEnter();
        }
        // Only the preview on the selected tab animates.
        if (selectedTab == 0) leftPreview.tick();
        else if (selectedTab == 1) rightPreview.tick();
        menuBar.update();
        tick++;
        if (MainCanvas.pointerEnabled) {
            int margin;
            int rightOffset = (margin = this.margin) + 2 * cellSize;
            int infoLeft = margin + 3 + (rightOffset << 1);
            int topY = panelTop + 2 + 5;
            int infoWidth = MainCanvas.screenWidth - infoLeft - this.margin + 2;
            String[] lines = Fonts.bodyFont.wrap(Strings.emptyText, infoWidth);
            if (selectedTab != -1) {
                for (int itemIdx = 0; itemIdx < Strings.itemNames[selectedTab].length; itemIdx++) {
                    // Each item row is hit-tested as 20 tall at a 15-pixel step; a hit clears the
                    // press so later checks in this update ignore it.
                    if (MainCanvas.pointerActive[0] && MainCanvas.isPointerHit(infoLeft + 5, topY + 10 + 12 * lines.length + itemIdx * 15, infoWidth, 20, 0)) {
                        if (selectedItem != itemIdx) selectedItem = itemIdx;
                        MainCanvas.pointerActive[0] = false;
                    }
                }
            }
        }
        // The button was built with this screen as handler and id 0, which is the case onEvent
        // handles.
        if (confirmButton != null && MainCanvas.pointerEnabled && refreshKey(confirmButton)) {
            MainCanvas.pointerReleased[0] = false;
            confirmButton.trigger();
        }
        if (MainCanvas.pointerEnabled && MainCanvas.pointerActive[0]) {
            // The hit boxes start at margin, and the right one at margin plus the right offset, so
            // they line up with the drawn panels.
            if (MainCanvas.isPointerHit(margin, panelTop + 2 + 5, 2 * cellSize - 6, contentBottom - 4 - cellSize, 0)) {
                selectedTab = 0;
                selectedItem = 0;
            }
            if (MainCanvas.isPointerHit(2 * margin + 2 * cellSize, panelTop + 2 + 5, 2 * cellSize - 6, contentBottom - 4 - cellSize, 0)) {
                selectedTab = 1;
                selectedItem = 0;
            }
            // Any remaining press is consumed here whether or not it hit a panel.
            MainCanvas.pointerActive[0] = false;
        }
        // Keys 4 and 6 both switch to the other tab and reset the item to the first.
        if (MainCanvas.consumeKeyPress(4)) {
            if (selectedTab == 0) selectedTab = 1;
            else selectedTab = 0;
            selectedItem = 0;
        }
        if (MainCanvas.consumeKeyPress(6)) {
            if (selectedTab == 0) selectedTab = 1;
            else selectedTab = 0;
            selectedItem = 0;
        }
        if (MainCanvas.consumeKeyPress(8)) {
            // Wraps forward: with 3 items, 2 becomes 3, which is above 2, so it resets to 0.
            selectedItem++;
            if (selectedItem > Strings.itemNames[selectedTab].length - 1) selectedItem = 0;
        }
        if (MainCanvas.consumeKeyPress(2)) {
            selectedItem--;
            // Wraps backward: with 3 items, 0 becomes -1 and resets to 2.
            if (selectedItem < 0) selectedItem = Strings.itemNames[selectedTab].length - 1;
        }
        // The base screen updates after this screen has taken its input.
        super.update();
    }

    public final void onEvent(int eventId, Object payload) {
        switch (eventId) {
            case 0:
                PacketSender manager = PacketSender.getInstance();
                int tab = selectedTab;
                String text = menuBar.getText();
                PacketSender sender = manager;
                // Packet 14: entered text, chosen item and tab
                try {
                    RecordBuffer packet;
                    (packet = PacketSender.createPacket((byte)14)).getWriter();
                    // The fields are written in order as text, then item, then tab; the reader
                    // must take them in the same order.
                    packet.getWriter().writeUTF(text);
                    packet.getWriter().writeByte(selectedItem);
                    packet.getWriter().writeByte(selectedTab);
                    sender.connection.send(packet);
                    packet.close();
                } catch (Exception ex) {}
                // Runs even when the send throws, because the catch is empty.
                Player.resetSlots();
                break;
            default:
                break;
        }
    }

    public final void onDraw(ScaledGraphics graphics, int x, int y, int width, Object data) {}
}

/*
 * A chat window drawn over a parent screen, with a row of conversation tabs along the top and the
 * selected conversation's messages in a scrolling area beneath. The conversation list, the
 * selected index and entry, and the buttons are static, so they outlive any one panel instance.
 * addEntry adds a line to the conversation with the same name or creates a new one, and
 * selectEntry then resets the tab window, softkeys, scroll range and four-character tab labels.
 * update turns keys and pointer taps into tab changes and scrolling, and onEvent handles codes 0
 * to 4, the same numbers the panel gives its buttons: send, options or close, delete, close, and
 * cancel. Pointer devices scroll with a DragScroller and key devices with a SmoothScroller.
 */
package unnamed;

import code.main.MainCanvas;

public final class ChatPanel extends BaseScreen implements Handler {

    public int width;
    public int height;
    public int x;
    public int y;
    /**
     * Width of the selected tab: three row heights, capped at 70 px.
     */
    private int listWidth;
    /**
     * Row height; each non-selected tab is one pixel narrower than this.
     */
    private int itemHeight;
    /**
     * How many tabs fit in one row, the selected one included.
     */
    private int itemSpacing;
    /**
     * First tab drawn; with lastVisibleIndex it forms the half-open window [first, last) of
     * visible tabs.
     */
    private int firstVisibleIndex;
    private int lastVisibleIndex;
    /**
     * Left offset from x that centres the tab row in the panel.
     */
    private int listOffsetX;
    /**
     * Drops to 4 when rows are shorter than 20 px; the selected tab's title is cut to (nameLength
     * - 1) * 2 characters.
     */
    private byte nameLength = 5;
    /**
     * Static, so the selection survives a new panel instance and can be set by selectByName or
     * addEntry before a panel exists.
     */
    private static int selectedIndex = 0;
    /**
     * Left edge of the selected tab as last painted; pointer hit tests in update use it, so they
     * depend on an earlier paint.
     */
    private int listX;
    public static ItemList entries = new ItemList();
    /**
     * Index-aligned with entries; paint reads shortNames[idx], so it must be rebuilt after the
     * list changes.
     */
    private static String[] shortNames;
    public static ChatEntry selectedEntry;
    public static Button chatInput;
    /** Cleared each time the panel is opened (MainCanvas.prepareBattle); nothing reads it. */
    public static Object buhp;
    private static Button closeButton;
    private static Button sendButton;
    private static Button cancelButton;
    /**
     * Set in update when an alerting conversation lies outside the tab window on that side; it
     * makes the matching arrow blink.
     */
    private boolean hasUpArrow;
    private boolean hasDownArrow;
    private Scroller scrollBar;
    private DragScroller chatScroll;
    private SmoothScroller scrollState;
    /**
     * Inset of message text from the panel edges, also used to place the scroll arrows.
     */
    public int offsetY;
    private int scrollRow;
    private int lastScrollRow;
    private int visibleRows;
    public boolean closing;
    /**
     * Set by cancel (code 4) and cleared by send (code 0); while set, pointer devices keep
     * updating the chat box.
     */
    private boolean sendPending;

    public final void setParent(BaseScreen root) {
        this.subScreen = root;
        super.enter(root);
    }

    public ChatPanel() {
        this.scrollBar = new Scroller();
        this.scrollState = new SmoothScroller();
        // Three quarters of the screen, clamped to 160..240; a 240 px screen gives 180.
        this.width = (MainCanvas.screenWidth / 4 * 3);
        this.itemHeight = MainCanvas.rowHeight;
        this.offsetY = MainCanvas.gap;

        if (this.width < 160) {
            this.width = 160;
        } else if (this.width > 240) {
            this.width = 240;
        }

        // Room for two buttons plus 16 px is left, and the height is capped at 240; 16 px more is
        // taken off only after the buttons are placed.
        this.height = MainCanvas.screenHeight - ((Button.defaultWidth << 1) + 16);
        if(this.height > 240) {
            this.height = 240;
        }

        // Message rows that fit below the tabs, plus 5 spare; height 200, row 20, itemWidth 14
        // gives (200 - 60) / 14 + 5 = 15.
        this.visibleRows = (this.height - 3 * this.itemHeight) / MainCanvas.itemWidth + 5;
        this.x = MainCanvas.screenWidth / 2 - this.width / 2;
        this.y = MainCanvas.screenHeight / 2 - this.height / 2;
        this.y += 8;
        this.scrollState.setRange(0, 0);
        this.listWidth = this.itemHeight * 3;

        if (this.listWidth > 70) {
            this.listWidth = 70;
        }

        if(this.itemHeight < 20) {
            this.nameLength = 4;
        }

        // Tabs that fit beside the selected one, plus one; width 180, row 20, listWidth 60 gives
        // (180 - 60 - 20) / 19 + 1 = 6.
        this.itemSpacing = (this.width - this.listWidth - 20) / (this.itemHeight - 1) + 1;
        // Centres the tab window on the current selection, clipped at both ends of the list.
        this.firstVisibleIndex = selectedIndex - this.itemSpacing / 2;

        if (this.firstVisibleIndex < 0) {
            this.firstVisibleIndex = 0;
        }

        this.lastVisibleIndex = this.firstVisibleIndex + this.itemSpacing;

        if (this.lastVisibleIndex > entries.size()) {
            this.lastVisibleIndex = entries.size();
        }

        // Centres the row of (itemSpacing - 1) narrow tabs plus the selected tab, less 18 px; with
        // the numbers above, (180 - 95 - 60) / 2 - 18 = -6.
        this.listOffsetX = (this.width - (this.itemSpacing - 1) * (this.itemHeight - 1) - this.listWidth) / 2 - 18;

        chatInput = new Button("chat", this, 0);
        this.chatScroll = new DragScroller(this.x, this.y + this.itemHeight, this.width, this.height - 3 * this.itemHeight);
        // Scroll indicator runs down the right edge of the message area.
        this.scrollBar.setIndicator(this.x + this.width - 6, this.y + this.itemHeight + 10, this.height - this.itemHeight - ActionRecorder.getHeight() - 25, BaseScreen.palette[9]);
        sendButton = new Button(Strings.labelOk, this, 1);
        closeButton = new Button(Strings.labelOk, this, 1);
        closeButton.setPosition(this.x + this.width / 2 + 15, this.y + this.height - 8);
        FontSet.regularFont.stringWidth(Strings.chatTitle);
        cancelButton = new Button(Strings.labelCancel, this, 4);
        cancelButton.setPosition(this.x + this.width / 2 - Button.defaultHeight - 15, this.y + this.height - 8);
        // Button positions above use the full height; the message area and frame use the reduced
        // value.
        this.height -= 16;
        this.refreshSelection();
    }

    public final void refreshSelection() {
        // With no conversations nothing is selected and leftKey stays as it was.
        if (entries.size() == 0) {
            return;
        }

        // Falls back to index 0 when the stored index no longer fits the list.
        if (selectedEntry == null && entries.size() > 0) {
            if (selectedIndex < 0 || selectedIndex >= entries.size()) {
                selectedIndex = 0;
            }

            selectedEntry = (ChatEntry) entries.get(selectedIndex);
            this.selectEntry();
        }

        if(selectedEntry != null) {
            this.selectEntry();
        }

        this.leftKey = sendButton;
    }

    public final void paint(ScaledGraphics g) {
        // The parent screen is painted first so the panel lies over it.
        if(this.subScreen != null) {
            this.subScreen.paint(g);
        }

        MainCanvas.resetViewport(g);
        // The frame reaches 10 px past each side and tileSize + 6 px above, to hold the title.
        int panelX = this.x - 10;
        int panelY = this.y - MainCanvas.tileSize - 6;
        int panelWidth = this.width + 20;
        int panelHeight = this.height + MainCanvas.tileSize + 12;
        int drawW = panelWidth;
        int drawY = panelY;
        int drawX = panelX;
        ScaledGraphics g2 = g;
        // framed background
        g.setColor(-13232632);
        g2.fillRect(drawX, drawY, drawW, panelHeight);
        g2.setColor(-4760043);
        g2.fillRect(drawX + 1, drawY + 1, drawW - 2, panelHeight - 2);
        g2.setColor(-13232632);
        g2.fillRect(drawX + 2, drawY + 2, drawW - 4, panelHeight - 4);
        // Counts of 32 px background tiles across and down the inner area.
        int cols = (drawW - 6) / 32;
        int rows = (panelHeight - 6) / 32;

        if (panelHeight % 2 != 0) {
            ++panelHeight;
        }

        // The last column and row are pinned to the right and bottom edges, overlapping the tile
        // before them so the tiles end flush; drawW 200 gives cols 6, with columns 0..5 at 32 px
        // steps and column 6 at drawX + drawW - 35.
        for (int col = 0; col <= cols; ++col) {
            for (int row = 0; row <= rows; ++row) {
                if (col == cols) {
                    if (row == rows) {
                        g2.drawScaledImage(BaseScreen.images[15], drawX - 3 + drawW - 32, drawY - 3 + panelHeight - 32, 0);
                    } else {
                        g2.drawScaledImage(BaseScreen.images[15], drawX - 3 + drawW - 32, drawY + 3 + (row << 5), 0);
                    }
                } else if (row == rows) {
                    g2.drawScaledImage(BaseScreen.images[15], drawX + 3 + (col << 5), drawY - 3 + panelHeight - 32, 0);
                } else {
                    g2.drawScaledImage(BaseScreen.images[15], drawX + 3 + (col << 5), drawY + 3 + (row << 5), 0);
                }
            }
        }

        MainCanvas.resetViewport(g2);
        // Clips to the body below the title band, where a divider strip is tiled.
        g2.setClip(drawX + 3, drawY + 10 + MainCanvas.tileSize + MainCanvas.tileSize / 2, drawW - 6, panelHeight - 16 - MainCanvas.tileSize - MainCanvas.tileSize / 2 + 3);
        for (int col = 1; col < cols + 1; ++col) {
            g2.drawScaledImage(BaseScreen.images[16], drawX + 1 + (col << 5), drawY + 13 + MainCanvas.tileSize, 0);
        }

        MainCanvas.resetViewport(g2);
        int itemX = this.x + this.listOffsetX;
        int currentY = this.y + this.offsetY;
        int idx;
        if (entries.size() > 0 && selectedEntry != null) {
            // Left arrow when tabs are hidden before the window; when hasUpArrow is set it
            // switches source rows every 3 ticks, so it blinks.
            if (this.firstVisibleIndex > 0) {
                g.drawImageRegion(BaseScreen.images[13], 0, this.hasUpArrow && MainCanvas.tickCounter % 6 < 3 ? 16 : 0, 13, 8, 6, itemX - 6, currentY + (this.offsetY << 1), 3);
            }

            g.setFont(BaseScreen.palette[7]);

            // conversation tabs left of the selected one
            for (idx = this.firstVisibleIndex; idx < selectedIndex; ++idx) {
                ChatEntry tabEntry = (ChatEntry) entries.get(idx);
                boolean alerting = tabEntry.alerting;
                g.drawImageRegion(BaseScreen.images[17], 0, 0, 32, 32, 2, itemX, currentY - 15, 0);
                // An alerting tab shows its highlight on one tick in ten.
                if (alerting && MainCanvas.tickCounter % 10 == 0) {
                    g.drawImageRegion(BaseScreen.images[10], 0, 0, 32, 32, 2, itemX, currentY - 15, 0);
                }

                FontSet.regularFont.drawString(g, shortNames[idx], itemX + this.itemHeight / 2 + 2, currentY + this.itemHeight / 2 - 7, 2);
                // Each tab on the left takes one row height less 1 px, and the selected tab starts
                // where they end.
                itemX += this.itemHeight - 1;
            }

            // The selected tab starts where the left tabs end; update's hit test reads this value.
            this.listX = itemX;
            itemX += this.listWidth - 1;

            // conversation tabs right of the selected one
            for (idx = this.lastVisibleIndex - 1; idx >= selectedIndex + 1; --idx) {
                ChatEntry tabEntry = (ChatEntry) entries.get(idx);
                // Tabs are drawn from last to first, so each position comes from its distance to
                // the selection rather than from a running x.
                int bx = itemX + (idx - selectedIndex - 1) * (this.itemHeight - 1);
                boolean alerting = tabEntry.alerting;
                g.drawScaledImage(BaseScreen.images[17], bx, currentY - 15, 0);
                if (alerting && MainCanvas.tickCounter % 10 == 0) {
                    g.drawScaledImage(BaseScreen.images[10], bx, currentY - 15, 0);
                }

                FontSet.regularFont.drawString(g, shortNames[idx], bx + this.itemHeight / 2, currentY + this.itemHeight / 2 - 7, 2);
            }

            if (this.lastVisibleIndex < entries.size()) {
                g.drawImageRegion(BaseScreen.images[13], 0, this.hasDownArrow && MainCanvas.tickCounter % 6 < 3 ? 24 : 8, 13, 8, 6, itemX + 7, currentY + (this.offsetY << 1), 3);
            }

            // Simplifies to y - 13: the selected tab's background sits just above the tab row.
            int panelY2 = this.y - MainCanvas.tileSize - 6 + 13 + MainCanvas.tileSize - 20;
            int panelWidth2 = this.listWidth;
            int panelY3 = panelY2;
            int panelX2 = this.listX;
            g2 = g;
            // End caps at both ends with strip tiles between; a listWidth under 32 draws only the
            // left cap.
            for (int col = 0; col <= panelWidth2 / 32; ++col) {
                if (col == 0) {
                    g2.drawScaledImage(BaseScreen.images[9], panelX2, panelY3, 0);
                } else if (col == panelWidth2 / 32) {
                    g2.drawImageRegion(BaseScreen.images[9], 0, 0, 32, 32, 2, panelX2 + panelWidth2 - 32, panelY3, 0);
                } else {
                    g2.drawScaledImage(BaseScreen.images[16], panelX2 + (col << 5), panelY3, 0);
                }
            }

            String title;
            // A title that would overflow the selected tab is cut and ends in "..". The cut is
            // held to the name's length.
            if(FontSet.regularFont.stringWidth(selectedEntry.name) < this.listWidth - 4) {
                title = selectedEntry.name;
            } else {
                // Since - binds tighter than <<, this keeps (nameLength - 1) * 2 characters: 8 for
                // the default 5, 6 for 4, and never more than the name has.
                title = new StringBuffer().append(selectedEntry.name.substring(0, Math.min(selectedEntry.name.length(), this.nameLength - 1 << 1))).append("..").toString();
            }

            FontSet.regularFont.drawString(g, title, this.listX + this.listWidth / 2, currentY + this.itemHeight / 2 - 7, 2);
            currentY += this.itemHeight;
            // Type 0 conversations keep 17 px free for the input box on key devices; pointer
            // devices keep 3 px.
            int bottomMargin = selectedEntry.type == 0 ? 17 : 0;

            if (MainCanvas.pointerEnabled) {
                bottomMargin = 3;
            }

            // Clip first, then shift up by the scroll position, so each message is drawn at its
            // fixed row y and the clip shows the visible part.
            g.setClip(this.x, currentY, this.width, this.height - this.itemHeight - 7 - bottomMargin);
            g.translate(0, -this.scrollState.position);
            // Starts two rows above the first visible one; position 70 with itemWidth 14 gives
            // rows 3 to 18 with 15 visibleRows.
            this.scrollRow = this.scrollState.position / MainCanvas.itemWidth - 2;
            if (this.scrollRow < 0) {
                this.scrollRow = 0;
            }

            this.lastScrollRow = this.scrollRow + this.visibleRows;

            for (idx = this.scrollRow; idx <= this.lastScrollRow; ++idx) {
                if (idx < selectedEntry.messages.size() && idx >= 0) {
                    TextBlock block = (TextBlock) selectedEntry.messages.get(idx);
                    // Style 1 lines, which sending adds for the user's own text, are bold and
                    // placed from the right edge; the rest are placed from the left.
                    if (block.style == 1) {
                        FontSet.boldFont.drawString(g, block.text, this.x + this.width - this.offsetY, currentY + 2 + idx * MainCanvas.itemWidth, 1);
                    } else {
                        FontSet.wrapFont.drawString(g, block.text, this.x + this.offsetY, currentY + 2 + idx * MainCanvas.itemWidth, 0);
                    }
                }
            }

            // Drops the translation and clip before the indicator and buttons are drawn in screen
            // coordinates.
            MainCanvas.resetViewport(g);
            if (this.scrollState.max > 0) {
                this.scrollBar.drawIndicator(g);
            }

            if (selectedEntry.type == 0 && !MainCanvas.pointerEnabled) {
                selectedEntry.chatBox.paint(g);
            }
        }

        Constants.drawTitle(g, this.x + this.width / 2, this.y - MainCanvas.tileSize + 9, FontSet.regularFont, Strings.chatTitle);
        // The close button is drawn only for pointer input; key devices get the softkey bar from
        // super.paint instead.
        if (closeButton != null && MainCanvas.pointerEnabled) {
            closeButton.paint(g);
        }

        cancelButton.paint(g);
        if (!MainCanvas.pointerEnabled) {
            super.paint(g);
        }
    }

    public final void update() {
        if(this.subScreen != null) {
            this.subScreen.update();
        }

        // On pointer devices the drag scroller owns the position, and it is copied into
        // scrollState so paint reads a single value.
        if (MainCanvas.pointerEnabled) {
            this.chatScroll.update();
            this.scrollState.position = this.chatScroll.displayOffset;
        }

        // close pressed
        if (closeButton != null && MainCanvas.pointerEnabled
                && refreshKey(closeButton)) {
            // The release flag is cleared before the button fires.
            MainCanvas.pointerReleased[0] = false;
            closeButton.trigger();
        }

        // cancel pressed
        if (cancelButton != null && MainCanvas.pointerEnabled
                && refreshKey(cancelButton)) {
            MainCanvas.pointerReleased[0] = false;
            cancelButton.trigger();
        }

        if (!MainCanvas.pointerEnabled && MainCanvas.consumeKeyPress(13)
                && closeButton != null) {
            closeButton.trigger();
        }

        // Recomputed every frame: any alerting conversation outside [first, last) lights the arrow
        // on its side.
        this.hasUpArrow = false;
        this.hasDownArrow = false;
        int i;
        if (entries.size() > 0 && selectedEntry != null) {
            for (i = 0; i < entries.size(); i++) {
                if (i < this.firstVisibleIndex || i >= this.lastVisibleIndex) {
                    ChatEntry entry = (ChatEntry) entries.get(i);
                    if (entry.alerting) {
                        if (i < this.firstVisibleIndex) {
                            this.hasUpArrow = true;
                        } else {
                            this.hasDownArrow = true;
                        }
                    }
                }
            }

            if (entries.size() == 0) {
                selectedIndex = 0;
            }

            if (this.scrollState.max > 0) {
                this.scrollBar.setIndicatorLength(this.scrollState.position, this.scrollState.max);
            }

            if (MainCanvas.pointerEnabled) {
                this.chatScroll.animate();
            } else {
                // Two steps per frame make the smooth scroll move twice as fast.
                this.scrollState.step();
                this.scrollState.step();
            }

            if (selectedEntry.type == 0) {
                if (!MainCanvas.pointerEnabled) {
                    selectedEntry.chatBox.update();
                }

                // On pointer devices the chat box runs only after cancel has set sendPending.
                if (MainCanvas.pointerEnabled && this.sendPending == true) {
                    selectedEntry.chatBox.update();
                }
            }
        } else if (selectedEntry == null && entries.size() > 0) {
            selectedIndex = 0;
            selectedEntry = (ChatEntry) entries.get(selectedIndex);
            this.selectEntry();
        }

        // left/right switches the conversation, up/down scrolls the messages
        if (entries.size() > 0 && selectedEntry != null) {
            int previousIndex = selectedIndex;

            // Left stops at 0, but right past the end wraps: with 3 entries, index 2 becomes 3,
            // which clampIndex turns into 0.
            if (MainCanvas.keyDown[4]) {
                if (selectedIndex != 0) {
                    --selectedIndex;
                }

                MainCanvas.releaseKey(4);
            } else if (MainCanvas.keyDown[6]) {
                ++selectedIndex;
                MainCanvas.releaseKey(6);
            }

            selectedIndex = clampIndex(selectedIndex,
                    entries.size() - 1, true);
            // One row up or down per press, held within 0..max.
            if (MainCanvas.keyDown[2]) {
                this.scrollState.target -= MainCanvas.itemWidth;
                if (this.scrollState.target < 0) {
                    this.scrollState.target = 0;
                }

                MainCanvas.releaseKey(2);
            } else if (MainCanvas.keyDown[8]) {
                this.scrollState.target += MainCanvas.itemWidth;
                if (this.scrollState.target > this.scrollState.max) {
                    this.scrollState.target = this.scrollState.max;
                }

                MainCanvas.releaseKey(8);
            }

            // selectEntry runs only on a real change, because it clears the input box and resets
            // the scroll.
            if (previousIndex != selectedIndex) {
                this.selectEntry();
            }
        }

        // Key 5 fires the chat input button when the box's text is not null.
        if (MainCanvas.consumeKeyPress(5) && selectedEntry != null && selectedEntry.chatBox.getText() != null) {
            chatInput.trigger();
        }

        // A tap on the tab row picks a tab by its x; the selection moves only when the result
        // differs, and only then is the tap consumed.
        if (entries.size() > 0 && selectedEntry != null && MainCanvas.pointerActive[0]) {
            int panelX = this.x;
            int panelY = this.y;
            int rowStart = panelX + this.listOffsetX;
            int rowEnd = rowStart + (this.itemSpacing - 1) * (this.itemHeight - 1)
                    + this.listWidth;
            int targetIndex = selectedIndex;
            if (MainCanvas.isPointerHit(this.x, panelY, this.width,
                    this.itemHeight, 0)) {
                if (MainCanvas.pointerX[0] < this.listX
                        && MainCanvas.pointerX[0] > rowStart) {
                    // Left of the selected tab: Java division truncates toward zero, so with 19 px
                    // tabs and listX 100, x 90 gives 0 - 1 = one tab back and x 75 gives -1 - 1 =
                    // two back.
                    targetIndex = selectedIndex
                            + (MainCanvas.pointerX[0] - this.listX)
                            / (this.itemHeight - 1) - 1;
                } else if (MainCanvas.pointerX[0] > this.listX
                        + this.listWidth
                        && MainCanvas.pointerX[0] < rowEnd) {
                    // Right of the selected tab: x 5 px past its end gives 0 + 1 = the next tab.
                    targetIndex = selectedIndex
                            + (MainCanvas.pointerX[0]
                            - this.listX - this.listWidth)
                            / (this.itemHeight - 1) + 1;
                } else if (MainCanvas.pointerX[0] < rowStart) {
                    // A tap beyond either end of the row jumps a whole row of tabs.
                    targetIndex = selectedIndex - this.itemSpacing;
                } else if (MainCanvas.pointerX[0] > rowEnd) {
                    targetIndex = selectedIndex + this.itemSpacing;
                }
            }

            // Unlike key moves, taps do not wrap; they stop at the first or last conversation.
            int clamped = clampIndex(targetIndex, entries.size() - 1,
                    false);
            if (clamped != selectedIndex) {
                selectedIndex = clamped;
                this.selectEntry();
                MainCanvas.pointerActive[0] = false;
            }
        }
        super.update();
    }

    public final boolean onKey(int n) {
        if (entries.size() > 0 && selectedEntry != null) {
            // A type 0 conversation's input box gets the key first. super.onKey runs
            // only if the box does not use it.
            return (selectedEntry.type == 0 && selectedEntry.chatBox.handleKey(n)) ? true : super.onKey(n);
        }
        return super.onKey(n);
    }

    /**
     * Tab labels are the first four characters of each name; shorter names are kept whole.
     */
    private static void buildShortNames() {
        shortNames = new String[entries.size()];

        for (int i = 0; i < shortNames.length; i++) {
            ChatEntry entry = (ChatEntry) entries.get(i);
            if (entry.name.length() <= 4) {
                shortNames[i] = entry.name;
            } else {
                shortNames[i] = entry.name.substring(0, 4);
            }
        }
    }

    /**
     * Moves down by scrollAmount rows only when the view is already within a quarter height of the
     * bottom; height 200 and max 300 scroll from 260 (260 + 50 > 300) but not from 200. The
     * pointer path also needs a maximum above 0.
     */
    public final void scroll(int scrollAmount) {
        if (MainCanvas.pointerEnabled) {
            this.chatScroll.maxOffset = selectedEntry.scrollMax;
            if (this.chatScroll.displayOffset + this.height / 4 > this.chatScroll.maxOffset && this.chatScroll.maxOffset > 0) {
                DragScroller scroller = this.chatScroll;
                scroller.offset += MainCanvas.itemWidth * scrollAmount;
            }
        } else {
            this.scrollState.max = selectedEntry.scrollMax;
            if (this.scrollState.position + this.height / 4 > this.scrollState.max) {
                SmoothScroller scroll = this.scrollState;
                scroll.target += MainCanvas.itemWidth * scrollAmount;
            }
        }
    }

    /**
     * Sets softkeys, clears the alert, moves the scroll to the end and re-centres the tab window
     * for the current selectedIndex.
     */
    private void selectEntry() {
        selectedEntry = (ChatEntry) entries.get(selectedIndex);
        if (this.leftKey == null) {
            this.leftKey = sendButton;
        }

        // Only type 0 conversations take input; on key devices the centre key sends and the right
        // key comes from the chat box.
        if (selectedEntry.type == 0) {
            selectedEntry.chatBox.setText("");
            if (!MainCanvas.pointerEnabled) {
                selectedEntry.chatBox.activate();
                centerKey = chatInput;
                super.rightKey = selectedEntry.chatBox.getButton();
            }
        } else {
            byte entryType = selectedEntry.type;
            centerKey = null;
            super.rightKey = null;
        }

        // Opening a conversation ends its alert.
        if (selectedEntry.alertTimer > 0) {
            selectedEntry.alertTimer = -1;
            selectedEntry.alerting = false;
        }

        int scrollStart;
        // The range starts a quarter height above the end, never below 0, and the target is the
        // end; scrollMax 300 and height 200 give 250.
        if (selectedEntry.scrollMax > 0) {
            scrollStart = selectedEntry.scrollMax - this.height / 4;
            if (scrollStart < 0) {
                scrollStart = 0;
            }

            if (MainCanvas.pointerEnabled) {
                this.chatScroll.maxOffset = selectedEntry.scrollMax;
                this.chatScroll.offset = selectedEntry.scrollMax;
            } else {
                this.scrollState.setRange(selectedEntry.scrollMax, scrollStart);
                this.scrollState.target = selectedEntry.scrollMax;
            }
        } else if (!MainCanvas.pointerEnabled) {
            this.scrollState.setRange(0, 0);
        } else {
            this.chatScroll.maxOffset = 0;
            this.chatScroll.offset = 0;
        }

        this.firstVisibleIndex = selectedIndex - this.itemSpacing / 2;
        if (this.firstVisibleIndex < 0) {
            this.firstVisibleIndex = 0;
        }

        this.lastVisibleIndex = this.firstVisibleIndex + this.itemSpacing;
        // Near the end of the list the window shifts back to stay full: 6 slots, 8 entries and
        // index 7 give 4..10, then 8, and first becomes 2, so tabs 2 to 7 show.
        if (this.lastVisibleIndex > entries.size()) {
            this.lastVisibleIndex = entries.size();
            this.firstVisibleIndex = this.lastVisibleIndex - this.itemSpacing;
            if (this.firstVisibleIndex < 0) {
                this.firstVisibleIndex = 0;
            }
        }

        buildShortNames();
    }

    /**
     * Below 0 gives 0, or the limit when cycling; above the limit gives the limit, or 0 when
     * cycling. With limit 4, -1 cycles to 4 and 5 to 0.
     */
    private static int clampIndex(int value, int limit, boolean cycle) {
        if(value < 0) {
            if(!cycle) {
                return 0;
            }

            value = limit;
        } else {
            if(value <= limit) {
                return value;
            }

            if(cycle) {
                return 0;
            }

            value = limit;
        }

        return value;
    }

    /**
     * Names must match exactly; the content goes in prefixed by the time, and an empty content
     * adds nothing.
     */
    public final void addEntry(String user, String time, String content, byte entryType, boolean focus) {
        int t;
        ChatEntry e;
        // An existing conversation just gets the line and, with focus, the selection; the tab
        // window and labels stay as they are.
        for (t = 0; t < entries.size(); t++) {
            e = (ChatEntry) entries.get(t);
            if (e.name.compareTo(user) == 0) {
                if (focus) {
                    selectedIndex = t;
                }

                if (content.length() > 0) {
                    e.addText(new StringBuffer().append(time).append(content).toString(), user);
                }
                return;
            }
        }

        // A new type 0 conversation opens with a header line of the name prefix and the user.
        e = new ChatEntry(user, entryType);
        if (entryType == 0) {
            e.addText(new StringBuffer().append(Strings.namePrefix).append(user).toString(), user);
        }

        if (content.length() > 0) {
            e.addText(new StringBuffer().append(time).append(content).toString(), user);
        }

        entries.add(e);
        buildShortNames();
        this.firstVisibleIndex = selectedIndex - this.itemSpacing / 2;
        if (this.firstVisibleIndex < 0) {
            this.firstVisibleIndex = 0;
        }

        this.lastVisibleIndex = this.firstVisibleIndex + this.itemSpacing;
        if (this.lastVisibleIndex > entries.size()) {
            this.lastVisibleIndex = entries.size();
            this.firstVisibleIndex = this.lastVisibleIndex - this.itemSpacing;
            if (this.firstVisibleIndex < 0) {
                this.firstVisibleIndex = 0;
            }
        }

        // leftKey must already be set here, as refreshSelection or selectEntry do; with two or
        // more conversations it opens the options menu.
        if (entries.size() > 1) {
            this.leftKey.text = Strings.labelOptions;
        }

        // Focus selects the new last entry after the window was computed for the old selection.
        if (focus) {
            selectedIndex = entries.size() - 1;
        }
    }

    /**
     * Only the index changes, at the first match; selectedEntry stays until selectEntry runs.
     */
    public static void selectByName(String user) {
        for (int t = 0; t < entries.size(); t++) {
            ChatEntry e = (ChatEntry) entries.get(t);
            if (e.name.compareTo(user) == 0) {
                selectedIndex = t;
                break;
            }
        }
    }

    /**
     * Each conversation keeps its newest 80 lines; 95 lines lose the 15 oldest from the front.
     */
    public static void trimEntries() {
        for (int t = 0; t < entries.size(); t++) {
            ChatEntry e = (ChatEntry) entries.get(t);
            int limit = e.messages.size();
            if (limit > 80) {
                for (int count = 0; count < limit - 80; ++count) {
                    e.messages.removeAt(0);
                }

                e.clear();
            }
        }
    }

    public final void onDraw(ScaledGraphics g, int index, int x, int y, Object icon) {
    }

    /**
     * Code 0 reads selectedEntry without a null check, so it needs a selected conversation.
     */
    public final void onEvent(int type, Object sender) {
        ChatEntry selected;
        switch (type) {
            case 0:
                selected = selectedEntry;
                String input = "";
                if (selected.chatBox != null) {
                    input = selected.chatBox.getText();
                }

                if (input.length() > 0) {
                    // Input is wrapped to the message area's width less its insets and stored as
                    // style 1 lines, then the view scrolls by the number of wrapped lines.
                    String[] parts = FontSet.wrapFont.wrap(input, MainCanvas.battle.width - (MainCanvas.battle.offsetY << 1) - 8);
                    TextBlock[] blocks = ChatEntry.parse(parts, (byte) 1);
                    if (blocks != null) {
                        for (int i = 0; i < blocks.length; ++i) {
                            selected.messages.add(blocks[i]);
                        }
                    }

                    selected.clear();
                    if (selectedEntry != null && selectedEntry == selected) {
                        MainCanvas.battle.scroll(parts.length);
                    }

                    // The packet carries the recipient's name and the unwrapped text; failures are
                    // ignored, so the line stays shown even if sending fails.
                    PacketSender packetSender = PacketSender.getInstance();
                    String recipient = selected.name;
                    RecordBuffer packet = PacketSender.createPacket((byte) -73);

                    try {
                        packet.getWriter().writeUTF(recipient);
                        packet.getWriter().writeUTF(input);
                        packetSender.connection.send(packet);
                        packet.close();
                    } catch (Exception ignored) {
                    }
                }

                // The box is cleared and sendPending reset even when the input was empty.
                if (selected.chatBox != null) {
                    selected.chatBox.setText("");
                }

                this.sendPending = false;
                return;
            // With several conversations this opens a Delete (2) and Close (3) menu; with one it
            // closes at once.
            case 1:
                if (entries.size() > 1) {
                    ItemList menu = new ItemList();
                    Button delete = new Button(Strings.labelDelete, this, 2);
                    Button exit = new Button(Strings.labelClose, this, 3);
                    menu.add(delete);
                    menu.add(exit);
                    MainCanvas.animations.show(menu);
                    return;
                }
                this.closing = false;
                this.subScreen.show();
                this.subScreen = null;
                return;
            // After removal the index steps back one unless it is 0: deleting index 2 of 3 selects
            // index 1.
            case 2:
                if (selectedIndex >= 0 && selectedIndex < entries.size()) {
                    selected = (ChatEntry) entries.get(selectedIndex);
                    if (selected != null) {
                        entries.removeAt(selectedIndex);
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        }

                        // An empty list leaves no selection, and the right softkey becomes the
                        // close button.
                        if (entries.size() == 0) {
                            selectedEntry = null;
                            this.leftKey = null;
                            centerKey = null;
                            super.rightKey = closeButton;
                        } else {
                            this.selectEntry();
                        }
                    }

                    // With one conversation left, the left key is labelled OK again.
                    if (entries.size() == 1) {
                        this.leftKey.text = Strings.labelOk;
                        return;
                    }
                }
                return;
            // Shows the parent and drops the reference, so later paint and update calls skip it.
            case 3:
                this.closing = false;
                this.subScreen.show();
                this.subScreen = null;
                return;
            // Cancel resets the input box and lets pointer devices keep updating it.
            case 4:
                selectedEntry.chatBox.reset();
                this.sendPending = true;
                break;
            default:
                break;
        }
    }
}

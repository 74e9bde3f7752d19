/*
 * Shows a modal list of pending notifications over a parent screen. The static items list holds
 * the live queue and allItems a history. addItem, addRequest and addLevelItem append or refresh
 * entries and recompute the visible row window, while init and update prune entries flagged done.
 * Input arrives by pointer through listView or by keys through handleInput; both end in
 * activateItem, which opens a dialog chosen by the entry's requiredLevel and usually removes the
 * entry. GameScreen.goldAmount serves as a shared counter: show zeroes it, additions raise it and
 * activations lower it.
 */
package unnamed;

public final class PopupQueue extends BaseScreen implements Handler {
    /**
     * Row height in pixels used for layout, scroll math and the highlight; set to 34 in the
     * constructor.
     */
    private int itemHeight;
    private int panelWidth;
    /**
     * Rows fitting in the panel plus two extra; firstRow and lastRow span at most this many item
     * indices.
     */
    private int visibleRows;
    private int listHeight;
    private int panelHeight;
    /**
     * Half-open window [firstRow, lastRow) of item indices painted by paint, kept between 0 and
     * items.size().
     */
    private int firstRow;
    private int lastRow;
    private int panelX;
    private int panelY;
    public int selectedIndex;
    /**
     * Index of the focused bottom button in key mode; handleInput clamps it to the button count
     * and layoutButtons resets it to 0.
     */
    private int scrollOffset;
    private int tickCounter;
    private Button closeButton;
    /**
     * Live queue shown in the panel; entries flagged done are removed by init, update and
     * findItem.
     */
    public static ItemList items;
    /**
     * History of entries that stays after they leave items; nothing here ever removes from it.
     */
    public static ItemList allItems = new ItemList((byte)0);
    private static ItemList buttons;
    private SmoothScroller scrollState;
    private Scroller listView;
    private BaseScreen parent;
    private int buttonX;
    private int buttonGap;

    public PopupQueue() {
        scrollState = new SmoothScroller();
        listView = new Scroller();
        new Button(Strings.allowLabel, this, 2, 0, 0);
        new Button(Strings.blockLabel, this, 2, 0, 0);
        itemHeight = 34;
        // Three quarters of the screen width, capped at 180: a width of 320 gives 180, one of 176
        // gives 132.
        panelWidth = code.main.MainCanvas.screenWidth / 4 * 3;
        if (panelWidth > 180) panelWidth = 180;
    }

    public final void show() {
        super.show();
        // Clears the shared counter each time the popup is shown.
        GameScreen.goldAmount = 0;
    }

    public final void setParent(BaseScreen s) { parent = s; show(); }

    /**
     * Removes done entries, then sizes the panel from the screen. With screenHeight 320 and
     * tileSize 20, (160 - 30) / 34 + 1 gives 4 rows, panelHeight becomes 34 * 4 + 30 = 166, and
     * visibleRows becomes 6. listHeight drops to 0 in pointer mode. The positions set here are
     * read by paint and by the button layout, so init must run before either.
     */
    public final void init() {
        MenuAction item;
        for (int i = 0; i < items.size(); i++) {
            // i-- keeps the index on the entry that shifted into the removed slot.
            if ((item = (MenuAction)items.get(i)).done) { items.remove(item); i--; }
        }
        listHeight = Button.defaultWidth * 3 / 2;
        if (code.main.MainCanvas.pointerEnabled) listHeight = 0;
        visibleRows = (code.main.MainCanvas.screenHeight / 2 - (10 + code.main.MainCanvas.tileSize)) / itemHeight + 1;
        panelHeight = itemHeight * visibleRows + 10 + code.main.MainCanvas.tileSize;
        visibleRows += 2;
        firstRow = 0;
        lastRow = visibleRows;
        if (lastRow > items.size()) lastRow = items.size();
        panelX = code.main.MainCanvas.centerX - panelWidth / 2;
        panelY = code.main.MainCanvas.centerY - panelHeight / 2 - code.main.MainCanvas.tileSize / 2;
        closeButton = new Button("Đóng", this, 0);
        // Centres the close button horizontally and places it just below the panel.
        closeButton.setPosition(panelX + panelWidth / 2 - Button.defaultHeight / 2, panelY + panelHeight + Button.defaultWidth - 3);
        rebuildButtons();
    }

    /**
     * In pointer mode only the cancel button is shown, pinned near the panel's top-right. With
     * keys, a view button is added before it when items exist, both are laid out along the bottom,
     * and cancel becomes the right soft key.
     */
    private void rebuildButtons() {
        buttons.clear();
        Button cancelBtn = new Button(Strings.closeLabel, -1, this);
        if (code.main.MainCanvas.pointerEnabled) {
            cancelBtn.setPosition(panelX + panelWidth - 12, panelY + 10);
            buttons.add(cancelBtn);
        } else {
            if (items.size() > 0) {
                Button infoBtn = new Button(Strings.viewLabel, 1, this);
                buttons.add(infoBtn);
            }
            buttons.add(cancelBtn);
            layoutButtons();
            super.rightKey = cancelBtn;
        }
    }

    /**
     * Places buttons in two columns 20 pixels apart, centred on the panel; a lone button sits at
     * the centre with no gap. Button i goes to column i % 2 and row i / 2, with the grid lifted by
     * (count - 1) / 2 rows. Two buttons therefore share the row at panelY + panelHeight -
     * defaultWidth + 7. With three, the first pair moves up one row and the third is centred on
     * that base row.
     */
    private void layoutButtons() {
        scrollOffset = 0;
        if (buttons.size() > 0) {
            int count;
            if ((count = buttons.size()) == 1) {
                buttonX = panelX + panelWidth / 2;
                buttonGap = 0;
            } else {
                buttonGap = 20;
                buttonX = panelX + panelWidth / 2 - buttonGap / 2 - Button.defaultHeight / 2;
            }
            for (int i = 0; i < count; i++) {
                Button btn = (Button)buttons.get(i);
                if (count == 3 && i == 2) {
                    btn.setPosition(panelX + panelWidth / 2, panelY + panelHeight - Button.defaultWidth - (count - 1) / 2 * (Button.defaultWidth + 5) + 7 + i / 2 * (Button.defaultWidth + 5));
                } else {
                    btn.setPosition(buttonX + i % 2 * (Button.defaultHeight + buttonGap), panelY + panelHeight - Button.defaultWidth - (count - 1) / 2 * (Button.defaultWidth + 5) + 7 + i / 2 * (Button.defaultWidth + 5));
                }
            }
        }
    }

    /**
     * The parent is painted first so the popup sits over it, and none of the popup is drawn unless
     * it is the current screen.
     */
    public final void paint(ScaledGraphics g) {
        if (parent != null) parent.paint(g);
        if (code.main.MainCanvas.currentScreen != this) return;
        code.main.MainCanvas.resetViewport(g);
        String title = Strings.notificationsTitle;
        ScaledGraphics gfx;
        // the frame and its title bar are drawn 24px below panelY
        int top = panelY + 24;
        // The title bar is a 28-pixel strip directly above the frame, filled and then edged with
        // three inset rectangles in Constants.borderColors.
        Constants.drawPanel(g, panelX, top, panelWidth, panelHeight, GameScreen.frameImages[0], false);
        g.setColor(-9751532);
        gfx = g;
        g.fillRect(panelX, top - 28, panelWidth, 28);
        for (int idx = 0; idx < 3; idx++) {
            gfx.setColor(Constants.borderColors[idx]);
            gfx.drawRect(panelX + idx, top - 28 + idx, panelWidth - (idx << 1), 28 - (idx << 1));
        }
        g.drawImageRegion(GameScreen.decorImages[1], 0, 0, 8, 8, 7, panelX + panelWidth + 1, top + 1, 40);
        g.drawImageRegion(GameScreen.decorImages[1], 0, 0, 8, 8, 1, panelX, top + 1, 36);
        g.drawImageRegion(GameScreen.decorImages[1], 0, 0, 8, 8, 0, panelX, top - 28, 20);
        g.drawImageRegion(GameScreen.decorImages[1], 0, 0, 8, 8, 2, panelX + panelWidth + 1, top - 28, 24);
        // Seven 12-pixel tiles plus two end caps form the ribbon behind the title text.
        for (int idx = 0; idx < 7; idx++) {
            g.drawImageRegion(GameScreen.decorImages[5], 0, 25, 12, 25, 0, panelX + panelWidth / 2 - 42 + idx * 12, top - 14, 6);
        }
        g.drawImageRegion(GameScreen.decorImages[5], 0, 0, 12, 25, 0, panelX + panelWidth / 2 - 44, top - 14, 6);
        g.drawImageRegion(GameScreen.decorImages[5], 0, 0, 12, 25, 2, panelX + panelWidth / 2 + 44, top - 14, 10);
        Fonts.titleFont.drawText(g, title, panelX + panelWidth / 2, top - 19, 2, false);
        listView.configure(items.size(), 34, panelX, panelY + 22, panelWidth, panelHeight, true, 1);
        listView.drawAt(g, panelX, panelY + 22, panelWidth, panelHeight);
        int listTop = panelY + code.main.MainCanvas.tileSize + 3;
        MenuAction action;
        if (items.size() > 0) {
            // The highlight is placed from listTop by selectedIndex alone, not shifted by
            // firstRow.
            if (selectedIndex >= 0) Constants.drawHighlight(g, panelX + 5, listTop - 2 + selectedIndex * itemHeight, panelWidth - 8);
            int rowY = listTop + itemHeight * firstRow;
            for (int row = firstRow; row < lastRow; row++) {
                if (row < 0 || row >= items.size()) continue;
                if ((action = (MenuAction)items.get(row)) == null) continue;
                // Icon sheet row by entry type: type 0 uses row 4, 1 uses row 0, 4 uses row 2, 2
                // uses row 6 and 5 uses row 8; other types use row 0. sheetCol also adds 22 to the
                // source y, so the alternate frame is the next sheet row. It shows while
                // tickCounter is 11 to 19; for example, type 4 switches between source y 44 and
                // 66.
                int sheetRow = 0;
                int sheetCol = 0;
                if (action.requiredLevel == 0) sheetRow = 4;
                else if (action.requiredLevel == 1) sheetRow = 0;
                else if (action.requiredLevel == 4) sheetRow = 2;
                if (action.requiredLevel == 2) sheetRow = 6;
                if (action.requiredLevel == 5) sheetRow = 8;
                if (tickCounter > 10) sheetCol = 1;
                g.drawImageRegion(GameScreen.borderImage, 0, sheetRow * 22 + sheetCol * 22, 22, 22, 0, panelX + 7 + 15, rowY + 3, 0);
                FontSet.nameFont.drawString(g, action.iconPath, panelX + 35 + 15, rowY + 1 + 3, 0);
                FontSet.textFont.drawString(g, action.iconSubKey, panelX + 42 + 15, rowY + 13 + 3, 0);
                rowY += itemHeight;
                // A divider is drawn under every row except the one for the last item.
                if (row < items.size() - 1) {
                    g.setColor(-4100082);
                    g.fillRect(panelX + 5, panelY + code.main.MainCanvas.tileSize + (row + 1) * itemHeight, panelWidth - 8, 1);
                }
            }
        } else {
            FontSet.textFont.drawString(g, Strings.noNotificationsText, panelX + panelWidth / 2, listTop + 3, 2);
        }
        code.main.MainCanvas.resetViewport(g);
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button btn = (Button)buttons.get(i);
                btn.renderAt(g, btn.posX, btn.posY);
            }
        }
        // The close button is painted only in pointer mode.
        if (code.main.MainCanvas.pointerEnabled) closeButton.paint(g);
    }

    /**
     * tickCounter cycles from 0 to 19 and drives the icon blink in paint. While the popup is
     * current, the parent keeps updating underneath it.
     */
    public final void update() {
        tickCounter = (tickCounter + 1) % 20;
        MenuAction item;
        if (code.main.MainCanvas.currentScreen == this) parent.update();
        if (code.main.MainCanvas.consumeKeyPress(13)) closeButton.trigger();
        if (closeButton != null && code.main.MainCanvas.pointerEnabled && refreshKey(closeButton)) {
            // Clearing pointerReleased[0] consumes the release before the button runs.
            code.main.MainCanvas.pointerReleased[0] = false;
            closeButton.trigger();
        }
        PopupQueue self = this;
        listView.updateTouch();
        // A tap that is not part of a fling first selects a row; tapping the already selected row
        // activates it.
        if (code.main.MainCanvas.pointerActive[0] && listView.selectedIndex != -1 && !listView.wasFlinging) {
            if (selectedIndex != listView.selectedIndex) selectedIndex = listView.selectedIndex;
            else self.activateItem(false, (MenuAction)items.get(selectedIndex));
        }
        listView.animate();
        Button btn;
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (self.refreshKey(btn = (Button)buttons.get(i))) {
                    code.main.MainCanvas.pointerReleased[0] = false;
                    if (btn != null) btn.trigger();
                }
            }
        }
        // The scroll position is sampled before super.update, so a change made there triggers the
        // window recalculation below.
        int prevScroll = scrollState.position;
        super.update();
        int prevCount = items.size();
        for (int i = 0; i < items.size(); i++) {
            if ((item = (MenuAction)items.get(i)).done) { items.remove(item); i--; }
        }
        // After pruning, an out-of-range selection resets to -1 (nothing selected) in pointer mode
        // or to 0 with keys.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            if (code.main.MainCanvas.pointerEnabled) selectedIndex = -1;
            else selectedIndex = 0;
        }
        if (scrollState.position != prevScroll || prevCount != items.size()) {
            // Example: position 70 gives firstRow 2 and lastRow 8; with 5 items lastRow becomes 5
            // and firstRow -1, then 0.
            firstRow = scrollState.position / itemHeight;
            lastRow = firstRow + visibleRows;
            if (lastRow > items.size()) { lastRow = items.size(); firstRow = lastRow - visibleRows; }
            if (firstRow < 0) firstRow = 0;
        }
    }

    /**
     * Keys 2 and 8 move the selection with wrap-around. The scroll target puts the selected row at
     * a fixed offset: index 3 with panelHeight 166, tileSize 20 and listHeight 0 gives 102 - 63 =
     * 39.
     */
    public final void handleInput() {
        super.handleInput();
        if (items.size() > 0) {
            if (code.main.MainCanvas.consumeKeyPress(2)) { --selectedIndex; code.main.MainCanvas.releaseKey(2); }
            else if (code.main.MainCanvas.consumeKeyPress(8)) { ++selectedIndex; code.main.MainCanvas.releaseKey(8); }
            selectedIndex = clampIndex(selectedIndex, items.size() - 1, true);
            SmoothScroller s;
            s = scrollState;
            int target = selectedIndex * itemHeight - (panelHeight / 2 - code.main.MainCanvas.tileSize - listHeight);
            SmoothScroller smooth = s;
            s.origin = 0;
            smooth.target = target;
        } else if (buttons.size() > 1) {
            buttons.clear();
            buttons.add(new Button(Strings.closeLabel, -1, this));
            layoutButtons();
            selectedIndex = 0;
        }
        Button btn;
        if (buttons != null) {
            int count = buttons.size();
            if (!code.main.MainCanvas.pointerEnabled && count > 0) {
                int prevOffset = scrollOffset;
                if (code.main.MainCanvas.consumeKeyPress(4)) { scrollOffset--; code.main.MainCanvas.releaseKey(4); }
                else if (code.main.MainCanvas.consumeKeyPress(6)) { scrollOffset++; code.main.MainCanvas.releaseKey(6); }
                // Keys 4 and 6 move the focused button without wrapping.
                scrollOffset = clampIndex(scrollOffset, count - 1, false);
                if (prevOffset != scrollOffset) {
                    for (int i = 0; i < count; i++) btn = (Button)buttons.get(i);
                }
            }
        }
        // Key 5 activates the selected entry while the focused button index is in range. If the
        // pointer hit test on the panel's right 30-pixel strip succeeds, the entry is only flagged
        // done and is dropped at the next prune.
        if (code.main.MainCanvas.consumeKeyPress(5) && buttons != null && scrollOffset < buttons.size() && items.size() > 0) {
            selectedIndex = clampIndex(selectedIndex, items.size() - 1, false);
            boolean pressed = false;
            if (code.main.MainCanvas.isPointerHit(panelX + panelWidth - 30, panelY + code.main.MainCanvas.tileSize, 30, panelHeight - code.main.MainCanvas.tileSize, 0) && selectedIndex >= 0) {
                pressed = true;
            }
            activateItem(pressed, (MenuAction)items.get(selectedIndex));
        }
    }

    /**
     * With z set, the entry is only flagged done. Otherwise the shared counter drops by one but
     * never below 0, and requiredLevel picks the response. Types 1, 4, 8 and 2 remove the entry at
     * once; types 0, 5 and 3 leave it queued; type 0 starts a battle named by iconPath. Unknown
     * types do nothing further.
     */
    public final void activateItem(boolean z, MenuAction item) {
        if (z) {
            item.done = true;
            return;
        }
        if (GameScreen.goldAmount > 0) {
            GameScreen.goldAmount--;
        }
        switch (item.requiredLevel) {
            case 0:
                code.main.MainCanvas.startBattle(item.iconPath, "");
                code.main.MainCanvas.dismissOverlayAndAnimations();
                return;
            case 1: {
                String s;
                s = new StringBuffer().append(item.iconPath).append(Strings.noticeSuffix).toString();
                Button h2;
                h2 = new Button(Strings.acceptLabel, item, 1, "1");
                code.main.MainCanvas.showSingleButtonDialog(s, h2);
                items.remove(item);
                return;
            }
            case 4:
                ItemList h2;
                (h2 = new ItemList((byte)0)).add(new Button(Strings.acceptLabel, item, 4, 1, 0));
                h2.add(new Button(Strings.laterLabel, item, 6, 0, 0));
                // The dialog text carries the level stored in item.x by addLevelItem.
                code.main.MainCanvas.showListDialog(new StringBuffer().append(item.iconPath).append(Strings.levelPrefix).append(item.x).append(" ").append(Strings.levelUnit).append(".").toString(), h2);
                items.remove(item);
                return;
            case 8:
                // DetailScreen reads its data from these statics, so they must be set before
                // setParent opens it.
                DetailScreen.hp = item.cost;
                DetailScreen.extra = item.monster;
                DetailScreen.payload = item.firstText;
                DetailScreen.detail = item.secondText;
                DetailScreen.getInstance().setParent(code.main.MainCanvas.playScreen);
                items.remove(item);
                return;
            case 5: {
                ItemList h3;
                (h3 = new ItemList((byte)0)).add(new Button(Strings.acceptLabel, item, 5));
                h3.add(new Button(Strings.closeLabel, item, 7));
                code.main.MainCanvas.showListDialog(new StringBuffer().append(item.iconPath).append(Strings.offerSuffix).toString(), h3);
                return;
            }
            case 3: {
                ItemList h4;
                (h4 = new ItemList((byte)0)).add(new Button(Strings.acceptLabel, item, 3, 0, 0));
                h4.add(new Button(Strings.declineLabel, item, 3, 0, 0));
                h4.add(new Button(Strings.closeLabel, -1));
                code.main.MainCanvas.showListDialog(new StringBuffer().append(item.iconPath).append(Strings.choiceSuffix).toString(), h4);
                return;
            }
            case 2: {
                String v;
                v = new StringBuffer().append(Strings.confirmPrefix).append(" ").append(item.iconPath).append(" ").append(Strings.confirmSuffix).append(" ?").toString();
                // The profile carries the name to the yes and no buttons, which call back into
                // onEvent with action 1 or 2.
                PlayerProfile profile;
                (profile = new PlayerProfile()).title = item.iconPath;
                code.main.MainCanvas.showConfirmDialog(v, new Button(Strings.yesLabel, this, 1, profile), new Button(Strings.noLabel, this, 2, profile));
                items.remove(item);
                return;
            }
            default: return;
        }
    }

    // drops items marked done while searching
    public static MenuAction findItem(String name, byte type) {
        // Returns the first live entry with this requiredLevel and exactly this name, or null when
        // none exists.
        for (int i = 0; i < items.size(); i++) {
            MenuAction item;
            if ((item = (MenuAction)items.get(i)).done) {
                items.remove(item);
                i--;
            } else if (item.requiredLevel == type && item.iconPath.compareTo(name) == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same match over the history list; unlike findItem, it removes nothing.
     */
    private static MenuAction findInHistory(String name, byte type) {
        for (int i = 0; i < allItems.size(); i++) {
            MenuAction item;
            if ((item = (MenuAction)allItems.get(i)).requiredLevel == type && item.iconPath.compareTo(name) == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the position in items without pruning, so entries flagged done still count toward
     * the index.
     */
    public static int indexOf(String name, byte type) {
        for (int i = 0; i < items.size(); i++) {
            MenuAction item;
            if ((item = (MenuAction)items.get(i)).requiredLevel == type && item.iconPath.compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new entry is appended and the row window recomputed as in update; for an existing entry,
     * only type 0 gets its label replaced. Entries named Strings.systemName stop there. Others
     * raise the shared counter and reset x to 0. They are recorded in history as a separate copy,
     * except type 0 entries from the system or bot sender; an existing type 0 history entry takes
     * the new label.
     */
    public final void addItem(String name, byte type, String label) {
        MenuAction item;
        if ((item = findItem(name, type)) == null) {
            item = new MenuAction(0, type, name, label);
            items.add(item);
            rebuildButtons();
            firstRow = scrollState.position / this.itemHeight;
            lastRow = firstRow + visibleRows;
            if (lastRow > items.size()) { lastRow = items.size(); firstRow = lastRow - visibleRows; }
            if (firstRow < 0) firstRow = 0;
        } else if (type == 0) {
            item.iconSubKey = label;
        }
        if (name.compareTo(Strings.systemName) != 0) {
            GameScreen.goldAmount++;
            item.x = 0;
            if (type != 0 || name.compareTo(Strings.systemSender) != 0 && name.compareTo(Strings.botSender) != 0) {
                MenuAction saved;
                if ((saved = findInHistory(name, type)) == null) {
                    MenuAction copy = new MenuAction(item.justArrived, item.requiredLevel, item.iconPath, item.iconSubKey);
                    allItems.add(copy);
                    return;
                }
                if (type == 0) saved.iconSubKey = item.iconSubKey;
            }
        }
    }

    public final void addRequest(String name, String label, int number, Monster info, String extraText, String detailText) {
        // Always appends a new entry, even for a repeated name, and the same object also goes into
        // history rather than a copy.
        MenuAction item = new MenuAction(8, name, label, number, info, extraText, detailText);
        items.add(item);
        rebuildButtons();
        firstRow = scrollState.position / itemHeight;
        lastRow = firstRow + visibleRows;
        if (lastRow > items.size()) { lastRow = items.size(); firstRow = lastRow - visibleRows; }
        if (firstRow < 0) firstRow = 0;
        allItems.add(item);
    }

    /**
     * Level entries (type 4) are deduplicated by name. Except for Strings.systemName, every call
     * overwrites their level and amount, while an existing history entry keeps its old values.
     */
    public final void addLevelItem(String name, String label, int level, int amount) {
        MenuAction item;
        if ((item = findItem(name, (byte) 4)) == null) {
            (item = new MenuAction(0, 4, name, label)).spWhenArrived = amount;
            items.add(item);
            rebuildButtons();
            firstRow = scrollState.position / itemHeight;
            lastRow = firstRow + this.visibleRows;
            if (lastRow > items.size()) { lastRow = items.size(); firstRow = lastRow - this.visibleRows; }
            if (firstRow < 0) firstRow = 0;
        }
        if (name.compareTo(Strings.systemName) != 0) {
            GameScreen.goldAmount++;
            item.x = level;
            item.spWhenArrived = amount;
            if (findInHistory(name, (byte) 4) == null) {
                MenuAction copy;
                (copy = new MenuAction(item.justArrived, item.requiredLevel, item.iconPath, item.iconSubKey)).spWhenArrived = amount;
                allItems.add(copy);
            }
        }
    }

    public final void onDraw(ScaledGraphics g, int x, int y, int index, Object data) {}

    /**
     * Action 0 closes the popup by clearing GameScreen.popupState and reshowing the parent.
     * Actions 1 and 2 send the profile's title with a switch value of 1 or 0. Those two and action
     * 3 then dismiss the overlay; other actions do nothing.
     */
    public final void onEvent(int action, Object data) {
        switch (action) {
            case 0:
                GameScreen.popupState = 0;
                parent.show();
                return;
            case 1: {
                PlayerProfile profile = (PlayerProfile) data;
                PacketSender.getInstance().sendSwitch((byte) 2, (short) 0, (short) 1, profile.title);
                break;
            }
            case 2: {
                PlayerProfile profile = (PlayerProfile) data;
                PacketSender.getInstance().sendSwitch((byte) 2, (short) 0, (short) 0, profile.title);
                break;
            }
            case 3:
                break;
            default:
                return;
        }
        code.main.MainCanvas.dismissOverlay();
    }

    // out of range: wraps to 0 when wrap is set, otherwise clamps
    private static int clampIndex(int index, int max, boolean wrap) {
        // With max 4, an index of -1 gives 4 when wrapping and 0 otherwise, and 5 gives 0 when
        // wrapping and 4 otherwise.
        if (index < 0) {
            if (!wrap) {
                return 0;
            }
        } else {
            if (index <= max) {
                return index;
            }
            if (wrap) {
                return 0;
            }
        }
        return max;
    }

    static {
        // Both lists are static, so every PopupQueue instance shares one queue and one button set.
        items = new ItemList((byte)0);
        buttons = new ItemList((byte)0);
    }
}

package unnamed;

import code.main.MainCanvas;

/**
 * Paged cell grid driven by pointer or keys. The shared cursor is Layout.spareIndex, where -1
 * means nothing selected or the header row.
 */
public final class Highlighter extends BaseScreen implements Handler {
    private static Highlighter instance;
    private int originX;
    private int originY;
    private int panelWidth;
    private int contentTop;
    private int cellSize2;
    private int mode;
    private int pageIndex;
    private int barOffset;
    private int scrollOffset;
    private int columnCount;
    private int centerY;
    public int selectedIndex;
    public int classType;
    private int clickMode;
    /**
     * Static, so the chosen tab survives across instances of this screen.
     */
    private static int tabIndex;
    private static int itemIndex;
    public static boolean showHints = false;
    public static boolean fastMode = false;
    private int[] itemCounts;
    private static String[] bagTabNames;
    private static String[] buttonLabels;
    private static String[] tabNames;
    private static String[] bagNames;
    private static String[] bagNames2;
    private static String[] hintLabels;
    private static String[] activeLabels;
    private ActionRecorder inventoryList = new ActionRecorder();
    private ActionRecorder equipList = new ActionRecorder();
    private ActionRecorder skillList = new ActionRecorder();
    private ActionRecorder fourthSlot = new ActionRecorder();
    private ActionRecorder chatList = new ActionRecorder();
    public static boolean canBuy;
    /**
     * -1 means no earlier tap, so the next tap on any index counts as a first tap.
     */
    private int lastSelection = -1;
    private int columns = 7;
    private int anchorX;
    private int anchorY;
    private int contentWidth;
    private int scrollIndex;
    private Scroller itemGrid;
    private Scroller bodyAnim;
    private Scroller rowScrollBar;
    private Scroller listD;
    private boolean fromTop;
    private boolean canEquip;
    private boolean bathing;
    private boolean cancelled;
    private boolean hasHelp;
    private boolean isSelectionValid;
    private boolean dialogOpen;
    private boolean hasScript;
    private boolean flipped;
    private boolean isAlternate;
    private int[][] infoPositions;
    private static Button firstCommand;
    private static Button fiveUnitButton;
    private static Button gaugeSprites;
    public static Button closeButton;
    private static Button backCommand;
    private static Button infoCommand;
    private static Button editItem;
    public static Monster activeEntry;
    private ItemList actionMenu;
    public static String currentItems;
    public static int delayTicks;
    private Scroller costGrid;
    private ItemList itemList2;
    private int columnOffset;
    public static String customTitle;
    private int[] buttonX;
    private int[] buttonY;
    private int boxY;
    private int frameWidth;
    private int frameHeight;
    private ItemList inventory2;
    private boolean expanded;
    public static byte[] cellIndexMap;
    private int lastMenu;
    private int cardLevel;
    private boolean flagA;
    private boolean confirmed;
    private boolean flagD;
    private static boolean flagG;
    private static boolean flagH;
    private static boolean flagI;
    private int fadeTicksLeft;
    private int pulseTicks;
    private int buttonWidth;
    public int pageCount;
    private Button activeCommand;
    private Button cancelCommand;
    private ItemList infoPanel;
    private boolean dirty;
    private boolean canBackOut;
    private boolean forceRefresh;
    private byte cursor;
    public static String[] labelTexts;
    public static ItemList[] bagSlots;

    /**
     * Runs only while no overlay is shown and the mode is not 8. Order: pointer hits, then the
     * OK-key release, then scroller updates, then one direction key per frame, then recentring,
     * then the base class.
     */
    public final void handleInput() {
        if (MainCanvas.overlay == null && this.mode != 8) {
            if (MainCanvas.pointerEnabled) {
                Highlighter self = this;
                block: {
                    // While delayTicks is zero or more, all pointer hit tests are skipped and the
                    // counter drops by one. A value of N therefore mutes pointer input for N + 1
                    // frames, but updatePointer below still runs.
                    if (delayTicks >= 0) {
                        delayTicks--;
                    } else if (MainCanvas.overlay == null && this.mode != 8) {
                        flipped = false;
                        int iconSize = ScaledGraphics.getImageWidth(Assets.buttonIcons[4]);
                        // Halving before adding drops one pixel when the sum is odd. For originY +
                        // barOffset - 14 = 31, y is 15 + 15 - 6 = 24.
                        if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2
                                + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0)
                                && MainCanvas.isPointerNearStart()) {
                            flipped = true;
                            if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                resetState();
                                // Clearing pointerActive[0] consumes the release, so the later hit
                                // tests in this frame, which all require it, cannot fire on the
                                // same tap.
                                MainCanvas.pointerActive[0] = false;
                            }
                        }
                        if (cancelCommand != null) {
                            // The cancel button is never drawn as selected here. A release inside
                            // its bounds triggers it.
                            cancelCommand.selected = false;
                            if (MainCanvas.isPointerHit(cancelCommand.posX, cancelCommand.posY,
                                    cancelCommand.width, cancelCommand.height, 0) && MainCanvas.isPointerNearStart()) {
                                cancelCommand.selected = false;
                                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                    cancelCommand.trigger();
                                }
                            }
                        }
                        // Left edge of the cell grid. Example: originX 0, panelWidth 240, 7
                        // columns of 30 px gives 240 - 7 - 210 = 23. The left arrow's hit box then
                        // starts at 23 - 15 = 8 and is 25 px wide. The right arrow's starts at 23
                        // + 210 - 40 = 193 and is 30 px wide.
                        int arrowX = originX +
                                panelWidth - 7 - columns * cellSize2;
                        if (this.mode != 0 && (!dialogOpen || this.mode != 1)) {
                            if (this.mode == 3) {
                                if (hasHelp) {
                                    if (MainCanvas.isPointerNearStart()) {
                                        if (MainCanvas.isPointerHit(arrowX - 15, originY + barOffset + 3, 25, 28, 0)) {
                                            if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                                flagH = true;
                                                flagG = false;
                                                fadeTicksLeft = 5;

                                                // The pointer arrows clamp tabIndex to 0 ..
                                                // labelTexts.length - 1 and never wrap.
                                                --tabIndex;
                                                if (tabIndex < 0) {
                                                    tabIndex = 0;
                                                }
                                                resetLayout();
                                                selectFirstEntry();
                                                lastSelection = -1;
                                                Layout.spareIndex = -1;
                                                MainCanvas.pointerActive[0] = false;
                                            }
                                        } else if (MainCanvas.isPointerHit(
                                                arrowX + cellSize2 * columns - 40,
                                                originY + barOffset + 3, 30, 28, 0)
                                                && MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            flagH = true;
                                            flagG = false;
                                            pulseTicks = 5;

                                            ++tabIndex;
                                            if (tabIndex > labelTexts.length - 1) {
                                                tabIndex = labelTexts.length - 1;
                                            }
                                            resetLayout();
                                            selectFirstEntry();
                                            lastSelection = -1;
                                            Layout.spareIndex = -1;
                                            MainCanvas.pointerActive[0] = false;
                                        }
                                    }
                                    if (Layout.spareIndex != -1) {
                                        itemIndex = Layout.spareIndex;
                                        if (bagSlots != null &&
                                                tabIndex >= 0 && tabIndex < bagSlots.length) {
                                            PacketInfo info = (PacketInfo) bagSlots[tabIndex]
                                                    .get(itemIndex);

                                            ItemList details = new ItemList();
                                            if (info != null) {
                                                details.add(new TextRow(new String[]{info.name}, 0));
                                                String[] lines = MathUtil.split(info.description, "\n");

                                                // An exception inside the loop stops adding rows.
                                                // Rows added so far are kept, and the panel is still
                                                // laid out below.
                                                try {
                                                    for (int li = 0; li < lines.length; li++) {
                                                        if (lines[li].length() > 5) {
                                                            // a leading digit selects the row style
                                                            byte style = (byte) (lines[li].charAt(0) - '0');
                                                            if (!isDigit(lines[li].charAt(0))) {
                                                                style = 0;
                                                            } else {
                                                                lines[li] = lines[li].substring(1);
                                                            }
                                                            details.add(new TextRow(new String[]{lines[li]}, style));
                                                        }
                                                    }
                                                } catch (Exception ignored) {}
                                            }
                                            layoutItems(details, this.anchorX, this.anchorY, true, false);
                                            // Resetting the index means the detail panel is built
                                            // once per pick rather than every frame.
                                            Layout.spareIndex = -1;
                                            this.actionMenu.clear();
                                            this.actionMenu.add(backCommand);
                                            // The info command is offered only for entries whose
                                            // length is 2. Back is always offered.
                                            if ((info != null) &&
                                                    (info.length == 2)) {
                                                this.actionMenu.add(infoCommand);
                                            }
                                            this.updateButtonPositions();
                                        }
                                    }
                                } else if (this.fromTop) {
                                    // While a drag is in progress, the rest of the pointer block
                                    // is skipped for this frame.
                                    if (MainCanvas.touch.isDragging) {
                                        break block;
                                    }
                                    if (fromTop) {
                                        // Parking the cancel button at (-100, -100) moves it off
                                        // screen, so the cancel hit test at the top of this method
                                        // cannot match it on later frames.
                                        cancelCommand.setPosition(-100, -100);
                                    }
                                    if (MainCanvas.pointerEnabled
                                            && MainCanvas.isPointerHit(buttonX[0] - (cellSize2 / 2), buttonY[0] + cellSize2 + 7,
                                                    frameWidth + 20 + cellSize2, cellSize2 * 5 - 10, 0)
                                            && costGrid.selectedIndex != -1) {
                                        if (Layout.spareIndex !=
                                                costGrid.selectedIndex) {
                                            setupButtons();
                                            initInputField();
                                            Layout.spareIndex = costGrid.selectedIndex;
                                        }
                                        cancelCommand.trigger();
                                    }
                                } else if (canEquip) {
                                    int frameW = ScaledGraphics.getImageWidth(Assets.menuFrame);
                                    int halfFrameH = ScaledGraphics.getImageHeight(Assets.menuFrame) / 2;
                                    // Centres the menu frame 3 cells to the right of the grid's
                                    // left edge. 6 * cellSize2 / 2 always equals 3 * cellSize2,
                                    // because the product is even.
                                    int listX = originX + panelWidth - 7 -
                                            columns * cellSize2 -
                                            frameW / 2 + 6 * cellSize2 / 2;

                                    int listY = originY + barOffset + 16 - halfFrameH;
                                    // Rows are 22 px on screens narrower than 200 px, otherwise
                                    // 30. The row index is the pointer's offset divided by row
                                    // height: 65 px below listY with 30 px rows gives row 2.
                                    int rowHeight = MainCanvas.screenWidth < 200 ? 22 : 30;
                                    if (MainCanvas.isPointerHit(listX, listY, frameW, hintLabels.length * rowHeight, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        Layout.spareIndex = (MainCanvas.pointerY[0] - listY) / rowHeight;
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            // Two-tap rule used throughout: the first tap on an
                                            // index sets up its buttons and records it in
                                            // lastSelection. A second tap on the same index
                                            // triggers cancel.
                                            if (this.lastSelection != Layout.spareIndex) {
                                                this.setupButtons();
                                                this.lastSelection = Layout.spareIndex;
                                            } else {
                                                this.cancelCommand.trigger();
                                            }
                                        }
                                    }
                                }
                                this.isAlternate = false;
                                if (this.expanded) {
                                    int halfIconH = ScaledGraphics.getImageHeight(Assets.buttonIcons[4]) / 2;
                                    if (MainCanvas.isPointerHit(0 - iconSize - 2, -22,
                                            ScaledGraphics.getImageWidth(Assets.buttonIcons[4]), halfIconH, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        this.isAlternate = true;
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            this.resetState();
                                            this.itemGrid.reset();
                                            this.lastSelection = -1;
                                            Layout.spareIndex = -1;
                                        }
                                    }
                                }
                            } else if (this.mode == 1) {
                                for (int ci = 0; ci < self.actionMenu.size(); ci++) {
                                    Button cmd;
                                    if (((cmd = (Button) self.actionMenu.get(ci)) != null) &&
                                            (self.getCmdPointerLast(cmd))) {
                                        // The release is cleared before triggering, so the cell
                                        // loop below cannot also act on this tap. The loop breaks,
                                        // so only the first matching command runs.
                                        MainCanvas.pointerReleased[0] = false;
                                        cmd.trigger();
                                        break;
                                    }
                                    // builds a debug message that is never printed
                                    new StringBuffer(String.valueOf(ci)).append(" getCmdPointerLast(cmd)  ")
                                            .append(self.getCmdPointerLast(cmd));
                                }
                                int extra = (self.fromTop) ? 6 : 0;
                                // Cell hit boxes are 21 px square, or 27 px when fromTop is set.
                                int cellSpan = 21 + extra;

                                for (int bi = 0; bi < self.buttonX.length; bi++) {
                                    if (MainCanvas.isPointerHit(self.buttonX[bi], self.buttonY[bi], cellSpan, cellSpan, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        Layout.spareIndex = bi;

                                        if (self.fromTop) {
                                            self.cancelCommand.setPosition(-100, -100);
                                        }

                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            if (self.lastSelection != Layout.spareIndex) {
                                                self.setupButtons();
                                                self.activeCommand.trigger();
                                                self.lastSelection = Layout.spareIndex;
                                            } else {
                                                self.cancelCommand.trigger();
                                            }
                                        }
                                        // Stops at the first hovered cell, so only one index is
                                        // taken per frame, whether or not it was released.
                                        break;
                                    }
                                }
                            } else if (this.mode == 2) {
                                int extra = (this.fromTop) ? 6 : 0;
                                int cellSpan = 21 + extra;

                                if (MainCanvas.isPointerHit(contentTop, boxY, 2 * cellSize2, frameHeight - 36, 0)
                                        && MainCanvas.isPointerNearStart()) {
                                    // Popup anchor for the selected cell: column = index %
                                    // columns, row = index / columns. Example: index 9, 7 columns,
                                    // 30 px cells, origin (0, 0): column 2, row 1, so x = 15 + 60
                                    // + 16 = 91 and y = 11 + 30 + 45 + 29 = 115. The same formula
                                    // is used at every other drawCell call in this method.
                                    int popupX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                                    int popupY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;

                                    new ItemList();

                                    flagI = true;
                                    flagG = false;

                                    ItemList panel = this.infoPanel;

                                    this.actionMenu.clear();
                                    layoutItems(panel, popupX, popupY, false, true);
                                    this.cardLevel = 0;
                                    Layout.spareIndex = -1;
                                    this.lastSelection = -1;
                                }

                                for (int ii = 0; ii < self.infoPositions.length; ii++) {
                                    // Each infoPositions entry is a centre point, tested with a
                                    // cellSize2 square around it.
                                    if (MainCanvas.isPointerHit(self.infoPositions[ii][0] - (self.cellSize2 / 2),
                                            self.infoPositions[ii][1] - (self.cellSize2 / 2), self.cellSize2,
                                            self.cellSize2, 0) &&
                                            MainCanvas.isPointerNearStart()) {
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            MainCanvas.pointerActive[0] = false;
                                            Layout.spareIndex = ii;

                                            ItemList tip = new ItemList();
                                            tip.add(new TextRow(new String[] { Strings.infoTexts[Layout.spareIndex] }, 0));
                                            self.layoutItems(tip, self.infoPositions[Layout.spareIndex][0] + 12, self.infoPositions[Layout.spareIndex][1] + 12, true, true);

                                            self.actionMenu.clear();

                                            // Purchase buttons depend on credits: above 0 adds the
                                            // first, 5 or more adds the five-unit one, and 10 or
                                            // more adds the third. With 7 credits only the first
                                            // two appear. Nothing is offered once confirmed is
                                            // set.
                                            if (Actor.credits > 0 && !self.confirmed) {
                                                self.actionMenu.add(firstCommand);

                                                if (Actor.credits >= 5) {
                                                    self.actionMenu.add(fiveUnitButton);
                                                }
                                                if (Actor.credits >= 10) {
                                                    self.actionMenu.add(gaugeSprites);
                                                }
                                                self.updateButtonPositions();
                                            }
                                            self.lastSelection = Layout.spareIndex;
                                        }
                                        // These flag changes happen on hover alone, even without a
                                        // release.
                                        flagI = false;
                                        flagG = true;
                                        break;
                                    }
                                }

                                for (int bi = 0; bi < self.buttonX.length; bi++) {
                                    if (MainCanvas.isPointerHit(self.buttonX[bi] - self.cellSize2 / 2, self.buttonY[bi], cellSpan, cellSpan, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        Layout.spareIndex = bi;
                                        // Hovering cell 14 also activates the Controller instance,
                                        // before any release is seen.
                                        if (bi == 14) {
                                            Controller.getInstance().activate();
                                        }
                                        flagI = false;
                                        flagG = false;
                                        self.actionMenu.clear();
                                        if (self.fromTop) {
                                            self.cancelCommand.setPosition(-100, -100);
                                        }
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            if (self.lastSelection != Layout.spareIndex) {
                                                self.setupButtons();
                                                self.activeCommand.trigger();
                                                self.lastSelection = Layout.spareIndex;
                                                break;
                                            }
                                            self.cancelCommand.trigger();
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (MainCanvas.isPointerNearStart()) {
                            if (MainCanvas.isPointerHit(arrowX - 15, originY + barOffset + 3, 25, 28, 0)) {
                                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                    flagH = true;
                                    flagG = true;
                                    MainCanvas.keyHeld[4] = true;
                                    lastSelection = -1;
                                    Layout.spareIndex = -1;
                                }
                            } else if (MainCanvas.isPointerHit(
                                            arrowX + columns * cellSize2 - 40, originY + barOffset + 3, 30, 28, 0) &&
                                        MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                flagH = true;
                                flagG = true;
                                MainCanvas.keyHeld[6] = true;
                                lastSelection = -1;
                                Layout.spareIndex = -1;
                            }
                        }
                    }
                }
                // Runs every pointer frame, including frames where delayTicks or dragging cut the
                // block short.
                updatePointer();
            }
            if (MainCanvas.keyReleased[5] && !MainCanvas.pointerEnabled) {
                if (this.mode == 12) {
                    if (Assets.catalog.entries != null && Assets.catalog.entries[14] != null) {
                        int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                        int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        drawCell(Assets.catalog.entries[14], cellX, cellY, null);
                    }
                } else if (this.mode == 1) {
                    if ((this.mode == 1) &&
                            (Layout.spareIndex >= 0) &&
                            (Actor.monsters.size() > 0)) {
                        int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                        int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        Monster monster;
                        if ((monster = (Monster) Actor.monsters.get(Layout.spareIndex)) != null) {
                            int animIndex = monster.getAnim();
                            Monster partner = null;
                            // cellIndexMap maps an animation index to a catalog slot. A negative
                            // entry means the cell is drawn without a partner. animIndex must lie
                            // inside the map.
                            if (cellIndexMap[animIndex] >= 0) {
                                partner = Assets.catalog.entries[cellIndexMap[animIndex]];
                            }
                            drawCell(monster, cellX, cellY, partner);
                        }
                    }
                } else if (this.mode == 0 && itemList2.size() > 0) {
                    int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                    int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                    Monster monster;
                    if ((monster = (Monster) itemList2.get(Layout.spareIndex)) != null) {
                        drawCell(monster, cellX, cellY, null);
                        defaultCommand = closeButton;
                    }
                }
                // Cleared here so one release of the OK key opens the cell only once.
                MainCanvas.keyReleased[5] = false;
            }
            int modeNow = this.mode;
            // While the cancelled list is showing (and, with a pointer, the view is not expanded),
            // only listD scrolls. Otherwise the item grid and bodyAnim are updated.
            if (this.cancelled && (!MainCanvas.pointerEnabled || !this.expanded)) {
                if (this.listD != null) {
                    this.listD.updateTouch();
                    this.listD.animate();
                }
            } else {
                if (this.itemGrid != null && !this.canEquip && !this.fromTop) {
                    SelectionState touch;
                    // A touch that is enabled or clicked moves the shared cursor. In help mode it
                    // also moves itemIndex.
                    if ((touch = this.itemGrid.updateTouch()).enabled || touch.clicked) {
                        if (!this.fromTop) {
                            Layout.spareIndex = touch.index;
                        }
                        if (this.hasHelp) {
                            itemIndex = touch.index;
                        }
                    }
                    if (touch.clicked && MainCanvas.pointerEnabled && touch.index != -1 && !this.fromTop) {
                        Layout.spareIndex = touch.index;
                        this.cancelCommand.setPosition(-100, -100);

                        this.forceRefresh = true;
                        this.actionMenu.clear();

                        this.resetLayout();
                        switch (this.mode) {
                            case 0:
                                if (itemList2.size() > 0) {
                                    int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                                    int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                                    Monster monster;
                                    if ((monster = (Monster) itemList2.get(Layout.spareIndex)) != null) {
                                        drawCell(monster, cellX, cellY, null);
                                        actionMenu.clear();
                                        actionMenu.add(closeButton);
                                        // An empty customTitle falls back to the default label.
                                        // customTitle must not be null here.
                                        if (!customTitle.equals("")) {
                                            closeButton.label = customTitle;
                                        } else {
                                            closeButton.label = Strings.defaultTitle;
                                        }
                                        flagD = false;
                                        updateButtonPositions();
                                    }
                                }
                                break;
                            case 1:
                                // A tap always sets up and triggers the active command.
                                // lastSelection is updated only when the index changes.
                                if (this.lastSelection != Layout.spareIndex) {
                                    lastSelection = Layout.spareIndex;
                                    this.setupButtons();
                                    this.activeCommand.trigger();
                                } else if (MainCanvas.pointerEnabled) {
                                    this.setupButtons();
                                    this.activeCommand.trigger();
                                } else {
                                    this.cancelCommand.trigger();
                                }
                                break;
                            case 2:
                                if (this.lastSelection != Layout.spareIndex) {
                                    lastSelection = Layout.spareIndex;
                                    this.setupButtons();
                                    this.activeCommand.trigger();
                                } else {
                                    this.cancelCommand.trigger();
                                }
                                break;
                            case 3:
                                // Taps outside activeLabels, or while a redraw is pending, do not
                                // run the select command.
                                if ((Layout.spareIndex <= activeLabels.length - 1) && (!this.needsRedraw())) {
                                    flagG = true;
                                    this.setupButtons();
                                    if (this.selectCommand != null) {
                                        this.selectCommand.trigger();
                                    }
                                }
                                // In help mode a tap only records the item and skips the expanded
                                // handling below.
                                if (this.hasHelp) {
                                    itemIndex = Layout.spareIndex;
                                    break;
                                }
                                if (this.expanded) {
                                    if (lastSelection == Layout.spareIndex) {
                                        this.setupButtons();
                                        this.cancelCommand.trigger();
                                    } else {
                                        lastSelection = Layout.spareIndex;
                                        this.setupButtons();
                                        this.activeCommand = new Button("", this, -4);
                                        // Starts a short countdown that drops by one per frame
                                        // below. A value of 2 reaches 0 two frames later.
                                        this.buttonWidth = 2;
                                    }
                                }
                                break;
                            case 4:
                            case 6:
                            case 7:
                                flagG = true;
                                if (this.lastSelection != Layout.spareIndex) {
                                    lastSelection = Layout.spareIndex;
                                    this.setupButtons();
                                } else {
                                    this.setupButtons();
                                    this.cancelCommand.trigger();
                                }
                                break;
                            case 5:
                                flagG = true;
                                if (lastSelection == Layout.spareIndex) {
                                    this.setupButtons();
                                    this.cancelCommand.trigger();
                                } else {
                                    lastSelection = Layout.spareIndex;
                                    setMenuState(this.mode, Layout.spareIndex);
                                    this.setupButtons();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (!this.fromTop) {
                        this.itemGrid.animate();
                    }
                }
                if (this.bodyAnim != null) {
                    this.bodyAnim.updateTouch();
                    this.bodyAnim.animate();
                }
            }
            this.rowScrollBar.updateTouch();
            this.rowScrollBar.animate();
            // buttonWidth is a per-frame countdown floored at 0, and forced to 0 whenever flagG is
            // off. A value of 15 lasts 15 frames.
            if (!flagG) {
                this.buttonWidth = 0;
            }
            this.buttonWidth--;
            if (this.buttonWidth <= 0) {
                this.buttonWidth = 0;
            }
            if (!MainCanvas.pointerEnabled) {
                if (this.expanded) {
                    // Keys 4 and 6 in the expanded view wrap the index over inventory2. With 5
                    // entries, left from 0 gives 4 and right from 4 gives 0. An empty list leaves
                    // the index at -1 going left. When canBackOut is set, either key collapses the
                    // view and returns.
                    if (MainCanvas.consumeKeyPress(4)) {
                        this.isSelectionValid = false;
                        if (this.canBackOut) {
                            this.resetLayout();
                            this.expanded = false;
                            return;
                        }
                        --Layout.spareIndex;
                        if (Layout.spareIndex < 0) {
                            Layout.spareIndex = this.inventory2.size() - 1;
                        }
                        this.activeCommand = new Button("", this, -4);
                        this.buttonWidth = 15;
                    } else if (MainCanvas.consumeKeyPress(6)) {
                        if (this.canBackOut) {
                            this.resetLayout();
                            this.expanded = false;
                            return;
                        }
                        ++Layout.spareIndex;
                        if (Layout.spareIndex > this.inventory2.size() - 1) {
                            Layout.spareIndex = 0;
                        }
                        this.activeCommand = new Button("", this, -4);
                        this.buttonWidth = 15;
                    } else if (MainCanvas.consumeKeyPress(2)) {
                        if (this.canBackOut) {
                            this.rowScrollBar.nudge(-1);
                        }
                    } else if (MainCanvas.consumeKeyPress(8) && this.canBackOut) {
                        this.rowScrollBar.nudge(1);
                    }
                } else if (MainCanvas.keyHeld[6]) {
                    this.isSelectionValid = false;
                    MainCanvas.keyHeld[6] = false;

                    if (this.hasHelp && !MainCanvas.pointerEnabled) {
                        this.pulseTicks = 5;
                        // Key 6 cycles the tabs with wraparound, while the pointer arrows above
                        // clamp instead. labelTexts must not be empty, or the modulo throws
                        // ArithmeticException.
                        tabIndex = (tabIndex + 1) % labelTexts.length;
                        itemIndex = -1;
                        selectFirstEntry();
                        return;
                    }
                    switch (this.mode) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // The first press while flagG is off enters the grid at index 0 and
                            // returns without moving.
                            if (!flagG) {
                                if (this.mode != 2) {
                                    flagG = true;
                                    flagH = true;
                                    if (this.mode != 0 && !this.dialogOpen) {
                                        Layout.spareIndex = 0;
                                    } else if (this.mode == 0 || this.mode == 1 && this.dialogOpen) {
                                        Layout.spareIndex = 0;
                                        flagH = false;
                                    }
                                }
                                if (isInPhaseThree()) {
                                    hasHelp = true;
                                }
                                updateState();
                                break;
                            }
                            if (!flagH && Layout.spareIndex == -1) {
                                flagH = true;
                            }
                            if (!flagH) {
                                if (this.mode != 0 && (this.mode != 1 || !this.dialogOpen)) {
                                    break;
                                }
                                // Steps through monsters, or through itemList2 in mode 0, and
                                // wraps to 0. With 3 entries, 2 goes to 3, which wraps to 0.
                                ++Layout.spareIndex;
                                int buttonCount = Actor.monsters.size();
                                if (this.mode == 0) {
                                    buttonCount = this.itemList2.size();
                                }
                                if (Layout.spareIndex > buttonCount - 1) {
                                    Layout.spareIndex = 0;
                                }
                                this.setupButtons();
                                break;
                            }
                            if (this.cancelled) {
                                this.cancelled = false;
                                Layout.spareIndex = -1;
                            }
                            if (this.canBackOut) {
                                this.resetLayout();
                                break;
                            }
                            // Pages forward, clamped at the last label. In mode 0 with a script,
                            // scrollOffset follows the same clamp so returning to page 0 can
                            // restore it.
                            if (this.dialogOpen && this.mode == 1 || this.mode == 0) {
                                ++this.pageIndex;
                                if (this.pageIndex > activeLabels.length - 1) {
                                    this.pageIndex = activeLabels.length - 1;
                                }
                                if (this.mode == 0 && this.hasScript) {
                                    this.scrollOffset += 1;
                                    if (this.scrollOffset > activeLabels.length - 1) {
                                        this.scrollOffset = activeLabels.length - 1;
                                    }
                                }
                                int page = this.pageIndex;
                                this.prepareScreen();
                                this.setupButtons();
                                this.pulseTicks = 5;
                                break;
                            }
                            if (this.mode != 5) {
                                // Upper bound for the cursor: 15 when bathing, 9 when fromTop,
                                // otherwise the last label. The cursor wraps to 0 beyond it.
                                int i = activeLabels.length - 1;
                                if (this.bathing) {
                                    i = 15;
                                } else if (this.fromTop) {
                                    i = 9;
                                }
                                if (++Layout.spareIndex > i) {
                                    Layout.spareIndex = 0;
                                }
                                if (this.fromTop) {
                                    this.setupButtons();
                                }
                                if (this.hasHelp && isInPhaseThree()) {
                                    this.pulseTicks = 5;
                                    tabIndex = (tabIndex + 1) % labelTexts.length;
                                    itemIndex = -1;
                                    selectFirstEntry();
                                }
                            }
                            break;
                        // Mode 2 state machine: flagH off enters the info row, flagI switches to
                        // the cancelled list, and flagG walks info points 0 to 3, leaving the
                        // points when the index reaches 4.
                        case 2:
                            if (!flagH) {
                                flagI = true;
                                flagH = true;
                                Layout.spareIndex = -1;
                            } else if (flagI) {
                                this.cancelled = true;
                                this.scrollIndex = 0;
                                flagI = false;
                                this.cancelled = true;
                                flagG = true;
                                Layout.spareIndex = 0;
                                this.resetLayout();
                            } else if (!flagI && flagG) {
                                this.resetLayout();
                                ++Layout.spareIndex;
                                // infoPositions and Strings.infoTexts need at least 4 entries for
                                // indices 0 to 3.
                                if (Layout.spareIndex >= 4) {
                                    Layout.spareIndex = 0;
                                    flagG = false;
                                } else {
                                    ItemList tip = new ItemList();
                                    tip.add(new TextRow(new String[]{Strings.infoTexts[Layout.spareIndex]}, 0));
                                    this.layoutItems(tip, this.infoPositions[Layout.spareIndex][0] + 12, this.infoPositions[Layout.spareIndex][1] + 12, true, true);
                                }
                            }
                            if (!flagG && flagH && !flagI) {
                                if (!flagH && Layout.spareIndex == -1) {
                                    flagH = true;
                                }
                                if (flagH) {
                                    if (this.cancelled) {
                                        this.cancelled = false;
                                        Layout.spareIndex = -1;
                                    }
                                    if (this.canBackOut) {
                                        this.resetLayout();
                                        break;
                                    }
                                    if (this.mode != 5) {
                                        int i = activeLabels.length - 1;
                                        if (this.bathing) {
                                            i = 15;
                                        }
                                        // The index is advanced and the buttons triggered before
                                        // the wrap check, so they see i + 1 when stepping past the
                                        // end.
                                        ++Layout.spareIndex;
                                        this.setupButtons();
                                        this.activeCommand.trigger();
                                        if (Layout.spareIndex > i) {
                                            Layout.spareIndex = 0;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (MainCanvas.pointerEnabled && !this.hasHelp) {
                        flagH = false;
                        flagG = false;
                    }
                } else if (MainCanvas.keyHeld[4]) {
                    MainCanvas.keyHeld[4] = false;
                    this.isSelectionValid = false;

                    this.onBackPressed();

                    if (MainCanvas.pointerEnabled) {
                        flagH = false;
                        flagG = false;
                    }
                } else if (MainCanvas.keyHeld[8]) {
                    MainCanvas.keyHeld[8] = false;
                    // Mode 2 downward: info points step by 2 and leave past 3. Cells step by 5,
                    // one row, and past 14 move to the next page, wrapping to page 0 after
                    // pageCount - 1. Index 12 becomes 17, which turns the page.
                    if (this.mode == 2 && flagH) {
                        if (flagG) {
                            Layout.spareIndex += 2;
                            if (Layout.spareIndex > 3) {
                                Layout.spareIndex = 0;
                                flagG = false;
                                return;
                            }
                            ItemList tip = new ItemList();
                            tip.add(new TextRow(new String[]{Strings.infoTexts[Layout.spareIndex]}, 0));
                            this.layoutItems(tip, this.infoPositions[Layout.spareIndex][0] + 12, this.infoPositions[Layout.spareIndex][1] + 12, true, true);
                            return;
                        }
                        if (flagI) {
                            if (this.canBackOut) {
                                this.rowScrollBar.nudge(1);
                                return;
                            }
                            Layout.spareIndex = 0;
                            flagI = false;
                            return;
                        }
                        if (!flagI && !flagG) {
                            Layout.spareIndex += 5;
                            if (Layout.spareIndex > 14) {
                                Layout.spareIndex = -1;
                                this.mode += 1;
                                if (this.mode > this.pageCount - 1) {
                                    this.mode = 0;
                                    if (this.hasScript) {
                                        this.pageIndex = this.scrollOffset;
                                    }
                                }
                                this.clearAnimations();
                                this.setMenuState(this.mode, -1);
                                this.prepareScreen();
                                this.setupButtons();
                                this.updateLabel();
                                return;
                            }
                            this.setupButtons();
                            this.activeCommand.trigger();
                        }
                        return;
                    }
                    if (this.hasHelp) {
                        if (flagH) {
                            flagH = false;
                            flagG = true;
                            Layout.spareIndex = -1;
                            return;
                        }
                        ++Layout.spareIndex;
                        // Stepping past the last row wraps to 0 after centring on index /
                        // (itemCount - 1) * 20. With 6 rows, index 6 gives 6 / 5 * 20 = 20. An
                        // itemCount of 1 divides by zero, so this path needs at least two rows.
                        if (Layout.spareIndex > this.itemGrid.itemCount - 1) {
                            this.itemGrid.centerOn(Layout.spareIndex / (this.itemGrid.itemCount - 1) * 20);
                            Layout.spareIndex = 0;
                        }
                        // itemIndex may reach bagSlots[tabIndex].size(), one past the last item,
                        // since the cap is tested before adding.
                        if (this.isSelectionValid) {
                            if (itemIndex < bagSlots[tabIndex].size()) {
                                itemIndex += 1;
                            }
                            Layout.spareIndex = itemIndex;
                            this.isSelectionValid = false;
                        }
                        itemIndex = Layout.spareIndex;
                        this.resetLayout();
                        return;
                    }
                    // Next page without wrapping; the mode stays at pageCount - 1. Each page
                    // change resets fromTop, help and the cursor, then rebuilds the screen.
                    if (!flagG) {
                        this.pageIndex = 0;
                        if (this.mode < this.pageCount - 1) {
                            this.mode += 1;
                        }
                        if (this.itemCounts[this.mode] == -1) {
                            // the inner check repeats the outer one, so the else branch is never taken
                            if (this.itemCounts[this.mode] == -1) {
                                this.clickMode = 0;
                                this.resetPageState();
                            } else {
                                this.mode = 0;
                                if (this.hasScript) {
                                    this.pageIndex = this.scrollOffset;
                                }
                            }
                        }
                        this.fromTop = false;
                        this.hasHelp = false;
                        Layout.spareIndex = -1;
                        this.clearAnimations();
                        this.setMenuState(this.mode, -1);
                        this.prepareScreen();
                        this.setupButtons();
                        this.updateLabel();
                        this.updateState();
                    } else if ((this.mode != 0) && ((this.mode != 1) || (!this.dialogOpen))) {
                        if (this.canBackOut) {
                            this.rowScrollBar.nudge(1);
                        } else if (this.cancelled) {
                            // Cycles scrollIndex over 0 to cursor when infoPanel exists. Otherwise
                            // the limit is 0 and it stays at 0.
                            byte limit = 0;
                            if (this.infoPanel != null) {
                                limit = this.cursor;
                            }
                            ++this.scrollIndex;
                            if (this.scrollIndex > limit) {
                                this.scrollIndex = 0;
                            }
                        } else {
                            // Bound for the cursor, replaced only when a redraw is pending: 9 for
                            // fromTop, 4 for canEquip, 15 for bathing, columnCount in help mode.
                            int j = activeLabels.length - 1;
                            if (this.needsRedraw()) {
                                if (this.fromTop) {
                                    j = 9;
                                    this.resetLayout();
                                } else if (this.canEquip) {
                                    j = 4;
                                } else if (this.bathing) {
                                    j = 15;
                                } else if (this.hasHelp) {
                                    j = this.columnCount;
                                }
                                this.initInputField();
                            }
                            if (this.bathing) {
                                // Bathing steps one row of 5 over 16 cells, 0 to 15, wrapping to
                                // 0, and triggers the cell at once.
                                Layout.spareIndex += 5;
                                if (Layout.spareIndex > 15) {
                                    Layout.spareIndex = 0;
                                }
                                this.setupButtons();
                                this.activeCommand.trigger();
                            } else if (this.fromTop) {
                                // fromTop steps by 3 over 0 to j. Buttons are set up only without
                                // a pointer.
                                Layout.spareIndex += 3;
                                if (Layout.spareIndex > j) {
                                    Layout.spareIndex = 0;
                                }
                                if (!MainCanvas.pointerEnabled) {
                                    this.setupButtons();
                                }
                            } else {
                                if (this.mode != 5) {
                                    // Steps one row of columnOffset cells. canEquip and mode 5
                                    // step by one.
                                    Layout.spareIndex += (this.canEquip) ? 1 : columnOffset;
                                } else {
                                    ++Layout.spareIndex;
                                }
                                if (Layout.spareIndex > j) {
                                    Layout.spareIndex = 0;
                                }
                            }
                            // With canEquip, indices 0 to 4 pick the inventory, equip, skill,
                            // fourth and chat tabs in that order.
                            if (this.needsRedraw() && this.canEquip) {
                                if (Layout.spareIndex == 0) {
                                    this.setActiveTab(this.inventoryList);
                                } else if (Layout.spareIndex == 1) {
                                    this.setActiveTab(this.equipList);
                                } else if (Layout.spareIndex == 2) {
                                    this.setActiveTab(this.skillList);
                                } else if (Layout.spareIndex == 3) {
                                    this.setActiveTab(this.fourthSlot);
                                } else if (Layout.spareIndex == 4) {
                                    this.setActiveTab(this.chatList);
                                }
                            }
                        }
                    } else if (!this.canBackOut) {
                        if (!flagH) {
                            Layout.spareIndex += this.columns;
                            int buttonCount = Actor.monsters.size();
                            if (this.mode == 0) {
                                buttonCount = this.itemList2.size();
                            }
                            // Moving down a row past the last cell wraps to 0 and recentres the
                            // grid. Example: 10 cells, 7 columns, index 5 becomes 12; 12 / 10 is
                            // 1, so the grid centres on 12 / 7 * 10 = 10 and the index resets to
                            // 0. A cell count of zero would divide by zero here, so the list must
                            // not be empty.
                            if (Layout.spareIndex / buttonCount > 0) {
                                this.itemGrid.centerOn(Layout.spareIndex / this.columns * buttonCount);
                                Layout.spareIndex = 0;
                            }
                        }
                        if (flagH) {
                            flagH = false;
                            Layout.spareIndex = 0;
                        }
                        this.setupButtons();
                    } else {
                        this.rowScrollBar.nudge(1);
                    }
                } else if (MainCanvas.keyHeld[2]) {
                    // Mode 12 is first mapped back to the last real page before moving up.
                    if (this.mode == 12) {
                        this.mode = this.pageCount - 1;
                    }
                    this.clickMode = 0;
                    MainCanvas.keyHeld[2] = false;
                    if (this.mode == 2) {
                        // handled stays 1 only when none of the mode 2 cases applied; then the
                        // generic upward handling below runs.
                        int handled = 1;
                        // Indices 2 to 4 jump to info point 3, 0 and 1 enter the info row, 5 and
                        // above move up one row of 5, and on info points the index steps back by
                        // 2, leaving them below 0.
                        if ((Layout.spareIndex < 5) &&
                                (Layout.spareIndex > 1) &&
                                (!flagG)) {
                            flagG = true;
                            Layout.spareIndex = 3;
                            handled = 0;
                        } else if ((!flagG) &&
                                (Layout.spareIndex < 2) &&
                                (Layout.spareIndex >= 0) &&
                                (!flagI)) {
                            flagI = true;
                            Layout.spareIndex = -1;
                            handled = 0;
                        } else if ((Layout.spareIndex >= 5) && (!flagG)) {
                            Layout.spareIndex -= 5;
                            this.setupButtons();
                            this.activeCommand.trigger();
                            handled = 0;
                        } else if (flagG) {
                            Layout.spareIndex -= 2;
                            if (Layout.spareIndex < 0) {
                                Layout.spareIndex = -1;
                                flagI = false;
                            } else {
                                ItemList tip = new ItemList();
                                tip.add(new TextRow(new String[]{Strings.infoTexts[Layout.spareIndex]}, 0));
                                this.layoutItems(tip, this.infoPositions[Layout.spareIndex][0] + 12, this.infoPositions[Layout.spareIndex][1] + 12, true, true);
                                handled = 0;
                            }
                        }
                        if (handled == 0) {
                            return;
                        }
                    }
                    // In help mode itemIndex is floored at 0. Moving above row 0 selects the
                    // header, clears the grid selection and returns.
                    if (this.hasHelp) {
                        --Layout.spareIndex;
                        if (this.isSelectionValid) {
                            if (itemIndex > 0) {
                                itemIndex -= 1;
                            }
                            Layout.spareIndex = itemIndex;
                            this.isSelectionValid = false;
                        }
                        itemIndex = Layout.spareIndex;
                        if (Layout.spareIndex < 0) {
                            Layout.spareIndex = 0;
                            flagH = true;
                            flagG = false;
                            this.itemGrid.selectedIndex = -1;
                        }
                        this.resetLayout();
                        return;
                    }
                    if (!flagG) {
                        this.pageIndex = 0;
                        --this.mode;
                        // Returning to page 0 restores the page index saved in scrollOffset.
                        if (this.mode == 0) {
                            this.pageIndex = this.scrollOffset;
                        }
                        // Moving before page 0 wraps to mode 12. The pageCount - 1 value is
                        // overwritten.
                        if (this.mode < 0) {
                            this.mode = this.pageCount - 1;
                            this.clickMode = 0;
                            this.mode = 12;
                            this.resetPageState();
                        }
                        this.fromTop = false;
                        this.hasHelp = false;
                        Layout.spareIndex = -1;
                        this.clearAnimations();
                        this.setMenuState(this.mode, -1);
                        this.setupButtons();
                        this.prepareScreen();
                        this.updateLabel();
                        this.updateState();
                    } else if ((this.mode != 0) && ((this.mode != 1) || (!this.dialogOpen))) {
                        if (this.cancelled) {
                            byte limit = 0;
                            if (this.infoPanel != null) {
                                limit = this.cursor;
                            }
                            --this.scrollIndex;
                            if (this.scrollIndex < 0) {
                                this.scrollIndex = limit;
                            }
                        } else {
                            int j = activeLabels.length - 1;
                            if (this.canBackOut) {
                                this.rowScrollBar.nudge(-1);
                            } else {
                                if (this.needsRedraw()) {
                                    if (this.fromTop) {
                                        j = 9;
                                        this.resetLayout();
                                    } else if (this.canEquip) {
                                        j = 5;
                                    } else if (this.bathing) {
                                        j = 15;
                                    } else if (this.hasHelp) {
                                        j = this.columnCount;
                                    }
                                    this.initInputField();
                                }
                                if (this.bathing) {
                                    Layout.spareIndex -= 5;
                                    if (Layout.spareIndex < 0) {
                                        // Moving above the top row leaves the cells for the
                                        // cancelled list with no cell selected.
                                        Layout.spareIndex = -1;
                                        this.cancelled = true;
                                        this.resetLayout();
                                    } else {
                                        this.setupButtons();
                                        this.activeCommand.trigger();
                                    }
                                } else if (this.fromTop) {
                                    // fromTop steps back by 3 and wraps to j.
                                    Layout.spareIndex -= 3;
                                    if (Layout.spareIndex < 0) {
                                        Layout.spareIndex = j;
                                    }
                                    if (!MainCanvas.pointerEnabled) {
                                        this.setupButtons();
                                    }
                                } else {
                                    if (this.mode != 5) {
                                        Layout.spareIndex -= (this.canEquip) ? 1 : columnOffset;
                                    } else {
                                        --Layout.spareIndex;
                                    }
                                    if (Layout.spareIndex < 0) {
                                        Layout.spareIndex = j;
                                    }
                                }
                                if (this.needsRedraw() && this.canEquip) {
                                    if (Layout.spareIndex == 0) {
                                        this.setActiveTab(this.inventoryList);
                                    } else if (Layout.spareIndex == 1) {
                                        this.setActiveTab(this.equipList);
                                    } else if (Layout.spareIndex == 2) {
                                        this.setActiveTab(this.skillList);
                                    } else if (Layout.spareIndex == 3) {
                                        this.setActiveTab(this.fourthSlot);
                                    } else if (Layout.spareIndex == 4) {
                                        this.setActiveTab(this.chatList);
                                    }
                                }
                            }
                        }
                    } else if (!this.canBackOut) {
                        // Moving above the first row selects the header (flagH) with index -1.
                        if (!flagH) {
                            Layout.spareIndex -= this.columns;
                            if (Layout.spareIndex < 0) {
                                Layout.spareIndex = -1;
                                flagH = true;
                            }
                        }
                        this.setupButtons();
                    } else {
                        this.rowScrollBar.nudge(-1);
                    }
                } else if (MainCanvas.consumeKeyPress(5)) {
                    // A consumed OK press runs the select command in modes 3 and 4. selectCommand
                    // must be set for those modes.
                    switch (this.mode) {
                        case 3:
                            this.selectCommand.trigger();
                            break;
                        case 4:
                            this.selectCommand.trigger();
                            break;
                        default:
                            break;
                    }
                }
                // Keeps the cursor visible with keys. Example: index 9 in a 7-column grid of 30 px
                // cells centres on 9 / 7 * 30 = 30. Other views use 60 px per row, or per entry
                // for bodyAnim.
                if (!MainCanvas.pointerEnabled) {
                    if (this.hasHelp) {
                        this.itemGrid.centerOn(itemIndex * this.barOffset);
                    } else {
                        if ((this.mode != 0) && (!this.dialogOpen)) {
                            if (this.expanded) {
                                this.itemGrid.centerOn(Layout.spareIndex * this.cellSize2);
                            } else {
                                this.itemGrid.centerOn(Layout.spareIndex / columnOffset * 60);
                            }
                        } else {
                            this.itemGrid.centerOn(Layout.spareIndex / this.columns * this.cellSize2);
                        }
                        if (((this.mode != 0) && (!this.dialogOpen)) || (this.needsRedraw())) {
                            this.bodyAnim.centerOn(Layout.spareIndex * 60);
                        }
                        if (this.cancelled) {
                            this.listD.centerOn(this.scrollIndex * 12);
                        }
                    }
                }
                // Only reached when no key branch returned early. The early returns above also
                // skip the recentring, so the scrollers catch up on the next frame.
                super.handleInput();
            }
        }
    }
}

/*
 * Shows a character detail screen: a singleton that lays out a panel with the static character's
 * name, level, HP and MP, a grid of 15 item slots filled from character.slots, and a side or
 * floating popup that describes the selected item. computeLayout fixes all geometry once in the
 * constructor. show and enter rebuild the status rows and one slot button per filled slot. update
 * runs the per-tick animations and close and page keys, and handleInput turns pointer hits into a
 * selected slot in Layout.spareIndex. paint draws the background, frames, drawList and
 * paintPopups. character must be set before the screen is shown, and pageOffset (0 or 15) picks
 * which slot range the grid shows.
 */
package unnamed;

import code.main.MainCanvas;

/**
 * Implements Handler so its buttons report back through onEvent with their id: 0 closes, 1 and 2
 * switch page, 45 opens a slot's popup.
 */
public final class CharacterMenu extends BaseScreen implements Handler {
    /**
     * Created lazily by getInstance, so computeLayout runs once for the life of the program.
     */
    private static CharacterMenu instance;
    private int listX;
    private int listY;
    private int boxWidth;
    private int gapW;
    /**
     * Side of one grid cell in pixels: 26 by default, then 24, 22 on small screens, or 22 in
     * pointer mode; almost every position in the layout is a multiple of it.
     */
    private int cellSize;
    private int panelX;
    private int panelY;
    /**
     * Holds the panel's horizontal extent, cellSize * columns + 12, and is used as a width by
     * paint and the clip rectangle.
     */
    private int panelH;
    /**
     * Holds the panel's vertical extent, cellSize * (columns + 3), capped to the screen height
     * above the soft key bar and padded by 2 at the end of computeLayout.
     */
    private int panelW;
    /**
     * Slots per grid row; handleInput and onEvent divide and take the remainder of spareIndex by
     * it to find a slot's row and column.
     */
    private int columns;
    private int listLeft;
    private int headerH;
    /**
     * Popup rectangle: in pointer mode a fixed box right of the panel, in key mode placed beside
     * the selected slot and sized to its text.
     */
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    /**
     * Horizontal centres of the 15 slot cells; handleInput subtracts half a cell to get the hit
     * square's left edge.
     */
    private int[] slotX;
    private int[] slotY;
    private Scroller scrollPanel;
    private int cooldown;
    /**
     * Rows of the open popup as returned by Monster.buildInfo; paintPopups walks them every frame.
     */
    private ItemList lines;
    /**
     * Index 0 is the name drawn in the header; index 1 holds the level text.
     */
    private String[] titles;
    /**
     * Forces the popup box to be drawn in key mode, where resetSelection otherwise collapses it.
     */
    private boolean popupOpen;
    /**
     * Set when the key-mode popup was capped at 140 pixels and its lines do not fit; paintPopups
     * then draws the scroll arrows.
     */
    private boolean overflow;
    private boolean actionUsed;
    /**
     * True while the pointer is over the close icon; paint then draws the icon's second frame.
     */
    private boolean hovered;
    /**
     * Maps a placeholder index to the slot cell it is drawn in; -1 marks an entry with no cell.
     */
    private int[] slotOrder;
    /**
     * Shared, static selection; it must be set before show, and closeMenu clears it.
     */
    public static Actor character;
    private Button focusedButton;
    /**
     * The only page button that is drawn and triggered: confirmButton on the first page,
     * backButton on the page starting at slot 15.
     */
    private Button activeButton;
    private Button backButton;
    private Button confirmButton;
    /**
     * Number of full icons in the popup's first gauge row, after halving the item's range; totalA
     * keeps the count before halving.
     */
    private int itemCountA;
    private int scrollA;
    /**
     * Same for the second gauge row, which only kind 55 items get, holding the range above 16.
     */
    private int itemCountB;
    private int rowsB;
    /**
     * Position of the highlight that sweeps along the second gauge row while scrollingB is set.
     */
    private int scrollB;
    private int pageOffset;
    private boolean extraB;
    private boolean scrollingB;
    /**
     * Set when the first row's count is odd, so a half icon follows the full ones.
     */
    private boolean extraA;
    private boolean scrollingA;
    /**
     * Toggles between 0 and 1 every third tick.
     */
    private int blink;
    /**
     * Pixel height of one popup text line; also the step between gauge rows and the scroller's row
     * height.
     */
    private int lineHeight;
    /**
     * Slot last opened by a pointer release, so releasing over the same slot again does not
     * rebuild its popup.
     */
    private int lastSelected;
    /**
     * One Button with event id 45 per filled slot, each carrying a PlayerProfile with the slot's
     * Monster and index.
     */
    private ItemList listA;
    /**
     * Rows for name, level, HP, MP and one row per status effect, built by buildEntries.
     */
    private ItemList textList;
    private int totalA;
    /**
     * Count of wrapped text lines in the open popup; it sets the key-mode box height and the
     * scroller's row count.
     */
    private byte slotCount;

    public CharacterMenu() {
        new Scroller();
        scrollPanel = new Scroller();
        lines = new ItemList();
        titles = new String[2];
        slotOrder = new int[]{5, 9, 3, 11, 2, 0, 7, 8, 1, 6, 10, 14, 12, 13, -1};
        lineHeight = 12;
        lastSelected = -1;
        listA = new ItemList();
        textList = new ItemList();
        slotCount = 0;
        // Layout must be computed before the buttons are placed, because their y depends on panelY
        // and panelW.
        computeLayout();
        this.backButton = new Button(Strings.backLabel, this, 1);
        this.confirmButton = new Button(Strings.confirmLabel, this, 2);
        // Both buttons share one spot just below the panel (panelY + panelW + 4) since only
        // activeButton is ever painted.
        this.backButton.setPosition(MainCanvas.screenWidth / 2 - Button.defaultHeight / 2, this.panelY + this.panelW + 4);
        this.confirmButton.setPosition(MainCanvas.screenWidth / 2 - Button.defaultHeight / 2, this.panelY + this.panelW + 4);
        // Starts on the first page, whose visible button is confirm; triggering it fires event 2
        // and moves to the page at slot 15.
        this.activeButton = this.confirmButton;
    }

    public static CharacterMenu getInstance() {
        if (instance == null) {
            instance = new CharacterMenu();
        }
        return instance;
    }

    /**
     * Example, key mode on a 240-wide normal screen: cellSize 24, panelH 24 * 5 + 12 = 132, panelX
     * 120 - 66 = 54.
     */
    public final void computeLayout() {
        this.cellSize = 26;
        this.columns = 5;
        if (!MainCanvas.pointerEnabled) {
            this.cellSize = 24;
            if (MainCanvas.smallScreen) {
                this.cellSize = 22;
            }
            this.panelH = this.cellSize * this.columns + 12;
            this.panelX = MainCanvas.screenWidth / 2 - this.panelH / 2;
            if (this.panelX < 2) {
                this.panelX = 2;
            }
        } else {
            // Pointer mode ends the panel at the screen centre so the popup box can sit on the
            // right half.
            this.cellSize = 22;
            this.panelH = this.cellSize * this.columns + 12;
            this.panelX = 0 + MainCanvas.screenWidth / 2;
            this.panelX -= this.panelH;
        }
        if (this.panelX < 2) {
            this.panelX = 2;
        }
        // Example, pointer mode at 320 wide: panelX 160 - 122 = 38, boxX 38 + 122 + 2 = 162, boxW
        // 122; 162 + 122 = 284 fits inside 318, so boxW only drops to 121.
        if (MainCanvas.pointerEnabled) {
            this.boxX = this.panelX + this.panelH;
            this.boxX += 2;
            this.boxW = this.panelH;
            // When the box would cross the right margin it is cut to fit and panelH is rederived
            // from the new boxW.
            if (this.boxX + this.boxW > MainCanvas.screenWidth - 2) {
                this.boxW = MainCanvas.screenWidth - this.boxX;
                this.panelH = MainCanvas.screenWidth - this.boxW - 2;
            }
            this.boxW--;
        }
        // Panel height is eight cells, e.g. 24 * 8 = 192, before the screen-height cap.
        int i = this.cellSize * (this.columns + 3);
        this.panelW = i;
        if (this.panelW > MainCanvas.screenHeight - Layout.keyWidth + 2) {
            this.panelW = MainCanvas.screenHeight - Layout.keyWidth;
            if (MainCanvas.pointerEnabled) {
                this.panelW += 8;
            }
        }
        // Centres the panel vertically, then lifts it 12 pixels.
        this.panelY = MainCanvas.screenHeight / 2 - this.panelW / 2;
        this.panelY -= 12;
        this.listLeft = this.panelX;
        // i is the base y of the slot grid: two cells and 3 pixels above the panel's bottom edge.
        i = this.panelY + this.panelW - 2 * this.cellSize;
        i -= 3;
        int j = this.listLeft;
        j -= (MainCanvas.pointerEnabled ? 0 : 2);
        // The header band is one cell tall, or a fixed 35 pixels on screens taller than 200.
        this.headerH = this.cellSize;
        if (MainCanvas.screenHeight > 200) {
            this.headerH = 35;
        }

        if (MainCanvas.pointerEnabled) {
            this.boxY = this.panelY + this.headerH;
            this.boxH = this.panelW - this.headerH + 2;
        }
        this.slotX = new int[15];
        this.slotY = new int[15];
        this.slotX[0] = j;
        this.slotY[0] = i - this.cellSize;
        this.slotX[1] = j + this.cellSize;
        this.slotY[1] = i - this.cellSize;
        // Slot k sits in column k % 5 and row k / 5. Example, key mode with j 52 and cell 24: slot
        // 7 gets x 52 + 48 + 13 + 2 + 6 = 121 and y i + 1 + 24 - 24 = i + 1.
        for (int k = 0; k < this.slotX.length; k++) {
            this.slotX[k] = j + k % 5 * this.cellSize;
            this.slotX[k] += 13;
            this.slotX[k] += (MainCanvas.pointerEnabled ? 0 : 2);
            this.slotX[k] += 2 * (k % 5 + 1);
            this.slotY[k] = i+1 + k / 5 * this.cellSize;
            this.slotY[k] -= this.cellSize;
        }
        // The stats list frame starts two cells right of the panel's left edge, below the header.
        this.listX = j + 2 * this.cellSize + 2;
        this.listY = this.panelY + this.headerH;
        this.boxWidth = this.panelH - 2 * this.cellSize - 4;
        this.gapW = this.panelW - this.headerH - 2 * this.cellSize;
        // Padding is added after the slot rows, so they are placed against the unpadded height.
        this.panelW += 2;
    }

    /**
     * Both show and enter rebuild the entries, so the screen reflects the character as it is when
     * opened.
     */
    @Override
    public final void show() {
        super.show();
        buildEntries();
    }

    /**
     * Builds the header titles, the text rows and the slot buttons from character and the player's
     * status queue.
     */
    private void buildEntries() {
        this.listA.clear();
        String[] arrayOfString = new String[50];
        this.titles = new String[2];
        this.titles[0] = this.character.name;
        this.textList.add(new TextRow(new String[]{character.name}, 0));
        this.titles[1] = new StringBuffer("Lv ").append(this.character.level).toString();
        this.textList.add(new TextRow(new String[]{new StringBuffer("Lv: ").append(this.character.level).toString()}, 0));
        arrayOfString[0] = new StringBuffer("HP: ").append(this.character.hp).append("/").append(this.character.maxHp).toString();
        arrayOfString[1] = new StringBuffer("MP: ").append(this.character.mp).append("/").append(this.character.maxMp).toString();
        this.textList.add(new TextRow(new String[]{new StringBuffer("HP: ").append(this.character.hp).append("/").append(this.character.maxHp).toString()}, 0));
        this.textList.add(new TextRow(new String[]{new StringBuffer("MP: ").append(this.character.mp).append("/").append(this.character.maxMp).toString()}, 0));
        if (GameScreen.player != null) {
            MenuHandler localSpecialStatus;
            // Each queued status yields exactly one row: its StatusEffect label with the #
            // placeholder filled from minValue and count, formatted by kind.
            for (int j = 0; j < GameScreen.player.pathQueue.size(); j++) {
                localSpecialStatus = (MenuHandler) GameScreen.player.pathQueue.get(j);
                String[] arrayOfString1 = new String[1];
                ItemList localItemList = new ItemList();
                if (localSpecialStatus.count > 0) {
                    arrayOfString1 = new String[2];
                }
                StatusEffect localStatus = (StatusEffect) StatusTable.effects.get(localSpecialStatus.typeId);
                // Kinds 0, 1, 2 and 5 fill the label from minValue, using formatValue for kind 1,
                // formatRatio for kind 2 and plain digits otherwise.
                if (((localStatus.isKind0()) || (localStatus.isKind1()) || (localStatus.isKind2()) || (localStatus.isKind5()))) {
                    if (localStatus.isKind5()) {
                        arrayOfString1 = new String[1];
                    }
                    String str = "";
                    if ((localStatus.isKind1()) || (localStatus.isKind3())) {
                        str = MathUtil.formatValue(localSpecialStatus.minValue);
                    } else if (localStatus.isKind2()) {
                        str = MathUtil.formatRatio(localSpecialStatus.minValue);
                    } else {
                        str = String.valueOf(localSpecialStatus.minValue);
                    }
                    arrayOfString1[0] = MathUtil.replace(localStatus.label, "#", str);
                    // With a positive count, kind 5 also fills the count into its label; other
                    // kinds replace the row with the label plus the level text, filled from
                    // minValue.
                    if (localSpecialStatus.count > 0) {
                        String str1 = "";
                        str1 = String.valueOf(localSpecialStatus.count);
                        if (localStatus.isKind1()) {
                            str1 = MathUtil.formatValue(localSpecialStatus.count);
                        }
                        if (localStatus.isKind5()) {
                            arrayOfString1[0] = MathUtil.replace(arrayOfString1[0], "#", str1);
                            localItemList.add(new TextRow(new String[]{arrayOfString1[0]}, localStatus.state));
                        } else {
                            String str2 = "";
                            arrayOfString1[1] = new StringBuffer().append(localStatus.label).append(" ").append(Strings.levelLabel).toString();
                            str2 = String.valueOf(localSpecialStatus.minValue);
                            if (localStatus.isKind1()) {
                                str2 = MathUtil.formatValue(localSpecialStatus.minValue);
                            }
                            arrayOfString1[1] = MathUtil.replace(arrayOfString1[1], "#", str2);
                            localItemList.add(new TextRow(new String[]{arrayOfString1[1]}, localStatus.state));
                        }
                    } else {
                        localItemList.add(new TextRow(new String[]{arrayOfString1[0]}, localStatus.state));
                    }
                } else {
                    String str = "";
                    // Kind 7 fills both placeholders with formatted minValue and count through two
                    // successive replace calls; other kinds use formatValue only for kind 3's
                    // minValue and plain digits for count.
                    if ((localStatus.isKind7())) {
                        arrayOfString1[0] = MathUtil.replace(localStatus.label, "#", MathUtil.formatValue(localSpecialStatus.minValue));
                        arrayOfString1[0] = MathUtil.replace(arrayOfString1[0], "#", MathUtil.formatValue(localSpecialStatus.count));
                        localItemList.add(new TextRow(new String[]{arrayOfString1[0]}, localStatus.state));
                    } else {
                        if ((localStatus.isKind3())) {
                            str = MathUtil.formatValue(localSpecialStatus.minValue);
                        } else {
                            str = String.valueOf(localSpecialStatus.minValue);
                        }
                        arrayOfString1[0] = MathUtil.replace(localStatus.label, "#", str);
                        arrayOfString1[0] = MathUtil.replace(arrayOfString1[0], "#", String.valueOf(localSpecialStatus.count));
                        localItemList.add(new TextRow(new String[]{arrayOfString1[0]}, localStatus.state));
                    }
                }
                for (int k = 0; k < localItemList.size(); k++) {
                    this.textList.add(localItemList.get(k));
                }
            }
        }
        // Clears the selection, so setList finds no matching slot button and focusedButton stays
        // the placeholder with id -100.
        Layout.spareIndex = -1;
        int i = 0;
        // i counts every slot, empty or not, so each button's xPos is the real index into
        // character.slots.
        if ((this.character != null) && (this.character.slots != null)) {
            int m = this.character.slots.length;
            for (int n = 0; n < m; n++) {
                Monster localItem;
                if ((localItem = this.character.slots[n]) != null) {
                    PlayerProfile localSpecialItem;
                    localSpecialItem = new PlayerProfile();
                    localSpecialItem.owner = localItem;
                    localSpecialItem.xPos = i;
                    this.listA.add(new Button("", this, 45, localSpecialItem, localSpecialItem));
                }
                i++;
            }
        }
        setList(this.listA);
        // centerKey is a field inherited from the base class. In pointer mode it has no text
        // and gets a timeout.
        this.centerKey = new Button("Chọn", this, 2);
        if (MainCanvas.pointerEnabled) {
            this.centerKey.text = "";
            this.centerKey.expireTime = 1000;
        }
    }

    /**
     * Installs a slot button list, resets the popup and picks as focusedButton the button whose
     * slot index equals Layout.spareIndex, if any.
     */
    private void setList(ItemList list) {
        this.listA = list;
        this.focusedButton = new Button("", MainCanvas.instance, -100);
        resetSelection();
        Button localAp;
        for (int i = 0; i < this.listA.size(); i++) {
            if ((localAp = (Button) this.listA.get(i)) != null) {
                if ((localAp.data != null) && (((PlayerProfile) localAp.data).xPos == Layout.spareIndex)) {
                    this.focusedButton = localAp;
                }
            }
        }
        // Arms a one-time delayed trigger of focusedButton for handleInput.
        this.cooldown = 15;
        this.actionUsed = false;
    }

    @Override
	public final  void enter(BaseScreen paramk) {
        super.enter(paramk);
        buildEntries();
    }

    /**
     * Runs once per tick: the screen beneath, the close icon, the page button, the slot retry, the
     * animations and the keys, then the base update last.
     */
    @Override
    public final void update() {
        if (this.subScreen != null) {
            this.subScreen.update();
        }
        this.hovered = false;
        // The command image's width is used as both sides of the close icon's hit square.
        int iconSize = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
        // close icon in the header
        if (MainCanvas.isPointerHit(this.boxX + this.boxW - 21, (this.panelY + this.headerH - 14) / 2 + (this.panelY + this.headerH - 14) / 2 - 7 - 33, iconSize, iconSize, 0)) {
            this.hovered = true;
            // Closes only on a release while the pointer is active; clearing pointerActive stops
            // that same release from acting on anything else.
            if ((MainCanvas.pointerReleased[0]) && (MainCanvas.pointerActive[0])) {
                closeMenu();
                MainCanvas.pointerActive[0] = false;
            }
        }
        if (MainCanvas.pointerEnabled) {
            // The release flag is cleared before triggering, so the touch that pressed the page
            // button does not also select a slot.
            if ((this.activeButton != null) && (refreshKey(this.activeButton))) {
                MainCanvas.pointerReleased[0] = false;
                if (this.activeButton != null) {
                    this.activeButton.trigger();
                }
            }
        }
        if (this.character != null) {
            this.character.updateStatus();
        }
        // If no slot had an item when the screen opened, the slot buttons are rebuilt every 33
        // ticks until at least one appears.
        if (this.listA.size() == 0) {
            if (MainCanvas.tickCounter % 33 == 0) {
                int slotIndex = 0;
                if ((this.character != null) && (this.character.slots != null)) {
                    int k = this.character.slots.length;
                    for (int n = 0; n < k; n++) {
                        Monster localItem;
                        if ((localItem = this.character.slots[n]) != null) {
                            PlayerProfile localSpecialItem2;
                            localSpecialItem2 = new PlayerProfile();
                            localSpecialItem2.owner = localItem;
                            localSpecialItem2.xPos = slotIndex;
                            this.listA.add(new Button("", this, 45, localSpecialItem2, localSpecialItem2));
                        }
                        slotIndex++;
                    }
                }
                setList(this.listA);
            }
        }
        if (MainCanvas.tickCounter % 3 == 0) {
            this.blink += 1;
            if (this.blink >= 2) {
                this.blink = 0;
            }
        }
        // Every 80 ticks a sweep starts along the first gauge row, provided it holds more than one
        // unit.
        if (MainCanvas.tickCounter % 80 == 0) {
            if (this.totalA > 1) {
                this.scrollingA = true;
            }
        }
        // Advances every second tick up to itemCountA + 2 so the two trailing highlight frames
        // also leave the row. Example: itemCountA 3 runs scrollA 0 to 5, then resets at 6.
        if (this.scrollingA) {
            if (MainCanvas.tickCounter % 2 == 0) {
                this.scrollA += 1;
                if (this.scrollA > this.itemCountA + 2) {
                    this.scrollA = 0;
                    this.scrollingA = false;
                }
            }
        }
        if (MainCanvas.tickCounter % 80 == 0) {
            if (this.rowsB > 1) {
                this.scrollingB = true;
            }
        }
        if (this.scrollingB) {
            if (MainCanvas.tickCounter % 2 == 0) {
                this.scrollB += 1;
                if (this.scrollB > this.itemCountB + 2) {
                    this.scrollB = 0;
                    this.scrollingB = false;
                }
            }
        }
        // In key mode key 13 closes the screen and ends the tick early, skipping the base update.
        if (!MainCanvas.pointerEnabled) {
            if (MainCanvas.consumeKeyPress(13)) {
                MainCanvas.keyHeld[13] = false;
                this.closeMenu();
                return;
            }
        }

        // Either key triggers the page button currently shown, switching the grid between slot 0
        // and slot 15.
        if ((MainCanvas.consumeKeyPress(13)) || (MainCanvas.consumeKeyPress(5))) {
            this.activeButton.trigger();
        }
        super.update();
    }

    /**
     * Clears the character, collapses the popup and returns to the screen underneath; subScreen
     * must be set by then.
     */
    private void closeMenu() {
        this.character = null;
        resetSelection();
        this.subScreen.show();
    }

    @Override
	public final  void handleInput() {
        // All input is ignored while an overlay is open.
        if (MainCanvas.overlay == null) {
            if (MainCanvas.pointerEnabled) {
                if (MainCanvas.overlay == null) {
                    for (int i = 0; i < this.slotX.length; i++) {
                        // Tests the 21 by 21 square left of each slot's centre and stops at the
                        // first hit, so only one slot is handled per call; hovering alone moves
                        // the selection.
                        if (MainCanvas.isPointerHit(this.slotX[i] - this.cellSize / 2, this.slotY[i], 21, 21, 0) && MainCanvas.isPointerNearStart()) {
                            Layout.spareIndex = i;
                            if ((MainCanvas.pointerReleased[0]) && (MainCanvas.pointerActive[0]) && (this.lastSelected != Layout.spareIndex)) {
                                // Anchor for a key-mode popup. Example, panelX 38, cell 22,
                                // spareIndex 7: 38 + 11 + 2 * 22 + 16 = 109, and y = panelY + 11 +
                                // 22 + 33 + 21 = panelY + 87.
                                int k = this.panelX + this.cellSize / 2 + Layout.spareIndex % this.columns * this.cellSize;
                                k += 16;
                                int m = 11 + this.panelY + Layout.spareIndex / this.columns * this.cellSize;
                                m += this.cellSize * 3 / 2 + this.cellSize - 1;
                                Monster localItem;
                                // The hit cell index is shifted by pageOffset, so on the second
                                // page cell 0 opens slot 15.
                                if ((Layout.spareIndex + this.pageOffset < CharacterMenu.character.slots.length) && ((localItem = CharacterMenu.character.slots[Layout.spareIndex + this.pageOffset]) != null)) {
                                    showItemMenu(localItem, k, m);
                                }
                                this.lastSelected = Layout.spareIndex;
                            }
                            break;
                        }
                    }
                }
            }
            // Lets the popup's scroller follow drags and keep animating.
            if (this.scrollPanel != null) {
                this.scrollPanel.updateTouch();
                this.scrollPanel.animate();
            }
            this.cooldown = 0;
            this.cooldown -= 1;
            if (this.cooldown <= 0) {
                this.cooldown = 0;
            }
            Button localAp = this.focusedButton;
            if (this.cooldown == 1 && !this.actionUsed && localAp != null) {
                localAp.trigger();
                this.actionUsed = true;
            }
            super.handleInput();
        }
    }

    /**
     * Paints the screen underneath first so the menu covers it, then the background, frames,
     * header, slot grid, popup, page button and close icon.
     */
    @Override
	public final void paint(ScaledGraphics localGraphics) {
        if (this.subScreen != null) {
            this.subScreen.paint(localGraphics);
        }
        MainCanvas.resetViewport(localGraphics);
        // Clips to the panel plus popup box so the 32-pixel background tiles do not spill past it.
        localGraphics.setClip(this.panelX, this.panelY + 3, this.panelH + this.boxW + 3, this.panelW - 3);
        // i3 << 5 is i3 * 32. Example: a width of 243 gives 243 / 32 + 1 = 8 tile columns covering
        // 256 pixels.
        for (int i3 = 0; i3 < (this.panelH + this.boxW) / 32 + 1; i3++) {
            for (int i1 = 0; i1 < this.panelW / 32 + 1; i1++) {
                localGraphics.drawScaledImage(GameScreen.backgroundTile, this.panelX + (i3 << 5), this.panelY + (i1 << 5) - 5, 0);
            }
        }
        // Frame width: in pointer mode it runs from the panel's left edge to the box's right edge,
        // otherwise across the panel only, less 2.
        int i2 = (MainCanvas.pointerEnabled ? this.boxX + this.boxW - this.panelX : this.panelH) - 2;
        // The body frame and its corner pieces are drawn only on screens wider than 200 pixels.
        if (MainCanvas.screenWidth > 200) {
            localGraphics.setColor(-11262464);
            int m = this.panelY + this.headerH;
            int n = i2 + 2;
            int i1 = this.panelW - this.headerH - 1;
            localGraphics.setColor(-9751532);
            // Three nested rectangles one pixel apart give a bevelled border; the 8-by-8 corner
            // image is then placed at each corner with its own transform and anchor values.
            localGraphics.drawRect(this.panelX, m, n, i1);
            localGraphics.drawRect(this.panelX + 2, m + 2, n - 4, i1 - 4);
            localGraphics.setColor(-4034289);
            localGraphics.drawRect(this.panelX + 1, m + 1, n - 2, i1 - 2);
            localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, this.panelX + i2 + 3, this.panelY + this.panelW, 40);
            localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, this.panelX, this.panelY + this.panelW, 36);
            localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, this.panelX, this.panelY + this.headerH, 20);
            localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, this.panelX + i2 + 3, this.panelY + this.headerH, 24);
        }
        MainCanvas.resetViewport(localGraphics);
        // Header frame width; key mode always uses the panel width.
        int n = (MainCanvas.pointerEnabled ? this.boxX + this.boxW - 1 : this.panelH + this.panelX) - this.panelX + 2;
        if (!MainCanvas.pointerEnabled) {
            n = this.panelH;
        }
        localGraphics.setColor(-9751532);
        localGraphics.drawRect(this.panelX, this.panelY + 2, n - 1, this.headerH - 5);
        localGraphics.setColor(-4034800);
        localGraphics.drawRect(this.panelX + 1, this.panelY + 2 + 1, n - 3, this.headerH - 7);
        localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, this.panelX + n, this.panelY + this.headerH - 2, 40);
        localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, this.panelX, this.panelY + this.headerH - 2, 36);
        localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, this.panelX, this.panelY + 2, 20);
        localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, this.panelX + n, this.panelY + 2, 24);
        // Seven 12-pixel middle pieces, from centerX - 42 to centerX + 30, with two end caps at
        // centerX - 44 and centerX + 44, form the title banner.
        for (int i10 = 0; i10 < 7; i10++) {
            localGraphics.drawImageRegion(GameScreen.bdImages[5], 0, 25, 12, 25, 0, MainCanvas.centerX - 42 + i10 * 12, this.panelY + this.headerH / 2, 6);
        }
        localGraphics.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 0, MainCanvas.centerX - 44, this.panelY + this.headerH / 2, 6);
        localGraphics.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 2, MainCanvas.centerX + 44, this.panelY + this.headerH / 2, 10);
        Fonts.bigFont.drawText(localGraphics, this.titles[0], MainCanvas.screenWidth / 2, this.panelY + this.headerH / 2 - 6, 2, false);
        // Order sets stacking: the slot grid, then the popup over it, then the page button on top.
        drawList(localGraphics);
        paintPopups(localGraphics);
        if (this.activeButton != null) {
            this.activeButton.paint(localGraphics);
        }
        localGraphics.fillRect(0, 0, 0, 0);
        // The close icon image holds two frames stacked vertically; hovered selects the lower one,
        // drawn at the same spot update hit-tests.
        int i8 = ScaledGraphics.getImageHeight(GameScreen.commandImages[4]) / 2;
        i2 = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
        if (MainCanvas.pointerEnabled) {
            localGraphics.drawImageRegion(GameScreen.commandImages[4], 0, (this.hovered ? 1 : 0) * i8, i2, i8, 0, this.boxX + this.boxW - 21, (this.panelY + this.headerH - 14) / 2 + (this.panelY + this.headerH - 14) / 2 - 7 - 33, 0);
        }
        // The base paint runs last, so whatever it draws sits above this screen.
        super.paint(localGraphics);
    }

    // list frame, stats, character and item slots
    private void drawList(ScaledGraphics g) {
        // i2, i4, i3 and i5 are the list frame's x, y, width and height; four fills each inset by
        // one pixel build its border, and a 9-by-9 corner image marks each corner.
        int i2 = this.listX + 12;
        int i3 = this.boxWidth + 2 - 12;
        int i4 = this.listY + 2;
        int i5 = this.gapW - 4 - this.cellSize;
        g.setColor(-13232632);
        g.fillRect(i2, i4, i3, i5);
        g.setColor(-1596632);
        g.fillRect(i2 + 1, i4 + 1, i3 - 2, i5 - 2);
        g.setColor(-13232632);
        g.fillRect(i2 + 2, i4 + 2, i3 - 4, i5 - 4);
        g.setColor(-14864849);
        g.fillRect(i2 + 3, i4 + 3, i3 - 6, i5 - 6);
        g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7, i2 + i3, i4 + i5, 40);
        g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1, i2, i4 + i5, 36);
        g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0, i2, i4, 20);
        g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2, i2 + i3, i4, 24);
        // The framed portrait column beside the list is drawn only on screens wider than 200.
        if (MainCanvas.screenWidth > 200) {
            int k = this.listLeft;
            g.setColor(-9751532);
            g.fillRect(k + 3 + 2, i4 + 3, 2 * this.cellSize + 9, i5 - 6);
            g.fillRect(k + 3, i4, 2 * this.cellSize - 3, i5);
            g.setColor(-4891370);
            g.drawScaledLine(k + 6 + 2, i4 + 3 + i5 - 6 + 1, k + 2 * this.cellSize - 3, i4 + 3 + i5 - 6 + 1);
            g.setColor(-12246258);
            g.fillRect(k + 3 + 2, i4 + 3, 2 * this.cellSize + 6, i5 - 6);
            g.setColor(-110);
            g.fillRect(k + 3 + 2, i4 + 1, 2 * this.cellSize + 6, 1);
            g.setColor(-4034289);
            g.fillRect(k + 1 + 2, i4 + 16, 1, i5 - 18);
            g.fillRect(k - 2 + 2 * this.cellSize + 12 + 2, i4 + 16, 1, i5 - 18);
            g.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 0, k + 2, i4, 20);
            g.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 2, k + 2 + 2 * this.cellSize + 12, i4, 24);
            int i6 = i4 + i5;
            g.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 0, k + 2, i6, 36);
            g.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2, k + 2 + 2 * this.cellSize + 12, i6, 40);
        }
        // Example, cell 24, listLeft 54, panelY 20, panelW 194, not compact: statX 54 + 72 - 4 =
        // 122 and statY 20 + 194 - 48 - 12 - 38 - 30 = 86.
        int statX = this.listLeft + 6 * this.cellSize / 2 - 4;
        int statY = this.panelY + this.panelW - 2 * this.cellSize - this.cellSize / 2 - (MainCanvas.compactMode ? 24 : 38) - 30;
        g.drawScaledImage(GameScreen.bannerImage, statX, statY, 0);
        if (CharacterMenu.character != null) {
            // cursorImage holds three frames of equal height; the first sits by the max HP row and
            // the second by the max MP row, while the level text has no icon.
            g.drawImageRegion(GameScreen.cursorImage, 0, 0, ScaledGraphics.getImageWidth(GameScreen.cursorImage),
                    ScaledGraphics.getImageHeight(GameScreen.cursorImage) / 3, 0, statX, statY - 3 + 12, 0);
            Fonts.smallFont.drawText(g, String.valueOf(CharacterMenu.character.level),
                    this.listLeft + 6 * this.cellSize / 2 + 6, statY - 1, 0, false);
            Fonts.smallFont.drawText(g, GameScreen.formatAmount(CharacterMenu.character.maxHp),
                    this.listLeft + 6 * this.cellSize / 2 + 6, statY - 1 + 12, 0, false);
            g.drawImageRegion(GameScreen.cursorImage, 0, ScaledGraphics.getImageHeight(GameScreen.cursorImage) / 3,
                    ScaledGraphics.getImageWidth(GameScreen.cursorImage), ScaledGraphics.getImageHeight(GameScreen.cursorImage) / 3, 0,
                    statX, statY - 4 + 24, 0);
            Fonts.smallFont.drawText(g, GameScreen.formatAmount((long) CharacterMenu.character.maxMp),
                    this.listLeft + 6 * this.cellSize / 2 + 6, statY - 1 + 24, 0, false);
        }
        if (CharacterMenu.character != null) {
            character.draw(g, this.listLeft + 2 * this.cellSize / 2 - 1 + 6, this.panelY + this.panelW - 2 * this.cellSize - (MainCanvas.compactMode ? 24 : 38));
        } else if (CharacterMenu.character != null) {
            character.draw(g, this.listLeft + 2 * this.cellSize / 2 - 1 + 6, this.panelY + this.panelW - 3 * this.cellSize - (MainCanvas.compactMode ? 24 : 38) + this.cellSize);
        }
        // Every one of the 15 cells gets an empty frame first, so items and placeholders are drawn
        // over it.
        for (int i10 = 0; i10 < this.slotX.length; i10++) {
            g.drawScaledImage(GameScreen.slotFrameImage, this.slotX[i10], this.slotY[i10] + this.cellSize / 2, 3);
        }
        if (CharacterMenu.character != null) {
            // Placeholder icons are drawn only on the first page. Example: entry 0 maps through
            // slotOrder to cell 5 and, when slot 5 is empty, draws the 17-pixel icon at row 17
            // there.
            if (this.pageOffset <= 0) {
                for (int i10 = 0; i10 < CharacterMenu.character.skillSlots.length; i10++) {
                    if ((CharacterMenu.character == null) || (CharacterMenu.character.slots == null) || (this.slotOrder[i10] < 0) || (this.slotOrder[i10] >= CharacterMenu.character.slots.length) || (CharacterMenu.character.slots[this.slotOrder[i10]] == null)) {
                        // Entries from 12 on use icon row 0, and the -1 entry draws nothing.
                        if ((GameScreen.buttonImage2 == null) || (i10 >= 12)) {
                            if (this.slotOrder[i10] != -1) {
                                g.drawImageRegion(GameScreen.buttonImage2, 0, 0, 17, 17, 0, this.slotX[this.slotOrder[i10]], this.slotY[this.slotOrder[i10]] + this.cellSize / 2, 3);
                            }
                        } else {
                            g.drawImageRegion(GameScreen.buttonImage2, 0, (i10 + 1) * 17, 17, 17, 0, this.slotX[this.slotOrder[i10]], this.slotY[this.slotOrder[i10]] + this.cellSize / 2, 3);
                        }
                    }
                    // On entry 2 icon row 51 is also drawn in cell 4, whether or not that slot
                    // holds an item.
                    if ((i10 == 2) && (GameScreen.buttonImage2 != null) && (i10 < 12)) {
                        g.drawImageRegion(GameScreen.buttonImage2, 0, (i10 + 1) * 17, 17, 17, 0, this.slotX[4], this.slotY[4] + this.cellSize / 2, 3);
                    }
                }
            }
            // Items are drawn at cell i10 from slot i10 + pageOffset, so the second page shows
            // slots 15 to 29.
            for (int i10 = 0; i10 < this.slotX.length; i10++) {
                if ((CharacterMenu.character != null) && (CharacterMenu.character.slots != null) && (i10 + this.pageOffset < CharacterMenu.character.slots.length) && (CharacterMenu.character.slots[i10 + this.pageOffset] != null)) {
                    CharacterMenu.character.slots[i10 + this.pageOffset].drawButton(g, this.slotX[i10], this.slotY[i10] + this.cellSize / 2);
                }
            }
        }
        // The arrow marks the selected cell at its centre; the half-cell terms cancel, leaving
        // slotX.
        if ((Layout.spareIndex >= 0) && (Layout.spareIndex < this.slotX.length)) {
            int arrowX = this.slotX[Layout.spareIndex] - this.cellSize / 2 + this.cellSize / 2;
            int arrowY = this.slotY[Layout.spareIndex] + this.cellSize / 2;
            g.drawScaledImage(GameScreen.arrowImages[0], arrowX, arrowY, 3);
        }
    }

    /**
     * Closes the popup. In key mode the box also shrinks to zero size at listLeft, so nothing of
     * it shows, while in pointer mode it keeps its fixed side geometry.
     */
    private void resetSelection() {
        this.scrollPanel.reset();
        this.popupOpen = false;
        if (!MainCanvas.pointerEnabled) {
            this.boxW = 0;
            this.boxH = 0;
            this.boxX = this.listLeft;
        }
        this.overflow = false;
    }

    /**
     * Fills the popup for one item: wraps its rows, sizes and places the box in key mode, then
     * derives the gauge rows from the selected slot's range. If buildInfo returns null nothing is
     * changed.
     */
    private void showItemMenu(Monster localItem, int i, int j) {
        ItemList localMenu;
        if ((localMenu = localItem.buildInfo(null, false)) == null) {
            return;
        }
        resetSelection();
        this.itemCountA = 0;
        this.itemCountB = 0;
        this.popupOpen = true;
        this.extraA = false;
        if (!MainCanvas.pointerEnabled) {
            // Key mode places the box half a cell past the anchor and wraps text to 6 cells minus
            // 20 pixels before shrinking the box to the widest row.
            this.boxX = i + this.cellSize / 2;
            this.boxY = j + this.cellSize / 2;
        } else {
            this.boxY = this.panelY + this.headerH;
            this.boxH = this.panelW - this.headerH;
        }
        if (!MainCanvas.pointerEnabled) {
            this.boxW = (6 * this.cellSize);
        }

        this.slotCount = 0;

        int k = 0;
        this.lines = localMenu;
        // Row 0 is wrapped with the title font, the others with the text font; rows with no lines
        // still count as one line.
        for (int r = 0; r < this.lines.size(); r++) {
            TextRow row;
            if ((row = (TextRow) localMenu.get(r)).lines != null) {
                // the first row is the item name, the rest its description
                if (r == 0) {
                    row.setText(FontSet.titleFont.wrap(row.lines[0], this.boxW - 20), Monster.pieceOf(row.align));
                } else {
                    row.setText(FontSet.textFont.wrap(row.lines[0], this.boxW - 20), Monster.pieceOfAlt((int) row.align));
                }
                this.slotCount += row.lines.length;
                int rowWidth = row.measureWidth();
                k = k > rowWidth ? k : rowWidth;
            } else {
                this.slotCount++;
            }
        }
        if (!MainCanvas.pointerEnabled) {
            this.boxW = k;
        }
        int m = 0;
        int n = 0;
        if (!MainCanvas.pointerEnabled) {
            // Example: 15 lines give 15 * 12 + 6 = 186, capped to 140, so overflow is set below.
            this.boxH = (this.slotCount * this.lineHeight + 6);
            if (this.boxH > 140) {
                this.boxH = 140;
            }
            // A box past the right edge moves left by the excess plus 4, then is kept at least 4
            // from the left and top and above the soft key bar.
            if (this.boxX + this.boxW > MainCanvas.screenWidth) {
                m = this.boxX + this.boxW - MainCanvas.screenWidth;
                this.boxX -= m + 4;
            }
            if (this.boxX < 4) {
                this.boxX = 4;
            }
            if (this.boxY + this.boxH > MainCanvas.screenHeight - Layout.keyWidth) {
                m = this.boxY + this.boxH - (MainCanvas.screenHeight - Layout.keyWidth);
                this.boxY -= m;
            }
            if (this.boxY < 4) {
                this.boxY = 4;
            }
            if (this.boxH < this.slotCount * this.lineHeight + 6) {
                this.overflow = true;
            }
        }
        // The bounds check compares spareIndex plus pageOffset, the same index used below.
        if ((Layout.spareIndex >= 0) && (Layout.spareIndex + this.pageOffset < CharacterMenu.character.slots.length) &&
                (CharacterMenu.character.slots[Layout.spareIndex + this.pageOffset] != null)) {
            // The gauge comes from the item in the selected slot, not from localItem, and kind 55
            // items may get a second row.
            this.itemCountA = CharacterMenu.character.slots[Layout.spareIndex + this.pageOffset].range;
            if (CharacterMenu.character.slots[Layout.spareIndex + this.pageOffset].getKind() == 55) {
                n = 1;
            }
        }
        // Example, kind 55 with range 21: row A keeps 16, row B gets 5; 5 is odd so extraB is set,
        // and halving leaves 2 full icons plus a half.
        if (n != 0) {
            if (this.itemCountA > 16) {
                this.itemCountB = (this.itemCountA - 16);
                this.itemCountA = 16;
            }
            this.rowsB = this.itemCountB;
            if (this.itemCountB % 2 != 0) {
                this.extraB = true;
            }
            this.itemCountB /= 2;
            if (this.rowsB == 1) {
                this.itemCountB = this.rowsB;
            }
        }
        // Other kinds with a range of 15 or more are shown as 16 units, that is 8 full icons.
        if ((this.itemCountA >= 15) && (n == 0)) {
            this.itemCountA = 16;
        }
        this.totalA = 0;
        this.totalA = this.itemCountA;

        // Two units make one icon. Example: range 7 gives 3 full icons and a half; range 1 sets
        // itemCountA to 1, but paint then draws only the half icon, since full icons need totalA
        // above 1.
        if (this.itemCountA % 2 != 0) {
            this.extraA = true;
        }
        this.itemCountA /= 2;
        if (this.totalA == 1) {
            this.itemCountA = 1;
        }
    }

    @Override
    public final void onDraw(ScaledGraphics localObject, int i, int j, int k, Object localObject1) {

    }

    /**
     * j and k are the popup anchor for the selected cell, computed as in handleInput; ids other
     * than those listed are ignored.
     */
    @Override
    public final void onEvent(int paramInt, Object paramObject) {
        int j = this.panelX + this.cellSize / 2 + Layout.spareIndex % this.columns * this.cellSize;
        j += 16;
        int k = 11 + this.panelY + Layout.spareIndex / this.columns * this.cellSize;
        k += this.cellSize * 3 / 2 + this.cellSize - 1;
        switch (paramInt) {
            case 0:
                closeMenu();
                break;
            case 1:
                resetSelection();
                // Event 1 returns to the first page (slots 0 to 14) and shows the confirm button
                // again.
                this.pageOffset = 0;
                this.activeButton = this.confirmButton;
                break;
            case 2:
                resetSelection();
                // Event 2 shows slots from 15 on and swaps to the back button.
                this.pageOffset = 15;
                this.activeButton = this.backButton;
                break;
            case 45:
                // Event 45 comes from a slot button; its PlayerProfile supplies the Monster to
                // describe.
                if (paramObject != null) {
                    showItemMenu(((PlayerProfile) paramObject).owner, j, k);
                }
                break;
        }
    }

    // detail popup of the selected item
    private void paintPopups(ScaledGraphics localGraphics) {
        MainCanvas.resetViewport(localGraphics);
        // The box is always drawn in pointer mode; in key mode only while a popup is open.
        boolean showBox = MainCanvas.pointerEnabled;
        if (this.popupOpen) {
            showBox = true;
        }
        if (showBox) {
            int i1 = this.boxX;
            int i2 = this.boxY;
            int i3 = this.boxW;
            int i4 = this.boxH;
            localGraphics.setColor(-9751532);
            localGraphics.fillRect(i1, i2, i3, i4);
            localGraphics.setColor(-4034289);
            localGraphics.fillRect(i1 + 1, i2 + 1, i3 - 2, i4 - 2);
            localGraphics.setColor(-9751532);
            localGraphics.fillRect(i1 + 2, i2 + 2, i3 - 4, i4 - 4);
            localGraphics.setColor(-16114410);
            localGraphics.fillRect(i1 + 3, i2 + 3, i3 - 6, i4 - 6);
            if (MainCanvas.pointerEnabled) {
                localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, i1 + i3, i2 + i4, 40);
                localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, i1, i2 + i4, 36);
                localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, i1, i2, 20);
                localGraphics.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, i1 + i3, i2, 24);
            }
        }
        int lineY = 0;
        // Two rows beyond the text lines leave room for the up to two gauge rows inserted under
        // the item name.
        int rows = this.slotCount + 2;
        int visibleHeight = this.boxH - 8;
        this.scrollPanel.configure(rows, this.lineHeight, this.boxX, this.boxY, this.boxW, visibleHeight, true, 0);
        this.scrollPanel.drawAt(localGraphics, this.scrollPanel.left, this.scrollPanel.top + 2, this.scrollPanel.right, this.scrollPanel.bottom + 4);
        for (int k = 0; k < this.lines.size(); k++) {
            TextRow localBV;
            if ((localBV = (TextRow) this.lines.get(k)).lines != null) {
                FontSet localFontSet = localBV.font;
                // gauge rows under the item name
                if ((k == 1) && ((this.itemCountA > 0) || (this.itemCountB > 0))) {
                    lineY += this.lineHeight;
                    if (this.totalA > 1) {
                        for (int n = 0; n < this.itemCountA; n++) {
                            // Icons are 10-pixel frames of iconBarImage spaced 11 pixels from boxX
                            // + 15: frame 0 is a full unit and frame 40 the half unit.
                            localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0, this.boxX + 15 + n * 11, this.boxY + lineY + 3, 3);
                        }
                    }
                    if (this.extraA) {
                        localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0, this.boxX + 15 + (this.totalA > 1 ? this.itemCountA * 11 : 0), this.boxY + lineY + 3, 3);
                    }
                    // The sweep draws frames 10, 20 and 30 at scrollA, scrollA - 1 and scrollA -
                    // 2. Example: scrollA 2 with 4 icons lights icons 2, 1 and 0.
                    if (this.scrollingA) {
                        if (this.scrollA < this.itemCountA) {
                            localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0, this.boxX + 15 + this.scrollA * 11, this.boxY + lineY + 3, 3);
                        }
                        if ((this.scrollA > 0) && (this.scrollA < this.itemCountA + 1)) {
                            localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0, this.boxX + 15 + (this.scrollA - 1) * 11, this.boxY + lineY + 3, 3);
                        }
                        if ((this.scrollA >= 2) && (this.scrollA < this.itemCountA + 2)) {
                            localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0, this.boxX + 15 + (this.scrollA - 2) * 11, this.boxY + lineY + 3, 3);
                        }
                    }
                    if (this.itemCountB > 0) {
                        lineY += this.lineHeight;
                        if (this.rowsB > 1) {
                            for (int n = 0; n < this.itemCountB; n++) {
                                localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0, this.boxX + 15 + n * 11, this.boxY + lineY + 3, 3);
                            }
                        }
                        if (this.extraB) {
                            localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0, this.boxX + 15 + (this.rowsB > 1 ? this.itemCountB * 11 : 0), this.boxY + lineY + 3, 3);
                        }
                        if (this.scrollingB) {
                            if (this.scrollB < this.itemCountB) {
                                localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0, this.boxX + 15 + this.scrollB * 11, this.boxY + lineY + 3, 3);
                            }
                            if ((this.scrollB > 0) && (this.scrollB < this.itemCountB + 1)) {
                                localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0, this.boxX + 15 + (this.scrollB - 1) * 11, this.boxY + lineY + 3, 3);
                            }
                            if ((this.scrollB >= 2) && (this.scrollB < this.itemCountB + 2)) {
                                localGraphics.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0, this.boxX + 15 + (this.scrollB - 2) * 11, this.boxY + lineY + 3, 3);
                            }
                        }
                    }
                }
                if (localBV.lines != null) {
                    for (int n = 0; n < localBV.lines.length; n++) {
                        // Each wrapped line is drawn 10 pixels inside the box and advances lineY
                        // by one line height.
                        localFontSet.draw(localGraphics, localBV.lines[n], this.boxX + 10, this.boxY + 10 + lineY, 0);
                        lineY += this.lineHeight;
                    }
                }
            }
        }
        MainCanvas.resetViewport(localGraphics);
        // Arrows at the box's bottom and top right show that the key-mode popup holds more lines
        // than fit.
        if (this.overflow) {
            localGraphics.drawScaledImage(GameScreen.scrollArrowImages[2], this.boxX + this.boxW - 3, this.boxY + this.boxH - 13, 24);
            localGraphics.drawImageRegion(GameScreen.scrollArrowImages[2], 0, 0, 7, 5, 3, this.boxX + this.boxW - 3, this.boxY + 5, 24);
        }
    }
}

package unnamed;

import code.main.Game;

public final class Highlighter extends BaseScreen implements Handler {

    // --- Fields ---
    private static Highlighter instance;
    private int originX;
    private int originY;
    private int cellSize2;
    private int mode;
    private int pageIndex;
    private int scrollOffset;
    private int centerY;
    private int scrollLimit;
    private int dragY;
    public static boolean showGrid = false;
    public static boolean debugMode = false;
    public static boolean showHints = false;
    private int[] slotOrder = {5, 9, 3, 11, 2, 0, 7, 8, 1, 6, 10, 14, 12, 13, -1};
    private static String[] bagNames;
    private static String[] hintLabels;
    private static String[] activeLabels;
    /**
     * The cell grid uses this as its row width: index % columns is the column and index / columns
     * is the row.
     */
    private int columns = 7;
    private ItemList menuItems = new ItemList();
    private ItemList buttonList;
    private ItemList choiceItems;
    private boolean bathing;
    private boolean dialogOpen;
    private boolean canEdit;
    private boolean hasScript;
    private boolean busy;
    private static Button backButton;
    private static Button feedOption;
    private static Button dropButton;
    private static Button bottomItems;
    public static Monster activeEntry;
    private ItemList actionMenu;
    private static byte[] menuModes;
    private boolean expanded;
    public static byte[] cellIndexMap;
    private int cardLevel;
    private int cardRank;
    private boolean flagA;
    private boolean flagB;
    private boolean confirmed;
    private boolean flagD;
    private boolean flagE;
    private static boolean flagG;
    private static boolean flagH;
    private static boolean flagI;
    private static Actor activeCharacter;
    private int frameCounter;
    private ItemList infoPanel;

    private void prepareScreen() {
        this.frameCounter = 0;
        this.menuItems.clear();
        this.primaryButton = new Button("", Game.instance, 0);
        switch (this.mode) {
            case 0:
                this.bathing = false;
                this.dialogOpen = false;
                if (this.hasScript) {
                    // With a script attached, only mode 24 builds a menu. Every other value leaves
                    // the cleared menu as is.
                    switch (menuModes[this.pageIndex]) {
                        case 9:
                            return;
                        case 10:
                            return;
                        case 11:
                            return;
                        case 12:
                            return;
                        case 13:
                            return;
                        case 14:
                            return;
                        case 15:
                            return;
                        case 16:
                            return;
                        case 17:
                            return;
                        case 18:
                            return;
                        case 19:
                            return;
                        case 22:
                            return;
                        case 23:
                            return;
                        case 24:
                            setMenuItems(buildChoiceItems());
                            showTradeButtons();
                            return;
                        default:
                            return;
                    }
                }
                // While busy, the menu is not rebuilt.
                if (!this.busy) {
                    clearSelection();
                    setMenuItems(this.menuItems);
                    showBuyOptions();
                    return;
                }
                return;
            case 1:
                // Clamp before any cellList lookup: -1 or an index past the end resets to 0. On an
                // empty list size() - 1 is -1, so the index also becomes 0, and the size() > 0
                // check below stops the lookup.
                if (Layout.spareIndex > Actor.cellList.size() - 1 || Layout.spareIndex == -1) {
                    Layout.spareIndex = 0;
                }
                layoutSlots(false);
                this.dialogOpen = true;
                // When menuModes[0] is 22 or 23, the current menu list is kept instead of rebuilt.
                if (menuModes[0] != 22 && menuModes[0] != 23) {
                    setMenuItems(buildItemList());
                }
                this.primaryButton = new Button(Texts.chooseText, this, 2);
                // In pointer mode the primary button has no label and sends command 1000 instead
                // of 2.
                if (Game.pointerEnabled) {
                    this.primaryButton.text = "";
                    this.primaryButton.command = 1000;
                }
                if (Game.pointerEnabled) {
                    if (Layout.spareIndex < 0) {
                        return;
                    }
                    if (Actor.cellList.size() > 0) {
                        // With cellSize2 = 20, columns = 7, spareIndex = 9 and originX = 0, the
                        // column is 9 % 7 = 2, so x = 0 + 10 + 40 + 16 = 66.
                        int i = this.originX + (this.cellSize2 / 2) + ((Layout.spareIndex % this.columns) * this.cellSize2) + 16;
                        // With the same values and originY = 0, the row is 9 / 7 = 1, so y = 11 +
                        // 20 + 30 + 20 = 81. drawCell then gets 80.
                        int i2 = (11 + this.originY) + ((Layout.spareIndex / this.columns) * this.cellSize2) + ((this.cellSize2 * 3) / 2) + this.cellSize2;
                        Monster monster = (Monster) Actor.cellList.get(Layout.spareIndex);
                        int anim = monster.getAnim();
                        Monster monster2 = null;
                        this.canEdit = false;
                        // A negative cellIndexMap entry means no paired player item, so monster2
                        // stays null for drawCell.
                        if (cellIndexMap[anim] >= 0) {
                            monster2 = GameScreen.player.playerItems[cellIndexMap[anim]];
                        }
                        drawCell(monster, i, i2 - 1, monster2);
                        if (Game.pointerEnabled) {
                            PlayerProfile profile = (PlayerProfile) ((Button) buildItemList().get(0)).data;
                            Monster monster4 = (Monster) Actor.cellList.get(Layout.spareIndex);
                            this.actionMenu.clear();
                            bottomItems = new Button(Texts.infoText, this, -3, monster4);
                            dropButton = new Button(Texts.aboutText, this, 108, monster4);
                            feedOption = new Button(Texts.feedText, this, 102, profile);
                            this.actionMenu.add(feedOption);
                            this.actionMenu.add(bottomItems);
                            this.actionMenu.add(dropButton);
                            // Ammo, stock and rarity-4 entries get the shared backButton and set
                            // canEdit. All others get an equip button with command 25 and no data.
                            if (monster4.anim == Monster.TYPE_STOCK || monster4.anim == Monster.TYPE_AMMO || monster4.rarity == 4) {
                                this.canEdit = true;
                                this.actionMenu.add(backButton);
                            } else {
                                this.actionMenu.add(new Button(Texts.equipText, this, 25, null));
                            }
                            updateButtonPositions();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
            case 8:
            case 9:
            case 10:
            case 11:
                layoutSlots(false);
                activeCharacter = GameScreen.player;
                fillStatusPanel();
                // Clearing flagI keeps drawPreview from drawing the info panel until it is set
                // again.
                flagI = false;
                flagH = false;
                flagG = false;
                this.bathing = true;
                setMenuItems(buildSkillList());
                this.primaryButton = new Button("Ch\u1ecdn", this, 2);
                if (Game.pointerEnabled) {
                    this.primaryButton.text = "";
                    this.primaryButton.command = 1000;
                    return;
                }
                return;
            case 3:
                this.bathing = false;
                this.dialogOpen = false;
                layoutSlots(true);
                return;
            default:
                return;
        }
    }

    private void clearSelection() {
        this.menuItems.clear();
        int size = Constants.slotList.size();
        for (int i = 0; i < size; i++) {
            Constants.slotList.get(i);
        }
    }

    /**
     * The given list itself is kept, not copied, and the buttons are rebuilt from it right away.
     */
    private void setMenuItems(ItemList ItemList) {
        this.menuItems = ItemList;
        setupButtons();
    }

    private void buildOptionItems() {
        if (Game.playScreen.skillList.size() != 0) {
            this.buttonList = new ItemList();
            for (int i = 0; i < Game.playScreen.skillList.size(); i++) {
                String str = (String) Game.playScreen.itemList.get(i);
                String str2 = (String) Game.playScreen.gateBlocks.get(i);
                String str3 = str + ":" + str2 + ":" + ((String) Game.playScreen.skillList.get(i));
                // The button data is "item:gate:skill" joined with colons. A gate string of four
                // or more characters picks command 630, shorter ones pick 660.
                if (str2.length() >= 4) {
                    this.buttonList.add(new Button((String) Game.playScreen.skillList.get(i), this, 630, str3));
                } else {
                    this.buttonList.add(new Button((String) Game.playScreen.skillList.get(i), this, 660, str3));
                }
            }
        }
    }

    public final void onDraw(ScaledGraphics graphics, int i, int i2, int i3, Object obj) {
        int i4;
        switch (i) {
            case 19:
                return;
            case 30:
                return;
            case 73:
                PlayerProfile characterData = (PlayerProfile) obj;
                Fonts fontVar = Fonts.fontList[3];
                // A yPos above 1 selects that slot and draws "0". Otherwise it draws "1". With
                // cellSize2 = 20 the text moves 4 left and 5 up.
                if (characterData.yPos > 1) {
                    Constants.selectSlot((short) characterData.yPos);
                    i4 = 0;
                } else {
                    i4 = 1;
                }
                fontVar.drawText(graphics, String.valueOf(i4), (i2 + 10) - (this.cellSize2 == 20 ? 4 : 0), (i3 + 5) - (this.cellSize2 == 20 ? 5 : 0), 1, false);
                return;
            case 74:
                return;
            case 75:
                return;
            case 76:
                if (((ColorPalette) null).tint != -1) {
                    Constants.drawColorDot(graphics, i2 - 9, i3 - 9, ((ColorPalette) null).baseColor, ColorPalette.colors[((ColorPalette) null).tint], -260847);
                    ((ColorPalette) null).baseColor += 3;
                    if (((ColorPalette) null).baseColor > 68) {
                        ((ColorPalette) null).baseColor = 0;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawPreview() {
        if (flagI) {
            // The preview sits two cells to the right of the cursor cell, since cellSize2 << 1 is
            // 2 * cellSize2. It has no vertical card offset.
            int i = this.originX + (this.cellSize2 / 2) + ((Layout.spareIndex % this.columns) * this.cellSize2) + 16 + (this.cellSize2 << 1);
            int i2 = 11 + this.originY + ((Layout.spareIndex / this.columns) * this.cellSize2);
            layoutItems(this.infoPanel, i, i2, true, true);
            this.cardLevel = 0;
        }
    }

    private void drawCell(Monster cellData, int i, int i2, Monster cellData2) {
        layoutItems(cellData.buildInfo(cellData2, true), i, i2, true, false);
    }

    public final void drawCellCursor() {
        int i = this.originX + (this.cellSize2 / 2) + ((Layout.spareIndex % this.columns) * this.cellSize2) + 16;
        // This gives the same y as the pointer-mode card in prepareScreen, already lowered by one,
        // so both cards land in the same spot.
        int i2 = 11 + this.originY + ((Layout.spareIndex / this.columns) * this.cellSize2) + ((this.cellSize2 * 3) / 2) + this.cellSize2 - 1;
        layoutItems(activeEntry.buildInfo(null, true), i, i2, true, false);
        refreshSelection();
    }

    private static void activateCell() {
        Monster cellData;
        // A null cell sends nothing. Any other cell sends its id exactly once, whichever branch
        // returns.
        if ((cellData = (Monster) Actor.cellList.get(Layout.spareIndex)) != null) {
            if (cellData.anim == Monster.TYPE_AMMO || cellData.anim == Monster.TYPE_STOCK) {
                if (cellData.anim == Monster.TYPE_AMMO && GameScreen.player.ammo < GameScreen.player.ammoLimit) {
                    PacketSender.getInstance().sendInt(cellData.id);
                    return;
                }
                if (cellData.anim == Monster.TYPE_STOCK && ((Player) GameScreen.player).stock < GameScreen.player.stockLimit) {
                    PacketSender.getInstance().sendInt(cellData.id);
                    return;
                }
            }
            PacketSender.getInstance().sendInt(cellData.id);
        }
    }

    /**
     * In mode 1 the actions come from the selected cellList entry. In other modes they come from
     * itemDefs at the same index, and a locked stage yields no list.
     */
    private void buildCellActions(int yPos) {
        PlayerProfile playerData;
        ItemList ItemList = new ItemList();
        if (this.mode == 1) {
            Monster monster = (Monster) Actor.cellList.get(Layout.spareIndex);
            if (monster == null) {
                return;
            }
            if (monster.anim == Monster.TYPE_AMMO || monster.anim == Monster.TYPE_STOCK || monster.rarity == 4) {
                // Starting at 1 gives four buttons labelled 2 to 5 with commands 43 to 46. The
                // stage branch below gives five, labelled 1 to 5, with commands 42 to 46.
                for (int i = 1; i < 5; i++) {
                    PlayerProfile playerData2 = new PlayerProfile();
                    playerData2.maxHits = monster.id;
                    playerData2.paused = false;
                    playerData2.lives = monster.iconId;
                    playerData2.phase = monster.anim;
                    ItemList.add(new Button(Texts.slotLabel + " " + (i + 1), this, i + 42, playerData2));
                }
                Game.animations.setList(ItemList);
                return;
            }
            return;
        }
        boolean z = false;
        StageData mapData = (StageData) GameScreen.itemDefs.get(Layout.spareIndex);
        if (mapData != null) {
            if (mapData.state == StageData.STATE_LOCKED) {
                return;
            }
            // Only an active stage marks the slot entries active. Other unlocked states leave them
            // inactive.
            if (mapData.state == StageData.STATE_ACTIVE) {
                z = true;
            }
            for (int i2 = 0; i2 < 5; i2++) {
                PlayerProfile playerData3 = new PlayerProfile();
                playerData3.yPos = yPos;
                playerData3.active = z;
                playerData3.xPos = i2;
                playerData3.paused = true;
                ItemList.add(new Button(Texts.slotLabel + " " + (i2 + 1), this, i2 + 42, playerData3));
            }
            Game.animations.setList(ItemList);
        }
    }

    private ItemList buildChoiceItems() {
        ItemList ItemList = new ItemList();
        int size = this.choiceItems.size();
        for (int i = 0; i < size; i++) {
            // One button per choice with command 30, carrying its index as text twice. No choices
            // gives an empty list.
            ItemList.add(new Button("", this, 30, String.valueOf(i), String.valueOf(i)));
        }
        return ItemList;
    }
}

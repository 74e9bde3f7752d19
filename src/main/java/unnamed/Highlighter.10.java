package unnamed;

import code.main.MainCanvas;

public final class Highlighter extends BaseScreen implements Handler {
    private static Highlighter instance;
    private int originX;
    private int originY;
    private int lastSelectedBagIdx;
    private int cellSize2;
    private int mode;
    private int pageIndex;
    private int centerY;
    private int scrollLimit;
    private int dragY;
    public int classType;
    public static boolean debugMode = false;
    public static boolean showHints = false;
    public static boolean fastMode = false;
    /**
     * Holds 0 to 14 except 4, each once, followed by -1.
     */
    private int[] bagAnimOrder = new int[]{5,9,3,11,2,0,7,8,1,6,10,14,12,13,-1};
    private static String[] labels;
    private static String[] bagTabNames;
    private static String[] buttonLabels;
    private static String[] tabNames;
    private static String[] bagNames;
    private static String[] bagNames2;
    private static String[] hintLabels;
    private static String[] activeLabels;
    private int columns = 7;
    private int contentWidth;
    private ItemList menuItems = new ItemList();
    private ItemList buttonList;
    private boolean fromTop;
    private boolean canEquip;
    private boolean bathing;
    private boolean hasHelp;
    private boolean dialogOpen;
    private boolean hasScript;
    private boolean busy;
    public static Button closeButton;
    private static Button buttonOk;
    private static Button buttonCancel;
    private static Button buttonExtra;
    private static Button unequipButton;
    private static Button downgradeButton;
    public static ItemList itemList;
    public static ItemList bagItems;
    public static ItemList equipList2;
    public static Monster activeEntry;
    private static Monster primaryItem;
    private static Monster secondaryItem;
    private static Monster accessoryItem;
    private ItemList actionMenu;
    public static String currentItems;
    private int clickCount;
    private byte equipSlot;
    private ItemList itemList2;
    private static byte[] menuModes;
    private boolean expanded;
    private int selectedIndex2;
    public static byte[] cellIndexMap;
    private int cardRank;
    private boolean flagA;
    private boolean flagB;
    private boolean confirmed;
    private static boolean flagG;
    private static boolean flagH;
    private static boolean flagI;
    private int buttonWidth;
    private static Actor activeCharacter;
    private Button activeCommand;
    private String[] detailTexts;
    private ItemList infoPanel;

    private void setupButtons() {
        // Placeholder with command -100 and no label. Each mode below may replace it with a real
        // menu button.
        activeCommand = new Button("", MainCanvas.instance, -100);
        resetLayout();
        switch(mode) {
            case 0: {
                centerKey = new Button(MainCanvas.pointerEnabled ? "" : Strings.choose, this, 2);
                if(itemList2.size() > 0 && MainCanvas.pointerEnabled) {
                    // on-screen position of the selected grid cell
                    int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                    // Vertical position of the same cell: 11 + originY + one cell per row + one
                    // and a half cells + one cell - 1. Example: cellSize2 20, originY 0, index 9
                    // (row 1) gives 11 + 20 + 30 + 19 = 80.
                    int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) itemList2.get(Layout.spareIndex)) != null) {
                        drawCell(selectedItem, cx, ox, null);
                        leftKey = closeButton;
                    }
                }
                break;
            }
            case 1: {
                if (!flagH && Layout.spareIndex < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(Layout.spareIndex)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                // buttonWidth differs per mode: 10 for the grid lists and 15 for the bag-slot and
                // top views.
                buttonWidth = 10;
                centerKey = new Button(Strings.choose, this, 2);
                if (MainCanvas.pointerEnabled) {
                    if (Layout.spareIndex >= 0 && Actor.inventory.size() > 0) {
                        int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                        Monster selectedItem;
                        if ((selectedItem = (Monster) Actor.inventory.get(Layout.spareIndex)) != null) {
                            int typeId = selectedItem.getTypeId();
                            Monster equippedItem = null;
                            // A negative cellIndexMap entry means the type has no bag slot, so
                            // drawCell gets null instead of the item in that slot.
                            if (cellIndexMap[typeId] >= 0)
                                equippedItem = GameScreen.player.bagSlots[cellIndexMap[typeId]];
                            drawCell(selectedItem, cx, ox, equippedItem);
                        }
                    }
                    centerKey.reset();
                }
                break;
            }
            case 2: {
                if (Layout.spareIndex != -1) {
                    if (MainCanvas.pointerEnabled) {
                        int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                        Monster selectedItem;
                        // Bag slots are read with equipSlot added to the selection, so the grid
                        // can show a window of slots starting at equipSlot.
                        if ((selectedItem = activeCharacter.bagSlots[Layout.spareIndex + equipSlot]) != null)
                            drawCell(selectedItem, cx, ox, null);
                    }
                } else {
                    if (!flagI) {
                        // Pick the button whose profile xPos matches the selection. buildSkillList
                        // sets xPos to the slot index, so this matches by slot, not by list
                        // position. If several match, the last one wins.
                        for (int i = 0; i < menuItems.size(); i++) {
                            Button button;
                            if ((button = (Button) menuItems.get(i)) != null && button.attachment != null
                                    && ((PlayerProfile) button.attachment).xPos == Layout.spareIndex)
                                activeCommand = button;
                        }
                    }
                    buttonWidth = 15;
                    centerKey = new Button("Thay", this, -3, Layout.centerKeyX, Layout.centerKeyY);
                    if (MainCanvas.pointerEnabled)
                        centerKey.reset();
                    updateLabel(-3);
                }
                actionMenu.clear();
                // Exactly one of the two actions is offered: downgrade when equipSlot is zero or
                // negative, unequip when it is positive.
                if (equipSlot <= 0)
                    actionMenu.add(downgradeButton);
                else if (equipSlot > 0)
                    actionMenu.add(unequipButton);
                updateButtonPositions();
                break;
            }
            case 3:
                centerKey = new Button(MainCanvas.pointerEnabled ? "" : "Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (fromTop) {
                    buttonWidth = 15;
                    if (MainCanvas.pointerEnabled) {
                        activeCommand = new Button("", this, -1);
                        centerKey.reset();
                        updateLabel(0);
                    } else {
                        leftKey = new Button("Xem", this, -101);
                    }
                } else if (hasHelp) {
                    centerKey = new Button("", this, 49);
                } else if (!dialogOpen && canEquip && MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 4:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 5:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                updateLabel(0);
                break;
            case 6:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 7:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 8: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if ( selectedIndex2 >= 0 && itemList.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) itemList.get(selectedIndex2)) != null) {
                        if (MainCanvas.pointerEnabled) {
                            // Variant picks which static slot the selection fills: -1 sets
                            // activeEntry, 0 the primary item, 1 the secondary, 2 the accessory.
                            if (selectedItem.variant == -1) {
                                activeEntry = selectedItem;
                                if (primaryItem != null && clickCount > 0)
                                    sendPacket(0);
                            } else if (selectedItem.variant == 0) {
                                // Choosing a different primary item restarts clickCount at 1.
                                // Choosing the same itemId again keeps the current count.
                                if (primaryItem != null && primaryItem.itemId != selectedItem.itemId) {
                                    clickCount = 1;
                                    primaryItem = selectedItem;
                                }
                                if (primaryItem == null) {
                                    primaryItem = selectedItem;
                                    clickCount = 1;
                                }
                            } else if (selectedItem.variant == 1) {
                                // After these two checks the secondary item refers to an item with
                                // the selected itemId. An existing object with the same itemId is
                                // kept rather than replaced.
                                if (secondaryItem != null && secondaryItem.itemId != selectedItem.itemId) {
                                    secondaryItem = selectedItem;
                                }
                                if (secondaryItem == null)
                                    secondaryItem = selectedItem;
                            } else if (selectedItem.variant == 2) {
                                // Same rule as the secondary item: kept when the itemId matches,
                                // replaced otherwise.
                                if (accessoryItem != null && accessoryItem.itemId != selectedItem.itemId) {
                                    accessoryItem = selectedItem;
                                }
                                if (accessoryItem == null)
                                    accessoryItem = selectedItem;
                            }
                            drawCell(selectedItem, cx, ox, null);
                            actionMenu.clear();
                            if (!fastMode) {
                                // The equip action needs all three: a primary item, a positive
                                // clickCount and an activeEntry. A packet is sent only for
                                // variants 0 and 2.
                                if (primaryItem != null && clickCount > 0 && activeEntry != null) {
                                    if (selectedItem.variant == 0 || selectedItem.variant == 2) {
                                        sendPacket(0);
                                    }
                                    actionMenu.add(new Button(Strings.equipLabel, this, 14));
                                }
                                if (selectedItem.variant == 0) {
                                    actionMenu.add(new Button(Strings.unequipLabel, this, 13));
                                    if (clickCount > 0)
                                        actionMenu.add(new Button(Strings.useLabel, this, 26));
                                }
                                if (selectedItem.variant == 1)
                                    actionMenu.add(new Button(Strings.useLabel, this, 27));
                                if (selectedItem.variant == 2)
                                    actionMenu.add(new Button(Strings.useLabel, this, 28));
                            } else {
                                // In fast mode a primary item alone is enough. The packet is sent
                                // and the swap, unequip and use actions are offered whatever the
                                // selected variant is.
                                if (primaryItem != null) {
                                    sendPacket(0);
                                    actionMenu.add(new Button(Strings.swapLabel, this, 14));
                                    actionMenu.add(new Button(Strings.unequipLabel, this, 13));
                                    if (clickCount > 0)
                                        actionMenu.add(new Button(Strings.useLabel, this, 26));
                                }
                            }
                            updateButtonPositions();
                        }
                    }
                }
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                }
                break;
            }
            case 9: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if (selectedIndex2 >= 0 && bagItems.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) bagItems.get(selectedIndex2)) != null) {
                        actionMenu.clear();
                        // Items with variant -1 get an empty action menu. Every other variant gets
                        // all three shared buttons.
                        if (selectedItem.variant != -1) {
                            actionMenu.add(buttonOk);
                            actionMenu.add(buttonCancel);
                            actionMenu.add(buttonExtra);
                        }
                        drawCell(selectedItem, cx, ox, null);
                        updateButtonPositions();
                    }
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                break;
            }
            case 10: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if (selectedIndex2 >= 0 && bagItems.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) bagItems.get(selectedIndex2)) != null) {
                        actionMenu.clear();
                        // Same as mode 9 but without the cancel button.
                        if (selectedItem.variant != -1) {
                            actionMenu.add(buttonOk);
                            actionMenu.add(buttonExtra);
                        }
                        drawCell(selectedItem, cx, ox, null);
                        updateButtonPositions();
                    }
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                break;
            }
            case 11: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if (selectedIndex2 >= 0 && bagItems.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) bagItems.get(selectedIndex2)) != null) {
                        actionMenu.clear();
                        // The ok and extra buttons are always offered here. Cancel is added only
                        // when classType is 1.
                        actionMenu.add(buttonOk);
                        if (classType == 1)
                            actionMenu.add(buttonCancel);
                        actionMenu.add(buttonExtra);
                        drawCell(selectedItem, cx, ox, null);
                        updateButtonPositions();
                    }
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                break;
            }
            case 12: {
                if (!flagH && Layout.spareIndex < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(Layout.spareIndex)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button(Strings.choose, this, 2);
                if ( Layout.spareIndex >= 0 && equipList2.size() > 0) {
                    int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) equipList2.get(Layout.spareIndex)) != null)
                        drawCell(selectedItem, cx, ox, null);
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                // With no selection the action menu is not cleared, so updateButtonPositions lays
                // out whatever it already holds.
                if (Layout.spareIndex != -1) {
                    actionMenu.clear();
                    actionMenu.add(new Button(Strings.upgradeLabel, this, 39));
                }
                updateButtonPositions();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the status panel from the current player. Rows go in this order: name, HP, MP, then
     * one row per text line of each pathQueue entry.
     */
    private void fillStatusPanel() {
        infoPanel.clear();
        Player player = GameScreen.player;
        // Level and progress text joined by "+".
        detailTexts[0] = player.level + "+" + player.getPercentText();
        infoPanel.add(new TextRow(new String[]{player.name}, 0));
        infoPanel.add(new TextRow(new String[]{"HP: " + player.hp + "/" + player.maxHp}, 0));
        infoPanel.add(new TextRow(new String[]{"MP: " + player.mp + "/" + player.maxMp}, 0));
        for (int i = 0; i < GameScreen.player.pathQueue.size(); i++) {
            MenuHandler entry;
            String[] texts = (entry = (MenuHandler) GameScreen.player.pathQueue.get(i)).describe();
            for (int i1 = 0; i1 < texts.length; i1++)
                infoPanel.add(new TextRow(new String[]{texts[i1]}, entry.getValue()));
        }
        // Without pointer input the content width is fixed at five cells.
        if (!MainCanvas.pointerEnabled)
            contentWidth = 5 * cellSize2;
    }

    /**
     * Buy keys. On pointer devices the left key loses its label and both keys use command 1000
     * instead of 71.
     */
    private void showBuyOptions() {
        leftKey = new Button("Mua", this, 71);
        centerKey = new Button("", this, 71);
        if (MainCanvas.pointerEnabled) {
            leftKey.text = "";
            leftKey.command = 1000;
            centerKey.command = 1000;
        }
        updateLabel(71);
    }

    /**
     * Mode and selection are stored before the switch, so every case already sees the new values.
     * Modes without a case keep the previous activeLabels.
     */
    private void setMenuState(int mode, int sel) {
        this.mode = mode;
        Layout.spareIndex = sel;
        switch(this.mode) {
            case 0: {
                if(!hasScript) {
                    for (int i = 0; i < Constants.items.size(); i++) {
                        Constants.items.get(i);
                    }
                    prepareScreen();
                    // Five counter labels, numbered from 1. They are built only when no script is
                    // active.
                    String[] names = new String[5];
                    for(int i = 0; i < names.length; ++i)
                        names[i] = "Qu\u1ea7y " + (i+1);
                    activeLabels = names;
                }
                break;
            }
            case 1: {
                prepareScreen();
                // Four bag labels, numbered from 1. They are rebuilt on every call into the static
                // array.
                bagNames2 = new String[4];
                for(int i = 0; i < bagNames2.length; ++i)
                    bagNames2[i] = "T\u00fai " + (i+1);
                activeLabels = bagNames2;
                boolean hasScript = this.hasScript;
                break;
            }
            case 3:
                activeLabels = bagTabNames;
                break;
            case 4:
                activeLabels = bagNames;
                break;
            case 5:
                clearSelection();
                // Labels mirror buttonList one to one and in the same order. They are taken after
                // clearSelection runs.
                activeLabels = new String[buttonList.size()];
                for(int i = 0; i < buttonList.size(); i++) {
                    Button button = (Button)buttonList.get(i);
                    activeLabels[i] = button.text;
                }
                break;
            case 6:
                activeLabels = buttonLabels;
                break;
            case 7:
                activeLabels = tabNames;
                break;
            default:
                break;
        }
    }

    /**
     * One button per inventory entry, all using command 79. xPos is the inventory position, so it
     * matches the grid index.
     */
    private ItemList buildItemList() {
        ItemList list = new ItemList();
        int index = 0;
        for(int size = Actor.inventory.size(), idx = 0; idx < size; ++idx, index++) {
            Monster entry = (Monster)Actor.inventory.get(idx);
            PlayerProfile face;
            (face = new PlayerProfile()).owner = entry;
            face.xPos = index;
            // The cast to short keeps only the low 16 bits of anim.
            face.speed = (short)entry.anim;
            list.add(new Button("", this, 79, face, face));
        }
        return list;
    }

    /**
     * One button per non-empty bag slot, all using command 4. A null bagSlots array gives an empty
     * list.
     */
    private ItemList buildSkillList() {
        ItemList list = new ItemList();
        int index = 0;
        if(activeCharacter.bagSlots != null) {
            int size = activeCharacter.bagSlots.length;
            for(int i = 0; i < size; i++) {
                Monster entry;
                if ((entry = activeCharacter.bagSlots[i]) != null) {
                    PlayerProfile face;
                    (face = new PlayerProfile()).owner = entry;
                    face.xPos = index;
                    list.add(new Button("", this, 4, face, face));
                }
                // index advances for empty slots too, so xPos is the slot index and can skip
                // numbers the list does not have.
                index++;
            }
        }
        return list;
    }

    private void showTradeButtons() {
        leftKey = new Button("Mua", this, 28);
        centerKey = new Button("", this, 28);
    }

    /**
     * labels is static, so the new names are shared by every instance before refreshLabels runs.
     */
    public final void setMenuNames(String[] names) {
        labels = names;
        refreshLabels();
    }

    public final void refreshMenu() {
        if(mode == 1) {
            menuItems.clear();
            leftKey = new Button("", MainCanvas.instance, 0);
            switch(mode) {
                case 0:
                    bathing = false;
                    dialogOpen = false;
                    if(hasScript) {
                        // With a script active, every menuModes value returns early. Only value 24
                        // builds choice items and trade keys first.
                        switch(menuModes[pageIndex]) {
                            case 9:
                                return;
                            case 10:
                                return;
                            case 11:
                            case 12:
                            case 13:
                                return;
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                return;
                            case 19:
                                return;
                            case 22:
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
                    // Option items are built only when not busy. Otherwise the cleared menu is
                    // left as it is.
                    if(!busy) {
                        buildOptionItems();
                        setMenuItems(menuItems);
                        showBuyOptions();
                    }
                    break;
                case 1:
                    layoutSlots(false);
                    dialogOpen = true;
                    // Item lists are not built when the first menu mode is 22 or 23. The select
                    // key is set either way.
                    if (menuModes[0] != 22 && menuModes[0] != 23)
                        setMenuItems(buildItemList());
                    leftKey = new Button("Ch\u1ecdn", this, 2);
                    // On pointer devices the select key is blank and uses command 1000.
                    if (MainCanvas.pointerEnabled) {
                        leftKey.text = "";
                        leftKey.command = 1000;
                    }
                    break;
                case 2:
                case 8:
                case 9:
                case 0xa:
                case 0xb:
                    layoutSlots(false);
                    // activeCharacter must be set before buildSkillList, which reads its bagSlots.
                    activeCharacter = GameScreen.player;
                    // All three selection flags are cleared so the next setupButtons pass may pick
                    // a new active command.
                    flagI = false;
                    flagH = false;
                    flagG = false;
                    bathing = true;
                    setMenuItems(buildSkillList());
                    leftKey = new Button("Ch\u1ecdn", this, 2);
                    if (MainCanvas.pointerEnabled) {
                        leftKey.text = "";
                        leftKey.command = 1000;
                    }
                    break;
                case 3:
                    bathing = false;
                    dialogOpen = false;
                    // Passes true to layoutSlots, unlike the other modes here, and builds no item
                    // list.
                    layoutSlots(true);
                    break;
                default:
                    break;
            }
        }
    }
}

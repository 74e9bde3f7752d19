package unnamed;

import code.main.MainCanvas;

/**
 * Item, shop, upgrade and point screen that also receives its own button callbacks. Each Button
 * built here names this object and an action id that comes back through onEvent.
 */
public final class Highlighter extends BaseScreen implements Handler {

    private int m_canvasX;
    private int m_canvasY;
    private int m_goodsPerRow2;
    private int m_cellSize;
    private int m_screenMode;
    private int m_scrollY;
    private int m_maxScrollY;
    public int m_amountStep;
    public int m_subScreen;
    private static int tab;
    private static int selectedGoodsIndex;
    private static int baseGroup;
    public static boolean mainLayoutActive = false;
    public static boolean isExecuteLoop = false;
    private int[] m_goodsCount;
    private static String[] m_disableRows;
    private static String[] m_lCapOptions;
    private ActionRecorder m_goodsRecorder = new ActionRecorder();
    private int m_columns = 7;
    private ItemList m_itemList = new ItemList();
    private Scroller m_goodsPanel;
    private boolean m_showInfo;
    private boolean m_showDetail;
    private boolean m_restrictedItem;
    private boolean m_busy;
    private int[] m_amounts;
    private Monster[] m_gaugeImg;
    private static Button m_skillPointButton;
    private static Button m_addOnePointButton;
    private static Button m_addFivePointsButton;
    private static Button m_addTenPointsButton;
    private static Button m_lockedItemButton;
    public static Button m_buyButton;
    private static Button m_acceptButton;
    private static Button m_infoBackButton;
    private static Button m_sellButton;
    private static Button m_useButton;
    private static Button m_detailButton;
    private static Button m_tradableItemButton;
    private static Button m_prevPageButton;
    private static Button m_nextPageButton;
    public static ItemList m_goodPanel;
    public static ItemList m_filteredGoods;
    public static ItemList m_equippedGoods;
    public static ItemList m_chosenGoods;
    public static Monster m_selectedGoods;
    private static Monster m_item3;
    private static Monster m_item8;
    private static Monster m_item4;
    public static Monster m_selectedItem;
    private static Monster m_baseItem;
    private static Monster m_extraItem;
    private ItemList m_chatAction;
    public static String m_successRate;
    private Monster m_upgradeBase;
    private int m_addCount;
    /**
     * Page offset into m_char.items; this screen sets only 0 or 15.
     */
    private byte m_pageOffset;
    private ItemList m_shopItems;
    public static String m_buyFormatHead;
    public static String m_buyFormatTail;
    private int m_listIndex;
    private int m_resultIndex;
    private int m_materialSlot;
    /**
     * Maps an item slot to an index in the player's items, with negative meaning none.
     */
    public static byte[] m_equipSlotIndex;
    private int m_listScroll;
    private int m_listScrollMax;
    private boolean m_confirmed;
    private boolean m_buyConfirmed;
    private boolean m_nextChatTabGoods;
    private boolean m_buttonCharInfo;
    private String m_confirmText;
    private static boolean m_messageFlagN;
    private static boolean m_messageFlagQ;
    private boolean m_nextChatTabGoods2;
    private static Actor m_char;
    private boolean m_nextKeyCharAction;
    private ItemList m_effectList;
    private ItemList m_requestList;
    public int m_shopId;
    public int m_shopTab;
    public static ItemList[] m_infoPages;

    /**
     * Runs the menu command with the given action id.
     */
    public final void onEvent(int action, Object data) {
        ItemList buttons = new ItemList();
        // The grid position comes from Layout.spareIndex: column = index % m_columns, row = index
        // / m_columns. With 7 columns, cellSize 20, canvas at 0,0 and index 9 (column 2, row 1):
        // xPos = 10 + 40 + 16 = 66.
        int xPos = this.m_canvasX + this.m_cellSize / 2 + Layout.spareIndex % this.m_columns * this.m_cellSize + 16;
        // Same example: yPos = 11 + 20 + 30 + 19 = 80, which is below the selected cell.
        int yPos = 11 + this.m_canvasY + Layout.spareIndex / this.m_columns * this.m_cellSize + this.m_cellSize * 3 / 2 + this.m_cellSize - 1;
        new StringBuffer(" idAction ").append(action);
        new StringBuffer("perform mainmenu ").append(action);

        // Nothing follows the switch, so break and return end the call the same way.
        switch (action) {
            case -1000:
                return;
            case -101:
                if (this.m_showInfo) {
                    this.showItemInfo();
                    return;
                }
                break;
            case -100:
                return;
            case -3:
                // In mode 3, the detail is handled only on the first page (offset 0 or less).
                if (this.m_screenMode == 3) {
                    if (this.m_pageOffset <= 0) {
                        if (this.m_screenMode == 1) {
                            if (data != null) {
                                this.showSelected();
                            }
                        } else if (this.isInPhaseThree()) {
                            String tx = "";
                            PacketInfo pt = (PacketInfo) m_infoPages[tab].get(selectedGoodsIndex);
                            if (pt != null) {
                                buttons.add(new TextRow(new String[]{pt.title}, 0));
                                String[] stxt = MathUtil.split(pt.text, "\n");

                                for (int bStyle = 0; bStyle < stxt.length; ++bStyle) {
                                    // A leading digit on a line is read as its text style (0 to 9)
                                    // and stripped from the text, so "2abc" shows "abc" in style
                                    // 2. Any other first character means style 0 and the line is
                                    // kept whole. Each line needs at least one character, because
                                    // charAt(0) throws on an empty one.
                                    byte bStyle1 = (byte) (stxt[bStyle].charAt(0) - 48);
                                    if (!this.isDigit(stxt[bStyle].charAt(0))) {
                                        bStyle1 = 0;
                                    } else {
                                        stxt[bStyle] = stxt[bStyle].substring(1);
                                    }

                                    buttons.add(new TextRow(new String[]{stxt[bStyle]}, bStyle1));
                                }

                                // tx is only used as a flag. It gets " \n" added whenever pt
                                // exists, so the panel is laid out exactly when the page entry is
                                // non-null.
                                tx = pt.title + " \n" + pt.text;
                            }

                            if (!tx.equals("")) {
                                // The info panel sits right of the grid, m_columns cells from
                                // canvasX and two cells below canvasY.
                                this.layoutItems(buttons, this.m_canvasX + this.m_columns * this.m_cellSize, this.m_canvasY + (this.m_cellSize << 1), true, false);
                            }
                        }

                        if (this.m_showInfo) {
                            this.showItemInfo();
                        }

                        // The bounds check stops at items.length - 1, so the last slot of
                        // m_char.items is never drawn from here.
                        if (this.m_showDetail && Layout.spareIndex >= 0 && Layout.spareIndex < m_char.items.length - 1 && m_char.items[Layout.spareIndex] != null) {
                            this.drawCell(m_char.items[Layout.spareIndex], xPos, yPos, null);
                        }

                        // Cell 14 sends an empty packet in place of further handling.
                        if (Layout.spareIndex == 14) {
                            PacketSender.getInstance().sendEmpty();
                            return;
                        }
                    }
                    break;
                }

                if (this.m_screenMode == 1) {
                    if (data != null) {
                        this.showSelected();
                    }
                } else if (this.isInPhaseThree()) {
                    String tx = "";
                    PacketInfo pt = (PacketInfo) m_infoPages[tab].get(selectedGoodsIndex);
                    if (pt != null) {
                        buttons.add(new TextRow(new String[]{pt.title}, 0));
                        String[] stxt = MathUtil.split(pt.text, "\n");

                        for (int i = 0; i < stxt.length; ++i) {
                            byte style = (byte) (stxt[i].charAt(0) - 48);
                            if (!this.isDigit(stxt[i].charAt(0))) {
                                style = 0;
                            } else {
                                stxt[i] = stxt[i].substring(1);
                            }

                            buttons.add(new TextRow(new String[]{stxt[i]}, style));
                        }

                        tx = pt.title + " \n" + pt.text;
                    }

                    if (!tx.equals("")) {
                        this.layoutItems(buttons, this.m_canvasX + this.m_columns * this.m_cellSize, this.m_canvasY + (this.m_cellSize << 1), true, false);
                    }
                }

                if (this.m_showInfo) {
                    this.showItemInfo();
                }

                if (this.m_showDetail && Layout.spareIndex >= 0 && Layout.spareIndex < m_char.items.length - 1 && m_char.items[Layout.spareIndex] != null) {
                    this.drawCell(m_char.items[Layout.spareIndex], xPos, yPos, null);
                }

                if (Layout.spareIndex == 14) {
                    PacketSender.getInstance().sendEmpty();
                    return;
                }
                break;
            case -2:
                // data must be a PlayerProfile with its owner set, as the shop buttons of case 71
                // provide.
                this.drawCell(((PlayerProfile) data).owner, xPos, yPos, null);
                return;
            case -1:
                if (MainCanvas.pointerEnabled) {
                    this.showItemInfo();
                    return;
                }
                break;
            case 0:
                this.runCenterCommand();
                if (this.m_showInfo && MainCanvas.pointerEnabled) {
                    this.showItemInfo();
                    return;
                }
                break;
            case 1:
                this.resetState();
                return;
            case 2:
                // In mode 8 without a pointer, this only selects the slot.
                if (this.m_screenMode == 8 && !MainCanvas.pointerEnabled) {
                    this.selectSlot();
                    return;
                }

                // Modes other than 2 and 8 to 11 just open the item menu.
                if (this.m_screenMode != 2 && this.m_screenMode != 8 && this.m_screenMode != 9 && this.m_screenMode != 10 && this.m_screenMode != 11) {
                    this.buildItemMenu();
                    return;
                }

                if (m_messageFlagQ) {
                    int effectX = this.m_canvasX + this.m_cellSize / 2 + Layout.spareIndex % this.m_columns * this.m_cellSize + 16 + (this.m_cellSize << 1);
                    int effectY = 11 + this.m_canvasY + Layout.spareIndex / this.m_columns * this.m_cellSize;
                    ItemList st = this.m_effectList;
                    ItemList txtST = new ItemList();

                    // Every effect handler is refreshed before the effect panel is laid out, two
                    // cells to the right of the selected cell.
                    for (int i = 0; i < GameScreen.player.effectList.size(); ++i) {
                        MenuHandler mh = (MenuHandler) GameScreen.player.effectList.get(i);
                        mh.refresh();
                        short[] values = mh.getValues();

                        for (int j = 0; j < values.length; ++j) {
                            txtST.add(String.valueOf(values[j]));
                        }
                    }

                    this.layoutItems(st, effectX, effectY, true, true);
                    this.m_listScroll = 0;
                    return;
                }

                if (!m_messageFlagQ && m_messageFlagN) {
                    // The number prompt is offered only for the first four cells.
                    if (Layout.spareIndex < 4) {
                        this.promptNumber();
                        return;
                    }
                    break;
                }

                if (!m_messageFlagQ && !m_messageFlagN) {
                    this.buildItemMenu();
                    int xP = this.m_canvasX + this.m_cellSize / 2 + Layout.spareIndex % this.m_columns * this.m_cellSize + 16;
                    int yP = 11 + this.m_canvasY + Layout.spareIndex / this.m_columns * this.m_cellSize + this.m_cellSize * 3 / 2 + this.m_cellSize - 1;
                    // The cell index is shifted by the page offset, which is 0 or 15 in this
                    // screen. On the second page, cell 3 reads items[18].
                    Monster cell = m_char.items[Layout.spareIndex + this.m_pageOffset];
                    if (cell != null) {
                        this.drawCell(cell, xP, yP, null);
                    }
                    return;
                }
                break;
            case 3: {
                ItemList btns = new ItemList();
                btns.add(new Button("Ch\u1ecdn", this, 2));
                btns.add(new Button("Xem th\u00eam", this, 4));
                MainCanvas.commandMenu.show(btns);
                if (this.m_showInfo) {
                    this.showItemInfo();
                    return;
                }
                break;
            }
            case 4:
                if (data != null) {
                    this.drawCell(((PlayerProfile) data).owner, xPos, yPos, null);
                    return;
                }
                break;
            case 5: {
                Monster index = (Monster) this.m_shopItems.get(Layout.spareIndex);
                if (index != null) {
                    if (!MainCanvas.pointerEnabled) {
                        String label = Strings.buyPrompt + " " + index.name + " " + Strings.forPrice + " " + index.price + " " + Monster.currencyNames[index.currencyType] + " " + Strings.buySuffix + " ?";
                        // A custom label is used only when both format parts are non-empty. Both
                        // fields must be non-null, since equals is called on them.
                        if (!m_buyFormatHead.equals("") && !m_buyFormatTail.equals("")) {
                            label = formatLabel(m_buyFormatHead, m_buyFormatTail, index);
                        }

                        // The confirm button's action 7 performs the single-unit purchase.
                        MainCanvas.showConfirm(label, new Button("", this, 7));
                        return;
                    }

                    // Pointer mode asks twice. Without m_buyConfirmed the question is only shown
                    // in the text area and nothing is sent.
                    if (!this.m_buyConfirmed) {
                        this.m_confirmText = Strings.buyPrompt + " " + index.name + " " + Strings.forPrice + " " + index.price + " " + Monster.currencyNames[index.currencyType] + " " + Strings.buySuffix + " ?";
                        if (!m_buyFormatHead.equals("") && !m_buyFormatTail.equals("")) {
                            this.m_confirmText = formatLabel(m_buyFormatHead, m_buyFormatTail, index);
                        }

                        this.loadText();
                        return;
                    }

                    // The flag is cleared before sending so the next tap starts a new
                    // confirmation.
                    this.m_buyConfirmed = false;
                    m_buyButton.text = Strings.boughtLabel;
                    PacketSender.getInstance().buyItem(index.id, this.m_shopId, this.m_shopTab, index.category, 1);
                    this.m_confirmed = false;
                    m_buyButton.text = Strings.boughtLabel;
                    this.m_buyConfirmed = false;
                    return;
                }
                break;
            }
            case 6: {
                int amount;
                try {
                    // Input that does not parse counts as 0, and 0 or less closes the dialog
                    // without buying.
                    amount = Integer.parseInt(MainCanvas.inputDialog.textField.getText());
                } catch (Exception ex) {
                    amount = 0;
                }

                if (amount <= 0) {
                    MainCanvas.closeDialog();
                    return;
                }

                Monster item = (Monster) this.m_shopItems.get(Layout.spareIndex);
                if (item != null) {
                    // The shown total is amount × unit price. For example, 3 × 150 gives 450.
                    String label = Strings.buyPrompt + " " + amount + " " + item.name + " " + Strings.forPrice + " " + amount * item.price + " " + Monster.currencyNames[item.currencyType] + " " + Strings.buySuffix + " ?";
                    // The PlayerProfile only carries the order to case 8: hits holds the category,
                    // maxHits the item id and timer the amount. Case 8 reads these same fields
                    // back, so both places must change together.
                    PlayerProfile profile = new PlayerProfile();
                    profile.hits = item.category;
                    profile.maxHits = item.id;
                    profile.timer = amount;
                    MainCanvas.showConfirm(label, new Button("", this, 8, profile));
                    return;
                }
                break;
            }
            case 7: {
                Monster i = (Monster) this.m_shopItems.get(Layout.spareIndex);
                if (i != null) {
                    PacketSender.getInstance().buyItem(i.id, this.m_shopId, this.m_shopTab, i.category, 1);
                } else {
                    MainCanvas.closeDialog();
                }

                MainCanvas.closeDialog();
                return;
            }
            case 8: {
                PlayerProfile profile = (PlayerProfile) data;
                PacketSender.getInstance().buyItem(profile.maxHits, this.m_shopId, this.m_shopTab, profile.hits, profile.timer);
                MainCanvas.closeDialog();
                return;
            }
            case 9: {
                ItemList gtst = (ItemList) data;
                MainCanvas.commandMenu.show(gtst);
                return;
            }
            case 10: {
                PacketSender sender0 = PacketSender.getInstance();
                // Packet 52 is sent as sub-command 3 with a zero byte and a zero short. A write
                // failure is ignored and the packet is still sent.
                RecordBuffer rb = PacketSender.newPacket((byte) 52);

                try {
                    rb.getWriter().writeByte(3);
                    rb.getWriter().writeByte(0);
                    rb.getWriter().writeShort(0);
                } catch (Exception ex) {
                }

                sender0.connection.send(rb);
                rb.close();
                this.m_requestList.clear();
                return;
            }
            case 11: {
                String txtIP = MainCanvas.inputDialog.textField.getText();
                // Empty input closes the dialog. Other text goes through a confirmation whose
                // action 12 carries the text.
                if (!txtIP.equals("")) {
                    MainCanvas.showConfirm(Strings.confirmSend, new Button(Strings.sendLabel, this, 12, txtIP));
                    return;
                }

                MainCanvas.closeDialog();
                return;
            }
            case 12:
                if (data != null) {
                    String txtIPx = (String) data;
                    PacketSender.getInstance().sendInput(txtIPx);
                    MainCanvas.closeDialog();
                    return;
                }
                break;
            case 13: {
                Monster item;
                // m_listIndex must be non-negative and the panel non-empty before an item is read.
                if (this.m_listIndex >= 0 && m_goodPanel.size() > 0 && (item = (Monster) m_goodPanel.get(this.m_listIndex)) != null) {
                    if (item.kind == 0) {
                        if (m_item3 == null) {
                            m_item3 = item;
                        }

                        // Adding stops at 10 units, at the stock of the first material, or when
                        // the success rate text reads exactly "100,0%" (comma as the decimal
                        // mark).
                        if (this.m_addCount >= 10 || m_item3 != null && this.m_addCount >= m_item3.quantity || m_successRate.equals("100,0%")) {
                            MainCanvas.showMessage(Strings.limitReached, (byte) 0);
                            return;
                        }

                        // Loop mode caps the main material at 5 units, against 10 otherwise.
                        int limit = 10;
                        if (isExecuteLoop) {
                            limit = 5;
                        }

                        // m_item3 cannot be null here, because it was filled from item just above
                        // when empty.
                        if (this.m_addCount < limit && this.m_addCount < m_item3.quantity) {
                            ++this.m_addCount;
                        }

                        // The action buttons are rebuilt from scratch after each change, and
                        // sendPacket(0) is issued whenever both the main material and the target
                        // are set.
                        this.m_chatAction.clear();
                        if (m_item3 != null && m_selectedGoods != null) {
                            this.m_chatAction.add(new Button(Strings.upgradeLabel, this, 14));
                            this.sendPacket(0);
                        }

                        if (isExecuteLoop) {
                            this.m_chatAction.add(new Button(Strings.quickUpgradeLabel, this, 14));
                            this.sendPacket(0);
                        }

                        this.m_chatAction.add(new Button(Strings.addLabel, this, 13));
                        this.m_chatAction.add(new Button(Strings.removeLabel, this, 26));
                        this.updateButtonPositions();
                    }

                    // Kinds 1 and 2 each fill a single slot and are taken only while that slot is
                    // empty. Picking a second one leaves the first in place.
                    if (item.kind == 1 && m_item8 == null) {
                        m_item8 = item;
                        this.m_chatAction.clear();
                        if (m_item3 != null && this.m_addCount > 0 && m_selectedGoods != null) {
                            this.m_chatAction.add(new Button(Strings.upgradeLabel, this, 14));
                        }

                        this.m_chatAction.add(new Button(Strings.removeLabel, this, 27));
                        this.updateButtonPositions();
                    }

                    if (item.kind == 2 && m_item4 == null) {
                        m_item4 = item;
                        this.m_chatAction.clear();
                        if (m_item3 != null && this.m_addCount > 0 && m_selectedGoods != null) {
                            this.sendPacket(0);
                            this.m_chatAction.add(new Button(Strings.upgradeLabel, this, 14));
                        }

                        this.m_chatAction.add(new Button(Strings.removeLabel, this, 28));
                        this.updateButtonPositions();
                        return;
                    }
                }
                break;
            }
            case 14:
                // The upgrade request is sent as 4 in loop mode and as 1 otherwise.
                if (isExecuteLoop) {
                    this.sendPacket(4);
                    return;
                }

                this.sendPacket(1);
                return;
            case 15: {
                if (MainCanvas.pointerEnabled) {
                    MainCanvas.screens.show(this.screenId);
                    return;
                }

                ItemList infoChoice = new ItemList();
                // Only page entries of type 2 offer the accept button.
                PacketInfo pti = (PacketInfo) m_infoPages[tab].get(selectedGoodsIndex);
                if (pti != null && pti.type == 2) {
                    infoChoice.add(m_acceptButton);
                }

                infoChoice.add(m_infoBackButton);
                MainCanvas.commandMenu.show(infoChoice);
                return;
            }
            case 16:
                return;
            case 17: {
                PacketInfo pti = (PacketInfo) m_infoPages[tab].get(selectedGoodsIndex);
                // The entry must exist here. The accept button is removed after sending so the
                // same request is not offered twice.
                PacketSender.getInstance().sendRequest(2, pti.id, pti.subId);
                this.m_chatAction.remove(m_acceptButton);
                return;
            }
            case 18:
                MainCanvas.screens.show(this.screenId);
                return;
            case 19:
                // Cases 19 to 21 need 1, 5 or 10 potential points. The first call shows the
                // question, hides the other amount buttons and relabels this one. The call with
                // m_confirmed set does the spending.
                if (Actor.potentialPoints > 0) {
                    if (!this.m_confirmed) {
                        this.m_confirmText = Strings.usePrompt + " 1" + " " + Strings.pointsWord + " " + Strings.statNames[Layout.spareIndex] + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        this.m_chatAction.remove(m_addFivePointsButton);
                        this.m_chatAction.remove(m_addTenPointsButton);
                        m_addOnePointButton.text = Strings.confirmLabel;
                        this.updateButtonPositions();
                        return;
                    }

                    // spendPoints takes 1 for stat points and 0 for skill points (see case 334),
                    // then the stat index and the amount.
                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 1);
                    this.rebuildMenu();
                    return;
                }

                MainCanvas.showMessage(Strings.notEnoughPoints, (byte) 0);
                return;
            case 20:
                if (Actor.potentialPoints >= 5) {
                    if (!this.m_confirmed) {
                        this.m_confirmText = Strings.usePrompt + " 5" + " " + Strings.pointsWord + " " + Strings.statNames[Layout.spareIndex] + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        this.m_chatAction.remove(m_addOnePointButton);
                        this.m_chatAction.remove(m_addTenPointsButton);
                        m_addFivePointsButton.text = Strings.confirmLabel;
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 5);
                    this.rebuildMenu();
                    return;
                }

                MainCanvas.showMessage(Strings.notEnoughPoints, (byte) 0);
                return;
            case 21:
                if (Actor.potentialPoints >= 10) {
                    if (!this.m_confirmed) {
                        this.m_confirmText = Strings.usePrompt + " 10" + " " + Strings.pointsWord + " " + Strings.statNames[Layout.spareIndex] + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        this.m_chatAction.remove(m_addFivePointsButton);
                        this.m_chatAction.remove(m_addOnePointButton);
                        m_addTenPointsButton.text = Strings.confirmLabel;
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 10);
                    this.rebuildMenu();
                    return;
                }

                MainCanvas.showMessage(Strings.notEnoughPoints, (byte) 0);
                return;
            case 22:
                PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 1);
                MainCanvas.closeDialog();
                return;
            case 23:
                PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 5);
                MainCanvas.closeDialog();
                return;
            case 24:
                PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 10);
                MainCanvas.closeDialog();
                return;
            case 25:
                PacketSender.getInstance().useItem((byte) 0, (short) -1);
                return;
            case 26:
                m_successRate = "";
                // Removing one unit clamps at 0. At 0 the main material is dropped and only the
                // add button remains.
                this.m_addCount--;
                if (this.m_addCount <= 0) {
                    this.m_addCount = 0;
                    m_item3 = null;
                    this.m_chatAction.clear();
                    this.m_chatAction.add(new Button(Strings.addLabel, this, 13));
                }

                if (m_item3 != null && isExecuteLoop) {
                    this.sendPacket(0);
                }

                if (m_item3 != null && m_selectedGoods != null) {
                    this.sendPacket(0);
                }

                this.updateButtonPositions();
                return;
            case 27:
                m_item8 = null;
                this.m_chatAction.clear();
                if (m_item3 != null && m_selectedGoods != null && this.m_addCount > 0) {
                    this.m_chatAction.add(new Button(Strings.upgradeLabel, this, 14));
                }

                this.m_chatAction.add(new Button(Strings.addLabel, this, 13));
                this.updateButtonPositions();
                return;
            case 28:
                m_item4 = null;
                this.m_chatAction.clear();
                if (m_item3 != null && m_selectedGoods != null && this.m_addCount > 0) {
                    this.m_chatAction.add(new Button(Strings.upgradeLabel, this, 14));
                    this.sendPacket(0);
                }

                if (m_item3 != null && m_selectedGoods != null) {
                    this.sendPacket(0);
                }

                this.m_chatAction.add(new Button(Strings.addLabel, this, 13));
                this.updateButtonPositions();
                return;
            case 29: {
                Monster item = (Monster) m_filteredGoods.get(this.m_listIndex);
                if (item != null) {
                    if (!this.containsCardType(m_chosenGoods, item)) {
                        m_chosenGoods.add(item);
                    }

                    int index = indexOfCardType(m_chosenGoods, item);
                    if (index != -1) {
                        // The first add jumps the amount straight from 0 to m_amountStep, and only
                        // if the item has at least that many. With a step of 5 and a quantity of
                        // 7, the first add gives 5 and a second add reaches the limit message.
                        if (this.m_amounts[index] == 0 && item.quantity >= this.m_amountStep) {
                            this.m_amounts[index] += this.m_amountStep;
                            return;
                        }

                        // This single-step raise applies only while the amount is between 1 and
                        // m_amountStep - 1.
                        if (this.m_amounts[index] < this.m_amountStep && item.quantity >= this.m_amountStep) {
                            this.m_amounts[index]++;
                            return;
                        }

                        MainCanvas.showMessage(Strings.limitReached, (byte) 0);
                        return;
                    }
                }
                break;
            }
            case 30: {
                Monster item = (Monster) m_filteredGoods.get(this.m_listIndex);
                if (item != null) {
                    int index = indexOfCardType(m_chosenGoods, item);
                    // Removing works in reverse: an amount equal to the step drops to 0, and the
                    // entry then leaves m_chosenGoods.
                    if (index != -1 && this.m_amounts[index] == this.m_amountStep) {
                        this.m_amounts[index] = 0;
                    }

                    if (index != -1 && this.m_amounts[index] > 0) {
                        this.m_amounts[index]--;
                    }

                    if (index != -1 && this.m_amounts[index] <= 0) {
                        m_chosenGoods.removeAt(index);
                        return;
                    }
                }
                break;
            }
            case 31:
                if (!this.m_busy) {
                    // Sending needs at least 6 chosen entries and at least 6 amounts.
                    if (this.m_amounts != null && this.m_amounts.length > 5 && m_chosenGoods.size() > 5) {
                        PacketSender.getInstance().sendList(m_chosenGoods, this.m_amounts);
                        return;
                    }

                    MainCanvas.showMessage(Strings.notEnoughItems, (byte) 0);
                    return;
                }
                break;
            case 32: {
                Monster item = (Monster) m_filteredGoods.get(this.m_listIndex);
                if (item != null) {
                    // Level 10 and up becomes the base and levels 4 to 9 the main item. A finished
                    // item also becomes the extra, so one pick can fill two roles. Levels below 4
                    // that are not finished are ignored.
                    if (item.level >= 10) {
                        m_baseItem = item;
                    }

                    if (item.level >= 4 && item.level < 10) {
                        m_selectedItem = item;
                    }

                    if (item.isFinished()) {
                        m_extraItem = item;
                        return;
                    }
                }
                break;
            }
            case 33:
                if (m_selectedItem != null && m_baseItem != null) {
                    // The result index is cleared before the request so an earlier result is not
                    // shown for this one.
                    this.m_resultIndex = -1;
                    short extraId = -1;
                    if (m_extraItem != null) {
                        extraId = m_extraItem.id;
                    }

                    PacketSender pSend = PacketSender.getInstance();
                    short baseId = m_baseItem.id;
                    short mainId = m_selectedItem.id;
                    // Packet 67 with sub-command 5 carries main, base and extra ids in that order.
                    // The extra id is -1 when no extra item is chosen.
                    RecordBuffer rb = PacketSender.newPacket((byte) 67);
                    try {
                        rb.getWriter().writeByte(5);
                        rb.getWriter().writeShort(mainId);
                        rb.getWriter().writeShort(baseId);
                        rb.getWriter().writeShort(extraId);
                        pSend.connection.send(rb);
                        rb.close();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }

                MainCanvas.showMessage(Strings.missingMaterials, (byte) 0);
                return;
            case 34:
                super.parent.refresh();
                MainCanvas.closeDialog();
                return;
            case 35: {
                new StringBuffer("perfom 35 ddd  ").append(this.m_subScreen);
                if (this.m_subScreen == 0) {
                    // Sub-screen 0 never works with a base group, so any group left from
                    // sub-screen 1 is cleared.
                    if (baseGroup != -1) {
                        baseGroup = -1;
                    }

                    Monster item = (Monster) m_filteredGoods.get(this.m_listIndex);
                    if (item != null) {
                        if (!this.containsCardType(m_chosenGoods, item)) {
                            m_chosenGoods.add(item);
                        }

                        int index = indexOfCardType(m_chosenGoods, item);
                        if (index != -1) {
                            if (this.m_amounts[index] == 0 && item.quantity >= this.m_amountStep) {
                                this.m_amounts[index] += this.m_amountStep;
                                return;
                            }

                            if (this.m_amounts[index] < this.m_amountStep && item.quantity >= this.m_amountStep) {
                                this.m_amounts[index]++;
                                return;
                            }

                            MainCanvas.showMessage(Strings.limitReached, (byte) 0);
                            return;
                        }
                    }
                    break;
                }

                Monster material;
                if (this.m_subScreen == 1 && (material = (Monster) m_filteredGoods.get(this.m_listIndex)) != null) {
                    // Only one material of each kind may be chosen in sub-screen 1.
                    if (containsCardKind(m_chosenGoods, material)) {
                        MainCanvas.showAlert(Strings.duplicateKind);
                        return;
                    }

                    // An unfinished material becomes the new upgrade base. The chosen list is
                    // emptied and fresh six-slot gauge and amount arrays replace the old ones, so
                    // earlier materials never carry over to another base.
                    if (!material.isFinished()) {
                        baseGroup = material.group;
                        this.m_upgradeBase = material;
                        PacketSender.getInstance().sendTarget(1, material);
                        m_chosenGoods.clear();
                        this.m_amounts = null;
                        this.m_gaugeImg = new Monster[6];
                        this.m_amounts = new int[6];
                        return;
                    }

                    // Finished materials are refused until a base has been picked, which is what
                    // makes baseGroup other than -1.
                    if (baseGroup == -1) {
                        MainCanvas.showAlert(Strings.noBaseSelected);
                        return;
                    }

                    // A new material goes into the first free gauge slot with m_amountStep units.
                    // When no slot is free (-1) or the stock is below the step, it falls through
                    // to the amount rules below.
                    if (!containsCardId(m_chosenGoods, material)) {
                        m_chosenGoods.add(material);
                        int pos = this.findFreeSlot();
                        if (pos != -1 && material.quantity >= this.m_amountStep) {
                            this.m_gaugeImg[pos] = material;
                            this.m_amounts[pos] = this.m_amountStep;
                            return;
                        }
                    }

                    int index = indexOfCardId(m_chosenGoods, material);
                    if (index != -1) {
                        if (this.m_amounts[index] == 0 && material.quantity >= this.m_amountStep) {
                            this.m_amounts[index] += this.m_amountStep;
                            return;
                        }

                        if (this.m_amounts[index] < this.m_amountStep && material.quantity >= this.m_amountStep) {
                            this.m_amounts[index]++;
                            return;
                        }

                        MainCanvas.showMessage(Strings.limitReached, (byte) 0);
                        return;
                    }
                }
                break;
            }
            case 36: {
                if (this.m_subScreen == 0) {
                    Monster item = (Monster) m_filteredGoods.get(this.m_listIndex);
                    if (item != null) {
                        int index = indexOfCardType(m_chosenGoods, item);
                        if (index != -1 && this.m_amounts[index] == this.m_amountStep) {
                            this.m_amounts[index] = 0;
                        }

                        if (index != -1 && this.m_amounts[index] > 0) {
                            this.m_amounts[index]--;
                        }

                        if (index != -1 && this.m_amounts[index] <= 0) {
                            m_chosenGoods.removeAt(index);
                            return;
                        }
                    }
                    break;
                }

                Monster material;
                int index;
                // Removal clears only the first gauge slot holding the same id.
                if (this.m_subScreen == 1 && (material = (Monster) m_filteredGoods.get(this.m_listIndex)) != null && (index = indexOfCardId(m_chosenGoods, material)) != -1) {
                    m_chosenGoods.remove(material);
                    this.m_amounts[index] = 0;

                    for (int j = 0; j < this.m_gaugeImg.length; ++j) {
                        if (this.m_gaugeImg[j] != null && this.m_gaugeImg[j].id == material.id) {
                            this.m_gaugeImg[j] = null;
                            return;
                        }
                    }
                    return;
                }
                break;
            }
            case 37:
                if (this.m_subScreen == 0) {
                    // Sub-screen 0 checks the filtered list for at least 6 entries before
                    // requesting.
                    if (m_filteredGoods.size() < 6) {
                        MainCanvas.showMessage(Strings.notEnoughSelected, (byte) 0);
                        return;
                    }

                    PacketSender.getInstance().sendTarget(0, null);
                    return;
                }

                if (this.m_subScreen == 1) {
                    // All six gauge slots must be filled before the targets are sent.
                    for (int ix = 0; ix < this.m_gaugeImg.length; ++ix) {
                        if (this.m_gaugeImg[ix] == null) {
                            MainCanvas.showAlert(Strings.notEnoughSelected);
                            return;
                        }
                    }

                    PacketSender.getInstance().sendTargets(this.m_upgradeBase, this.m_gaugeImg);
                    return;
                }
                break;
            case 38: {
                // m_materialSlot must lie within m_gaugeImg. The layout is reset even when the
                // slot is empty.
                Monster material = this.m_gaugeImg[this.m_materialSlot];
                int index;
                if (material != null && (index = indexOfCardId(m_chosenGoods, material)) != -1) {
                    m_chosenGoods.remove(material);
                    this.m_amounts[index] = 0;
                    this.m_amounts[index] = 0;

                    for (int j = 0; j < this.m_gaugeImg.length; ++j) {
                        if (this.m_gaugeImg[j] != null && this.m_gaugeImg[j].id == material.id) {
                            this.m_gaugeImg[j] = null;
                            break;
                        }
                    }
                }

                this.resetLayout();
                return;
            }
            case 39: {
                // A negative index sends nothing. An index with no item sends id 0 in packet -21,
                // sub-command 1.
                short itemId = 0;
                if (Layout.spareIndex >= 0) {
                    Monster item = (Monster) m_equippedGoods.get(Layout.spareIndex);
                    if (item != null) {
                        itemId = item.id;
                    }

                    PacketSender sender1 = PacketSender.getInstance();
                    RecordBuffer rb = PacketSender.newPacket((byte) -21);
                    try {
                        rb.getWriter().writeByte(1);
                        rb.getWriter().writeShort(itemId);
                        sender1.connection.send(rb);
                        rb.close();
                    } catch (Exception ex) {
                        return;
                    }
                }
                break;
            }
            case 40:
                this.buildCellActions(Layout.spareIndex);
                return;
            case 41:
                return;
            case 42:
                // Cases 42 to 46 differ only in the slot index, 0 to 4. A paused profile releases
                // by id (yPos) and stores id and active. Otherwise slots with code phase are
                // cleared and lives is stored as a short. The change is saved each time.
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[0].set(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[0].set((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 43:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[1].set(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[1].set((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 44:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[2].set(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[2].set((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 45:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[3].set(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[3].set((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 46:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[4].set(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[4].set((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 47:
                this.refreshCommands();
                return;
            case 48:
                this.resetLayout();
                // The first page starts at item 0 and offers only the next-page button.
                this.m_pageOffset = 0;
                this.m_chatAction.clear();
                this.m_chatAction.add(m_nextPageButton);
                this.updateButtonPositions();
                return;
            case 49:
                this.resetLayout();
                // The second page starts at item 15 and offers only the previous-page button.
                this.m_pageOffset = 15;
                this.m_chatAction.clear();
                this.m_chatAction.add(m_prevPageButton);
                this.updateButtonPositions();
                return;
            case 52:
                return;
            case 62: {
                PacketSender sender9 = MainCanvas.game.sender;
                Actor.selection.set(Layout.spareIndex);
                sender9.sendMenuRequest(0, (byte) 0);
                return;
            }
            case 63:
                MainCanvas.game.sender.sendMenuRequest(0, (byte) 1);
                return;
            case 64:
                MainCanvas.game.sender.sendMenuRequest(GameScreen.player.id, (byte) 2);
                return;
            case 71:
                if (this.m_screenMode != 0) {
                    this.buildItemMenu();
                } else {
                    int i = 0;
                    ItemList lsop = new ItemList();

                    // Each shop item is wrapped in a PlayerProfile carrying the item (owner) and
                    // its position (xPos). The button action -2 later draws that owner.
                    for (int j = 0; j < this.m_shopItems.size(); ++j) {
                        Monster m = (Monster) this.m_shopItems.get(j);
                        PlayerProfile p = new PlayerProfile();
                        p.owner = m;
                        p.xPos = i;
                        lsop.add(new Button("", this, -2, p, p));
                        ++i;
                    }

                    this.setMenuItems(lsop);
                }

                if (this.m_showInfo) {
                    this.showItemInfo();
                    return;
                }
                break;
            case 72:
                return;
            case 79: {
                Monster target = (Monster) Actor.inventory.get(Layout.spareIndex);
                if (target != null) {
                    int slot = target.getSlot();
                    Monster equipped = null;
                    this.m_restrictedItem = false;
                    // A negative m_equipSlotIndex entry means the slot has no equipped item to
                    // compare against, and equipped stays null.
                    if (m_equipSlotIndex[slot] >= 0) {
                        equipped = GameScreen.player.items[m_equipSlotIndex[slot]];
                    }

                    this.drawCell(target, xPos, yPos, equipped);
                    if (MainCanvas.pointerEnabled && data != null) {
                        this.m_chatAction.clear();
                        m_detailButton = new Button(Strings.detailLabel, this, -3, target);
                        m_useButton = new Button(Strings.useLabel, this, 108, target);
                        m_sellButton = new Button(Strings.sellLabel, this, 102, target);
                        this.m_chatAction.add(m_sellButton);
                        this.m_chatAction.add(m_detailButton);
                        this.m_chatAction.add(m_useButton);
                        // Quest items, bound items and category 4 items get the locked button and
                        // are marked restricted. All others get the tradable button.
                        if (target.equipType != Monster.TYPE_QUEST && target.equipType != Monster.TYPE_BOUND && target.category != 4) {
                            this.m_chatAction.add(m_tradableItemButton);
                        } else {
                            this.m_restrictedItem = true;
                            this.m_chatAction.add(m_lockedItemButton);
                        }

                        this.updateButtonPositions();
                        return;
                    }
                    return;
                }
                break;
            }
            case 84:
                return;
            case 85:
                return;
            case 86:
                return;
            case 88:
                return;
            case 89:
                return;
            case 90:
                return;
            case 91:
                return;
            case 92: {
                PlayerProfile profile = (PlayerProfile) data;
                MainCanvas.showConfirm("V\u1eadt ph\u1ea9m s\u1ebd m\u1ea5t khi b\u1ea1n b\u1ecf ra \u0111\u1ea5t. B\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?",
                        new Button("", this, 93, profile));
                return;
            }
            case 93:
                return;
            case 102: {
                Monster item = (Monster) Actor.inventory.get(Layout.spareIndex);
                if (item != null) {
                    // Selling takes two calls. The first shows the price and turns the sell button
                    // into a confirm button. The second, once m_confirmed is set, sends the sale
                    // as useItem with type 0.
                    if (!this.m_confirmed) {
                        this.m_confirmText = Strings.sellPrompt + " " + Strings.sellWord + " " + item.name + " " + Strings.forPrice + " " + item.price + " " + Monster.currencyNames[item.currencyType];
                        this.m_chatAction.clear();
                        m_sellButton.text = Strings.confirmLabel;
                        this.m_chatAction.add(m_sellButton);
                        this.loadText();
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().useItem((byte) 0, item.id);
                    this.rebuildMenu();
                    return;
                }
                break;
            }
            case 103:
                if (data != null) {
                    PlayerProfile profile = (PlayerProfile) data;
                    PacketSender.getInstance().useItem((byte) 0, profile.owner.id);
                    // profile.yPos is the entry's position in m_itemList and must still be valid
                    // when this runs.
                    this.m_itemList.removeAt(profile.yPos);
                }

                MainCanvas.closeDialog();
                return;
            case 104:
                return;
            case 106: {
                ItemList prep = new ItemList();

                // Two buttons are built, with labels ending in 7 and 9 (7 + 2f). Their data gets
                // the prefix "0:" or "1:" so case 107 can tell them apart.
                for (int f = 0; f < 2; ++f) {
                    final String editingText = f + ":" + (String) data;
                    prep.add(new Button("Ph\u00edm s\u1ed1 " + (7 + (f << 1)), this, 107, editingText));
                }

                MainCanvas.commandMenu.show(prep);
                return;
            }
            case 107:
                Platform.splitFields((String) data);
                Settings.save();
                return;
            case 108: {
                Monster pet = (Monster) Actor.inventory.get(Layout.spareIndex);
                if (pet != null) {
                    PacketSender.getInstance().useItem((byte) 1, pet.id);
                    return;
                }
                break;
            }
            case 109:
                MainCanvas.closeDialog();
                return;
            case 110: {
                Actor at = (Actor) MainCanvas.game.getActor(MainCanvas.game.selectedIndex);
                if (at != null) {
                    MainCanvas.game.sender.requestPlayerInfo(at.id);
                } else {
                    super.parent.refresh();
                }

                MainCanvas.closeDialog();
                return;
            }
            case 113: {
                String text = MainCanvas.inputDialog.textField.getText();
                if (text.equals("")) {
                    MainCanvas.closeDialog();
                    return;
                }

                try {
                    int amount = Integer.parseInt(text);
                    // Amounts above the remaining potential points are refused and the dialog
                    // stays open. Non-numeric input raises the alert in the catch.
                    if (amount > Actor.potentialPoints) {
                        MainCanvas.showAlert("B\u1ea1n ch\u1ec9 c\u00f2n " + Actor.potentialPoints + " \u0111i\u1ec3m ti\u1ec1m n\u0103ng");
                        return;
                    }

                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, amount);
                    MainCanvas.closeDialog();
                    return;
                } catch (Exception ex) {
                    MainCanvas.showAlert("C\u00f3 l\u1ed7i x\u1ea3y ra. Vui l\u00f2ng ch\u1ec9 nh\u1eadp s\u1ed1.");
                    return;
                }
            }
            case 126:
                // Flips Options.enabled and closes the dialog.
                if (!Options.enabled) {
                    Options.enabled = true;
                } else if (Options.enabled) {
                    Options.enabled = false;
                }

                MainCanvas.closeDialog();
                return;
            case 334: {
                // With no skill points left, only the message is shown.
                if (Actor.skillPoints <= 0) {
                    MainCanvas.showMessage(Strings.notEnoughPoints, (byte) 0);
                    return;
                }

                Skill skill = (Skill) GameScreen.skillList.get(Layout.spareIndex);
                if (skill != null) {
                    // As with stat points, the first call asks and the call with m_confirmed set
                    // sends one skill point.
                    if (!this.m_confirmed) {
                        this.m_confirmText = Strings.usePrompt + " " + Strings.pointsWord + " " + Strings.forWord + " " + Strings.skillWord + " " + skill.name + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        m_skillPointButton.text = Strings.confirmLabel;
                        this.m_chatAction.remove(m_lockedItemButton);
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().spendPoints(0, Layout.spareIndex, 1);
                    this.rebuildMenu();
                    return;
                }
                break;
            }
            case 335:
                PacketSender.getInstance().spendPoints(0, Layout.spareIndex, 1);
                MainCanvas.closeDialog();
                return;
            case 336: {
                int amount;
                try {
                    amount = Integer.parseInt(MainCanvas.inputDialog.textField.getText());
                } catch (Exception ex) {
                    amount = 0;
                }

                PlayerProfile profile = (PlayerProfile) data;
                // The amount must be from 1 to the current skill points. The local count is
                // lowered before the request, and the skill index comes from profile.yPos rather
                // than the grid cell.
                if (amount > 0 && amount <= Actor.skillPoints) {
                    if (profile != null && amount > 0) {
                        Actor.skillPoints -= amount;
                        PacketSender.getInstance().spendPoints(0, profile.yPos, amount);
                    }

                    MainCanvas.closeDialog();
                    break;
                }

                MainCanvas.showMessage(Strings.notEnoughPoints, (byte) 0);
                MainCanvas.closeDialog();
                return;
            }
            default:
                break;
        }
    }
}

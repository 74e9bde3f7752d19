package unnamed;

import code.main.MainCanvas;

/**
 * Popup and menu screen for items and monsters. Many fields are static, so their state is shared
 * by every instance.
 */
public final class Highlighter extends BaseScreen implements Handler {
   private int originY;
   private int panelWidth;
   private int panelHeight;
   private int contentTop;
   private int cellSize2;
   private int mode;
   private int pageIndex;
   private int barOffset;
   private int scrollOffset;
   public int selectedIndex;
   private int clickMode;
   private static int tabIndex;
   private static int itemIndex;
   private static int equippedSlot;
   public static boolean showGrid = false;
   public static boolean debugMode = false;
   public static boolean confirmed2 = false;
   public static boolean showHints = false;
   public static boolean fastMode = false;
   private static String[] bagNames;
   private static String[] hintLabels;
   private static String[] activeLabels;
   private ActionRecorder inventoryList = new ActionRecorder();
   private int anchorX;
   private int anchorY;
   private int contentWidth;
   private int contentHeight;
   private int scrollIndex;
   private ItemList activeList;
   private ItemList menuItems = new ItemList();
   private ItemList inventory = new ItemList();
   private ItemList rowsC = new ItemList();
   private Scroller itemGrid;
   private Scroller bodyAnim;
   private Scroller rowScrollBar;
   private Scroller listD;
   private boolean fromTop;
   private boolean bathing;
   private boolean cancelled;
   private boolean hasHelp;
   private boolean isSelectionValid;
   private boolean dialogOpen;
   private boolean hasScript;
   private int[] columnWidths;
   private static Button confirmButton;
   private static Button backButton;
   private static Button feedOption;
   private static Button dropButton;
   private static Button bottomItems;
   private static Button editItem;
   public boolean wasFocused;
   private boolean pendingTooltip;
   public static ItemList itemList;
   public static ItemList bagItems;
   public static ItemList bagView;
   public static Monster costRecordB;
   private static Monster dragSourceA;
   private static Monster bestItem;
   public static boolean inMenu;
   public static boolean inDialog;
   private Monster hoverItem;
   private byte equipSlot;
   private ItemList itemList2;
   private static byte[] menuModes;
   private int boxX;
   private int boxY;
   private int frameHeight;
   private boolean expanded;
   private int selectedIndex2;
   private int dragSlot;
   private int lastMenu;
   private int cardLevel;
   private int cardRank;
   private int iconOffset;
   private int buttonOffset;
   private int halfPad;
   private int padRemainder;
   private int gapSize;
   private boolean flagA;
   private boolean flagB;
   private boolean flagE;
   private boolean isBusy;
   private static boolean flagG;
   private static boolean flagH;
   private static boolean flagI;
   private int buttonWidth;
   private boolean canInteract;
   private static Actor activeCharacter;
   private boolean exiting;
   public static boolean hasPointer;
   private Button activeCommand;
   private ItemList infoPanel;
   private boolean dirty;
   private boolean canBackOut;
   private boolean forceRefresh;
   private ItemList buttonRow;
   private byte cursor;
   public static ItemList[] bagSlots;

   /**
    * Builds the select, info and action menu for the monster at spareIndex. Menu modes 22 and 23
    * only reset the layout instead.
    */
   private void buildItemMenu() {
      if (!flagH && Layout.spareIndex >= 0) {
         if (menuModes[0] != 22 && menuModes[0] != 23) {
            ItemList options = new ItemList();
            if (!MainCanvas.pointerEnabled) {
               resetLayout();
            }

            // The loop only finds the entry at spareIndex. An index past the end of the list
            // builds no menu.
            for(int i = 0; i < Actor.monsters.size(); ++i) {
               if (i == Layout.spareIndex) {
                  Monster monster = (Monster)Actor.monsters.get(i);
                  PlayerProfile profile = new PlayerProfile();
                  profile.monster = monster;
                  profile.xPos = i;
                  profile.speed = (short)monster.anim;
                  feedOption = new Button(Strings.labelSelect, this, 102, profile);
                  bottomItems = new Button(Strings.labelInfo, this, -3, monster);
                  dropButton = new Button(Strings.labelAction, this, 108, monster);
                  options.add(feedOption);
                  options.add(bottomItems);
                  options.add(dropButton);
                  // Piece types A and B, and slot type 4, get the back button in place of edit.
                  if (monster.anim != Monster.PIECE_TYPE_B && monster.anim != Monster.PIECE_TYPE_A && monster.slotType != 4) {
                     options.add(editItem);
                  } else {
                     options.add(backButton);
                  }

                  // With keys, the menu is shown at once. With a pointer, the buttons are only
                  // built.
                  if (!MainCanvas.pointerEnabled) {
                     MainCanvas.animations.show(options);
                     return;
                  }
                  break;
               }
            }

         } else {
            resetLayout();
         }
      }
   }

   private void resetState() {
      Layout.spareIndex = 0;
      this.selectedIndex = 0;
      this.hoverItem = null;
      this.clickMode = 0;
      inMenu = false;
      inDialog = false;
      showGrid = false;
      fastMode = false;
      debugMode = false;
      showHints = false;
      confirmed2 = false;
      this.columnWidths = null;
      this.columnWidths = new int[6];
      bagView.clear();
      bagItems.clear();
      itemList.clear();
      hasPointer = false;
      equippedSlot = -1;
      // An expanded popup is only collapsed here. The full reset needs a second call once expanded
      // is false.
      if (this.expanded) {
         this.expanded = false;
         Layout.spareIndex = 0;
         this.resetLayout();
      } else {
         this.hasScript = false;
         this.rowsC.clear();
         if (this.hasScript) {
            byte[] modes = menuModes;
            int offset = this.scrollOffset;
         }

         this.inventory.size();
         this.expanded = false;
         // canSave on the play screen is restored from wasFocused before the screen is left.
         if (screen == MainCanvas.playScreen) {
            MainCanvas.playScreen.canSave = this.wasFocused;
            this.wasFocused = false;
         }

         screen.leave();
         this.menuItems.clear();
         this.itemGrid.reset();
         this.bodyAnim.reset();
         this.rowScrollBar.reset();
         this.scrollIndex = 0;
         this.listD.reset();
         flagH = false;
         flagG = false;
         this.buttonRow = null;
         this.fromTop = false;
         this.resetLayout();
         // -1 means no selection; buildItemMenu does nothing while spareIndex is negative.
         Layout.spareIndex = -1;
         this.cancelled = false;
         this.mode = 0;
         activeLabels = new String[]{""};
         this.buttonRow = null;
         this.infoPanel.clear();
         activeCharacter = null;
         this.mode = 0;
         this.scrollIndex = 0;
         this.pageIndex = 0;
      }
   }

   /**
    * Only kind 4 can produce a label. Any exception is logged, and the label as it stands is
    * returned.
    */
   private static String loadLabel(int kind) {
      String label = "";
      if (kind == 4) {
         try {
            ServerCommand command = null;
            // tabIndex picks the drop list: tab 0 reads dropsType0, tab 1 reads dropsType2, and
            // tab 2 reads dropsType1. itemIndex must be in range, or no command is found.
            if (GameScreen.dropsType0 != null && tabIndex == 0 && itemIndex < GameScreen.dropsType0.size()) {
               command = (ServerCommand)GameScreen.dropsType0.get(itemIndex);
            } else if (GameScreen.dropsType2 != null && tabIndex == 1 && itemIndex < GameScreen.dropsType2.size()) {
               command = (ServerCommand)GameScreen.dropsType2.get(itemIndex);
            } else if (GameScreen.dropsType1 != null && tabIndex == 2 && itemIndex < GameScreen.dropsType1.size()) {
               command = (ServerCommand)GameScreen.dropsType1.get(itemIndex);
            }

            if (command != null) {
               label = "";
               label = label.replace('Â', 'â').replace('Ô', 'ô');
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return label;
   }

   /**
    * Each non-empty label is split on "|", and its parts are appended in label order.
    */
   private void loadOptionLists() {
      this.buttonRow = new ItemList();
      String first = loadLabel(0);
      String second = loadLabel(1);
      String third = loadLabel(2);
      int i;
      String[] parts;
      if (!first.equals("")) {
         parts = MathUtil.split(first, "|");

         for(i = 0; i < parts.length; ++i) {
            this.buttonRow.add(parts[i]);
         }
      }

      if (!second.equals("")) {
         parts = MathUtil.split(second, "|");

         for(i = 0; i < parts.length; ++i) {
            this.buttonRow.add(parts[i]);
         }
      }

      if (!third.equals("")) {
         parts = MathUtil.split(third, "|");

         for(i = 0; i < parts.length; ++i) {
            this.buttonRow.add(parts[i]);
         }
      }

   }

   public static ItemList sortByGroup(ItemList rows) {
      ItemList sorted = new ItemList();
      KeyValueStore groups = new KeyValueStore();
      ItemList keys = new ItemList();

      for(int i = 0; i < rows.size(); ++i) {
         TextRow row = (TextRow)rows.get(i);
         ItemList group;
         if ((group = (ItemList)groups.get(String.valueOf(row.align))) == null) {
            group = new ItemList();
            groups.put(String.valueOf(row.align), group);
            keys.add(String.valueOf(row.align));
         }

         group.add(row);
      }

      // append the groups in ascending order of their key
      while(keys.size() > 0) {
         // 100 is the starting bound, so only keys below 100 are ever picked. Each pass appends
         // the group with the smallest remaining key and drops that key. Rows keep their input
         // order within a group. For example, aligns 2,0,2,1 come out as 0,1,2,2.
         int lowestIndex = 100;
         int lowest = 100;

         for(int j = 0; j < keys.size(); ++j) {
            int key = Integer.parseInt((String)keys.get(j));
            if (lowest > key) {
               lowest = key;
               lowestIndex = j;
            }
         }

         if (lowestIndex != 100) {
            ItemList group;
            if ((group = (ItemList)groups.get((String)keys.get(lowestIndex))) != null) {
               for(int j = 0; j < group.size(); ++j) {
                  sorted.add(group.get(j));
               }
            }

            keys.removeAt(lowestIndex);
         }
      }

      return sorted;
   }

   /**
    * Wraps the rows, sizes and places the popup, then derives the level display counters for the
    * current mode. A null list changes nothing.
    */
   private void layoutItems(ItemList rows, int x, int y, boolean highlightTitle, boolean sortRows) {
      if (rows != null) {
         if (!this.hasHelp) {
            this.buttonOffset = 0;
         }

         this.cardLevel = 0;
         this.cardRank = 0;
         this.iconOffset = 0;
         this.flagB = false;
         this.flagA = false;
         this.halfPad = 0;
         this.padRemainder = 0;
         this.gapSize = 0;
         this.isBusy = false;
         this.flagE = false;
         this.resetLayout();
         this.dirty = true;
         if (!MainCanvas.pointerEnabled) {
            this.anchorX = x + this.cellSize2 / 2;
            this.anchorY = y + this.cellSize2 / 2;
         } else {
            this.anchorY = this.originY + this.barOffset;
            this.contentHeight = this.panelHeight - this.barOffset;
         }

         if (!MainCanvas.pointerEnabled) {
            this.contentWidth = 6 * this.cellSize2;
            if (this.mode == 3) {
               if (!this.bathing) {
                  if (this.fromTop) {
                     this.contentWidth = 4 * this.cellSize2;
                  }
               } else {
                  this.contentWidth = 3 * this.cellSize2;
               }
            } else if (this.mode == 2 || this.mode == 8 || this.mode == 9 || this.mode == 10 || this.mode == 11) {
               this.contentWidth = 3 * this.cellSize2;
            }

            this.contentWidth += 8;
         }

         this.cursor = 0;
         int maxWidth = 0;
         if (sortRows) {
            // keep the first row on top, order the rest by their align group
            ItemList sorted = new ItemList();
            sorted.add(rows.get(0));
            KeyValueStore groups = new KeyValueStore();
            ItemList keys = new ItemList();

            for(int i = 1; i < rows.size(); ++i) {
               TextRow row = (TextRow)rows.get(i);
               ItemList group;
               if ((group = (ItemList)groups.get(String.valueOf(row.align))) == null) {
                  group = new ItemList();
                  groups.put(String.valueOf(row.align), group);
                  keys.add(String.valueOf(row.align));
               }

               group.add(row);
            }

            while(keys.size() > 0) {
               int lowestIndex = 100;
               int lowest = 100;

               for(int j = 0; j < keys.size(); ++j) {
                  int key = Integer.parseInt((String)keys.get(j));
                  if (lowest > key) {
                     lowest = key;
                     lowestIndex = j;
                  }
               }

               if (lowestIndex != 100) {
                  ItemList group;
                  if ((group = (ItemList)groups.get((String)keys.get(lowestIndex))) != null) {
                     for(int j = 0; j < group.size(); ++j) {
                        sorted.add(group.get(j));
                     }
                  }

                  keys.removeAt(lowestIndex);
               }
            }

            this.activeList = sorted;
         } else {
            this.activeList = rows;
         }

         try {
            for(int i = 0; i < this.activeList.size(); ++i) {
               TextRow row;
               if ((row = (TextRow)rows.get(i)) != null && row.lines != null) {
                  if (row.lines[0] != null) {
                     if (highlightTitle && i == 0) {
                        row.setText(FontSet.small.wrap(row.lines[0], this.contentWidth - 20), Monster.pieceOf(row.align));
                     } else {
                        row.setText(FontSet.large.wrap(row.lines[0], this.contentWidth - 20), Monster.pieceOfAlt((int)row.align));
                     }
                  }

                  // cursor counts wrapped lines, not rows. A null row, or one without lines, still
                  // counts as one line.
                  this.cursor += row.lines.length;
                  int width = row.measureWidth();
                  maxWidth = maxWidth > width ? maxWidth : width;
               } else {
                  ++this.cursor;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (!MainCanvas.pointerEnabled) {
            // Once the rows are wrapped, the width shrinks to the widest row plus the same 20
            // pixels that the wrap width left free.
            this.contentWidth = maxWidth + 20;
         }

         int specialPiece = 0;
         if (!MainCanvas.pointerEnabled) {
            // One text line is lastMenu pixels tall, plus 6 of padding. For example, 5 lines at 12
            // gives 66. The height is capped at 140.
            this.contentHeight = this.cursor * this.lastMenu + 6;
            if (this.contentHeight > 140) {
               this.contentHeight = 140;
            }

            // If the box runs past the right edge, it shifts left by the overflow plus a 4 pixel
            // margin. For example, anchorX 200 with width 60 on a 240 screen moves to 176. The
            // left clamp to 4 runs afterwards, so it wins on narrow screens.
            if (this.anchorX + this.contentWidth > MainCanvas.screenWidth) {
               int overflow = this.anchorX + this.contentWidth - MainCanvas.screenWidth;
               this.anchorX -= overflow + 4;
            }

            if (this.anchorX < 4) {
               this.anchorX = 4;
            }

            // The bottom limit sits above the soft-key strip, which is keyWidth tall.
            if (this.anchorY + this.contentHeight > MainCanvas.screenHeight - Layout.keyWidth) {
               int overflow = this.anchorY + this.contentHeight - (MainCanvas.screenHeight - Layout.keyWidth);
               this.anchorY -= overflow;
            }

            if (this.anchorY < 4) {
               this.anchorY = 4;
            }

            // In mode 3 while bathing, the popup is pinned inside the box frame and the clamped
            // position is ignored.
            if (this.mode == 3 && this.bathing) {
               this.anchorY = this.boxY + 2;
               this.anchorX = this.boxX;
               this.contentHeight = this.frameHeight - 4;
            }

            // When the capped box is shorter than all the lines need, the content scrolls and
            // back-out is enabled.
            this.contentHeight += 20;
            if (this.contentHeight < this.cursor * this.lastMenu + 16) {
               this.canBackOut = true;
               this.expanded = true;
            }
         }

         Monster monster;
         if (this.mode == 0 && (monster = (Monster)this.itemList2.get(Layout.spareIndex)) != null) {
            this.cardLevel = monster.ringLevel;
            if (monster.getAnim() == 55) {
               specialPiece = 1;
            }
         }

         if (this.mode == 8) {
            if ((monster = (Monster)itemList.get(this.selectedIndex2)) != null) {
               this.cardLevel = monster.ringLevel;
               if (monster.getAnim() == 55) {
                  specialPiece = 1;
               }
            }
         } else if (this.mode == 1) {
            if ((monster = (Monster)Actor.monsters.get(Layout.spareIndex)) != null) {
               this.cardLevel = monster.ringLevel;
               if (monster.getAnim() == 55) {
                  specialPiece = 1;
               }
            }
         } else if (this.mode == 2) {
            if (Layout.spareIndex >= 0 && Layout.spareIndex < activeCharacter.slots.length) {
               if (activeCharacter.slots[Layout.spareIndex + this.equipSlot] != null) {
                  this.cardLevel = activeCharacter.slots[Layout.spareIndex + this.equipSlot].ringLevel;
               }

               if (activeCharacter.slots[Layout.spareIndex + this.equipSlot] != null && activeCharacter.slots[Layout.spareIndex + this.equipSlot].getAnim() == 55) {
                  specialPiece = 1;
               }
            }
         } else if (this.mode == 10) {
            if ((monster = (Monster)bagItems.get(this.selectedIndex2)) != null) {
               this.cardLevel = monster.ringLevel;
            }

            // In mode 10, the dragged slot's level replaces the level of the selected bag item.
            if (this.dragSlot == 0 && costRecordB != null) {
               this.cardLevel = costRecordB.ringLevel;
            }

            if (this.dragSlot == 1 && dragSourceA != null) {
               this.cardLevel = dragSourceA.ringLevel;
            }

            if (this.dragSlot == 2 && bestItem != null) {
               this.cardLevel = bestItem.ringLevel;
            }
         } else if (this.mode == 11) {
            if ((monster = (Monster)bagItems.get(this.selectedIndex2)) != null) {
               this.cardLevel = monster.ringLevel;
               if (monster.getAnim() == 55) {
                  specialPiece = 1;
               }
            }

            // The hover item's level is applied once, and the pending flag is then cleared.
            if (this.pendingTooltip) {
               if (this.hoverItem != null) {
                  this.cardLevel = this.hoverItem.ringLevel;
                  if (this.hoverItem.getAnim() == 55) {
                     specialPiece = 1;
                  }
               }

               this.pendingTooltip = false;
            }
         }

         // levels above 16 carry over into the extra half-step counters
         if (specialPiece != 0) {
            // For anim 55 pieces, levels above 16 move into halfPad and cardLevel stops at 16.
            // padRemainder keeps the unhalved excess, and flagE marks it odd. For example, level
            // 21 gives cardLevel 16 and halfPad 5, which halves to 2 with flagE set. Level 17
            // gives halfPad 1, which would halve to 0, so it is put back to 1.
            if (this.cardLevel > 16) {
               this.halfPad = this.cardLevel - 16;
               this.cardLevel = 16;
            }

            this.padRemainder = this.halfPad;
            if (this.halfPad % 2 != 0) {
               this.flagE = true;
            }

            this.halfPad /= 2;
            if (this.padRemainder == 1) {
               this.halfPad = this.padRemainder;
            }
         }

         // Ordinary pieces at level 15 or above are shown as 16, so they never use the half-step
         // counters.
         if (this.cardLevel >= 15 && specialPiece == 0) {
            this.cardLevel = 16;
         }

         // cardRank keeps the full level and cardLevel becomes half of it, with flagA marking an
         // odd level. For example, 7 gives rank 7, cardLevel 3 and flagA set. Level 1 stays 1
         // rather than halving to 0.
         this.cardRank = this.cardLevel;
         if (this.cardLevel % 2 != 0) {
            this.flagA = true;
         }

         this.cardLevel /= 2;
         if (this.cardRank == 1) {
            this.cardLevel = this.cardRank;
         }

      }
   }

   /**
    * Clears scrolling and expansion. With keys, the size is also zeroed and anchorX returns to
    * contentTop.
    */
   private void resetLayout() {
      this.rowScrollBar.reset();
      this.dirty = false;
      this.expanded = false;
      if (!MainCanvas.pointerEnabled) {
         this.contentHeight = 0;
         this.contentWidth = 0;
         this.anchorX = this.contentTop;
      }

      this.canBackOut = false;
   }

   /**
    * Same as resetLayout but only in mode 1, and it leaves expanded as it was.
    */
   public final void refreshLayout() {
      if (this.mode == 1) {
         this.rowScrollBar.reset();
         this.dirty = false;
         if (!MainCanvas.pointerEnabled) {
            this.contentHeight = 0;
            this.contentWidth = 0;
            this.anchorX = this.contentTop;
         }

         this.canBackOut = false;
      }
   }

   private static void addItemActions() {
      StageData stage;
      // Key mode only. The item definition must exist and its count must not be negative.
      if (!MainCanvas.pointerEnabled && (stage = (StageData)GameScreen.itemDefs.get(Layout.spareIndex)) != null && Actor.itemCounts[Layout.spareIndex] >= 0) {
         ItemList options = new ItemList();
         // Confirm is offered only while the party is non-empty. Back is offered unless the stage
         // is in kindSecond.
         if (Actor.partySize > 0) {
            options.add(confirmButton);
         }

         if (stage.state != StageData.kindSecond) {
            options.add(backButton);
         }

         MainCanvas.animations.show(options);
      }
   }

   private void promptNumber() {
      // With nothing remaining, a toast is shown and the overlay closes instead of opening the
      // number prompt.
      if (Actor.remaining == 0) {
         MainCanvas.showToast(Strings.msgEmpty, (byte)0);
         MainCanvas.dismissOverlay();
      } else {
         MainCanvas.helpScreen.showPrompt("Nhập số", new Button("", this, '\u0071'));
         MainCanvas.helpScreen.show();
      }
   }

   private void selectFirstEntry() {
      if (bagSlots != null && tabIndex >= 0 && tabIndex < bagSlots.length) {
         int found = -1;
         PacketInfo entry = null;
         int index = 0;

         while(true) {
            if (index >= bagSlots[tabIndex].size()) {
               if (found == -1) {
                  itemIndex = 0;
                  Layout.spareIndex = 0;
                  this.isSelectionValid = true;
               }
               break;
            }

            // The first entry with a nonzero length becomes the selection. If no entry qualifies,
            // index 0 is selected and still marked valid.
            if ((entry = (PacketInfo)bagSlots[tabIndex].get(index)) != null && entry.length != 0) {
               itemIndex = index;
               Layout.spareIndex = index;
               this.isSelectionValid = true;
               found = index;
               break;
            }

            ++index;
         }

         // With a pointer, the details pop up at once. With keys, they wait for an explicit
         // action.
         if (MainCanvas.pointerEnabled) {
            this.showEntryDetails();
         }

      }
   }

   private void showEntryDetails() {
      // Needs tabIndex above 0, so tab 0 never shows details, even though selectFirstEntry accepts
      // it.
      if (bagSlots != null && tabIndex > 0 && tabIndex < bagSlots.length) {
         PacketInfo entry = (PacketInfo)bagSlots[tabIndex].get(Layout.spareIndex);
         ItemList rows = new ItemList();
         if (entry != null) {
            rows.add(new TextRow(new String[]{entry.name}, 0));
            String[] lines = MathUtil.split(entry.description, "\n");

            // An empty line makes charAt throw. Parsing then stops, and only the rows built so far
            // are laid out.
            try {
               for(int i = 0; i < lines.length; ++i) {
                  // a leading digit gives the line's align value
                  byte align = (byte)(lines[i].charAt(0) - 48);
                  if (!isDigit(lines[i].charAt(0))) {
                     align = 0;
                  } else {
                     lines[i] = lines[i].substring(1);
                  }

                  // Lines of 5 characters or fewer, counted after the digit is stripped, are
                  // dropped.
                  if (lines[i].length() > 5) {
                     rows.add(new TextRow(new String[]{lines[i]}, align));
                  }
               }
            } catch (Exception e) {
            }
         }

         this.layoutItems(rows, this.anchorX, this.anchorY, true, false);
      }
   }

   private void setupForMode() {
      if (this.mode == 3) {
         this.bathing = false;
         this.dialogOpen = false;
         this.scrollIndex = 0;
         this.updateLabel();
         this.fromTop = true;
         this.layoutSlots(true);
         flagG = false;
         if (!MainCanvas.pointerEnabled) {
            cancelButton = new Button(Strings.labelCancel, this, -1);
         }

         this.activeCommand = new Button("", this, -1);
         this.buttonWidth = 15;
         this.expanded = false;
         activeCharacter = GameScreen.player;
         // Mode 3 starts with no selection.
         Layout.spareIndex = -1;
      } else if (this.mode == 4) {
         this.fromTop = false;
         this.buttonOffset = 4;
         this.updateLabel();
         this.loadOptionLists();
         this.buttonRow.clear();
         if (!MainCanvas.pointerEnabled) {
            cancelButton = new Button(Strings.labelBack, this, -3);
         }

         // With a pointer, the confirm button carries no label.
         okButton = new Button(MainCanvas.pointerEnabled ? "" : Strings.labelConfirm, this, 0, Layout.centerKeyX, Layout.centerKeyY);
         this.selectFirstEntry();
      }

   }
}

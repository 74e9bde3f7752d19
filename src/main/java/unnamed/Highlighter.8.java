package unnamed;

import code.main.MainCanvas;

/**
 * Screen whose per-frame work depends on mode. Modes 8, 9, 10 and 11 each have their own branch,
 * and every other mode takes the default branch. Keyboard navigation runs only when pointer input
 * is off, while taps are matched against fixed hit rectangles.
 */
public final class Highlighter extends BaseScreen implements Handler {

    private int originX, originY;

    private int panelWidth;

    private int contentTop;

    private int cellSize2;

    private int mode;

    private int barOffset;

    private int columnCount;

    private int centerX;

    private int centerY;

    public int selectedIndex;

    /**
     * Countdown for the spin animation, reloaded to 25 when it ends.
     */
    private int scrollLimit;

    public int classType;

    private int clickMode;

    private static int itemIndex;

    /**
     * Compared against 0 and 236 when an animation ends, to choose the effect.
     */
    private static int wheelStart;

    public static boolean debugMode = false;

    public static boolean showHints = false;

    public static boolean fastMode = false;

    private static String[] activeLabels;

    private static String[] bagTabNames;

    private static String[] tabNames;

    private static String[] bagNames2;

    private static String[] bagNames;

    private ActionRecorder inventoryList = new ActionRecorder();
    private ActionRecorder equipList = new ActionRecorder();
    private ActionRecorder skillList = new ActionRecorder();
    private ActionRecorder fourthSlot = new ActionRecorder();
    private ActionRecorder chatList = new ActionRecorder();

    public static boolean canBuy;

    /**
     * Cells per grid row, used to turn a flat index into column and row.
     */
    private int columns = 7;

    private int anchorX;

    private int contentWidth;

    private int contentHeight;

    private ItemList rowsC = new ItemList();

    private Scroller itemGrid;

    private Scroller rowScrollBar;

    private boolean fromTop;

    private boolean canEquip;

    private boolean hasHelp;

    private boolean isSelectionValid;

    private boolean flipped;

    private boolean isAnimating;

    private int[][] infoPositions;

    private int[] columnWidths;

    private int[] iconXs, iconYs;

    private Monster[] slotItems;

    private static int cursorX, cursorY;

    private static Button buttonFirst, buttonThird, buttonBack;

    private boolean imagesLoaded;

    private boolean pendingTooltip;

    public static ItemList itemList;

    public static ItemList bagItems;

    public static ItemList equipList2;

    public static ItemList bagView;

    public static Monster activeEntry;

    private static Monster primaryItem;

    private static Monster dragSourceA;

    private static Monster bestItem;

    /**
     * 0 while key focus is on the top slots, 1 once it has moved into itemList.
     */
    private static int pressState;

    private ItemList actionMenu;

    private ItemList drawables;

    /**
     * Static, so an effect started by one instance keeps ticking in any other that reads it.
     */
    private static SkillEffect effect;

    public static boolean inDialog;

    private Monster hoverItem;

    private Chaser previewItem;

    private Scroller bottomGrid;

    private Scroller costGrid;

    private int clickCount;

    private int[] buttonX;

    private int[] buttonY;

    private int boxY, frameHeight, cellSize;

    private int selectedIndex2;

    private int dragSlot;

    private int activeSlot;

    int pulseOffset;

    private int imageFrame;

    private int cardLevel;

    private int cardRank;

    private int iconOffset;

    private int halfPad;

    private int padRemainder;

    private int gapSize;

    private boolean flagB;

    private boolean confirmed;

    private boolean isBusy;

    private static boolean flagG;

    private static boolean flagI;

    private int fadeTicksLeft;

    private int pulseTicks;

    private boolean canInteract;

    private static Actor activeCharacter;

    private int frameCounter;

    public int pageCount;

    private boolean dirty;

    public static ItemList[] bagSlots;


    /**
     * Per-frame update. The order matters: the shared preview and confirmation handling runs first
     * and may return early, and the mode branch runs after it. Each mode branch ends with the
     * subScreen update, and the branches for modes 8, 9, 10 and 11 return when a subScreen is
     * active.
     */
    public final void update() {
        if (fromTop) {
            costGrid.updateTouch();
            costGrid.animate();
        }
        if (clickMode == 1 && canBuy) {
            if (previewItem != null) {
                previewItem.moveTowardGoal();
            }

            if (MainCanvas.isPointerHit(contentTop, boxY, 2 * cellSize2, frameHeight - 36, 0) && MainCanvas.isPointerNearStart()) {
                Layout.spareIndex = -1;
                actionMenu.clear();

                canInteract = true;

                // bagSlots needs at least 15 entries here. A shorter array throws
                // ArrayIndexOutOfBoundsException.
                if (GameData.player.bagSlots != null && GameData.player.bagSlots[14] != null) {
                    // Layout.spareIndex was set to -1 just above. In Java -1 % columns is -1 and
                    // -1 / columns is 0, so this cell sits one column left of column 0 on row 0.
                    // With cellSize2 40 and origin 0 that gives x = 20 - 40 + 16 = -4 and y = 11 +
                    // 0 + 60 + 40 - 1 = 110.
                    int x = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                    int y = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                    drawCell(GameData.player.bagSlots[14], x, y, null);
                }
            }

            bottomGrid.updateTouch();
            bottomGrid.animate();

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    // The index is clamped to the last entry. On an empty equipList2 the clamp
                    // yields -1, and the guard below then skips drawing.
                    if (++Layout.spareIndex > equipList2.size() - 1) {
                        Layout.spareIndex = equipList2.size() - 1;
                    }

                    if (Layout.spareIndex >= 0) {
                        // Scrolls one row ahead when the index hits a multiple of 5, but not at
                        // the last entry. With cellSize 30, index 10 centres on (10 / 5 + 1) * 30
                        // = 90.
                        if (Layout.spareIndex < equipList2.size() - 1 && Layout.spareIndex > 1 && Layout.spareIndex % 5 == 0) {
                            bottomGrid.centerOn((Layout.spareIndex / 5 + 1) * cellSize);
                        }

                        // Cell anchor for a grid index. x = originX + half a cell + column *
                        // cellSize2 + 16; y = originY + 11 + row * cellSize2 + 2.5 cells - 1. With
                        // columns 7, cellSize2 40, origin 0 and index 9 (row 1, column 2), x = 20
                        // + 80 + 16 = 116 and y = 11 + 40 + 60 + 40 - 1 = 150.
                        int x = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int y = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) equipList2.get(Layout.spareIndex)) != null) {
                            drawCell(item, x, y, null);
                            setupButtons();
                        }
                    }
                }

                // The index only decrements from 0 or above. The clamp that follows lifts -1 to 0,
                // so left with nothing selected picks the first entry.
                if (MainCanvas.consumeKeyPress(4)) {
                    if (Layout.spareIndex >= 0) {
                        Layout.spareIndex--;
                    }

                    if (Layout.spareIndex < 0) {
                        Layout.spareIndex = 0;
                    }

                    if (Layout.spareIndex >= 0) {
                        int x = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int y = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) equipList2.get(Layout.spareIndex)) != null) {
                            drawCell(item, x, y, null);
                            setupButtons();
                        }

                        if (Layout.spareIndex < equipList2.size() - 1) {
                            // Left recentres on every step, to the row of the index itself. With
                            // cellSize 30, index 7 gives 7 / 5 * 30 = 30.
                            bottomGrid.centerOn((Layout.spareIndex / 5) * cellSize);
                        }
                    }
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                if (!MainCanvas.pointerEnabled && buttonBack != null) {
                    buttonBack.trigger();
                }
            }

            // A tap on the grid area adopts the grid's selected cell, if it differs from the
            // current index, and rebuilds the buttons for it.
            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(buttonX[0] - 20, buttonY[0] + 3, 142, 74, 0) && bottomGrid.selectedIndex != -1 && Layout.spareIndex != bottomGrid.selectedIndex) {
                Layout.spareIndex = bottomGrid.selectedIndex;
                canInteract = false;
                actionMenu.clear();
                setupButtons();
            }
        }

        if (MainCanvas.consumeKeyPress(13)) {
            if (dirty) {
                // flagG is raised only when leaving a fromTop list with an item past the first
                // selected.
                if (fromTop && Layout.spareIndex > 0) {
                    flagG = true;
                }

                resetLayout();
            } else {
                resetState();
            }
        }

        // In mode 2, key 5 on slot 14 sends an empty packet.
        if (mode == 2 && Layout.spareIndex == 14 && MainCanvas.consumeKeyPress(5)) {
            PacketSender.getInstance().sendEmpty();
        }

        // A press outside the confirmation button while it is showing hides the confirmation. It
        // also returns at once, so no mode handler runs on that frame.
        if (MainCanvas.pointerActive[0] && !MainCanvas.isPointerHit(anchorX + contentWidth - 81 + 2,
                originY + contentHeight + 36, Button.defaultHeight, Button.defaultWidth, 0) && confirmed) {

            hideConfirmation();

            return;
        }

        if (confirmed) {
            frameCounter++;
            // The confirmation hides itself on the 151st frame it is shown, and the counter
            // restarts from 0.
            if (frameCounter > 150) {
                frameCounter = 0;
                hideConfirmation();
            }
        }

        if (fadeTicksLeft > 0) {
            fadeTicksLeft--;
        }

        if (pulseTicks > 0) {
            pulseTicks--;
        }

        if (mode == 8) {
            flipped = false;
            int iconSize = ScaledGraphics.getImageWidth(GameData.commandImages[4]);
            // The two halves are each rounded down before adding. With originY + barOffset - 14 =
            // 41 the y is 20 + 20 - 6 = 34, not 35.
            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;

                // pointerActive[0] is cleared after closing so the same press is not handled again
                // on this frame.
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }
            Highlighter self = this;

            if (MainCanvas.tickCounter % 3 == 0) {
                // pulseOffset alternates 0 and 1, changing every third tick.
                pulseOffset++;
                if (pulseOffset >= 2) {
                    pulseOffset = 0;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;
                // After each 80-tick trigger, iconOffset climbs one step every other tick until it
                // passes cardLevel + 2. With cardLevel 3 it runs 1..5, and on the sixth step,
                // about 12 ticks, it drops back to 0 and flagB clears.
                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (effect != null) {
                effect.tick();
                if (((SkillEffect) effect).expired) {
                    effect = null;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.add(actionMenu);
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.isButtonActive(button)) {
                        // The release is cleared before triggering, and the loop breaks, so at
                        // most one button fires per frame.
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            self.rowScrollBar.updateTouch();
            self.rowScrollBar.animate();

            if (self.pageCount != 0) {
                self.pageCount = 0;
            }

            block:
            {
                if (!MainCanvas.pointerEnabled) {
                    if (MainCanvas.consumeKeyPress(6)) {
                        self.resetLayout();

                        // Layout.spareIndex 0..3 walks the top slots. Slot 3 is the one the cursor
                        // tap selects. Stepping to 4 while pressState is 0 moves focus into
                        // itemList at index 0. From then on, selectedIndex2 carries the position.
                        if (++Layout.spareIndex >= 4 && pressState == 0) {
                            pressState = 1;
                            self.selectedIndex2 = 0;
                            int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                            int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                            Monster item;
                            if ((item = (Monster) itemList.get(self.selectedIndex2)) != null) {
                                self.drawCell(item, x, y, null);
                                self.setupButtons();
                            }

                            // This skips the rest of the block for this frame: key 4 and key 5
                            // handling, the cursor tap, bottomGrid scrolling and the block's
                            // subScreen update.
                            break block;
                        }

                        if (pressState == 1 && self.selectedIndex2 < itemList.size() - 1) {
                            self.selectedIndex2++;

                            if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                                self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                            }
                        }

                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) itemList.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }
                    }

                    if (MainCanvas.consumeKeyPress(4)) {
                        self.resetLayout();

                        if (Layout.spareIndex > 0) {
                            Layout.spareIndex--;
                        }

                        // Moving back below slot 4 leaves list mode. The next right press past
                        // slot 3 then restarts the list at index 0.
                        if (Layout.spareIndex < 4) {
                            pressState = 0;
                        }

                        if (pressState == 1 && self.selectedIndex2 > 0) {
                            self.selectedIndex2--;
                            int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                            int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                            Monster item;
                            if ((item = (Monster) itemList.get(self.selectedIndex2)) != null) {
                                self.drawCell(item, x, y, null);
                                self.setupButtons();
                            }

                            if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                                self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                            }
                        }
                    }

                    if (MainCanvas.consumeKeyPress(5)) {
                        self.subAction.trigger();
                    }
                }

                if (MainCanvas.isPointerHit(cursorX - self.cellSize2 / 2, cursorY - self.cellSize2 / 2, self.cellSize2, self.cellSize2, 0) && MainCanvas.isPointerNearStart()) {
                    if (Layout.spareIndex != 3) {
                        self.resetLayout();

                        Layout.spareIndex = 3;

                        int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                        if (activeEntry != null) {
                            self.drawCell(activeEntry, x, y, null);

                            self.actionMenu.clear();

                            // The action button (id 14) is offered only when clickCount is
                            // positive and primaryItem is set. rebuildMenu then runs on whatever
                            // the menu holds.
                            if (self.clickCount > 0 && primaryItem != null) {
                                self.actionMenu.add(new Button(Strings.actionLabel, self, 14));
                            }

                            self.rebuildMenu();

                            self.refreshList();
                        }
                    }
                }

                self.bottomGrid.updateTouch();
                self.bottomGrid.animate();

                if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                    if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                        self.selectedIndex2 = self.bottomGrid.selectedIndex;
                        Layout.spareIndex = -1;
                        self.setupButtons();
                    }
                }

                if (self.subScreen != null) {
                    self.subScreen.update();
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else if (mode == 11) {
            flipped = false;
            int iconSize = ScaledGraphics.getImageWidth(GameData.commandImages[4]);
            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;

                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }
            Highlighter self = this;

            if (MainCanvas.tickCounter % 80 == 0 && padRemainder > 1) {
                isBusy = true;
            }
            if (isBusy && MainCanvas.tickCounter % 2 == 0) {
                gapSize++;
                if (gapSize > halfPad + 2) {
                    gapSize = 0;
                    isBusy = false;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;
                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.add(actionMenu);
            }

            if (isAnimating) {
                imagesLoaded = true;
                // scrollLimit counts down each frame while animating. Starting from 25 it reaches
                // -1 on the 26th frame, then reloads to 25 for the next run. imagesLoaded stays
                // true the whole time, which drives the particle spawns below.
                scrollLimit--;
                if (scrollLimit < 0) {
                    isAnimating = false;

                    scrollLimit = 25;
                    imagesLoaded = false;

                    // Only wheelStart values 0 and 236 start a new effect. Any other value leaves
                    // the current effect as it is.
                    if (wheelStart == 0) {
                        effect = new SkillEffect(50, '\0');
                    }
                    if (wheelStart == 236) {
                        effect = new SkillEffect(236, '\0');
                    }

                    // The per-column widths, bagView and the six slotItems are emptied for the
                    // next round.
                    columnWidths = null;
                    columnWidths = new int[6];

                    bagView.clear();
                    slotItems = null;
                    slotItems = new Monster[6];
                }
            }

            if (effect != null) {
                effect.tick();
                if (((SkillEffect) effect).expired) {
                    effect = null;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.isButtonActive(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    self.resetLayout();

                    if (self.selectedIndex2 < bagItems.size() - 1) {
                        self.selectedIndex2++;

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                        }
                    }

                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item;
                    if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                        self.drawCell(item, x, y, null);
                        self.setupButtons();
                    }
                }

                if (MainCanvas.consumeKeyPress(4)) {
                    self.resetLayout();

                    if (self.selectedIndex2 > 0) {
                        self.selectedIndex2--;
                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                        }
                    }
                }
            }

            self.bottomGrid.updateTouch();
            self.bottomGrid.animate();

            // imageFrame cycles 0, 1, 2.
            self.imageFrame = (self.imageFrame + 1) % 3;

            for (int idx = 0; idx < self.drawables.size(); idx++) {
                Actor2 actor;
                if ((actor = (Actor2) self.drawables.get(idx)) != null) {
                    actor.update();
                    if (actor.finished) {
                        self.drawables.remove(actor);
                    }
                }
            }

            // While the animation runs, one emitter is added at the centre every second tick.
            if (MainCanvas.tickCounter % 2 == 0 && self.imagesLoaded) {
                ParticleEmitter emitter = new ParticleEmitter(0, self.centerX, self.centerY);
                self.drawables.add(emitter);
            }

            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                    self.selectedIndex2 = self.bottomGrid.selectedIndex;
                    Layout.spareIndex = -1;
                    // A grid tap drops the slot selection, so only one of activeSlot and
                    // selectedIndex2 is in use at a time.
                    self.activeSlot = -1;
                    self.setupButtons();
                }
            }

            // A tap on a slot icon selects that slot instead of a grid cell. The menu is rebuilt
            // with buttonThird alone.
            for (int idx = 0; idx < self.iconXs.length; idx++) {
                if (MainCanvas.isPointerHit(self.iconXs[idx] + 2, self.iconYs[idx] + 2, 21, 21, 0)) {
                    self.activeSlot = idx;
                    self.selectedIndex2 = -1;
                    // selectedIndex2 was just set to -1, so this cell works out to column -1 on
                    // row 0. This is the same anchor the other -1 selections produce.
                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item = (Monster) bagView.get(self.activeSlot);
                    self.resetLayout();
                    if (item != null) {
                        self.drawCell(item, x, y, null);
                        self.actionMenu.clear();
                        self.actionMenu.add(buttonThird);
                        self.rebuildMenu();
                    }
                }
            }

            if (MainCanvas.isPointerHit(self.centerX - 11, self.centerY - 11, 21, 21, 0)) {
                int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                self.resetLayout();
                if (self.hoverItem != null) {
                    // A tap on the centre target shows hoverItem, if set, with a pending tooltip.
                    self.pendingTooltip = true;

                    self.drawCell(self.hoverItem, x, y, null);
                    self.actionMenu.clear();
                    self.actionMenu.add(buttonThird);
                    self.rebuildMenu();
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else if (mode == 9) {
            flipped = false;

            int iconSize = ScaledGraphics.getImageWidth(GameData.commandImages[4]);

            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }

            Highlighter self = this;

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;

                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.add(actionMenu);
            }

            if (isAnimating) {
                imagesLoaded = true;
                scrollLimit--;
                if (scrollLimit < 0) {
                    isAnimating = false;
                    scrollLimit = 25;
                    imagesLoaded = false;

                    // In this mode both wheelStart values start the same 50 effect. Unlike mode
                    // 11, slotItems is not reset.
                    if (wheelStart == 0) {
                        effect = new SkillEffect(50, '\0');
                    }
                    if (wheelStart == 236) {
                        effect = new SkillEffect(50, '\0');
                    }

                    columnWidths = null;
                    columnWidths = new int[6];

                    bagView.clear();
                }
            }

            if (effect != null) {
                effect.tick();
                if (((SkillEffect) effect).expired) {
                    effect = null;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.isButtonActive(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    self.resetLayout();

                    if (self.selectedIndex2 < bagItems.size() - 1) {
                        self.selectedIndex2++;

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                        }
                    }

                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item;
                    if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                        self.drawCell(item, x, y, null);
                        self.setupButtons();
                    }
                }

                if (MainCanvas.consumeKeyPress(4)) {
                    self.resetLayout();

                    if (self.selectedIndex2 > 0) {
                        self.selectedIndex2--;
                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                        }
                    }
                }
            }

            self.bottomGrid.updateTouch();
            self.bottomGrid.animate();

            self.imageFrame = (self.imageFrame + 1) % 3;

            for (int idx = 0; idx < self.drawables.size(); idx++) {
                Actor2 actor;
                if ((actor = (Actor2) self.drawables.get(idx)) != null) {
                    actor.update();
                    if (actor.finished) {
                        self.drawables.remove(actor);
                    }
                }
            }

            if (MainCanvas.tickCounter % 2 == 0 && self.imagesLoaded) {
                ParticleEmitter emitter = new ParticleEmitter(0, self.centerX, self.centerY);
                self.drawables.add(emitter);
            }

            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                    self.selectedIndex2 = self.bottomGrid.selectedIndex;
                    Layout.spareIndex = -1;
                    self.setupButtons();
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else if (mode == 10) {
            flipped = false;
            int iconSize = ScaledGraphics.getImageWidth(GameData.commandImages[4]);
            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }

            Highlighter self = this;

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;

                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.add(actionMenu);
            }

            if (isAnimating) {
                imagesLoaded = true;
                scrollLimit--;
                if (scrollLimit < 0) {
                    isAnimating = false;
                    scrollLimit = 25;
                    imagesLoaded = false;
                    // Mode 10 always starts the 50 effect. It clears both drag sources, so the
                    // targets below show nothing until new ones are set.
                    effect = new SkillEffect(50, '\0');

                    dragSourceA = null;
                    bestItem = null;

                    columnWidths = null;
                    columnWidths = new int[6];

                    bagView.clear();
                }
            }

            if (effect != null) {
                effect.tick();
                if (((SkillEffect) effect).expired) {
                    effect = null;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.isButtonActive(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    self.resetLayout();

                    if (self.selectedIndex2 < bagItems.size() - 1) {
                        self.selectedIndex2++;

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                        }
                    }

                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item;
                    if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                        self.drawCell(item, x, y, null);
                        self.setupButtons();
                    }
                }

                if (MainCanvas.consumeKeyPress(4)) {
                    self.resetLayout();

                    if (self.selectedIndex2 > 0) {
                        self.selectedIndex2--;
                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                        }
                    }
                }
            }

            self.bottomGrid.updateTouch();
            self.bottomGrid.animate();

            self.imageFrame = (self.imageFrame + 1) % 3;

            for (int idx = 0; idx < self.drawables.size(); idx++) {
                Actor2 actor;
                if ((actor = (Actor2) self.drawables.get(idx)) != null) {
                    actor.update();
                    if (actor.finished) {
                        self.drawables.remove(actor);
                    }
                }
            }

            if (MainCanvas.tickCounter % 2 == 0 && self.imagesLoaded) {
                // The emitter sits 15 above the centre, matching the raised top target.
                ParticleEmitter emitter = new ParticleEmitter(0, self.centerX, self.centerY - 25 + 10);
                self.drawables.add(emitter);
            }

            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                    // Choosing a grid cell drops any drag slot highlight.
                    self.dragSlot = -1;
                    self.selectedIndex2 = self.bottomGrid.selectedIndex;
                    Layout.spareIndex = -1;
                    self.setupButtons();
                }
            }

            // Top target, 21 by 21 at (centerX - 11, centerY - 36). It shows dragSourceA as slot
            // 0.
            if (MainCanvas.isPointerHit(self.centerX - 11, self.centerY - 11 - 30 + 5, 21, 21, 0)) {
                self.selectedIndex2 = -1;
                if (dragSourceA != null) {
                    self.dragSlot = 0;
                    // These coordinates use Layout.spareIndex, not selectedIndex2, which was just
                    // set to -1.
                    int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                    self.placeCell(dragSourceA.buildInfo(null, true), x, y, true, false);
                }
            }

            // Left target at (centerX - 43, centerY + 19). It shows dragSourceA as slot 1.
            if (MainCanvas.isPointerHit((self.centerX - 42) - 11 + 10, self.centerY - 11 + 30, 21, 21, 0)) {
                self.selectedIndex2 = -1;
                if (dragSourceA != null) {
                    self.dragSlot = 1;

                    int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                    self.placeCell(dragSourceA.buildInfo(null, true), x, y, true, false);
                }
            }

            // Right target at (centerX + 21, centerY + 19). It shows bestItem as slot 2.
            if (MainCanvas.isPointerHit(self.centerX + 42 - 11 - 10, self.centerY - 11 + 30, 21, 21, 0)) {
                self.selectedIndex2 = -1;
                if (bestItem != null) {
                    self.dragSlot = 2;

                    int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                    self.placeCell(bestItem.buildInfo(null, true), x, y, true, false);
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else {
            // The five action recorders are cleared together, so none of them keeps entries from
            // an earlier layout.
            if (needsRedraw() && canEquip) {
                equipList.clear();
                skillList.clear();
                inventoryList.clear();
                fourthSlot.clear();
                chatList.clear();
            }

            if (MainCanvas.tickCounter % 3 == 0) {
                pulseOffset++;
                if (pulseOffset >= 2) {
                    pulseOffset = 0;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && padRemainder > 1) {
                isBusy = true;
            }

            if (isBusy && MainCanvas.tickCounter % 2 == 0) {
                gapSize++;
                if (gapSize > halfPad + 2) {
                    gapSize = 0;
                    isBusy = false;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }

            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;

                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) actionMenu.get(idx)) != null && this.isButtonActive(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            // Keeps the item grid centred on itemIndex until the first touch. With itemIndex 4 and
            // barOffset 30 the grid centres on 120.
            if (hasHelp && isSelectionValid) {
                itemGrid.centerOn(itemIndex * barOffset);
            }

            // Any pointer hit on the screen clears isSelectionValid, which stops the auto-centring
            // above.
            if (MainCanvas.isPointerHit(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, 0)) {
                isSelectionValid = false;
            }

            // activeCharacter is static, so this moves the character shared by every Highlighter.
            if (mode == 2) {
                activeCharacter.moveTowardGoal();
            }

            if (fromTop) {
                if (MainCanvas.consumeKeyPress(4)) {
                    // Stepping left past the first item leaves the index at -1 and clears flagG.
                    // Buttons and the input field are rebuilt only while an item stays selected.
                    if (--Layout.spareIndex < 0) {
                        Layout.spareIndex = -1;
                        flagG = false;
                    } else {
                        setupButtons();
                        initInputField();
                        // Recentres on every third item. Index 5 centres on (5 + 1) / 3 * 30 = 60.
                        if (Layout.spareIndex > 1 && (Layout.spareIndex + 1) % 3 == 0) {
                            costGrid.centerOn((Layout.spareIndex + 1) / 3 * 30);
                        }
                    }
                } else if (MainCanvas.consumeKeyPress(6)) {
                    // The index is clamped to the last item definition. With an empty itemDefs the
                    // clamp gives -1, and setupButtons and initInputField still run.
                    if (++Layout.spareIndex > GameData.itemDefs.size() - 1) {
                        Layout.spareIndex = GameData.itemDefs.size() - 1;
                    }
                    setupButtons();
                    initInputField();

                    // Right only recentres past index 5, so the first two rows never scroll.
                    if (Layout.spareIndex > 5 && (Layout.spareIndex + 1) % 3 == 0) {
                        costGrid.centerOn((Layout.spareIndex + 1) / 3 * 30);
                    }
                }
            }

            // The base screen's update runs only with pointer input enabled.
            if (MainCanvas.pointerEnabled) {
                super.update();
            }

            if (subScreen != null) {
                subScreen.update();
            }
        }
    }
}

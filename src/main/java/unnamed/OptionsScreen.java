/*
 * Drives an in-game menu with two modes that share one object. begin lays out a horizontal strip
 * of menu buttons that rises from the bottom edge. handleInput2 moves the selection and scroll
 * target from keys and pointer drags, and updateAnimation eases and flings the row, slides items
 * in or out, and runs the queued action once the strip is still. Command 6 in onEvent sets opened,
 * which switches input and drawing to a tabbed settings panel, and command 1000 closes it and
 * sends the chosen list options as a packet. render draws whichever mode is active, and several
 * statics (tab, scroll state, itemY, icons, option flags) are shared across instances.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * Each button it builds takes this object as its second constructor argument along with a command
 * number; onEvent switches on those numbers, and commands 30 and 14 come from the confirm buttons
 * placed in yes/no dialogs.
 */
public final class OptionsScreen extends BaseScreen implements Handler {

    /**
     * Strip icons, filled once by loadIcons; render draws menuIcons[ix] for each strip position,
     * so the twelve entries line up with the twelve buttons added to menuItems in the constructor
     * and must be loaded before the strip is drawn.
     */
    private static Image[] menuIcons;
    /**
     * Current panel tab, static so it is shared between instances; keys clamp it to the range of
     * Strings.tabTitles without wrapping, taps set it directly, and command 6 resets it to 0.
     */
    private static int tab;
    /**
     * Last three pointer x values, newest first: a drag scrolls by the difference from entry 0,
     * and a release sums all three steps to decide on a fling.
     */
    private int[] touchHistory;

    /**
     * Set by begin and cleared by hide; while false, handleInput2 returns at once.
     */
    public boolean visible;
    /**
     * Selects the settings-panel mode: set by command 6 and cleared by command 1000; while true,
     * handleInput2 and updateAnimation take their panel branches and skip the strip logic.
     */
    private boolean opened;

    /**
     * Kept in 1..9 by both the key path and the arrow-tap path and drawn as ten times the value in
     * percent, so the constructor's 5 shows as 50%.
     */
    public int musicLevel;
    public int sfxLevel;

    /**
     * Each of these holds {x, y} pairs in screen coordinates, computed once in the constructor
     * from the panel origin.
     */
    private int[][] controlPositions;
    private int[][] subTogglePositions;
    private int[][] sliderPositions;
    private int[][] slotPositions;
    private int[][] arrowPositions;

    /**
     * Tab-0 toggle values, one per control row; rows 0, 1, 3 and 6 are drawn as hearts and saved
     * to Settings when tapped, while rows 2 and 4 are the level bars.
     */
    public boolean[] toggleStates;
    /**
     * Keyboard highlight for the tab-0 rows; a cursor move clears every entry and then marks the
     * row under the cursor.
     */
    private boolean[] selectedFlags;
    /**
     * Keyboard highlight for the tab-3 rows, handled like selectedFlags.
     */
    private boolean[] radioFlags;
    /**
     * Tab-3 values, one per row of Strings.subOptionLabels; all start true except index 3.
     */
    public boolean[] subToggles;

    /**
     * True while the keyboard cursor sits on a row; the left and right keys then act inside the
     * tab instead of switching tabs.
     */
    private boolean editing;
    /**
     * Tab-1 keyboard highlight, static and empty at first; drawToggleList reads one entry per
     * GameScreen.menuLabels2 label, so it needs at least that many entries before tab 1 is drawn.
     */
    public static boolean[] listFlags = new boolean[0];

    /**
     * Row under the keyboard cursor in tabs 0, 1 and 3, or the slot index 0..2 in tab 2; -1 means
     * no row.
     */
    private int cursor;
    /**
     * Counts updateAnimation calls; render lights the current tab's background once the count
     * reaches 20, or while editing.
     */
    private int blinkTimer;
    /**
     * Tab-2 picking mode, in which left and right step slotScroller.selectedIndex instead of
     * moving between slots.
     */
    private boolean sliderDragging;

    /**
     * Tab-1 option values, static and indexed by list row; command 1000 sends the indices of the
     * entries that are set.
     */
    public static boolean[] optionFlags = new boolean[0];
    /**
     * One entry per equip slot: [0] the GameScreen.itemDefs index or -1, [1] that item's
     * rewardBase or -1, [2] 0, [3] the cost from StageData.getCost. Slots 0..2 are drawn and
     * selectable in tab 2.
     */
    public int[][] equipSlots;
    public long[] slotIds;

    /**
     * Panel geometry: 180 by 150, centred on the screen; tabWidth stays 0 until command 6 sets it
     * to a quarter of panelWidth, which is 45.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private int tabWidth;

    /**
     * Carries command 1000, which closes the panel; it is positioned and painted only when pointer
     * input is enabled, but key 13 triggers it in either case.
     */
    private Button closeButton;
    /**
     * Tab-2 item strip; its selectedIndex counts only items that pass onStrip, not positions in
     * itemDefs.
     */
    private Scroller slotScroller;
    /**
     * Scrolls the tab-1 option list, whose rows are 20 px apart.
     */
    private Scroller listScroller;

    /**
     * Strip buttons in display order; the order has to match the icon order in loadIcons, and hide
     * treats position 4 specially.
     */
    private ItemList menuItems = new ItemList();
    /**
     * Per-item flag sized in begin; false makes a settled action slide the strip out and trigger
     * the button from hide, true triggers it at once.
     */
    private boolean[] itemLocked;
    /**
     * Strip cell size (set in begin to 34 by 40), left edge of the first cell, and the y that
     * items rise to.
     */
    private int itemWidth;
    private int itemHeight;
    private int listX;
    private int listBottom;

    /**
     * Per-item y of the strip, static; each entry starts at MainCanvas.screenHeight, just off
     * screen, and eases toward listBottom or back down.
     */
    private static int[] itemY;
    /**
     * scrollOffset is the horizontal shift render applies; scrollTarget is where updateAnimation
     * eases it to, kept within 0..maxScroll by the key, drag and fling paths.
     */
    private static int scrollOffset;
    private static int scrollTarget;
    private static int maxScroll;
    /**
     * Starts at 50 in begin and halves on each strip-mode frame: 50, 25, 12, 6, 3, 1, 0.
     */
    private static int scrollDecay;
    /**
     * Highlighted strip item or -1; render lifts it 10 px and shows its label.
     */
    private int selected;

    /**
     * Direction of the strip slide: false rises to listBottom, true drops off the bottom, after
     * which hide runs.
     */
    private boolean scrolling;
    private boolean closing;
    /**
     * Set when a settled action chose an unlocked item; hide then triggers that item once the
     * slide-out ends.
     */
    private boolean pendingClose;
    /**
     * Frames to wait before acting on the selected item: 2 after key 5, 5 after a tap, 1 after a
     * long press; updateAnimation counts it down only while the strip is still.
     */
    private int pendingAction;
    /**
     * Frames since the current slide began; item j moves only after more than j frames, so the
     * items start one frame apart from left to right.
     */
    private int idleFrames;
    /**
     * Pointer x at press time; -1000 marks that a hold has already selected an item, so the same
     * hold does not select again.
     */
    private int lastTouchX;
    /**
     * Frames the pointer has stayed down inside the strip; more than 5 with no movement counts as
     * a long press.
     */
    private int dragFrames;
    private boolean touching;
    /**
     * Width of the strip's touch rectangle: the total item width minus one, capped at screenWidth
     * - 2.
     */
    private int scrollLimit;
    /**
     * True when a fling was still running as the current touch began; such a touch only stops the
     * fling and never selects.
     */
    private boolean wasFlinging;
    /**
     * Easing state: scrollDelta is four times the gap, and scrollRemainder keeps its low four bits
     * between frames.
     */
    private int scrollDelta;
    private int scrollRemainder;
    /**
     * Fling speed in hundredths of a pixel per frame, applied to scrollTarget and reduced by a
     * tenth each frame.
     */
    private int flingVelocity;

    /**
     * On key 12, handleInput2 calls onEvent with this button's command when it is positive, and
     * otherwise queues the highlighted item as key 5 does.
     */
    private Button selectItem = new Button("Chọn", 0);
    private Button partyButton;
    private Button tradeButton;
    private Button friendsButton;
    private Button guildButton;
    private Button talkButton;
    private Button questButton;
    private Button mailButton;
    private Button rankButton;
    private Button shopButton;
    private Button helpButton;
    private Button logoutButton;

    /**
     * Builds the strip buttons with their command numbers and precomputes every panel coordinate
     * from the screen size at construction, so the layout does not follow later size changes.
     */
    public OptionsScreen() {
        new Button("Đóng", MainCanvas.screenWidth - 71,
                MainCanvas.screenHeight - Button.defaultWidth + 1);
        musicLevel = 5;
        sfxLevel = 5;
        cursor = -1;
        toggleStates = new boolean[7];
        selectedFlags = new boolean[7];
        subToggles = new boolean[8];
        radioFlags = new boolean[8];
        controlPositions = new int[7][];
        sliderPositions = new int[3][];
        subTogglePositions = new int[8][];
        slotPositions = new int[3][];
        arrowPositions = new int[4][];
        equipSlots = new int[4][];
        slotIds = new long[9];
        panelWidth = 180;
        panelHeight = 150;
        // With a 240 by 320 screen, the panel lands at panelX 30 and panelY 85.
        panelX = (MainCanvas.screenWidth / 2) - (panelWidth / 2);
        panelY = (MainCanvas.screenHeight / 2) - (panelHeight / 2);
        slotScroller = new Scroller();
        listScroller = new Scroller();
        touchHistory = new int[3];

        talkButton = new Button(Strings.talk, this, 0);
        menuItems.add(talkButton);
        shopButton = new Button(Strings.shop, this, 1);
        menuItems.add(shopButton);
        questButton = new Button(Strings.quest, this, 2);
        menuItems.add(questButton);
        mailButton = new Button(Strings.mail, this, 4);
        menuItems.add(mailButton);
        guildButton = new Button(Strings.guild, this, 6);
        menuItems.add(guildButton);
        friendsButton = new Button(Strings.friends, this, 9);
        menuItems.add(friendsButton);
        tradeButton = new Button(Strings.trade, this, 10);
        menuItems.add(tradeButton);
        menuItems.add(new Button(Strings.equipLabel, this, 3));
        helpButton = new Button(Strings.help, this, 15);
        menuItems.add(helpButton);
        rankButton = new Button(Strings.rank, this, 16);
        menuItems.add(rankButton);
        logoutButton = new Button(Strings.logout, this, 31);
        menuItems.add(logoutButton);
        partyButton = new Button(Strings.party, this, 8);
        menuItems.add(partyButton);

        // Tab-0 rows sit 20 px apart starting 30 px below the panel top, 14 px in from its left
        // edge.
        for (int i = 0; i < controlPositions.length; i++) {
            controlPositions[i] = new int[2];
            controlPositions[i][0] = panelX + 14;
            controlPositions[i][1] = panelY + 30 + i * 20;
        }
        // Row 6 moves to 40 px below row 3, panelY + 130 instead of panelY + 150, which would be
        // the panel's bottom edge.
        controlPositions[6][1] = controlPositions[3][1] + 40;

        for (int i = 0; i < sliderPositions.length; i++) {
            sliderPositions[i] = new int[2];
        }

        // Tab-3 rows use the same 20 px spacing but start at panelY + 36, 6 px below the matching
        // tab-0 row.
        for (int i = 0; i < subTogglePositions.length; i++) {
            subTogglePositions[i] = new int[2];
            subTogglePositions[i][0] = panelX + 14;
            subTogglePositions[i][1] = panelY + 36 + i * 20;
        }

        for (int i = 0; i < subToggles.length; i++) {
            subToggles[i] = true;
        }
        subToggles[3] = false;

        // sliderPositions[0] gives the x and first-row y of the tab-1 heart column.
        sliderPositions[0][0] = panelX + 14;
        sliderPositions[0][1] = panelY + 36;
        sliderPositions[1][0] = panelX + 14;
        sliderPositions[1][1] = panelY + 56;
        sliderPositions[2][0] = panelX + 14;
        sliderPositions[2][1] = panelY + 76;

        for (int i = 0; i < arrowPositions.length; i++) {
            arrowPositions[i] = new int[2];
        }

        // Arrow pairs flank level rows 2 and 4, 5 px below each row: left at panelX + 14 and right
        // at panelX + 166, at y panelY + 75 and panelY + 115.
        final int yOffset2 = 5;
        arrowPositions[0][0] = panelX + 14;
        arrowPositions[0][1] = controlPositions[2][1] + yOffset2;
        arrowPositions[1][0] = panelX + panelWidth - 14;
        arrowPositions[1][1] = controlPositions[2][1] + yOffset2;
        arrowPositions[2][0] = panelX + 14;
        arrowPositions[2][1] = controlPositions[4][1] + yOffset2;
        arrowPositions[3][0] = panelX + panelWidth - 14;
        arrowPositions[3][1] = controlPositions[4][1] + yOffset2;

        // When pointer input is off, the button keeps its default position and is not painted; key
        // 13 still reaches it.
        closeButton = new Button("Đóng", this, 1000);
        if (MainCanvas.pointerEnabled) {
            closeButton.setPosition(panelX + panelWidth / 2 - closeButton.width / 2,
                    panelY + panelHeight + 2);
        }

        // Every slot starts empty: no item index, no rewardBase and zero cost.
        for (int i = 0; i < equipSlots.length; i++) {
            equipSlots[i] = new int[4];
            equipSlots[i][0] = -1;
            equipSlots[i][1] = -1;
            equipSlots[i][2] = 0;
            equipSlots[i][3] = 0;
        }

        // With panelWidth 180 the step (180 - 90) / 4 is 22, giving slot x values of panelX + 37,
        // + 89 and + 141, all at panelY + 45; drawSlotGrid repeats this formula.
        for (int i = 0; i < slotPositions.length; i++) {
            slotPositions[i] = new int[2];
            slotPositions[i][0] = (panelX + ((panelWidth - 90) / 4)
                    * (i + 1)) + 15 + 30 * (i % 3);
            slotPositions[i][1] = (panelY + 15) + 30;
        }
    }

    /**
     * Loads the strip icons once from /hd/menu. iconIndices maps strip position to file number, so
     * positions 6..10 take files c7..c11 and position 11 takes c6. Any exception ends loading but
     * leaves the array non-null, so later calls return at the first check without retrying.
     */
    public static void loadIcons() {
        try {
            if (menuIcons != null) {
                return;
            }
            menuIcons = new Image[12];
            int[] iconIndices = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 6};
            int i = 0;
            while (i < menuIcons.length) {
                if (menuIcons[i] == null) {
                    menuIcons[i] = MainCanvas
                            .loadImage("/hd/menu/c" + iconIndices[i] + ".png");
                    i++;
                } else {
                    i++;
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Prepares the strip for a slide-in: resets the slide state, sizes itemLocked and itemY to the
     * button list, and computes the layout. A call while visible does nothing, and an empty list
     * returns before visible is set, so nothing is shown.
     */
    public final void begin() {
        if (visible) {
            return;
        }
        scrolling = false;
        pendingClose = false;
        closing = false;
        idleFrames = 0;

        // A list holding just one button with that fixed label is triggered at once, and the strip
        // is never shown.
        if (menuItems.size() == 1) {
            selected = 0;
            Button btn = (Button) menuItems.get(0);
            if (btn != null && btn.text.equals("Nói chuyện")) {
                btn.trigger();
                visible = false;
                return;
            }
        }

        Singleton.getInstance();
        itemLocked = new boolean[menuItems.size()];
        for (int i = 0; i < itemLocked.length; i++) {
            itemLocked[i] = false;
        }

        if (menuItems.size() == 0) {
            return;
        }

        itemWidth = 34;
        itemHeight = 40;

        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i);
        }

        // With 12 items of 34 px on a 240-px screen, (240 - 408) / 2 is -84, so listX is clamped
        // to 1 and the row runs past the right edge.
        itemY = new int[menuItems.size()];
        listX = (MainCanvas.screenWidth
                - menuItems.size() * itemWidth) / 2;
        if (listX <= 0) {
            listX = 1;
        }

        int bottomMargin = 15;
        // On a 320-px screen this gives 320 - 40 - 15 - 1 + 17 = 281, or 278 with pointer input.
        listBottom = MainCanvas.screenHeight - itemHeight - bottomMargin - 1;
        if (MainCanvas.pointerEnabled) {
            listBottom -= 3;
        }
        listBottom += 17;

        // All items start at the bottom edge, out of view, and updateAnimation raises them.
        for (int i = 0; i < itemY.length; i++) {
            itemY[i] = MainCanvas.screenHeight;
        }

        visible = true;
        selected = 0;

        // maxScroll is how far the row can shift left: 168 for 408 px of items on a 240-px screen,
        // and 0 when everything fits.
        maxScroll = menuItems.size() * itemWidth - MainCanvas.screenWidth;
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        scrollTarget = 0;
        scrollOffset = 0;
        scrollDecay = 50;

        // For the same 12 items this is 407, capped to 238.
        scrollLimit = menuItems.size() * itemWidth - 1;
        if (scrollLimit > MainCanvas.screenWidth - 2) {
            scrollLimit = MainCanvas.screenWidth - 2;
        }

        // begin leaves nothing highlighted, so the first key press or hold picks the item.
        selected = -1;
    }

    /**
     * True while the strip is still sliding: during the slide-in until the last item reaches
     * listBottom, and during the slide-out until it reaches the screen bottom. Only the last item
     * is checked because the staggered start makes it arrive last. itemY must already be allocated
     * by begin.
     */
    private boolean isScrolledOut() {
        boolean result = (!scrolling
                && itemY[itemY.length - 1] > listBottom)
                || (scrolling
                && itemY[itemY.length - 1] < MainCanvas.screenHeight);
        return result;
    }

    /**
     * Reads held keys and pointer state once per call. In panel mode it moves tabs, the row cursor
     * and the values of the current tab; in strip mode it moves the selection, drags and flings
     * the row, and queues actions for updateAnimation to run. Each path that reaches its end
     * clears the key and pointer flags through MainCanvas.
     */
    public final void handleInput2() {
        if (!visible) {
            return;
        }
        if (opened) {
            boolean consumed;
            OptionsScreen self = this;

            // Key 13 closes the panel through closeButton's command 1000, and the rest of this
            // pass still runs.
            if (!MainCanvas.keyHeld[13]) {
                // no enter input
            } else {
                closeButton.trigger();
            }

            consumed = false;

            // Keys 4 and 6 switch tabs only when no row is being edited, stopping at the first and
            // last title without wrapping.
            if (!editing) {
                if (MainCanvas.keyHeld[4]) {
                    tab--;
                    if (tab < 0) {
                        tab = 0;
                    }
                    consumed = true;
                }
                if (MainCanvas.keyHeld[6]) {
                    tab++;
                    if (tab > Strings.tabTitles.length - 1) {
                        tab = Strings.tabTitles.length - 1;
                    }
                    consumed = true;
                }
            }

            // Key 2 steps the cursor up until it reaches -1, which leaves edit mode and clears the
            // first entry of selectedFlags and listFlags; tab 2 handles key 2 inside its own case.
            if (MainCanvas.keyHeld[2] && tab != 2) {
                if (cursor < 0) {
                } else {
                    cursor--;
                }
                if (cursor == -1) {
                    editing = false;
                    selectedFlags[0] = false;
                    listFlags[0] = false;
                }
                // In tab 1 the list recentres on the cursor row, at 20 px per row.
                if (tab == 1 && cursor != -1) {
                    listScroller.centerOn(cursor * 20);
                }
                consumed = true;
            }

            // Key 8 steps the cursor down; in tab 2 this happens only from -1, entering the slot
            // row, because left and right move between slots there. In tab 1 it wraps from the
            // last option back to 0.
            if (MainCanvas.keyHeld[8]
                    && (tab != 2 || (tab == 2 && cursor == -1))) {
                cursor++;
                if (tab == 1) {
                    if (cursor > optionFlags.length - 1) {
                        cursor = 0;
                    }
                    listScroller.centerOn(cursor * 20);
                }
                if (cursor >= 0) {
                    editing = true;
                }
                consumed = true;
            }

            // Each case first clamps the cursor to its own row count, so a key 8 past the last row
            // stays on the last row.
            if (editing) {
                switch (tab) {
                    case 0:
                        if (cursor > selectedFlags.length - 1) {
                            cursor = selectedFlags.length - 1;
                        }
                        if (consumed) {
                            for (int i = 0; i < self.selectedFlags.length; i++) {
                                self.selectedFlags[i] = false;
                            }
                        }
                        // Set again on every pass, so the cursor row stays marked even without a
                        // move.
                        self.selectedFlags[self.cursor] = true;

                        // Rows 2 and 4 are the level bars: keys 4 and 6 change the music or
                        // effects level only while toggle 1 or toggle 3 is on. From 2 a step down
                        // gives 1, and from 8 a step up gives 9, so values stay in 1..9.
                        if (self.selectedFlags[2]) {
                            if (self.toggleStates[1]) {
                                if (MainCanvas.keyHeld[4]) {
                                    self.musicLevel = self.musicLevel - 1 > 1
                                            ? self.musicLevel - 1 : 1;
                                }
                                if (MainCanvas.keyHeld[6]) {
                                    self.musicLevel = self.musicLevel + 1 < 9
                                            ? self.musicLevel + 1 : 9;
                                }
                            }
                        }
                        if (self.selectedFlags[4]) {
                            if (self.toggleStates[3]) {
                                if (MainCanvas.keyHeld[4]) {
                                    self.sfxLevel = self.sfxLevel - 1 > 1
                                            ? self.sfxLevel - 1 : 1;
                                }
                                if (MainCanvas.keyHeld[6]) {
                                    self.sfxLevel = self.sfxLevel + 1 < 9
                                            ? self.sfxLevel + 1 : 9;
                                }
                            }
                        }
                        // Key 5 flips only the heart rows 0, 1, 3 and 6.
                        if (MainCanvas.keyHeld[5]) {
                            if (self.selectedFlags[0]) {
                                self.toggleStates[0] = !self.toggleStates[0];
                            }
                            if (self.selectedFlags[1]) {
                                self.toggleStates[1] = !self.toggleStates[1];
                            }
                            if (self.selectedFlags[3]) {
                                self.toggleStates[3] = !self.toggleStates[3];
                            }
                            if (self.selectedFlags[6]) {
                                self.toggleStates[6] = !self.toggleStates[6];
                            }
                        }
                        break;

                    case 1:
                        if (cursor > listFlags.length - 1) {
                            cursor = listFlags.length - 1;
                        }
                        // The highlight moves only on a cursor move, while key 5 flips the option
                        // under the cursor.
                        if (consumed) {
                            for (int i = 0; i < listFlags.length; i++) {
                                listFlags[i] = false;
                            }
                            listFlags[cursor] = true;
                        }
                        if (MainCanvas.keyHeld[5] && cursor >= 0) {
                            optionFlags[cursor] = !optionFlags[cursor];
                        }
                        break;

                    case 2:
                        // Without picking, keys 6 and 4 move between slots 0..2.
                        if (MainCanvas.keyHeld[6] && !sliderDragging) {
                            cursor++;
                            if (cursor > 2) {
                                cursor = 2;
                            }
                        }
                        if (MainCanvas.keyHeld[4] && !sliderDragging) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = 0;
                            }
                        }
                        // Key 5 switches picking on and off: on points the strip selection at item
                        // 0, off clears it to -1. updateAnimation equips the strip item into the
                        // cursor slot whenever that selection is set.
                        if (MainCanvas.keyHeld[5]) {
                            sliderDragging = !sliderDragging;
                            if (sliderDragging) {
                                slotScroller.selectedIndex = 0;
                            } else {
                                slotScroller.selectedIndex = -1;
                            }
                        }
                        // While picking, keys 6 and 4 step the strip selection.
                        if (sliderDragging) {
                            if (MainCanvas.keyHeld[6]) {
                                slotScroller.selectedIndex++;
                            }
                            if (MainCanvas.keyHeld[4]) {
                                slotScroller.selectedIndex--;
                            }
                        }
                        // Key 2 leaves the slot row at once, because the general key-2 step above
                        // skips tab 2.
                        if (MainCanvas.keyHeld[2]) {
                            cursor = -1;
                            editing = false;
                        }
                        break;

                    // Tab 3 follows the tab-1 pattern, with radioFlags as the highlight and
                    // subToggles as the values.
                    case 3:
                        if (cursor > radioFlags.length - 1) {
                            cursor = radioFlags.length - 1;
                        }
                        if (consumed) {
                            for (int i = 0; i < self.radioFlags.length; i++) {
                                self.radioFlags[i] = false;
                            }
                            self.radioFlags[self.cursor] = true;
                        }
                        if (MainCanvas.keyHeld[5]) {
                            self.subToggles[self.cursor] = !self.subToggles[self.cursor];
                        }
                        break;

                    default:
                        break;
                }
            }
            MainCanvas.resetKeyAndPointerFlags();
            MainCanvas.clearKeyDown();
            return;
        }

        // --- Not opened: scrolling / item selection path
        if (isScrolledOut()) {
            return;
        }

        int oldSelected;
        int dx;

        oldSelected = 0;
        // oldSelected records whether keys 2/4 or 8/6 moved the selection, which wraps at both
        // ends; otherwise key 5 queues the selected item, key 12 runs selectItem or queues, and
        // key 13 starts the slide-out with no action.
        if (!MainCanvas.keyHeld[2]
                && !MainCanvas.keyHeld[4]) {
            if (!MainCanvas.keyHeld[8]
                    && !MainCanvas.keyHeld[6]) {
                if (MainCanvas.keyHeld[5]) {
                    pendingAction = 2;
                } else if (MainCanvas.keyHeld[12]) {
                    if (isScrolledOut()) {
                        return;
                    } else {
                        if (selectItem.command > 0) {
                            onEvent(selectItem.command, selectItem.data);
                        } else {
                            pendingAction = 2;
                        }
                        Singleton.getInstance();
                    }
                } else if (MainCanvas.keyHeld[13]) {
                    if (isScrolledOut()) {
                        return;
                    } else {
                        if (!closing) {
                            closing = true;
                        }
                        // Dismissing only starts the slide-out; pendingClose stays false, so hide
                        // triggers nothing.
                        scrolling = true;
                        Singleton.getInstance();
                    }
                }
            } else {
                oldSelected = 1;
                selected++;
                if (selected > menuItems.size() - 1) {
                    selected = 0;
                }
            }
        } else {
            oldSelected = 1;
            selected--;
            if (selected < 0) {
                selected = menuItems.size() - 1;
            }
        }

        // A key move aims the scroll so the selected cell's right edge sits at the screen centre:
        // item 5 on a 240-px screen gives 5 * 34 + 34 - 120 = 84, within 0..168.
        if (oldSelected != 0) {
            scrollTarget = selected * itemWidth
                    + itemWidth - MainCanvas.screenWidth / 2;
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            // Landing on the first or last item, which is where a wrap arrives, jumps there
            // without easing.
            if (selected == menuItems.size() - 1 || selected == 0) {
                scrollOffset = scrollTarget;
            }
        }

        // --- Pointer/release handling
        if (!(MainCanvas.pointerReleased[0]
                && !MainCanvas.isPointerHit(listX, listBottom, scrollLimit, itemHeight, 0)
                && !touching)) {
            // fall through to drag section below
        } else if (!isScrolledOut()) {
            // A release outside the strip while no drag is running dismisses it the same way as
            // key 13, unless the strip is still sliding.
            lastTouchX = 0;
            dragFrames = 0;
            touching = false;
            MainCanvas.resetPointerFlags();
            scrolling = true;
            closing = true;
            Singleton.getInstance();
            return;
        } else {
            return;
        }

        // --- Pointer drag handling
        if (MainCanvas.pointerPressed[0]) {
            if (!touching
                    && MainCanvas.isPointerHit(listX, listBottom, scrollLimit, itemHeight, 0)) {
                // Filling the history with the current x makes the first move delta 0.
                for (int j = 0; j < touchHistory.length; j++) {
                    touchHistory[j] = MainCanvas.pointerX[0];
                }
                lastTouchX = MainCanvas.pointerX[0];
                touching = true;
                // Touching during a fling stops it, and wasFlinging keeps that touch from also
                // selecting.
                wasFlinging = flingVelocity != 0;
                flingVelocity = 0;
            } else if (touching) {
                // More than 5 held frames with the pointer still at its press x selects the item
                // under it: with scrollTarget 84, x 100 and listX 1, (84 + 100 - 1) / 34 gives
                // item 5.
                dragFrames++;
                if (dragFrames > 5 && lastTouchX == MainCanvas.pointerX[0]
                        && !wasFlinging) {
                    lastTouchX = -1000;
                    selected = (scrollTarget + MainCanvas.pointerX[0] - listX) / itemWidth;
                }
                // Any movement since the last frame drops the selection, so a drag never ends as a
                // press.
                dx = MainCanvas.pointerX[0] - touchHistory[0];
                if (dx != 0 && selected != -1) {
                    selected = -1;
                }
                int j = touchHistory.length - 1;
                while (j > 0) {
                    touchHistory[j] = touchHistory[j - 1];
                    j--;
                }
                touchHistory[0] = MainCanvas.pointerX[0];

                // scrollTarget stays within 0..maxScroll while scrollOffset follows the finger, at
                // half speed once past an end; after release, the easing pulls the offset back to
                // the target.
                scrollTarget -= dx;
                if (scrollTarget < 0) {
                    scrollTarget = 0;
                }
                if (scrollTarget > maxScroll) {
                    scrollTarget = maxScroll;
                }
                if (scrollOffset < 0 || scrollOffset > maxScroll) {
                    dx /= 2;
                }
                scrollOffset -= dx;
            }
        }

        // --- Pointer release after drag
        if (!MainCanvas.pointerReleased[0] || !touching) {
            // skip
        } else {
            // dx is the last frame's movement, measured against the newest history entry.
            dx = MainCanvas.pointerX[0] - touchHistory[0];
            MainCanvas.pointerReleased[0] = false;
            // A tap moved under 20 px since the last frame and since the press, with no fling. The
            // view stops where it is, the item under the pointer is picked from scrollOffset, and
            // the action runs after 5 frames.
            if (MathUtil.abs(dx) < 20
                    && MathUtil.abs(MainCanvas.pointerX[0] - lastTouchX) < 20
                    && !wasFlinging) {
                flingVelocity = 0;
                scrollTarget = scrollOffset;
                lastTouchX = -1000;
                selected = (scrollTarget + MainCanvas.pointerX[0] - listX) / itemWidth;
                dragFrames = 0;
                pendingAction = 5;
            } else if (selected != -1 && dragFrames > 5) {
                dragFrames = 0;
                pendingAction = 1;
            } else if (selected == -1 && !wasFlinging) {
                if (scrollOffset < 0) {
                    scrollTarget = 0;
                } else if (scrollOffset > maxScroll) {
                    scrollTarget = maxScroll;
                } else {
                    // The three differences add up to the current x minus the oldest history
                    // entry.
                    int dx2 = MainCanvas.pointerX[0] - touchHistory[0];
                    dx2 += touchHistory[0] - touchHistory[1];
                    dx2 += touchHistory[1] - touchHistory[2];
                    int swipeDir;
                    if (dx2 > 10) {
                        swipeDir = 10;
                    } else if (dx2 < -10) {
                        swipeDir = -10;
                    } else {
                        swipeDir = 0;
                    }
                    // A move of more than 10 px over those steps gives a fling of 1000 against the
                    // finger: a rightward swipe lowers scrollTarget by 10, 9, 8 px on the
                    // following frames.
                    flingVelocity = -swipeDir * 100;
                }
            }
            touching = false;
            dragFrames = 0;
            MainCanvas.pointerReleased[0] = false;
        }

        MainCanvas.resetKeyAndPointerFlags();
        MainCanvas.clearKeyDown();
    }

    /**
     * Draws the strip shifted by scrollOffset, then, in panel mode, the panel at fixed screen
     * coordinates, and finally the base screen content on top.
     */
    public final void render(ScaledGraphics g) {
        // Resets the translation to the origin, then shifts the strip left by scrollOffset.
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.translate(-scrollOffset, 0);

        for (int ix = 0; ix < menuItems.size(); ix++) {
            // Each icon uses the 34 by 34 region starting 34 px down in its image; the selected
            // one is drawn 10 px higher.
            if (ix == selected) {
                g.drawImageRegion(menuIcons[ix], 0, 0 + 34, 34, 34, 0,
                        listX + ix * itemWidth + 1, (itemY[ix] - 10) + 1, 0);
            } else {
                g.drawImageRegion(menuIcons[ix], 0, 0 + 34, 34, 34, 0,
                        listX + ix * itemWidth + 1, itemY[ix] + 1, 0);
            }

            // A button's subItems give a multi-line label; otherwise its text is the single line.
            String[] labels = ((Button) menuItems.get(ix)).subItems;
            if (labels == null) {
                labels = new String[]{((Button) menuItems.get(ix)).text};
            }

            int textY = itemY[ix] + (itemHeight - labels.length * 14) / 2 + 1
                    + (labels.length == 3 ? labels.length << 2 : 10);

            for (int j = 0; j < labels.length; j++) {
                // Only the selected item's label shows, and not while the strip slides out; its x
                // is the cell centre plus 2.
                if (ix == selected && !scrolling) {
                    GameScreen.drawShadowedText(g, labels[j],
                            4 + listX + ix * itemWidth + itemWidth / 2 - 2,
                            textY + j * 14 - 14 - (labels.length << 1) - itemHeight / 2 - 10,
                            2, FontSet.shadowFont);
                }
            }
        }

        // Panel drawing starts again from the screen origin, so the panel does not scroll with the
        // strip.
        g.translate(-g.getOffsetX(), -g.getOffsetY());

        if (opened) {
            Constants.drawPanel(g, panelX, panelY, panelWidth, panelHeight, GameScreen.backgroundImages[0], false);
            g.setColor(-9751532);
            // A 28-px title bar sits above the panel, framed by three nested rectangles, each 1 px
            // inside the last.
            g.fillRect(panelX, panelY - 28, panelWidth, 28);

            for (int i = 0; i < 3; i++) {
                g.setColor(Constants.borderColors[i]);
                g.drawRect(panelX + i, panelY - 28 + i, panelWidth - (i << 1), 28 - (i << 1));
            }

            g.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 7, panelX + panelWidth + 1, panelY + 1, 40);
            g.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 1, panelX, panelY + 1, 36);
            g.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 0, panelX, panelY - 28, 20);
            g.drawImageRegion(GameScreen.frameImages[1], 0, 0, 8, 8, 2, panelX + panelWidth + 1, panelY - 28, 24);

            // Seven 12-px middle pieces run from panelX + 48 to panelX + 120, with end pieces 44
            // px either side of the centre.
            for (int i = 0; i < 7; i++) {
                g.drawImageRegion(GameScreen.frameImages[5], 0, 25, 12, 25, 0,
                        panelX + panelWidth / 2 - 42 + i * 12, panelY - 14, 6);
            }
            g.drawImageRegion(GameScreen.frameImages[5], 0, 0, 12, 25, 0,
                    panelX + panelWidth / 2 - 44, panelY - 14, 6);
            g.drawImageRegion(GameScreen.frameImages[5], 0, 0, 12, 25, 2,
                    1 + panelX + panelWidth / 2 + 44, (-1 + panelY) - 14 + 1, 10);

            Fonts.title.drawText(g, Strings.guild, panelX + panelWidth / 2, panelY - 19, 2, false);
            g.setColor(Constants.borderColors[1]);
            g.drawScaledLine(panelX + 1, panelY + 22, (panelX + panelWidth) - 2, panelY + 22);

            for (int i = 0; i < Strings.tabTitles.length; i++) {
                // The current tab's background lights while editing, or once blinkTimer reaches
                // 20.
                if (i == tab && (editing || blinkTimer >= 20)) {
                    g.setColor(-6725831);
                } else {
                    g.setColor(-9751532);
                }
                g.fillRect(panelX + i * tabWidth, panelY + 1, tabWidth - 1, 21);
            }

            g.setColor(Constants.borderColors[1]);
            for (int i = 0; i < Strings.tabTitles.length; i++) {
                g.drawRect(panelX + i * tabWidth, panelY + 1, tabWidth - 1, 21);
            }

            switch (tab) {
                case 0:
                    // Each condition reduces to the flag being set and tickCounter % 4 != 0, so a
                    // highlighted label falls back to the normal font one tick in four, which
                    // makes it blink.
                    if (selectedFlags[0] && (!selectedFlags[0] || MainCanvas.tickCounter % 4 != 0)) {
                        FontSet.highlight.drawString(g, Strings.optionLabels[0][0], controlPositions[0][0] + 10, controlPositions[0][1], 0);
                    } else {
                        FontSet.normal.drawString(g, Strings.optionLabels[0][0], controlPositions[0][0] + 10, controlPositions[0][1], 0);
                    }

                    if (selectedFlags[1] && (!selectedFlags[1] || MainCanvas.tickCounter % 4 != 0)) {
                        FontSet.highlight.drawString(g, Strings.optionLabels[0][1], controlPositions[1][0] + 10, controlPositions[1][1], 0);
                    } else {
                        FontSet.normal.drawString(g, Strings.optionLabels[0][1], controlPositions[1][0] + 10, controlPositions[1][1], 0);
                    }

                    if (selectedFlags[3] && (!selectedFlags[3] || MainCanvas.tickCounter % 4 != 0)) {
                        FontSet.highlight.drawString(g, Strings.optionLabels[0][2], controlPositions[3][0] + 10, controlPositions[3][1], 0);
                    } else {
                        FontSet.normal.drawString(g, Strings.optionLabels[0][2], controlPositions[3][0] + 10, controlPositions[3][1], 0);
                    }

                    if (selectedFlags[6] && (!selectedFlags[6] || MainCanvas.tickCounter % 4 != 0)) {
                        FontSet.highlight.drawString(g, Strings.optionLabels[0][3], controlPositions[6][0] + 10, controlPositions[6][1], 0);
                    } else {
                        FontSet.normal.drawString(g, Strings.optionLabels[0][3], controlPositions[6][0] + 10, controlPositions[6][1], 0);
                    }

                    // Hearts take the top half of heartImage when off and the bottom half when on.
                    g.drawImageRegion(GameScreen.heartImage, 0, toggleStates[0] ? GameScreen.heartImage.getHeight() / 2 : 0,
                            GameScreen.heartImage.getWidth(), GameScreen.heartImage.getHeight() / 2, 0,
                            controlPositions[0][0], controlPositions[0][1] + 5, 3);

                    g.drawImageRegion(GameScreen.heartImage, 0, toggleStates[1] ? GameScreen.heartImage.getHeight() / 2 : 0,
                            GameScreen.heartImage.getWidth(), GameScreen.heartImage.getHeight() / 2, 0,
                            controlPositions[1][0], controlPositions[1][1] + 5, 3);

                    g.drawImageRegion(GameScreen.heartImage, 0, toggleStates[3] ? GameScreen.heartImage.getHeight() / 2 : 0,
                            GameScreen.heartImage.getWidth(), GameScreen.heartImage.getHeight() / 2, 0,
                            controlPositions[3][0], controlPositions[3][1] + 5, 3);

                    g.drawImageRegion(GameScreen.heartImage, 0, toggleStates[6] ? GameScreen.heartImage.getHeight() / 2 : 0,
                            GameScreen.heartImage.getWidth(), GameScreen.heartImage.getHeight() / 2, 0,
                            controlPositions[6][0], controlPositions[6][1] + 5, 3);

                    // A level bar darkens while its row is highlighted, blinking like the labels.
                    if (selectedFlags[2] && (!selectedFlags[2] || MainCanvas.tickCounter % 4 != 0)) {
                        g.setColor(-16777216);
                    } else {
                        g.setColor(-9751532);
                    }
                    g.fillRect(panelX + 9, arrowPositions[0][1] - 5, panelWidth - 18, 10);

                    if (selectedFlags[4] && (!selectedFlags[4] || MainCanvas.tickCounter % 4 != 0)) {
                        g.setColor(-16777216);
                    } else {
                        g.setColor(-9751532);
                    }
                    g.fillRect(panelX + 9, arrowPositions[2][1] - 5, panelWidth - 18, 10);

                    g.setColor(-12772608);
                    g.drawRect(panelX + 10, arrowPositions[0][1] - 5, panelWidth - 20, 10);
                    g.drawRect(panelX + 10, arrowPositions[2][1] - 5, panelWidth - 20, 10);

                    // Left arrows use the top half of iconImage, and right arrows use the bottom
                    // half.
                    g.drawImageRegion(GameScreen.iconImage, 0, 0, GameScreen.iconImage.getWidth(), GameScreen.iconImage.getHeight() / 2, 0,
                            arrowPositions[0][0], arrowPositions[0][1], 3);
                    g.drawImageRegion(GameScreen.iconImage, 0, GameScreen.iconImage.getHeight() / 2, GameScreen.iconImage.getWidth(), GameScreen.iconImage.getHeight() / 2, 0,
                            arrowPositions[1][0], arrowPositions[1][1], 3);
                    g.drawImageRegion(GameScreen.iconImage, 0, 0, GameScreen.iconImage.getWidth(), GameScreen.iconImage.getHeight() / 2, 0,
                            arrowPositions[2][0], arrowPositions[2][1], 3);
                    g.drawImageRegion(GameScreen.iconImage, 0, GameScreen.iconImage.getHeight() / 2, GameScreen.iconImage.getWidth(), GameScreen.iconImage.getHeight() / 2, 0,
                            arrowPositions[3][0], arrowPositions[3][1], 3);

                    // Knob x is panelX + 20 + level * 14 - 5 for a 180-px panel: level 5 gives
                    // panelX + 85, a 10-px knob centred on the panel middle, while levels 1 and 9
                    // sit at panelX + 29 and panelX + 141.
                    g.setColor(-4347277);
                    g.fillRect(panelX + 20 + musicLevel * ((panelWidth - 40) / 10) - 5, arrowPositions[0][1] - 4, 10, 9);
                    g.fillRect(panelX + 20 + sfxLevel * ((panelWidth - 40) / 10) - 5, arrowPositions[2][1] - 4, 10, 9);

                    FontSet.normal.drawString(g, musicLevel * 10 + "%", panelX + panelWidth / 2, arrowPositions[0][1] - 5, 2);
                    FontSet.normal.drawString(g, sfxLevel * 10 + "%", panelX + panelWidth / 2, arrowPositions[2][1] - 5, 2);
                    break;

                case 1:
                    drawToggleList(g);
                    break;

                case 2:
                    drawSlotGrid(g);
                    break;

                case 3:
                    drawSubToggleList(g);
                    break;

                default:
                    break;
            }

            if (MainCanvas.pointerEnabled) {
                closeButton.paint(g);
            }

            // Tab outlines and titles are drawn again after the tab content, with the current
            // title in the highlight font.
            for (int i = 0; i < Strings.tabTitles.length; i++) {
                g.setColor(Constants.borderColors[1]);
                g.drawRect(panelX + i * tabWidth, panelY + 1, tabWidth - 1, 21);
                if (i != tab) {
                    FontSet.normal.drawString(g, Strings.tabTitles[i], panelX + i * tabWidth + 7 * 3 + 1, panelY + 7, 2);
                } else {
                    FontSet.highlight.drawString(g, Strings.tabTitles[i], panelX + i * tabWidth + 7 * 3 + 1, panelY + 7, 2);
                }
            }
        }

        // Runs in both modes, after everything above.
        super.paint(g);
    }

    /**
     * Ends the strip session when the slide-out completes, or when command 1000 closes the panel.
     * Position 4 stays visible: its button carries command 6, so triggering it opens the panel
     * over the strip instead of hiding it. With pendingClose set and an item selected, the chosen
     * button is triggered here, and onEvent ends by resetting selected to -1.
     */
    public final void hide() {
        if (selected != 4) {
            scrolling = false;
            visible = false;
            Singleton.getInstance();
        }
        if (pendingClose && selected >= 0) {
            Button btn = (Button) menuItems.get(selected);
            if (btn != null) {
                Singleton.getInstance();
                btn.trigger();
            }
        }
    }

    /**
     * Per-frame update. It advances the fling and scroll easing, then in panel mode handles
     * pointer taps on the current tab and returns; in strip mode it slides items in or out and,
     * once they are still, runs any queued action and the base update.
     */
    public final void updateAnimation() {
        blinkTimer++;

        // A fling moves scrollTarget by velocity / 100 each frame. At an end the target is clamped
        // and the easing below moves the offset; elsewhere the offset follows exactly. A velocity
        // of 1000 gives steps of 10, 9, 8, 7 px and stops once it falls below 100.
        if (flingVelocity != 0 && !touching) {
            scrollTarget += flingVelocity / 100;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            } else if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            } else {
                scrollOffset = scrollTarget;
            }
            flingVelocity = flingVelocity * 9 / 10;
            if (flingVelocity < 100 && flingVelocity > -100) {
                flingVelocity = 0;
            }
        }

        // Easing moves a quarter of the gap per frame, carrying the fraction in 16ths: from offset
        // 0 to target 84, the offset goes 21, 36, 48 with a remainder of 0, 12, 12.
        if (scrollOffset != scrollTarget && !touching) {
            scrollDelta = (scrollTarget - scrollOffset) << 2;
            scrollRemainder += scrollDelta;
            scrollOffset += scrollRemainder >> 4;
            scrollRemainder &= 0xf;
        }

        // Runs for tab 1 whenever pointer input exists, before the mode check; the tab hit boxes
        // here are 40 px wide.
        if (tab == 1 && MainCanvas.pointerEnabled) {
            if (MainCanvas.pointerActive[0]) {
                if (refreshKey(closeButton)) {
                    MainCanvas.pointerReleased[0] = false;
                    closeButton.trigger();
                    return;
                }
            }

            listScroller.updateTouch();
            listScroller.animate();

            // A tap on a list row that is not a fling flips that row's option.
            if (MainCanvas.pointerActive[0]
                    && listScroller.selectedIndex != -1
                    && !listScroller.wasFlinging) {
                if (optionFlags[listScroller.selectedIndex]) {
                    optionFlags[listScroller.selectedIndex] = false;
                } else {
                    optionFlags[listScroller.selectedIndex] = true;
                }
            }

            for (int j = 0; j < Strings.tabTitles.length; j++) {
                if (MainCanvas.pointerActive[0]
                        && j != tab
                        && MainCanvas.isPointerHit(panelX + j * 40 + 1,
                        panelY + 1, 40, 21, 0)) {
                    tab = j;
                }
            }
        }

        // Panel mode: the strip scroller updates in every tab, then taps are handled for the
        // current tab.
        if (opened) {
            slotScroller.updateTouch();
            slotScroller.animate();

            // The strip selection counts only items with state 1, a loaded icon and a non-negative
            // level; the loop maps that count back to the item index in itemDefs.
            if (tab == 2 && slotScroller.selectedIndex != -1 && cursor != -1) {
                int freeSlotCount = 0;
                for (int j = 0; j < GameScreen.itemDefs.size(); j++) {
                    StageData stg = (StageData) GameScreen.itemDefs.get(j);
                    ImageEntry img = stg == null ? null
                            : ImageCache.get((short) (stg.level + Constants.itemIconBase));
                    if (onStrip(stg, img, j)) {
                        if (freeSlotCount == slotScroller.selectedIndex) {
                            // An empty slot, or one holding a different item, takes the picked
                            // item only if no slot already holds its rewardBase; picking the item
                            // the slot already holds empties it. Either way the pick is used up by
                            // resetting the selection.
                            if (equipSlots[cursor][0] == -1
                                    || equipSlots[cursor][1] != stg.rewardBase) {
                                boolean alreadyEquipped = false;
                                for (int k = 0; k < equipSlots.length; k++) {
                                    if (equipSlots[k][1] == stg.rewardBase) {
                                        alreadyEquipped = true;
                                        break;
                                    }
                                }
                                if (!alreadyEquipped) {
                                    // If strip item 0 is itemDefs index 3, the cursor slot becomes
                                    // {3, rewardBase, 0, cost} and the settings are saved.
                                    equipSlots[cursor][0] = j;
                                    equipSlots[cursor][1] = stg.rewardBase;
                                    equipSlots[cursor][3] = stg.getCost(Actor.itemLevels[j] - 1);
                                    Settings.save();
                                }
                            } else if (equipSlots[cursor][1] == stg.rewardBase) {
                                equipSlots[cursor][0] = -1;
                                equipSlots[cursor][1] = -1;
                                Settings.save();
                            }
                            slotScroller.selectedIndex = -1;
                            break;
                        }
                        freeSlotCount++;
                    }
                }
            }

            final OptionsScreen self = this;

            // Tapping the close button clears the release flag before triggering command 1000.
            if (refreshKey(closeButton)) {
                MainCanvas.pointerReleased[0] = false;
                if (closeButton != null) {
                    closeButton.trigger();
                }
            }

            if (tab == 1) {
                listScroller.updateTouch();
                listScroller.animate();
            }

            // Tab hit boxes are tabWidth wide and 21 high: with tabWidth 45, tab 2 spans panelX +
            // 91 to panelX + 135.
            for (int j = 0; j < Strings.tabTitles.length; j++) {
                if (MainCanvas.pointerActive[0]
                        && j != tab
                        && MainCanvas.isPointerHit(self.panelX + j * self.tabWidth + 1,
                        self.panelY + 1, self.tabWidth, 21, 0)) {
                    tab = j;
                }
            }

            switch (tab) {
                case 0:
                    // A tap inside a row's box (panelWidth - 20 wide and 20 high, starting 10 px
                    // left of and above the row's position) flips that row; rows 0, 1, 3 and 6 are
                    // then written to Settings as 1 or 0.
                    for (int j = 0; j < self.controlPositions.length; j++) {
                        if (MainCanvas.pointerActive[0]
                                && MainCanvas.isPointerHit(self.controlPositions[j][0] - 10,
                                self.controlPositions[j][1] - 10, self.panelWidth - 20, 20, 0)) {
                            self.toggleStates[j] = !self.toggleStates[j];
                            if (j == 0) {
                                Settings.set(Settings.KEY_OPTION, self.toggleStates[j] ? 1 : 0);
                            }
                            if (j == 1) {
                                Settings.set(Settings.KEY_MUSIC, self.toggleStates[j] ? 1 : 0);
                            }
                            if (j == 3) {
                                Settings.set(Settings.KEY_SOUND, self.toggleStates[j] ? 1 : 0);
                            }
                            if (j == 6) {
                                Settings.set(Settings.KEY_EXTRA, toggleStates[j] ? 1 : 0);
                            }
                        }
                    }

                    // Each arrow has a 20-px square hit box; a tap changes one level within 1..9,
                    // and both levels are then saved.
                    for (int j = 0; j < self.arrowPositions.length; j++) {
                        if (MainCanvas.pointerActive[0]
                                && MainCanvas.isPointerHit(self.arrowPositions[j][0] - 10,
                                self.arrowPositions[j][1] - 10, 20, 20, 0)) {
                            if (j == 0) {
                                self.musicLevel = self.musicLevel - 1 > 1 ? self.musicLevel - 1 : 1;
                            }
                            if (j == 1) {
                                self.musicLevel = self.musicLevel + 1 < 9 ? self.musicLevel + 1 : 9;
                            }
                            if (j == 2) {
                                self.sfxLevel = self.sfxLevel - 1 > 1 ? self.sfxLevel - 1 : 1;
                            }
                            if (j == 3) {
                                self.sfxLevel = self.sfxLevel + 1 < 9 ? self.sfxLevel + 1 : 9;
                            }
                            Settings.set(Settings.KEY_MUSIC_LEVEL, self.musicLevel);
                            Settings.set(Settings.KEY_SOUND_LEVEL, self.sfxLevel);
                        }
                    }
                    break;

                case 1:
                    break;

                case 2:
                    // Cycles the Highlighter frame through 0, 1, 2, advancing on every second
                    // tick.
                    if (MainCanvas.tickCounter % 2 == 0) {
                        Highlighter.getInstance().imageFrame++;
                        if (Highlighter.getInstance().imageFrame > 2) {
                            Highlighter.getInstance().imageFrame = 0;
                        }
                    }

                    // Tapping a slot's 30-px square selects it for picking.
                    for (int j = 0; j < self.slotPositions.length; j++) {
                        if (MainCanvas.pointerActive[0]
                                && MainCanvas.isPointerHit(self.slotPositions[j][0] - 15,
                                self.slotPositions[j][1] - 15, 30, 30, 0)) {
                            self.cursor = j;
                        }
                    }
                    break;

                case 3:
                    if (MainCanvas.pointerActive[0]) {
                        for (int j = 0; j < self.subTogglePositions.length; j++) {
                            if (MainCanvas.pointerActive[0]
                                    && MainCanvas.isPointerHit(self.subTogglePositions[j][0] - 10,
                                    self.subTogglePositions[j][1] - 10, self.panelWidth - 20, 20, 0)) {
                                self.subToggles[j] = !self.subToggles[j];
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            // Panel mode returns here, skipping the strip slide, queued actions and the base
            // update.
            return;
        }

        // Slide-in: each item closes half of its gap to listBottom, at least 1 px per frame, so a
        // 42-px gap shrinks 42, 21, 11, 6, 3, 2, 1, 0.
        if (!scrolling) {
            idleFrames++;
            for (int j = 0; j < itemY.length; j++) {
                if (itemY[j] > listBottom) {
                    int delta = itemY[j] - listBottom >> 1;
                    if (delta <= 0) {
                        delta = 1;
                    }
                    if (idleFrames > j) {
                        itemY[j] -= delta;
                    }
                }
            }
            // Once the last item arrives, the frame count restarts for the next slide.
            if (itemY[itemY.length - 1] <= listBottom) {
                idleFrames = 0;
            }
        } else {
            // Slide-out: each item drops half its remaining distance to the screen bottom plus 2
            // px, so from 42 px away it goes to 19, 8, 2 and then past the edge.
            idleFrames++;
            for (int j = 0; j < itemY.length; j++) {
                if (itemY[j] < MainCanvas.screenHeight) {
                    int delta = (MainCanvas.screenHeight - itemY[j] >> 1) + 2;
                    if (delta <= 0) {
                        delta = 1;
                    }
                    if (idleFrames > j) {
                        itemY[j] += delta;
                    }
                }
            }
            // When the last item is off screen the strip is hidden, which also triggers a chosen
            // item; with the panel open, it stays.
            if (itemY[itemY.length - 1] >= MainCanvas.screenHeight) {
                idleFrames = 0;
                if (!opened) {
                    hide();
                }
            }
        }

        if (scrollDecay != 0) {
            scrollDecay >>= 1;
            if (scrollDecay < 0) {
                scrollDecay = 0;
            }
        }

        // Queued actions wait until the strip is still.
        if (isScrolledOut()) {
            return;
        }
        // The countdown fires on the frame it reaches 0, so a value of 2 fires on the second frame
        // after the key press.
        if (pendingAction > 0) {
            pendingAction--;
            if (pendingAction == 0) {
                // itemLocked is sized in begin and indexed by selected, which must be a valid
                // index: with nothing highlighted yet (-1, as begin leaves it) nothing happens.
                if (selected >= 0 && !itemLocked[selected]) {
                    // An unlocked item starts the slide-out, and hide triggers it after the last
                    // item leaves.
                    scrolling = true;
                    pendingClose = true;
                } else {
                    // A locked item is triggered at once.
                    if (selected >= 0) {
                        Button btn = (Button) menuItems.get(selected);
                        if (btn != null) {
                            btn.trigger();
                        }
                    }
                }
            }
        }
        super.update();
    }

    /**
     * Runs the action for a command number and always ends by clearing the strip selection.
     * Commands 30 and 14 are the confirm steps of the prompts opened by commands 2 and 13.
     */
    public final void onEvent(int action, Object data) {
        switch (action) {
            case 0:
                // With an empty roster only a toast shows; abilityCharges is reset in both cases.
                if (Roster.entries.size() == 0) {
                    MainCanvas.showToast(Strings.emptyRosterMessage, (byte) 0);
                } else if (MainCanvas.mainMenu != null) {
                    MainCanvas.mainMenu.init();
                    MainCanvas.mainMenu.setParent(MainCanvas.playScreen);
                }
                GameScreen.abilityCharges = 0;
                break;

            case 1: {
                // Lists Strings.shopEntries as buttons handled by the dialog box, each with
                // command -1.
                ItemList shopItems = new ItemList();
                for (int j = 0; j < Strings.shopEntries.length; j++) {
                    shopItems.add(new Button(Strings.shopEntries[j], MainCanvas.dialogBox, -1));
                }
                MainCanvas.dialogBox.open(shopItems, 1, Strings.shop);
                break;
            }

            case 2:
                // A player without a party (partyId -1) is asked first, and confirming sends
                // command 30; otherwise a one-byte packet is sent straight away.
                if (GameScreen.player.partyId == -1) {
                    MainCanvas.showYesNoDialog(Strings.questPrompt, new Button(Strings.questConfirm, this, 30));
                    break;
                }
                PacketSender.getInstance().sendByteOnly((byte) -1);
                break;

            case 3:
                Highlighter.inDialog = true;
                Highlighter.getInstance().open(MainCanvas.playScreen);
                Highlighter.getInstance().show();
                break;

            case 4:
                PacketSender.getInstance().sendByteString((byte) 4, "");
                break;

            case 5: {
                // Sets the play screen state to 2 before sending; any exception while sending is
                // ignored.
                MainCanvas.playScreen.state = 2;
                PacketSender sender = PacketSender.getInstance();
                try {
                    RecordBuffer buf = PacketSender.createPacket((byte) -56);
                    sender.connection.send(buf);
                    buf.close();
                } catch (Exception exc) {
                }
                break;
            }

            case 6:
                // Opens the settings panel on its first tab; tabWidth is set here, so the tab
                // geometry is valid only after this command.
                opened = true;
                tab = 0;
                tabWidth = panelWidth / 4;
                break;

            case 8:
                // Dismisses any overlay, disconnects, clears the game state and caches, and enters
                // the menu screen.
                MainCanvas.dismissOverlay();
                NetworkClient.getInstance().disconnect();
                GameScreen.resetGame();
                GameScreen.resetCaches();
                MenuScreen.getInstance().onEnter();
                break;

            case 9:
                // Needs a zone (zoneId not -1); otherwise only a toast shows.
                if (GameScreen.player.zoneId != -1) {
                    MainCanvas.playScreen.state = 2;
                    PacketSender.getInstance().sendSwitch((byte) 0, (short) -1, (short) -1, "");
                } else {
                    MainCanvas.showToast(Strings.noZoneMessage, (byte) 0);
                }
                break;

            case 10:
                MainCanvas.playScreen.inputActive = true;
                MainCanvas.playScreen.inputBox.open();
                break;

            case 12:
                MainCanvas.playScreen.alternateView = !MainCanvas.playScreen.alternateView;
                break;

            case 13:
                MainCanvas.showYesNoDialog(Strings.modePrompt, new Button(Strings.modeConfirm, this, 14));
                break;

            case 14:
                // Any mode other than 1 becomes 1, and 1 becomes 2.
                if (Config.displayMode == 1) {
                    Config.displayMode = 2;
                } else {
                    Config.displayMode = 1;
                }
                MainCanvas.dismissOverlay();
                break;

            case 15:
                // Without a clan or labels, only an OK dialog shows; with pointer input a packet
                // is sent instead of listing Player.labels in a dialog.
                if (GameScreen.player.clanId == -1 || Player.labels == null) {
                    MainCanvas.showOkDialog(Strings.noHelpMessage);
                    break;
                }
                if (MainCanvas.pointerEnabled) {
                    PacketSender.getInstance().sendByteInt2((byte) -1, -1);
                    break;
                }
                ItemList helpItems = new ItemList();
                for (int j = 0; j < Player.labels.length; j++) {
                    helpItems.add(new Button(Player.labels[j], MainCanvas.dialogBox, 6));
                }
                MainCanvas.dialogBox.open(helpItems, 0, Strings.help);
                break;

            case 16:
                PacketSender.getInstance().sendShortBytes((short) 39, (byte) 0, (byte) 0);
                break;

            case 30:
                PacketSender.getInstance().sendByteOnly((byte) 0);
                MainCanvas.dismissOverlay();
                break;

            case 31:
                PacketSender.getInstance().sendShortBytes((short) 55, (byte) 0, (byte) 4);
                break;

            case 1000: {
                // Closes the panel, then hides the strip; selected is set to -1 first, so hide
                // triggers nothing.
                selected = -1;
                opened = false;
                hide();
                ItemList selectedOptions = new ItemList();
                // Collects the indices of the options that are set; if none are set, no packet is
                // sent.
                for (int k = 0; k < optionFlags.length; k++) {
                    if (optionFlags[k]) {
                        PlayerProfile entry = new PlayerProfile();
                        entry.yPos = k;
                        selectedOptions.add(entry);
                    }
                }
                if (selectedOptions.size() > 0) {
                    PacketSender sender = PacketSender.getInstance();
                    ItemList _items = selectedOptions;
                    PacketSender _sender = sender;
                    // Packet -59 carries a 0 byte, the count and one byte per index: with options
                    // 1 and 3 set, the bytes are 0, 2, 1, 3.
                    RecordBuffer buf = PacketSender.createPacket((byte) -59);
                    try {
                        buf.getWriter().writeByte(0);
                        buf.getWriter().writeByte(_items.size());
                        for (int k = 0; k < _items.size(); k++) {
                            PlayerProfile entry = (PlayerProfile) _items.get(k);
                            if (entry != null) {
                                buf.getWriter().writeByte(entry.yPos);
                            }
                        }
                        _sender.connection.send(buf);
                        buf.close();
                    } catch (Exception exc) {
                    }
                }
                break;
            }

            default:
                break;
        }

        selected = -1;
    }

    public final void onDraw(ScaledGraphics g, int arg0, int arg1, int arg2, Object arg3) {
    }

    /**
     * Draws the tab-1 option list: a label and a heart per GameScreen.menuLabels2 entry, 20 px
     * apart from panelY + 30, with the list scroller sized to that count. optionFlags and
     * listFlags need an entry for each label.
     */
    private void drawToggleList(ScaledGraphics g) {
        MainCanvas.resetViewport(g);

        listScroller.configure(GameScreen.menuLabels2.length, 20,
                panelX, panelY + 30, panelWidth, panelHeight - 30, true, 1);
        listScroller.drawAt(g, panelX, panelY + 30, panelWidth, panelHeight - 30);

        for (int j = 0; j < GameScreen.menuLabels2.length; j++) {
            // The keyboard highlight blinks only without pointer input.
            if (!MainCanvas.pointerEnabled && listFlags[j]
                    && (!listFlags[j] || MainCanvas.tickCounter % 4 != 0)) {
                FontSet.highlight.drawString(g, GameScreen.menuLabels2[j],
                        panelX + 25, panelY + 30 + j * 20, 0);
            } else {
                FontSet.normal.drawString(g, GameScreen.menuLabels2[j],
                        panelX + 25, panelY + 30 + j * 20, 0);
            }

            // The heart column sits at sliderPositions[0], 6 px below each label's y.
            g.drawImageRegion(GameScreen.heartImage, 0,
                    optionFlags[j] ? GameScreen.heartImage.getHeight() / 2 : 0,
                    GameScreen.heartImage.getWidth(), GameScreen.heartImage.getHeight() / 2,
                    0, sliderPositions[0][0], sliderPositions[0][1] + j * 20, 3);
        }
        MainCanvas.resetViewport(g);
    }

    /**
     * Draws the tab-3 rows from Strings.subOptionLabels; radioFlags and subToggles hold 8 entries
     * each, so the label count must not exceed 8.
     */
    private void drawSubToggleList(ScaledGraphics g) {
        for (int j = 0; j < Strings.subOptionLabels.length; j++) {
            if (radioFlags[j]
                    && (!radioFlags[j] || MainCanvas.tickCounter % 4 != 0)) {
                FontSet.highlight.drawString(g, Strings.subOptionLabels[j],
                        panelX + 25, panelY + 30 + j * 20, 0);
            } else {
                FontSet.normal.drawString(g, Strings.subOptionLabels[j],
                        panelX + 25, panelY + 30 + j * 20, 0);
            }

            g.drawImageRegion(GameScreen.heartImage, 0,
                    subToggles[j] ? GameScreen.heartImage.getHeight() / 2 : 0,
                    GameScreen.heartImage.getWidth(), GameScreen.heartImage.getHeight() / 2,
                    0, subTogglePositions[j][0], subTogglePositions[j][1], 3);
        }
    }

    /** An item the strip shows, and so the pick counts: state 1, a loaded icon and a level not below 0. */
    private static boolean onStrip(StageData stg, ImageEntry img, int index) {
        // Actor.itemLevels is indexed by the same position as GameScreen.itemDefs.
        return stg != null && stg.state == StageData.STATE_ACTIVE && img != null && img.image != null
                && Actor.itemLevels[index] >= 0;
    }

    /**
     * Draws the three equip slots and, below them, the strip of items that can fill them. The
     * strip counts items with onStrip in itemDefs order, the same count updateAnimation uses, so
     * slotScroller.selectedIndex names the same item in both places.
     */
    private void drawSlotGrid(ScaledGraphics g) {
        // Slot backgrounds use the lower half of buttonImages[3].
        int iconH = ScaledGraphics.getImageHeight(GameScreen.buttonImages[3]) / 2;
        int iconW = ScaledGraphics.getImageWidth(GameScreen.buttonImages[3]);

        // The strip box runs from panelY + 110 to panelY + 148 on a 150-px panel.
        g.setColor(-11262464);
        g.drawRect(panelX + 19, panelY + panelHeight - 30 - 11, panelWidth - 39, 38);
        g.setColor(-15850710);
        g.fillRect(panelX + 20, (panelY + panelHeight - 30) - 10, panelWidth - 40, 38);

        for (int ix = 0; ix < 3; ix++) {
            if (ix == cursor) {
                Highlighter.getInstance();
                Highlighter.drawIcon(g, slotPositions[ix][0], slotPositions[ix][1], 1);
            }

            g.drawImageRegion(GameScreen.buttonImages[3], 0, iconH, iconW, iconH, 0,
                    panelX + ((panelWidth - 90) / 4) * (ix + 1) + 15 + 30 * (ix % 3),
                    (panelY + 15) + 30, 3);

            // Only the itemDefs index stored in the slot matches, so an empty slot (-1) draws no
            // icon and never reaches the level lookup.
            for (int i = 0; i < GameScreen.itemDefs.size(); i++) {
                StageData stg = (StageData) GameScreen.itemDefs.get(i);
                if (stg != null && i == equipSlots[ix][0] && Actor.itemLevels[equipSlots[ix][0]] >= 0) {
                    ImageEntry img = ImageCache.get((short) (stg.level + Constants.itemIconBase));
                    if (img != null && img.image != null) {
                        g.drawScaledImage(img.image,
                                panelX + ((panelWidth - 90) / 4) * (ix + 1) + 15 + 30 * (ix % 3),
                                (panelY + 15) + 30, 3);
                    }
                }
            }
        }

        int drawIndex = 0;
        // Strip cells are 35 px apart: item k is centred at panelX + 40 + 35 * k, at y panelY +
        // panelHeight - 20.
        slotScroller.configure(2, 35, panelX + 20,
                (panelY + panelHeight) - 30 - 10, panelWidth - 40, 40, false, 1);
        slotScroller.drawAt(g, panelX + 20,
                (panelY + panelHeight) - 30 - 10, panelWidth - 40, 40);

        for (int listIndex = 0; listIndex < GameScreen.itemDefs.size(); listIndex++) {
            StageData stg = (StageData) GameScreen.itemDefs.get(listIndex);
            ImageEntry img = ImageCache.get((short) (stg.level + Constants.itemIconBase));

            if (!onStrip(stg, img, listIndex)) {
                continue;
            }

            int bounceAmt = 0;
            // The selected strip item bobs by -2..2 px over an 8-tick cycle.
            int[] bounceTable = {-2, -1, 0, 1, 2, 1, 0, -1};
            if (drawIndex == slotScroller.selectedIndex) {
                bounceAmt = bounceTable[MainCanvas.tickCounter % 8];
            }

            g.drawImageRegion(GameScreen.buttonImages[3], 0, iconH, iconW, iconH, 0,
                    panelX + 20 + 35 * (drawIndex + 1) - 15 + bounceAmt,
                    (panelY + panelHeight - 15) - 5, 3);
            g.drawScaledImage(img.image,
                    panelX + 20 + 35 * (drawIndex + 1) - 15 + bounceAmt,
                    (panelY + panelHeight - 15) - 5, 3);
            drawIndex++;
        }
        MainCanvas.resetViewport(g);
    }
}

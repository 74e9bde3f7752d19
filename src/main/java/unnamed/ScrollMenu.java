/*
 * Runs a horizontal bar of Button items that slides up from the bottom of the screen, with an
 * optional title panel above it. open() or setItems() lays out the bar and must run with a
 * non-empty list before update(), tick() or draw(), since these index items and the static
 * itemOffsets. update() turns key and pointer input into selection, drag, fling and close
 * requests. tick() animates fling decay, easing of the drawn scroll toward the target, panel
 * growth, the staggered slide in and out, and the delayed firing of the chosen button. Scroll
 * state is static and so shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import code.main.MainCanvas;

public final class ScrollMenu implements Handler
{
    public boolean active;
    private ItemList items;
    public int selectedIndex;
    private int itemId;
    private int startX;
    private int baseY;
    private int itemWidth;
    private int itemHeight;
    private static int[] itemOffsets;
    /**
     * The target scroll offset in pixels, clamped to 0..maxScroll. lastScrollPos is the drawn
     * offset: tick() eases it toward this target, and dragging may push it past either end.
     */
    private static int scrollPos;
    private static int lastScrollPos;
    private static int maxScroll;
    private static int snapTimer;
    private Button selectButton;
    private static Image itemImage;
    private static Image selectedImage;
    private int actionCode;
    private int extra;
    private String title;
    private String[] lines;
    private int panelHeight;
    private int panelAnim;
    private int panelWidth;
    private int growStep;
    private boolean linesReady;
    /**
     * Counts ticks since the current slide started; item i moves only once this exceeds i, which
     * staggers the items.
     */
    private int settleCount;
    private int scrollLimit;
    private int holdCount;
    private int dragStartValue;
    /**
     * Holds the last three pointer x samples, newest first, used to measure fling speed.
     */
    private int[] touchHistory;
    private boolean dragging;
    private boolean wasFlinging;
    /**
     * Counts ticks until the selected item is committed in tick(); 0 means nothing is pending.
     */
    private int autoTimer;
    /**
     * Scroll speed in hundredths of a pixel per tick.
     */
    private int flingVelocity;
    /**
     * Set when a commit should fire the selected button after the slide-out ends.
     */
    private boolean selectOnStop;
    private boolean finishing;
    private int deltaScroll;
    /**
     * Carries sixteenths of a pixel between easing steps.
     */
    private int springVelocity;
    private boolean closing;
    private boolean[] itemLocked;
    
    public ScrollMenu() {
        this.selectButton = new Button("Chọn", 0);
        new Button("Đóng", MainCanvas.screenWidth - 71, MainCanvas.screenHeight - Button.defaultWidth + 1);
        this.title = "";
        this.growStep = 1;
        this.touchHistory = new int[3];
    }
    
    public final void open(final ItemList items, final int extra, final int actionCode, final String title, final int itemId) {
        this.extra = extra;
        this.itemId = itemId;
        this.actionCode = actionCode;
        this.title = title;
        setItems(items);
        if (!this.title.equals("")) {
            this.linesReady = false;
            // The panel width is the title width plus 20. It is capped to screenWidth - 30 when
            // wider than screenWidth - 20, and raised to centerX + 20 when below centerX; for
            // example, with centerX 120 a 50 px title gives 70, raised to 140.
            this.panelWidth = Fonts.panelFont.width(this.title) + 20;
            if (this.panelWidth > MainCanvas.screenWidth - 20) {
                this.panelWidth = MainCanvas.screenWidth - 30;
            }
            if (this.panelWidth < MainCanvas.centerX) {
                this.panelWidth = MainCanvas.centerX + 20;
            }
            // The panel starts 10 px wide and grows in tick(); its text stays hidden until it
            // reaches full width.
            this.panelAnim = 10;
            this.lines = Fonts.panelFont.wrapLines(this.title, this.panelWidth - 40);
            // The panel is a fixed 80 px tall unless there are five or more wrapped lines; then it
            // is the line count times the line height, plus 20.
            this.panelHeight = 80;
            if (this.lines.length >= 5) {
                this.panelHeight = this.lines.length * Fonts.panelFont.lineHeight() + 20;
            }
        }
    }
    
    public final void setItems(final ItemList items) {
        // Ignored while the menu is active. An empty list resets the flags but leaves the menu
        // inactive and keeps the previous items.
        if (!this.active) {
            this.closing = false;
            this.selectOnStop = false;
            this.finishing = false;
            this.settleCount = 0;
            Singleton.getInstance();
            this.itemLocked = new boolean[items.size()];
            for (int i = 0; i < this.itemLocked.length; ++i) {
                this.itemLocked[i] = false;
            }
            if (items.size() != 0) {
                this.items = items;
                this.itemWidth = 62;
                this.itemHeight = 60;
                for (int i = 0; i < items.size(); ++i) {
                    final Button button = (Button) items.get(i);
                    // Labels wider than 54 px are wrapped to 47 px lines for draw(); other labels
                    // keep subItems as already set.
                    if (FontSet.small.width(button.text) > this.itemWidth - 8) {
                        button.subItems = FontSet.small.wrap(button.text, this.itemWidth - 15);
                    }
                }
                ScrollMenu.itemOffsets = new int[items.size()];
                // Centres the strip; for example, 3 items of 62 px on a 240 px screen give startX
                // 27. Strips wider than the screen start at 1.
                this.startX = (MainCanvas.screenWidth - items.size() * this.itemWidth) / 2;
                if (this.startX <= 0) {
                    this.startX = 1;
                }
                // The resting y is screenHeight - 76, 3 px higher with a pointer, then 17 lower;
                // for example, 320 gives 261, or 258 with a pointer.
                this.baseY = MainCanvas.screenHeight - this.itemHeight - 15 - 1;
                if (MainCanvas.pointerEnabled) {
                    this.baseY -= 3;
                }
                this.baseY += 17;
                // every item starts below the screen and slides up in tick()
                for (int i = 0; i < ScrollMenu.itemOffsets.length; ++i) {
                    ScrollMenu.itemOffsets[i] = MainCanvas.screenHeight;
                }
                this.active = true;
                this.selectedIndex = 0;
                // The scrollable range; for example, 5 items (310 px) on a 240 px screen give 70.
                // It is 0 when everything fits.
                ScrollMenu.maxScroll = items.size() * this.itemWidth - MainCanvas.screenWidth;
                if (ScrollMenu.maxScroll < 0) {
                    ScrollMenu.maxScroll = 0;
                }
                ScrollMenu.scrollPos = 0;
                ScrollMenu.lastScrollPos = 0;
                ScrollMenu.snapTimer = 50;
                // The width of the strip's hit area: its full width minus 1, at most screenWidth -
                // 2.
                this.scrollLimit = items.size() * this.itemWidth - 1;
                if (this.scrollLimit > MainCanvas.screenWidth - 2) {
                    this.scrollLimit = MainCanvas.screenWidth - 2;
                }
                if (MainCanvas.pointerEnabled) {
                    // Pointer devices open with no selection (-1); key devices start at item 0.
                    this.selectedIndex = -1;
                }
            }
        }
    }
    
    /**
     * True while a slide is running: the menu is opening and the last item is still below baseY,
     * or it is closing and the last item is still above the bottom edge. Input and autoTimer
     * commits wait for this to turn false.
     */
    private boolean isOutOfBounds() {
        return (!this.closing && ScrollMenu.itemOffsets[ScrollMenu.itemOffsets.length - 1] > this.baseY) || (this.closing && ScrollMenu.itemOffsets[ScrollMenu.itemOffsets.length - 1] < MainCanvas.screenHeight);
    }
    
    public final void update() {
        // Does nothing while inactive or sliding. The key branches are exclusive: index 2 or 4
        // steps the selection back and 8 or 6 steps it forward, wrapping at the ends; 5 arms a
        // commit; 12 runs the select button's command through onEvent or arms a commit; 13 starts
        // closing.
        if (this.active && !this.isOutOfBounds()) {
            boolean moved = false;
            if (!MainCanvas.keyHeld[2] && !MainCanvas.keyHeld[4]) {
                if (!MainCanvas.keyHeld[8] && !MainCanvas.keyHeld[6]) {
                    if (MainCanvas.keyHeld[5]) {
                        this.autoTimer = 2;
                    }
                    else if (MainCanvas.keyHeld[12]) {
                        if (this.isOutOfBounds()) {
                            return;
                        }
                        if (this.selectButton.command > 0) {
                            this.onEvent(this.selectButton.command, this.selectButton.data);
                        }
                        else {
                            this.autoTimer = 2;
                        }
                        Singleton.getInstance();
                    }
                    else if (MainCanvas.keyHeld[13]) {
                        if (this.isOutOfBounds()) {
                            return;
                        }
                        if (!this.finishing) {
                            this.finishing = true;
                        }
                        this.closing = true;
                        Singleton.getInstance();
                    }
                }
                else {
                    moved = true;
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.items.size() - 1) {
                        this.selectedIndex = 0;
                    }
                }
            }
            else {
                moved = true;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
            if (moved) {
                // Puts the selected item near the middle; for example, index 3 on a 240 px screen
                // gives 186 + 62 - 120 = 128, which is then clamped to 0..maxScroll.
                ScrollMenu.scrollPos = this.selectedIndex * this.itemWidth + this.itemWidth - MainCanvas.screenWidth / 2;
                if (ScrollMenu.scrollPos > ScrollMenu.maxScroll) {
                    ScrollMenu.scrollPos = ScrollMenu.maxScroll;
                }
                if (ScrollMenu.scrollPos < 0) {
                    ScrollMenu.scrollPos = 0;
                }
                // Wrapping to either end makes the drawn offset jump at once instead of easing
                // across the whole strip.
                if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                    ScrollMenu.lastScrollPos = ScrollMenu.scrollPos;
                }
            }
            if (MainCanvas.pointerReleased[0] && !MainCanvas.isPointerHit(this.startX, this.baseY, this.scrollLimit, this.itemHeight, 0) && !this.dragging) {
                // tap outside the item strip closes the menu
                if (this.isOutOfBounds()) {
                    return;
                }
                this.dragStartValue = 0;
                this.holdCount = 0;
                this.dragging = false;
                MainCanvas.resetPointerFlags();
                this.closing = true;
                this.finishing = true;
                Singleton.getInstance();
            }
            else {
                if (MainCanvas.pointerPressed[0]) {
                    // A press inside the strip starts a drag. The history is filled with the press
                    // x, and a press that stops a running fling is remembered so it does not count
                    // as a tap.
                    if (!this.dragging && MainCanvas.isPointerHit(this.startX, this.baseY, this.scrollLimit, this.itemHeight, 0)) {
                        for (int i = 0; i < this.touchHistory.length; ++i) {
                            this.touchHistory[i] = MainCanvas.pointerX[0];
                        }
                        this.dragStartValue = MainCanvas.pointerX[0];
                        this.dragging = true;
                        this.wasFlinging = (this.flingVelocity != 0);
                        this.flingVelocity = 0;
                    }
                    else if (this.dragging) {
                        ++this.holdCount;
                        // Holding still for more than 5 updates selects the item under the finger;
                        // for example, scrollPos 70, x 100 and startX 1 give 169 / 62 = 2. Setting
                        // -1000 stops the hold test from matching again.
                        if (this.holdCount > 5 && this.dragStartValue == MainCanvas.pointerX[0] && !this.wasFlinging) {
                            this.dragStartValue = -1000;
                            this.selectedIndex = (ScrollMenu.scrollPos + MainCanvas.pointerX[0] - this.startX) / this.itemWidth;
                        }
                        int delta;
                        // Any movement since the last sample clears the selection.
                        if ((delta = MainCanvas.pointerX[0] - this.touchHistory[0]) != 0 && this.selectedIndex != -1) {
                            this.selectedIndex = -1;
                        }
                        for (int j = this.touchHistory.length - 1; j > 0; --j) {
                            this.touchHistory[j] = this.touchHistory[j - 1];
                        }
                        this.touchHistory[0] = MainCanvas.pointerX[0];
                        // scrollPos follows the finger inversely and stays clamped. lastScrollPos,
                        // which draw() uses, follows it unclamped and may overshoot either end.
                        ScrollMenu.scrollPos -= delta;
                        if (ScrollMenu.scrollPos < 0) {
                            ScrollMenu.scrollPos = 0;
                        }
                        if (ScrollMenu.scrollPos > ScrollMenu.maxScroll) {
                            ScrollMenu.scrollPos = ScrollMenu.maxScroll;
                        }
                        // dragging past either end moves at half speed
                        if (ScrollMenu.lastScrollPos < 0 || ScrollMenu.lastScrollPos > ScrollMenu.maxScroll) {
                            delta /= 2;
                        }
                        ScrollMenu.lastScrollPos -= delta;
                    }
                }
                if (MainCanvas.pointerReleased[0] && this.dragging) {
                    final int releaseDelta = MainCanvas.pointerX[0] - this.touchHistory[0];
                    MainCanvas.pointerReleased[0] = false;
                    // A tap: under 20 px of movement since the last sample and since the press,
                    // without stopping a fling. It syncs scrollPos to the drawn offset, picks the
                    // item under the finger and arms a commit 10 ticks later.
                    if (MathUtil.abs(releaseDelta) < 20 && MathUtil.abs(MainCanvas.pointerX[0] - this.dragStartValue) < 20 && !this.wasFlinging) {
                        this.flingVelocity = 0;
                        ScrollMenu.scrollPos = ScrollMenu.lastScrollPos;
                        this.dragStartValue = -1000;
                        this.selectedIndex = (ScrollMenu.scrollPos + MainCanvas.pointerX[0] - this.startX) / this.itemWidth;
                        this.holdCount = 0;
                        this.autoTimer = 10;
                    }
                    else if (this.selectedIndex != -1 && this.holdCount > 5) {
                        this.holdCount = 0;
                        this.autoTimer = 1;
                    }
                    else if (this.selectedIndex == -1 && !this.wasFlinging) {
                        // Released while overscrolled: scrollPos is set to the nearest end, and
                        // tick() eases lastScrollPos back.
                        if (ScrollMenu.lastScrollPos < 0) {
                            ScrollMenu.scrollPos = 0;
                        }
                        else if (ScrollMenu.lastScrollPos > ScrollMenu.maxScroll) {
                            ScrollMenu.scrollPos = ScrollMenu.maxScroll;
                        }
                        else {
                            // The sum telescopes to the release x minus the oldest sample. Beyond
                            // ±10 it becomes a fling of 1000 with the opposite sign; for example,
                            // a 15 px rightward flick gives -1000, so scrollPos drops by 10 on the
                            // first tick.
                            final int recentMotion = MainCanvas.pointerX[0] - this.touchHistory[0] + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2]);
                            int step;
                            if (recentMotion > 10) {
                                step = 10;
                            }
                            else if (recentMotion < -10) {
                                step = -10;
                            }
                            else {
                                step = 0;
                            }
                            this.flingVelocity = -step * 100;
                        }
                    }
                    this.dragging = false;
                    this.holdCount = 0;
                    MainCanvas.pointerReleased[0] = false;
                }
                MainCanvas.resetKeyAndPointerFlags();
                MainCanvas.clearKeyDown();
            }
        }
    }
    
    public final void draw(final ScaledGraphics graphics) {
        // Undoes any translation, then shifts by the eased lastScrollPos, so the items appear at
        // the animated position rather than the target.
        graphics.translate(-graphics.getOffsetX(), -graphics.getOffsetY());
        graphics.translate(-ScrollMenu.lastScrollPos, 0);
        for (int i = 0; i < this.items.size(); ++i) {
            if (i == this.selectedIndex) {
                graphics.drawScaledImage(ScrollMenu.selectedImage, this.startX + i * this.itemWidth + 1, ScrollMenu.itemOffsets[i] + 1, 0);
            }
            else {
                graphics.drawScaledImage(ScrollMenu.itemImage, this.startX + i * this.itemWidth + 1, ScrollMenu.itemOffsets[i] + 1, 0);
            }
            final Button button = (Button) this.items.get(i);
            String[] subItems;
            if ((subItems = ((Button) this.items.get(i)).subItems) == null) {
                subItems = new String[] { ((Button) this.items.get(i)).text };
            }
            // Centres the text block in the 60 px item. For example, one line gives 23 + 1 + 10 =
            // 34 below the item top, less textLift 5 and 2, which is 27; three lines use 12
            // instead of 10.
            final int baseTextY = ScrollMenu.itemOffsets[i] + (this.itemHeight - subItems.length * 14) / 2 + 1 + ((subItems.length == 3) ? (subItems.length << 2) : 10);
            int textLift;
            if (subItems.length == 1) {
                textLift = 5;
            }
            else {
                textLift = 4;
            }
            int pressOffset = 0;
            int secondsLeft = 0;
            // Whole seconds left on the button's cooldown, 0 when it has expired; a positive value
            // switches the text to the plain font.
            if (button.expireTime - Platform.currentTimeMillis() > 0L) {
                secondsLeft = (int)((button.expireTime - Platform.currentTimeMillis()) / 1000L);
            }
            for (int j = 0; j < subItems.length; ++j) {
                // The selected item's text is drawn 1 px right and 1 px down.
                if (i == this.selectedIndex) {
                    pressOffset = 1;
                }
                if (secondsLeft > 0) {
                    // remaining cooldown is appended to the last line
                    if (j == subItems.length - 1) {
                        FontSet.plain.drawText(graphics, String.valueOf(subItems[j]) + " " + secondsLeft, this.startX + i * this.itemWidth + this.itemWidth / 2 + pressOffset, baseTextY + j * 14 - textLift - (subItems.length << 1) + pressOffset, 2);
                    }
                    else {
                        FontSet.plain.drawText(graphics, subItems[j], this.startX + i * this.itemWidth + this.itemWidth / 2 + pressOffset, baseTextY + j * 14 - textLift - (subItems.length << 1) + pressOffset, 2);
                    }
                }
                else {
                    Fonts.menuFont.drawText(graphics, subItems[j], this.startX + i * this.itemWidth + this.itemWidth / 2 + pressOffset, baseTextY + j * 14 - textLift - (subItems.length << 1) + pressOffset, 2, false);
                }
            }
        }
        graphics.translate(-graphics.getOffsetX(), -graphics.getOffsetY());
        if (!this.title.equals("")) {
            this.drawPanel(graphics);
        }
    }
    
    private void drawPanel(final ScaledGraphics graphics) {
        MainCanvas.resetViewport(graphics);
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The panel sits its own height plus 58 px above the bottom. The item icon, when itemId is
        // not -1 and the image is cached, goes just right of the growing panel.
        final int panelY = MainCanvas.screenHeight - this.panelHeight - 58;
        ImageEntry entry;
        if (this.itemId != -1 && (entry = ImageCache.get((short)this.itemId)) != null && entry.image != null) {
            graphics.drawScaledImage(entry.image, MainCanvas.centerX + this.panelAnim / 2 + 10, panelY, 40);
        }
        PaperPanel.drawPanel(graphics, MainCanvas.centerX - this.panelAnim / 2, panelY - 5, this.panelAnim, this.panelHeight);
        if (this.lines != null) {
            final int lineHeight = Fonts.panelFont.lineHeight();
            final int length = this.lines.length;
            // Vertically centres the lines in the panel, 5 px higher; they are drawn only once the
            // panel reaches full width.
            int lineY = panelY + (this.panelHeight / 2 - length * lineHeight / 2) - 5;
            if (this.linesReady) {
                for (int i = 0; i < length; ++i) {
                    Fonts.panelFont.drawText(graphics, this.lines[i], MainCanvas.centerX, lineY, 2, false);
                    lineY += lineHeight;
                }
            }
        }
        MainCanvas.resetViewport(graphics);
    }
    
    /**
     * Closes at once, with no slide-out and without firing the selected button.
     */
    public final void hide() {
        this.closing = false;
        this.active = false;
        this.title = "";
    }
    
    public final void tick() {
        // Fling: moves scrollPos by velocity/100 and decays the velocity by 9/10, stopping below
        // 100; from 1000 the steps are 10, 9, 8, 7, 6, 5, 5 and so on. At an edge, lastScrollPos
        // is left for the easing below.
        if (this.flingVelocity != 0 && !this.dragging) {
            ScrollMenu.scrollPos += this.flingVelocity / 100;
            if (ScrollMenu.scrollPos < 0) {
                ScrollMenu.scrollPos = 0;
            }
            else if (ScrollMenu.scrollPos > ScrollMenu.maxScroll) {
                ScrollMenu.scrollPos = ScrollMenu.maxScroll;
            }
            else {
                ScrollMenu.lastScrollPos = ScrollMenu.scrollPos;
            }
            this.flingVelocity = this.flingVelocity * 9 / 10;
            if (this.flingVelocity < 100 && this.flingVelocity > -100) {
                this.flingVelocity = 0;
            }
        }
        // ease the drawn position towards the target scroll position
        if (ScrollMenu.lastScrollPos != ScrollMenu.scrollPos && !this.dragging) {
            // Shift binds looser than minus, so this is four times the gap. It is added to the
            // carried sixteenths, and the move by velocity >> 4 covers about a quarter of the gap
            // per tick, while & 0xF keeps the remainder; for example, a gap of 30 gives 120, which
            // moves 7 and keeps 8.
            this.deltaScroll = ScrollMenu.scrollPos - ScrollMenu.lastScrollPos << 2;
            this.springVelocity += this.deltaScroll;
            ScrollMenu.lastScrollPos += this.springVelocity >> 4;
            this.springVelocity &= 0xF;
        }
        if (!this.title.equals("") && this.panelAnim < this.panelWidth) {
            // The panel grows by 1, 26, 51 and 76, then 100 per tick. On reaching full width
            // growStep is set to 20 and at once raised to 45, which is where the next panel
            // starts.
            this.panelAnim += this.growStep;
            if (this.panelAnim >= this.panelWidth) {
                this.panelAnim = this.panelWidth;
                this.linesReady = true;
                this.growStep = 20;
            }
            if (this.growStep <= 100) {
                this.growStep += 25;
                if (this.growStep > 100) {
                    this.growStep = 100;
                }
            }
        }
        if (!this.closing) {
            // Slide in: item i starts moving once settleCount exceeds i, by half its remaining
            // distance (at least 1); for example, from 320 to a rest of 261 it goes 291, 276, 269.
            // settleCount resets when the last item arrives.
            ++this.settleCount;
            for (int i = 0; i < ScrollMenu.itemOffsets.length; ++i) {
                if (ScrollMenu.itemOffsets[i] > this.baseY) {
                    int step;
                    if ((step = ScrollMenu.itemOffsets[i] - this.baseY >> 1) <= 0) {
                        step = 1;
                    }
                    if (this.settleCount > i) {
                        ScrollMenu.itemOffsets[i] -= step;
                    }
                }
            }
            if (ScrollMenu.itemOffsets[ScrollMenu.itemOffsets.length - 1] <= this.baseY) {
                this.settleCount = 0;
            }
        }
        else {
            ++this.settleCount;
            // Slide out moves half the distance to the bottom plus 2. Once the last item is off
            // screen the menu deactivates and, if a commit was pending, fires the selected button
            // unless its cooldown is still running.
            for (int i = 0; i < ScrollMenu.itemOffsets.length; ++i) {
                if (ScrollMenu.itemOffsets[i] < MainCanvas.screenHeight) {
                    int step;
                    if ((step = (MainCanvas.screenHeight - ScrollMenu.itemOffsets[i] >> 1) + 2) <= 0) {
                        step = 1;
                    }
                    if (this.settleCount > i) {
                        ScrollMenu.itemOffsets[i] += step;
                    }
                }
            }
            if (ScrollMenu.itemOffsets[ScrollMenu.itemOffsets.length - 1] >= MainCanvas.screenHeight) {
                this.settleCount = 0;
                this.closing = false;
                this.active = false;
                this.title = "";
                Button button;
                if (this.selectOnStop && this.selectedIndex >= 0 && (button = (Button) this.items.get(this.selectedIndex)) != null && button.expireTime - Platform.currentTimeMillis() <= 0L) {
                    button.trigger();
                }
            }
        }
        if (ScrollMenu.snapTimer != 0) {
            // Halves each tick: 50, 25, 12, 6, 3, 1, 0.
            ScrollMenu.snapTimer >>= 1;
            if (ScrollMenu.snapTimer < 0) {
                ScrollMenu.snapTimer = 0;
            }
        }
        if (!this.isOutOfBounds() && this.autoTimer > 0) {
            --this.autoTimer;
            // Commit: an unlocked item starts the slide-out and fires after it; a locked item
            // fires at once and the menu stays open.
            if (this.autoTimer == 0 && this.selectedIndex < this.itemLocked.length && this.selectedIndex >= 0) {
                if (!this.itemLocked[this.selectedIndex]) {
                    this.closing = true;
                    this.selectOnStop = true;
                }
                else {
                    if (this.selectedIndex >= 0) {
                        final Button button = (Button) this.items.get(this.selectedIndex);
                        if (button != null) {
                            button.trigger();
                        }
                    }
                }
            }
        }
    }
    
    public final void onEvent(final int event, final Object data) {
        switch (event) {
            // Only event -1 acts. Action 53 also adds effect 156 to the player; then actionCode,
            // extra and the selected index are sent as a short and two bytes, with index -1 sent
            // as byte -1.
            case -1: {
                if (this.actionCode == 53) {
                    final Player player = GameScreen.player;
                    final short y = GameScreen.player.y;
                    final short z = GameScreen.player.z;
                    player.addEffect(156);
                }
                PacketSender.getInstance().sendShortBytes((short)this.actionCode, (byte)this.extra, (byte)this.selectedIndex);
                break;
            }
        }
    }
    
    public final void onDraw(final ScaledGraphics graphics, final int x, final int y, final int flags, final Object data) {
    }
    
    static {
        // Backgrounds for normal and selected items, shared by all instances.
        ScrollMenu.itemImage = MainCanvas.loadImage("/mainImage/btB_0.png");
        ScrollMenu.selectedImage = MainCanvas.loadImage("/mainImage/btB_1.png");
    }
}

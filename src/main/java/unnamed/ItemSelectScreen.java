/*
 * Full-screen picker that steps through the Monster entries of the shared static itemList, one at
 * a time. Each step shows the entry's target on the player actor and reflows its info rows into a
 * bordered text panel. Keys and taps on two side arrows move the selection and wrap at both ends.
 * The action button sends the selected entry's id to the server. The per-frame order is update
 * (cooldowns, layout, button hits), then handleInput (keys and arrows), then paint (header, panel,
 * name, rows, action button).
 */
package unnamed;

import code.main.MainCanvas;

public final class ItemSelectScreen extends BaseScreen implements Handler {
    /**
     * Single shared screen, created on the first getInstance call and reused afterwards.
     */
    private static ItemSelectScreen instance;
    /**
     * Created in the static initializer, so it is never null; other code fills it, and this screen
     * only reads it, casting every element to Monster.
     */
    public static ItemList itemList;

    static {
        itemList = new ItemList();
    }

    private Actor display;
    private Button actionButton;
    private Button prevButton;
    private Button nextButton;
    private int contentY;
    private int rightArrowY;
    private int leftArrowY;
    private int leftArrowX;
    private int rightArrowX;
    private int centerX;
    /**
     * Rebuilt on each onShow with one name per itemList slot (null where the slot is empty); paint
     * reads the entry at selectedIndex.
     */
    private static String[] itemNames;
    /**
     * Held between 0 and itemList.size() - 1 by the wrap checks in handleInput; stored as a byte.
     */
    private byte selectedIndex;
    /**
     * Total number of wrapped lines across the current rows, recomputed by every loadEntries call.
     */
    private byte loadedCount = (byte) 0;
    /**
     * Info rows for the selected entry; loadEntries replaces this reference with the caller's list
     * rather than copying it.
     */
    private ItemList entryList = new ItemList();
    private int lineHeight;
    /**
     * Set to 5 on each forward step and counted down once per update; paint adds it to the right
     * arrow's x, so the arrow jumps 5 pixels outward and slides back over 5 frames.
     */
    private int repeatCooldown;
    /**
     * Same as repeatCooldown but for backward steps; paint subtracts it from the left arrow's x.
     */
    private int clickCooldown;
    private Scroller scroller = new Scroller();
    private int top;
    private int panelHeight;
    private int panelX;
    private int panelWidth;
    /**
     * Recomputed every update from the pointer position; paint uses it to pick which half of the
     * corner icon to draw.
     */
    private boolean hovered;

    /**
     * Resets the selection to the first entry and copies every entry's name into itemNames. If
     * slot 0 holds a Monster, its target and its info rows are loaded. Otherwise the previous
     * target and rows stay as they were.
     */
    public final void onShow(BaseScreen previous) {
        super.enter(previous);
        this.selectedIndex = (byte) 0;
        itemNames = new String[itemList.size()];

        for (int i = 0; i < itemNames.length; ++i) {
            Monster monster;
            if ((monster = (Monster) itemList.get(i)) != null) {
                itemNames[i] = monster.name;
            }
        }

        Monster first;
        if ((first = (Monster) itemList.get(0)) != null) {
            this.display.setTarget(first.target);
            this.loadEntries(first.buildInfo(null, true));
        }

        this.display.offset = 0;
    }

    /**
     * Lazy singleton. The constructor reads screen metrics, command images and the player from
     * MainCanvas and GameScreen, so the first call must come after those are set up.
     */
    public static ItemSelectScreen getInstance() {
        if (instance == null) {
            return instance = new ItemSelectScreen();
        } else {
            return instance;
        }
    }

    /**
     * panelHeight is the screen height minus one full command image (twice its half height),
     * capped at 240 minus the same amount. For example, an image 40 high on a 320-high screen
     * gives 280, which is capped to 200; top is then centerY - 100. panelWidth is the screen width
     * minus 40, capped at 280. panelX is always centerX - 140, which is half of that cap.
     */
    public ItemSelectScreen() {
        int buttonWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[0]);
        int halfHeight = ScaledGraphics.getImageHeight(GameScreen.commandImages[0]) / 2;
        this.panelHeight = MainCanvas.screenHeight - (halfHeight << 1);
        if (this.panelHeight > 240 - (halfHeight << 1)) {
            this.panelHeight = 240 - (halfHeight << 1);
        }

        this.top = MainCanvas.centerY - this.panelHeight / 2;
        this.panelX = MainCanvas.centerX - 140;
        this.panelWidth = MainCanvas.screenWidth - 40;
        if (this.panelWidth > 280) {
            this.panelWidth = 280;
        }

        // The prev button sits at the panel's bottom-left edge and the next button at its
        // bottom-right edge, shifted in by one button width. The action button is centered and
        // placed 2 pixels lower.
        this.prevButton = new Button(Strings.prevLabel, this, 2);
        this.prevButton.posX = MainCanvas.centerX - this.panelWidth / 2;
        this.prevButton.posY = this.top + this.panelHeight;
        this.nextButton = new Button(Strings.nextLabel, this, 1);
        this.nextButton.posX = MainCanvas.centerX + this.panelWidth / 2 - buttonWidth;
        this.nextButton.posY = this.top + this.panelHeight;
        this.actionButton = new Button(Strings.actionLabel, this, 3);
        this.actionButton.posX = MainCanvas.centerX - buttonWidth / 2;
        this.actionButton.posY = this.top + this.panelHeight + 2;
        // The display is the same object as the global player, so every setTarget call made here
        // changes what the player actor shows.
        this.display = GameScreen.player;
        this.lineHeight = 12;
    }

    /**
     * Action 3 is the id given to actionButton. It sends the selected entry's short id in a packet
     * with opcode -124. Any exception is swallowed, and when the write or send throws, the packet
     * is not closed.
     */
    public final void onEvent(int action, Object data) {
        switch (action) {
            case 1:
                return;
            case 2:
                return;
            case 3:
                Monster monster;
                if ((monster = (Monster) itemList.get(this.selectedIndex)) != null) {
                    PacketSender sender = PacketSender.getInstance();
                    short id = monster.id;
                    RecordBuffer packet = PacketSender.createPacket((byte) -124);

                    try {
                        packet.getWriter().writeShort((int) id);
                        sender.connection.send(packet);
                        packet.close();
                    } catch (Exception e) {
                    }
                }
            default:
        }
    }

    public final void onDraw(ScaledGraphics g, int x, int y, int index, Object data) {
    }

    /**
     * Scrolling runs first so that its touch handling sees the pointer state before the panel icon
     * and the buttons consume it.
     */
    public final void update() {
        this.scroller.updateTouch();
        this.scroller.animate();
        if (this.subScreen != null) {
            this.subScreen.update();
        }

        if (MainCanvas.pointerEnabled) {
            this.hovered = false;
            ScaledGraphics.getImageHeight(GameScreen.commandImages[4]);
            int iconWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
            // The hit box is a square of the icon's width anchored 21 pixels up and left of the
            // panel's top-right corner, the same spot where paint draws the icon.
            if (MainCanvas.isPointerHit(
                    this.panelX + this.panelWidth - 21,
                    this.top - 21,
                    iconWidth,
                    iconWidth,
                    0)
                    && MainCanvas.isPointerNearStart()) {
                this.hovered = true;
                // Clearing pointerActive[0] marks the press as consumed, so handleInput's arrow
                // checks in the same frame do not act on it as well.
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    this.subScreen.show();
                    MainCanvas.pointerActive[0] = false;
                }
            }
        }

        if (this.clickCooldown > 0) {
            --this.clickCooldown;
        }

        if (this.repeatCooldown > 0) {
            --this.repeatCooldown;
        }

        // contentY puts the actor one actor height above the screen center, but never less than 10
        // below that height. With centerY 160 and height 60 it is 100; with height 80 the result
        // of 80 is raised to 90. The arrows sit 30 pixels beyond the actor width on each side and
        // 11 pixels below contentY.
        if (GameScreen.player != null) {
            this.centerX = MainCanvas.centerX;
            this.contentY = MainCanvas.centerY - GameScreen.player.getHeight();
            if (this.contentY < 10 + GameScreen.player.getHeight()) {
                this.contentY = 10 + GameScreen.player.getHeight();
            }

            this.leftArrowX = MainCanvas.centerX - GameScreen.player.getWidth() - 30;
            this.rightArrowX = MainCanvas.centerX + GameScreen.player.getWidth() + 30;
            this.leftArrowY = this.contentY + 11;
            this.rightArrowY = this.contentY + 11;
        }

        // Only the first button that refreshKey reports is triggered, and the break stops the loop
        // there, so at most one button fires per frame; pointerReleased[0] is cleared first so the
        // release is not reused.
        Button[] buttons = new Button[]{this.prevButton, this.nextButton, this.actionButton};

        for (int i = 0; i < buttons.length; ++i) {
            Button button;
            if ((button = buttons[i]) != null) {
                if (this.refreshKey(button)) {
                    MainCanvas.pointerReleased[0] = false;
                    button.trigger();
                    break;
                }
            }
        }

        // The base update runs after this screen's own handling.
        super.update();
    }

    /**
     * All input is ignored while MainCanvas.overlay is set. Key code 5 triggers the action button
     * and key code 13 opens the sub-screen.
     */
    public final void handleInput() {
        if (MainCanvas.overlay == null) {
            if (MainCanvas.consumeKeyPress(5)) {
                this.actionButton.trigger();
            }

            if (MainCanvas.consumeKeyPress(13)) {
                this.subScreen.show();
            }

            Monster monster;
            if (MainCanvas.consumeKeyPress(6)) {
                // Key code 6 steps forward and wraps past the end. With 3 items, index 2 becomes
                // 3, which is greater than 2, so it resets to 0. The actor and the rows change
                // only when the new entry and its target are non-null.
                this.repeatCooldown = 5;
                ++this.selectedIndex;
                if (this.selectedIndex > itemList.size() - 1) {
                    this.selectedIndex = (byte) 0;
                }

                if ((monster = (Monster) itemList.get(this.selectedIndex)) != null && monster.target != null) {
                    this.display.setTarget(monster.target);
                    this.loadEntries(monster.buildInfo(null, true));
                }
            }

            // Key code 4 steps backward. From index 0 the value becomes -1 and wraps to size - 1.
            if (MainCanvas.consumeKeyPress(4)) {
                this.clickCooldown = 5;
                --this.selectedIndex;
                if (this.selectedIndex < (byte) 0) {
                    this.selectedIndex = (byte) (itemList.size() - 1);
                }

                if ((monster = (Monster) itemList.get(this.selectedIndex)) != null && monster.target != null) {
                    this.display.setTarget(monster.target);
                    this.loadEntries(monster.buildInfo(null, true));
                }
            }

            // Each arrow's tap area is 50 by 50 pixels, starting 20 pixels up and left of the
            // arrow's position. The left area is tested first, so it wins where the two overlap.
            // Each tap mirrors the matching key step and clears pointerActive[0].
            if (MainCanvas.isPointerNearStart()) {
                if (MainCanvas.isPointerHit(this.leftArrowX - 20, this.leftArrowY - 20, 50, 50, 0)) {
                    if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                        this.clickCooldown = 5;
                        MainCanvas.pointerActive[0] = false;
                        --this.selectedIndex;
                        if (this.selectedIndex < (byte) 0) {
                            this.selectedIndex = (byte) (itemList.size() - 1);
                        }

                        if ((monster = (Monster) itemList.get(this.selectedIndex)) != null && monster.target != null) {
                            this.display.setTarget(monster.target);
                            this.loadEntries(monster.buildInfo(null, true));
                        }
                    }
                } else if (MainCanvas.isPointerHit(this.rightArrowX - 20, this.rightArrowY - 20, 50, 50, 0)) {
                    if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                        this.repeatCooldown = 5;
                        MainCanvas.pointerActive[0] = false;
                        ++this.selectedIndex;
                        if (this.selectedIndex > itemList.size() - 1) {
                            this.selectedIndex = (byte) 0;
                        }

                        if ((monster = (Monster) itemList.get(this.selectedIndex)) != null && monster.target != null) {
                            this.display.setTarget(monster.target);
                            this.loadEntries(monster.buildInfo(null, true));
                        }
                    }
                }
            }
        }
    }

    /**
     * Draw order matters: each later layer paints over the earlier ones. The sub-screen comes
     * first, then the tiled background, the name and gold header, the bordered panel, the actor
     * and arrows, the info rows, the action button and finally the base screen.
     */
    public final void paint(ScaledGraphics g) {
        if (this.subScreen != null) {
            this.subScreen.paint(g);
        }

        MainCanvas.resetViewport(g);
        g.drawTiledBackground(MainCanvas.screenWidth, MainCanvas.screenHeight);
        String name;
        String gold;
        int textX;
        if (MainCanvas.pointerEnabled) {
            // Halving (top - 14) twice rounds down on odd values. With top 61, 47 / 2 is 23, so
            // textY is 23 + 23 - 4 = 42, the same as with top 60.
            int textY = (this.top - 14) / 2 + (this.top - 14) / 2 - 4;
            // In pointer mode the header sits 42 pixels in from the panel's right edge. Each text
            // line has a 9 by 7 region of arrowImage2 beside it, taken from row 7 for the name and
            // row 0 for the gold.
            textX = this.panelX + this.panelWidth - 42;
            name = Constants.localize(GameScreen.player.name);
            gold = Constants.formatNumber(GameScreen.player.gold);
            g.drawImageRegion(GameScreen.arrowImage2, 0, 7, 9, 7, 0, textX + 5,
                    textY, 0);
            Fonts.textFont.drawText(g, name, textX, textY - 1, 1, false);
            g.drawImageRegion(GameScreen.arrowImage2, 0, 0, 9, 7, 0, textX + 5,
                    textY + 11, 0);
            Fonts.textFont.drawText(g, gold, textX, textY + 10, 1, false);
        } else {
            // Without pointer input, textX always ends up as 10, so the name is drawn at y 3 and
            // the gold at y 14 along the left edge, with their icons at y 5 and y 14.
            name = Constants.localize(GameScreen.player.name);
            gold = Constants.formatNumber(GameScreen.player.gold);
            int nameWidth = Fonts.textFont.measureText(name);
            int goldWidth;
            int maxWidth;
            if (nameWidth > (goldWidth = Fonts.textFont.measureText(gold))) {
                maxWidth = nameWidth;
            } else {
                maxWidth = goldWidth;
            }

            textX = MainCanvas.screenWidth - 50 - maxWidth;
            if (!(MainCanvas.pointerEnabled)) {
                textX = 10;
            }

            g.drawImageRegion(GameScreen.arrowImage2, 0, 7, 9, 7, 0, textX, 5, 0);
            Fonts.textFont.drawText(g, name, textX + 10, 3, 0, false);
            g.drawImageRegion(GameScreen.arrowImage2, 0, 0, 9, 7, 0, textX, 14, 0);
            Fonts.textFont.drawText(g, gold, textX + 10, 14, 0, false);
        }

        if (GameScreen.player != null) {
            // The panel border is four filled rectangles, each inset one more pixel and shrunk by
            // two, with the outermost starting 2 pixels left of panelX. A bdImages[6] corner piece
            // is then drawn at each of the four corners.
            g.setColor(-13232632);
            g.fillRect(this.panelX - 2, this.top, this.panelWidth,
                    this.panelHeight);
            g.setColor(-1596632);
            g.fillRect(this.panelX + 1 - 2, this.top + 1,
                    this.panelWidth - 2, this.panelHeight - 2);
            g.setColor(-13232632);
            g.fillRect(this.panelX + 2 - 2, this.top + 2,
                    this.panelWidth - 4, this.panelHeight - 4);
            g.setColor(-16180203);
            g.fillRect(this.panelX + 3 - 2, this.top + 3,
                    this.panelWidth - 6, this.panelHeight - 6);
            g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7, this.panelX + this.panelWidth - 2,
                    this.top + this.panelHeight, 40);
            g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1, this.panelX - 2,
                    this.top + this.panelHeight, 36);
            g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0, this.panelX - 2, this.top, 20);
            g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2, this.panelX + this.panelWidth - 2, this.top, 24);
            if (MainCanvas.pointerEnabled) {
                int iconHeight;
                int iconWidth;
                MainCanvas.resetViewport(g);
                // The icon image holds two stacked halves; the lower half is drawn while hovered
                // and the upper half otherwise.
                iconHeight = ScaledGraphics.getImageHeight(GameScreen.commandImages[4]) / 2;
                iconWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
                g.drawImageRegion(GameScreen.commandImages[4], 0, (this.hovered ? 1 : 0) * iconHeight, iconWidth, iconHeight, 0,
                        this.panelX + this.panelWidth - 21, this.top - 21, 0);
            }

            this.display.drawAt(g, this.centerX, this.contentY);
            // The cooldowns shift the arrows outward: the left arrow moves left and the right
            // arrow, drawn with a transform, moves right.
            g.drawScaledImage(GameScreen.arrowBigImages[0],
                    this.leftArrowX - this.clickCooldown, this.leftArrowY,
                    6);
            int arrowWidth = ScaledGraphics.getImageWidth(GameScreen.arrowBigImages[0]);
            int arrowHeight = ScaledGraphics.getImageHeight(GameScreen.arrowBigImages[0]);
            g.drawImageRegion(GameScreen.arrowBigImages[0], 0, 0, arrowWidth, arrowHeight, 2,
                    this.rightArrowX + this.repeatCooldown,
                    this.rightArrowY, 10);
            g.setColor(-4760043);
            g.fillRect(this.panelX, this.contentY + 25,
                    this.panelWidth - 4, 1);
            // The entry name is drawn centered on the screen, vertically centered 10 pixels below
            // contentY, above a 1-pixel divider at contentY + 25.
            FontSet.labelFont.drawText(g, itemNames[this.selectedIndex],
                    MainCanvas.centerX, this.contentY + 10 - FontSet.labelFont.getLineHeight() / 2, 2);
        }

        g.fillRect(0, 0, 0, 0);
        MainCanvas.resetViewport(g);
        ScaledGraphics target = g;
        ItemSelectScreen screen = this;
        int offsetY = 0;
        // The scroller is set up for two rows more than the entry count, each 16 high, in a
        // viewport starting 6 pixels into the panel and 30 below contentY.
        this.scroller.configure(
                this.entryList.size() + 2, 16, this.panelX + 6, this.contentY + 30,
                this.panelWidth - 12, this.panelHeight - 60, true, 1);
        this.scroller.drawAt(g, this.panelX + 6, this.contentY + 30,
                this.panelWidth, this.panelHeight - 65);

        // offsetY accumulates across all rows, so each line is placed one lineHeight (12) below
        // the previous line, starting at contentY + 40. A row whose last line or font is null is
        // skipped and takes no space.
        for (int i = 0; i < screen.entryList.size(); ++i) {
            TextRow row;
            if ((row = (TextRow) screen.entryList.get(i)) != null
                    && row.lines != null) {
                FontSet font = row.font;
                if (row.lines[row.lines.length - 1] != null
                        && font != null) {
                    // kind 3 is drawn in the highlight font, other kinds get an icon after the last line
                    if (row.lineIndex >= 0 && row.lineIndex == 3) {
                        font = FontSet.highlightFont;
                    }

                    int lastWidth = font
                            .measureText(row.lines[row.lines.length - 1]);

                    for (int line = 0; line < row.lines.length; ++line) {
                        font.drawText(target, row.lines[line],
                                screen.panelX + 10,
                                screen.contentY + 30 + 10 + offsetY, 0);
                        offsetY += screen.lineHeight;
                    }

                    // The icon goes 1 pixel right of the last line's width and 2 pixels below that
                    // line's y. For a first row with two lines, drawn at +40 and +52, offsetY ends
                    // at 24, so the icon y is contentY + 42 + 24 - 12, which is contentY + 54.
                    if (row.lineIndex >= 0 && row.lineIndex != 3) {
                        target.drawScaledImage(
                                GameScreen.arImages[row.lineIndex],
                                screen.panelX + 10 + lastWidth + 1, screen.contentY
                                        + 30 + 12 + offsetY
                                        - screen.lineHeight,
                                0);
                    }
                }
            }
        }

        MainCanvas.resetViewport(g);
        if (this.actionButton != null) {
            this.actionButton.paint(g);
        }

        super.paint(g);
    }

    /**
     * A null argument keeps the current rows. Otherwise the rows are reflowed in place, and
     * entryList then shares the caller's list.
     */
    private void loadEntries(ItemList entries) {
        if (entries != null) {
            this.loadedCount = (byte) 0;
            this.entryList = entries;
            int i = 0;

            try {
                for (; i < this.entryList.size(); ++i) {
                    TextRow row;
                    if ((row = (TextRow) entries.get(i)) != null
                            && row.lines != null) {
                        if (row.lines[0] != null) {
                            // Only lines[0] is read as the source text. It is wrapped to the panel
                            // width minus 20: the first row uses titleFont with
                            // Monster.pieceOf(align), and later rows use bodyFont with
                            // Monster.pieceOfAlt(align). setText then replaces the row's lines.
                            if (i == 0) {
                                row.setText(FontSet.titleFont.wrapText(
                                        row.lines[0], this.panelWidth - 20),
                                        Monster.pieceOf(row.align));
                            } else {
                                row.setText(FontSet.bodyFont.wrapText(
                                        row.lines[0], this.panelWidth - 20),
                                        Monster.pieceOfAlt(row.align));
                            }
                        }

                        // A row adds its wrapped line count, and a null row counts as one line.
                        this.loadedCount += (byte) row.lines.length;
                        row.measureWidth();
                    } else {
                        this.loadedCount += (byte) 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}

/*
 * Shows a panel over the previous screen with three parts: a left column of wrapped group texts, a
 * list of actors on the right showing name, level, class, hp and a status gem, and a strip of
 * label buttons below the list. enter stores the previous screen as subScreen and calls layout,
 * which sizes the panel from the canvas and rebuilds the buttons; paint and update then read those
 * fields. Taps and keys trigger Buttons whose event ids come back through onEvent. Event 0 closes
 * the panel and empties the shared lists, while events 1 and 2 send the selected list index or the
 * chosen button index through PacketSender.
 */
package unnamed;

import code.main.MainCanvas;

public final class ClanScreen extends BaseScreen implements Handler {
    private static ClanScreen instance;

    private int originX;

    private int originY;

    private int width;

    private int height;

    private int itemWidth;

    private int columnCount;

    private int selectedIndex;

    private int contentHeight;

    private int columnWidth;

    private int lastSelected;

    private String title;

    public static ItemList menuItems = new ItemList();

    public static ItemList entries = new ItemList();

    private ItemList buttons = new ItemList();

    public static String[] options;

    public static String[] buttonLabels;

    private Button closeButton;

    private Scroller itemScroller = new Scroller();

    public static int extraHeight;

    private int lastItemIndex;

    private Scroller contentScroller = new Scroller();

    private Scroller listScroller = new Scroller();

    private int[] columnX;

    /**
     * Creates the single shared instance on first use and returns the same one after that.
     */
    public static ClanScreen getInstance() {
        if (instance == null) {
            return (instance = new ClanScreen());
        }
        return instance;
    }

    public final void enter(BaseScreen previous) {
        super.enter(previous);
        // layout runs on every enter, so the panel follows the current canvas size and
        // buttonLabels; buttonLabels must be non-null by then because layout reads its length.
        layout();
    }

    public final void layout() {
        buttons.clear();
        // contentHeight counts extra wrapped rows, not pixels; it is reset here, then grows by
        // extraHeight and by each wrap below.
        contentHeight = 0;
        width = MainCanvas.screenWidth - 40;
        if (width > MainCanvas.screenWidth) {
            width = MainCanvas.screenWidth - 20;
        }
        height = MainCanvas.screenHeight - 70;
        if (height > MainCanvas.screenHeight) {
            height = (MainCanvas.screenHeight / 2) + (MainCanvas.screenHeight / 6);
        }
        // With a 240x320 canvas the panel is 200 by 250, placed at originX 20 and originY 35.
        originX = (MainCanvas.screenWidth / 2) - (width / 2);
        originY = (MainCanvas.screenHeight / 2) - (height / 2);
        title = Strings.title;
        // The close button raises event 0 and sits at the right end of the 28-pixel title band
        // drawn above originY.
        closeButton = new Button("", this, 0);
        closeButton.setState(4);
        closeButton.setPosition(((originX + width) - 22), originY - 26);
        columnCount = 3;
        // For width 200, itemWidth is (200 - 4) / 3 = 65, so columnX becomes 22, 87 and 152.
        itemWidth = (width - 4) / columnCount;
        selectedIndex = 0;
        columnX = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnX[i] = originX + i * itemWidth + 2;
        }
        contentHeight += extraHeight;
        int pad = 0;
        // Without a pointer, texts wrap 20 pixels wider; paint uses the same pad and widths, so
        // the rows it draws match the rows counted here.
        if (!MainCanvas.pointerEnabled) {
            pad = 20;
        }
        // Extra rows needed when group texts wrap over several lines
        for (int g = 0; g < menuItems.size(); g++) {
            MenuGroup group;
            if ((group = (MenuGroup) menuItems.get(g)) != null) {
                for (int l = 0; l < group.lines.length; l++) {
                    String[] wrapped;
                    // Each line adds only its rows beyond the first, so a line wrapped into 3
                    // pieces adds 2; with width 200 and a pointer, lines wrap at 46 pixels and
                    // titles at 31.
                    if ((wrapped = FontSet.body.wrap(group.lines[l], width / 3 + pad - 20)).length > 1) {
                        contentHeight += (wrapped.length - 1);
                    }
                }
                String[] wrappedTitle;
                if ((wrappedTitle = FontSet.body.wrap(group.title, width / 3 + pad - 35)).length > 1) {
                    contentHeight += (wrappedTitle.length - 1);
                }
            }
        }
        // columnWidth splits the right two thirds into four columns for name and level, class, hp
        // and the gem; width 200 gives (200 - 66) / 4 = 33.
        columnWidth = (width - width / 3) / 4;
        // Since height - listTop is always 55, every button ends up at y = height - 27 + 11 =
        // height - 16. Buttons step 85 pixels to the right from the one-third mark.
        int listTop = height - 10 - 20 - 25;
        for (int k = 0; k < buttonLabels.length; k++) {
            Button button;
            // Each label button raises event 2 when triggered.
            button = new Button(buttonLabels[k], this, 2);
            button.setPosition(originX + width / 3 + k * 85, height - (height - listTop) / 2 + 11);
            buttons.add(button);
        }
    }

    public final void paint(ScaledGraphics graphics) {
        // The previous screen is painted first so it stays visible around the panel.
        if (subScreen != null) {
            subScreen.paint(graphics);
        }
        Constants.drawPanel(graphics, originX, originY, width, height, GameScreen.backgroundImages[0], false);
        graphics.setColor(-9751532);
        // The title band is 28 high and sits just above originY, framed by three rectangles in
        // colors[0], colors[1] and colors[2], each one inset by one more pixel.
        graphics.fillRect(originX, originY - 28, width, 28);
        for (int i = 0; i < 3; i++) {
            graphics.setColor(Constants.colors[i]);
            graphics.drawRect(originX + i, originY - 28 + i, width - (i << 1), 28 - (i << 1));
        }
        MainCanvas.resetViewport(graphics);
        int listTop = (height - 10);
        MainCanvas.resetViewport(graphics);
        // contentScroller covers the left column starting 45 below originY, with height listTop -
        // 45; it gets contentHeight + 1 as its count and 16 as its step.
        contentScroller.configure(contentHeight + 1, 16, originX + 6, (originY + 5 + 20 + 20), width - 12, listTop - 20 - 25, true, 1);
        contentScroller.drawAt(graphics, originX + 6, (originY + 5 + 20 + 20), (width - 12), (listTop - 20 - 25));
        // textY starts at originY + 10 and moves down 15 for each wrapped piece, so every title
        // and line is drawn 35 below the running position.
        int textY = originY + 10;
        int pad = 0;
        if (!MainCanvas.pointerEnabled) {
            pad = 20;
        }
        for (int groupIndex = 0; groupIndex < menuItems.size(); groupIndex++) {
            MenuGroup group;
            if ((group = (MenuGroup) menuItems.get(groupIndex)) != null) {
                String[] lines = FontSet.body.wrap(group.title, width / 3 + pad - 35);
                for (int index = 0; index < lines.length; index++) {
                    FontSet.title.drawText(graphics, lines[index], originX + 10 - 3, textY + 10 + 25, 0);
                    textY += 15;
                }
                for (int index = 0; index < group.lines.length; index++) {
                    String[] subLines = FontSet.body.wrap(group.lines[index], width / 3 + pad - 20);
                    for (int line = 0; line < subLines.length; line++) {
                        FontSet.body.drawText(graphics, subLines[line], originX + 12 - 3, textY + 10 + 25, 0);
                        textY += 15;
                    }
                }
            }
        }
        MainCanvas.resetViewport(graphics);
        int rowY = (originY + 10);
        // The list gets entries.size() rows of 35 pixels each. Its area starts 40 below originY
        // and 9 pixels left of the one-third mark, and it is height - 110 high.
        listScroller.configure(entries.size(), 35, originX + 1 + width / 3 - 10, originY + 20 + 20, width - (1 + width / 3 - 10), height - 70 - 40, true, 1);
        listScroller.drawAt(graphics, originX + 1 + width / 3 - 10, originY + 20 + 20, width - (1 + width / 3 - 10), height - 70 - 40);
        for (int index = 0; index < entries.size(); index++) {
            Actor actor;
            if ((actor = (Actor) entries.get(index)) != null) {
                // The highlight uses the entry's index slot, while the row texts use rowY, which
                // advances only for non-null entries.
                if (selectedIndex == index) {
                    Constants.drawHighlight(graphics, originX + 1 + width / 3 - 10, originY + 20 + 20 + 1 + index * 35, width - (1 + width / 3 - 10) - 3);
                }
                // The actor is drawn 91 below rowY. Texts are centred in the four columns at rowY
                // + 35: name with level 16 lower in the first, then class and hp 8 lower in the
                // next two, and the gem in the last.
                actor.draw(graphics, originX + 1 + width / 3 + 3, rowY + 10 + 25 + 55 + 1);
                FontSet.body.drawText(graphics, actor.name, originX + width / 3 + 0 * columnWidth + 2 + columnWidth / 2 - 5 + 10, rowY + 10 + 25, 2);
                FontSet.body.drawText(graphics, "Lv: " + actor.level, originX + width / 3 + 0 * columnWidth + 2 + columnWidth / 2 - 5 + 10, rowY + 10 + 25 + 16, 2);
                FontSet.body.drawText(graphics, actor.className, originX + width / 3 + 1 * columnWidth + 2 + columnWidth / 2 - 5 + 10, rowY + 10 + 25 + 8, 2);
                FontSet.body.drawText(graphics, String.valueOf(actor.hp), originX + width / 3 + 2 * columnWidth + 2 + columnWidth / 2 - 5 + 10, rowY + 10 + 25 + 8, 2);
                // The gem is an 11x11 frame; its source y is 22 when status is 0 and 0 otherwise.
                graphics.drawImageRegion(GameScreen.gemImage, 0, 11 * (actor.status == 0 ? 2 : 0), 11, 11, 0, originX + width / 3 + 3 * columnWidth + 2 + columnWidth / 2 - 5 + 10, rowY + 10 + 25 + 4 + 8, 3);
                rowY += 35;
            }
            graphics.setColor(Constants.colors[1]);
            // Separators are drawn between rows only, never after the last one.
            if (index < entries.size() - 1) {
                graphics.fillRect(originX + 1 + width / 3 - 10, originY + 20 + 20 + index * 35 + 35, width - (1 + width / 3 - 10), 1);
            }
        }
        MainCanvas.resetViewport(graphics);
        graphics.setColor(-4034289);
        // This line marks the bottom of the list area, where the button strip starts.
        graphics.fillRect(originX + 1 + width / 3 - 10, originY + 20 + 20 + (height - 70 - 40), width - (1 + width / 3 - 10), 1);
        drawItems(graphics);
        // Seven 12-pixel middle tiles starting at width / 2 - 42 span 84 pixels, with end caps at
        // -44 and +44; the title is centred over them.
        for (int index = 0; index < 7; index++) {
            graphics.drawImageRegion(GameScreen.frameImages[5], 0, 25, 12, 25, 0, originX + width / 2 - 42 + index * 12, originY - 14, 6);
        }
        graphics.drawImageRegion(GameScreen.frameImages[5], 0, 0, 12, 25, 0, originX + width / 2 - 44, originY - 14, 6);
        graphics.drawImageRegion(GameScreen.frameImages[5], 0, 0, 12, 25, 2, originX + width / 2 + 44, (originY - 14) + 1 - 1, 10);
        Fonts.heading.drawCentered(graphics, title, originX + width / 2, originY - 20 + 1, 2, false);
        graphics.setColor(-9751532);
        graphics.fillRect(originX + 2, originY + 1, width - 4, 21);
        graphics.setColor(-4034289);
        graphics.drawRect(originX + 2, originY + 1, width - 3, 21);
        // Tab labels line up with the same four column centres as the row texts; tabNames[0] heads
        // the left column.
        for (int index = 0; index < Strings.tabLabels.length; index++) {
            FontSet.caption.drawText(graphics, Strings.tabLabels[index], originX + width / 3 + index * columnWidth + 2 + columnWidth / 2 - 5 + 10, originY + 1 + 6, 2);
        }
        FontSet.caption.drawText(graphics, Strings.tabNames[0], originX + 2 + itemWidth / 2 - 5, originY + 1 + 6, 2);
        // The vertical divider uses the same x as the left edge of the list area.
        graphics.fillRect(originX + 1 + width / 3 - 10, originY + 1, 1, height - 1);
        // The close button is drawn only for pointer devices while no dialog is open; key 13 still
        // closes the panel without it.
        if (MainCanvas.pointerEnabled && !MainCanvas.dialogBox.open) {
            closeButton.paint(graphics);
        }
        ImageEntry entry;
        // The player icon is drawn only when iconSlot is not -1 and the cache holds a loaded image
        // for iconId + Constants.offset; a spinner is drawn behind it.
        if (GameScreen.player.iconSlot != -1 && (entry = ImageCache.get((short) (GameScreen.player.iconId + Constants.offset))) != null && entry.image != null) {
            Monster.renderer.drawSpinner(originX + 2 + itemWidth / 2 - 5 + 1, originY - 20 + 1 + 30 + 2 + 22, 15, 16, graphics);
            graphics.drawScaledImage(entry.image, originX + 2 + itemWidth / 2 - 5 + 1, originY - 20 + 1 + 30 + 2 + 22, 3);
        }
    }

    private void drawItems(ScaledGraphics graphics) {
        graphics.fillRect(0, 0, 0, 0);
        MainCanvas.resetViewport(graphics);
        int listTop = (height - 10);
        // The strip starts at originY + height - 70. Its height, (height + 22) - (height - 55), is
        // always 77, and itemScroller steps 90 pixels per button.
        itemScroller.configure(buttons.size(), 90, originX + 1 + width / 3 - 10, originY + 20 + 20 + (height - 70 - 40), width - (1 + width / 3 - 10), (height + 22) - (listTop - 20 - 25), false, 1);
        itemScroller.drawAt(graphics, originX + 1 + width / 3 - 10, originY + 20 + 20 + (height - 70 - 40), width - (1 + width / 3 - 10) - 4, (height + 22) - (listTop - 20 - 25));
        for (int index = 0; index < buttons.size(); index++) {
            Button button;
            if ((button = (Button) buttons.get(index)) != null) {
                button.paintCentered(graphics);
            }
        }
        MainCanvas.resetViewport(graphics);
    }

    public final void update() {
        // update does nothing while particles, an overlay, a dialog or an animation list is up, so
        // the topmost layer alone handles input.
        if (!MainCanvas.particles.visible) {
            if (MainCanvas.overlay != null) {
                return;
            }
            if (MainCanvas.dialogBox.open) {
                return;
            }
            if (MainCanvas.animations.active) {
                return;
            }
            if (MainCanvas.overlay != null) {
                return;
            }
            // Key 13 closes the panel through the same event 0 as the close button.
            if (MainCanvas.consumeKeyPress(13)) {
                closeButton.trigger();
            }
            if (MainCanvas.pointerEnabled && closeButton != null && !MainCanvas.dialogBox.open && refreshKey(closeButton)) {
                // Clearing pointerReleased[0] makes sure this release is acted on only once.
                MainCanvas.pointerReleased[0] = false;
                if (closeButton != null) {
                    closeButton.trigger();
                }
            }
            contentScroller.animate();
            // contentScroller accepts drags only over the left column, for the full canvas height;
            // listScroller accepts them anywhere.
            if (MainCanvas.isPointerHit(originX, 0, width / 3 - 10, MainCanvas.screenHeight, 0)) {
                contentScroller.updateTouch();
            }
            listScroller.animate();
            listScroller.updateTouch();
            // First tap selects an entry, a second tap on it opens the options list
            if (MainCanvas.pointerActive[0] && MainCanvas.isPointerHit(originX + 1 + width / 3 - 10, originY + 1, width - (1 + width / 3 - 10), height - 70, 0)) {
                if (selectedIndex != listScroller.selectedIndex) {
                    selectedIndex = listScroller.selectedIndex;
                } else if (selectedIndex >= 0 && selectedIndex < entries.size()) {
                    ItemList list = new ItemList();
                    for (int i = 0; i < options.length; i++) {
                        list.add(new Button(options[i], this, 1));
                    }
                    MainCanvas.animations.show(list);
                    MainCanvas.pointerActive[0] = false;
                }
            }
            // The button strip is skipped while the options list is showing.
            if (!MainCanvas.animations.active) {
                itemScroller.animate();
                itemScroller.updateTouch();
                int listTop = (height - 10);
                if (MainCanvas.isPointerHit(originX + 1 + width / 3 - 10, originY + 20 + 20 + (height - 70 - 40), width - (1 + width / 3 - 10), (height + 22) - (listTop - 20 - 25), 0) && itemScroller.selectedIndex >= 0 && itemScroller.selectedIndex < buttons.size()) {
                    // lastItemIndex follows the index the scroller last reported, and lastSelected
                    // copies it for event 2.
                    if (lastItemIndex != itemScroller.selectedIndex) {
                        lastItemIndex = itemScroller.selectedIndex;
                        lastSelected = lastItemIndex;
                    }
                    Button button;
                    if ((button = (Button) buttons.get(lastItemIndex)) != null && !button.selected) {
                        button.selected = true;
                    }
                    // Touching a button marks it selected at once; on release, pointerActive is
                    // set and the button is triggered.
                    if (MainCanvas.pointerActive[0]) {
                        button.trigger();
                    }
                }
            }
            // The previous screen keeps updating underneath the panel.
            if (subScreen != null) {
                subScreen.update();
            }
        }
    }

    public final void onEvent(int eventId, Object data) {
        switch (eventId) {
            // Event 0 returns to the previous screen and empties the shared lists. options becomes
            // null, so it must be filled again before a second tap can open the options list.
            case 0:
                subScreen.show();
                buttons.clear();
                entries.clear();
                options = null;
                menuItems.clear();
                return;
            case 1:
                // The selected entry index is sent as a byte with 15.
                PacketSender.getInstance().sendByteInt2((byte) selectedIndex, 15);
                return;
            case 2:
                // The chosen button index is sent as a byte with 14, and then every button is
                // unselected.
                PacketSender.getInstance().sendByteInt2((byte) lastSelected, 14);
                for (int i = 0; i < buttons.size(); i++) {
                    Button button;
                    if ((button = (Button) buttons.get(i)) != null) {
                        button.selected = false;
                    }
                }
                break;
        }
    }

    public final void onDraw(ScaledGraphics graphics, int x, int y, int w, Object data) {
    }
}

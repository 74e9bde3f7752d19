/*
 * Runs a modal overlay in one of two modes, chosen by whichever setup call ran last: show prepares
 * a single ActionRecorder panel with a title and an OK key, while showOptions builds one
 * ActionRecorder per label and, above three labels, pages them through a Scroller. paint, onKey
 * and update branch on listMode, so one of the two setup calls must run before the dialog is drawn
 * or updated. In list mode selectedIndex holds the current row, moved by touch, by the Scroller or
 * by keys 2 and 8, and that row's button is the right soft key. onEvent code 0 closes the overlay;
 * code 1 sends every row's text with the stored ids as one packet and then closes it.
 */
package unnamed;

import code.main.MainCanvas;

public final class OptionDialog extends OverlayDialog {

    private String title;
    /**
     * Panel used by show; showOptions sets it to null, and onKey, update and paint only reach it
     * while listMode is false.
     */
    public ActionRecorder panel = new ActionRecorder();
    private Button okButton;
    private int width;
    private int height;
    private int x;
    private int y;
    private int offsetY;
    private int padding;
    private int rowHeight;
    private boolean compact = false;
    private boolean scrollable;
    private boolean listMode;
    private short groupId;
    private short itemId;
    private Scroller listView = new Scroller();
    private String caption;
    /**
     * Parallel to optionLabels: row i's recorder holds the value for label i, and selectedIndex
     * indexes both arrays.
     */
    private ActionRecorder[] optionButtons;
    private String[] optionLabels;
    private Button prompt;
    private Button actionButton;
    private byte selectedIndex;

    /**
     * Panel defaults until show repositions it: 25 px tall, its top 76 px above the screen bottom.
     */
    public OptionDialog() {
        this.panel.height = 25;
        this.panel.y = MainCanvas.screenHeight - 76;
        this.panel.active = true;
    }

    /**
     * Sets up single-panel mode: okButton becomes the centre soft key with its text replaced by
     * "OK", and the panel's button becomes the right soft key. A left key is created only without
     * a pointer, using code 0, which onEvent treats as close. The first calls go to panel, so
     * panel must be non-null.
     */
    public final void show(String title, Button okButton) {
        this.compact = true;
        this.leftKey = null;
        this.panel.setText("");
        this.panel.setMode(1);
        this.title = title;
        this.okButton = okButton;
        this.okButton.text = "OK";
        if (!MainCanvas.pointerEnabled) {
            this.leftKey = new Button("Đóng", this, 0);
        }
        this.centerKey = this.okButton;
        super.rightKey = this.panel.button;
        this.listMode = false;
        OptionDialog dialog = this;
        // Width starts as the title width plus 100 px; a 90 px title gives 190.
        this.width = Fonts.primary.stringWidth(dialog.title) + 100;
        if (dialog.width > MainCanvas.screenWidth) {
            // Shorten the title until it fits the screen and append an ellipsis
            String prefix = "";
            // Adds one character at a time and stops at the first prefix at least screenWidth - 50
            // wide; on a 240 px screen a title over 140 px is cut once its prefix reaches 190 px,
            // and width becomes the shortened title plus 30. The loop stops before the last
            // character, and if no prefix reaches the limit, title and width stay unchanged.
            for (int i = 0; i < dialog.title.length() - 1; i++) {
                prefix = new StringBuffer().append(prefix).append(dialog.title.substring(i, i + 1)).toString();
                if (Fonts.primary.stringWidth(prefix) >= MainCanvas.screenWidth - 50) {
                    dialog.title = new StringBuffer().append(prefix).append("...").toString();
                    dialog.width = Fonts.primary.stringWidth(dialog.title) + 30;
                    break;
                }
            }
        } else if (!dialog.compact) {
            dialog.width = MainCanvas.screenWidth - 30;
        }
        if (dialog.panel != null) {
            dialog.panel.y = MainCanvas.screenHeight - 76;
            dialog.panel.active = true;
            // The 110 px minimum keeps the panel, which is 40 px narrower, at least 70 px wide and
            // centred on centerX.
            if (dialog.width < 110) {
                dialog.width = 110;
            }
            dialog.panel.width = dialog.width - 40;
            dialog.panel.x = MainCanvas.centerX - (dialog.panel.width / 2);
        }
        Layout layout = dialog;
        // With a pointer, the soft keys take the fixed screen positions held in Layout.
        if (MainCanvas.pointerEnabled) {
            if (layout.leftKey != null) {
                layout.leftKey.posX = Layout.leftKeyX;
                layout.leftKey.posY = Layout.leftKeyY;
            }
            if (layout.rightKey != null) {
                layout.rightKey.posX = Layout.rightKeyX;
                layout.rightKey.posY = Layout.rightKeyY;
            }
            if (layout.centerKey != null) {
                layout.centerKey.posX = Layout.centerKeyX + (layout.leftKey != null && MainCanvas.pointerEnabled ? 38 : 0);
                layout.centerKey.posY = Layout.centerKeyY;
            }
        }
    }

    /**
     * Sets up list mode from parallel inputs: labels gives one row each, values[i] sets row i's
     * mode (values needs at least labels.length entries), and group and item are kept for the
     * packet onEvent sends. caption titles the box and is also set on FontSet.current.
     */
    public final void showOptions(String[] labels, String promptText, byte[] values, int group, int item, String caption) {
        this.panel = null;
        this.optionButtons = null;
        this.caption = caption;
        this.groupId = (short) group;
        this.itemId = (short) item;
        this.compact = false;
        this.padding = 15;
        if (MainCanvas.pointerEnabled) {
            this.offsetY = Button.defaultWidth + 5;
        }
        this.width = MainCanvas.screenWidth - 30;
        if (this.width > 140) {
            this.width = 140;
        }
        // Whatever the clamps above produce, the box ends 170 px wide in both layouts.
        this.width = 170;
        this.optionLabels = labels;
        this.optionButtons = new ActionRecorder[labels.length];
        // More than three labels selects the scrolled layout: four labels do, three do not.
        if (this.optionButtons.length > 3) {
            this.scrollable = true;
        }
        this.listMode = true;
        if (this.scrollable) {
            this.width = (MainCanvas.screenWidth / 4) * 3;
            // Scrolled box height is four fifths of the screen, kept within 210..280; a 320 px
            // screen gives 64 << 2 = 256, centred at y = 160 - 128 = 32. y is raised to 20 if
            // smaller, and compactMode pins it to 0.
            this.height = (MainCanvas.screenHeight / 5) << 2;
            this.width = MainCanvas.screenWidth - 30;
            if (this.width > 140) {
                this.width = 140;
            }
            if (this.height < 210) {
                this.height = 210;
            } else if (this.height > 280) {
                this.height = 280;
            }
            if (this.height < 210) {
                this.height = 210;
            } else if (this.height > 280) {
                this.height = 280;
            }
            this.width = 170;
            this.x = (MainCanvas.screenWidth / 2) - (this.width / 2);
            this.y = (MainCanvas.screenHeight / 2) - (this.height / 2);
            if (this.y < 20) {
                this.y = 20;
            }
            if (MainCanvas.compactMode) {
                this.y = 0;
            }
        } else {
            // Fixed layout height grows with the label count: each row adds the recorder height
            // plus 18 px with a pointer or 25 px without, plus one tile and offsetY, which only
            // pointer mode sets to the button width plus 5. The box is then centred and raised by
            // half a button width.
            int rowH = ActionRecorder.getHeight() + (MainCanvas.pointerEnabled ? 18 : 25);
            this.height = (rowH * labels.length) + MainCanvas.tileSize;
            this.height += this.offsetY;
            this.x = MainCanvas.centerX - (this.width / 2);
            this.y = (MainCanvas.screenHeight / 2) - (this.height / 2);
            this.y -= Button.defaultWidth / 2;
        }
        // Rows are stacked at a fixed pitch of recorder height plus 18, starting 8 px + padding +
        // one tile below the box top; with recorder height 20 and tileSize 16, row 0 sits at y +
        // 39 and row 1 at y + 77. Each row is inset 10 px on both sides.
        for (int i = 0; i < this.optionButtons.length; i++) {
            this.optionButtons[i] = new ActionRecorder(this.x + 10,
                    this.y + 8 + ((ActionRecorder.getHeight() + 18) * i) + this.padding + MainCanvas.tileSize,
                    this.width - 20, MainCanvas.rowHeight + (MainCanvas.pointerEnabled ? 8 : 2));
            this.optionButtons[i].setText("");
            this.optionButtons[i].setMode(values[i]);
        }
        // prompt carries code 1, which onEvent answers by sending the values; with a pointer it
        // sits just below the box's left edge, otherwise it becomes the centre soft key.
        this.prompt = new Button(promptText, this, 1);
        if (MainCanvas.pointerEnabled) {
            this.prompt.setPosition(this.x, this.y + this.height + 2);
        } else {
            this.centerKey = this.prompt;
        }
        // actionButton carries code 0, which onEvent treats as close; with a pointer it is placed
        // at the box's bottom right, otherwise it becomes the left soft key.
        this.actionButton = new Button("", this, 0);
        if (MainCanvas.pointerEnabled) {
            this.actionButton.text = Strings.confirmLabel;
            this.actionButton.setPosition((this.x + this.width) - Button.defaultHeight, this.y + this.height + 2);
        } else {
            this.actionButton.setPosition(0, MainCanvas.screenHeight - 20);
        }
        this.selectedIndex = (byte) 0;
        FontSet.current.setTitle(this.caption);
        // rowHeight is the Scroller row pitch and the unit for centring on a selection: 50 px with
        // a pointer, 40 with keys. In key mode the first row starts activated and its button is
        // the right soft key.
        this.rowHeight = 50;
        if (!MainCanvas.pointerEnabled) {
            this.rowHeight = 40;
            this.leftKey = this.actionButton;
            this.leftKey.text = Strings.confirmLabel;
            this.optionButtons[this.selectedIndex].activate();
            super.rightKey = this.optionButtons[this.selectedIndex].button;
        }
    }

    /**
     * Single mode draws a 69 px tall box 110 px above the bottom edge, the title 10 px inside it,
     * then the panel and the soft keys. List mode draws the box and caption, then the rows, either
     * directly or through the Scroller.
     */
    public final void paint(ScaledGraphics graphics) {
        if (!this.listMode) {
            MainCanvas.resetViewport(graphics);
            Constants.drawPanel(graphics, (MainCanvas.centerX - (this.width / 2)), MainCanvas.screenHeight - 110, this.width, 69, GameScreen.backgroundImages[2], true);
            Fonts.primary.drawString(graphics, this.title, MainCanvas.centerX, MainCanvas.screenHeight - 100, 2, false);
            this.panel.paint(graphics);
            super.paint(graphics);
            return;
        }
        Constants.drawPanel(graphics, this.x, this.y, this.width, this.height, GameScreen.backgroundImages[0], false);
        Constants.drawTitle(graphics, this.x + (this.width / 2), this.y + 15, FontSet.current, this.caption);
        if (!this.scrollable) {
            for (ActionRecorder buttonRecord : this.optionButtons) {
                buttonRecord.paint(graphics);
            }
        } else {
            MainCanvas.resetViewport(graphics);
            // The Scroller is reconfigured every frame with the row count and a viewport inset 30
            // px from the top and bottom of the box.
            this.listView.configure(this.optionButtons.length, this.rowHeight, this.x, this.y + 30, this.width, this.height - 60, true, 1);
            this.listView.drawAt(graphics, this.x, this.y + 30, this.width, this.height - 60);
            MainCanvas.resetViewport(graphics);
        }
        if (MainCanvas.pointerEnabled) {
            this.prompt.paint(graphics);
            this.actionButton.paint(graphics);
        } else {
            super.paint(graphics);
        }
        // In both layouts, labels are drawn 12 px above each row, and every row's border is drawn
        // at its laid-out position.
        for (int i = 0; i < this.optionButtons.length; i++) {
            GameScreen.drawShadowedText(graphics, this.optionLabels[i], this.optionButtons[i].x + (this.optionButtons[i].width / 2), this.optionButtons[i].y - 12, 2, FontSet.current);
            this.optionButtons[i].drawBorder(graphics);
        }
    }

    /**
     * Sends the key to the panel in single mode or to the selected row in list mode; a consumed
     * key clears held flag 5.
     */
    public final void onKey(int keyCode) {
        if (!this.listMode) {
            if (this.panel.handleKey(keyCode)) {
                MainCanvas.keyHeld[5] = false;
                return;
            }
        } else if (this.optionButtons[this.selectedIndex].handleKey(keyCode)) {
            MainCanvas.keyHeld[5] = false;
        }
    }

    /**
     * List mode handles, in order: pointer taps on the two buttons, Scroller selection, keys 2 and
     * 8, row activation, then the Scroller animation. Single mode updates the panel and closes the
     * overlay on a tap outside its box.
     */
    public final void update() {
        if (!this.listMode) {
            this.panel.update();
        } else {
            if (MainCanvas.pointerEnabled) {
                if (refreshKey(this.actionButton)) {
                    // Clearing the release flag before triggering means later checks in this frame
                    // see no release.
                    MainCanvas.pointerReleased[0] = false;
                    if (this.actionButton != null) {
                        this.actionButton.trigger();
                    }
                }
                if (refreshKey(this.prompt)) {
                    MainCanvas.pointerReleased[0] = false;
                    if (this.prompt != null) {
                        this.prompt.trigger();
                    }
                }
            }
            this.listView.updateTouch();
            // In the scrolled layout the Scroller's pick becomes the selection, and a touch inside
            // the viewport presses that row and clears the touch.
            if (this.listView.selectedIndex != -1 && this.scrollable) {
                this.selectedIndex = (byte) this.listView.selectedIndex;
                if (MainCanvas.pointerActive[0]) {
                    if (MainCanvas.isPointerHit(this.x, this.y + 30, this.width, this.height - 60, 0)) {
                        this.optionButtons[this.listView.selectedIndex].press();
                        MainCanvas.pointerActive[0] = false;
                    }
                }
            }
            // Key 2 moves up and key 8 moves down, wrapping: with five rows, up from 0 gives 4 and
            // down from 4 gives 0. The Scroller centres on index × rowHeight (3 × 40 = 120 in key
            // mode), and the right soft key follows the row.
            if (MainCanvas.consumeKeyPress(2)) {
                this.selectedIndex = (byte) (this.selectedIndex - 1);
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) (this.optionButtons.length - 1);
                }
                this.listView.centerOn(this.selectedIndex * this.rowHeight);
                super.rightKey = this.optionButtons[this.selectedIndex].button;
            }
            if (MainCanvas.consumeKeyPress(8)) {
                this.selectedIndex = (byte) (this.selectedIndex + 1);
                if (this.selectedIndex > this.optionButtons.length - 1) {
                    this.selectedIndex = (byte) 0;
                }
                this.listView.centerOn(this.selectedIndex * this.rowHeight);
                super.rightKey = this.optionButtons[this.selectedIndex].button;
            }
            // When scrolled or without a pointer, only the selected row is active and updated.
            if (this.scrollable || !MainCanvas.pointerEnabled) {
                for (int i = 0; i < this.optionButtons.length; i++) {
                    if (i == this.selectedIndex) {
                        this.optionButtons[i].active = true;
                        this.optionButtons[i].update();
                    } else {
                        this.optionButtons[i].active = false;
                    }
                }
            }
            // In the fixed pointer layout every row updates itself, and the highest-index active
            // row becomes the selection.
            if (!this.scrollable && MainCanvas.pointerEnabled) {
                for (int i = 0; i < this.optionButtons.length; i++) {
                    this.optionButtons[i].update();
                    if (this.optionButtons[i].active) {
                        this.selectedIndex = (byte) i;
                    }
                }
            }
            this.listView.animate();
            // In list mode, soft-key handling runs through OverlayDialog.update only without a
            // pointer; single mode calls it below in both cases.
            if (!MainCanvas.pointerEnabled) {
                super.update();
            }
        }
        if (!this.listMode) {
            super.update();
            // The hit box matches the drawn box but ends 30 px short on the right, so a tap in
            // that strip also closes the dialog.
            if (MainCanvas.pointerEnabled && MainCanvas.pointerActive[0] && !MainCanvas.isPointerHit((MainCanvas.centerX - (this.width / 2)), MainCanvas.screenHeight - 110, this.width - 30, 69, 0)) {
                MainCanvas.dismissOverlay();
                MainCanvas.pointerActive[0] = false;
            }
        }
    }

    public final void handleInput() {
    }

    public final void onEvent(int eventType, Object eventData) {
        switch (eventType) {
            case 0:
                MainCanvas.dismissOverlay();
                return;
            case 1:
                // Collects each row's text in row order, empty strings included.
                String[] textOptions = new String[this.optionButtons.length];
                for (int i = 0; i < textOptions.length; i++) {
                    textOptions[i] = "";
                    if (this.optionButtons[i].getText().length() > 0) {
                        textOptions[i] = this.optionButtons[i].getText();
                    }
                }
                PacketSender sender = PacketSender.getInstance();
                String[] options = textOptions;
                short groupId = this.groupId;
                short itemId = this.itemId;
                // Packet -31 holds the item id, then the group id, then a byte count followed by
                // that many UTF strings. The count is cast to byte, so 128 rows give -128 and no
                // strings are written.
                RecordBuffer packet = PacketSender.createPacket((byte) -31);
                // Any exception while writing or sending is ignored, and the overlay closes either
                // way.
                try {
                    packet.getWriter().writeShort(itemId);
                    packet.getWriter().writeShort(groupId);
                    byte optionCount = (byte) options.length;
                    packet.getWriter().writeByte(optionCount);
                    for (int j = 0; j < optionCount; j++) {
                        packet.getWriter().writeUTF(options[j]);
                    }
                    sender.connection.send(packet);
                    packet.close();
                } catch (Exception ex) {
                }
                MainCanvas.dismissOverlay();
                break;
        }
    }

    public final void onDraw(ScaledGraphics graphics, int x, int y, int width, Object data) {
    }
}

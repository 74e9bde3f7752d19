/*
 * An on-screen command button that keeps a label, a command code and an optional data object, and
 * hands them to its Handler, or to MainCanvas.playScreen when it has none, through trigger and
 * renderAt. setState picks a size preset and the frame in GameScreen.commandImages that the paint
 * methods draw. updateHover turns the pointer state into the selected flag and a tap result. A
 * button built with an expiry time ignores trigger until that time has passed, and paintWithTimer
 * shows the seconds left.
 */
package unnamed;

import code.main.MainCanvas;

public final class Button {

    public String text = "";
    public static int defaultWidth = 30;
    public static int defaultHeight = 80;
    public String[] subItems;
    private Handler listener;
    public int command;
    public int posX = -1;
    public int posY = -1;
    /**
     * Width and height form the hit rectangle that updateHover tests; setState and layoutTitle
     * replace them.
     */
    public int width = Layout.keySpan;
    public int height = Layout.labelOffset;
    public boolean selected = false;
    public Object data;
    private Object extra;
    /**
     * Index into GameScreen.commandImages for every paint method; setState also uses it to choose
     * a size preset.
     */
    private byte state = 0;
    private boolean titleMode;
    private boolean hasTimer;

    /**
     * Stays zero unless the timed constructor sets it, so trigger fires at once for buttons
     * without a timer.
     */
    public long expireTime;

    public Button(String text, Handler listener, Object data, int posX, int posY) {
        this.text = text;
        this.command = 9;
        this.listener = listener;
        this.data = data;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Values 1 to 6 set fixed sizes, while 0 and any other value leave width and height as they
     * were. State 2 also wraps the text into subItems at 45 pixels (60 minus 15), and paint and
     * paintCentered read subItems in state 2, so this call must come before they draw such a
     * button.
     */
    public final void setState(int state) {
        this.state = (byte) state;
        if (this.state == 1) {
            this.width = 32;
            this.height = 32;
        } else if (this.state == 2) {
            this.width = 60;
            this.height = 59;
            subItems = FontSet.wrapper.wrap(text, width - 15);
        } else if (this.state == 3) {
            this.width = 50;
            this.height = 22;
        } else if (this.state == 4) {
            this.width = 21;
            this.height = 21;
        } else if (this.state == 5) {
            this.width = 19;
            this.height = 16;
        } else if (this.state == 6) {
            this.width = 20;
            this.height = 20;
        }

    }

    public final void layoutTitle() {
        this.titleMode = true;
        this.width = Fonts.font.getWidth(this.text);
        // The shift binds after the addition, so the height is twice the font height plus a third
        // of it: a 12-pixel font gives (12 + 4) << 1 = 32.
        this.height = Fonts.font.getHeight() + (Fonts.font.getHeight() / 3) << 1;
    }

    public Button(Handler listener) {
        this.posX = -100;
        this.posY = -100;
        this.listener = listener;
    }

    public Button(String text, Handler listener, int command, int posX, int posY) {
        this.text = text;
        this.command = command;
        this.listener = listener;
        this.posX = posX;
        this.posY = posY;
    }

    public Button(String text, Handler listener, int command, Object data) {
        this.text = text;
        this.command = command;
        this.listener = listener;
        this.data = data;
    }

    public Button(String text, Handler listener, int command, Object data, Object extra) {
        this.text = text;
        this.command = command;
        this.listener = listener;
        this.data = data;
        this.extra = extra;
    }

    public Button(String text, Handler listener, int command) {
        this.text = text;
        this.command = command;
        this.listener = listener;
    }

    public Button(String str, Handler listener, int command, long expireTime) {
        this.text = str;
        this.command = command;
        this.listener = listener;
        this.expireTime = expireTime;
        // hasTimer is decided only here; an expiry time already past leaves it false.
        if ((this.expireTime - Platform.currentTimeMillis()) > 0) {
            this.hasTimer = true;
        }
    }

    public final void reset() {
        // With an empty label and state 0, paint and paintCentered skip the background frame.
        this.command = 1000;
        this.text = "";
    }

    public Button(String text, int command, Object data) {
        this.text = text;
        this.command = command;
        this.data = data;
    }

    public Button(String text, int command) {
        this.text = text;
        this.command = command;
    }

    public Button(String text, int posX, int posY) {
        this.text = text;
        this.command = 0;
        this.posX = posX;
        this.posY = posY;
    }

    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final void setAnchor(int anchorX, int anchorY) {
        this.posX = anchorX;
        this.posY = anchorY;
    }

    /**
     * Pointer flags are cleared first, whether or not the event then fires; the event fires only
     * once expireTime is reached.
     */
    public final void trigger() {
        MainCanvas.resetPointerFlags();
        if ((this.expireTime - Platform.currentTimeMillis()) <= 0) {
            if (this.listener != null) {
                this.listener.onEvent(this.command, this.data);
            } else {
                MainCanvas.playScreen.onEvent(this.command, this.data);
            }
        }
    }

    /**
     * Drawing is delegated the same way as trigger, but with extra passed in place of data.
     */
    public final void renderAt(ScaledGraphics graphics, int anchorX, int anchorY) {
        if (this.listener != null) {
            this.listener.onDraw(graphics, this.command, anchorX, anchorY, this.extra);
        } else {
            MainCanvas.playScreen.onDraw(graphics, this.command, anchorX, anchorY, this.extra);
        }
    }

    public final void paint(ScaledGraphics graphics) {
        // Each image holds two frames stacked vertically, normal on top and selected below, picked
        // by a source y of 0 or half the image height.
        int x = ScaledGraphics.getImageWidth(GameScreen.commandImages[this.state]);
        int y = ScaledGraphics.getImageHeight(GameScreen.commandImages[this.state]) / 2;
        if (!(this.text == "" && this.state == 0) && MainCanvas.pointerEnabled && !this.titleMode) {
            graphics.drawImageRegion(GameScreen.commandImages[this.state], 0, y * (this.selected ? 1 : 0), x, y, 0, this.posX, this.posY, 0);
        }
        // Text origin is half the frame width minus 1 and a quarter of the image height minus 5; a
        // 60x118 image gives 29 and 24.
        x = (x / 2) - 1;
        y = (y / 2) - 5;
        if (this.titleMode) {
            y /= 2;
            FontSet.shadowFont.drawText(graphics, this.text, this.posX + 1, this.posY + y + 1, 0);
            Fonts.font.drawText(graphics, this.text, this.posX, this.posY + y, 0, false);
        } else {
            int i2 = 0;
            int i3 = 0;
            // A selected button moves its label one pixel right and one down.
            if (this.selected) {
                i2 = 1;
                i3 = 1;
            }
            if (this.state != 2) {
                Fonts.font.drawText(graphics, this.text, (this.posX + x) + i2, (this.posY + y) + i3, 2, false);
                return;
            }
            int i = 0;
            // Wrapped lines are 15 pixels apart and lifted 5 per line when there are several, so
            // three lines sit at -15, 0 and +15 from the text origin.
            if (this.subItems.length > 1) {
                i = 5 * this.subItems.length;
            }
            int i4 = 0;
            while (i4 < this.subItems.length) {
                Fonts.font.drawText(graphics, this.subItems[i4], (this.posX + x) + i2 + 1, ((((this.posY + y) + i3) + (i4 * 15)) - i), 2, false);
                i4++;
            }
        }
    }

    /**
     * Takes the same steps as paint; only the final true argument to each Fonts.font.drawText call
     * differs.
     */
    public final void paintCentered(ScaledGraphics graphics) {
        int iWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[state]);
        int iHeight = ScaledGraphics.getImageHeight(GameScreen.commandImages[state]) / 2;
        if (!(text == "" && state == 0) && MainCanvas.pointerEnabled && !titleMode) {
            graphics.drawImageRegion(GameScreen.commandImages[state], 0, iHeight * (selected ? 1 : 0), iWidth, iHeight, 0, posX, posY, 0);
        }
        iWidth = iWidth / 2 - 1;
        iHeight = iHeight / 2 - 5;
        if (titleMode) {
            iHeight /= 2;
            FontSet.shadowFont.drawText(graphics, text, posX + 1, posY + iHeight + 1, 0);
            Fonts.font.drawText(graphics, text, posX, posY + iHeight, 0, true);
        } else {
            int iX = 0;
            int iY = 0;
            if (selected) {
                iX = 1;
                iY = 1;
            }
            if (state != 2) {
                Fonts.font.drawText(graphics, text, posX + iWidth + iX, posY + iHeight + iY, 2, true);
                return;
            }
            int spacing = 0;
            if (subItems.length > 1) {
                spacing = 5 * subItems.length;
            }
            for (int i = 0; i < subItems.length; i++) {
                Fonts.font.drawText(graphics, subItems[i], posX + iWidth + iX + 1, posY + iHeight + iY + (i * 15) - spacing, 2, true);
            }
        }
    }

    public final void paintWithTimer(ScaledGraphics graphics) {
        int x = ScaledGraphics.getImageWidth(GameScreen.commandImages[this.state]);
        int y = ScaledGraphics.getImageHeight(GameScreen.commandImages[this.state]) / 2;
        // Unlike paint, this draws the frame regardless of pointer support or title mode.
        if (this.text != "" || this.state != 0) {
            graphics.drawImageRegion(GameScreen.commandImages[this.state], 0, y * (this.selected ? 1 : 0), x, y, 0, this.posX, this.posY, 0);
        }
        x = (x / 2) - 1;
        y = (y / 2) - 5;
        if (this.titleMode) {
            y /= 2;
            FontSet.shadowFont.drawText(graphics, this.text, this.posX + 1, this.posY + y + 1, 0);
            Fonts.font.drawText(graphics, this.text, this.posX, this.posY + y, 0, false);
            return;
        }
        int xAfter = 0;
        int yAfter = 0;
        if (this.selected) {
            xAfter = 1;
            yAfter = 1;
        }
        int seconds = 0;
        // Whole seconds left, rounded down: 2,900 ms left shows 2.
        if ((this.expireTime - Platform.currentTimeMillis()) > 0) {
            seconds = (int) ((this.expireTime - Platform.currentTimeMillis()) / 1000);
        }
        // For a button built with a future expiry, a count of zero or less shows as 1, also after
        // expiry, since hasTimer is never cleared.
        if (seconds <= 0 && this.hasTimer) {
            seconds = 1;
        }
        if (this.state == 2 && this.subItems != null) {
            int spacing = 0;
            if (this.subItems.length > 1) {
                // Even line counts lift 3 pixels per line and odd ones 5: two lines give 6, three
                // give 15.
                spacing = ((this.subItems.length % 2) == 0 ? 3 : 5) * this.subItems.length;
            }
            for (int i = 0; i < this.subItems.length; i++) {
                if (seconds <= 0) {
                    Fonts.font.drawText(graphics, this.subItems[i], (this.posX + x) + xAfter + 1, ((((this.posY + y) + yAfter) + (i * 15)) - spacing), 2, false);
                } else if (i == (this.subItems.length - 1)) {
                    FontSet.timerFont.drawText(graphics, new StringBuffer().append(this.subItems[i]).append(seconds).toString(), (this.posX + x) + xAfter + 1, ((((this.posY + y) + yAfter) + (i << 4)) - spacing), 2);
                } else {
                    FontSet.timerFont.drawText(graphics, this.subItems[i], (this.posX + x) + xAfter + 1, ((((this.posY + y) + yAfter) + (i * 17)) - spacing), 2);
                }
            }
            return;
        }
        Fonts.font.drawText(graphics, this.text, (this.posX + x) + xAfter, (this.posY + y) + yAfter, 2, false);
    }

    /**
     * Clears selected on each call and sets it while pointer 0 is pressed inside the rectangle.
     * Returns true only on a release inside it while the pointer is active and near its start
     * point, that is, a tap.
     */
    public final boolean updateHover() {
        this.selected = false;
        if (MainCanvas.isPointerHeld(this.posX, this.posY, this.width, this.height, 0)) {
            if (MainCanvas.pointerPressed[0]) {
                this.selected = true;
            }
            if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0] && MainCanvas.isPointerNearStart()) {
                return true;
            }
        }
        return false;
    }
}

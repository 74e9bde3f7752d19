package unnamed;

import code.main.MainCanvas;

/**
 * One-line text field typed on the phone keypad. A digit key gives the first letter of its group
 * and each further press of the same key within a second steps to the next letter; another key,
 * or a second's pause, keeps the letter. '*' switches between small and capital letters, the clear
 * key (or backspace) and the field's button delete the letter before the caret. Letter keys of a
 * full keyboard type their letter. Mode 0 takes any text, 1 digits only, 2 any text shown as stars
 * (passwords), 3 letters and digits only (names). A field takes keys only while it is active. On
 * touch devices a tap on the field opens the phone's own text box (ChatBox) to type in.
 */
public final class ActionRecorder implements Handler {
    /**
     * The index is the digit pressed. Each group ends with its own digit, so pressing '2' steps a,
     * b, c, 2 and then back to a.
     */
    private static final String[] LETTERS = {" 0", ".,?!1@'-_:/", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /**
     * In name fields, 0 and 1 give only their digit, with no space or punctuation.
     */
    private static final String[] NAME_LETTERS = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /**
     * In milliseconds: a press of the same key within this time steps to the next letter.
     */
    private static final long TAP_DELAY = 1000L;
    /**
     * Shared by all fields, so the first field created gets focusId 1.
     */
    private static int lastId;

    public int x;
    public int y;
    public int width = 100;
    /**
     * This is read once, when the field is made. A later change to rowHeight or to the touch mode
     * does not resize the field.
     */
    public int height = getHeight();
    public boolean active;
    /** Tells the fields apart; a screen keeps the id of the field that has the focus. */
    public final int focusId = ++lastId;
    /** The right soft key while the field has the focus: deletes the letter before the caret. */
    public Button button = new Button("Xóa", this, 0);
    private String text = "";
    private int caret;
    private int mode;
    private boolean upperCase;
    /**
     * -1 means no letter is pending. Otherwise it is the digit key whose letter sits just before
     * the caret.
     */
    private int tapKey = -1;
    private int tapIndex;
    private long tapTime;
    private int scrollX;
    private ChatBox box;

    public ActionRecorder() {
    }

    public ActionRecorder(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Height of a field on this device: the row height with room for the frame. */
    public static int getHeight() {
        return MainCanvas.rowHeight + (MainCanvas.pointerEnabled ? 8 : 2);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // Too long a text is cut. For example, 12 digits in a digit field keep their first 9.
        if (this.text.length() > this.maxLength()) {
            this.text = this.text.substring(0, this.maxLength());
        }
        this.refresh();
    }

    public void clear() {
        this.setText("");
    }

    /** Empties the field; on touch devices the phone's text box opens at once, its OK sends the chat line. */
    public void reset() {
        this.clear();
        if (MainCanvas.pointerEnabled) {
            this.openBox(true);
        }
    }

    public void activate() {
        this.active = true;
    }

    public Button getButton() {
        return this.button;
    }

    /** Gives the field the focus and opens the phone's text box on it. */
    public void press() {
        this.active = true;
        this.openBox(false);
    }

    private void openBox(boolean sendOnClose) {
        if (this.box == null) {
            this.box = new ChatBox(this);
        }
        this.box.inputEnabled = sendOnClose;
        this.box.open(this.text, this.maxLength(), this.mode);
    }

    /** Keeps a pending letter, puts the caret at the end and scrolls it into view. */
    public void refresh() {
        this.tapKey = -1;
        this.caret = this.text.length();
        this.layout();
    }

    /** Scrolls the text sideways so that the caret stays inside the field. */
    public void layout() {
        // The width is measured on the text as drawn, so a password is measured by its stars.
        int caretX = FontSet.regular.getWidth(this.shown().substring(0, this.caret));
        // 5 px of padding on the left, where paint starts the text, and 5 px on the right.
        int room = this.width - 10;
        // Example: width 100 gives room 90. A caret at 120 px with scrollX 0 sets scrollX to 30.
        if (caretX - this.scrollX > room) {
            this.scrollX = caretX - room;
        } else if (caretX < this.scrollX) {
            this.scrollX = caretX;
        }
    }

    public boolean handleKey(int key) {
        if (!this.active) {
            return false;
        }
        if (key == -8 || key == 8) {
            this.deleteLetter();
            return true;
        }
        if (key >= '0' && key <= '9') {
            // Digit fields have no multi-tap: each press adds its digit.
            if (this.mode == 1) {
                this.tapKey = -1;
                this.insert((char) key);
                return true;
            }
            String letters = (this.mode == 3 ? NAME_LETTERS : LETTERS)[key - '0'];
            long now = Platform.currentTimeMillis();
            // The letter being replaced must sit at caret - 1. This holds because every other edit
            // sets tapKey to -1.
            if (key == this.tapKey && now - this.tapTime < TAP_DELAY) {
                // This wraps around: in "abc2", the step after index 3 is index 0.
                this.tapIndex = (this.tapIndex + 1) % letters.length();
                this.text = this.text.substring(0, this.caret - 1) + this.letter(letters.charAt(this.tapIndex)) + this.text.substring(this.caret);
            } else {
                this.tapKey = -1;
                // tapKey is set only if the letter went in. In a full field, the next press starts
                // fresh and does not replace the last letter.
                if (this.insert(this.letter(letters.charAt(0)))) {
                    this.tapKey = key;
                    this.tapIndex = 0;
                }
            }
            this.tapTime = now;
            this.layout();
            return true;
        }
        if (key == '*' && this.mode != 1) {
            this.tapKey = -1;
            this.upperCase = !this.upperCase;
            return true;
        }
        // '#', control codes, keys outside printable ASCII, and any such key in a digit field are
        // left to the screen.
        if (key == '#' || key < ' ' || key > '~' || this.mode == 1) {
            return false;
        }
        // Name fields take letters here. Their digits come only through the digit keys above.
        if (this.mode == 3 && !Character.isLowerCase((char) key) && !Character.isUpperCase((char) key)) {
            return false;
        }
        this.tapKey = -1;
        this.insert((char) key);
        return true;
    }

    /** A pending letter is kept after a second; a tap inside the field on touch devices opens the text box, a tap outside takes the focus away. */
    public void update() {
        // This lets a pending letter settle with no further key, so the caret shows again.
        if (this.tapKey != -1 && Platform.currentTimeMillis() - this.tapTime >= TAP_DELAY) {
            this.tapKey = -1;
        }
        if (MainCanvas.pointerEnabled && MainCanvas.pointerReleased[0]) {
            if (MainCanvas.isPointerHeld(this.x, this.y, this.width, this.height, 0)) {
                // The release is consumed so the screen underneath does not act on the same tap.
                MainCanvas.pointerReleased[0] = false;
                this.press();
            } else {
                this.active = false;
            }
        }
    }

    public void paint(ScaledGraphics g) {
        g.setColor(this.active ? 0x2a3d55 : 0x1e2a3a);
        g.fillRect(this.x, this.y, this.width, this.height);
        // The clip keeps scrolled text within 2 px of the frame's sides.
        g.setClip(this.x + 2, this.y, this.width - 4, this.height);
        int textX = this.x + 5 - this.scrollX;
        int textY = this.y + (this.height - FontSet.regular.getHeight()) / 2;
        String shown = this.shown();
        FontSet.regular.drawText(g, shown, textX, textY, 0);
        // The caret blinks, and stays hidden while a letter is still being chosen.
        if (this.active && this.tapKey == -1 && MainCanvas.tickCounter % 10 < 5) {
            int caretX = textX + FontSet.regular.getWidth(shown.substring(0, this.caret));
            g.setColor(0xffffff);
            g.fillRect(caretX, textY, 1, FontSet.regular.getHeight());
        }
        // The clip is dropped before the border is drawn, since the border lies on the frame's
        // edge, outside the clip.
        MainCanvas.resetViewport(g);
        this.drawBorder(g);
    }

    public void drawBorder(ScaledGraphics g) {
        g.setColor(this.active ? 0xffd36b : 0x6b7a8f);
        g.drawRect(this.x, this.y, this.width, this.height);
    }

    /** The field's button: deletes the letter before the caret. */
    public void onEvent(int command, Object data) {
        this.deleteLetter();
    }

    public void onDraw(ScaledGraphics g, int x, int y, int layer, Object data) {
    }

    private void deleteLetter() {
        this.tapKey = -1;
        if (this.caret > 0) {
            this.text = this.text.substring(0, this.caret - 1) + this.text.substring(this.caret);
            --this.caret;
            this.layout();
        }
    }

    private boolean insert(char letter) {
        // A full field takes no letter and reports false.
        if (this.text.length() >= this.maxLength()) {
            return false;
        }
        this.text = this.text.substring(0, this.caret) + letter + this.text.substring(this.caret);
        ++this.caret;
        this.layout();
        return true;
    }

    private char letter(char c) {
        return this.upperCase ? Character.toUpperCase(c) : c;
    }

    /** Digit fields hold up to 9 digits, so that they always read as an int. */
    private int maxLength() {
        return this.mode == 1 ? 9 : 100;
    }

    /** The text as drawn: a password shows stars, all but the letter still being chosen. */
    private String shown() {
        if (this.mode != 2) {
            return this.text;
        }
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < this.text.length(); i++) {
            // Only the letter still being chosen, at caret - 1, shows in clear.
            stars.append(this.tapKey != -1 && i == this.caret - 1 ? this.text.charAt(i) : '*');
        }
        return stars.toString();
    }
}

package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The phone's own text box, shown in place of the game canvas. Its OK hands the text to submit:
 * into the field that opened it, or, for the game's chat line (no field), to the server as a chat
 * message. InputBoxListener closes it and brings back the canvas.
 */
public final class ChatBox {
    public static MIDlet midlet;
    public static Canvas previousScreen;
    /** A text box of this one is on the screen. */
    public boolean active;
    /** Its OK (or close) also presses the chat panel's send button. */
    public boolean inputEnabled;
    private final ActionRecorder field;

    public ChatBox() {
        this.field = null;
    }

    ChatBox(ActionRecorder field) {
        this.field = field;
    }

    /** Opens an empty box for the game's chat line. */
    public void open() {
        this.open("", 100, 0);
    }

    /** mode as ActionRecorder's: 1 digits, 2 password, other any text. */
    void open(String text, int maxSize, int mode) {
        // Modes 0 and 3 both open as TextField.ANY.
        int constraints = mode == 1 ? TextField.NUMERIC : mode == 2 ? TextField.PASSWORD : TextField.ANY;
        // TextBox throws if the text is longer than maxSize. Fields cap their text at the same
        // maximum they pass here.
        TextBox textBox = new TextBox("", text, maxSize, constraints);
        textBox.addCommand(new Command("OK", Command.OK, 1));
        textBox.addCommand(new Command("Đóng", Command.BACK, 2));
        textBox.setCommandListener(new InputBoxListener(this, textBox));
        // The midlet and the canvas are kept so the listener can bring the canvas back.
        midlet = GameMidlet.midlet;
        previousScreen = MainCanvas.instance;
        this.active = true;
        Display.getDisplay(midlet).setCurrent(textBox);
    }

    public void submit(String text) {
        if (this.field != null) {
            this.field.setText(text);
        } else if (text.trim().length() > 0) {
            PacketSender.getInstance().sendString(text);
        }
    }
}

package unnamed;

/**
 * The chat history screen, one for the whole game; MainCanvas lays it out again when the canvas
 * size changes while it is current.
 */
public final class ChatLog extends BaseScreen {
    public static ChatLog current;

    /**
     * The first call creates the shared screen, and every later call returns that same object.
     */
    public static ChatLog getInstance() {
        if (current == null) {
            current = new ChatLog();
        }
        return current;
    }
}

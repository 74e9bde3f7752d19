package unnamed;

import code.main.MainCanvas;

/**
 * One conversation tab of the chat panel: the other player's name, the lines so far (TextBlocks,
 * one per drawn row) and the field the reply is typed in. A line that arrives while another tab is
 * shown makes the tab blink until it is chosen; alertTimer counts those lines.
 */
public final class ChatEntry {
    public String name;
    public byte type;
    public ItemList messages = new ItemList();
    public ActionRecorder chatBox;
    /** How far the lines can scroll: their height less the height of the text area. */
    public int scrollMax;
    public boolean alerting;
    public int alertTimer;

    public ChatEntry(String name, byte type) {
        this.name = name;
        this.type = type;
        ChatPanel panel = MainCanvas.battle;
        // Without the panel, the field keeps its default place. Otherwise it sits 19 px above the
        // panel's bottom and is 18 px tall.
        this.chatBox = panel == null ? new ActionRecorder()
                : new ActionRecorder(panel.x + 2, panel.y + panel.height - 19, panel.width - 4, 18);
    }

    /** Each part becomes one row in the given style (1 drawn on the right, as one's own lines). */
    public static TextBlock[] parse(String[] parts, byte style) {
        if (parts == null) {
            return null;
        }
        TextBlock[] blocks = new TextBlock[parts.length];
        for (int i = 0; i < parts.length; i++) {
            blocks[i] = new TextBlock();
            blocks[i].text = parts[i];
            blocks[i].style = style;
        }
        return blocks;
    }

    /** Adds a line from the other side, wrapped to the panel's width. */
    public void addText(String text, String user) {
        ChatPanel panel = MainCanvas.battle;
        String[] parts = panel == null ? new String[] {text}
                : FontSet.wrapFont.wrap(text, panel.width - (panel.offsetY << 1) - 8);
        TextBlock[] blocks = parse(parts, (byte) 0);
        for (int i = 0; i < blocks.length; i++) {
            this.messages.add(blocks[i]);
        }
        this.clear();
        // Only the tab on screen scrolls. Any other tab blinks and counts the line.
        if (ChatPanel.selectedEntry == this && MainCanvas.currentScreen == panel) {
            panel.scroll(parts.length);
        } else {
            this.alerting = true;
            ++this.alertTimer;
        }
    }

    /** Works scrollMax out again after lines were added or dropped. */
    public void clear() {
        ChatPanel panel = MainCanvas.battle;
        // Example: panel height 200 and rowHeight 16 on a touch device give 200 - 16 - 7 - 3 =
        // 174.
        int area = panel == null ? 0 : panel.height - MainCanvas.rowHeight - 7 - (MainCanvas.pointerEnabled ? 3 : this.type == 0 ? 17 : 0);
        // Example: 20 lines with itemWidth 12 and area 174 give 244 - 174 = 70.
        this.scrollMax = this.messages.size() * MainCanvas.itemWidth + 4 - area;
        // When every line fits, there is nothing to scroll.
        if (this.scrollMax < 0) {
            this.scrollMax = 0;
        }
    }
}

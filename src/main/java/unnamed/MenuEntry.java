/*
 * Mutable menu row holding a label, optional left and right buttons, selected and visible flags
 * and a sub-list. Each new entry starts visible with a randomId from Constants.randomRange(1, 10).
 */
package unnamed;

public final class MenuEntry {
    public int randomId;
    public Button leftButton;
    public boolean selected;
    public Button rightButton;
    public boolean visible;
    public String label;
    public ItemList subItems;

    public MenuEntry(String label, Button leftButton, Button rightButton, boolean selected) {
        this.label = label;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.selected = selected;
        this.visible = true;
        this.randomId = Constants.randomRange(1, 10);
    }
}

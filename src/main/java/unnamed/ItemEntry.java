package unnamed;

/**
 * A row of the centre pop-up list in its icon mode: a name with a small icon, the icon being a row
 * of GameScreen.gemImage.
 */
public final class ItemEntry {
    private final String name;
    private final int icon;

    /**
     * Both fields are final, so an entry never changes once built.
     */
    public ItemEntry(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return this.name;
    }

    public int getIcon() {
        return this.icon;
    }
}

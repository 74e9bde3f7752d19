package unnamed;

/**
 * One group of the clan panel's left pane: a title and the lines under it.
 */
public final class MenuGroup {
    public String title;
    /**
     * Public fields and no constructor: whoever builds a group sets both fields directly.
     */
    public String[] lines;
}

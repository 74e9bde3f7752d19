package unnamed;

/**
 * A block of text for a list or a chat log. A list entry shows its title and then its lines,
 * each wrapped again to the list width; a chat log line shows text, anchored on the right when
 * style is 1 and on the left otherwise.
 */
public final class TextBlock {
    public String title;
    public String[] lines;
    public String text;
    /**
     * Only 1 anchors a chat line on the right; every other value anchors on the left.
     */
    public int style;
}

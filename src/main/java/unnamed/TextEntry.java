package unnamed;

/**
 * One line of a text list: its text, and whether it is drawn in the highlight font instead of
 * with a shadow.
 */
public final class TextEntry {
    public String text;
    /**
     * False means the normal font with a shadow; only true switches to the highlight font.
     */
    public boolean highlighted;
}

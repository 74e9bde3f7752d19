package unnamed;

/**
 * A screen with nothing of its own to draw; MainCanvas lays it out again when the canvas size
 * changes while it is current.
 */
public final class PlaceholderView extends BaseScreen {
    /**
     * Null until something assigns it.
     */
    public static PlaceholderView instance;
}

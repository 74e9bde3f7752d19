package unnamed;

/**
 * The entries waiting in the player's roster, the notices the inbox (PopupQueue) holds; the
 * icon bar opens the inbox only when there are any.
 */
public final class Roster {

    /**
     * Holds the list object PopupQueue.items had when this class loaded, so both names reach the
     * same entries.
     */
    public static ItemList entries = PopupQueue.items;
}

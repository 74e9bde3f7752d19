package unnamed;

/**
 * The entries waiting in the player's roster; the roster screen opens only when there are any.
 */
public final class Roster {

    public static ItemList entries = new ItemList();
}

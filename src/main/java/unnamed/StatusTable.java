package unnamed;

/**
 * The status kinds the server defines (StatusEffect), indexed by status effect id.
 */
public final class StatusTable {

    /**
     * An entry's position is its status effect id, so the list must stay in id order with no gaps.
     */
    public static ItemList effects = new ItemList();
}

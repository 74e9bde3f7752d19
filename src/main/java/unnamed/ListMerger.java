package unnamed;

/**
 * One animation frame: its entry list plus a second list, and the two flag bytes read after the
 * frames.
 */
public final class ListMerger {
    public ItemList first;
    public ItemList second;
    public byte flagA;
    public byte flagB;

    public ListMerger(ItemList first, ItemList second) {
        this.first = first;
        this.second = second;
    }
}

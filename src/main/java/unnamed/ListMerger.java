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

    /** The frame's entries as one list: the first list's, then the second's. */
    public ItemList getEntries() {
        // The result is a new list on each call, so adding to it leaves both source lists
        // unchanged.
        ItemList entries = new ItemList();
        ItemList[] lists = {this.first, this.second};
        for (int i = 0; i < lists.length; i++) {
            // A null list contributes nothing.
            for (int n = 0; lists[i] != null && n < lists[i].size(); n++) {
                entries.add(lists[i].get(n));
            }
        }
        return entries;
    }
}

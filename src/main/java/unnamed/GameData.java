/*
 * Static holder of a shared KeyValueStore and a shared ItemList, both created when the class
 * loads.
 */
package unnamed;

public final class GameData {
    public static KeyValueStore sharedData = new KeyValueStore();
    public static ItemList sharedList;

    public GameData() {
        new ItemList();
    }

    static {
        sharedList = new ItemList();
    }
}

package unnamed;

/**
 * Shop state: how many of the offered item are left to buy.
 */
public final class Store {
    public static int stock;
}

package unnamed;

/**
 * Shared instance, made on first use.
 */
public final class Singleton {
    private static Singleton instance;

    public static Singleton getInstance() {
        // Made on the first call and kept from then on; later calls return the same object.
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }
}

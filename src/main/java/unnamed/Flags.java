package unnamed;

/**
 * Switch the player flips in the options dialog: when on, map decoration layers are left out
 * (except on map 44).
 */
public final class Flags {
    public static boolean soundEnabled;
}

package unnamed;

/**
 * hideDecorations: the switch the player flips in the options dialog (command 126). MapManager reads
 * it: when on, map decoration layers are left out (except on map 44).
 */
public final class Flags {
    /**
     * Static and false until set, so decorations show by default.
     */
    public static boolean hideDecorations;
}

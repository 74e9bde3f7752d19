package unnamed;

/**
 * PathWalker's end-of-path hook: an entity whose time has run out is handed on as the other
 * effects hand on a target whose health has run out (Unit.applyTo).
 */
final class GameClientHandler {
    /**
     * The value goes through exactly as given; nothing here checks or changes it.
     */
    static void applyTo(Entity entity, short value) {
        Unit.applyTo(entity, value);
    }
}

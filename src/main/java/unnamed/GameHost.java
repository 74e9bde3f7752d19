package unnamed;

/**
 * The game's side of the server link. restart() drops the connection after the loading screen
 * gave up, so the next login opens a fresh one.
 */
public final class GameHost {
    private static GameHost instance;

    public static GameHost getInstance() {
        // The single instance is made on the first call and kept for the rest of the run.
        if (instance == null) {
            instance = new GameHost();
        }
        return instance;
    }

    public final void restart() {
        NetworkClient.getInstance().disconnect();
    }
}

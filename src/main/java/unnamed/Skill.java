package unnamed;

/**
 * An entry of GameScreen.skillList; its name is shown when points are spent on it.
 */
public final class Skill {

    /**
     * Empty rather than null, so it can be shown before a name is set.
     */
    public String name = "";
}

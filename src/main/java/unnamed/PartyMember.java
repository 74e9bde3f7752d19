package unnamed;

/**
 * A row of the party list; the party commands send its name.
 */
public final class PartyMember {

    public String name = "";
}

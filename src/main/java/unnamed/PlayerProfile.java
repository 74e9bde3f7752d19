package unnamed;

/**
 * What a button carries to its handler: the item it shows (owner / monster), its position in the
 * list (xPos, yPos) and the values of the request it leads to.
 */
public final class PlayerProfile {

    /**
     * Plain carrier: fields start as null, zero or false, and nothing here checks them.
     */
    public Monster owner;
    public Monster monster;
    public String title;
    public int xPos;
    public int yPos;
    public int hits;
    public int maxHits;
    public int lives;
    public int phase;
    public int timer;
    public short speed;
    public boolean active;
    public boolean paused;
}

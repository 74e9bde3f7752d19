/*
 * Plain data holder with public fields and no methods, so other classes fill and read them
 * directly.
 */
package unnamed;

public final class PlayerState {
   public short pixelX;
   public short pixelY;
   public short hatId;
   public short faceId;
   public long userId;
   public int points;
   public byte type;
   public byte eyes;
   /**
    * Defaults to 2; every other numeric field starts at 0, and name starts as the empty string.
    */
   public byte gender = 2;
   public short shield;
   public short hp;
   public short sp;
   public boolean weight;
   public boolean skin;
   public String name = "";
   /** Spawn fields read by Boss.applySpawn: spawn point (mana, strength), position (y, w). */
   public short mana;
   public short strength;
   public short y;
   public short w;
   public short agility;
   public int exp;
   public int level;
   public int dead;
   public int visible;
   public byte h;
   public byte job;
   public long timestamp;
}

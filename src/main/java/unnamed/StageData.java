package unnamed;

/**
 * A skill definition from GameScreen.itemDefs, filled from server data. Each per-level table is
 * indexed by level - 1: costs holds the cooldown in ms, scores the duration of a support skill,
 * rewards the mana cost, data the level required, delays the effect value and texts the extra
 * description lines.
 */
public final class StageData {
    /** Passive: no effect or cooldown lines. */
    public static final int STATE_B = 0;
    /** Active: can be bound to a quick slot. */
    public static final int STATE_ACTIVE = 1;
    /** Support: also shows a duration. */
    public static final int STATE_A = 2;
    /**
     * Also the last entry of Strings.statusNames, which is indexed by state.
     */
    public static final int STATE_LOCKED = 3;
    /**
     * Aliases: kindFirst is the active state and kindSecond the passive one.
     */
    public static final int kindFirst = STATE_ACTIVE;
    public static final int kindSecond = STATE_B;

    public String name = "";
    public String label;
    public int state;
    /** Icon id, before Constants.SKILL_ICON_BASE is added. */
    public short level;
    public int rewardBase;
    public int[] costs;
    public int[] scores;
    public int[] rewards;
    public int[] data;
    public int[] delays;
    public String[][] texts;

    public final int getCost(int index) {
        // index is level - 1, so level 0 or a level past the table throws.
        return this.costs[index];
    }

    public final int getDelay(int index) {
        return this.delays[index];
    }

    public final ItemList buildTexts(int index) {
        ItemList rows = new ItemList();
        // A missing table or an out-of-range index gives an empty list rather than an exception.
        if (this.texts != null && index >= 0 && index < this.texts.length && this.texts[index] != null) {
            for (int i = 0; i < this.texts[index].length; i++) {
                // One single-column row per line.
                rows.add(new TextRow(new String[]{this.texts[index][i]}, 0));
            }
        }
        return rows;
    }
}

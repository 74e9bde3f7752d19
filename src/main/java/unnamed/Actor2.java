/*
 * Base for short-lived battle effects. Subclasses override draw and update, move posX and posY,
 * and set the inherited finished flag when done. The owner, target and reward fields carry who hit
 * whom and for how much. The static showDeduction overloads put a floating "- n" number on the
 * play screen.
 */
package unnamed;

import code.main.MainCanvas;

public class Actor2 extends Entity
{

    public final void markFinished() {
        super.finished = true;
    }

    public void setReward(final int reward) {
        this.reward = reward;
    }

    /**
     * Nothing is shown for zero or negative amounts, so no text appears for those; 12 becomes "-
     * 12".
     */
    public static void showDeduction(final int number, final int posX, final int posY) {
        if (number > 0) {
            MainCanvas.playScreen.addMessage(new StringBuffer("- ").append(number).toString(), 0, posX, posY, 1, -2);
        }
    }

    /**
     * Same check, but the text goes through addMessageFixed with a direction, which callers pick
     * as -1 or 1 by comparing the two sides' positions.
     */
    public static void showDeduction(final int number, final int posX, final int posY, final int direction) {
        if (number > 0) {
            MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(number).toString(), 0, posX, posY, direction);
        }
    }

    public void draw(final ScaledGraphics scaledGraphics) {
    }
    
    public void update() {
    }
    
    /**
     * Takes the value the spawning skill gives this effect (its damage), shown and applied on
     * arrival.
     */
    public void setParam(final int value) {
        this.reward = value;
    }

    public Actor source;
    public int[] values;
    public int delay;
    public boolean visible;
    public Entity target;
    public Entity owner;
    public int reward;
    public boolean killed;
    public int[] waypoints;
    public boolean active;
    public short priority;
    public short scale;
    public int posX;
    public int posY;
    public int tick;
    public short lifetime;
    protected int radius;
    protected int speed;
}

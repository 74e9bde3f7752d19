/*
 * Holds a message split into lines by Fonts.textFont, a box size derived from those lines, a
 * screen position and a countdown that expires it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Tooltip
{    
    private int timer;
    
    public int x, y;
    public int width, height;
    
    String[] lines;
    public static Image icon;

    public Tooltip() {}
    
    public Tooltip(int timer, String text)
    {
        wrapText(timer, text);
    }
    
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Counts the timer down by one per call and reports true once it is 0; a timer of 0 expires on
     * the first call, and a negative one never does.
     */
    public final boolean isExpired()
    {
        if(this.timer > 0) { this.timer--; }
        if(this.timer == 0) { return true; }
        return false;
    }    
    
    private void wrapText(int timer, String s)
    {
        lines = Fonts.textFont.splitLines(s, 100);
        // width grows with the number of lines (14 each plus 8) and height with the widest line
        // (its text width plus 5, at least 30); 3 lines give a width of 50.
        int textWidth = (lines.length * 14);
        width = textWidth + 4 + 4;
        height = 30;
        
        for(int i = 0; i < lines.length; i++)
        {
            int width;
            if((width = Fonts.textFont.getTextWidth(lines[i]) + 5) > height)
            {
                height = width;
            }
        }
        
        this.timer = timer;
    }
}

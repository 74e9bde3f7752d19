/*
 * Draws a labelled progress bar that fills as wall-clock time approaches a deadline. Update
 * recomputes the percentage and raises expired once the deadline passes. Draw renders the bar, a
 * shadowed label and the last percentage update computed.
 */
package unnamed;

public final class Dialog
{

    public Dialog(final long deadline, final String label) {
        this.label = "";
        this.label = label;
        this.deadline = deadline;
        this.barWidth = 60;
        // Span from construction to the deadline; both the bar fill and the percentage are
        // fractions of it.
        this.totalTime = (int)(this.deadline - Platform.currentTimeMillis());
    }
    
    public final void draw(final ScaledGraphics scaledGraphics, final int x, final int y) {
        // Filled pixels out of 60: with totalTime 10000 and 2500 ms left, 60 - 2500*60/10000 = 45.
        final int fillWidth = (int)(60L - (this.deadline - Platform.currentTimeMillis()) * this.barWidth / this.totalTime);
        scaledGraphics.drawImageRegion(GameScreen.barImages[2], 0, 9, 62, 9, 0, x, y, 0);
        scaledGraphics.drawImageRegion(GameScreen.barImages[1], 0, 7, fillWidth, 7, 0, x, y + 1, 0);
        // Drawn one pixel right and down beneath the large-font copy, giving the label a shadow.
        FontSet.small.drawText(scaledGraphics, this.label, x + this.barWidth / 2 + 1, y - 10 + 1 - 3, 2);
        FontSet.large.drawText(scaledGraphics, this.label, x + this.barWidth / 2, y - 10 - 3, 2);
        Fonts.numeric.drawTextOpt(scaledGraphics, new StringBuffer().append(this.percent).append("%").toString(), x + this.barWidth / 2, y, 2, false);
    }
    
    public final void update() {
        this.percent = (int)(100L - (this.deadline - Platform.currentTimeMillis()) * 100L / this.totalTime);
        if (this.deadline - Platform.currentTimeMillis() <= 0L) {
            this.expired = true;
        }
    }
    
    private long deadline;
    private int barWidth;
    public boolean expired;
    private String label;
    private int totalTime;
    private int percent;
}

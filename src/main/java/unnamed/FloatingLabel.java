/*
 * Draws the armor image and a shadowed caption, each shifted by its own step vector times the
 * canvas tick counter mod 6, so both jump together through six positions and then snap back.
 */
package unnamed;

import code.main.MainCanvas;

public final class FloatingLabel {
	public int offsetX = 0;

	public int offsetY = 0;

	public int stepX;

	public int stepY;

	public int baseX;

	public int baseY;

	public int colorIndex;

	public int anchor;

	public String caption = "";

	/**
	 * colorIndex must be 0 to 3; the chosen entry is passed as the sixth drawImageRegion argument.
	 */
	private static int[] colors = {5, 6, 1, 0};

	public final void draw(ScaledGraphics g) {
		// For example, tick 14 and stepX 3 give a shift of 14 % 6 * 3 = 6 pixels.
		g.drawImageRegion(GameScreen.armorImage, 0, 0, 
				ScaledGraphics.getImageWidth(GameScreen.armorImage), 
				ScaledGraphics.getImageHeight(GameScreen.armorImage), 
				colors[colorIndex], offsetX + MainCanvas.tickCounter % 6
				* stepX, offsetY + MainCanvas.tickCounter % 6 * stepY, 3);
		GameScreen.drawStringShadowed(g, caption, baseX + MainCanvas.tickCounter % 6 * stepX, 
				baseY + MainCanvas.tickCounter % 6 * stepY, anchor, FontSet.bodyFont);
	}
}

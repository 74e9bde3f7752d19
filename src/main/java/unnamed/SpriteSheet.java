/*
 * Caches one image and its frame size and count from Sprites, and draws a single frame of that
 * image at a given position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private short frameWidth;
	private short frameHeight;
	public short frameCount;
	private Image sheetImage;

	public SpriteSheet(int imageId) {
		this.sheetImage = Sprites.getImage(imageId);
		this.frameWidth = (short) Sprites.getFrameWidth(imageId);
		this.frameHeight = (short) Sprites.getFrameHeight(imageId);
		this.frameCount = (short) Sprites.getFrameCount(imageId);
	}

	public final void drawFrame(int frame, int posX, int posY, int anchor,
			ScaledGraphics g) {
		// Frames are stacked vertically in the sheet
		if (this.sheetImage != null && frame <= this.frameCount - 1) {
			int sourceX = 0;
			int sourceY = frame * this.frameHeight;
			g.drawImageRegion(this.sheetImage, sourceX, sourceY,
					this.frameWidth, this.frameHeight, 0, posX, posY, 3);
		}

	}
}

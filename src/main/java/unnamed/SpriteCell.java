/*
 * Draws 16-pixel tile number frame from the sprite sheet at grid cell (cellX, cellY).
 */
package unnamed;

public final class SpriteCell {
	public short cellX;

	public short cellY;

	public short frame = 0;

	public final void draw(ScaledGraphics g) {
		// The sheet is 16 tiles wide, so frame 35 is column 3, row 2.
		int frameX = frame % 16;
		int frameY = frame / 16;
		g.drawImageRegion(Constants.spriteSheet, frameX << 4, frameY << 4, 16, 16, 0,
				cellX << 4, cellY << 4, 0);
	}
}

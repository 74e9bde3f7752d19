/*
 * Draws one frame of a four-frame strip image at a tile position, only while both coordinates are
 * set (not -1) and the player's state is 1; any exception while drawing is swallowed.
 */
package unnamed;

public final class Avatar {
	public short x;
	public short y;
	public byte scale;
	private int frameWidth;
	private int frameHeight;

	public Avatar() {
		if (GameScreen.avatarImage != null) {
			// Each frame is a quarter of the strip's height, and the default scale 3 picks the
			// last of frames 0 to 3.
			this.frameWidth = ScaledGraphics
					.getImageHeight(GameScreen.avatarImage) / 4;
			this.frameHeight = ScaledGraphics
					.getImageWidth(GameScreen.avatarImage);
		}
		this.scale = 3;
	}

	public final void draw(ScaledGraphics g) {
		try {
			if (x != -1) {
				if (GameScreen.player.state == 1)
					if (y != -1) {
						// the image is a vertical strip of four frames, "scale" selects one
						g.drawImageRegion(GameScreen.avatarImage, 0,
								this.frameWidth * this.scale, this.frameHeight,
								this.frameWidth, 0, this.x << 4, this.y << 4,
								20);
					}
			}

		} catch (Exception e) {
			return;
		}
	}
}

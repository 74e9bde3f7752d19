/*
 * A floating label or flag icon that rises, then lingers. update moves it up by a speed that grows
 * by 2 each call and pins it at minY, where it spends its life of 8 updates before finished is
 * set. draw picks the look from kind: 0–5 use the matching FontSet style, 6 and 7 use outlined
 * text, and 8–11 use one of GameScreen.flagFrames.
 */
package unnamed;

public final class MenuItem {
	private int originX;
	private int posY;
	private int kind;
	public boolean finished;
	private String label;
	private int speed;
	/**
	 * Updates left once the item is pinned at minY. Each pinned update takes one.
	 */
	private int life;
	private int minY;
	private boolean useImage;

	public MenuItem(String label, int originX, int posY, int kind,
			boolean useImage, int offset) {
		this.originX = originX;
		this.label = label;
		this.kind = kind;
		this.posY = posY;
		this.useImage = true;
		// The resting height is offset plus 30 above the start. With posY 200 and offset 0, the
		// item stops at 170.
		this.minY = posY - offset - 30;
		this.life = 8;
		this.speed = 2;
	}

	public final void draw(ScaledGraphics g) {
		// Kinds outside 0–11 match no case and draw nothing.
		switch (this.kind) {
		case 0:
			if (this.useImage) {
				GameScreen.drawShadowedText(g, this.label,
						this.originX, this.posY, 2, FontSet.shadow0);
			} else {
				FontSet.plain0.drawText(g, this.label,
						this.originX, this.posY, 2);
			}
			break;
		case 1:
			if (this.useImage) {
				GameScreen.drawShadowedText(g, this.label,
						this.originX, this.posY, 2, FontSet.shadow1);
			} else {
				FontSet.plain1.drawText(g, this.label,
						this.originX, this.posY, 2);
			}
			break;
		case 2:
			if (this.useImage) {
				GameScreen.drawShadowedText(g, this.label,
						this.originX, this.posY, 2, FontSet.shadow2);
			} else {
				FontSet.plain2.drawText(g, this.label,
						this.originX, this.posY, 2);
			}
			break;
		case 3:
			if (this.useImage) {
				GameScreen.drawShadowedText(g, this.label,
						this.originX, this.posY, 2, FontSet.shadow3);
			} else {
				FontSet.plain3.drawText(g, this.label,
						this.originX, this.posY, 2);
			}
			break;
		case 4:
			if (this.useImage) {
				GameScreen.drawShadowedText(g, this.label,
						this.originX, this.posY, 2, FontSet.shadow4);
			} else {
				FontSet.plain4.drawText(g, this.label,
						this.originX, this.posY, 2);
			}
			break;
		case 5:
			if (this.useImage) {
				GameScreen.drawShadowedText(g, this.label,
						this.originX, this.posY, 2, FontSet.shadow5);
			} else {
				FontSet.plain5.drawText(g, this.label,
						this.originX, this.posY, 2);
			}
			break;
		case 6:
			Fonts.outlineLarge.drawOutlined(g, this.label,
					this.originX, this.posY, 2, false);
			break;
		case 7:
			Fonts.outlineSmall.drawOutlined(g, this.label,
					this.originX, this.posY, 2, false);
			break;
		case 8:
			g.drawScaledImage(GameScreen.flagFrames[0], this.originX,
					this.posY, 3);
			break;
		case 9:
			g.drawScaledImage(GameScreen.flagFrames[1], this.originX,
					this.posY, 3);
			break;
		case 10:
			g.drawScaledImage(GameScreen.flagFrames[2], this.originX,
					this.posY, 3);
			break;
		case 11:
			g.drawScaledImage(GameScreen.flagFrames[3], this.originX,
					this.posY, 3);
		}

	}

	public final void update() {
		// Rises with increasing speed, then rests at minY until its life runs out
		this.speed += 2;
		this.posY -= this.speed;
		// The test looks one step ahead. From posY 200 with minY 170, speeds 4, 6 and 8 give 196,
		// 190 and 182. The fourth call moves to 172, sees 172 - 10 ≤ 170, snaps to 170 and spends
		// one life. Every later call does the same.
		if (this.posY - this.speed <= this.minY) {
			this.posY = this.minY;
			--this.life;
		}

		if (this.life <= 0) {
			this.finished = true;
		}

	}
}

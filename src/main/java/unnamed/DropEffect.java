/*
 * Waits out a countdown, then fires a one-time impact: frame skip, a sprite, three requests along
 * a row 10 below the drop, a UI effect and one sprite of kind. It then animates image 131 being
 * revealed from the top. offset grows to the full frame height, holds for 20 ticks, then shrinks
 * by growing steps until it reaches 0 and finished is set. paint draws only once timer has gone
 * negative.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DropEffect extends Actor2 {
	private short settleCounter;
	private short fallSpeed;
	private short bounceDecay;
	private int timer;
	private int offset;
	private int kind;

	public DropEffect(int posX, int posY, int spawnTimer) {
		this.x = (short) posX;
		this.y = (short) posY;
		// timer counts down to -1. The impact runs once at -1, and timer then stays at -2.
		this.timer = (short) spawnTimer;
		this.settleCounter = 0;
		this.fallSpeed = 5;
		this.bounceDecay = 2;
	}

	private void spawnSprite(int id, short x, short y, int count) {
		for (int i = 0; i < count; ++i) {
			Effects.addSpriteEffect(x, y, id);
		}
	}

	public final void paint(ScaledGraphics g) {
		if (this.timer < 0) {
			Image sprite = Sprites.getImage(131);
			if (sprite != null) {
				// Only the top offset pixels of the frame are drawn.
				g.drawImageRegion(sprite, 0, 0, Sprites.getFrameWidth(131),
						this.offset, 0, this.x, this.y, 33);
			}
		}
	}

	public final void tick() {
		if (this.timer >= 0) {
			--this.timer;
		} else {
			// Fires once when the countdown has run out
			if (this.timer == -1) {
				GameScreen.frameSkip = Constants.randomRange(1, 5);
				Effects.addSpriteEffect(this.x, this.y, 14);
				GameScreen.sendRequest(1, this.x, this.y + 10);
				GameScreen.sendRequest(1, this.x + 10, this.y + 10);
				GameScreen.sendRequest(1, this.x - 10, this.y + 10);
				int posX = this.x;
				int posY = this.y;
				Constants.pause(10);
				Effects.addEffectToUi(57, posX, posY);
				spawnSprite(this.kind, this.x, this.y, 1);
				this.timer = -2;
			}

			if (this.offset < Sprites.getFrameHeight(131) && this.settleCounter == 0) {
				this.offset += this.fallSpeed;
			}

			if (this.offset == Sprites.getFrameHeight(131)) {
				++this.settleCounter;
			}

			// fallSpeed starts at 5 and becomes 13, then 21. The reveal therefore grows by 5, 13,
			// then 21 per tick, capped at the frame height.
			if (this.fallSpeed < 15) {
				this.fallSpeed += 8;
			}

			if (this.offset >= Sprites.getFrameHeight(131)) {
				this.offset = Sprites.getFrameHeight(131);
			}

			// Once settleCounter passes 20, offset drops by 2, 3, 4 and so on. The fall step needs
			// settleCounter at 0, so the shrink never reverses.
			if (this.settleCounter > 20) {
				this.offset -= this.bounceDecay;
				++this.bounceDecay;
			}

			if (this.offset <= 0) {
				this.finished = true;
			}
		}

	}
}

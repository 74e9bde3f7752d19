/*
 * Drops sprite 129 from 250 pixels above a target line with speed that grows each tick, cycling
 * three animation frames, after an optional delay countdown. update drives the motion and landing,
 * and draw shows the sprite only once the delay reaches zero. On landing, update snaps to the
 * line, picks a random frame skip, adds two sprite effects, sends the landing point and, when a
 * target is set, shows the reward value before marking itself finished.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RisingSprite extends Actor2 {
	private int speed;

	private int delay;

	private int targetY;

	private short spriteId;

	private int frame;

	public RisingSprite(int x, int p, int delay) {
		this.x = (short) x;
		targetY = p;
		y = (short) (targetY - 250);
		spriteId = 129;
		this.delay = delay;
		speed = 10;
	}

	/**
	 * Falls onto target; on landing it shows value, turned toward the side away from actor.
	 */
	public RisingSprite(short x, short y, Entity target, Actor actor, int value) {
		// Starts at the target's own position with no delay; the given x and y are not used for
		// placement.
		this(target.x, target.y, 0);
		this.target = target;
		this.source = actor;
		this.reward = value;
	}

	public RisingSprite(short x, short y, Entity target, Actor actor) {
		this(x, y, target, actor, 0);
	}

	public final void draw(ScaledGraphics g) {
		Image i = null;
		if (delay <= 0) {
			i = Sprites.getImage(spriteId);
			if (i != null) {
				g.drawImageRegion(i, 0, frame
						* Sprites.getFrameHeight(spriteId), 
						Sprites.getFrameWidth(spriteId), 
						Sprites.getFrameHeight(spriteId), 
						0, x, y, 3);
			}
		}
	}

	public final void update() {
		// The countdown runs to -1 before any motion, so draw already shows the sprite at delay 0
		// one tick before it starts falling.
		if (delay >= 0) {
			delay--;
		} else {
			frame++;
			// Frames cycle 0, 1, 2.
			if (frame > 2) {
				frame = 0;
			}
			y += speed;
			speed++;
			// Lands when the next step would reach the line. For example, y at targetY - 15 with
			// speed 16 snaps to targetY instead of overshooting.
			if (y + speed >= targetY) {
				y = (short) targetY;
				GameScreen.frameSkip = Constants.randomRange(1, 5);
				Effects.addSpriteEffect(x, y, 32);
				GameScreen.sendPair(x, y);
				Effects.addSpriteEffect(x, y, 32);
				if (this.target != null) {
					Actor2.showDeduction(this.reward, x, y, this.source.x > x ? -1 : 1);
				}
				finished = true;
			}
		}
	}
}

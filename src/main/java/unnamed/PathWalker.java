/*
 * Animated sprite that travels to a target point from 40 px to its right and 100 px above it,
 * along precomputed waypoints, after a random start delay. While the delay counts down, it only
 * cycles frames on even ticks. Afterwards it steps through the waypoints. On the last one it snaps
 * to the target, sets finished, spawns impact effects, shows the reward and may call
 * GameClientHandler.applyTo for the user.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import code.main.MainCanvas;

public final class PathWalker extends Actor2 {

	private int targetX = 0;
	private int targetY = 0;
	private int frameIndex = 0;
	private int delay = 0;
	private int imageId = 0;
	private int[] xs = null;
	private int[] ys = null;
	private int[] speeds = new int[] {5, 10, 15, 8, 20, 18};
	private int dx = 0;
	private int dy = 0;
	private int currentIndex = 0;
	public Entity interActor;
	private Entity user;

	/**
	 * A walker that a skill sends onto target; the skill then sets the attacker and the value.
	 */
	public PathWalker(short x, short y, Entity target) {
		this(target.x, target.y, target, null, 0);
	}
	
	public PathWalker(int targetX, int targetY, Entity me, Entity entity, int value) {
		this.x = (short)(targetX + 40);
		this.y = (short)(targetY - 100);
		this.targetX = targetX;
		this.targetY = targetY;
		this.dx = this.targetX - this.x;
		this.dy = this.targetY - this.y;
		MathUtil.normalize(this.dx, this.dy);
		// While the coordinates stay within short range, dx is -40 and dy 100, so count is 140/15
		// = 9 waypoints.
		int count = (Math.abs(this.dx) + Math.abs(this.dy)) / 15;
		if (count < 2) {
			count = 2;
		}
		this.xs = new int[count];
		this.ys = new int[count];
		// evenly spaced points from the start position to the target
		for (int i = 0; i < count; i ++) {
			// Point i lies i/count of the way along, so the last point stops short of the target;
			// update places it exactly on arrival.
			this.xs[i] = this.x + i * this.dx / count;
			this.ys[i] = this.y + i * this.dy / count;
		}
		this.imageId = 22;
		// Taking the absolute value of the remainder keeps the index within 0..5 for negative
		// random values.
		this.delay = this.speeds[Math.abs(MainCanvas.random.nextInt() % this.speeds.length)];
		this.interActor = entity;
		this.reward = value;
		this.user = me;
	}
	public final void draw(ScaledGraphics g) {
		Image bImage = Sprites.getImage(this.imageId);
		if (bImage == null) {
			return;
		}
		g.drawImageRegion(bImage, 0, this.frameIndex * Sprites.getFrameHeight(this.imageId), Sprites.getFrameWidth(this.imageId), Sprites.getFrameHeight(this.imageId), 0, this.xs[this.currentIndex], this.ys[this.currentIndex], 3);
	}
	public final void update() {
		if (this.delay >= 0) {
			this.delay--;
		}
		if ((long)(MainCanvas.tickCounter % 2) == 0L && this.delay >= 0) {
			this.frameIndex = (this.frameIndex + 1) % Sprites.getFrameCount(this.imageId);
		}
		if (this.delay < 0) {
			// After the delay, frame 0 is skipped: it becomes 2 and then advances to 3, modulo the
			// frame count.
			if (this.frameIndex == 0) {
				this.frameIndex = 2;
			}
			this.frameIndex = (this.frameIndex + 1) % Sprites.getFrameCount(this.imageId);
			if (this.currentIndex < this.xs.length) {
				// This holds for any non-negative index, so the walker advances two waypoints per
				// update; with 9 points it goes 0, 2, 4, 6, 8, then 10, which is clamped below.
				if (this.currentIndex >= this.currentIndex / 2) {
					this.currentIndex += 2;
				}
				else {
					this.currentIndex++;
				}
			}
			if (this.currentIndex >= this.xs.length) {
				this.currentIndex = this.xs.length - 1;
				this.xs[this.currentIndex] = this.targetX;
				this.ys[this.currentIndex] = this.targetY;
				this.finished = true;
				Sprites.spawnEffect(this.xs[this.currentIndex], this.ys[this.currentIndex], 5);
				Sprites.spawnEffect(this.xs[this.currentIndex], this.ys[this.currentIndex], 8);
				Effects.worldLayer.add(new Bubble(this.targetX, this.targetY + Sprites.getFrameHeight(18) / 2, 61, 20));
				if (this.reward > 0) {
					// The sign points away from interActor: -1 when interActor lies to the right
					// of the walker's x.
					Actor2.showDeduction(this.reward, this.x, this.y, (this.interActor.x > this.x) ? -1 : 1);
				}
				// applyTo runs only once the user's remaining time has reached zero or less.
				if (this.user.getRemainingTime() <= 0L) {
					GameClientHandler.applyTo(this.user, this.interActor.y);
				}
				for (int i = 0; i < 3; i ++) {
					Effects.worldLayer.add(new Particle(this.targetX, this.targetY, 39));
				}
			}
		}
	}
}

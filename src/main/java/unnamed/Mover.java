/*
 * Waits a set number of ticks, then moves toward a target entity each tick at a fixed speed. On
 * arrival it shows a deduction, either credits the source or attacks the target, and spawns an
 * impact effect. The constructor spawns a start effect and picks the two image ids. update
 * advances the position and the animation, and draw renders a shadow and a body only once the
 * delay has run out.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Mover extends Actor2
{
	private int angle;
	private int frame;
	private int shadowImageId;
	private int bodyImageId;
	private int frameStep;
	private short targetX;
	private short targetY;
	private short deltaX;
	private short deltaY;
	private short stepX;
	private short stepY;
	private short speed;
	private byte delay;
	private boolean reachedX;
	private boolean reachedY;
	private int distX;
	private int distY;

	public Mover(short startX, short startY, Entity target, int delay)
	{
		super();
		this.frame = 0;
		// update decrements this each tick until it goes negative; both drawing and moving wait
		// for that.
		this.delay = (byte)delay;
		this.x = startX;
		this.y = startY;
		this.target = target;
		this.speed = 15;
		this.shadowImageId = 25;
		this.bodyImageId = 26;
		Sprites.spawnEffect(startX, startY, 67);
	}

	@Override
	public final void draw(ScaledGraphics g)
	{
		if (this.delay < 0)
		{
			Image image;
			if ((image = Sprites.getImage(this.shadowImageId)) != null)
			{
				// The shadow strip cycles through four frames and the body strip through three,
				// with frames stacked vertically. The body is drawn half a shadow frame below the
				// position.
				g.drawImageRegion(
						image, 0,
						this.frame * Sprites.getFrameHeight(this.shadowImageId),
						Sprites.getFrameWidth(this.shadowImageId),
						Sprites.getFrameHeight(this.shadowImageId),
						0, this.x, this.y, 3
				);
			}
			Image image1;
			if ((image1 = Sprites.getImage(this.bodyImageId)) != null)
			{
				g.drawImageRegion(
						image1, 0,
						this.frameStep * Sprites.getFrameHeight(this.bodyImageId),
						Sprites.getFrameWidth(this.bodyImageId),
						Sprites.getFrameHeight(this.bodyImageId),
						0, this.x,
						this.y + Sprites.getFrameHeight(this.shadowImageId) / 2, 3
				);
			}
		}
	}

	@Override
	public final void update()
	{
		if (this.delay >= 0)
		{
			this.delay--;
		}
		if (this.delay < 0)
		{
			this.frameStep = (this.frameStep + 1) % 3;
			this.frame = (this.frame + 1) % 4;
			if (this.target != null)
			{
				// The target's coordinates are read again every tick, so the mover follows a
				// target that moves.
				this.targetX = this.target.posX;
				this.targetY = this.target.posY;
			}
			else
			{
				super.finished = true;
				return;
			}
			this.deltaX = (short)(this.targetX - this.x);
			this.deltaY = (short)(this.targetY - this.y);
			this.angle = MathUtil.angle(this.deltaX, this.deltaY);
			// fixed-point step, trig values scaled by 1024
			this.stepX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
			this.stepY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
			// Example: speed 15 with a cosine of 724 gives 10860 >> 10 = 10 pixels on x.
			this.x += this.stepX;
			this.y += this.stepY;
			this.distX = Math.abs(this.x - this.targetX);
			this.distY = Math.abs(this.y - this.targetY);
			// An axis snaps to the target once the remaining distance is within that axis's step.
			// For example, x at 100 stepping 10 toward 108 lands at 110, leaves 2 and snaps to
			// 108. The reached flags are never cleared, so a snapped axis stays done.
			if (this.distX <= this.stepX)
			{
				this.x = this.targetX;
				this.reachedX = true;
			}
			if (this.distY <= this.stepY)
			{
				this.y = this.targetY;
				this.reachedY = true;
			}
			// The state and level check forces arrival at once. It reads the target without a null
			// check, as a null target has already returned above.
			if (this.target.state == 1 && (
					this.target.getLevel() == 1 || this.target.getLevel() == 5
			))
			{
				this.reachedX = true;
				this.reachedY = true;
			}
			if (this.reachedX && this.reachedY)
			{
				this.x = this.targetX;
				this.y = this.targetY;
				super.finished = true;
				if (this.reward == 0)
				{
					this.killed = true;
				}
				// The last argument is -1 when the source lies right of the target (source x 200,
				// target x 150) and 1 otherwise.
				Actor2.showDeduction(this.reward, this.targetX, this.targetY, this.source.x > this.targetX ? -1 : 1);
				// With nothing remaining the source is credited; otherwise a normal attack is
				// made. The spawn effect always follows.
				if (this.target.getRemaining() <= 0L)
				{
					Unit.applyTo(this.target, this.source.ownerId);
				}
				else
				{
					this.target.attackBy(this.source);
				}
				Effects.addEffectToUi(136, this.targetX, this.targetY);
			}
		}
	}
}

/*
 * Moves a projectile sprite along a straight path from a launch point to a target entity and
 * resolves the hit when it arrives. launch builds the path and picks the sprite frame from the
 * travel angle. Each advance moves one point along, and draw shows the sprite at the current
 * point. launch has to run first, since draw and advance index the path arrays it creates.
 */
package unnamed;

import code.main.MainCanvas;

public final class EffectCommand extends QueuedProjectile
{
	private int spriteId;
	
	private int dirX;
	private int dirY;
	
	private int damage;
	
	private Entity target;
	private Entity attacker;
	private int[] pathX;
	private int[] pathY;
	private int step;
	
	public EffectCommand(final int i)
	{
		spriteId = i;
	}
	
	public final void draw(final ScaledGraphics graphics)
	{
		if (Sprites.getImage(spriteId) != null) {
			graphics.drawImageRegion(Sprites.getImage(spriteId), 0,
			dirX * Sprites.getFrameHeight(spriteId), Sprites.getFrameWidth(spriteId),
			Sprites.getFrameHeight(spriteId), dirY,
			this.pathX[this.step], this.pathY[this.step], 3);
		}
	}
	
	public final void launch(final int x, final int y, final int damage, final Entity attacker,
							 final Entity target)
	{
		this.target = target;
		this.damage = damage;
		this.attacker = attacker;
		// Span and altitude are the offsets from the launch point to the aim point: the target's
		// y, and its z plus height offset minus base offset.
		int effectSpan = target.y - x;
		int effectAltitude = target.z + target.getHeightOffset() - y - target.getBaseOffset();
		
		int pathSize = 0;
		
		// The path gets one point per 20 units of summed absolute offset, with a minimum of 2. For
		// example, span 100 and altitude 60 give 8 points.
		if ((pathSize = (Math.abs(effectSpan) + Math.abs(effectAltitude)) / 20) < 2) {
			pathSize = 2;
		}
		
		pathX = new int[pathSize];
		pathY = new int[pathSize];
		
		// Point i lies i/pathSize of the way to the target. With x 0, span 100 and 8 points,
		// pathX[1] is 12 and pathX[7] is 87, so the last point stops short of the target.
		for (int i = 1; i < pathSize; ++i) {
			pathX[i] = x + i * effectSpan / pathSize;
			pathY[i] = y + i * effectAltitude / pathSize;
		}
		
		// The altitude is negated before the angle is bucketed. The bucket selects the frame row
		// (dirX) and the value draw passes after the region size (dirY).
		final int num = CombatCommand.stepBucket(MathUtil.angle(effectSpan, -effectAltitude));
		dirX = CombatCommand.directionTable[num];
		dirY = CombatCommand.spriteIndexes[num];
	}
	
	private void applyHit()
	{
		if (target.getRemainingTime() <= 0L) {
			Unit.applyTo(target, attacker.x);
			finished = true;
		} else {
			target.reactTo(attacker);
			if (target != null) {
				// Targets whose state code is 8 or 5 react, but takeHit is skipped for them.
				if (target.getStateCode() != 8 && target.getStateCode() != 5) {
					target.takeHit(attacker);
					target.reactTo(attacker);
				}
				Effects.addEffectToUi(133, target.y, target.z
				- target.getFrameHeight() / 2);
				finished = true;
				if (damage > 0) {
					MainCanvas.playScreen.addMessage("- " + damage, 0, target.y, target.z, -1, 2);
				}
			} else {
				Effects.addEffectToUi(133, this.pathX[this.step],
									  this.pathY[this.step]);
			}
		}
	}
	
	public final void advance()
	{
		if (target == null) {
			finished = true;
			applyHit();
		}
		
		++step;
		
		// Clamping holds step at the path length, which triggers applyHit on arrival.
		if (step >= pathX.length) {
			step = pathX.length;
		}
		
		if (step == pathX.length) {
			applyHit();
		}
	}

}

/*
 * Plays a timed burst effect at a point. After a start delay, a layered column rises from the base
 * while a cycling sprite frame plays on top. On the first active update, update sends out seven
 * spawns toward the target; it also scatters requests around the point on even ticks and rerolls
 * GameScreen.frameSkip. The effect finishes after 26 active updates.
 */
package unnamed;

import code.main.MainCanvas;

import javax.microedition.lcdui.Image;

public final class RingEffect extends Actor2
{
	private int riseOffset;
	private int age;
	private int delay;
	private boolean spawned;
	private short[] angles;
	
	public RingEffect(final int n, final int y, final Entity target, final int delay) {
		// The seven angles are the directions used for both the scattered requests and the initial
		// spawns.
		angles = new short[]{0, 30, 90, 120, 180, 220, 270};
		posX = n;
		posY = y + 4;
		this.target = target;
		this.delay = delay;
		Effects.addSpriteToWorld(n, y, 126);
		GameScreen.frameSkip = Constants.randomRange(1, 5);
	}
	
	public final void draw(final ScaledGraphics graphics)
	{
		if (delay <= 0) {
			// n alternates between 0 and 2 each tick, which makes the three inner bands narrow and
			// widen.
			final int n = (MainCanvas.tickCounter % 2) << 1;
			
			graphics.setColor(-54784);
			
			// Each band is centred on posX: the outer band spans posX-16 to posX+16, and each
			// inner band is 4 pixels narrower. Each extends riseOffset pixels up from posY.
			graphics.fillRect(posX - 20 - -4, posY - riseOffset, 32, riseOffset);
			graphics.setColor(-31744);
			
			graphics.fillRect(posX - 18 - -4, posY - riseOffset, 28, riseOffset);
			graphics.setColor(-12032);
			
			graphics.fillRect(posX - 16 - -4, posY - riseOffset, 24, riseOffset);
			graphics.setColor(-31744);
			
			graphics.fillRect(posX - 14 - -4 + n, posY - riseOffset, 20 - (n << 1), riseOffset);
			graphics.setColor(-12032);
			
			graphics.fillRect(posX - 12 - -4 + n, posY - riseOffset, 16 - (n << 1), riseOffset);
			graphics.setColor(-131);
			
			graphics.fillRect(posX - 10 - -4 + n, posY - riseOffset, 12 - (n << 1), riseOffset);
			
			final Image image;
			if ((image = Sprites.getImage(59)) != null) {
				// radius cycles through 0, 1, 2 and selects the frame row of sprite 59.
				graphics.drawImageRegion(image, 0, radius * Sprites.getFrameHeight(59), Sprites.getFrameWidth(59), Sprites.getFrameHeight(59), 0, posX - 1, posY - 17, 3);
			}
		}
	}
	
	public final void update()
	{
		// Nothing advances during the delay, including age, so the lifetime starts counting after
		// it.
		if (delay > 0) {
			--delay;
			return;
		}
		
		if (MainCanvas.tickCounter % 2 == 0) {
			// The x and y angles are drawn independently. Each offset is the cosine or sine times
			// a random -100..100, divided by 1024.
			GameScreen.sendRequest(2, MathUtil.cos(this.angles[Constants.randomRange(0, angles.length - 1)]) * Constants.randomRange(-100, 100) / 1024 + posX, MathUtil.sin(this.angles[Constants.randomRange(0, angles.length - 1)]) * Constants.randomRange(-100, 100) / 1024 + posY);
		}
		
		radius = (radius + 1) % 3;
		
		// Runs once: one spawn per angle, queued 200 units above posY at a random 80..100 scaled
		// distance.
		if (!spawned) {
			Effects.addSpriteToWorld(posX, posY - 18, 126);
			
			for (int i = 0; i < angles.length; ++i) {
				GameScreen.queueSpawn(target, MathUtil.cos(this.angles[i]) * Constants.randomRange(80, 100) / 1024 + posX, MathUtil.sin(this.angles[i]) * Constants.randomRange(80, 100) / 1024 + posY - 200);
			}
			
			spawned = true;
		}
		
		// The column grows 60 per update and reaches its 480 cap on the eighth active update.
		riseOffset += 60;
		
		if (MainCanvas.tickCounter % 3 == 0) {
			GameScreen.frameSkip = Constants.randomRange(1, 5);
		}
		if (riseOffset > 480) {
			riseOffset = 480;
		}
		
		++age;
		
		if (age > 25) {
			finished = true;
		}
	}

}

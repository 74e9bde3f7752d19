/*
 * Shows a ring of six dots that turns around a fixed centre and widens on each update until it
 * marks itself finished. update changes the shared angles and radius, and render reads them, so
 * each frame draws the positions from the latest update. Every 12 ticks the update also spawns a
 * sprite effect at each dot, and every 5 ticks it sets GameScreen.frameSkip to a random value.
 */
package unnamed;

import code.main.MainCanvas;

public final class LoadingSpinner extends Actor2
{
    /**
     * Angle of each dot in degrees, kept in 0..359; starting 60 apart keeps the six dots evenly
     * spaced as they all turn by the same step.
     */
    private int[] angles;
    private SkillEffect dotSprite;
    private int centerX;
    private int centerY;
    private int radius;

    public LoadingSpinner(int cx, int cy)
    {
        angles = new int[]
        {
            0, 60, 120, 180, 240, 300
        };
        dotSprite = new SkillEffect(392);
        centerX = cx;
        centerY = cy;
        // The ring starts at 40 and grows by 2 per update, so the check below first passes on the
        // 51st update, when radius reaches 142.
        radius = 40;
    }

    public void render(ScaledGraphics g)
    {
        for (int i = 0; i < angles.length; i++)
        {
            // The cos and sin results are treated as scaled by 1024, so multiplying by radius and
            // dividing by 1024 gives a pixel offset from the centre. The same point is drawn with
            // both the offset and the no-offset sprite calls.
            dotSprite.draw(g, 
                           MathUtil.cos(angles[i]) * radius / 1024 + centerX, 
                           MathUtil.sin(angles[i]) * radius / 1024 + centerY);
            dotSprite.drawNoOffset(g, 
                                   MathUtil.cos(angles[i]) * radius / 1024 + centerX, 
                                   MathUtil.sin(angles[i]) * radius / 1024 + centerY);
        }
    }

    public void update()
    {
        dotSprite.tick();
        for (int i = 0; i < angles.length; i++)
        {
            int[] tmp = angles;
            // Step of 3 degrees per update with wraparound: 357 becomes 360, which wraps to 0.
            angles[i] += 3;
            if (angles[i] >= 360)
            {
                angles[i] -= 360;
            }
            if (MainCanvas.tickCounter % 12 == 0)
            {
                Effects.addSpriteEffect(MathUtil.cos(angles[i]) * radius / 1024 + centerX, 
                                    MathUtil.sin(angles[i]) * radius / 1024 + centerY, 14);
            }
        }
        if (MainCanvas.tickCounter % 5 == 0)
        {
            GameScreen.frameSkip = Constants.randomRange(1, 5);
        }
        // the ring widens until it leaves the screen area
        radius += 2;
        if (radius > 140)
        {
            finished = true;
        }
    }
}

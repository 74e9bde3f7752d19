/*
 * A projectile that flies from a start point to a target entity along a precomputed list of points
 * and applies the hit on arrival. launch() or launchTowards() must run first: they fill pathX and
 * pathY and pick a sprite from the direction of travel through stepBucket() and the two lookup
 * tables. Each advance() moves one point and may drop trail puffs. When it passes the last point,
 * it shows the damage text and impact effect, calls Unit.applyTo() for a target with no hp left or
 * onHit() otherwise, and sets finished. draw() paints the sprite at the current point.
 */
package unnamed;

import code.main.MainCanvas;

public final class CombatCommand extends QueuedProjectile
{
    /**
     * Angle bounds for the direction buckets: bucket i covers steps[i] to steps[i+1], and a value
     * on a bound belongs to the lower bucket.
     */
    private static int[] steps = 
    {
    	  0,
     	 15,
     	 37,
      	 52,
      	 75,
     	105,
     	127,
     	142,
     	165,
     	195,
     	217,
     	232, 
     	255,
     	285, 
     	307, 
     	322, 
     	345, 
     	370
    };
    
    public int amount;
    
    private int targetX, targetY;
    private byte dir2 = -1;
    private Entity targetPlayer, source;
    private int[] pathX, pathY;
    private int pathType, spriteId, stepIndex;
    
    public static final byte[][] frames =
    {
        {16,24,36,24,24,36,17,28,28,73,32,14,21,28,31,16,32},
        {16,24,36,24,24,36,17,28,28,73,32,13,16,28,22,16,32},
    };
    
    /**
     * Indexed by bucket, 0 to 15, to choose the sprite variant passed to SkillEffect.
     */
    public static final int[] spriteIndexes =
    {
        0,
        0,
        0,
        7,
        6,
        6,
        6,
        2,
        2,
        3,
        3,
        4,
        5,
        5,
        5,
        1,
    };
    
    /**
     * Indexed by bucket to choose which of the three effect ids builds the sprite: 0 for effect1,
     * 1 for effect2, 2 for effect3.
     */
    public static final byte[] directionTable =
    {
        0, 1, 2, 1, 0, 1, 2, 1, 0, 
        1, 2, 1, 0, 1, 2, 1, 0, 1,
        2, 1, 0, 1, 2, 1, 0,
    };
    
    private SkillEffect sprite;
    private short hitDamage, trailEffect = -1;
    public final void launch(int startX, int startY, Entity player, Entity targetPlayer, int amount, int effect1, int effect2, int effect3, int hitDamage, byte dir2, byte extra)
    {
        this.targetPlayer = targetPlayer;
        this.amount = amount;
        source = player;
        this.hitDamage = (short)hitDamage;
        
        this.targetX = targetPlayer.y;
        // Aims half the target's body height above its z.
        this.targetY = targetPlayer.z - (targetPlayer.getBodyHeight() / 2);
        int dx = targetPlayer.y - startX;
        short dy = (short)(targetY - startY);

        // One path point per 20 units of combined horizontal and vertical distance, at least 2; dx
        // = 100 and dy = -40 give 7 points, with point i at startX + i*100/7.
        int length = (Math.abs(dx) + Math.abs(dy)) / 20;
        if(length < 2) { length = 2; }
        pathX = new int[length];
        pathY = new int[length];
			
        for (int i = 1; i < length; i++)
        {
            pathX[i] = (startX + i * dx / length);
            pathY[i] = (startY + i * dy / length);
        }
        
        this.dir2 = dir2;
        int i = MathUtil.angle(dx, -dy);
        int id = stepBucket(i);
        pathType = directionTable[id];
        spriteId = spriteIndexes[id];
        if (pathType == 0)
        {
            sprite = new SkillEffect(effect1, (byte)spriteId);
        }
        else if (pathType == 1)
        {
            sprite = new SkillEffect(effect2, (byte)spriteId);
        }
        else if (pathType == 2)
        {
            sprite = new SkillEffect(effect3, (byte)spriteId);
        }
    }
    
    /**
     * A damage-free variant that aims at the entity's z plus its offset, always builds the sprite
     * from effect 20 and enables the trail; trailEffect only switches the trail on, and the puffs
     * themselves use effect 20.
     */
    public final void launchTowards(int startX, int startY, Entity player, int effect1, int effect2, int effect3, int dir2)
    {
        targetPlayer = player;
        amount = 0;
        hitDamage = 0;
        int dx = player.y - startX;
        int dy = player.z + (player.getOffsetY()) - startY;
        targetX = player.y;
        targetY = player.z + (player.getOffsetY());

        int length = (Math.abs(dx) + Math.abs(dy)) / 20;
        if(length < 2) { length = 2; }        
        pathX = new int[length];
        pathY = new int[length];		
        for (int i = 1; i < length; i++)
        {
            pathX[i] = startX + i * dx / length;
            pathY[i] = startY + i * dy / length;
        }
        int i = MathUtil.angle(dx, -dy);
        int id = stepBucket(i);
        pathType = directionTable[id];
        spriteId = spriteIndexes[id];
        sprite = new SkillEffect(20, (byte)spriteId);
        trailEffect = 73;
    }
   
    public final void draw(ScaledGraphics g)
    {
        if(sprite != null)
            sprite.drawWithTransparency(g, pathX[stepIndex], pathY[stepIndex]);
    }
    
    /**
     * Returns the first bucket whose bounds contain the angle; bucket 16 and any angle outside 0
     * to 370 fall back to 0. An angle of 90 lies between 75 and 105, giving bucket 4, which maps
     * to pathType 0 and sprite 6.
     */
    public static int stepBucket(int angle)
    {
        for (int i = 0; i < steps.length - 1; i++)
        {
            if (angle >= steps[i] && angle <= steps[i + 1])
            {
                if (i >= 16)
                    return 0;
                else
                    return i;
            }
        }
        return 0;
    }
    
    public final void advance()
    {
        if(sprite != null)
            sprite.previousFrame();
        // stepIndex stops at pathX.length, and reaching that value triggers the arrival block.
        stepIndex++;
        
        if (stepIndex >= pathX.length)
            stepIndex = pathX.length;

        // Puffs appear at step 1 and every third step, excluding the last point; with 10 points
        // they fall on steps 1, 3 and 6.
        if(trailEffect != -1 && stepIndex < pathX.length - 1)
        {
            if((stepIndex % 3) == 0 || stepIndex == 1) { Effects.addEffectToWorld(20, pathX[stepIndex], pathY[stepIndex]); }
        }

        if (stepIndex == pathX.length)
        {
            if(amount > 0)
            {
                MainCanvas.playScreen.addMessage(new StringBuffer("- ").append(amount).toString(), 0, targetX, targetY, -1, 2);
            }
            
            // dir2 0 places a world explosion 20 above the aim point using hitDamage as its effect
            // value; any other dir2 shows hitDamage as a UI effect id.
            if(dir2 == 0)
            {
                Sprites hitExplosion = new Sprites(targetX, targetY - 20, hitDamage, (byte)0);
                Effects.addToWorld(hitExplosion);
            }
            else
            {
                Effects.addEffectToUi(hitDamage, targetX, targetY);
            }
            
            if(targetPlayer.getHp() <= 0L)
            {
                // A target with no hp left goes to Unit.applyTo with the source's x, or -1 when
                // there is no source.
                Unit.applyTo(targetPlayer, source != null ? source.x : -1);
            }
            else
            {
                targetPlayer.onHit(source);
            }
            
            finished = true;
        }
    }
}

/*
 * Moves a monster sprite around the play area using a state machine that update() advances once
 * per call. State 0 idles or drifts at random. State 1 walks a queue of waypoints dropped behind
 * the followed entity. State 2 closes on a target list and resolves a hit on each target. State 3
 * walks straight at the followed entity, state 4 stands still, and state 6 takes a single step
 * toward the player. The fields y and z hold the on-screen position. The field x is copied from
 * the followed entity. The moving states store a destination in goalX and goalY before calling
 * moveTowardGoal(), which rewrites the shared direction, facing and facing2 fields. Drawing looks
 * up the template by monster id on every call and uses the first EffectData in its monster list.
 * setTargets() or wake() enters state 2, and tick() also forces it on every 200th game tick.
 */
package unnamed;

import code.main.MainCanvas;

public final class Chaser extends Unit
{
    /**
     * wandering is 1 while a random drift runs in state 0 and 0 while standing; lastState is
     * copied from state at the end of update().
     */
    private byte state, wandering, lastState;
    /**
     * ticks counts updates since the last stand/drift switch and is compared with maxIdleTicks;
     * stuckTicks counts updateChase() calls and fires the hit on the seventh; dx and dy are a
     * per-update drift added to y and z outside state 2; sway and swayStep form the back-and-forth
     * counter in moveTowardGoal(); playerX/playerY and targetX/targetY both mirror the followed
     * entity's position.
     */
    private int lastTargetX, lastTargetY, targetX, stuckTicks, targetY,
                ticks, maxIdleTicks, dx, dy, playerX, playerY, chaseRange,
                sway, swayStep = 6, stepSize, monsterId;
    /**
     * sightRange is the distance at which updateChase() stops walking and starts the attack count;
     * anger rises while walking and attacking, falls by 3 per update() otherwise, and draw()
     * passes it to EffectData.draw().
     */
    private short sightRange, anger;
    /**
     * animTick cycles 0, 1, 2, advancing every second game tick; animSet picks the animation row
     * (0 standing, 2 moving, with 3 substituted while attacking in state 2); variant selects which
     * hit outcome updateChase() produces.
     */
    private byte animTick, animSet, variant;
    /**
     * Positions recorded from the followed entity in state 1, consumed from index 0.
     */
    private ItemList waypoints = new ItemList((byte) 0);
    /**
     * Entities hit in state 2; levels is indexed in step with it, so levels[i] is the number shown
     * for targets.get(i) and needs at least as many entries.
     */
    private ItemList targets = new ItemList();
    private int[] levels;
    /**
     * The entity followed in states 1, 3 and 4; it is null for units built with the id-only
     * constructor, which makes state 0 take the player-distance branch instead.
     */
    private Entity target;
    private boolean attacking;
    /**
     * facing is the sprite row 0 or 1, facing2 is 2 when the last move was toward larger y
     * (direction 3) and 0 otherwise, and frame indexes the current animation's frames.
     */
    private byte facing = 0, facing2 = 0, frame;
    /**
     * goalX and goalY are the destination moveTowardGoal() steps toward, also used by update() to
     * pop reached waypoints; idleCount counts state-1 updates that found no waypoints.
     */
    private int goalX, goalY, idleCount;
    
    static
    {
        // Runs once, when the class is first initialised.
        new Preloader();
        byte[] order = {2, 1, 0, 2, 0, 1};
    }
    
    /**
     * Places the unit on the given entity's position and follows it; moveStep is one less than
     * that entity's speed, so a speed of 4 gives steps of 3.
     */
    public Chaser(Entity awareness, int monsterId)
    {
        this.monsterId = monsterId;
        target = awareness;
        playerX = awareness.y;
        playerY = awareness.z;
        y = awareness.y;
        z = awareness.z;
        lastTargetX = awareness.y;
        lastTargetY = awareness.z;
        chaseRange = 48;
        direction = 0;
        stepSize = 4;
        moveStep = (short)(awareness.getSpeed() - 1);
        state = 0;
        wandering = 0;
        animSet = 0;
        sightRange = 30;
        // Each unit gets its own limit between 200 and 250 updates: a drift stops after it, and
        // standing ends after half of it.
        maxIdleTicks = Constants.randomRange(200, 250);
        super.radius = 12;
        // x is copied from the entity, but isInSameArea() compares the entity's x, not this one.
        x = awareness.x;
    }
    
    /**
     * Builds a unit with no followed entity; chaseRange stays 0, and without a target state 0 can
     * only move on to state 6.
     */
    public Chaser(int monsterId)
    {
        this.monsterId = monsterId;
        direction = 0;
        state = 0;
        wandering = 0;
        animSet = 0;
        sightRange = 30;
        maxIdleTicks = Constants.randomRange(200, 250);
        super.radius = 12;
    }
    
    /**
     * Draws the monster at the given point instead of its own y and z, with the same frame choice
     * as draw(). It returns at once when the cache has no template for the id or the template has
     * no monsters, and any exception silently ends the rest of the drawing.
     */
    public final void drawAt(ScaledGraphics g, int x, int y)
    {
        ItemList ml = new ItemList();
        MonsterTemplate mt;
		
		// The cache key is the id as a decimal string, e.g. monster 17 is looked up as "17".
		if((mt = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(monsterId).toString())) != null)
        {
            ml = mt.getMonsters();
        }
        
		if(ml.size() == 0) return;
        
		try
        {
            EffectData ed = null;
            
			if((ed = (EffectData)ml.get(0)) != null)
            {
                byte anim = animSet;
                // Attack row 3 replaces animSet only while attacking in state 2; advanceFrame()
                // makes the same choice, so frame stays within that row's length.
                if(this.state == 2 && attacking) { anim = 3; }
                byte flipped = ed.flags;
                // offsets[0] and offsets[1] shift the base image drawn below, horizontally and
                // vertically.
                byte[] offsets = ed.getFrameBytes(ed.getSpriteValue(frame, anim, facing));
                
				if(isCollidable())
                {
                    if(noEffectsE())
                    {
                        int drawX = x + offsets[0];
                        int drawY = y + offsets[1];
                        g.drawScaledImage(GameScreen.bImages[flipped], drawX, drawY, 0);
                    }
                }
                else
                {
                    // Non-collidable sprites are skipped while hidden, and otherwise drawn raised
                    // by the unit's height.
                    if(!hidden)
                    {
                        if(noEffectsE())
                        {
                            int drawX = x + offsets[0];
                            int drawY = y - super.height;
                            drawY += offsets[1];
                            g.drawScaledImage(GameScreen.bImages[flipped], drawX, drawY, 0);
                        }
                    }
                }
                drawEffectsScrolled(g, getLift());
                MonsterTemplate m;
                if((m = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(monsterId).toString())) != null)
                {
                    // The frame size is stored on the first draw that finds it unset and kept
                    // afterwards.
                    if (super.frameWidth == 0 || super.frameHeight == 0)
                    {
                        super.frameWidth = ed.getWidth();
                        super.frameHeight = ed.getHeight();
                    }
                    // Passes the collidable flag as the last argument, where draw() passes anger.
                    ed.draw(g, ed.getSpriteValue(frame, anim, facing), x, y, facing2, m.getIcon(), isCollidable());
                }
            }
            drawEffects(g, getLift());
        }
        catch (Exception e) { }
              
    }

    /**
     * Draws the monster at its own position, y horizontal and z vertical, with the same template
     * lookup and frame selection as drawAt().
     */
    public final void draw(ScaledGraphics g)
    {
        ItemList ml = new ItemList();
        MonsterTemplate mt;
		
		if((mt = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(monsterId).toString())) != null)
        {
            ml = mt.getMonsters();
        }
        
		if(ml.size() == 0) return;
        
		try
        {
            EffectData ed = null;
            
			if((ed = (EffectData)ml.get(0)) != null)
            {
                byte anim = animSet;
                if(this.state == 2 && attacking) { anim = 3; }
                byte flipped = ed.flags;
                byte[] offsets = ed.getFrameBytes(ed.getSpriteValue(frame, anim, facing));
                
				if(isCollidable())
                {
                    if(noEffectsE())
                    {
                        // These locals shadow the fields: y here still reads the field, because
                        // the local y is only declared on the next line.
                        int x = y + offsets[0];
                        int y = z + offsets[1];
                        g.drawScaledImage(GameScreen.bImages[flipped], x, y, 0);
                    }
                }
                else
                {
                    if(!hidden)
                    {
                        if(noEffectsE())
                        {
                            int x = y + offsets[0];
                            // Non-collidable sprites are raised by the unit's height above z.
                            int y = z - super.height;
                            y += offsets[1];
                            g.drawScaledImage(GameScreen.bImages[flipped], x, y, 0);
                        }
                    }
                }
                drawEffectsScrolled(g, getLift());
                MonsterTemplate m;
                if((m = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(monsterId).toString())) != null)
                {
                    if (super.frameWidth == 0 || super.frameHeight == 0)
                    {
                        super.frameWidth = ed.getWidth();
                        super.frameHeight = ed.getHeight();
                    }
                    ed.draw(g, ed.getSpriteValue(frame, anim, facing), y, z, facing2, m.getIcon(), anger);
                }
            }
            drawEffects(g, getLift()); 
        }
        catch (Exception e) { }
	}
    
    /**
     * True when the template's first EffectData has a topExtent of -5 or less. The lookup is
     * repeated on each call, and updateChase() and both draw methods call this several times per
     * update.
     */
    private boolean isCollidable()
    {
        ItemList ml = new ItemList();
        MonsterTemplate mt;
		
		if((mt = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(monsterId).toString())) != null)
        {
            ml = mt.getMonsters();
        }
        
        EffectData ed;
        if((ed = (EffectData)ml.get(0)) != null)
        {
            if(ed.topExtent <= -5) { return true; }
        }
        
        return false;
    }
    
    /**
     * Sets facing to 1 when the goal lies above (z greater than newY), then directions 0 and 1
     * overwrite it with 0 and 1. Since moveTowardGoal() updates direction, calling this first
     * means it reads the direction left by the previous step.
     */
    private void updateFacing(int newX, int newY)
    {
        facing = (byte)((z > newY) ? 1 : 0);
 
        facing2 = ((y - newX) > 0) ? (byte)0 : (byte)2;
      
        // facing2 ends up depending only on direction: 2 for direction 3, otherwise 0.
        facing2 = 0;
        if(direction == 3) { facing2 = 2;}
        else if(direction != 2)
        {
            if(direction == 0) { facing = 0; }
            else if(direction == 1) { facing = 1; }
        }
    }
    
    /**
     * Steps one axis per call, horizontal first: y moves by moveStep until it reaches goalX, and
     * only then does z move toward goalY. A coordinate snaps onto the goal once within one step.
     * With moveStep 4, y = 100 and goalX = 103, y becomes 103 at once, and the same call moves z
     * instead. direction records the move: 3 for growing y, 2 for shrinking y, 1 for shrinking z,
     * 0 for growing z.
     */
    public void moveTowardGoal()
    {
        int distX = Math.abs(y - goalX);
        int distY = Math.abs(z - goalY);
        
        if (distX <= moveStep)
        {
            y = (short)goalX;
        }
        // The z snap uses a strict comparison, so a gap of exactly moveStep is covered by the
        // normal step below, which lands on the goal all the same.
        if (distY < moveStep)
        {
            z = (short)goalY;
        }
        if (y < goalX)
        {
            y += moveStep;
            direction = 3;
        }
        else if (y > goalX)
        {
            y -= moveStep;
            direction = 2;
        }
        else if (z > goalY)
        {
            z -= moveStep;
            direction = 1;
        }
        else if (z < goalY)
        {
            direction = 0;
            z += moveStep;
        }
        
        // Here facing follows the drift velocity dy rather than the goal, and directions 0 and 1
        // then override it.
        facing = (byte)((dy > 0) ? 1 : 0);
        
        facing2 = ((dx > 0) ? (byte) 0 : (byte) 2);
      
        facing2 = 0;
        if(direction == 3) { facing2 = 2;}
        else if(direction != 2)
        {
            if(direction == 0) { facing = 0; }
            else if(direction == 1) { facing = 1; }
        }
        
        // Sways left and right within +-48 while the target stands still
        if(state != 3 && target != null)
        {
            // Runs only while the target's action state is 0 or 1, and overrides the direction
            // chosen above; only direction changes here, not y or z.
            if(target.getActionState() == 1 || target.getActionState() == 0)
            {
                sway += swayStep;
                if(swayStep > 0) { direction = 3; }
                if(swayStep < 0) { direction = 2; }
                // Starting from 0 with swayStep 6, sway climbs 6, 12 ... 42 and flips because 42 +
                // 6 reaches 48. It then falls to -48 before flipping again, since -42 - 6 is not
                // below -48, so it spans -48 to 42.
                if ((sway + swayStep >= 48 && swayStep > 0) || ((sway + swayStep < -48) && swayStep < 0))
                {
                    swayStep = -swayStep;
                }
            }
        }
    }
    
    /**
     * Runs state 2 once: walks toward the first target until within sightRange, then counts attack
     * updates in stuckTicks, and on the seventh resolves the hit on every target and moves to
     * state 4. Each of those updates keeps attacking true, so the walk test fails and the count
     * continues even if the target moves away.
     */
    private void updateChase()
    {
        // With no targets it still waits seven calls in the attacking pose before standing down to
        // state 4.
        if (targets == null || (targets != null && targets.size() <= 0))
        {
            stuckTicks++;
            attacking = true;
            if(stuckTicks > 6)
            {
                stuckTicks = 0;
                attacking = false;
                state = 4;
            }
            return;
        }
        
        Entity first = null;
        first = (Entity)targets.get(0);
        // A null first entry sends the unit to waypoint following instead.
        if(first == null)
        {
            state = 1;
            return;
        }
        // Distance is measured from the position offset by moveStep on both axes; only a living
        // target (hp above 0) draws the unit forward, while a dead one goes straight to the attack
        // count.
        if (MathUtil.distance(y + moveStep, z + moveStep, first.y, first.z) > sightRange && !attacking && first.getHp() > 0L)
        {
            goalX = first.y;
            goalY = first.z;
            updateFacing(goalX, goalY);
            moveTowardGoal();
            animSet = 2;
            // anger grows by 1 per walking update up to 40, and only for collidable sprites.
            if(anger < 40 && isCollidable()) { anger += 1; }
        }
        else
        {
            attacking = true;
        }
        
        if(attacking)
        {    
            // While attacking, anger jumps by 10 per update while below 50, so from 0 it reaches
            // 50 after five updates.
            if(anger < 50)
            {
                if(isCollidable()) { anger += 10; }
            }
            stuckTicks++;
            // stuckTicks is shared with the no-targets branch and reset here, so the next attack
            // starts its count from 0.
            if(stuckTicks > 6)
            {
                stuckTicks = 0;
                attacking = false;
                
                state = 4;
                Entity bb;
                for(int i = 0; i < targets.size();i++)
                {
                    bb = (Entity)targets.get(i);
                    if(bb == null) { continue; }
                    
                    // variant picks the outcome for each target: every case except 2 and 4 shows
                    // "- " plus levels[i] at the target, with the horizontal sign -1 when this
                    // unit has the larger y. Values outside 0 to 6 produce nothing besides the
                    // state change.
                    switch(variant)
                    {
                        case 0:
                            MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(levels[i]).toString(), 2, bb.y, bb.z, y > bb.y ? -1 : 1);
                            Effects.addEffectToUi(135, bb.y, bb.z);
                            break;
                        case 1:
                            MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(levels[i]).toString(), 2, bb.y, bb.z, y > bb.y ? -1 : 1);
                            Effects.addEffectToUi(135, bb.y, bb.z);
                            GameScreen.sendLink(this, bb);
                        break;
                        case 2:
                            GameScreen.queueHitEffect(20, this, bb, y, z, levels[i], -1);
                            break;
                        case 3:
                            // Case 3 plays its burst and effect 120 once, at this unit's own
                            // position, only while handling the first target.
                            if(i == 0)
                            {
                                Effects.addToUi(new LandingBurst(y, z));
                                Effects.addEffectToUi(120, y, z);
                            }
                            MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(levels[i]).toString(), 2, bb.y, bb.z, y > bb.y ? -1 : 1);
                            Effects.addEffectToUi(135, bb.y, bb.z);
                        break;
                        case 4:
                            SlideAnimation slide = new SlideAnimation(bb, levels[i]);
                            Effects.addToUi(slide);
                        break;
                        case 5:
                            TradeCommand wallMentor = new TradeCommand(bb);
                            Effects.addToUi(wallMentor);
                            MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(levels[i]).toString(), 2, bb.y, bb.z, y > bb.y ? -1 : 1);
                        break;
                        case 6:
                            // Case 6 links to the first target only, but shows the number for
                            // every target.
                            if(i == 0)
                            {
                                MainCanvas.playScreen.linkPieces(this, bb);
                                Effects.addEffectToUi(135, bb.y, bb.z);
                            }
                            MainCanvas.playScreen.addMessageFixed(new StringBuffer("- ").append(levels[i]).toString(), 2, bb.y, bb.z, y > bb.y ? -1 : 1);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Advances frame by one, wrapping at the frame count of the current animation row and facing;
     * with 4 frames it runs 0, 1, 2, 3, 0. The row choice matches draw(), so the index fits the
     * sprite that is drawn.
     */
    private void advanceFrame()
    {
        ItemList ml = new ItemList();
        MonsterTemplate mt;
		
		if((mt = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(monsterId).toString())) != null)
        {
            ml = mt.getMonsters();
        }
        
		if(ml.size() > 0)
        {
            EffectData ed;
            ed = (EffectData)ml.get(0);
            byte animToCheck = animSet;
            if(state == 2 && attacking) { animToCheck = 3; }
            frame = (byte)((frame + 1) % ed.getSprite(animToCheck, facing).data.length);
        }
    }
    
    /**
     * A reduced per-tick step: it cycles animTick, applies the drift outside state 2 and advances
     * the frame like update(), but skips the anger decay and the state machine, running only
     * updateChase() while in state 2. On each tick count divisible by 200 it forces state 2,
     * whatever the unit was doing.
     */
    public final void tick()
    {
        if(MainCanvas.tickCounter % 2 == 0) { animTick = (byte)((animTick + 1) % 3); }
        if(state != 2)
        {
            y += dx;
            z += dy;
        }
        
        advanceFrame();
        
        if(MainCanvas.tickCounter % 200 == 0)
        {
            state = 2;
        }
        if(state == 2)
        {
            updateChase();
        }
    }
    
	/**
	 * Decays anger, applies drift and animation, refreshes the followed entity's position, then
	 * runs one step of the current state; any exception silently ends the update.
	 */
	public final void update()
	{
        try
        {
            if(!attacking && anger > 0)
            {
                // Decay clamps at zero: anger 50 falls to 47, 44 ... 2, then 0.
                anger -= 3;
                if(anger < 0) { anger = 0; }
            }
            if(MainCanvas.tickCounter % 2 == 0) { animTick = (byte)((animTick + 1) % 3); }
            if(state != 2)
            {
                y += dx;
                z += dy;
            }
            
            advanceFrame();
            
            if(target != null)
            {
                // A waypoint is popped whenever the unit is within 10 of goalX and goalY, in every
                // state; in state 1 the goal is the front waypoint, so reaching it exposes the
                // next one.
                if(MathUtil.distance(y, z, goalX, goalY) <= 10)
                {
                    waypoints.removeAt(0);
                }
                playerX = target.y;
                playerY = target.z;
                targetX = target.y;
                targetY = target.z;
            }
            
            ticks++;
            switch(state)
            {
                case 0:                    
                    stepSize = 1;
                    // A drift ends after maxIdleTicks updates, on a 1-in-16 chance each update, or
                    // once the next drift step would land chaseRange or more from the followed
                    // entity.
                    if(wandering == 1)
                    {
                        if(ticks > maxIdleTicks || Constants.randomBelow(16) == 0 || MathUtil.distance(y + dx, z + dy, playerX, playerY) >= chaseRange)
                        {
                            ticks = 0;
                            
                            wandering = 0;
                            animSet = 0;
                            dy = dx = 0;
                        }
                    }
                    else
                    {
                        if(wandering == 0)
                        {
                            dy = dx = 0;
                            // Standing ends after half of maxIdleTicks, e.g. 112 updates for a
                            // limit of 225, or on a 1-in-12 chance per update.
                            if(ticks > (maxIdleTicks / 2) || Constants.randomBelow(12) == 0)
                            {
                                ticks = 0;
                                
                                wandering = 1;
                                animSet = 2;
    
                                direction = (short)Constants.randomBelow(4);
    
                                // With stepSize 1, the speed along the chosen axis drops to 0 when
                                // the cross-axis speed exceeds 1; direction 2 with randomSteps 3
                                // gives dx = 0 and dy = 3.
                                int pxs = stepSize;
                                int randomSteps = Constants.randomRange(1, 3);
                                if (MathUtil.abs(randomSteps) > 1)
                                    pxs--;
                                
                                switch (direction)
                                {
                                    case 0:
                                        dy = pxs;
                                        dx = randomSteps;
                                        break;
                                    case 1:
                                        dy = -pxs;
                                        dx = randomSteps;
                                        break;
                                    case 2:
                                        dy = randomSteps;
                                        dx = -pxs;
                                        break;
                                    case 3:
                                        dy = randomSteps;
                                        dx = pxs;
                                        break;
                                }
                                
                                // When the drift has no horizontal speed, a 1-in-3 chance cancels
                                // it and goes back to standing.
                                if(dx == 0 && Constants.randomBelow(3) == 0)
                                {
                                    ticks = 0;
                                    state = 0;
                                    dy = dx = 0;
                                    animSet = 0;
                                }
                                
                                // direction is reset from the sign of dx, so it always ends as 2
                                // or 3 and the direction-0/1 facing overrides below do not apply;
                                // facing is 1 when dy is positive.
                                if(dx > 0) { direction = 3; }
                                else { direction = 2; }
                                facing = (byte)((dy > 0) ? 1 : 0);
                                facing2 = ((dx > 0) ? (byte)0 : (byte)2);
                                facing2 = 0;
                                
                                if(direction == 3) { facing2 = 2; }
                                else if(direction != 2)
                                {
                                    if(direction == 0) { facing = 0; }
                                    else if(direction == 1) { facing = 1; }
                                }
                                
                                animSet = 2;
                            }
                        }
                    }
                    
                    // With a followed entity, follow mode 1 switches to waypoints beyond 40, and
                    // follow mode 0 switches to direct pursuit beyond twice chaseRange (96 with
                    // the default 48).
                    if(target != null)
                    {
                        if(target.getFollowMode() == 1 && MathUtil.distance(y, z, targetX, targetY) > 40)
                            state = 1;
                        
                        if(target.getFollowMode() == 0 && MathUtil.distance(y, z, targetX, targetY) > (chaseRange << 1))
                            state = 3;
                    }
                    else
                    {
                        // Without one, a player more than 40 and under 80 away has a 1-in-6 chance
                        // per update to trigger the one-update approach.
                        int dist;
                        if((dist = MathUtil.distance(y, z, GameScreen.player.y, GameScreen.player.z)) < 80 && dist > 40)
                        {
                            if(Constants.randomBelow(6) == 0) { state = 6; }
                        }
                    }

                    break;
                // Follows the entity's trail: a new waypoint is queued each time the entity gets
                // more than 40 from where the last one was dropped, and the unit walks to the
                // front waypoint.
                case 1:
                    animSet = 2;
                    stepSize = target.getSpeed();
                    
                    wandering = 1;
                    
                    if(waypoints.size() <= 0)
                    {
                        // idleCount is only ever increased, so once more than 20 empty updates
                        // have happened in total, each later empty update returns to state 0 at
                        // once.
                        idleCount++;
                        if(idleCount > 20)
                        {
                            state = 0;
                        }
                    }
                    
                    if(MathUtil.distance(lastTargetX, lastTargetY, targetX, targetY) > 40)
                    {
                        FloatingText pos = new FloatingText(targetX, targetY);
                        lastTargetX = targetX;
                        lastTargetY = targetY;
                        waypoints.add(pos);
                    }
                    else
                    {
                        // If the entity has not moved far but the unit is already within 40 of the
                        // followed position, the trail is dropped and the unit holds in state 4.
                        if(MathUtil.distance(y, z, playerX, playerY) < 40)
                        {
                            waypoints.clear();
                            state = 4;
                        }
                    }
                    
                    if(waypoints.get(0) != null)
                    {
                        goalX = ((FloatingText) waypoints.get(0)).x;
                        goalY = ((FloatingText) waypoints.get(0)).y;

                        updateFacing(goalX, goalY);
                        moveTowardGoal();
                    }
                    
                    break;
                case 2:
                    updateChase();
                    break;
                // Walks straight at the entity's live position; within 40 it returns to state 0
                // unless the entity's follow mode is 2.
                case 3:
                    stepSize = target.getSpeed();
                    goalX = target.y;
                    goalY = target.z;
                    
                    updateFacing(goalX, goalY);
                    moveTowardGoal();
                    
                    if(MathUtil.distance(y, z, playerX, playerY) < 40 && target.getFollowMode() != 2)
                    {
                        state = 0;
                    }
                    
                    animSet = 2;
                    break;
                // Holds still: follow mode 0 returns to idling, and follow mode 1 resumes waypoint
                // following once the entity is more than 40 away, both with an emptied trail.
                case 4:
                    animSet = 0;
                    dy = dx = 0;
                    wandering = 1;
                    if(target != null)
                    {
                        if(target.getFollowMode() == 0)
                        {
                            waypoints.clear();
                            state = 0;
                            break;
                        }
                        if(target.getFollowMode() == 1 && MathUtil.distance(y, z, playerX, playerY) > 40)
                        {
                            waypoints.clear();
                            state = 1;
                        }
                    }
                    break;
                // state is set back to 0 before the step, so this approach lasts one update.
                case 6:
                    stepSize = 3;
                    state = 0;
                    // The goal is the player's position, and no updateFacing() call precedes the
                    // step, so facing comes from the drift and direction alone.
                    goalX = GameScreen.player.y;
                    goalY = GameScreen.player.z;
                    moveTowardGoal();
                    
                    if(MathUtil.distance(y, z, goalX, goalY) < 40)
                    {
                        state = 0;
                    }
                    break;
            }
        
            if (state == lastState) return;
            lastState = state;
        }
        catch (Exception e) { }
	}
    
    /**
     * Reports false unconditionally.
     */
    public final boolean isEnabled()
    {
        return false;
    }
    
    /**
     * Only enters state 2; the list and time passed in are not stored, so updateChase() works on
     * whatever setTargets() last supplied, or on the list created with the unit before that.
     */
    public final void wake(ItemList targets, int briefTime)
    {
        state = 2;
    }
    
    public final void setId(short id)
    {
        monsterId = id;
    }
    
    /**
     * Arms an attack pass: stores the targets with their parallel levels and the hit variant,
     * enters state 2 and resets anger.
     */
    public final void setTargets(byte variant, ItemList targets, int[] levels, short sightRange)
    {
        this.sightRange = sightRange;
        this.variant = variant;
        this.targets = targets;
        this.levels = levels;
        this.state = 2;
        anger = 0;
    }
    
    /**
     * Compares the followed entity's x with the player's, so it needs a unit built with a followed
     * entity.
     */
    public final boolean isInSameArea()
    {
        if(target.x == GameScreen.player.x)
            return true;
        else
            return false;
    }
    
    public final int getMonsterId()
    {
        return monsterId;
    }
}

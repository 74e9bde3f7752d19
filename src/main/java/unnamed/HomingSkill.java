/*
 * Runs one skill use by an owner actor against a list of targets, with a mode value of 0 to 18
 * picking the behaviour. The constructor copies the targets and calls initMode. For many modes,
 * initMode does all the work at once (queueing moves, trades, combat or status changes) and sets
 * ended; for the rest it seeds state for an animation. Each tick, update advances the mode's
 * motion or timing and sets the inherited finished flag on the first call after ended; draw
 * renders the mode's sprite or effect at x and y. Several modes move or disable the owner, so the
 * owner's position, jumpHeight and enabled state are shared with the game between ticks.
 */
package unnamed;

import code.main.MainCanvas;

/**
 * The position fields x and y, target, killed and the finished flag that update sets through super
 * are inherited, not declared here.
 */
public final class HomingSkill extends Actor2
{
    /**
     * Recomputed each moving tick as the gap from the skill to the target, with y aimed 5 above
     * the target.
     */
    private int dx; // delta x
    private int dy; // delta y
    /**
     * The actor that cast the skill; modes 0, 2, 4, 9 and 10 move it, lift it or switch its
     * enabled state.
     */
    private Actor owner;
    private int angle;
    /**
     * Step length per tick in modes 0, 2 and 3; rise and fall rate in mode 4; in mode 5, the
     * shrinking amount added to drift.
     */
    private int speed;
    /**
     * In mode 10, the vertical velocity, starting upward at -15; in mode 5, the value passed to
     * setDamage while it fades out.
     */
    private int fallSpeed;
    /**
     * Acceleration added to fallSpeed once mode 10 turns downward; in mode 5, the amount taken off
     * fallSpeed, growing by 5 each tick.
     */
    private int decay;
    /**
     * Mode 5 running value passed to setDamage; it grows by speed while below 80.
     */
    private int drift;
    /**
     * Animation row; cycles 0..3 in modes 0 and 3 and 0..1 in mode 4, and draw multiplies it by
     * the frame height.
     */
    private int frame;
    /**
     * Mode 4 counts landing ticks down from 10; mode 5 waits 3 ticks after launching before it
     * starts decaying.
     */
    private int lives;
    /**
     * Private copy, so the removals and duplicates made by the modes never touch the caller's
     * list.
     */
    private ItemList targets;
    private short spriteId;
    private byte mode; // selects which behaviour initMode, draw and update run
    /**
     * Mode 0 count of arrivals that still show a deduction; it is taken before duplicates are
     * added to targets.
     */
    private byte remaining;
    /**
     * Mode 10 sprite variant passed to drawImageRegion, read from frameSequence through
     * cycleIndex.
     */
    private int spriteIndex;
    private int cycleIndex;
    /**
     * Mode 0 position snapshots, taken once in initMode and consumed head first alongside targets.
     */
    private ItemList targetPoints = new ItemList();
    /**
     * Mode 0 point being homed on; when it is null the flight stops and the owner is restored.
     */
    private FloatingText currentPoint;
    /**
     * The four direction tables are indexed by owner.direction, so it must be 0..3; mode 1 reads
     * only the first four slot entries.
     */
    private static byte[] dirOffsetX = new byte[]{-02, 02, -8, 8};
    private static byte[] dirOffsetY = new byte[]{-10, -30, -10, -10};
    private static byte[] slotOffsetX = new byte[]{00, 20, 20, 00, 0, 20, 20, 20, 20};
    private static byte[] slotOffsetY = new byte[]{00, 00, 00, 20, 20, 20, 20, 20, 20};
    /**
     * One row per direction, giving the angle for each slot of the mode 1 moves; the loop reads
     * only the first four columns.
     */
    private static short[][] dirAngles = new short[][]
            {
                {90, 315, 225, 270, 315, 225, (short) 90, (short) 315, 225, 315, 225, 225},
                {270, 135, 45, 90, 135, 45, (short) 270, (short) 135, 45, 135, 45, 45},
                {180, 45, 315, 180, 45, 315, (short) 180, (short) 45, 315, 45, 315, 315},
                {00, 135, 225, 0, 135, 225, (short) 00, (short) 135, 225, 135, 225, 225}
            };
    /**
     * Mode 0 visual; update steps it back one frame each tick and draw places it at the skill's
     * position.
     */
    private SkillEffect effect;
    private int[] frameSequence = new int[]{0, 5, 3, 6}; // frame cycle
    /**
     * Position in kinds; it wraps to 0 after the last entry.
     */
    private int targetIndex;
    /**
     * Added in turn to a lone mode 0 target's x: -10, 0, 10, 0 sums to zero, so its x ends
     * unchanged.
     */
    private int[] spreadOffsets = new int[]{-10, 00, 10, 0};
    private int targetX;
    private int targetY;
    /**
     * Mode 2 ticks to wait after a strike before the next one.
     */
    private int cooldown;
    /**
     * Owner position saved when mode 0 starts and written back on each path that ends it.
     */
    private int startX;
    private int startY;
    /**
     * Mode 0 arrivals so far; the flight also ends once this exceeds maxHits, the number of queued
     * points.
     */
    private int hits;
    private int maxHits;
    /**
     * Mode 2 switch from striking in place to flying at the last target.
     */
    private boolean retargeted;
    /**
     * Second phase flag: mode 4's descent and mode 5's decay.
     */
    private boolean fading;
    /**
     * Separate from Actor2's finished; mode 4 uses it so the landing effect is added once.
     */
    private boolean finished;
    /**
     * Set when the skill is done; update turns it into the inherited finished flag on its next
     * call.
     */
    private boolean ended;
    /**
     * Per-arrival values for mode 0, cycled in order; a value of 0 sets killed when a deduction is
     * shown.
     */
    private int[] kinds;
    private int kind;
    /**
     * Private and never assigned in this class, so it stays 0 and mode 0 writes 0 through
     * setTimestamp.
     */
    private int timestamp;

    /**
     * Starts at the owner's position, copies each target entry into a fresh list, then lets
     * initMode set up the chosen mode; owner must not be null.
     */
    public HomingSkill(Actor owner, ItemList targets, byte mode)
    {
        this.x = owner.x;
        this.y = owner.y;
        this.owner = owner;
        this.targets = new ItemList();

        for (int i = 0; i < targets.size(); i++)
        {
            this.targets.add((Entity) targets.get(i));
        }

        this.mode = mode;
        initMode();
    }

    /**
     * Always mode 0, with kinds giving the value shown at each arrival, taken in order and
     * repeating.
     */
    public HomingSkill(Actor owner, ItemList targets, int[] kinds)
    {
        this.x = owner.x;
        this.y = owner.y;
        this.owner = owner;
        this.targets = new ItemList();

        for (int i = 0; i < targets.size(); i++)
        {
            this.targets.add((Entity) targets.get(i));
        }

        this.mode = 0;
        this.kinds = kinds;
        initMode();
    }

    /**
     * Chooses between finishing at once (setting ended) and preparing fields for update and draw.
     */
    private void initMode()
    {
        int i;

        switch (mode)
        {
            case 00:
                // Ends before any state is set, so the first update only marks the skill finished.
                if (!owner.canCast())
                {
                    this.ended = true;
                    return;
                }

                this.remaining = (byte) targets.size();
                this.startX = owner.x;
                this.startY = owner.y;
                effect = new SkillEffect(127);

                spriteId = 25;
                speed = 25;
                // The owner rides along with the projectile; each ending path in update enables it
                // again.
                owner.setEnabled(false);

                Entity entity;

                // With one target, the same entity is added four more times, so the list holds it
                // five times and it is struck five times in a row.
                if (targets.size() == 1 && (entity = (Entity) targets.get(0)) != null)
                {
                    for (i = 0; i < 4; i++)
                    {
                        entity.x += spreadOffsets[i];
                        targets.add(entity);
                    }
                }

                // With two targets A and B, the list becomes A, B, B, A, so the flight goes out
                // and back.
                if (targets.size() == 2)
                {
                    Entity entity1 = (Entity) targets.get(0);
                    Entity entity2 = (Entity) targets.get(1);

                    if (entity1 != null && entity2 != null)
                    {
                        targets.add(entity2);
                        targets.add(entity1);
                    }
                }

                // The head becomes the first target and point; each remaining non-null entry gets
                // a position snapshot in targetPoints.
                if ((entity = (Entity) targets.get(0)) != null)
                {
                    // first target
                    currentPoint = new FloatingText(entity.x, entity.y);
                    targetX = currentPoint.x;
                    targetY = currentPoint.y;
                    this.target = entity;
                    targets.remove(entity);
                }

                for (i = 0; i < targets.size(); i++)
                {
                    Entity entity1;

                    if ((entity1 = (Entity) targets.get(i)) != null)
                    {
                        FloatingText point = new FloatingText(entity1.x, entity1.y);
                        targetPoints.add(point);
                    }
                }

                // For A, B, B, A, the head is removed, leaving three points, so maxHits is 3.
                maxHits = targetPoints.size();
                break;
            // Queues four moves per target from slots around the skill, then ends. Example:
            // direction 0, slot 1 gives x-2+20, y-10+0 at angle 315.
            case 1:
            {
                int ax;
                int ay;

                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy = (Entity) targets.get(i);

                    for (int i2 = 0; i2 < 4; i2++)
                    {
                        ax = x + dirOffsetX[owner.direction] + slotOffsetX[i2];
                        ay = y + dirOffsetY[owner.direction] + slotOffsetY[i2];
                        GameScreen.queueMove(15, owner, enemy, ax, ay, 0, dirAngles[owner.direction][i2]);
                    }
                }

                ended = true;
            }

            break;

            case 2:
                // The unit selected on the play screen is used if it is in the list; otherwise the
                // list's head is used.
                if (MainCanvas.playScreen.selectedUnit != null)
                {
                    for (i = 0; i < targets.size(); i++)
                    {
                        Entity enemy;

                        if ((enemy = (Entity) targets.get(i)) != null && enemy.equals(MainCanvas.playScreen.selectedUnit))
                        {
                            target = enemy;
                            targetX = target.x;
                            targetY = target.y;
                            targets.remove(enemy);
                            break;
                        }
                    }
                }
                else if ((entity = (Entity) targets.get(0)) != null)
                {
                    target = entity;
                    targetX = target.x;
                    targetY = target.y;
                    targets.remove(entity);
                }

                if (target != null)
                {
                    // Puts the owner on the target's row, 80 px further from it. Example: target
                    // at 300, owner at 250 moves to 170 and faces direction 3.
                    owner.y = target.y;

                    if (target.x > owner.x)
                    {
                        owner.x -= 80;
                    }
                    else if (target.x <= owner.x)
                    {
                        owner.x += 80;
                    }

                    owner.direction = (short) (target.x > owner.x ? 3 : 2);      // # face target
                    // Lifts the owner; update mode 2 strikes only while jumpHeight is above 0.
                    owner.jumpHeight = 60;
                    speed = 20;
                }
                else
                {
                    this.ended = true; // no target, stop
                }

                break;
            case 3:
                // A homing sprite that hops from target to target; if no target is found, update
                // ends it on the first tick.
                spriteId = 18;
                speed = 20;

                if (MainCanvas.playScreen.selectedUnit != null)
                {
                    for (i = 0; i < targets.size(); i++)
                    {
                        Entity enemy;

                        if ((enemy = (Entity) targets.get(i)) != null && enemy.equals(MainCanvas.playScreen.selectedUnit))
                        {
                            target = enemy;
                            targetX = target.x;
                            targetY = target.y;
                            targets.remove(enemy);
                            break;
                        }
                    }
                }
                else if ((entity = (Entity) targets.get(0)) != null)
                {
                    target = entity;
                    targetX = target.x;
                    targetY = target.y;
                    targets.remove(entity);
                }

                break;
            case 4:
                // The owner is disabled for the whole bounce sequence and enabled again after the
                // last landing.
                owner.setEnabled(false);
                lives = 10;
                spriteId = 47;
                break;
            case 5:
                // Same choice of target as modes 2 and 3; the chosen target is added back so the
                // update loops treat it with the rest.
                if (MainCanvas.playScreen.selectedUnit != null)
                {
                    for (i = 0; i < targets.size(); i++)
                    {
                        Entity enemy;

                        if ((enemy = (Entity) targets.get(i)) != null && enemy.equals(MainCanvas.playScreen.selectedUnit))
                        {
                            target = enemy;
                            targets.remove(enemy);
                            break;
                        }
                    }
                }
                else if ((entity = (Entity) targets.get(0)) != null)
                {
                    target = entity;
                    targetX = target.x;
                    targetY = target.y;
                    targets.remove(entity);
                }

                if (target != null)
                {
                    targets.add(target);
                    owner.direction = MathUtil.directionTo(owner, target);
                }
                // Speed halves each tick (40, 20, 10, 5, 2, 1, 0), adding to drift, which starts
                // at 0.
                speed = 40;
                drift = 00;
                decay = 10;
                lives = 03;
                break;
            case 6:
                break;
            case 7:
                // Sends a trade from the owner to each non-null target and ends at once.
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        GameScreen.sendTrade(owner.x, owner.y, enemy.x, enemy.y, owner, enemy);
                    }
                }

                ended = true;
                break;
            case 8:
                // Selects and hits each target, adds one effect at the owner and ends.
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        GameScreen.sendSelect(enemy);
                        enemy.onHitBy(owner);
                    }
                }

                Effects.addEffectToUi(33, owner.x, owner.y);
                ended = true;
                break;
            case 9:
                // Hits each target with an effect at its position; if the last entry is non-null,
                // the owner is moved onto it.
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        Effects.addEffectWithTarget(enemy.x, enemy.y, owner);
                        enemy.onHitBy(owner);

                        if (i == targets.size() - 1)
                        {
                            owner.x = enemy.x;
                            owner.y = enemy.y;
                        }
                    }
                }

                owner.setEnabled(false);
                ended = true;
                break;
            case 10:
                // Places the sprite 38 px to one side of the owner, the side picked by whether the
                // random value is even.
                spriteId = 34;
                int offset = 38;
                
                if (Constants.randomRange(0, 10) % 2 == 0)
                {
                    offset = -38;
                }
                
                x = (short) (owner.x + offset);
                y = owner.y;
                // A negative fallSpeed moves y up first; decay 0 makes the first downward step 1.
                fallSpeed = -15;
                decay = 00;
                break;
            case 11:
                // Modes 11 to 17 each set one status code on every non-null target and end; only
                // the code differs.
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        enemy.setStatus(9);
                    }
                }

                ended = true;
                break;
            case 12:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        GameScreen.queueCombat(owner.x, owner.y, owner, enemy);
                    }
                }

                ended = true;
                break;
            case 13:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        enemy.setStatus(76);
                    }
                }

                ended = true;
                break;
            case 14:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        enemy.setStatus(11);
                    }
                }

                ended = true;
                break;
            case 15:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        enemy.setStatus(53);
                    }
                }

                ended = true;
                break;
            case 16:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        enemy.setStatus(13);
                    }
                }

                ended = true;
                break;
            case 17:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        enemy.setStatus(12);
                    }
                }

                ended = true;
                break;
            // Queues an action for each target at a point 200 px to its left.
            case 18:
                for (i = 0; i < targets.size(); i++)
                {
                    Entity enemy;

                    if ((enemy = (Entity) targets.get(i)) != null)
                    {
                        MainCanvas.playScreen.queueUnitAction(enemy.x - 200, enemy.y, enemy);
                    }
                }

                ended = true;
                break;
        }

    }

    /**
     * Only modes 0, 3, 4 and 10 draw anything; for the rest the switch is a no-op.
     */
    public final void draw(ScaledGraphics g)
    {
        try
        {
                switch (mode)
                {
                    case 0:
                        if (effect != null)
                        {
                            effect.drawAtOffset(g, x, y);
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        if (Sprites.getImage(spriteId) != null)
                        {
                            // The sheet's rows are frames: the source y is frame times the frame
                            // height, and the full frame width is used.
                            g.drawImageRegion(Sprites.getImage(spriteId), 0, frame * Sprites.getFrameHeight(spriteId),
                                    Sprites.getFrameWidth(spriteId), Sprites.getFrameHeight(spriteId), 0, x, y, 3);
                        }

                        break;

                    case 4:
                        // Draws only while the owner is airborne, lifted by its jumpHeight.
                        if (owner.jumpHeight > 0)
                        {
                            if (Sprites.getImage(spriteId) != null)
                            {
                                g.drawImageRegion(Sprites.getImage(spriteId), 0, frame * Sprites.getFrameHeight(spriteId),
                                        Sprites.getFrameWidth(spriteId), Sprites.getFrameHeight(spriteId), 0, x, y - owner.jumpHeight, 3);
                            }
                        }

                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                        break;
                    case 9:
                        break;
                    case 10:
                        if (Sprites.getImage(spriteId) != null)
                        {
                            // Unlike modes 3 and 4, this passes spriteIndex in place of 0, so the
                            // sprite follows frameSequence.
                            g.drawImageRegion(Sprites.getImage(spriteId), 0, frame * Sprites.getFrameHeight(spriteId),
                                    Sprites.getFrameWidth(spriteId), Sprites.getFrameHeight(spriteId), spriteIndex, x, y, 3);
                        }

                        break;
                    case 11:
                        break;
                    case 12:
                        break;
                    case 13:
                        break;
                    case 14:
                        break;
                    case 15:
                        break;
                    case 16:
                        break;
                    case 17:
                        break;
                    case 18:
                        break;
                }
            }
        
        catch (Exception e)
        {
            // Prints the mode and the effect type (0 when there is no effect) with the stack
            // trace, so a drawing error stays inside this call.
            System.out.println("LOI SKILL new_effect_skill: " + mode + " >> " + ((effect != null) ? effect.effectType : 0));
            e.printStackTrace();
        }
    }

    public final void update()
    {
        // Modes that finished in initMode are marked finished on their first update.
        if (this.ended)
        {
            super.finished = true;
            return;
        }

        switch (this.mode)
        {
            case 0:
                short copyX;
                short copyY;
                short deltaX;
                short deltaY;
                boolean reachedX;
                boolean reachedY;

                if (this.effect != null)
                {
                    // The effect animation runs backward, one frame per tick.
                    this.effect.previousFrame();
                }

                // With no point to fly to, the owner is put back and enabled again; the null
                // checks below skip the rest of the tick.
                if (this.currentPoint == null)
                {
                    this.ended = true;
                    owner.x = (short) startX;
                    owner.y = (short) startY;
                    owner.action = 0;
                    owner.setEnabled(true);
                }

                this.frame++;

                if (this.frame > 3)
                {
                    this.frame = 0;
                }

                if (this.currentPoint != null)
                {
                    targetX = this.currentPoint.x;
                    targetY = this.currentPoint.y;
                    this.dx = (short) (targetX - this.x);
                    // The heading aims 5 px above targetY, but arrival compares with targetY
                    // itself, and the snap lands exactly on it.
                    this.dy = (short) (targetY - 5 - this.y);
                    this.angle = (short) MathUtil.angle(this.dx, this.dy);
                    // fixed-point step of length speed along the angle
                    copyX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
                    // With a cos value of 1024, speed 25 gives 25*1024>>10 = 25 px along x.
                    copyY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
                    this.x += copyX;
                    this.y += copyY;
                    
                    // The owner moves by the same step, so it travels with the projectile until
                    // the end restores startX and startY.
                    this.owner.x += copyX;
                    this.owner.y += copyY;

                    deltaX = (short) Math.abs(this.x - targetX);
                    deltaY = (short) Math.abs(this.y - targetY);
                    reachedX = false;
                    reachedY = false;

                    // copyX/copyY are signed, so their magnitudes are compared with the absolute
                    // gap; arrival on an axis is reached once the gap is within one step.
                    if (deltaX <= Math.abs(copyX))
                    {
                        // Example: x 90, targetX 100, step 25 moves x to 115; the gap of 15 is
                        // within 25, so x snaps to 100.
                        this.x = (short) targetX;
                        reachedX = true;
                    }

                    if (deltaY <= Math.abs(copyY))
                    {
                        this.y = (short) targetY;
                        reachedY = true;
                    }

                    if (reachedX && reachedY)
                    {
                        this.hits++;
                        this.x = (short) targetX;
                        this.y = (short) targetY;

                        if (kinds != null && kinds.length > 0)
                        {
                            // With three kinds, arrivals take indices 0, 1, 2, 0 and so on.
                            this.kind = kinds[targetIndex];

                            targetIndex++;
                            if (targetIndex > kinds.length - 1)
                            {
                                targetIndex = 0;
                            }
                        }
                        
                        Effects.addEffectToUi(59, targetX, targetY);

                        // A target whose timestamp is 0 or less takes the owner's attack;
                        // otherwise only its timestamp is overwritten.
                        if (target.getTimestamp() <= 0)
                        {
                            Unit.applyTo(target, owner.attack);
                        }
                        else
                        {
                            target.setTimestamp(this.timestamp);
                        }

                        // Only the first remaining arrivals show a deduction; with the byte-mode
                        // constructor kinds is null, kind stays 0, and killed is set.
                        if (remaining > 0)
                        {
                            if (this.kind == 0)
                            {
                                killed = true;
                            }
                            
                            Actor2.showDeduction(this.kind, targetX, targetY - 10);
                            remaining--;
                        }

                        // The next target and point are both taken from the head and removed,
                        // keeping the two lists in step.
                        if (targets.size() > 0)
                        {
                            currentPoint = null;
                            target = null;
                            this.target = (Entity) targets.get(0);
                            this.currentPoint = (FloatingText) targetPoints.get(0);

                            if (this.currentPoint != null)
                            {
                                this.targetX = currentPoint.x;
                                this.targetY = currentPoint.y;
                            }

                            this.targets.removeAt(0);
                            this.targetPoints.removeAt(0);
                        }
                        else
                        {
                            // Last arrival: the owner returns to its start, and both lists are
                            // released.
                            this.ended = true;
                            owner.x = (short) startX;
                            owner.y = (short) startY;
                            owner.action = 0;
                            target = null;
                            this.currentPoint = null;
                            owner.setEnabled(true);
                            targetPoints = null;
                            targets = null;
                        }
                    }
                }

                // A second stop on the arrival count, running the same restore as the path above.
                if (hits > maxHits)
                {
                    this.ended = true;
                    owner.x = (short) startX;
                    owner.y = (short) startY;
                    owner.action = 0;
                    target = null;
                    this.currentPoint = null;
                    owner.setEnabled(true);
                    targetPoints = null;
                    targets = null;
                }

                break;
            
            case 1: //static, doesn't move
                return;
            case 2:
                if (target == null)
                {
                    // The owner is dropped back to the ground whenever mode 2 has no target.
                    owner.jumpHeight = 0;
                    this.ended = true;
                    break;
                }

                if (this.cooldown > 0)
                {
                    this.cooldown--;
                }

                // Strikes happen while the owner is airborne, the cooldown has run out and the
                // flight to the last target has not begun.
                if (owner.jumpHeight > 0 && this.cooldown <= 0 && !this.retargeted)
                {
                    if (owner.action != 7)
                    {
                        // Switches the owner into action 7 once; owner.state is not advanced here,
                        // so the code waits for it to reach 2.
                        owner.action = 7;
                        owner.state = 0;
                    }

                    if (owner.state == 0)
                    {
                        GameScreen.drawStatusIcons(owner.direction, owner.stance, owner);
                    }

                    if (owner.state == 2)
                    {
                        // The hit is queued at the owner's raised position, 40 px up plus its
                        // jumpHeight.
                        GameScreen.queueHitEffect(0, owner, target, owner.x, owner.y - 40 - owner.jumpHeight, 0, 18);
                        owner.state = 0;
                        
                        // With more than one target left, the head becomes the next target and
                        // there are 5 ticks before the next strike.
                        if (targets.size() > 1)
                        {
                            this.target = null;
                            this.target = (Entity) targets.get(0);
                            this.targetX = this.target.x;
                            this.targetY = this.target.y;
                            targets.removeAt(0);
                            this.cooldown = 5;
                        }
                        
                        else if (targets.size() <= 1)
                        {
                            this.target = null;
                            // With one entry left, it becomes the final target, and the flight
                            // below starts toward it.
                            this.target = (Entity) targets.get(0);

                            if (target != null)
                            {
                                this.targetX = this.target.x;
                                this.targetY = this.target.y;
                                targets.removeAt(0);
                                this.retargeted = true;
                            }
                        }
                    }
                }

                // Follows the last target's live position; the owner moves with the skill and
                // sinks by the size of each vertical step.
                if (this.retargeted && target != null)
                {
                    this.targetX = target.x;
                    this.targetY = target.y;
                    this.dx = (short) (targetX - this.x);
                    this.dy = (short) (targetY - 5 - this.y);
                    this.angle = (short) MathUtil.angle(this.dx, this.dy);
                    copyX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
                    copyY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
                    owner.x += copyX;
                    owner.y += copyY;
                    this.x += copyX;
                    this.y += copyY;

                    if (owner.jumpHeight > 0)
                    {
                        // Example: jumpHeight 60 and a vertical step of -15 leave it at 45.
                        owner.jumpHeight -= MathUtil.abs(copyY);
                    }

                    if (owner.jumpHeight < 0)
                    {
                        owner.jumpHeight = 0;
                    }

                    owner.direction = MathUtil.directionTo(owner, target);
                    // Arrival is tested on the skill's own x and y, which began at the owner's
                    // position before initMode shifted it 80 px; on arrival the owner is snapped
                    // onto the target.
                    deltaX = (short) Math.abs(this.x - this.targetX);
                    deltaY = (short) Math.abs(this.y - this.targetY);
                    reachedX = false;
                    reachedY = false;

                    if (deltaX <= Math.abs(copyX))
                    {
                        this.x = (short) this.targetX;
                        reachedX = true;
                    }

                    if (deltaY <= Math.abs(copyY))
                    {
                        this.y = (short) this.targetY;
                        reachedY = true;
                    }

                    if (reachedX && reachedY)
                    {
                        this.x = (short) this.targetX;
                        this.y = (short) this.targetY;
                        owner.x = (short) this.targetX;
                        owner.y = (short) this.targetY;
                        // The impact effect is raised by half the target's height, to its middle.
                        Effects.addEffectToUi(55, this.targetX, this.targetY - target.getHeight() / 2);
                        this.ended = true;
                        owner.jumpHeight = 0;
                        return;
                    }
                }

                break;
            case 3:
                this.frame++;

                if (this.frame > 3)
                {
                    this.frame = 0;
                }

                if (this.target == null)
                {
                    this.ended = true;
                    break;
                }

                if (target != null)
                {
                    // The target is re-read each tick, so the sprite tracks a moving target.
                    this.targetX = this.target.x;
                    this.targetY = this.target.y;
                }

                this.dx = (short) (targetX - this.x);
                this.dy = (short) (targetY - 5 - this.y);
                this.angle = (short) MathUtil.angle(this.dx, this.dy);
                copyX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
                copyY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
                this.x += copyX;
                this.y += copyY;
                deltaX = (short) Math.abs(this.x - this.targetX);
                deltaY = (short) Math.abs(this.y - this.targetY);
                reachedX = false;
                reachedY = false;

                if (deltaX <= Math.abs(copyX))
                {
                    this.x = (short) this.targetX;
                    reachedX = true;
                }

                if (deltaY <= Math.abs(copyY))
                {
                    this.y = (short) this.targetY;
                    reachedY = true;
                }

                if (reachedX && reachedY)
                {
                    this.x = (short) this.targetX;
                    this.y = (short) this.targetY;
                    // On each hit an effect is added at the target's middle; the next target is
                    // taken from the head, and the skill ends when the list is empty.
                    Effects.addEffectToUi(54, targetX, targetY - target.getHeight() / 2);

                    if (targets.size() > 0)
                    {
                        this.target = null;
                        this.target = (Entity) targets.get(0);
                        this.targetX = this.target.x;
                        this.targetY = this.target.y;
                        targets.removeAt(0);
                    }
                    else
                    {
                        this.ended = true;
                    }
                }

                break;
            case 4:
                this.frame++;

                if (this.frame >= 2)
                {
                    this.frame = 0;
                }

                // Speed starts at 0 and grows by 5, so jumpHeight rises 0, 5, 15, 30, 50, 75, 105,
                // 140 over eight ticks.
                if (owner.jumpHeight < 120 && !this.fading)
                {
                    owner.jumpHeight += this.speed;
                    this.speed += 5;
                }

                if (owner.jumpHeight >= 120 && !this.fading)
                {
                    // At the top, speed resets to 5 and the same tick starts the descent: 135,
                    // 115, 80, 30, then below 10 it lands.
                    this.fading = true;
                    this.speed = 5;
                }

                if (this.fading)
                {
                    owner.jumpHeight -= this.speed;
                    this.speed += 15;

                    if (owner.jumpHeight <= 10)
                    {
                        // fading is never cleared, so after the first landing each tick pushes
                        // jumpHeight below 10 again and takes one life; ten lives end the skill
                        // ten ticks after the first landing.
                        owner.jumpHeight = 0;
                        this.lives--;

                        if (this.lives <= 0)
                        {
                            Sprites.spawnEffect(owner.x, owner.y - 30, 4);
                            this.ended = true;
                            owner.state = 0;
                            owner.action = 2;

                            // After the last landing, the hit effect is queued from the owner's
                            // position to every target.
                            for (int i = 0; i < targets.size(); i++)
                            {
                                Entity enemy = (Entity) targets.get(i);
                                GameScreen.queueHitEffect(0, owner, enemy, owner.x, owner.y - 30, 0, 48);
                            }

                            owner.setEnabled(true);
                        }

                        // Adds the landing effect only once, on the first landing.
                        if (!finished)
                        {
                            finished = true;
                            Effects.addEffectToUi(59, owner.x, owner.y);
                        }
                    }
                }

                break;
            case 5:
                if (this.speed > 0)
                {
                    // While speed lasts, each target whose damage is below 80 gets the current
                    // drift: 0, 40, 60, 70, 75, 77 over six ticks, leaving drift at 78.
                    for (int i = 0; i < targets.size(); i++)
                    {
                        Entity entity;
                        if ((entity = (Entity) targets.get(i)) != null && entity.getDamage() < 80)
                        {
                            entity.setDamage(drift);
                        }
                    }
                }

                if (this.drift < 80)
                {
                    this.drift += this.speed;
                }

                if (this.speed > 0)
                {
                    this.speed /= 2;
                }

                // Once speed reaches 0, a trade is sent to each non-null target from 40 px above
                // the owner, aimed that far above the target, and the decay phase is armed with
                // fallSpeed 80.
                if (this.speed <= 0 && !this.fading)
                {
                    for (int i = 0; i < targets.size(); i++)
                    {
                        Entity entity;
                        if ((entity = (Entity) targets.get(i)) != null)
                        {
                            GameScreen.sendTrade(owner.x, owner.y - 40, entity.x, entity.y - entity.getDamage(), owner, entity);
                            this.fading = true;
                        }
                    }

                    Sprites.spawnEffect(owner.x, owner.y - 40, 30);
                    this.speed = 0;
                    this.fallSpeed = 80;
                }

                if (this.fading)
                {
                    if (this.lives >= 0)
                    {
                        this.lives--;
                    }

                    // After lives runs out, damage is set to fallSpeed, which drops 80, 70, 55,
                    // 35, 10, -20 as decay grows by 5; at -20 the damage is reset to 0 and the
                    // skill ends.
                    if (this.lives < 0)
                    {
                        for (int i = 0; i < targets.size(); i++)
                        {
                            Entity entity;
                            if ((entity = (Entity) targets.get(i)) != null)
                            {
                                entity.setDamage(fallSpeed);

                                if (this.fallSpeed <= 0)
                                {
                                    entity.setDamage(0);
                                    this.ended = true;
                                }
                            }
                        }

                        this.fallSpeed -= this.decay;
                        this.decay += 5;
                    }
                }

                break;
            case 6:
                return;
            case 7:
            {
                return;
            }
            case 8:
                return;
            case 9:
                return;
            case 10:
                // Rises 15+14+...+1 = 120 px while fallSpeed climbs to 0, then falls 1, 2, 4, 7,
                // 11, 16, 22, 29, 37, ending 9 px below its start.
                this.y += this.fallSpeed;

                if (this.fallSpeed <= 0)
                {
                    this.fallSpeed++;
                    // spriteIndex is read before cycleIndex moves, and cycleIndex advances only on
                    // every third tick of tickCounter.
                    this.spriteIndex = frameSequence[this.cycleIndex];

                    if ((MainCanvas.tickCounter % 3) == 0)
                    {
                        this.cycleIndex++;
                    }

                    if (this.cycleIndex > frameSequence.length - 1)
                    {
                        this.cycleIndex = 0;
                    }
                }

                // Runs in the same tick that fallSpeed turns from 0 to 1, so the fall starts at
                // once.
                if (this.fallSpeed > 0)
                {
                    this.fallSpeed += this.decay;
                    this.decay++;
                    this.spriteIndex = 0;
                }

                // When the speed passes 40, the skill ends, and the impact effects are spawned 16
                // px above where it stopped.
                if (this.fallSpeed > 40 && !this.finished)
                {
                    this.fallSpeed = 0;
                    this.ended = true;

                    Sprites.spawnEffectDelayed(x, y - 16, 27, 0);
                    Sprites.spawnEffect(x, y - 16, 43);
                }

                break;
        }
    }

    
}

/*
 * Plays combat hit visuals in two styles. The list constructor handles a hit on several targets:
 * for most kinds it spawns damage numbers, effects or follow-up actors (arrows, missiles, shots,
 * sparkles) for each target right away and sets finished at once. Kind 14 instead stays alive and
 * rains particles, which update moves and render draws as strokes, until the damage numbers
 * appear. The single-target constructor builds a projectile that either re-aims at its victim
 * every tick (mode 0) or follows a straight path precomputed in the constructor (mode 2). Values
 * arrays are indexed in step with the target list.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class HitEffect extends Actor2 {

    /**
     * Particles for kind 14 and mode 3; in kind 14 each entry goes from state 0 (moving) to state
     * 1 (a two-tick fade) and is then removed.
     */
    private ItemList particles = new ItemList();
    private ItemList targets = new ItemList();
    /**
     * timer holds the starting y for the next particle batch, not a tick count.
     */
    private int timer;
    private int steps;
    private int clipIndex;
    private int damage;
    private int spriteId;
    private Entity victim;
    private Entity anchor;
    /**
     * Selects which point of pathX/pathY mode 2 draws; update advances it one per tick.
     */
    private short pathIndex;
    private byte type;
    /**
     * -1 for area kinds 14 and 15, 0 or 1 for homing, 2 for the straight path, 3 for shrinking
     * particle sprites.
     */
    private byte mode;
    private byte frame;
    private byte directionFrame;
    private short dx;
    private short dy;
    private short angle;
    private short targetX;
    private short targetY;
    private int[] pathX;
    private int[] pathY;
    /**
     * Per-target values shown as damage when kind 14 ends, indexed like targets.
     */
    private int[] hitCounts;
    /**
     * Counts update ticks against duration for kind 14 and mode 3.
     */
    private int duration;
    private int elapsed;

    /**
     * Except for kind 14, kind 15 and unknown kinds, all the work happens here and finished is set
     * before the constructor returns.
     */
    public HitEffect(int effectType, Entity entity, ItemList targetList, int[] values) {
        this.type = (byte) effectType;
        this.targets = targetList;
        switch (effectType) {
            // Kind 0 shows effect 30 at each target's mid-height and a "-value" message 35 px
            // above its posY. Null targets are skipped but still use up their values index.
            case 0:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    if (targetEntity != null) {
                        Sprites.spawnEffect(targetEntity.posX, targetEntity.posY - targetEntity.getHeight() / 2, 30);
                        MainCanvas.playScreen.addMessage(new StringBuffer("-").append(values[i]).toString(), 2, targetEntity.posX, targetEntity.posY - 35, -1, -2);
                    }
                }
                this.finished = true;
                break;
            // Kind 5 adds GameScreen.sendToggle and sprite effect 55 to the kind 0 display.
            case 5:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    if (targetEntity != null) {
                        GameScreen.sendToggle(targetEntity);
                        MainCanvas.playScreen.addMessage(new StringBuffer("-").append(values[i]).toString(), 2, targetEntity.posX, targetEntity.posY - 35, -1, -2);
                        Sprites.spawnEffect(targetEntity.posX, targetEntity.posY - targetEntity.getHeight() / 2, 30);
                        Effects.addSpriteEffect(targetEntity.posX, targetEntity.posY, 55);
                    }
                }
                this.finished = true;
                break;
            // Kind 6 splits each value into three queued kind-17 hits with sprite 157. One starts
            // at the attacker and two at points offset by randomRange(32, 60) on each axis.
            // Integer division drops the remainder, so 100 becomes 33 + 33 + 33.
            case 6:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    if (targetEntity != null) {
                        GameScreen.queueHitEffect(17, entity, targetEntity, entity.posX, entity.posY, values[i] / 3, 157);
                        for (int j = 0; j < 2; j++) {
                            GameScreen.queueHitEffect(17, entity, targetEntity, entity.posX + Constants.randomRange(32, 60), entity.posY + Constants.randomRange(32, 60), values[i] / 3, 157);
                        }
                    }
                }
                this.finished = true;
                break;
            // Kind 7 has no null check, so every entry must be an entity; the fifth argument grows
            // by 5 per list position.
            case 7:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    Actor2 sparkle = new SparkleEffect(entity.posX, entity.posY, targetEntity.posX, targetEntity.posY, i * 5, values[i]);
                    Effects.uiLayer.add(sparkle);
                }
                this.finished = true;
                break;
            // Kinds 8 and 9 hand the whole target list and values array to one actor. entity is
            // cast to BuffEffect, so any other type throws ClassCastException.
            case 8: {
                Arrow arrow = new Arrow();
                arrow.type = 119;
                arrow.damages = values;
                arrow.targets = this.targets;
                arrow.owner = (BuffEffect) entity;
                Effects.uiLayer.add(arrow);
                this.finished = true;
                return;
            }
            case 9:
                Effects.uiLayer.add(new ReturnAnimation(this.targets, (BuffEffect) entity, values));
                this.finished = true;
                return;
            // Kind 10 fires one missile per target from the attacker's top (posY minus height).
            // The last argument is two thirds of the target height, so 60 gives 40.
            case 10:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    Missile missile = new Missile(entity.posX, (short) (entity.posY - entity.getHeight()), targetEntity, (byte) 96, (byte) 30, (targetEntity.getHeight() << 1) / 3);
                    missile.reward = values[i];
                    missile.spawnCount = 221;
                    missile.source = entity;
                    Effects.uiLayer.add(missile);
                }
                this.finished = true;
                break;
            // Kinds 11 and 13 differ only in the Shot's second argument (235 or 4).
            case 11:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    Shot shot = new Shot(targetEntity, 235);
                    shot.amount = values[i];
                    shot.source = entity;
                    Effects.uiLayer.add(shot);
                }
                this.finished = true;
                break;
            case 12:
                this.finished = true;
                break;
            case 13:
                for (int i = 0; i < this.targets.size(); i++) {
                    Entity targetEntity = (Entity) this.targets.get(i);
                    Shot shot = new Shot(targetEntity, 4);
                    shot.amount = values[i];
                    shot.source = entity;
                    Effects.uiLayer.add(shot);
                }
                this.finished = true;
                break;
            // Mode -1 keeps the projectile branches of render and update idle, so only their type
            // 14 branches run.
            case 14: {
                this.mode = -1;
                this.hitCounts = values;
                Entity targetEntity = (Entity) this.targets.get(0);
                this.anchor = targetEntity;
                if (targetEntity != null) {
                    short anchorX = targetEntity.posX;
                    short anchorY = targetEntity.posY;
                }
                // Particles start 10 to 20 pixels above the top edge of the view, BaseScreen.viewY.
                this.timer = BaseScreen.viewY - Constants.randomRange(10, 20);
                this.steps = 18;
                this.duration = 20;
                // Lays out the first batch before update runs. elapsed then restarts at 0, and
                // duration 10 makes update add a batch at elapsed 1 to 9, ten batches in all.
                layoutParticles();
                this.elapsed = 0;
                this.duration = 10;
                return;
            }
            case 15:
                this.mode = -1;
                break;
            default:
                break;
        }
    }

    // Spawns falling particles above each target, each stepping towards its target.
    private void layoutParticles() {
        if (this.elapsed == -1) {
            this.particles.clear();
        }
        for (int i = 0; i < this.targets.size(); i++) {
            Entity targetEntity = (Entity) this.targets.get(i);
            if (targetEntity != null) {
                // Each non-null target gets randomRange(1, 4) particles per batch.
                int hitIndex = Constants.randomRange(1, 4);
                for (int j = 0; j < hitIndex; j++) {
                    // A particle starts at timer, 55 to 70 px left of its target. It aims at 0 to
                    // 30 px right of the target and 8 to 18 px past its posY.
                    this.steps = Constants.randomRange(14, 18);
                    FloatingText ft1 = new FloatingText();
                    ft1.x = targetEntity.posX - 70 + Constants.randomRange(0, 15);
                    ft1.y = this.timer;
                    int deltaX = targetEntity.posX - ft1.x + Constants.randomRange(0, 30);
                    int deltaY = targetEntity.posY - ft1.y + 8 + Constants.randomRange(0, 10);
                    // Caps the average drop per step at 8 px by adding steps: deltaY 160 with
                    // steps 16 gives 10, so steps becomes 20.
                    if (deltaY / this.steps > 8) {
                        this.steps = deltaY / 8;
                    }
                    FloatingText ft2 = new FloatingText();
                    int safeDY = deltaY == 0 ? 1 : deltaY;
                    int safeDX = deltaX == 0 ? 1 : deltaX;
                    // speed is both the move size divisor and frameCount. Continuing the example
                    // with deltaX 70 and a random pick of 100, speed is 100 / 20 = 5, each move is
                    // (70 / 5, 160 / 5) = (14, 32), and five moves cover (70, 160).
                    int speed = Constants.randomRange(safeDX, safeDY) / this.steps;
                    // Forcing at least 1 keeps the divisions below from dividing by zero.
                    if (speed == 0) {
                        speed = 1;
                    }
                    int moveX = safeDX / speed;
                    int moveY = safeDY / speed;
                    if (MathUtil.abs(moveX) > MathUtil.abs(safeDX)) {
                        moveX = safeDX;
                    }
                    if (MathUtil.abs(moveY) > MathUtil.abs(safeDY)) {
                        moveY = safeDY;
                    }
                    if (this.anchor != null) {
                        short anchorX = this.anchor.posX;
                        short anchorY = this.anchor.posY;
                        this.anchor.getHeight();
                    }
                    // Velocity and count are built on ft2 and copied onto ft1, the only particle
                    // stored. Setting frame to 0 restarts its move count.
                    ft2.vx = moveX;
                    ft2.vy = moveY;
                    ft2.frameCount = speed;
                    ft1.vx = ft2.vx;
                    ft1.vy = ft2.vy;
                    ft1.frameCount = ft2.frameCount;
                    ft1.frame = 0;
                    this.particles.add(ft1);
                }
            }
        }
    }

    /**
     * Type 2 gives the straight path (mode 2); type 3, any other type, or spriteId -1 leaves
     * homing mode 0. The aim point is 40 px above the target's posY.
     */
    public HitEffect(int type, int spriteId, Entity source, Entity target, int damage) {
        this.victim = target;
        this.damage = damage;
        this.posX = source.posX;
        this.posY = source.posY;
        this.targetX = target.posX;
        if (type == 2) {
            this.mode = 2;
        }
        if (type == 3) {
            this.mode = 0;
        }
        this.targetY = (short) (target.posY - 40);
        this.spriteId = spriteId;
        if (this.spriteId == -1) {
            this.mode = 0;
        }
        if (this.mode == 2) {
            this.dx = (short) (this.targetX - this.posX);
            this.dy = (short) (this.targetY - this.posY);
            this.angle = (short) MathUtil.angle(this.dx, this.dy);
            // The path has one point per 20 px of Manhattan distance, with at least 2: dx 100 and
            // dy -60 give 160 / 20 = 8 points.
            int steps = (Math.abs(this.dx) + Math.abs(this.dy)) / 20;
            if (steps < 2) {
                steps = 2;
            }
            this.pathX = new int[steps];
            this.pathY = new int[steps];
            for (int i = 0; i < steps; i++) {
                // Points run from the start toward the target but stop short of it (i * 100 / 8
                // gives 0, 12, 25 ... 87). update puts the exact target into the last point when
                // the flight ends.
                this.pathX[i] = this.posX + i * this.dx / steps;
                this.pathY[i] = this.posY + i * this.dy / steps;
            }
            // dy is negated for this angle so upward screen movement counts as positive. The
            // bucket picks both the sprite row (directionFrame) and the draw transform
            // (clipIndex).
            int angleIndex = CombatCommand.stepBucket(MathUtil.angle(this.dx, -this.dy));
            this.directionFrame = CombatCommand.directionTable[angleIndex];
            this.clipIndex = CombatCommand.spriteIndexes[angleIndex];
        }
    }

    public final void render(ScaledGraphics graphics) {
        if (this.type != -1) {
            switch (this.type) {
                case 14:
                    // Moving particles (state 0) are drawn as two strokes from (x, y) to 5 and 6
                    // px right and 8 px down. Fading particles are not drawn.
                    for (int i = 0; i < this.particles.size(); i++) {
                        FloatingText text = (FloatingText) this.particles.get(i);
                        if (text != null) {
                            if (text.state == 0) {
                                graphics.setColor(10549488);
                                graphics.drawScaledLine(text.x, text.y, text.x + 6, text.y + 8);
                                graphics.drawScaledLine(text.x, text.y, text.x + 5, text.y + 8);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            switch (this.mode) {
                // clipIndex is only set on the mode 2 path, so here it stays 0 and the row comes
                // from the animation frame.
                case 0:
                case 1: {
                    Image image = Sprites.getImage(this.spriteId);
                    if (image != null) {
                        graphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), this.clipIndex, this.posX, this.posY, 3);
                    }
                    break;
                }
                case 2: {
                    Image image = Sprites.getImage(this.spriteId);
                    if (image != null) {
                        // Draws the direction row at the current path point rather than at
                        // posX/posY.
                        graphics.drawImageRegion(image, 0, this.directionFrame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), this.clipIndex, this.pathX[this.pathIndex], this.pathY[this.pathIndex], 3);
                    }
                    break;
                }
                case 3:
                    for (int i = 0; i < this.particles.size(); i++) {
                        FloatingText text = (FloatingText) this.particles.get(i);
                        // Stops drawing once elapsed passes duration.
                        if (this.elapsed > this.duration) {
                            continue;
                        }
                        int lines = 3;
                        int frameIndex = 2;
                        // In the last five ticks the drawn height shrinks: with duration 10,
                        // elapsed 6 to 10 gives frameIndex 4 to 0 and heights h / 5 * 5 down to h
                        // / 5. Before that the height is h / 3 * 3.
                        if (this.elapsed > this.duration - 5) {
                            frameIndex = this.duration - this.elapsed;
                            lines = 5;
                        }
                        Image image = Sprites.getImage(this.spriteId);
                        if (image != null) {
                            graphics.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId) / lines * (frameIndex + 1), 0, text.x, text.y, 33);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Places the impact effect 10 px below the aim point.
     */
    private void showHitEffect() {
        Sprites.spawnEffect(this.targetX, this.targetY + 10, 30);
    }

    public final void update() {
        switch (this.type) {
            case 14:
                // Each kind 14 tick moves particles, fades arrived ones and adds a batch while
                // elapsed < duration. Once no particles remain, it shows each target's hitCounts
                // value and finishes.
                this.elapsed++;
                for (int i = 0; i < this.particles.size(); i++) {
                    FloatingText current = (FloatingText) this.particles.get(i);
                    if (current.state == 0) {
                        current.advance();
                        // An arriving particle switches to the fade state and restarts frame. When
                        // randomBelow(4) returns 0 it also leaves a Particle 24.
                        if (current.frame >= current.frameCount) {
                            current.state = 1;
                            current.frame = 0;
                            if (Constants.randomBelow(4) == 0) {
                                Effects.uiLayer.add(new Particle(current.x, current.y, 24));
                            }
                        }
                    } else if (current.state == 1) {
                        current.frame++;
                        // After two fade ticks the particle is removed, and i steps back so the
                        // entry moving into slot i is not skipped.
                        if (current.frame >= 2) {
                            this.particles.remove(current);
                            i--;
                        }
                    }
                }
                if (this.elapsed < this.duration) {
                    // Each batch starts at a freshly randomised height above the current view.
                    this.timer = BaseScreen.viewY - Constants.randomRange(10, 20);
                    layoutParticles();
                } else if (this.particles.size() == 0) {
                    for (int i = 0; i < this.targets.size(); i++) {
                        Entity targetEntity = (Entity) this.targets.get(i);
                        if (targetEntity != null) {
                            Sprites.spawnEffect(targetEntity.posX, targetEntity.posY - targetEntity.getHeight() / 2, 30);
                            MainCanvas.playScreen.addMessage(new StringBuffer("-").append(this.hitCounts[i]).toString(), 2, targetEntity.posX, targetEntity.posY - 35, -1, -2);
                        }
                    }
                    this.finished = true;
                }
                break;
            default:
                break;
        }
        switch (this.mode) {
            case 0:
            case 1:
                this.frame++;
                // frame wraps around the sprite's frame count.
                if (this.frame > Sprites.getFrameCount(this.spriteId) - 1) {
                    this.frame = 0;
                }
                // Homing re-aims every tick at 20 px above the victim's posY, lower than the 40 px
                // aim the constructor set. Without a victim it is marked finished, and the step
                // toward the last aim point still runs this tick.
                if (this.victim != null) {
                    this.targetX = this.victim.posX;
                    this.targetY = (short) (this.victim.posY - 20);
                } else {
                    this.finished = true;
                }
                this.dx = (short) (this.targetX - this.posX);
                this.dy = (short) (this.targetY - this.posY);
                this.angle = (short) MathUtil.angle(this.dx, this.dy);
                // Moves 12 px along the angle; the shift by 10 divides by 1024, so a cos value of
                // 512 gives a 6 px step.
                short stepX = (short) (12 * MathUtil.cos(this.angle) >> 10);
                short stepY = (short) (12 * MathUtil.sin(this.angle) >> 10);
                this.posX += stepX;
                this.posY += stepY;
                short remainX = (short) Math.abs(this.posX - this.targetX);
                short remainY = (short) Math.abs(this.posY - this.targetY);
                boolean arrivedX = false;
                boolean arrivedY = false;
                int distance = MathUtil.distance(this.posX, this.posY, this.targetX, this.targetY);
                // Each axis snaps to the target once its remaining gap is within that axis's step.
                // The hit lands when both axes snapped or the distance is under 20 px.
                if (remainX <= stepX) {
                    this.posX = this.targetX;
                    arrivedX = true;
                }
                if (remainY <= stepY) {
                    this.posY = this.targetY;
                    arrivedY = true;
                }
                if ((arrivedX && arrivedY) || distance < 20) {
                    this.finished = true;
                    // The damage message appears 15 px above the aim point.
                    MainCanvas.playScreen.addMessage(new StringBuffer("-").append(this.damage).toString(), 2, this.targetX, this.targetY - 15, -1, -2);
                    if (this.victim != null) {
                        showHitEffect();
                        if (GameScreen.random.nextInt(11) < 12) {
                            this.victim.startJump();
                        }
                    }
                }
                // Without a sprite, every third MainCanvas.tickCounter value leaves effect 4 just
                // below the projectile as a trail.
                if (this.spriteId == -1 && MainCanvas.tickCounter % 3 == 0) {
                    Effects.addEffectToUi(4, this.posX, this.posY + 3);
                }
                // Mode 1 also spawns its own sprite as an effect 20 px above its position.
                if (this.mode == 1) {
                    Sprites.spawnEffect(this.posX, this.posY - 20, this.spriteId);
                }
                break;
            case 2:
                // Advances one point per tick, so an 8-point path ends on the eighth tick.
                // pathIndex is then clamped back to 7 so render stays inside the arrays.
                if (this.pathIndex < this.pathX.length) {
                    this.pathIndex = (short) (this.pathIndex + 1);
                }
                if (this.pathIndex >= this.pathX.length) {
                    this.pathIndex = (short) (this.pathX.length - 1);
                    // The last point becomes the exact target before finishing, so the final frame
                    // is drawn on it.
                    this.pathX[this.pathIndex] = this.targetX;
                    this.pathY[this.pathIndex] = this.targetY;
                    this.finished = true;
                    showHitEffect();
                    if (this.victim != null) {
                        this.victim.startJump();
                    }
                    MainCanvas.playScreen.addMessage(new StringBuffer("-").append(this.damage).toString(), 2, this.targetX, this.targetY - 15, -1, -2);
                }
                break;
            case 3:
                this.elapsed++;
                for (int i = 0; i < this.particles.size(); i++) {
                    FloatingText current = (FloatingText) this.particles.get(i);
                    // The first tick sets GameScreen.frameSkip to 103, but only when there is at
                    // least one particle.
                    if (this.elapsed == 1) {
                        GameScreen.frameSkip = 103;
                    }
                    current.frame++;
                }
                // Finishes once elapsed reaches duration; render stops drawing once elapsed passes
                // it.
                if (this.elapsed >= this.duration) {
                    this.finished = true;
                    break;
                }
                break;
            default:
                break;
        }
    }
}

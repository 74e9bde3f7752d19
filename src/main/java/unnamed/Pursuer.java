/*
 * Drives one unit's attack on a target. In auto mode, update walks the unit (mode 6) toward the
 * target until it is within reach, then switches it to mode 7; otherwise mode 7 is set at once.
 * attackEffect watches the unit's animation step, and the update after a hitting step resolves the
 * hit. Types other than 2 apply damage directly, while type 2 queues a hit effect through
 * GameScreen and waits for step 3. The pursuer finishes after the hit, when the unit enters mode
 * 3, when it is removed in auto mode, or when there is no target.
 */
package unnamed;

public final class Pursuer extends Actor2
{

    public Pursuer(final Actor unit, final Entity target) {
        super.posX = unit.y;
        super.posY = unit.z;
        this.unit = unit;
        super.target = target;
        if (unit.actorType == Actor.KIND_A) {
            // KIND_A closes to 150 pixels; every other type closes to 60.
            this.reach = 150;
        }
        else {
            this.reach = 60;
        }
        this.stepSpeed = 15;
        this.unit.heading = MathUtil.aimAngle(this.unit, target);
        this.moving = true;
        // In auto mode the unit must walk first, so moving starts false.
        if (GameScreen.autoMode) {
            this.moving = false;
        }
        // Auto mode puts the unit in mode 6 unless it is already in mode 6 or in mode 3, the mode
        // that ends the pursuit.
        if (target != null && GameScreen.autoMode && this.unit.mode != 3 && this.unit.mode != 6) {
            this.unit.step = 0;
            this.unit.mode = 6;
        }
        if (!GameScreen.autoMode) {
            this.unit.step = 0;
            this.unit.mode = 7;
        }
    }

    // Effect id for the hitting frame of the given actor type, or -1
    private static int attackEffect(final int actorType, final int step) {
        if (actorType == Actor.KIND_B && step == 13) {
            return 136;
        }
        if (actorType == Actor.KIND_C && step == 3) {
            return 134;
        }
        // KIND_A yields 2, which update handles as a queued hit instead of direct damage; the
        // other ids are shown as the impact effect.
        if (actorType == Actor.KIND_A && step == 1) {
            return 2;
        }
        if (actorType == Actor.KIND_D && step == 4) {
            return 135;
        }
        if (actorType == 0 && step == 10) {
            return 59;
        }
        return -1;
    }
    
    public final void update() {
        // Mode 3 ends the pursuit at once and drops the target.
        if (this.unit.mode == 3) {
            super.finished = true;
            super.target = null;
            return;
        }
        if (GameScreen.autoMode && this.unit.removed) {
            super.finished = true;
            super.target = null;
            return;
        }
        if (super.target != null) {
            if (!GameScreen.autoMode) {
                // attacking was set on an earlier update, so the hit lands one update after the
                // hitting frame.
                if (this.attacking) {
                    if (this.attackType == 2) {
                        if (this.unit.step == 3) {
                            GameScreen.handleUnitAction(this.unit.getAttackType(), this.unit.actorType, this.unit);
                            super.finished = true;
                        }
                        // hasHit limits the queued hit to a single request while the code waits
                        // for step 3.
                        if (!this.hasHit) {
                            if (super.reward == 0) {
                                super.killed = true;
                            }
                            GameScreen.queueHitEffect(80, this.unit, super.target, this.unit.y, this.unit.z - 40, super.reward, 80);
                            this.hasHit = true;
                        }
                    }
                    else {
                        GameScreen.handleUnitAction(this.unit.getAttackType(), this.unit.actorType, this.unit);
                        super.target.attachTo(this.unit);
                        Effects.addEffectToUi(this.attackType, super.target.y, super.target.z - super.target.getFrameHeight() / 2);
                        super.finished = true;
                        Actor2.showDeduction(super.reward, super.target.y, super.target.z - super.target.getFrameHeight() / 2, (this.unit.y > super.target.y) ? -1 : 1);
                        if (super.reward == 0) {
                            super.killed = true;
                        }
                        this.unit.applyHit();
                        // A defeated target goes to Unit.applyTo; a surviving one records this
                        // unit as an attacker.
                        if (super.target.getHealth() <= 0L) {
                            Unit.applyTo(super.target, this.unit.x);
                        }
                        else {
                            super.target.addAttacker(this.unit);
                        }
                    }
                }
                if (attackEffect(this.unit.actorType, this.unit.step) != -1) {
                    this.attackType = attackEffect(this.unit.actorType, this.unit.step);
                    this.attacking = true;
                }
            }
            else {
                // Once the unit is in reach, moving stays true, so it never resumes walking even
                // if the target moves away.
                if (MathUtil.distance(this.unit.y, this.unit.z, super.target.y, super.target.z) < this.reach || this.moving) {
                    this.moving = true;
                    // lastX and lastY hold the unit's own position on each update, except on the
                    // switch into mode 7, when they take the target's position.
                    this.unit.lastX = this.unit.y;
                    this.unit.lastY = this.unit.z;
                    this.stepX = 0;
                    this.stepY = 0;
                    if (this.unit.mode != 7) {
                        this.unit.step = 0;
                        this.unit.mode = 7;
                        this.unit.lastX = super.target.y;
                        this.unit.lastY = super.target.z;
                    }
                    if (this.attacking) {
                        super.target.markDone();
                        if (this.attackType == 2) {
                            if (this.unit.step == 3) {
                                GameScreen.handleUnitAction(this.unit.getAttackType(), this.unit.actorType, this.unit);
                                super.finished = true;
                            }
                            if (!this.hasHit) {
                                GameScreen.queueHitEffect(80, this.unit, super.target, this.unit.y, this.unit.z - 40, super.reward, 80);
                                this.hasHit = true;
                            }
                        }
                        else {
                            GameScreen.handleUnitAction(this.unit.getAttackType(), this.unit.actorType, this.unit);
                            super.target.attachTo(this.unit);
                            // Unlike manual mode, the attacker is recorded before the health
                            // check, and the floating number uses the plain overload 40 pixels
                            // above the target.
                            super.target.addAttacker(this.unit);
                            Effects.addEffectToUi(this.attackType, super.target.y, super.target.z - super.target.getFrameHeight() / 2);
                            super.finished = true;
                            Actor2.showDeduction(super.reward, super.target.y, super.target.z - 40);
                            this.unit.applyHit();
                            if (super.target.getHealth() <= 0L) {
                                Unit.applyTo(super.target, this.unit.x);
                            }
                        }
                    }
                    if (attackEffect(this.unit.actorType, this.unit.step) != -1) {
                        this.attackType = attackEffect(this.unit.actorType, this.unit.step);
                        this.attacking = true;
                    }
                }
                if (!this.moving) {
                    // The heading is measured from posX and posY, which hold the unit's starting
                    // point and are not updated as it walks.
                    this.dx = super.target.y - super.posX;
                    this.dy = super.target.z - super.posY;
                    this.angle = MathUtil.angle(this.dx, this.dy);
                    // The 15-pixel step is split by the fixed-point cosine and sine: a full-scale
                    // cosine of 1024 gives 15*1024 >> 10 = 15.
                    this.stepX = this.stepSpeed * MathUtil.cos(this.angle) >> 10;
                    this.stepY = this.stepSpeed * MathUtil.sin(this.angle) >> 10;
                    this.unit.heading = MathUtil.aimAngle(this.unit, super.target);
                    this.unit.step = 0;
                    this.unit.mode = 6;
                    this.unit.lastX = super.target.y;
                    this.unit.lastY = super.target.z;
                    final Actor unit = this.unit;
                    unit.y += (short)this.stepX;
                    final Actor unit2 = this.unit;
                    unit2.z += (short)this.stepY;
                    this.unit.advance();
                }
            }
        }
        else {
            // With no target, the step stops, lastX and lastY are parked on the unit, and the unit
            // returns to mode 0.
            if (GameScreen.autoMode) {
                this.stepX = 0;
                this.stepY = 0;
                this.unit.lastX = this.unit.y;
                this.unit.lastY = this.unit.z;
            }
            this.unit.mode = 0;
            super.finished = true;
        }
    }
    
    private int dx;
    private int dy;
    private int reach;
    private int attackType;
    private Actor unit;
    private boolean attacking;
    private boolean hasHit;
    private int stepX;
    private int stepY;
    private int angle;
    private int stepSpeed;
    private boolean moving;
}

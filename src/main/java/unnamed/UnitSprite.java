/*
 * Animates a skill or attack that flies toward a victim and plays effects when it lands. start
 * gives the victim to a SteeringMover, first aimed along the source entity's facing when there is
 * one, and records the action type, source and damage. Each update advances the mover, copies its
 * position, emits per-type trail effects and, once the mover arrives, impact effects and damage
 * text, then sets done. draw renders the SkillEffect when one was given, otherwise a directional
 * frame picked through frameMap.
 */
package unnamed;

import code.main.MainCanvas;

public final class UnitSprite extends GameObject
{
    private int damage;
    /**
     * Selects trail, impact and sprite behaviour in update and draw.
     */
    private int actionType;
    private int cycleIndex;
    private int posX;
    private int posY;
    /**
     * Source entity: its facing sets the first heading, its x picks the side of damage text and
     * its value goes to Unit.applyTo.
     */
    private Entity target;
    private SteeringMover mover;
    private SkillEffect effect;
    /**
     * Sprite index per action type for draw; -1 or a type of 18 or more draws nothing.
     */
    private static int[] frameMap;
    /**
     * Frame cycles for type 15, one row per mover.frame value.
     */
    private byte[][] frameTable;
    private byte frame;
    private boolean hasEffect;
    
    static {
        UnitSprite.frameMap = new int[] { -1, -1, -1, 4, 3, 4, 6, -1, 7, -1, -1, -1, -1, -1, 14, 16, -1, -1 };
    }

    public UnitSprite() {
        mover = new SteeringMover();
        frameTable = new byte[][] { { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 4, 4, 5, 5 } };
    }

    public final void setAngle(final int angle) {
        mover.setAngle( angle );
    }

    public final void start(final int type, final int x, final int y, final int damage, final Entity target, final Entity victim) {
        if (target != null) {
            mover.start(type, x, y, target.getDirection() , victim);
        }
        // With no source, a random direction from Constants.randomBelow(4) sets the first heading.
        if (target == null) {
            mover.start(type, x, y, Constants.randomBelow(4), victim);
        }
        actionType = type;
        this.target = target;
        this.damage = damage;
        done = false;
        hasEffect = false;
    }
    /**
     * Like the other start but draws through a new SkillEffect; with a null source the mover is
     * not restarted and keeps its earlier position and victim.
     */
    public final void start(final int type, final int x, final int y, final int damage, final Entity target, final Entity victim, final int effectId) {
        if (target != null) {
            mover.start(type, x, y, target.getDirection() , victim);
        }
        actionType = type;
        this.target = target;
        this.damage = damage;
        done = false;
        hasEffect = true;
        effect = new SkillEffect(effectId);
    }
    
    public final void update() {
        if (effect != null) {
            effect.update();
        }
        // These per-tick effects use the position from the previous tick, since the mover moves
        // only afterwards.
        if (hasEffect) {
            switch (actionType) {
                case 17: {
                    Effects.addEffectToUi(157, posX, posY);
                    break;
                }
            }
        }
        if (actionType == 20) {
            Sprites.spawnEffect(posX, posY, 90);
        }
        mover.update();
        posX = mover.x;
        posY = mover.y;
        if (mover.arrived) {
            final UnitSprite unitSprite = this;
            // Several impact cases place effects relative to the victim's position rather than the
            // sprite's.
            final int targetXPosition = mover.target.x;
            final int targetYPosition = mover.target.y;
            // impact effects once the sprite reaches its victim
            switch (actionType) {
                case 1: {
                    Sprites.spawnEffect(posX, posY, 4);
                    if (damage > 0) {
                        // The text direction is -1 when the source stands right of the sprite.
                        showDamage(damage, posX, posY, (target.x > posX) ? -1 : 1);
                    }
                    mover.target.onHit();
                    break;
                }
                case 4: {
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 25, 15);
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 15, 15);
                    Effects.addSpriteEffect(targetXPosition - 10, targetYPosition - 20, 15);
                    Effects.addSpriteEffect(targetXPosition + 10, targetYPosition - 20, 15);
                    break;
                }
                case 5:
                case 7: {
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 10, 30);
                    break;
                }
                case 3: {
                    Effects.addToWorld(new Bubble(posX, posY, 53, 30));
                    Sprites.spawnEffect(posX, posY, 54);
                    break;
                }
                case 8: {
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 10, 3);
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 25, 11);
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 15, 9);
                    Effects.addSpriteEffect(targetXPosition - 10, targetYPosition - 20, 11);
                    Effects.addSpriteEffect(targetXPosition + 10, targetYPosition - 20, 9);
                    break;
                }
                case 2: {
                    Effects.addSpriteEffect(targetXPosition, targetYPosition - 10, 5);
                    break;
                }
                case 14: {
                    // All five particles start at the same point.
                    for (int i = 0; i < 5; ++i) {
                        final int y = unitSprite.posY;
                        final int x = unitSprite.posX;
                        Effects.addToUi(new Particle(x, y, 40));
                    }
                    Sprites.spawnEffect( unitSprite.posX, unitSprite.posY, 13);
                    Sprites.spawnEffect( unitSprite.posX, unitSprite.posY, 56);
                    break;
                }
                case 15: {
                    Effects.addEffectToUi(60, posX, posY);
                    break;
                }
                case 17: {
                    Sprites.spawnEffect( posX, posY, 30);
                    break;
                }
                case 19: {
                    if (damage > 0) {
                        showDamage(damage, posX, posY, (target.x > posX) ? -1 : 1);
                    }
                    mover.target.onHit();
                    // Also sends request 3 at a point 10 units below the victim's y, and credits
                    // the source's value through Unit.applyTo once the victim's health is zero or
                    // less.
                    GameScreen.sendRequest(3, mover.target.x, mover.target.y + 10);
                    if (mover.target.getHealth() <= 0L) {
                        Unit.applyTo(mover.target, target.value);
                        break;
                    }
                    break;
                }
                case 20: {
                    Sprites.spawnEffect(posX, posY, 54);
                    showDamage(damage, posX, posY, (target.x > posX) ? -1 : 1);
                    break;
                }
                case 18: {
                    if (damage > 0) {
                        showDamage(damage, posX, posY, (target.x > posX) ? -1 : 1);
                    }
                    mover.target.onHit();
                    Effects.addEffectToUi(329, posX, posY);
                    if (mover.target.getHealth() <= 0L) {
                        Unit.applyTo(mover.target, target.value);
                        break;
                    }
                    break;
                }
                case 21: {
                    Sprites.spawnEffect( posX, posY, 21);
                    break;
                }
            }
            // Types 1, 18 and 19 show damage only through showDamage when it is positive; any
            // other type gets this text even for zero, and type 20 gets both when damage is
            // positive.
            if (unitSprite.actionType != 1 && unitSprite.actionType != 18 && unitSprite.actionType != 19) {
                MainCanvas.playScreen.addMessage("-" + unitSprite.damage, 2, unitSprite.posX, unitSprite.posY - 15, -1, -2);
            }
            // done is set on the arrival tick, and the trail switch below still runs once more.
            unitSprite.done = true;
        }
        // trail effects while in flight
        switch (actionType) {
            case 1: {
                Sprites.spawnEffect(posX, posY, 60);
                break;
            }
            case 2: {
                Effects.addSpriteEffect(posX, posY, 4);
                break;
            }
            case 0: {
                Effects.addSpriteEffect(posX, posY, 1);
                break;
            }
            case 3: {
                Sprites.spawnEffect(posX, posY, 63);
                break;
            }
            case 4: {
                Effects.addSpriteEffect(posX, posY, 8);
                break;
            }
            case 5:
            case 7: {
                Effects.addSpriteEffect(posX, posY, 29);
                break;
            }
            case 14: {
                Effects.addToUi(new Splash(posX, posY));
                break;
            }
            case 15: {
                // Cycles the row for the current direction, so mover.frame must be 0, 1 or 2.
                // Example: row 1 {2, 2, 3, 3} shows frame 2 for two ticks, then frame 3 for two.
                ++cycleIndex;
                if (cycleIndex > frameTable[mover.frame].length - 1) {
                    cycleIndex = 0;
                }
                frame = frameTable[mover.frame][cycleIndex];
                break;
            }
            case 21: {
                Sprites.spawnEffect(posX, posY, 127);
            }
        }
    }
    
    public final void draw(final ScaledGraphics scaledGraphics) {
        if (hasEffect) {
            if (effect != null) {
                effect.drawAtOffset(scaledGraphics, posX, posY);
            }
        }
        else if (actionType < UnitSprite.frameMap.length && UnitSprite.frameMap[actionType] != -1) {
            // frames[0] and frames[1] hold width and height per sprite index; mover.frameOffset is
            // the transform and anchor 3 centres the frame on the position.
            final int spriteIndex = UnitSprite.frameMap[actionType];
            // Type 15 draws from Sprites image 79 with its own cycling frame; other types draw the
            // mover's direction row from Constants.images once loadImage returns non-null.
            if (actionType == 15) {
                if (Sprites.getImage( 79) != null) {
                    scaledGraphics.drawImageRegion(Sprites.getImage( 79), 0, frame * CombatCommand.frames[1][spriteIndex], CombatCommand.frames[0][spriteIndex], CombatCommand.frames[1][spriteIndex], mover.frameOffset, posX, posY, 3);
                }
            }
            else if (Constants.loadImage(spriteIndex) != null) {
                scaledGraphics.drawImageRegion(Constants.images[spriteIndex], 0, mover.frame * CombatCommand.frames[1][spriteIndex], CombatCommand.frames[0][spriteIndex], CombatCommand.frames[1][spriteIndex], mover.frameOffset, posX, posY, 3);
            }
        }
    }
    
    private static void showDamage(final int amount, final int x, final int y, final int direction) {
        // Amounts of zero or less show nothing.
        if (amount > 0) {
            MainCanvas.playScreen.addMessageFixed("- "+amount, 0, x, y, direction);
        }
    }
}

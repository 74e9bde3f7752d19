/*
 * Drives and draws one animated unit on top of Boss state. onAttacked records the attacker index
 * in attackDir, picks a reaction state from exp and kind, and resets the animation cursors.
 * moveToWaypoint then plays the AnimationData stored under that index one byte per call, and
 * updateAttack calls it each tick until attackCount passes 2. Effects linked through next are
 * stepped once whenever the one before them is attacked or finishes its sequence. render looks up
 * the unit's template by typeId to draw shadow, body and markers, and advanceFrame loops the
 * stance sprite.
 */
package unnamed;

public class Effect extends Boss {
    /**
     * Following effect in a chain; moveToWaypoint and onAttacked advance it by one step, so a
     * chained effect moves only when the one before it completes or restarts.
     */
    public Effect next;
    public boolean attacking;
    public boolean active;
    /**
     * Row cursor into the frame table played by moveToWaypoint.
     */
    int frameIndex2;
    /**
     * Column cursor within the current row; together with frameIndex2 it walks the table row by
     * row.
     */
    int byteIndex;

    public Effect(int typeId) { super(typeId); new ItemList(); }
    public Effect() { new ItemList(); }

    public void update() { super.update(); }

    /**
     * Plays the AnimationData stored in GameScreen.mapDecor under the decimal text of attackDir,
     * using altFrames when facing is 1. Each call copies one byte into frame and moves the cursor.
     * After the last byte of the last row it resets both cursors, sets frame and state to 0 and
     * steps next. With rows {3,4},{5}, three calls give frame 3, then 4, then 0 with state 0,
     * because the reset overwrites the final byte in the same call. When nothing is stored under
     * the key, nothing changes.
     */
    public void moveToWaypoint() {
        Object found;
        if ((found = GameScreen.mapDecor.get(String.valueOf((short)attackDir))) != null) {
            byte[][] frames = ((AnimationData)found).frames;
            if (facing == 1) frames = ((AnimationData)found).altFrames;
            byte[] bytes = frames[frameIndex2];
            frame = bytes[byteIndex];
            byteIndex++;
            if (byteIndex > bytes.length - 1) {
                frameIndex2++;
                byteIndex = 0;
                if (frameIndex2 > frames.length - 1) {
                    frameIndex2 = 0;
                    frame = 0;
                    this.state = 0;
                    if (next != null) next.moveToWaypoint();
                }
            }
        }
    }

    public void updateAttack() {
        frameCount++;
        // Past two attacks the unit returns to state 0 and its animation stops advancing;
        // frameCount still counts every call.
        if (attackCount > 2) { state = 0; return; }
        moveToWaypoint();
    }

    public final void render(ScaledGraphics g) {
        // Units in state 8 are drawn only while stunTicks is positive; units with visible false
        // are never drawn.
        if (this.state != 8 || stunTicks > 0) {
            if (visible) {
                ItemList parts = new ItemList();
                MonsterTemplate h2;
                // An unknown typeId leaves parts empty, so nothing at all is drawn for this unit,
                // not even its name.
                if ((h2 = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(typeId).toString())) != null) {
                    parts = h2.getMonsters();
                }
                if (parts.size() != 0) {
                    try {
                        drawNameAndHp(g);
                        EffectData monster;
                        if ((monster = (EffectData)parts.get(0)) != null) {
                            // flags selects the shadow layer in GameScreen.layerImages; a negative
                            // value skips that layer.
                            byte index = monster.flags;
                            // The selected unit gets a 36x14 marker from tileImage whose source
                            // row is chosen by frameIndex.
                            if (code.main.MainCanvas.playScreen.selectedUnit != null && equals(code.main.MainCanvas.playScreen.selectedUnit)) {
                                g.drawImageRegion(GameScreen.tileImage, 0, frameIndex * 14, 36, 14, 0, y, z + 7, 3);
                            }
                            drawEffectsScrolled(g, getLift());
                            MonsterTemplate h3;
                            if ((h3 = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(typeId).toString())) != null) {
                                // Size is copied from the template once, on the first render where
                                // either dimension is still 0.
                                if (width == 0 || height == 0) {
                                    width = monster.getWidth();
                                    height = monster.getHeight();
                                }
                                byte stance = this.state;
                                if (index >= 0) {
                                    // The first two bytes of the frame data offset the layer image
                                    // from the unit's y, z position.
                                    byte[] bytes = monster.getFrameBytes(monster.getSpriteValue(frame, stance, facing));
                                    // Friendly units always get the layer; other units get it only
                                    // while highlighted is false.
                                    if (isFriendly()) {
                                        if (noEffectsE()) {
                                            int drawX = y + bytes[0];
                                            int drawY = z - jumpHeight + yOffset + bytes[1];
                                            g.drawScaledImage(GameScreen.layerImages[index], drawX, drawY, 0);
                                        }
                                    } else {
                                        if (!highlighted) {
                                            if (noEffectsE()) {
                                                int drawX = y + bytes[0];
                                                int drawY = z - jumpHeight + yOffset + bytes[1];
                                                g.drawScaledImage(GameScreen.layerImages[index], drawX, drawY, 0);
                                            }
                                        }
                                    }
                                }
                                if (noEffectsE()) {
                                    // In state 3, frame is used directly as the sprite index,
                                    // matching the raw bytes moveToWaypoint writes; other stances
                                    // map frame through getSpriteValue. A failed draw in state 3
                                    // is caught so the rest of the unit is still drawn.
                                    if (stance != 3) {
                                        monster.draw(g, monster.getSpriteValue(frame, stance, facing), y, z - jumpHeight - lift + yOffset, mirror, h3.getIcon());
                                    } else {
                                        try {
                                            monster.draw(g, frame, y, z - jumpHeight - lift + yOffset, mirror, h3.getIcon());
                                        } catch (Exception ex) {
                                            new StringBuffer("LOI NE ").append(frame).append(". Trang thai : ").append(stance);
                                        }
                                    }
                                }
                            }
                        }
                        drawEffects(g, getLift());
                        if (highlighted) {
                            if (!isFriendly()) {
                                int frameOffset = 0;
                                if (this.state != 0) {
                                    if (direction != 1) {
                                        if (direction != 0) {
                                            frameOffset = 40;
                                        }
                                    }
                                }
                                // tickCounter / 2 % 2 switches between two 20px rows every two
                                // ticks. An offset of 40 selects another pair of rows when moving
                                // with a direction other than 0 or 1.
                                g.drawImageRegion(GameScreen.mapImage, 0, frameOffset + code.main.MainCanvas.tickCounter / 2 % 2 * 20, 44, 20, 0, y, z, 3);
                            }
                        }
                        drawOverlay(g);
                    } catch (Exception ex) {
                        new StringBuffer(" loi ne monster: ").append(x).append(" > ").append(typeId).append(" >> ").append(ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Loops frame through the sprite data for the current stance and facing; with 4 entries, frame
     * 3 becomes 0. State 3 is skipped because its frames come from moveToWaypoint, and an unknown
     * typeId leaves frame unchanged.
     */
    public void advanceFrame() {
        if (this.state != 3) {
            ItemList parts = new ItemList();
            MonsterTemplate h2;
            if ((h2 = (MonsterTemplate)MonsterTemplate.templateCache.get(new StringBuffer().append(typeId).toString())) != null) {
                parts = h2.getMonsters();
            }
            if (parts.size() > 0) {
                EffectData monster = (EffectData) parts.get(0);
                byte stance = this.state;
                frame = (byte) ((frame + 1) % monster.getSprite(stance, facing).data.length);
            }
        }
    }

    /**
     * Ignored entirely in state 12. With positive exp or exp of -2, kind 1 stores the current
     * position in returnX, returnY and enters state 11. Kind 0 enters state 6 with a home point 16
     * pixels off the target on each axis, the sign picked per axis by randomBelow(10) < 5. Any
     * other kind, or any other exp, enters state 3.
     */
    public void onAttacked(int attackerIndex) {
        attackDir = (byte) attackerIndex;
        visible = true;
        if (state != 12) {
            if (exp > 0 || exp == -2) {
                if (kind == 1) {
                    returnX = y;
                    returnY = z;
                    state = 11;
                } else if (kind == 0) {
                    state = 6;
                    // Reads target, so kind 0 needs a non-null target.
                    homeX = (short) (target.y + (Constants.randomBelow(10) < 5 ? 16 : -16));
                    homeY = (short) (target.z + (Constants.randomBelow(10) < 5 ? 16 : -16));
                } else {
                    state = 3;
                }
            } else {
                state = 3;
            }
            // Resetting the cursors restarts the animation from the first byte of the table keyed
            // by the new attackDir. next is stepped once, and velocity and counters are cleared so
            // updateAttack counts afresh.
            attackId = (short) attackerIndex;
            frameIndex2 = 0;
            attacking = false;
            frame = 0;
            byteIndex = 0;
            active = false;
            if (next != null) next.moveToWaypoint();
            velY = 0;
            velX = 0;
            frameCount = 0;
            attackCount = 0;
        }
    }
}

/*
 * Sprite bursts driven by tick and rendered by draw. The constructor seeds either a list of
 * upward-thrown particles or a radial ring, depending on kind. tick advances a shared frame
 * counter and the particles, then sets the inherited finished flag, which draw does not touch.
 */
package unnamed;

/**
 * Short-lived sprite burst; kinds 0 to 3 throw particles upward under gravity, and kind 4 expands
 * a ring. Other kinds build nothing and never set finished.
 */
public final class ParticleEmitter extends Actor2 {
    private SpriteSheet sprite;
    private int kind;
    private int frame;
    private int lifetime;
    private ItemList particles = new ItemList();
    private int speedScale;
    private int spriteIndex;
    private ItemList radialParticles = new ItemList();
    private int baseX;
    private int baseY;

    public ParticleEmitter(int kind, int baseX, int baseY) {
        this.kind = kind;
        this.baseX = baseX;
        this.baseY = baseY;
        // The spriteId values pick the sprite sheet for kinds 0, 2 and 3; kind 1 uses sheet 113
        // and kind 4 uses sheet 130.
        int spriteId = 0;
        switch (kind) {
            case 0:
            case 2:
            case 3: {
                if (kind == 0) {
                    spriteId = 39;
                } else if (kind == 2) {
                    spriteId = 114;
                } else if (kind == 3) {
                    spriteId = 112;
                }

                this.sprite = new SpriteSheet(spriteId);
                int count = Constants.randomRange(7, 12);
                this.lifetime = 12;

                for (int i = 0; i < count; ++i) {
                    FloatingText particle = new FloatingText();
                    particle.x = baseX + Constants.randomOffset(4);
                    particle.y = baseY + Constants.randomOffset(5);
                    // Each particle gets a random frame of the sheet. vy starts negative (upward),
                    // and vx gets its sign flipped on even indices, so the burst spreads to both
                    // sides.
                    particle.type = Constants.randomBelow(this.sprite.frameCount);
                    particle.vy = -Constants.randomRange(5, 9);
                    particle.vx = Constants.randomRange(0, 3);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }

                    this.particles.add(particle);
                }
                return;
            }
            case 1: {
                this.sprite = new SpriteSheet(113);
                int count = Constants.randomRange(4, 6);
                this.lifetime = 12;

                for (int i = 0; i < count; ++i) {
                    FloatingText particle = new FloatingText();
                    particle.x = baseX + Constants.randomOffset(4);
                    particle.y = baseY + Constants.randomOffset(5);
                    particle.type = Constants.randomBelow(this.sprite.frameCount);
                    // Kind 1 makes fewer particles than kinds 0, 2 and 3, with a higher minimum
                    // upward speed (6) and a nonzero sideways speed (at least 1).
                    particle.vy = -Constants.randomRange(6, 9);
                    particle.vx = Constants.randomRange(1, 4);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }

                    this.particles.add(particle);
                }
                return;
            }
            case 4: {
                this.sprite = new SpriteSheet(130);
                this.lifetime = 25;
                this.speedScale = 5;

                // 16 particles spread evenly around a circle, positions in thousandths
                for (int i = 0; i < 16; ++i) {
                    FloatingText particle = new FloatingText();
                    particle.x = this.baseX * 1000;
                    particle.y = this.baseY * 1000;
                    // The horizontal velocity is doubled, so the ring grows twice as wide as it is
                    // tall. The angle i * 225 / 10 truncates: for example i = 1 gives 22 and i =
                    // 15 gives 337.
                    particle.vx = 2 * MathUtil.sin(i * 225 / 10) * this.speedScale;
                    particle.vy = 1 * MathUtil.cos(i * 225 / 10) * this.speedScale;
                    particle.state = 0;
                    this.radialParticles.add(particle);
                }
                break;
            }
            default:
                break;
        }

    }

    public final void draw(ScaledGraphics g) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                for (int i = 0; i < this.particles.size(); ++i) {
                    FloatingText particle = (FloatingText) this.particles.get(i);
                    SpriteSheet sheet;
                    int frameIndex;
                    // This compares against (lifetime / 3) << 1. With a lifetime of 12 that is 8,
                    // so for frames 0 to 7 each particle shows its own frame, and afterwards
                    // particles of type 0 switch to frame 3.
                    if (this.frame < this.lifetime / 3 << 1) {
                        if (this.sprite == null) {
                            continue;
                        }

                        sheet = this.sprite;
                        frameIndex = particle.type;
                    } else {
                        if (this.sprite == null) {
                            continue;
                        }

                        sheet = this.sprite;
                        if (particle.type == 0) {
                            frameIndex = 3;
                        } else {
                            frameIndex = particle.type;
                        }
                    }

                    sheet.drawFrame(frameIndex, particle.x, particle.y, 3, g);
                }

                return;
            case 4:
                if (this.sprite == null) {
                    return;
                }

                // Only particles in state 0 are drawn, all using the shared spriteIndex, and
                // positions are divided by 1000 back into pixels.
                for (int i = 0; i < this.radialParticles.size(); ++i) {
                    FloatingText particle;
                    if ((particle = (FloatingText) this.radialParticles.get(i)).state == 0) {
                        this.sprite.drawFrame(this.spriteIndex, particle.x / 1000,
                                particle.y / 1000, 3, g);
                    }
                }
                break;
            default:
        }
    }

    public final void tick() {
        ++this.frame;
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                for (int i = 0; i < this.particles.size(); ++i) {
                    FloatingText particle;
                    (particle = (FloatingText) this.particles.get(i)).update();
                    // After each particle's own update, vy grows by 1 per tick. A particle
                    // starting at -7 reaches 0 after 7 ticks and then speeds up downward.
                    ++particle.vy;
                }

                // Kinds 0 to 3 finish when the frame counter reaches the lifetime of 12, whatever
                // the particles' positions.
                if (this.frame >= this.lifetime) {
                    this.finished = true;
                    return;
                }
                break;
            case 4:
                // The sprite frame cycles 0, 1, 2 and back to 0 once per tick.
                ++this.spriteIndex;
                if (this.spriteIndex > 2) {
                    this.spriteIndex = 0;
                }

                boolean allDone = true;

                for (int i = 0; i < this.radialParticles.size(); ++i) {
                    FloatingText particle;
                    if ((particle = (FloatingText) this.radialParticles.get(i)).state
                            == 0) {
                        allDone = false;
                        // When the lifetime of 25 is reached, each moving particle stops and
                        // enters state 1 instead of moving further.
                        if (this.frame >= this.lifetime) {
                            particle.state = 1;
                        } else {
                            particle.x += particle.vx;
                            particle.y += particle.vy;
                        }
                    } else if (particle.state > 0) {
                        ++particle.state;
                        // A stopped particle counts up once per tick and is removed when state
                        // reaches 11, because (11 - 1) / 2 is 5. It therefore stays in the list
                        // for 10 ticks without being drawn.
                        if ((particle.state - 1) / 2 >= 5) {
                            particle.state = -1;
                            this.radialParticles.remove(particle);
                        }

                        allDone = false;
                    }
                }

                // finished is set only once no particle remains in state 0 or above, in practice
                // after every particle has been removed.
                if (allDone) {
                    this.finished = true;
                }
                break;
            default:
        }
    }
}

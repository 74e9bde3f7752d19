/*
 * Animates a set of drifting particles over the game view, kept as FloatingText entries in an
 * ItemList with coordinates in tenths of a pixel. The constructor scatters count particles with a
 * random depth level, frame cycle and phase. update moves each one by a kind-specific step plus
 * the shared term speed * stepSize and passes any that leave a margin around the view to recycle,
 * and paint draws those inside the view. speed is static, so each tickSpeed call changes the drift
 * of every swarm at once. After lifetime seconds, finished stops respawning, and the swarm leaves
 * GameScreen.animations when its last particle is gone.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class EnemySwarm extends Actor2 {
    /**
     * Behaviour selector read by paint and update, 0 to 3; constructor kinds 3, 4 and 5 all
     * collapse to 3 and differ only in imageId.
     */
    private byte kind;
    /**
     * Number of particles the loops walk; recycle resets it to the list size once particles start
     * being removed.
     */
    private int count = 0;
    /**
     * Seconds after startTime at which the swarm is marked finished; zero or a negative value
     * never finishes by time.
     */
    private int lifetime;
    private int startTime;
    private ItemList items;
    public boolean finished;
    /**
     * Horizontal drift factor shared by all swarms; 5 is the resting value that tickSpeed waits
     * for and decays back to.
     */
    private static int speed;
    /**
     * Calls of tickSpeed left before a raised speed starts decaying.
     */
    private static int cooldown;
    private static int stepSize;
    private short imageId;

    public EnemySwarm(byte kind, int count, int lifetime) {
        this.kind = 0;
        this.items = new ItemList();
        this.lifetime = lifetime;
        // Whole seconds since the epoch, compared against lifetime in update.
        this.startTime = (int)(Platform.currentTimeMillis() / 1000L);
        this.kind = kind;
        this.count = count;

        switch(kind) {
        case 1:
            this.imageId = 122;
            break;
        case 2:
            this.imageId = 123;
            break;
        case 3:
            this.imageId = 121;
            this.kind = 3;
            break;
        case 4:
            this.imageId = 124;
            this.kind = 3;
            break;
        case 5:
            this.imageId = 125;
            this.kind = 3;
        }

        for(int i = 0; i < count; ++i) {
            // x is spread over twice the screen width starting centerX left of the view, and y
            // starts 2 * screenHeight above the view top plus a random offset, both scaled by 10
            // for sub-pixel motion.
            FloatingText f = new FloatingText((BaseScreen.viewX - MainCanvas.centerX + Constants.randomBelow(MainCanvas.screenWidth << 1)) * 10, (BaseScreen.viewY - (MainCanvas.screenHeight << 1) + Constants.randomBelow(MainCanvas.screenHeight << 1)) * 10);
            // Kinds 0 and 1 take the level from randomBelow(4), while kind 2 and the collapsed
            // kind 3 take it from randomBelow(3), the same split recycle uses.
            if(kind != 2 && this.kind != 3) {
                f.level = Constants.randomBelow(4);
            } else {
                f.level = Constants.randomBelow(3);
            }

            // frameCount is 16 plus randomBelow(3) shifted left by 2, a multiple of 4, so the
            // kind-1 paint can cut the cycle into four equal rows.
            f.frameCount = 16 + (Constants.randomBelow(3) << 2);
       		f.dx = Constants.randomRange(-1,1);
            f.frame = Constants.randomBelow(f.frameCount);
            f.phase = (byte)Constants.randomBelow(20);
            this.items.add(f);
        }

    }

    public final void paint(ScaledGraphics g) {
        MainCanvas.resetViewport(g);
        g.translate(-BaseScreen.viewX, -BaseScreen.viewY);
        Image img = null;
        FloatingText f;
        int i;
        switch(this.kind) {
        case 0:
            g.setColor(-2236963);

            for(i = 0; i < this.count; ++i) {
                // A particle is drawn only when its pixel x lies strictly inside the view's
                // horizontal span and its y is below the view top.
                if((f = (FloatingText)this.items.get(i)).x / 10 > BaseScreen.viewX && f.x / 10 < BaseScreen.viewX + MainCanvas.screenWidth && f.y / 10 > BaseScreen.viewY) {
                    g.fillRect(f.x / 10, f.y / 10, 1, f.level + 2);
                }
            }

            return;
        case 1:
            if((img = Sprites.getImage(this.imageId)) != null) {
                for(i = 0; i < this.count; ++i) {
                    if((f = (FloatingText)this.items.get(i)).x / 10 > BaseScreen.viewX && f.x / 10 < BaseScreen.viewX + MainCanvas.screenWidth && f.y / 10 > BaseScreen.viewY) {
                        // The source row is frame / (frameCount / 4) times 10: with frameCount 20
                        // and frame 13, 13 / 5 = 2, so the 16x10 cell at y 20 is drawn.
                        g.drawImageRegion(img, 0, f.frame / (f.frameCount / 4) * 10, 16, 10, 0, f.x / 10, f.y / 10, 3);
                    }
                }
            }

            return;
        case 2:
            if((img = Sprites.getImage(this.imageId)) != null) {
                for(i = 0; i < this.count; ++i) {
                    if((f = (FloatingText)this.items.get(i)).x / 10 > BaseScreen.viewX && f.x / 10 < BaseScreen.viewX + MainCanvas.screenWidth && f.y / 10 > BaseScreen.viewY) {
                        // Each particle keeps the 7x7 cell picked by its constructor phase, since
                        // this class advances phase only in the kind-3 branch.
                        g.drawImageRegion(img, 0, 7 * f.phase, 7, 7, 0, f.x / 10, f.y / 10, 3);
                    }
                }
            }
            break;
        case 3:
            if((img = Sprites.getImage(this.imageId)) != null) {
                for(i = 0; i < this.count; ++i) {
                    if((f = (FloatingText)this.items.get(i)).x / 10 > BaseScreen.viewX && f.x / 10 < BaseScreen.viewX + MainCanvas.screenWidth && f.y / 10 > BaseScreen.viewY) {
                        int rowUp;
                        // Levels 0 and 1 give fixed rows 3 and 2; level 2 gives 1, which is
                        // replaced by phase / 10, so that particle alternates rows 0 and 1 every
                        // 10 paints.
                        if((rowUp = 2 - f.level + 1) < 2) {
                            rowUp = f.phase / 10;
                        }

                        g.drawImageRegion(img, 0, rowUp * 10, 10, 10, 0, f.x / 10, f.y / 10, 3);
                        
                        // Phase advances while painting, and only for visible particles, wrapping
                        // from 20 to 0.
                        ++f.phase;
                        if(f.phase >= 20) {
                            f.phase = 0;
                        }
                    }
                }
            }

            return;
        default:
        }

    }

    /**
     * On ticks where tickCounter % 6 == 3 and randomBelow(15) returns 0, a gust starts only if
     * speed is at rest: speed becomes 5 plus randomBelow(20) and cooldown 50 plus
     * randomBelow(100). Once cooldown reaches zero, speed drops by one on every fourth tick, so a
     * gust to 15 needs about 40 more calls to return to 5.
     */
    public static void tickSpeed() {
        int nextBoost = 1;
        if(MainCanvas.tickCounter % 6 == 3) {
            nextBoost = Constants.randomBelow(15);
        }

        if(nextBoost == 0 && speed == 5) {
            speed = 5 + Constants.randomBelow(20);
            cooldown = 50 + Constants.randomBelow(100);
        }

        if(cooldown > 0) {
            --cooldown;
        }

        if(cooldown == 0 && speed > 5 && MainCanvas.tickCounter % 4 == 2) {
            --speed;
        }

    }

    public final void update() {
        // Elapsed whole seconds are compared with lifetime; finishing only changes recycle, so
        // particles keep moving until they leave the margin.
        if(this.lifetime > 0 && Platform.currentTimeMillis() / 1000L - (long)this.startTime > (long)this.lifetime) {
            this.finished = true;
        }

        FloatingText f;
        switch(this.kind) {
        case 0:
            for(int i = 0; i < this.count; ++i) {
                f = (FloatingText)this.items.get(i);
                // Deeper levels fall faster and drift less: level 0 moves 24 down and 8 across per
                // update, level 3 moves 60 down and 2 across, before the speed term is added.
                f.y += (f.level + 1) * 15 + (3 - f.level) * 3;
                ++f.age;
                f.x += (3 - f.level + 1 << 1) + speed * stepSize;
                // The bottom limit is reduced by (4 - level) * 50 pixels, so a level 0 particle is
                // recycled 200 pixels earlier and a level 3 particle 50 pixels earlier.
                if(f.y / 10 < BaseScreen.viewY - MainCanvas.centerX || f.y / 10 > BaseScreen.viewY + MainCanvas.screenHeight + MainCanvas.centerY - (4 - f.level) * 50 || f.x / 10 < BaseScreen.viewX - MainCanvas.centerX || f.x / 10 > BaseScreen.viewX + MainCanvas.screenWidth + MainCanvas.centerX) {
                    this.recycle(f);
                }
            }

            return;
        case 1:
            for(int i = 0; i < this.count; ++i) {
                f = (FloatingText)this.items.get(i);
                f.y += 10;
                f.x += f.dx * 10 + speed * stepSize;
                ++f.frame;
                if(f.frame >= f.frameCount) {
                    f.frame = 0;
                }

                if(f.y / 10 < BaseScreen.viewY - MainCanvas.centerX || f.y / 10 > BaseScreen.viewY + MainCanvas.screenHeight + MainCanvas.centerY - (4 - f.level) * 50 || f.x / 10 < BaseScreen.viewX - MainCanvas.centerX || f.x / 10 > BaseScreen.viewX + MainCanvas.screenWidth + MainCanvas.centerX) {
                    this.recycle(f);
                }
            }

            return;
        case 2:
            for(int i = 0; i < this.count; ++i) {
                f = (FloatingText)this.items.get(i);
                f.y += (f.level + 4) * 3;
                f.x += (f.level + 1 << 1) + speed * stepSize;
                if(f.y / 10 < BaseScreen.viewY - MainCanvas.centerX || f.y / 10 > BaseScreen.viewY + MainCanvas.screenHeight + MainCanvas.centerY - (4 - f.level) * 50 || f.x / 10 < BaseScreen.viewX - MainCanvas.centerX || f.x / 10 > BaseScreen.viewX + MainCanvas.screenWidth + MainCanvas.centerX) {
                    this.recycle(f);
                }
            }

            return;
        case 3:
            for(int i = 0; i < this.count; ++i) {
                f = (FloatingText)this.items.get(i);
                f.y += (f.level + 2) * 5;
                f.x += (f.level + 1 << 1) + speed * stepSize;
                if(f.y / 10 < BaseScreen.viewY - MainCanvas.centerX || f.y / 10 > BaseScreen.viewY + MainCanvas.screenHeight + MainCanvas.centerY - (4 - f.level) * 50 || f.x / 10 < BaseScreen.viewX - MainCanvas.centerX || f.x / 10 > BaseScreen.viewX + MainCanvas.screenWidth + MainCanvas.centerX) {
                    this.recycle(f);
                }
            }
        default:
        }
    }

    private void recycle(FloatingText f) {
        // Once finished, particles are dropped instead of respawned and count follows the list
        // size, so the update loops shrink; an empty swarm unregisters itself from
        // GameScreen.animations.
        if(this.finished) {
            this.items.remove(f);
            this.count = this.items.size();
            if(this.items.size() == 0) {
                GameScreen.animations.remove(this);
            }
        } else {
            // A respawned particle starts centerY above the view top plus a random offset, not the
            // constructor's 2 * screenHeight, and gets a new level while keeping frameCount, dx
            // and phase.
            f.y = (BaseScreen.viewY - MainCanvas.centerY + Constants.randomBelow(MainCanvas.screenHeight << 1)) * 10;
            f.x = (BaseScreen.viewX - MainCanvas.centerX + Constants.randomBelow(MainCanvas.screenWidth << 1)) * 10;
            if(this.kind == 2 || this.kind == 3) {
                f.level = Constants.randomBelow(3);
                return;
            }

            f.level = Constants.randomBelow(4);
        }

    }

    static {
        // Starts at the resting value 5, the only value at which tickSpeed starts a gust.
        speed = 5;
        // stepSize is set once per class load and multiplies speed in every update, fixing the
        // sign and scale of the drift for all swarms.
        stepSize = Constants.randomRange(1,-1);

    }
}

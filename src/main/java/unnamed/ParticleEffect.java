/*
 * Spark fountain. update spawns short vertical line sparks around the last drawn position and
 * moves them upward, and draw renders each one in a color from the chosen palette row. The
 * finished flag is raised once the current time passes the time given at construction.
 */
package unnamed;

import code.main.MainCanvas;

public final class ParticleEffect {
    private int drawX;
    private int colorIndex;
    private ItemList particles = new ItemList();
    private long startTime;
    public boolean finished = false;
    private int drawY;
    /**
     * One row per color set chosen by the constructor's colorSet; each row holds three colors,
     * picked by a spark's colorIndex.
     */
    private int[][] palette = new int[][]{{-466912, -479160, -1},
            {-9732096, -4133256, -1},
            {-433415, -2651656, -1},
            {-16125704, -16125704, -1},
            {-195323, -866361, -1},
            {-34816, -34816, -1}};

    public ParticleEffect(int colorSet, long time) {
        this.colorIndex = colorSet;
        Constants.randomBelow(9);

        this.startTime = time;
    }

    public final void draw(ScaledGraphics g, int x, int y) {
        for (int i = this.particles.size() - 1; i >= 0; --i) {
            Spark p;
            if ((p = (Spark) this.particles.get(i)) != null) {
                g.setColor(this.palette[this.colorIndex][p.colorIndex]);
                g.drawScaledLine(p.x1, p.y1, p.x2, p.y2);
                if (p.thick) {
                    g.drawScaledLine(p.x1 + 1, p.y1, p.x2 + 1, p.y2);
                }
            }
        }

        this.drawX = x;
        this.drawY = y;
    }

    public final void update() {
        // New sparks are spawned only on even ticks, between 1 and 4 at a time, scattered around
        // the stored draw position.
        if (MainCanvas.tickCounter % 2 == 0) {
            int count = Constants.randomRange(1, 4);

            for (int i = 0; i < count; ++i) {
                Spark spark = new Spark();
                int length;
                byte speed;
                // Longer sparks move faster but die sooner. A length of 7 falls in the middle
                // bucket, giving speed 4 and a lifetime of 12 ticks, so it rises 48 pixels in
                // total.
                if ((length = Constants.randomRange(3, 12)) <= 5) {
                    spark.lifetime = 16;
                    speed = 2;
                } else if (length <= 8) {
                    speed = 4;
                    spark.lifetime = 12;
                } else {
                    speed = 5;
                    spark.lifetime = 9;
                }

                spark.thick = Constants.randomBelow(5) == 0;
                int x = this.drawX + Constants.randomOffset(15);
                int y = this.drawY - Constants.randomOffset(10);
                spark.x1 = x;
                spark.y1 = y;
                spark.x2 = x;
                spark.y2 = y - length;
                spark.dx = 0;
                spark.dy = -speed;
                spark.colorIndex = Constants.randomBelow(3);
                this.particles.add(spark);
            }
        }

        // Each spark's endpoints move up by dy each tick. Decrementing i after a removal keeps the
        // spark that slides into that slot from being skipped.
        for (int i = 0; i < this.particles.size(); ++i) {
            Spark spark = (Spark) this.particles.get(i);
            spark.y1 += spark.dy;
            spark.y2 += spark.dy;
            ++spark.age;
            if (spark.age >= spark.lifetime) {
                this.particles.remove(spark);
                --i;
            }
        }

        // The time passed at construction acts as an end time, and finished becomes true once it
        // has passed.
        if (this.startTime - Platform.currentTimeMillis() < 0L) {
            this.finished = true;
        }

    }
}

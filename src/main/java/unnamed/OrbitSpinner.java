/*
 * Draws orbiting effects around posX/posY and holds entities in items at that point. Each update
 * spawns effect 38 at four points circling the centre, with a radius that shrinks as timer falls,
 * and effect 37 at the centre every tenth canvas tick. Once 40 updates have passed, each held
 * entity also adds a Bubble per update and sets alerted. draw paints nothing.
 */
package unnamed;

import code.main.MainCanvas;

public final class OrbitSpinner extends Actor2 {
    private int timer, cycles;
    private boolean alerted;
    private ItemList items;
    private short[] angles;

    public OrbitSpinner(short posX, short posY, ItemList items) {
        short[] angleSteps = {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
        this.items = new ItemList();
        int[] offsetsTable = {8, -8, 5, -5, 0};
        angles = new short[]{0, 90, 180, 270};
        int[] frameIds = {51, 54};
        this.posX = posX;
        this.posY = posY;
        timer = 100;
        this.items = items;
    }

    public final void draw(ScaledGraphics graphics) {}

    public final void update() {
        // Counts 100 down by 5, so each cycle lasts 20 updates and each wrap adds one to cycles.
        timer -= 5;
        if (timer <= 0) {
            timer = 100;
            cycles++;
        }
        for (int index = 0; index < this.angles.length; index++) {
            Sprites.spawnEffect(MathUtil.cos(this.angles[index]) * timer / 1024 + posX,
                       MathUtil.sin(this.angles[index]) * timer / 1024 + posY, 38);
            short[] angles;
            (angles = this.angles)[index] = (short) (angles[index] + 15);
            if (this.angles[index] >= 359) this.angles[index] = 0;
        }
        if (MainCanvas.tickCounter % 10 == 0) Sprites.spawnEffect(posX, posY, 37);
        if (items.size() > 0) {
            for (int index = 0; index < items.size(); index++) {
                ((Entity) items.get(index)).setPosition(posX, posY);
                if (cycles > 1) {
                    Effects.worldLayer.add(new Bubble(posX, posY, 28, 100));
                    alerted = true;
                }
            }
        }
    }
}

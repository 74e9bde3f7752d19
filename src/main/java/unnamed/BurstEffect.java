/*
 * Spawns a staged burst of timed effects around a list of entities. The constructor places one
 * effect at each non-null entity's y/z position, delayed by list index, and stores the first
 * entity's position as posX/posY. update() counts ticks and adds a jittered wave at each entity on
 * tick 5, then random-sized waves spread ever wider around the stored position on ticks 10 and 15,
 * and a last wave on tick 20 that also sets finished.
 */
package unnamed;

public final class BurstEffect extends Actor2
{
    private ItemList entities;
    private int ticks;
    
    public BurstEffect(final ItemList entities) {
        this.entities = new ItemList();
        this.entities = entities;
        for (int i = 0; i < this.entities.size(); ++i) {
            final Entity entity;
            if ((entity = (Entity) this.entities.get(i)) != null) {
                // The delay grows with the index, so entity 0 fires at once and entity 2 fires
                // after two frameDelay(5) steps.
                Effects.addEffectTimed(entity.y, entity.z, i * Constants.frameDelay(5));
            }
        }
        final Entity entity2;
        // The first entity anchors the later waves; if it is null, posX/posY keep their prior
        // values.
        if ((entity2 = (Entity) this.entities.get(0)) != null) {
            this.posX = entity2.y;
            this.posY = entity2.z;
        }
    }
    
    /**
     * The bursts of a skill hit on one target; the damage is shown by the skill itself.
     */
    public BurstEffect(final Actor actor, final Entity target, final int damage) {
        // Wraps the single target in a one-element list and reuses the list constructor.
        this(BurstEffect.listOf(target));
    }

    private static ItemList listOf(final Entity target) {
        final ItemList list = new ItemList();
        list.add(target);
        return list;
    }

    @Override
    public final void update() {
        ++this.ticks;
        if (this.ticks == 5) {
            for (int i = 0; i < this.entities.size(); ++i) {
                final Entity entity;
                if ((entity = (Entity) this.entities.get(i)) != null) {
                    Effects.addEffectTimed(entity.y + Constants.randomOffset(10, 30), entity.z + Constants.randomOffset(10, 30), i * Constants.frameDelay(5));
                }
            }
        }
        if (this.ticks == 10) {
            for (int randomInt = Constants.randomRange(4, 7), j = 0; j < randomInt; ++j) {
                Effects.addEffectTimed(this.posX + Constants.randomOffset(30, 50), this.posY + Constants.randomOffset(20, 40), j * Constants.frameDelay(5));
            }
        }
        if (this.ticks == 15) {
            for (int randomInt2 = Constants.randomRange(5, 10), k = 0; k < randomInt2; ++k) {
                Effects.addEffectTimed(this.posX + Constants.randomOffset(50), this.posY + Constants.randomOffset(100), k * Constants.frameDelay(5));
            }
        }
        if (this.ticks >= 20) {
            // The wave size is drawn once per wave, and each effect is delayed by its index, as in
            // the constructor.
            for (int randomInt3 = Constants.randomRange(7, 12), l = 0; l < randomInt3; ++l) {
                Effects.addEffectTimed(this.posX + Constants.randomOffset(100), this.posY + Constants.randomOffset(150), l * Constants.frameDelay(5));
            }
            super.finished = true;
        }
    }
}

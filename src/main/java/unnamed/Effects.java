/*
 * Keeps effect actors in two static lists, one for the world and one for the UI, which are updated
 * and drawn each pass. updateAll runs each effect's update and removes those that set finished. It
 * walks from the end so that removals do not shift entries it has yet to visit. drawAll draws an
 * effect when it is not active or when GameScreen reports it visible. The static helpers build
 * Sprites or SkillEffect instances, or take given actors, and append them to one of the two
 * layers.
 */
package unnamed;

public final class Effects extends ItemList {
    public static Effects worldLayer = new Effects();

    public static Effects uiLayer = new Effects();

    public final void updateAll() {
        for (int i = this.size() - 1; i >= 0; --i) {
            Actor2 effect;
            // Null entries are skipped, not removed.
            if ((effect = (Actor2) this.get(i)) != null) {
                effect.update();
                if (effect.finished) {
                    this.removeAt(i);
                }
            }
        }

    }

    public final void drawAll(ScaledGraphics g) {
        for (int i = 0; i < this.size(); ++i) {
            Actor2 effect;
            if ((effect = (Actor2) this.get(i)) != null && (!effect.active || GameScreen.isEntityVisible(effect))) {
                effect.draw(g);
            }
        }

    }

    public static void addSpriteEffect(int x, int y, int id) {
        Sprites sprite = new Sprites(x, y, id);
        uiLayer.add((Object) sprite);
    }

    public static void addEffectToWorld(int x, int y, int id) {
        SkillEffect effect = new SkillEffect(x, y, id);
        worldLayer.add(effect);
    }

    public static void addEffectToUi(int x, int y, int id) {
        SkillEffect effect = new SkillEffect(x, y, id);
        uiLayer.add(effect);
    }

    public static void addEffectTimed(int x, int y, int effectId) {
        SkillEffect effect = new SkillEffect(394, x, y, effectId);
        uiLayer.add(effect);
    }

    public static void addEffectWithTarget(int x, int y, Actor target) {
        SkillEffect effect;
        (effect = new SkillEffect(55, x, y)).setOwner(target);
        uiLayer.add(effect);
    }

    public static void addToUi(Actor2 entity) {
        uiLayer.add(entity);
    }

    public static void addToWorld(Actor2 entity) {
        worldLayer.add(entity);
    }

    public static void addSpriteToWorld(int x, int y, int id) {
        Sprites sprite = new Sprites(x, y, id);
        worldLayer.add(sprite);
    }
}

/*
 * Moves a projectile one path point per update and resolves its hit at the end of the path. There
 * the last point is pinned to the target, the target is hit or made to jump depending on its
 * timer, and a SkillEffect with spawnCount is placed on it. A deduction number is then shown,
 * pointing away from the source's side.
 */
package unnamed;

public final class Missile extends Projectile {
    public int spawnCount;
    public Entity source;

    public Missile(short sx, short sy, Entity targetEntity, byte type, byte level, int spawnCount) {
        super(sx, sy, targetEntity, type, (byte) 45, (byte) -2, level);
        this.spawnCount = spawnCount;
    }

    public final void update() {
        try {
            frame++;
            if (frame >= Sprites.getFrameCount(type)) frame = 0;
            if (pathIndex < pathX.length) pathIndex++;
            if (pathIndex >= pathX.length) {
                pathIndex = (short) (pathX.length - 1);
                pathX[pathIndex] = targetX;
                pathY[pathIndex] = targetY;
                finished = true;
                if (target.getTimer() <= 0L) Unit.applyTo(target, source.x);
                else target.startJump();
                SkillEffect effect;
                (effect = new SkillEffect(spawnCount, target.y, target.z, 0L)).posX = target.y;
                effect.posY = target.z;
                target.placeEffect(effect, target.y, target.z);
            }
            if (finished) {
                if (reward == 0) killed = true;
                Actor2.showDeduction(reward, targetX, targetY, source.y > targetX ? -1 : 1);
            }
        } catch (Exception e2) {
            // Any exception ends the missile by marking it finished.
            finished = true;
        }
    }
}

package unnamed;

public final class ProjectileSpawner extends Actor2 {
	/**
	 * Only enqueues the projectile and is marked finished at once.
	 */
	public ProjectileSpawner(short startX, short startY, Entity m,
			Entity master, int i) {
		x = startX;
		y = startY;
		target = m;
		Effects.addToUi(new Projectile(startX, startY, target, i, master));
		finished = true;
	}
}

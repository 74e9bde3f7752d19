package unnamed;

/**
 * The hit that skill type 16 shows on each target: sheet SHEET played once at the target, then the
 * damage given through setParam shown as "- n", drifting away from the user.
 */
public final class ImageHolderFx extends Sprites {
    private static final int SHEET = 67;

    public ImageHolderFx(short x, short y, Actor user) {
        super(x, y, SHEET);
        this.source = user;
    }

    public void update() {
        super.update();
        // source is read without a null check, so the constructor needs a user.
        if (this.finished) {
            Actor2.showDeduction(this.reward, this.posX, this.posY, this.source.x > this.posX ? -1 : 1);
        }
    }
}

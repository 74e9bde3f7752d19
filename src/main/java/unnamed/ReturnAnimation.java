/*
 * Moves a BuffEffect owner from target to target. Each hop takes the next non-null list entry,
 * waits a few ticks, places the owner 32 px left of it, drops skill effect 230 on the target and
 * shows that target's amount. With the list empty, it returns the owner to its starting point,
 * makes that its home, resets its state and finishes.
 */
package unnamed;

public final class ReturnAnimation extends Actor2 {

    private ItemList targetList;
    private int[] origin;
    private int waitTimer;
    private int index;
    private BuffEffect owner;
    private int lastX = -1;
    private int lastY = -1;
    private int[] amounts;
    private int amount;

    public ReturnAnimation(ItemList targetList, BuffEffect owner, int[] values) {
        this.targetList = targetList;
        this.owner = owner;
        this.amounts = values;
        // Captured once here, so the return point is wherever the owner stood at construction.
        this.origin = new int[]{owner.posX, owner.posY};
        this.index = 0;
    }

    public final void update() {
        if (this.owner == null) {
            this.finished = true;
            return;
        }
        this.waitTimer--;
        int count = this.targetList.size();
        int[] next = new int[]{-100, -100};
        // -1 in lastX/lastY means no hop is pending; -100 in next means no target was found this
        // tick.
        if (this.lastX == -1 || this.lastY == -1) {
            if (count > 0) {
                // Null entries are removed while index still counts them, keeping amounts aligned
                // with the original positions: for [null, A], A gets amounts[1]. If amounts is too
                // short, the previous amount stays.
                for (int i = 0; i < count; i++) {
                    Entity entity = (Entity) this.targetList.get(i);
                    if (entity != null) {
                        next = new int[]{entity.posX - 32, entity.posY};
                        this.target = entity;
                        if (this.index <= this.amounts.length - 1) {
                            this.amount = this.amounts[this.index];
                        }
                        this.index++;
                        this.targetList.removeAt(i);
                        // The wait restarts at 5 after a pick, so the owner jumps five ticks later
                        // when the countdown reaches 0.
                        this.waitTimer = 5;
                        break;
                    }
                    this.targetList.removeAt(i);
                    i--;
                    count--;
                    this.index++;
                }
            }
        } else {
            next = new int[]{this.lastX, this.lastY};
        }
        if (next[0] != -100 || next[1] != -100) {
            this.lastX = next[0];
            this.lastY = next[1];
            // The owner only jumps there when either coordinate differs from the target point.
            if (this.owner.posX != this.lastX || this.owner.posY != this.lastY) {
                if (this.waitTimer <= 0) {
                    this.owner.posX = (short) this.lastX;
                    this.owner.posY = (short) this.lastY;
                    this.lastX = -1;
                    this.lastY = -1;
                    this.waitTimer = 5;
                    if (this.target != null) {
                        SkillEffect skillEffect = new SkillEffect(230, this.posX, this.posY, 0L);
                        skillEffect.posX = this.target.posX;
                        skillEffect.posY = this.target.posY;
                        this.target.placeEffect(skillEffect, this.target.posX, this.target.posY);
                        // A zero amount ends the whole animation after this hop, though the
                        // deduction is still shown.
                        if (this.amount == 0) {
                            this.finished = true;
                        }
                        Actor2.showDeduction(this.amount, this.target.posX, this.target.posY, this.target.posX > this.lastX ? -1 : 1);
                    }
                }
            }
        } else if (this.waitTimer <= 0) {
            this.owner.state = 0;
            this.owner.posX = (short) this.origin[0];
            this.owner.posY = (short) this.origin[1];
            this.owner.homeX = this.owner.posX;
            this.owner.homeY = this.owner.posY;
            if (this.owner.linkedEffect != null) {
                this.owner.linkedEffect.done = true;
            }
            this.finished = true;
        }
    }
}

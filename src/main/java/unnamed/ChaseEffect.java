/*
 * Moves a sprite toward a target entity each frame and applies the hit when it arrives. The
 * constructor records the target and spawns a launch effect. Each updatePosition call re-aims at
 * the target's current position, steps by speed along that angle, and snaps each axis that comes
 * within one step. Once both axes have snapped, it spawns impact effects, shows any reward,
 * credits a kill to source and sets finished.
 */
package unnamed;

import code.main.MainCanvas;

import javax.microedition.lcdui.Image;

public final class ChaseEffect extends Actor2 {
   private int dx;
   private int dy;
   private int angle;
   /**
    * Starts at 3, so the first update wraps it to 0; after that the frames cycle 0, 1, 2.
    */
   private int frame = 3;
   private int targetX;
   private int targetY;
   private int spriteId;
   private short speed;
   private short stepX;
   private short stepY;
   private boolean reachedX;
   private boolean reachedY;
   private int distX;
   private int distY;
   private Entity source;

   public ChaseEffect(short x, short y, Entity source, Entity target) {
      this.x = x;
      this.y = y;
      this.target = target;
      this.targetX = target.x;
      this.targetY = target.y;
      this.spriteId = 70;
      this.speed = 10;
      // This 5-pixel offset lasts only until updatePosition first copies the target's coordinates.
      this.targetY += 5;
      Sprites.spawnEffect(x, y, 66);
      this.source = source;
   }

   public final void draw(ScaledGraphics g) {
      Image image;
      if((image = Sprites.getImage(this.spriteId)) != null) {
         g.drawImageRegion(image, 0, this.frame * Sprites.getFrameHeight(this.spriteId), Sprites.getFrameWidth(this.spriteId), Sprites.getFrameHeight(this.spriteId), 0, this.x, this.y, 3);
      }

   }

   public final void updatePosition() {
      ++this.frame;
      if(this.frame >= 3) {
         this.frame = 0;
      }

      if(this.target != null) {
         this.targetX = this.target.x;
         this.targetY = this.target.y;
      }

      this.dx = (short)(this.targetX - this.x);
      this.dy = (short)(this.targetY - this.y);
      this.angle = MathUtil.angle(this.dx, this.dy);
      // The shift divides by 1024: with speed 10, a MathUtil value of 512 gives a step of 5.
      this.stepX = (short)(this.speed * MathUtil.cos(this.angle) >> 10);
      this.stepY = (short)(this.speed * MathUtil.sin(this.angle) >> 10);
      this.x += this.stepX;
      this.y += this.stepY;
      this.distX = Math.abs(this.x - this.targetX);
      this.distY = Math.abs(this.y - this.targetY);
      // Snaps once the remaining gap is no larger than the step, for example a gap of 4 with a
      // step of 10.
      if(this.distX <= this.stepX) {
         this.x = (short)this.targetX;
         this.reachedX = true;
      }

      if(this.distY <= this.stepY) {
         this.y = (short)this.targetY;
         this.reachedY = true;
      }

      if(this.reachedX && this.reachedY) {
         Effects.addEffectToUi(75, this.x, this.y);
         Effects.addEffectToUi(238, this.x, this.y);
         if(super.reward > 0) {
            // The last argument is -1 when the source is to the right of the target, else 1.
            Actor2.showDeduction(super.reward, this.x, this.y, this.source.x > this.target.x?-1:1);
         }

         // getHp() is compared with 0L, so it presumably returns a long. A killing hit is credited to
         // the source.
         if(this.target.getHp() <= 0L) {
            Unit.applyTo(this.target, this.source.points);
         }

         super.finished = true;
      }

      // Trail puffs appear only on even ticks, and only while neither coordinate equals the
      // target's.
      if(this.x != this.targetX && this.y != this.targetY && MainCanvas.tickCounter % 2 == 0) {
         Sprites.spawnEffect(this.x, this.y - 5, 73);
      }

   }
}

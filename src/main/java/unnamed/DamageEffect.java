/*
 * Plays damage feedback for three effect ids at stage 0 frame 0. Id 17 adds a sprite and a
 * "-amount" message above each target, id 18 adds a SlideAnimation per target, and id 19 queues a
 * hit per target through GameScreen. targets and amounts are read in parallel, so amounts[i]
 * belongs to targets.get(i). advanceFrame steps stage and frame through the rows stored in
 * GameScreen.mapDecor under the id as text.
 */
package unnamed;

import code.main.MainCanvas;

public final class DamageEffect extends Effect {

	public DamageEffect() {
	}

	public DamageEffect(int effectId) {
		super(effectId);
	}

	public final void tick() {
		super.tick();
	}

	public final void update() {
		super.update();
		if (this.effectId == 17) {
			// There is no once-only flag, so this holds at every update while stage and frame are
			// both 0.
			if (this.stage == 0 && this.frame == 0) {
				// Null targets are skipped, but the index still advances, so amounts stays
				// aligned.
				for (int i = 0; i < this.targets.size(); ++i) {
					Entity target = (Entity) this.targets.get(i);
					if (target != null) {
						// Both the sprite and the text sit 35 above the target. For amounts[i] of
						// 12, the message reads "-12".
						Effects.addSpriteEffect(target.posX,
								target.posY - 35, 54);
						MainCanvas.playScreen.addMessage(
								(new StringBuffer("-")).append(this.amounts[i])
										.toString(), 2, target.posX,
								target.posY - 35, -1, -2);
					}
				}
			}

		} else if (this.effectId == 18) {
			if (this.stage == 0 && this.frame == 0) {
				for (int i = 0; i < this.targets.size(); ++i) {
					Entity target = (Entity) this.targets.get(i);
					if (target != null) {
						Effects.uiLayer.add(new SlideAnimation(target, this.amounts[i],
								this.posX));
					}
				}
			}

		} else if (this.effectId == 19 && this.stage == 0
				&& this.frame == 0) {
			for (int i = 0; i < this.targets.size(); ++i) {
				Entity target = (Entity) this.targets.get(i);
				if (target != null) {
					GameScreen.queueHitEffect(19, this, target,
							this.posX, this.posY, this.amounts[i], 120);
				}
			}
		}

	}

	public final void advanceFrame() {
		short effectId = this.effectId;
		Object animDef = GameScreen.mapDecor.get(String.valueOf(effectId));
		if (animDef != null) {
			byte[][] frameData = ((AnimationData) animDef).frames;
			if (this.altMode == 1) {
				frameData = ((AnimationData) animDef).altFrames;
			}

			byte[] stageFrames = frameData[this.stage];
			this.frameValue = stageFrames[this.frame];
			++this.frame;
			if (this.frame > stageFrames.length - 1) {
				++this.stage;
				this.frame = 0;
				// At the end of the last stage, id 9 holds its final stage. Other ids wrap to
				// stage 0, clear frameValue and state, and step any child once.
				if (this.stage > frameData.length - 1) {
					if (effectId == 9) {
						this.stage = frameData.length - 1;
						this.frameValue = stageFrames[this.frame];
						return;
					}

					this.stage = 0;
					this.frameValue = 0;
					this.state = 0;
					if (this.child != null) {
						this.child.stepFrame();
					}
				}
			}

		} else {
			this.state = 0;
		}
	}

	public final void reset(int effectId) {
		super.reset(effectId);
	}
}

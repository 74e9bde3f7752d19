/*
 * Drives three effect ids by watching the stage and frame that advanceFrame steps through, and
 * adds a HitEffect to the UI layer at a fixed point in each animation. The animation rows come
 * from GameScreen.mapDecor, keyed by the id as text. advanceFrame walks the per-stage byte rows,
 * and update reads the resulting stage and frame after super.update. Id 9 also places a
 * SkillEffect child and counts delayTimer down before its single hit.
 */
package unnamed;

public final class BuffEffect extends Effect {
	/**
	 * Updates left before id 9 adds its hit. It is set to 20 on the first pass and decremented
	 * once per update until done.
	 */
	private int delayTimer;

	public BuffEffect() {
	}

	public BuffEffect(int effectId) {
		super(effectId);
	}

	public final void tick() {
		super.tick();
	}

	public final void update() {
		super.update();
		if (this.effectId == 8) {
			this.delayTimer = 0;
			// triggered limits id 8 to one hit, even if stage 1 frame 1 is seen again.
			if (!this.triggered && this.stage == 1 && this.frame == 1) {
				Effects.uiLayer.add(new HitEffect(this.effectId, this,
						this.targets, this.amounts));
				this.triggered = true;
			}

			if (!this.done && this.stage == 2 && this.frame == 9) {
				this.done = true;
			}

		} else if (this.effectId == 10) {
			this.delayTimer = 0;
			// No once-only flag here, so id 10 adds a hit every time update sees stage 1 frame 7.
			if (this.stage == 1 && this.frame == 7) {
				Effects.uiLayer.add(new HitEffect(this.effectId, this,
						this.targets, this.amounts));
			}

		} else if (this.effectId == 9) {
			// First pass spawns a long-lived child effect, then waits before hitting
			if (!this.triggered) {
				this.triggered = true;
				this.child = new SkillEffect(231, this.posX, this.posY, -1L);
				this.child.endTime = System.currentTimeMillis() + 1000000L;
				this.placeEffect(this.child, this.posX, this.posY);
				this.delayTimer = 20;
				(new StringBuffer("Tao eff con doi ")).append(this.done);
			}

			// The countdown starts at 20 and the check runs before the decrement, so the hit lands
			// on the 21st update, counting the one that spawned the child. Setting done then stops
			// further countdown.
			if (!this.done) {
				if (this.delayTimer <= 0) {
					this.done = true;
					Effects.uiLayer.add(new HitEffect(this.effectId, this,
							this.targets, this.amounts));
					(new StringBuffer("Time delay :")).append(this.delayTimer);
				}

				--this.delayTimer;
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

			// frameValue takes the current frame's byte before frame is advanced.
			byte[] stageFrames = frameData[this.stage];
			this.frameValue = stageFrames[this.frame];
			++this.frame;
			if (this.frame > stageFrames.length - 1) {
				++this.stage;
				this.frame = 0;
				if (this.stage > frameData.length - 1) {
					// Effect 9 holds on its last stage instead of ending
					if (effectId == 9) {
						this.stage = frameData.length - 1;
						this.frameValue = stageFrames[this.frame];
						return;
					}

					// Past the last stage, any id other than 9 restarts at stage 0 with frameValue
					// and state cleared, and a child is stepped once.
					this.stage = 0;
					this.frameValue = 0;
					this.state = 0;
					if (this.child != null) {
						this.child.stepFrame();
					}
				}
			}

		} else {
			// If the id has no animation data, the effect goes straight to state 0.
			this.state = 0;
		}
	}

	public final void reset(int effectId) {
		super.reset(effectId);
		this.delayTimer = 0;
	}
}

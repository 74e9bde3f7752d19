/*
 * Animation effect that steps through byte frames kept in GameScreen.mapDecor under its effectId,
 * and spawns follow-up effects when touched at the very start of its sequence. Each advanceFrame
 * call reads one byte into currentValue and moves through the frames, so callers see one byte per
 * step. onTouch reads the shared targets and labels lists; label i belongs to target i.
 */
package unnamed;

import code.main.MainCanvas;

public final class ScrollingPanel extends Effect {

	public ScrollingPanel(int e) {
		super(e);
	}

	public ScrollingPanel() {
	}

	public final void onTick() {
		super.onTick();
	}

	public final void onTouch() {
		super.onTouch();
		Entity t;
		
		ScrollingPanel self = this;
		
		if (self.effectId == 15) {
			// Only the first step (frame 0, byte 0) spawns the follow-up, so touches later in the
			// sequence do nothing.
			if (self.frameIndex == 0 && self.byteIndex == 0) {
				Effects.addToUi(new HitEffect(14, this, self.targets, self.labels));
			}
		} else {
			self = this;
			if (self.effectId == 14) {
				if (self.frameIndex == 0 && self.byteIndex == 0) {
					// labels must hold at least as many entries as targets; null targets are
					// skipped, but indexes stay aligned.
					for (int i = 0; i < self.targets.size(); i++) {
						t = (Entity) self.targets.get(i);
						if (t == null) continue;
						MainCanvas.playScreen.addMessage("-" + self.labels[i], 2, t.posX,
								t.posY - 35, -1, -2);
					}
				}
			} else {
				self = this;
				if (self.effectId == 16) {
					if (self.frameIndex == 0 && self.byteIndex == 0) {
						for (int i = 0; i < self.targets.size(); i++) {
							t = (Entity) self.targets.get(i);
							if (t == null) continue;
							// The second argument rises with each target's list position, starting
							// at 5.
							Effects.addToUi(new DelayedDamageText(t, i + 5, self.labels[i]));
						}
					}
				}
			}
		}
	}

	public final void advanceFrame() {
		ScrollingPanel self = this;
		AnimationData g = (AnimationData) GameScreen.mapDecor.get(String
				.valueOf(self.effectId));
		if (g != null) {
			// Variant 1 reads altFrames instead of frames. For example, frames {{a,b},{c}} yield
			// a, then b, then c, and after c the sequence wraps.
			byte[][] alist = g.frames;
			if (self.variant == 1) {
				alist = g.altFrames;
			}
			byte[] f = alist[self.frameIndex];
			self.currentValue = f[self.byteIndex];
			self.byteIndex++;
			if (self.byteIndex > f.length - 1) {
				self.frameIndex++;
				self.byteIndex = 0;
				if (self.frameIndex > alist.length - 1) {
					// Effect 9 holds on its final frame, repeating that frame's first byte,
					// instead of wrapping.
					if (self.effectId == 9) {
						self.frameIndex = alist.length - 1;
						self.currentValue = f[self.byteIndex];
						return;
					}
					self.frameIndex = 0;
					self.currentValue = 0;
					self.timer = 0;
					// After a wrap, the chained effect takes one step in the same call.
					if (self.nextEffect != null) {
						self.nextEffect.advanceFrame();
						return;
					}
				}
			}
			return;
		}
		// With no animation data for this id, only the timer is reset.
		self.timer = 0;
	}

	public final void setSpeed(int s) {
		super.setSpeed(s);
	}
}

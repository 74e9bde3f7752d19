/*
 * Turns vertical pointer drags inside a fixed rectangle into a scroll offset, with flinging and
 * easing. update reads the pointer each frame: a press starts a drag, and each move shifts offset
 * (clamped to 0..maxOffset) and displayOffset. On release the gesture counts as a tap, snaps back,
 * or starts a fling. animate then moves offset by the fling velocity and eases displayOffset
 * toward it. maxOffset starts at 0, which holds offset at 0 until the owner raises it.
 */
package unnamed;

import code.main.MainCanvas;

public final class DragScroller {
    private int x;

    private int y;

    private int width;

    private int height;

    private int lockedDirection;

    public int offset;

    public int displayOffset;

    public int maxOffset;

    private int idleFrames;

    private int anchor;

    private int[] samples;

    private boolean dragging;

    private boolean wasFlinging;

    private int velocity;

    private int delta;

    private int velocityFraction;

    public DragScroller(int x, int y, int width, int height) {
        this.samples = new int[3];
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxOffset = 0;
    }

    public final void update() {
        if (MainCanvas.pointerPressed[0]) {
            if (!dragging && MainCanvas.isPointerHit(x, y, width, height, 0)) {
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = MainCanvas.pointerY[0];
                }
                anchor = MainCanvas.pointerY[0];
                dragging = true;
                // A press during a fling stops it and sets wasFlinging, so that press's release is
                // neither a tap nor a new fling.
                wasFlinging = velocity != 0;
                velocity = 0;
            } else if (dragging) {
                idleFrames++;
                // Holding still on the start point for more than five frames moves anchor to
                // -1000, so the release fails the 20-pixel tap test.
                if (idleFrames > 5 && anchor == MainCanvas.pointerY[0] && !wasFlinging) {
                    anchor = -1000;
                }
                int step;
                // samples keeps the last three pointer y values, newest first; lockedDirection
                // goes from 0 to -1 on the first frame with movement.
                if ((step = MainCanvas.pointerY[0] - samples[0]) != 0 && lockedDirection != -1) {
                    lockedDirection = -1;
                }
                for (int i = samples.length - 1; i > 0; i--) {
                    samples[i] = samples[i - 1];
                }
                samples[0] = MainCanvas.pointerY[0];
                offset -= step;
                if (offset < 0) {
                    offset = 0;
                }
                if (offset > maxOffset) {
                    offset = maxOffset;
                }
                // Dragging past either end moves at half speed
                if (displayOffset < 0 || displayOffset > maxOffset) {
                    step /= 2;
                }
                displayOffset -= step;
            }
        }
        if (MainCanvas.pointerActive[0] && dragging) {
            int step = MainCanvas.pointerY[0] - samples[0];
            if (MathUtil.abs(step) < 20 && MathUtil.abs(MainCanvas.pointerY[0] - anchor) < 20 && !wasFlinging && MainCanvas.pointerActive[0]) {
                velocity = 0;
                offset = displayOffset;
                anchor = -1000;
                idleFrames = 0;
            } else if (lockedDirection != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (lockedDirection == -1 && !wasFlinging) {
                if (displayOffset < 0) {
                    offset = 0;
                } else if (displayOffset > maxOffset) {
                    offset = maxOffset;
                } else {
                    int sumDelta;
                    int sign;
                    // The three deltas add up to pointerY - samples[2]; more than 10 pixels either
                    // way starts a fling. For example, a finger moving up 15 pixels gives -15, so
                    // velocity is 1000 and offset grows.
                    if ((sumDelta = MainCanvas.pointerY[0] - samples[0] + (samples[0] - samples[1]) + (samples[1] - samples[2])) > 10) {
                        sign = 10;
                    } else if (sumDelta < -10) {
                        sign = -10;
                    } else {
                        sign = 0;
                    }
                    velocity = -sign * 100;
                }
            }
            dragging = false;
            idleFrames = 0;
            MainCanvas.pointerActive[0] = false;
        }
    }

    public final void animate() {
        if (velocity != 0 && !dragging) {
            // velocity is in hundredths of a pixel per frame: 1000 moves 10, then 9, 8 and 7 as it
            // loses a tenth each frame, and it stops once it is under 100.
            offset += velocity / 100;
            if (offset < 0) {
                offset = 0;
            } else if (offset > maxOffset) {
                offset = maxOffset;
            } else {
                displayOffset = offset;
            }
            velocity = velocity * 9 / 10;
            if (velocity < 100 && velocity > -100) {
                velocity = 0;
            }
        }
        // Ease the displayed offset toward the target in 1/16 steps
        if (displayOffset != offset && !dragging) {
            // The shift applies to the whole difference, so each frame moves a quarter of the gap:
            // a gap of 40 gives 160, which is 10 pixels. The low four bits carry over to the next
            // frame.
            delta = offset - displayOffset << 2;
            velocityFraction += delta;
            displayOffset += velocityFraction >> 4;
            velocityFraction &= 0xf;
        }
    }
}

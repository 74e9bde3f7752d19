/*
 * Scrolls a list or grid of equal cells along one axis under touch input, and picks items by tap
 * or long press. configure sets the area and the scroll limit. updateTouch reads the pointer state
 * shared through MainCanvas and returns a SelectionState. animate then runs flings and eases the
 * drawn offset toward the target, and draw or drawAt applies the clip and the translation for that
 * drawn offset.
 */
package unnamed;

import code.main.MainCanvas;

public final class Scroller {
    /**
     * scrollX and scrollY are target offsets. drawX and drawY are what is drawn: they follow the
     * finger while touching, can pass 0..max during a drag, and are eased back by animate.
     */
    private int scrollX;
    public int scrollY;
    private int drawX;
    private int drawY;
    /**
     * Easing state for animate: vel is four times the remaining gap, and acc is a running sum in
     * sixteenths. Its whole part moves the drawn offset and its remainder carries over to the next
     * call.
     */
    private int velX;
    private int velY;
    private int accX;
    private int accY;
    public int left;
    public int top;
    private int maxX;
    public int maxY;
    public int right;
    public int bottom;
    private int idleFrames;
    /**
     * Pointer coordinate at touch-down. It is set to -1000 once an item is picked, so the hold
     * check stops matching for the rest of that touch.
     */
    private int lastSample;
    /**
     * Last three pointer positions on the scroll axis, newest first. samples[0] gives each poll's
     * drag delta, and all three give the release flick.
     */
    private int[] samples = new int[3];
    private boolean touching;
    /**
     * True when the current touch began while a fling was running. That touch stops the fling and
     * still drags, but can neither select nor start a new fling.
     */
    public boolean wasFlinging;
    private int flingSpeed;
    public int selectedIndex;
    private int cellSize;
    public int itemCount;
    private int columns;
    private boolean vertical = true;
    private boolean dragEnabled = true;
    private boolean indicatorShown;
    /**
     * Scroll-bar state as setIndicator stores it: indW holds the track height and indH the colour.
     * indRange is the thumb travel and indOffset the thumb position within it.
     */
    private int indX;
    private int indY;
    private int indW;
    private int indH;
    private int indOffset;
    private int indRange;

    /**
     * Zeroes offsets, easing state and extents, including right and bottom, so configure must run
     * again before the area is used. Fling speed and touch state keep their values.
     */
    public final void reset() {
        scrollX = 0;
        scrollY = 0;
        drawX = 0;
        drawY = 0;
        velX = 0;
        velY = 0;
        accX = 0;
        accY = 0;
        maxX = 0;
        maxY = 0;
        right = 0;
        bottom = 0;
    }

    /**
     * Clips to the given rectangle less its last row and cancels the graphics' current translation
     * by translating back by its offsets. It then shifts by the drawn offset, so content drawn
     * afterwards in list coordinates scrolls under the clip.
     */
    public final void drawAt(ScaledGraphics graph, int x, int y, int width, int height) {
        graph.setClip(x, y, width, height - 1);
        graph.translate(-graph.getOffsetX(), -graph.getOffsetY());
        graph.translate(-drawX, -drawY);
    }

    public final void draw(ScaledGraphics graph) {
        graph.setClip(left + 1, top + 1, right - 2, bottom - 2);
        graph.translate(-graph.getOffsetX(), -graph.getOffsetY());
        graph.translate(-drawX, -drawY);
    }

    public final SelectionState updateTouch() {
        boolean selItem = false;
        // A finger lifted over a button that took its release is no longer on this list.
        if (!MainCanvas.pointerPressed[0] && !MainCanvas.pointerReleased[0]) touching = false;

        final boolean vert = vertical;
        if (vert) {
            int iminx = left;
            int iminy = top;
            int imaxx = right;
            int imaxy = bottom;

            // A press inside the area while not already touching starts a touch. Seeding every
            // sample with the current position makes the first drag delta zero.
            if (MainCanvas.pointerPressed[0]) {
                if (!touching && MainCanvas.isPointerInArea(iminx, iminy, imaxx, imaxy)) {
                    for (int smp = 0; smp < samples.length; ++smp)
                        samples[smp] = MainCanvas.pointerY[0];
                    lastSample = MainCanvas.pointerY[0];
                    touching = true;
                    selectedIndex = -1;
                    wasFlinging = flingSpeed != 0;
                    flingSpeed = 0;
                } else if (touching) {
                    // Counts every pressed poll, moving or not. The hold test below also needs the
                    // pointer to be exactly on its touch-down coordinate.
                    idleFrames++;
                    // a finger held still long enough selects the item under it
                    if (idleFrames > 5 && lastSample == MainCanvas.pointerY[0] && !wasFlinging) {
                        lastSample = -1000;
                        if (columns > 1) {
                            // Grid pick example: scrollY 40, pointer 30 below top, pointer 50
                            // right of left, cellSize 35, three columns. Row is 70/35 = 2, column
                            // is 50/35 = 1, so the index is 2*3+1 = 7.
                            int sy = scrollY + MainCanvas.pointerY[0] - iminy;
                            int sx = scrollX + MainCanvas.pointerX[0] - iminx;
                            selectedIndex = sy / cellSize * columns + sx / cellSize;
                        } else {
                            selectedIndex = (scrollY + MainCanvas.pointerY[0] - iminy) / cellSize;
                        }
                    }
                    int dragDelta = MainCanvas.pointerY[0] - samples[0];
                    if (dragDelta != 0 && selectedIndex != -1) {
                        selectedIndex = -1;
                    }
                    for (int smp = samples.length - 1; smp > 0; --smp)
                        samples[smp] = samples[smp - 1];
                    samples[0] = MainCanvas.pointerY[0];
                    if (dragEnabled)
                        scrollY -= dragDelta;
                    // Only the target is clamped. Once drawY is outside 0..maxY each further step
                    // is halved, so the list stretches past its ends, and animate eases it back
                    // after release.
                    if (scrollY < 0) scrollY = 0;
                    if (scrollY > maxY) scrollY = maxY;
                    if (drawY < 0 || drawY > maxY)
                        dragDelta /= 2;
                    if (dragEnabled)
                        drawY -= dragDelta;
                }
            }

            if (MainCanvas.pointerReleased[0] && touching) {
                int relDelta = MainCanvas.pointerY[0] - samples[0];
                MainCanvas.pointerReleased[0] = false;
                // A tap means under 20 pixels from both the last sample and the touch-down point.
                // scrollY = drawY freezes the list where it is shown before the pick is computed.
                if (Math.abs(relDelta) < 20 && Math.abs(MainCanvas.pointerY[0] - lastSample) < 20 && !wasFlinging) {
                    flingSpeed = 0;
                    scrollY = drawY;
                    lastSample = -1000;
                    if (columns > 1) {
                        int sy = scrollY + MainCanvas.pointerY[0] - iminy;
                        int sx = scrollX + MainCanvas.pointerX[0] - iminx;
                        selectedIndex = sy / cellSize * columns + sx / cellSize;
                    } else {
                        selectedIndex = (scrollY + MainCanvas.pointerY[0] - iminy) / cellSize;
                    }
                    idleFrames = 0;
                    selItem = true;
                } else if (selectedIndex != -1 && idleFrames > 5) {
                    idleFrames = 0;
                    selItem = true;
                } else if (selectedIndex == -1 && !wasFlinging) {
                    if (drawY < 0) {
                        scrollY = 0;
                    } else if (drawY > maxY) {
                        scrollY = maxY;
                    } else {
                        // The sum telescopes to pointerY - samples[2]. A flick over 10 pixels
                        // becomes a fling of 1000 against the finger's direction (15 pixels down
                        // gives -1000), and anything within ±10 gives no fling.
                        int flick = MainCanvas.pointerY[0] - samples[0]
                                + (samples[0] - samples[1])
                                + (samples[1] - samples[2]);
                        flingSpeed = -100 * (flick > 10 ? 10 : flick < -10 ? -10 : 0);
                    }
                }
                touching = false;
                idleFrames = 0;
                MainCanvas.pointerReleased[0] = false;
            }
        } else {
            int iminx = left;
            int iminy = top;
            int imaxx = right;
            int imaxy = bottom;

            if (MainCanvas.pointerPressed[0]) {
                if (!touching && MainCanvas.isPointerInArea(iminx, iminy, imaxx, imaxy)) {
                    for (int smp = 0; smp < samples.length; ++smp)
                        samples[smp] = MainCanvas.pointerX[0];
                    lastSample = MainCanvas.pointerX[0];
                    touching = true;
                    selectedIndex = -1;
                    wasFlinging = flingSpeed != 0;
                    flingSpeed = 0;
                } else if (touching) {
                    idleFrames++;
                    if (idleFrames > 5 && lastSample == MainCanvas.pointerX[0] && !wasFlinging) {
                        lastSample = -1000;
                        selectedIndex = (scrollX + MainCanvas.pointerX[0] - iminx) / cellSize;
                    }
                    int dragDelta = MainCanvas.pointerX[0] - samples[0];
                    if (dragDelta != 0 && selectedIndex != -1) {
                        selectedIndex = -1;
                    }
                    for (int smp = samples.length - 1; smp > 0; --smp)
                        samples[smp] = samples[smp - 1];
                    samples[0] = MainCanvas.pointerX[0];
                    scrollX -= dragDelta;
                    if (scrollX < 0) scrollX = 0;
                    if (scrollX > maxX) scrollX = maxX;
                    if (drawX < 0 || drawX > maxX)
                        dragDelta /= 2;
                    drawX -= dragDelta;
                }
            }

            if (MainCanvas.pointerReleased[0] && touching) {
                int relDelta = MainCanvas.pointerX[0] - samples[0];
                MainCanvas.pointerReleased[0] = false;
                if (Math.abs(relDelta) < 20 && Math.abs(MainCanvas.pointerX[0] - lastSample) < 20 && !wasFlinging) {
                    flingSpeed = 0;
                    scrollX = drawX;
                    lastSample = -1000;
                    selectedIndex = (scrollX + MainCanvas.pointerX[0] - iminx) / cellSize;
                    idleFrames = 0;
                    selItem = true;
                } else if (selectedIndex != -1 && idleFrames > 5) {
                    idleFrames = 0;
                    selItem = true;
                } else if (selectedIndex == -1 && !wasFlinging) {
                    if (drawX < 0) {
                        scrollX = 0;
                    } else if (drawX > maxX) {
                        scrollX = maxX;
                    } else {
                        int flick = MainCanvas.pointerX[0] - samples[0]
                                + (samples[0] - samples[1])
                                + (samples[1] - samples[2]);
                        flingSpeed = -100 * (flick > 10 ? 10 : flick < -10 ? -10 : 0);
                    }
                }
                touching = false;
                idleFrames = 0;
                MainCanvas.pointerReleased[0] = false;
            }
        }

        // Builds a new result on each poll. changed is true only on a release that picked, and
        // enabled tells whether a touch is still in progress.
        SelectionState ret = new SelectionState();
        ret.index = selectedIndex;
        ret.changed = selItem;
        ret.enabled = touching;
        return ret;
    }

    public final void animate() {
        if (MainCanvas.isPointerInArea(left, top, right, bottom)
                && MainCanvas.isPointerNearStart()) {
            if (!indicatorShown)
                indicatorShown = true;
        }

        // Each call moves the target by flingSpeed/100 and keeps 9/10 of the speed, stopping below
        // 100. A speed of 1000 gives steps 10, 9, 8, 7, 6, 5, 5, 4… over 22 calls, about 81
        // pixels. drawY copies scrollY unless a clamp just happened, which leaves easing to pull
        // it in.
        if (flingSpeed != 0 && !touching) {
            if (vertical) {
                scrollY += flingSpeed / 100;
                if (scrollY < 0) scrollY = 0;
                else if (scrollY > maxY) scrollY = maxY;
                else drawY = scrollY;
            } else {
                scrollX += flingSpeed / 100;
                if (scrollX < 0) scrollX = 0;
                else if (scrollX > maxX) scrollX = maxX;
                else drawX = scrollX;
            }
            flingSpeed *= 9;
            flingSpeed /= 10;
            if (flingSpeed < 100 && flingSpeed > -100)
                flingSpeed = 0;
        }

        // ease the drawn position toward the scroll target in 1/16 fixed-point steps
        if (drawX != scrollX && !touching) {
            // A gap of 40 moves 160/16 = 10 pixels. A gap of 3 adds 12 and moves nothing; the next
            // call reaches 24, moving 1 pixel with 8 left. Negative sums floor under >>, and & 0xF
            // keeps the leftover in 0..15.
            velX = scrollX - drawX << 2;
            accX += velX;
            drawX += accX >> 4;
            accX &= 0xF;
        }

        if (drawY != scrollY && !touching) {
            velY = scrollY - drawY << 2;
            accY += velY;
            drawY += accY >> 4;
            accY &= 0xF;
        }
    }

    /**
     * Recomputes only the active axis's limit as content length minus visible extent. For example,
     * 10 cells of 30 in a 200-pixel area give maxY 100, and shorter content gives 0. The other
     * axis keeps its previous limit.
     */
    public final void configure(int _itemCount, int _cellSize, int _left, int _top,
                          int _right, int _bottom, boolean _vertical, int _columns) {
        left = _left;
        top = _top;
        cellSize = _cellSize;
        itemCount = _itemCount;
        right = _right;
        bottom = _bottom;
        vertical = _vertical;
        columns = _columns;
        if (_vertical)
            maxY = _itemCount * _cellSize - _bottom;
        else
            maxX = _itemCount * _cellSize - _right;
        if (maxY < 0) maxY = 0;
        if (maxX < 0) maxX = 0;
    }

    /**
     * Moves only the target, reading the argument in scrollY's pixel units. It subtracts half of
     * the extent less two cells (one cell horizontally), e.g. 300 - (200 - 60)/2 = 230, then
     * clamps.
     */
    public final void centerOn(int index) {
        if (vertical) {
            scrollY = index - (bottom - (cellSize << 1)) / 2;
            if (scrollY < 0) scrollY = 0;
            if (scrollY > maxY) scrollY = maxY;
        } else {
            scrollX = index - (right - cellSize) / 2;
            if (scrollX < 0) scrollX = 0;
            if (scrollX > maxX) scrollX = maxX;
        }
    }

    /**
     * Always moves scrollY, even in horizontal mode: forward one cell, back a fixed 20 pixels, and
     * zero only re-clamps.
     */
    public final void nudge(int dir) {
        if (dir > 0) scrollY += cellSize;
        else if (dir < 0) scrollY -= 20;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxY) scrollY = maxY;
    }

    public final void setIndicator(int x, int y, int height, int color) {
        indX = x;
        indY = y;
        indW = height;
        indH = color;
        indRange = height - MainCanvas.rowHeight;
    }

    public final void drawIndicator(ScaledGraphics graph) {
        graph.setColor(indH);
        graph.fillRect(indX - 2, indY - 1, 3, 1);
        graph.fillRect(indX - 3, indY, 1, indW - 1);
        graph.fillRect(indX + 1, indY, 1, indW - 1);
        graph.fillRect(indX - 2, indY + indW - 1, 3, 1);
        graph.fillRect(indX - 2, indY + indOffset, 3, MainCanvas.rowHeight);
    }

    /**
     * Maps total out of step onto the thumb travel. For example, 50 of 100 with a travel of 80
     * gives offset 40, and a step of 0 throws ArithmeticException.
     */
    public final void setIndicatorLength(int total, int step) {
        indOffset = total * indRange / step;
    }
}

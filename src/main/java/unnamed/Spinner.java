/*
 * Draws an animated square spinner: a one-pixel outline plus trails of five dots running clockwise
 * around the square's edge, positioned from MainCanvas.tickCounter through waveX and waveY. The
 * frame argument decides the rest. Nothing is drawn for zero or less, and frames above 15 switch
 * to paletteB after 15 is subtracted. The remaining frame picks a colour row and whether one, two
 * or three lagged trails appear.
 */
package unnamed;

import code.main.MainCanvas;

public final class Spinner {
    int spacing = 1;
    /**
     * Reassigned to paletteA or paletteB at the start of every drawing call. Column 6 of a row
     * colours the outline, and columns 0–4 colour the dots, head first.
     */
    int[][] activePalette = {
            {-1, -1, -1052689, -1052689, -4079167, -4079167, -6250336},
            {-14097665, -14097665, -14104585, -14104585, -14114080, -14114080, -14249063},
            {-1280, -1280, -1251840, -1251840, -3949821, -3949821, -5594621},
            {-423937, -423937, -1473281, -1473281, -3768833, -3768833, -5934642},
            {-20158, -20158, -26313, -26313, -34787, -34787, -3179218}
    };
    int[][] paletteA = {
            {-1, -1, -1052689, -1052689, -4079167, -4079167, -6250336},
            {-14097665, -14097665, -14104585, -14104585, -14114080, -14114080, -14249063},
            {-1280, -1280, -1251840, -1251840, -3949821, -3949821, -5594621},
            {-423937, -423937, -1473281, -1473281, -3768833, -3768833, -5934642},
            {-20158, -20158, -26313, -26313, -34787, -34787, -3179218}
    };
    int[][] paletteB = {
            {-13501949, -13501949, -8586657, -8586657, -7013508, -7013508, -10894272},
            {-5741531, -5741531, -2848188, -2848188, -1330821, -1330821, -5220346},
            {-291845, -291845, -233476, -233476, -303365, -303365, -130818},
            {-8650753, -8650753, -9111561, -9111561, -9898764, -9898764, -14373459},
            {-262102, -262102, -323016, -323016, -319677, -319677, -4189649}
    };
    /**
     * Size of each dot in a trail, head first. Its length sets the dot count, and spacing sets the
     * phase lag between neighbouring dots.
     */
    int[] dotSizes = {1, 1, 1, 1, 1};

    public final void drawSpinner(int x, int y, int frame, int size, ScaledGraphics graph) {
        if (frame > 0) {
            activePalette = paletteA;
            if (frame > 15) {
                frame -= 15;
                activePalette = paletteB;
            }

            // Frames 1, 6 and 11 use row 0, frames 2, 7 and 12 use row 1, and so on. Frame 16
            // becomes 1 in paletteB.
            int sourceIdx = (frame - 1) % 5;
            graph.setColor(activePalette[sourceIdx][6]);
            graph.drawRect(x - size / 2 - 1, y - size / 2 - 1, size, size);

            for (int s = 0; s < dotSizes.length; ++s) {
                int dx = x - size / 2 + waveY(MainCanvas.tickCounter - s * spacing, size);
                int dy = y - size / 2 + waveX(MainCanvas.tickCounter - s * spacing, size);
                graph.setColor(activePalette[sourceIdx][s]);
                graph.fillRect(dx - dotSizes[s] / 2 - 1, dy - dotSizes[s] / 2 - 1,
                        dotSizes[s], dotSizes[s]);
            }

            // Frames 6–10 add a second trail half a lap behind, which is 2 × size of the 4 × size
            // perimeter. From frame 11 two trails lag by about a third and two thirds of a lap
            // instead.
            if (frame >= 6 && frame < 11) {
                for (int s = 0; s < dotSizes.length; ++s) {
                    int dx = x - size / 2 + waveY(MainCanvas.tickCounter - (size << 1) - s * spacing, size);
                    int dy = y - size / 2 + waveX(MainCanvas.tickCounter - (size << 1) - s * spacing, size);
                    graph.setColor(activePalette[sourceIdx][s]);
                    graph.fillRect(dx - dotSizes[s] / 2 - 1, dy - dotSizes[s] / 2 - 1,
                            dotSizes[s], dotSizes[s]);
                }
            }

            if (frame >= 11) {
                for (int s = 0; s < dotSizes.length; ++s) {
                    int dx = x - size / 2 + waveY(MainCanvas.tickCounter - size * 13 / 10 - s * spacing, size);
                    int dy = y - size / 2 + waveX(MainCanvas.tickCounter - size * 13 / 10 - s * spacing, size);
                    graph.setColor(activePalette[sourceIdx][s]);
                    graph.fillRect(dx - dotSizes[s] / 2 - 1, dy - dotSizes[s] / 2 - 1,
                            dotSizes[s], dotSizes[s]);
                }
                for (int s = 0; s < dotSizes.length; ++s) {
                    int dx = x - size / 2 + waveY(MainCanvas.tickCounter - size * 13 / 5 - s * spacing, size);
                    int dy = y - size / 2 + waveX(MainCanvas.tickCounter - size * 13 / 5 - s * spacing, size);
                    graph.setColor(activePalette[sourceIdx][s]);
                    graph.fillRect(dx - dotSizes[s] / 2 - 1, dy - dotSizes[s] / 2 - 1,
                            dotSizes[s], dotSizes[s]);
                }
            }
        }
    }

    /**
     * Gives the y offset (waveY gives x, as drawSpinner uses them) of a point travelling a size ×
     * size square, one lap per 4 × size of phase. For size 10, phase 25 gives x 5, y 10, the
     * bottom middle. A negative phase keeps a negative remainder and falls to the last case: phase
     * -3 gives waveX 13 and waveY 0. A size of 0 throws ArithmeticException.
     */
    public static int waveX(int phase, int size) {
        int p = phase % (size << 2);
        if (p >= 0 && p < size) return 0;
        if (size <= p && p < size << 1) return p % size;
        if (size << 1 <= p && p < size * 3) return size;
        return size - p % size;
    }

    public static int waveY(int phase, int size) {
        int p = phase % (size << 2);
        if (p >= 0 && p < size) return p % size;
        if (size <= p && p < size << 1) return size;
        if (size << 1 <= p && p < size * 3) return size - p % size;
        return 0;
    }
}

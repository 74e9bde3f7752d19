package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * Base for full screens; holds the shared layout bounds and the link to the screen to return to.
 */
public abstract class BaseScreen extends Layout {
    public static short defaultTab = 17;

    /**
     * Row height is the first font's height plus 6 pixels of spacing.
     */
    public static final int lineHeight = Fonts.fonts[0].getHeight() + 6;

    public static int layoutLeft;

    public static int layoutTop;

    public static int layoutWidth;

    public static int layoutHeight;

    public static int layoutCenterX;

    public static int layoutCenterY;

    public static int screenLeft;

    public static int screenRight;

    public static int screenTop;

    public static int screenBottom;

    /**
     * World camera: offsetX/offsetY is where it is asked to go, cameraX/cameraY where it is
     * (clamped to 0..limitX/limitY), viewX/viewY where the world is drawn from (with shake).
     * GameScreen.updateState keeps them in step.
     */
    public static int offsetX;

    public static int offsetY;

    public static int cameraX;

    public static int cameraY;

    public static int limitX;

    public static int limitY;

    public static int viewX;

    public static int viewY;

    public BaseScreen subScreen;

    /** Height of the soft-key strip along the bottom edge; lists and pop-ups stay above it. */
    public static int buttonHeight = 20;

    /** The focusId of the text field (ActionRecorder) that has the focus on this screen. */
    public int focusId;

    /**
     * Lays the shared bounds out for the canvas size: the whole screen, and the part of it above
     * the soft keys.
     */
    public static void resetScreen() {
        buttonHeight = MainCanvas.pointerEnabled ? 40 : 20;
        screenLeft = 0;
        screenTop = 0;
        screenRight = MainCanvas.screenWidth;
        screenBottom = MainCanvas.screenHeight;
        layoutLeft = 0;
        layoutTop = 0;
        layoutWidth = MainCanvas.screenWidth;
        layoutHeight = MainCanvas.screenHeight - buttonHeight;
        layoutCenterX = layoutWidth / 2;
        layoutCenterY = layoutHeight / 2;
    }

    /**
     * Whether a press of the pointer already counts as a touch on this screen. None takes it: a
     * tap acts once, on its release, when MainCanvas sets pointerActive in any case.
     */
    public boolean isTouchable() {
        return false;
    }

    public static Image[] images = new Image[18];

    /**
     * Only tabs 9, 10, 13, 15, 16 and 17 are loaded, each one only if it is not loaded yet; the
     * other slots stay null.
     */
    public static void loadImages() {
        for (int i = 0; i < images.length; i++) {
            if ((i == 9 || i == 10 || i == 13 || i == 15 || i == 16 || i == 17) && images[i] == null) {
                images[i] = MainCanvas.loadImage(new StringBuffer("/interface/screentab").append(i).append(".png").toString());
            }
        }
        if (popupImage == null) {
            popupImage = MainCanvas.loadImage("/interface/popup.png");
        }
    }

    public void show() {
        MainCanvas.currentScreen = this;
    }

    /**
     * The previous screen is kept as subScreen so that it can be drawn underneath and shown again
     * when this one closes.
     */
    public void enter(BaseScreen previous) {
        MainCanvas.currentScreen = this;
        subScreen = null;
        MainCanvas.currentScreen.subScreen = previous;
    }

    public boolean onKey(int key) {
        return false;
    }

    /**
     * Inherited drawing runs only while this is the current screen and no overlay is open.
     */
    public void paint(ScaledGraphics graphics) {
        MainCanvas.resetViewport(graphics);
        if (MainCanvas.currentScreen == this && MainCanvas.overlay == null) {
            super.paint(graphics);
        }
    }

    public void update() {
    }

    public void handleInput() {
        if (MainCanvas.currentScreen == this) {
            super.handleInput();
        }
    }

    public boolean isBusy() {
        return false;
    }

    public void setActive(boolean active) {
    }

    public boolean isTransparent() {
        return false;
    }

    public void layout() {
    }

    private static Image popupImage;

    public static int[] palette = {-5727870, -4543854, -477112, -1315861, -5859456, -3689060, -4807282, -9411756, -1845826, -5267575, -460632};

    static {
        int[] colorsA = {-8902126, -460632, -11467264, -477112, -477112};
        int[] colorsB = {-2701394, -6517641, -9411756, -7832985, -11844807};
    }
}

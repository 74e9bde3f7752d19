/*
 * Draws and drives the bottom soft-key strip. paint shows shadowed text labels when pointer input
 * is off and otherwise hands the three keys to drawKeys. handleInput checks the centre, left and
 * right keys in that order, and each one fires on its held-key flag or on refreshKey, which on
 * pointer devices first moves the Button to its static slot and then asks it for hover. The static
 * slot coordinates and pressedIndex are shared by every subclass and are only read, not set, in
 * this class.
 */
package unnamed;

import code.main.MainCanvas;

/**
 * Abstract base class for the on-screen soft-key strip.
 *
 * Holds references to up to three command buttons (left, centre, right) that sit in
 * the bottom soft-key bar. Provides rendering ({@link #paint}) and key and pointer
 * input handling ({@link #handleInput}).
 *
 * <p>Static fields define button dimensions and label positions shared across all
 * instances. On pointer-enabled devices, {@link #drawKeys} renders a graphic
 * frame and text caption for each button.</p>
 */
public abstract class Layout {
   public Button leftKey;
   public Button centerKey;
   public Button rightKey;
   public static int keyWidth = 35;
   public static int keySpan = 80;
   public static int labelOffset = 30;
   public static int leftKeyX;
   public static int centerKeyX;
   public static int rightKeyX;
   public static int leftKeyY;
   public static int centerKeyY;
   public static int rightKeyY;
   public static int spareIndex;
   /**
    * Index of the pressed key frame, -1 for none; handleInput resets it to -1 whenever it fires a
    * key.
    */
   public static int pressedIndex = -1;

   public void paint(ScaledGraphics g) {
      MainCanvas.resetViewport(g);
      if(!MainCanvas.pointerEnabled) {
         if(this.leftKey != null) {
            // The shadow is drawn one pixel right and down first, so the main label drawn next
            // covers all but its offset edge.
            FontSet.shadow.drawText(g, this.leftKey.text, this.leftKey.posX + 5 + 1, MainCanvas.screenHeight - 15 + 1, 0);
            Fonts.instance.drawText(g, this.leftKey.text, this.leftKey.posX + 5, MainCanvas.screenHeight - 15, 0, false);
         }

         if(this.centerKey != null) {
            FontSet.shadow.drawText(g, this.centerKey.text, MainCanvas.centerX + 1, MainCanvas.screenHeight - 15 + 1, 2);
            Fonts.instance.drawText(g, this.centerKey.text, MainCanvas.centerX, MainCanvas.screenHeight - 15, 2, false);
         }

         if(this.rightKey != null) {
            FontSet.shadow.drawText(g, this.rightKey.text, MainCanvas.screenWidth - 5 + 1, MainCanvas.screenHeight - 15 + 1, 1);
            Fonts.instance.drawText(g, this.rightKey.text, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 15, 1, false);
         }
      } else {
         drawKeys(g, this.leftKey, this.centerKey, this.rightKey);
      }

   }

   public static void drawKeys(ScaledGraphics g, Button left, Button center, Button right) {
      Fonts font = Fonts.instance;
      int frameWidth;
      int frameHeight;
      byte pressedRow;
      // A null key or an empty label draws nothing.
      if(left != null && !left.text.equals("")) {
         // A Button with a positive position paints itself; otherwise a frame from
         // commandImages[0] is drawn at the static slot with a fixed label position.
         if(left.posX > 0 && left.posY > 0) {
            left.paint(g);
         } else {
            frameWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[0]);
            // The frame image holds two stacked rows of equal height; pressedRow 1 picks the lower
            // half, chosen when pressedIndex is 0.
            frameHeight = ScaledGraphics.getImageHeight(GameScreen.commandImages[0]) / 2;
            pressedRow = pressedIndex == 0?(byte)1:0;
            g.drawImageRegion(GameScreen.commandImages[0], 0, frameHeight * pressedRow, frameWidth, frameHeight, 0, leftKeyX, leftKeyY, 0);
            font.drawText(g, left.text, 39, MainCanvas.screenHeight - labelOffset + 5, 2, false);
         }
      }

      if(center != null && !center.text.equals("")) {
         if(center.posX > 0 && center.posY > 0) {
            center.paint(g);
         } else {
            frameWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[0]);
            frameHeight = ScaledGraphics.getImageHeight(GameScreen.commandImages[0]) / 2;
            pressedRow = pressedIndex == 0?(byte)1:0;
            g.drawImageRegion(GameScreen.commandImages[0], 0, frameHeight * pressedRow, frameWidth, frameHeight, 0, centerKeyX, centerKeyY, 0);
            font.drawText(g, center.text, MainCanvas.centerX, MainCanvas.screenHeight - labelOffset + 5, 2, false);
         }
      }

      if(right != null && !right.text.equals("")) {
         if(right.posX > 0 && right.posY > 0) {
            right.paint(g);
         } else {
            frameWidth = ScaledGraphics.getImageWidth(GameScreen.commandImages[0]);
            frameHeight = ScaledGraphics.getImageHeight(GameScreen.commandImages[0]) / 2;
            pressedRow = pressedIndex == 0?(byte)1:0;
            g.drawImageRegion(GameScreen.commandImages[0], 0, frameHeight * pressedRow, frameWidth, frameHeight, 0, rightKeyX, rightKeyY, 0);
            font.drawText(g, right.text, MainCanvas.screenWidth - 39, MainCanvas.screenHeight - labelOffset + 5, 2, false);
         }
      }

   }

   /**
    * Returns false for a null key. On pointer devices the Button is moved to its slot before each
    * hover check, so hit testing follows the current static coordinates.
    */
   public final boolean refreshKey(Button key) {
      if(key == null) {
         return false;
      } else {
         if(MainCanvas.pointerEnabled) {
            if(key == this.leftKey) {
               key.posX = leftKeyX;
               key.posY = leftKeyY;
            }

            if(key == this.rightKey) {
               key.posX = rightKeyX;
               key.posY = rightKeyY;
            }

            if(key == this.centerKey) {
               // The centre key shifts 38 pixels right when a left key exists; the pointerEnabled
               // test is already true inside this branch.
               key.posX = centerKeyX + (this.leftKey != null && MainCanvas.pointerEnabled?38:0);
               key.posY = centerKeyY;
            }
         }

         return key.updateHover();
      }
   }

   public void handleInput() {
      // The centre key has priority, then the left, then the right, and keyHeld indices 5, 12 and
      // 13 belong to them. Short-circuiting skips a key's refreshKey when its flag is held, and
      // the later keys are not checked once an earlier one matches, even if the matched key is
      // null.
      if(!MainCanvas.keyHeld[5] && !this.refreshKey(this.centerKey)) {
         if(!MainCanvas.keyHeld[12] && !this.refreshKey(this.leftKey)) {
            if((MainCanvas.keyHeld[13] || this.refreshKey(this.rightKey)) && this.rightKey != null) {
               // The held flag, pressedIndex and pointerPressed[0] are cleared before triggering,
               // so the same press does not fire again on the next call.
               MainCanvas.keyHeld[13] = false;
               pressedIndex = -1;
               MainCanvas.pointerPressed[0] = false;
               if(this.rightKey != null) {
                  this.rightKey.trigger();
               }
            }
         } else if(this.leftKey != null) {
            MainCanvas.keyHeld[12] = false;
            pressedIndex = -1;
            MainCanvas.pointerPressed[0] = false;
            if(this.leftKey != null) {
               this.leftKey.trigger();
            }
         }
      } else if(this.centerKey != null) {
         MainCanvas.keyHeld[5] = false;
         pressedIndex = -1;
         MainCanvas.pointerPressed[0] = false;
         if(this.centerKey != null) {
            this.centerKey.trigger();
         }
      }

   }
}

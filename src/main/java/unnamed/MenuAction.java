/*
 * Handles the choice made in an overlay menu. onEvent maps a selection code from 1 to 7 to a
 * packet sent through PacketSender. Every listed code marks the action done, resets
 * GameScreen.abilityCharges and dismisses the overlay; any other code changes nothing. The object
 * also carries the values those packets use, chiefly iconPath, which the constructors set.
 */
package unnamed;

import code.main.MainCanvas;

public class MenuAction implements Handler {
   public int justArrived;
   public int requiredLevel;
   public int x;
   public int spWhenArrived;
   public int cost;
   public String iconPath;
   public String iconSubKey;
   public Monster monster;
   public String firstText;
   public String secondText;
   public boolean done;

   public MenuAction(int justArrived, int requiredLevel, String iconPath, String iconSubKey) {
	  this.done = false;
      this.justArrived = justArrived;
      this.requiredLevel = requiredLevel;
      this.iconPath = iconPath;
      this.iconSubKey = iconSubKey;
   }

   /**
    * Ignores the justArrived argument and forces justArrived to 0 and requiredLevel to 8; the
    * spWhenArrived argument is stored in cost, not in the field of that name.
    */
   public MenuAction(int justArrived, String subMenuPath, String subMenuKey, int spWhenArrived, Monster monster, String firstText, String secondText) {
	  this.done = false;
      this.justArrived = 0;
      this.requiredLevel = 8;
      this.iconPath = subMenuPath;
      this.iconSubKey = subMenuKey;
      this.monster = monster;
      this.firstText = firstText;
      this.secondText = secondText;
      this.cost = spWhenArrived;
   }

   /**
    * Draws nothing; the class only reacts to events.
    */
   public final void onDraw(ScaledGraphics gc, int x, int y, int priceChange, Object data) {
   }

   public final void onEvent(int priceChange, Object value) {
      switch(priceChange) {
      case 1:
         // Only the strings "1" and "2" are sent, parsed to a byte and paired with iconPath. A
         // null or non-string value throws inside the try and is swallowed, so the menu still
         // closes.
         try {
            String chatText = (String)value;
            if(value.equals("1")) {
               PacketSender.getInstance().sendByteString(Byte.parseByte(chatText), this.iconPath);
            } else if(value.equals("2")) {
               PacketSender.getInstance().sendByteString(Byte.parseByte(chatText), this.iconPath);
            }
         } catch (Exception e) {
         }

         this.done = true;
         MainCanvas.dismissOverlay();
         GameScreen.abilityCharges = 0;
         break;
      case 2:
         this.done = true;
         MainCanvas.dismissOverlay();
         GameScreen.abilityCharges = 0;
         break;
      case 3:
         this.done = true;
         MainCanvas.dismissOverlay();
         GameScreen.abilityCharges = 0;
         break;
      case 4:
         this.done = true;
         GameScreen.abilityCharges = 0;
         // Cases 4 and 6 send 1 or 2 with spWhenArrived, which neither constructor sets, so it is
         // 0 unless assigned through the public field.
         PacketSender.getInstance().sendByteShortB((byte) 1, (short) this.spWhenArrived);
         MainCanvas.dismissOverlay();
         break;
      case 5:
         // Cases 5 and 7 send iconPath with 1 or 0 respectively, through the sub-type 2 form of
         // sendStringShort.
         PacketSender.getInstance().sendStringShort(this.iconPath, (short) 1);
         GameScreen.abilityCharges = 0;
         this.done = true;
         MainCanvas.dismissOverlay();
         break;
      case 6:
         this.done = true;
         GameScreen.abilityCharges = 0;
         PacketSender.getInstance().sendByteShortB((byte) 2, (short) this.spWhenArrived);
         MainCanvas.dismissOverlay();
         break;
      case 7:
         PacketSender.getInstance().sendStringShort(this.iconPath, (short) 0);
         GameScreen.abilityCharges = 0;
         this.done = true;
         MainCanvas.dismissOverlay();
      }

   }

   public MenuAction() {
   }
}

/*
 * Builds and sends the client's outgoing packets over one shared connection. Each method creates a
 * RecordBuffer for a fixed command byte, writes its fields in a set order through the buffer's
 * writer, sends it on the NetworkClient bound by getInstance, and closes it. Methods catch their
 * write exceptions and return quietly or print a trace, so callers learn nothing of failures; in
 * most of them a failed write means nothing is sent. Several commands share a byte, such as 50, 66
 * and 70, and are told apart by their first payload field.
 */
package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;

import java.io.IOException;

public final class PacketSender extends NetworkBase {
   public NetworkClient connection;
   private static PacketSender instance;

   /**
    * Creates the instance lazily and binds its connection only once, on the first call, to
    * NetworkClient.getInstance().
    */
   public static PacketSender getInstance() {
      if (instance == null) {
         instance = new PacketSender();
         instance.connection = NetworkClient.getInstance();
      }
      return instance;
   }

   /**
    * Only wraps the command byte in a new RecordBuffer; the caller writes the payload, sends the
    * buffer and closes it.
    */
   public static RecordBuffer createPacket(byte cmd) {
      return new RecordBuffer(cmd);
   }

   /**
    * The wire order is y, dir, x, flags, hp, which is not the parameter order.
    */
   public final void sendPlayerState(int x, int y, int dir, int flags, int hp) {
      RecordBuffer buf = createPacket((byte) 24);
      try {
         buf.getWriter().writeShort(y);
         buf.getWriter().writeByte(dir);
         buf.getWriter().writeShort(x);
         buf.getWriter().writeByte(flags);
         buf.getWriter().writeShort(hp);
         this.connection.send(buf);
         buf.close();
      } catch (IOException e) {
      }
   }

   /**
    * Sends a fixed leading 0 before the value.
    */
   public final void sendShortValue(short value) {
      RecordBuffer buf = createPacket((byte) 29);

      try {
         buf.getWriter().writeByte(0);
         buf.getWriter().writeShort(value);
         this.connection.send(buf);
         buf.close();
      } catch (IOException e) {
      }
   }

   /**
    * Shares command 50 with sendMixed; actionType goes first even though it is the second
    * parameter.
    */
   public final void sendByteInt(int itemID, byte actionType) {
      RecordBuffer buf = createPacket((byte) 50);

      try {
         buf.getWriter().writeByte(actionType);
         buf.getWriter().writeShort(itemID);
         this.connection.send(buf);
         buf.close();
      } catch (Exception e) {
      }
   }

   public final void sendByteShort(byte index, short value) {
      RecordBuffer buf = createPacket((byte) 28);

      try {
         buf.getWriter().writeByte(index);
         buf.getWriter().writeShort(value);
         this.connection.send(buf);
         buf.close();
      } catch (IOException e) {
      }
   }

   /**
    * Unlike most senders, this one sends and closes even when a write throws, so a partial payload
    * can go out.
    */
   public final void sendTriple(int a, int b, int c) {
      RecordBuffer buf = createPacket((byte) 52);

      try {
         buf.getWriter().writeByte(a);
         buf.getWriter().writeShort(b);
         buf.getWriter().writeShort(c);
      } catch (Exception e) {
      }

      this.connection.send(buf);
      buf.close();
   }

   public final void sendId(short playerId) {
      try {
         RecordBuffer ex;
         (ex = createPacket((byte) 18)).getWriter().writeShort(playerId);
         this.connection.send(ex);
         ex.close();
      } catch (IOException e) {
      }
   }

   /**
    * Writes mobID as a short, not a byte.
    */
   public final void sendByte(int mobID) {
      RecordBuffer ex = createPacket((byte) 23);

      try {
         ex.getWriter().writeShort(mobID);
         this.connection.send(ex);
         ex.close();
      } catch (IOException e) {
      }

   }

   /**
    * Sends whatever was written even if the write failed, and does not close the buffer.
    */
   public final void sendShortC(short keyCode) {
      RecordBuffer ex = createPacket((byte) -22);

      try {
         ex.getWriter().writeShort(keyCode);
      } catch (IOException e) {
      }

      this.connection.send(ex);
   }

   /**
    * Sends the credentials, scale, device id, platform name, locale, a fixed 0, the image version
    * and the current mode byte, in that order.
    */
   public final void sendLogin(String username, String password, String sessionId) {
      RecordBuffer buf = createPacket((byte) 1);
      try {
         buf.getWriter().writeUTF(username);
         buf.getWriter().writeUTF(password);
         buf.getWriter().writeUTF(sessionId);
         buf.getWriter().writeByte(ScaledGraphics.scale);
         GameMidlet.deviceId.trim();
         buf.getWriter().writeUTF(GameMidlet.deviceId);
         buf.getWriter().writeUTF(GameMidlet.platformName);
         buf.getWriter().writeUTF(GameMidlet.locale);
         buf.getWriter().writeByte(0);
         buf.getWriter().writeByte(PacketHandler.imageVersion);
         buf.getWriter().writeByte(GameScreen.buffer[MenuScreen.modeIndex]);
         this.connection.send(buf);
         buf.close();
         // Local session state is reset only after the packet is sent; an IOException skips the
         // reset.
         GameScreen.player.reset();
         MainCanvas.playScreen.dialogBox = null;
         GameScreen.isFullscreen = false;
         GameScreen.debugMode = false;
         GameScreen.deadline = 0L;
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * The payload is just the scale byte, and it is sent even if that write fails.
    */
   public final void sendHeartbeat() {
      RecordBuffer ex = createPacket((byte) -1);

      try {
         ex.getWriter().writeByte(ScaledGraphics.scale);
      } catch (Exception e) {
      }

      this.connection.send(ex);
      ex.close();
   }

   public final void sendShortD(short targetClient) {
      RecordBuffer ex = createPacket((byte) 7);

      try {
         ex.getWriter().writeShort(targetClient);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * The only sender that checks the connection first; when offline it returns without building a
    * packet. MonsterTemplate uses it to request missing monster data.
    */
   public final void sendIntB(int npcType) {
      if(NetworkClient.getInstance().isConnected() != true) {
    	  return;
      }
      
      RecordBuffer buf = new RecordBuffer((byte) -52);

      try {
         buf.getWriter().writeShort(npcType);
         this.connection.send(buf);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void sendShortBytes(short shopId, byte itemTab, byte itemIndex) {
      RecordBuffer ex = createPacket((byte) -30);

      try {
         ex.getWriter().writeShort(shopId);
         ex.getWriter().writeByte(itemTab);
         ex.getWriter().writeByte(itemIndex);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendShortBytesB(short shopId, byte typeid, byte id) {
      RecordBuffer ex = createPacket((byte) -32);

      try {
         ex.getWriter().writeShort(shopId);
         ex.getWriter().writeByte(typeid);
         ex.getWriter().writeByte(id);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendString(String itemName) {
      RecordBuffer ex = createPacket((byte) 71);

      try {
         ex.getWriter().writeUTF(itemName);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendByteC(int itemid) {
      RecordBuffer ex = createPacket((byte) 89);

      try {
         ex.getWriter().writeByte(itemid);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendIntTriple(int param, int option, int itemId) {
      RecordBuffer ex = createPacket((byte) -72);

      try {
         ex.getWriter().writeByte(param);
         ex.getWriter().writeByte(option);
         ex.getWriter().writeShort(itemId);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * MenuAction uses this for menu options "1" and "2".
    */
   public final void sendByteString(byte optionIndex, String optionLabel) {
      RecordBuffer ex = createPacket((byte) 101);

      try {
         ex.getWriter().writeByte(optionIndex);
         ex.getWriter().writeUTF(optionLabel);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendByteOnly(byte targetId) {
      RecordBuffer buf = createPacket((byte) 49);

      try {
    	  buf.getWriter().writeByte(targetId);
         this.connection.send(buf);
         buf.close();
      } catch (Exception e) {
      }

   }

   public final void sendMixed(byte action, String itemName, byte quantityObj, short quantity) {
      RecordBuffer ex = createPacket((byte) 50);

      try {
         ex.getWriter().writeByte(action);
         ex.getWriter().writeUTF(itemName);
         ex.getWriter().writeByte(quantityObj);
         ex.getWriter().writeShort(quantity);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }

   }

   /**
    * The payload after the sub-command depends on it: 1 and 3 add key, 2 adds guardNpcId and the
    * string, and 0 or any other value adds nothing.
    */
   public final void sendSwitch(byte ex, short key, short guardNpcId, String fromUpgradePanel) {
      try {
         RecordBuffer x;
         (x = createPacket((byte) 48)).getWriter().writeByte(ex);
         if (ex == 0) {
            ;
         } else if (ex == 1) {
            x.getWriter().writeShort(key);
         } else if (ex == 2) {
            x.getWriter().writeShort(guardNpcId);
            x.getWriter().writeUTF(fromUpgradePanel);
         } else if (ex == 3) {
            x.getWriter().writeShort(key);
         }

         this.connection.send(x);
         x.close();
      } catch (Exception e) {
      }
   }

   public final void sendByteShortB(byte a, short b) {
      try {
         RecordBuffer x;
         (x = createPacket((byte) 54)).getWriter().write(a);
         x.getWriter().writeShort(b);
         this.connection.send(x);
         x.close();
      } catch (Exception e) {
      }
   }

   /**
    * Shares command 66 with sendByteInt2; here the first byte is always 2, followed by the short
    * and then the string.
    */
   public final void sendStringShort(String password, short fromUpgradePanel) {
      RecordBuffer ex = createPacket((byte) 66);

      try {
         ex.getWriter().writeByte(2);
         ex.getWriter().writeShort(fromUpgradePanel);
         ex.getWriter().writeUTF(password);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Writes type before option, the reverse of the parameter order.
    */
   public final void sendByteInt2(byte option, int type) {
      RecordBuffer ex = createPacket((byte) 66);

      try {
         ex.getWriter().writeByte(type);
         ex.getWriter().writeByte(option);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Sends one byte per quick slot, in slot order, with -1 marking an empty slot; the leading
    * count is the array length.
    */
   public final void sendMonsterTable() {
      RecordBuffer ex = createPacket((byte) 3);

      try {
         int len = Player.slots.length;
         ex.getWriter().writeByte(len);

         for (int i = 0; i < len; ++i) {
            QuickSlot item;
            if ((item = Player.slots[i]) == null) {
               ex.getWriter().writeByte(-1);
            } else {
               ex.getWriter().writeByte(item.skillIndex);
            }
         }

         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendEmpty() {
      RecordBuffer ex = createPacket((byte) 15);

      try {
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }

   }

   /**
    * The count is the list size, but null entries are skipped without a placeholder, so the count
    * can exceed the entries written. quantities must be at least as long as the list, or the
    * exception is caught and nothing is sent.
    */
   public final void sendList(ItemList monsterList, int[] quantities) {
      RecordBuffer ex = createPacket((byte) 68);

      try {
         int len = monsterList.size();
         ex.getWriter().writeByte(len);

         for (int i = 0; i < len; ++i) {
            Monster monster;
            if ((monster = (Monster) monsterList.get(i)) != null) {
               ex.getWriter().writeShort(monster.id);
               ex.getWriter().writeByte(quantities[i]);
            }
         }

         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Commands 1 and 2 append the monster id; for any other command monster is not read and may be
    * null.
    */
   public final void sendTarget(int command, Monster monster) {
      RecordBuffer ex = createPacket((byte) 70);

      try {
    	  ex.getWriter().writeByte(command);
         switch (command) {
            case 1:
            	ex.getWriter().writeShort(monster.id);
               break;
            case 2:
            	ex.getWriter().writeShort(monster.id);
               break;
         }

         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * The count includes null slots in monsters, but only non-null ids are written, so the receiver
    * sees fewer ids than the count when any slot is null.
    */
   public final void sendTargets(Monster monster1, Monster[] monsters) {
      RecordBuffer ex = createPacket((byte) 70);

      try {
         ex.getWriter().writeByte(2);
         ex.getWriter().writeShort(monster1.id);
         int len = monsters.length;
         ex.getWriter().writeByte(len);

         for (int i = 0; i < len; ++i) {
            if (monsters[i] != null) {
               ex.getWriter().writeShort(monsters[i].id);
            }
         }

         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Writes the item id, shop id, tab, category and amount in that order, as shorts and bytes.
    */
   public final void buyItem(int itemId, int shopId, int shopTab, int category, int amount) {
      RecordBuffer ex = createPacket((byte) 20);

      try {
         ex.getWriter().writeShort(itemId);
         ex.getWriter().writeShort(shopId);
         ex.getWriter().writeByte(shopTab);
         ex.getWriter().writeByte(category);
         ex.getWriter().writeShort(amount);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * The command 21 payload is kind as a byte, then itemId as a short.
    */
   public final void useItem(int kind, int itemId) {
      this.sendByteAndShort((byte) 21, kind, itemId);
   }

   /** kind 0 spends skill points, 1 stat points. */
   public final void spendPoints(int kind, int index, int amount) {
      RecordBuffer ex = createPacket((byte) 25);

      try {
         ex.getWriter().writeByte(kind);
         ex.getWriter().writeByte(index);
         ex.getWriter().writeShort(amount);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendInput(String text) {
      RecordBuffer ex = createPacket((byte) 26);

      try {
         ex.getWriter().writeUTF(text);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendRequest(int action, int id, int subId) {
      RecordBuffer ex = createPacket((byte) 27);

      try {
         ex.getWriter().writeByte(action);
         ex.getWriter().writeShort(id);
         ex.getWriter().writeShort(subId);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Writes the id as a full 4-byte int, unlike the short-based id senders.
    */
   public final void sendInt(int id) {
      RecordBuffer ex = createPacket((byte) 30);

      try {
         ex.getWriter().writeInt(id);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Action goes first as a byte, then playerId as a short, the reverse of the parameter order.
    */
   public final void sendMenuRequest(int playerId, int action) {
      this.sendByteAndShort((byte) 31, action, playerId);
   }

   public final void requestPlayerInfo(int playerId) {
      this.sendShortOnly((byte) 32, playerId);
   }

   public final void sendSlot(int slot) {
      RecordBuffer ex = createPacket((byte) 33);

      try {
         ex.getWriter().writeByte(slot);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   public final void sendActorId(int actorId) {
      this.sendShortOnly((byte) 34, actorId);
   }

   public final void sendPing(int x) {
      this.sendShortOnly((byte) 35, x);
   }

   /**
    * Shared by requestPlayerInfo, sendActorId and sendPing: the command byte followed by a single
    * short.
    */
   private void sendShortOnly(byte cmd, int value) {
      RecordBuffer ex = createPacket(cmd);

      try {
         ex.getWriter().writeShort(value);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }

   /**
    * Shared by useItem and sendMenuRequest: a byte, then a short.
    */
   private void sendByteAndShort(byte cmd, int b, int value) {
      RecordBuffer ex = createPacket(cmd);

      try {
         ex.getWriter().writeByte(b);
         ex.getWriter().writeShort(value);
         this.connection.send(ex);
         ex.close();
      } catch (Exception e) {
      }
   }
}

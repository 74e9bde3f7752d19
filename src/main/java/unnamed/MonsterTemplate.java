/*
 * Loads and caches the monster data for one template, keyed by its id. getMonsters tries, in
 * order, the static cache, a saved byte bundle from Settings, and a bundled resource under
 * /datamons. Each source is read whole into a single EffectData stored in a one-element list. If
 * loading throws, it asks the server through PacketSender.sendIntB, at most once per 10 seconds
 * via nextRetry, and parseData later stores the returned bytes in the same cache. All instances
 * share the cache, so templates with equal ids share one list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MonsterTemplate {
   public static KeyValueStore templateCache = new KeyValueStore();
   public String name = "";
   byte level = 0;
   private short id = 0;
   short typeId = 0;
   byte seed;
   /**
    * Shared by all instances; each key is the template id as a decimal string and each value is a
    * one-element ItemList.
    */
   public static KeyValueStore cache = new KeyValueStore();
   public short direction;
   public byte[][][] grid = (byte[][][]) null;
   /**
    * Earliest time for the next load or server request; each successful load or request pushes it
    * 10 seconds ahead.
    */
   private long nextRetry = 0L;

   /**
    * The parameter names do not match the fields they fill: typeId becomes level, width becomes
    * typeId, and height becomes direction. The type parameter is unused.
    */
   public MonsterTemplate(int templId, String name, int typeId, int width, short height, byte type) {
      this.id = (short) templId;
      this.name = name;
      this.level = (byte) typeId;
      this.typeId = (short) width;
      this.direction = height;
      this.seed = (byte) Constants.randomRange(3, 5);
   }

   public MonsterTemplate(int id, String templName, int typeId) {
      this.id = (short) id;
      this.name = templName;
      this.level = 0;
      this.typeId = (short) typeId;
      this.seed = (byte) Constants.randomRange(3, 5);
   }

   public MonsterTemplate() {
   }
   
   /**
    * Calls getIcon and discards the image.
    */
   public final void refresh() {
      this.getIcon();
   }
   
   /**
    * Returns false when Settings holds no bytes or reading throws, so that getMonsters falls back
    * to the resource.
    */
   private boolean loadFromBundle(ItemList monsterList) {
      try {
         byte[] data = Settings.readBytes(new StringBuffer("monst").append(this.typeId).toString());
         if (data == null) return false;
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

         for (int m = 0; m <= 0; ++m) {
            // Because of the cast to short, a payload above 32767 bytes yields a wrong or negative
            // array size; a negative size throws and is caught.
            byte[] monsterData = new byte[(short) dis.available()];
            dis.read(monsterData, 0, monsterData.length);
            EffectData monster = new EffectData(monsterData, this.typeId);
            monster.name = new StringBuffer("QUAI THU: ").append(this.id).toString();
            monsterList.add(monster);
         }

         cache.put(new StringBuffer().append(this.id).toString(), monsterList);
         this.nextRetry = System.currentTimeMillis() + 10000L;
         return true; 
      } catch (Exception e) {
         return false; // Trả về false nếu lỗi
      }
   }

   /**
    * Always returns a list, never null; an empty list means the data is not available yet.
    */
   public final ItemList getMonsters() {
      ItemList monsterList = new ItemList();

      try {
         ItemList cached;
         if ((cached = (ItemList) cache.get(new StringBuffer().append(this.id).toString())) != null) {
            return cached;
         } else if (Platform.currentTimeMillis() - this.nextRetry < 0L) {
            return monsterList;
         } else {
            
        	if (this.loadFromBundle(monsterList)) {
        		return monsterList; 
        	}
        	
        	InputStream stream = Platform.openResource("/datamons/" + this.typeId);
            DataInputStream dis = new DataInputStream(stream);

            for (int monsterCopy = 0; monsterCopy <= 0; ++monsterCopy) {
               byte[] monsterData = new byte[(short) dis.available()];
               dis.read(monsterData, 0, monsterData.length);
               EffectData monster = new EffectData(monsterData, this.typeId);
               monster.name = new StringBuffer("QUAI THU: ").append(this.id).toString();
               monsterList.add(monster);
            }

            cache.put(new StringBuffer().append(this.id).toString(), monsterList);
            this.nextRetry = System.currentTimeMillis() + 10000L;

            try {
               dis.close();
               return monsterList;
            } catch (Exception e) {
               return monsterList;
            }
         }
      } catch (Exception e) {
         // Throttles the server request: a failure inside the window only returns the empty list.
         if (System.currentTimeMillis() - this.nextRetry >= 0L) {
            this.nextRetry = System.currentTimeMillis() + 10000L;
            PacketSender.getInstance().sendIntB(this.id);
         }

         return monsterList;
      }
   }

   /**
    * Replaces any cached list for this id, so the next getMonsters call returns this data.
    */
   public final void parseData(byte[] data) {
      EffectData monster = new EffectData(data, this.typeId);
      monster.name = new StringBuffer("QUAI THU: ").append(this.id).toString();
      ItemList monsterList;
      (monsterList = new ItemList()).add(monster);
      cache.put(new StringBuffer().append(this.id).toString(), monsterList);
   }

   /**
    * Looks up by typeId, not id, and returns null when the image cache has no entry.
    */
   public final Image getIcon() {
      ImageEntry icon;
      return (icon = ImageCache.get(this.typeId)) != null?icon.image:null;
   }
}

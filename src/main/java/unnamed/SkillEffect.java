package unnamed;

import code.main.MainCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * An Actor2, so it can also sit in an Effects list, where update and draw(g) drive it.
 */
public final class SkillEffect extends Actor2 {
   /**
    * Id given to a constructor or chosen by startByType; loadFrames copies it into effectId, and
    * every cache and image lookup uses effectId from then on.
    */
   public short skillId = 0;
   /**
    * Absolute time in milliseconds; playMode 2 sets done once the current time passes it, and in
    * the timed constructors -1 selects playMode 3 and 0 selects playMode 1.
    */
   public long endTime;
   /**
    * Set once triggerOn has spawned its effects, so later triggerOn calls only advance the frame;
    * separate from the inherited finished flag that update sets.
    */
   private boolean finished;
   /**
    * In playMode 2, zero makes the animation hold its last frame when the sequence runs out
    * instead of restarting.
    */
   private int loopCount;
   /**
    * When positive, modes 2 and 3 restart an ended cycle only after more than this many seconds
    * have passed since cycleStart; zero or less restarts on the next tick.
    */
   private byte cycleSeconds;
   /**
    * Time of the last timed restart; it is 0 until the first one, so the first check measures from
    * time zero.
    */
   private long cycleStart;
   /**
    * Passed as the transform argument of drawImageRegion by drawWithTransparency, in place of the
    * per-piece flip value the other draw methods use.
    */
   private byte transparency;
   /**
    * Used only by effect 394: while it is zero or more, tick just counts it down and drawAll draws
    * nothing.
    */
   private byte pendingCount;
   /**
    * Stays -1 unless a positioned constructor with endTime -1 starts effect 164 or 210; in
    * playMode 3 a positive value makes tick rearm nextTickTime.
    */
   private int timedStep;
   /**
    * Period in seconds that nextTickTime is pushed ahead by, 5 for effect 164 and 3 for effect
    * 210.
    */
   private int durationSeconds;
   private long nextTickTime;
   /**
    * Index into the loaded effectList, always copied from sequenceData[frameIndex]; the draw
    * methods without a frameNo argument draw this frame.
    */
   private byte currentFrame;
   /**
    * Position in sequenceData, advanced by tick, triggerOn, stepFrame and previousFrame; it is a
    * byte.
    */
   public byte frameIndex;
   /**
    * Copy of skillId made by loadFrames; the cache key and the image key are both this value plus
    * Constants.ID_OFFSET.
    */
   public short effectId = 0;
   /**
    * 0 makes triggerOn launch a single Pursuer and stops the draw methods that test effectType !=
    * 0 from drawing; the direct constructors set -1, and 1 to 45 pick a branch in triggerOn.
    */
   public byte effectType;
   /**
    * Entity list that triggerOn spawns effects against, one per index; the start methods replace
    * it with the caller's list.
    */
   public ItemList targets = new ItemList();
   public boolean repeating;
   public boolean reversed;
   /**
    * Set through setOwner; when a playMode 0 animation ends, tick marks this actor finished.
    */
   private Actor owner;
   public boolean flipped;
   /**
    * 0 until a timed constructor chooses: 1 plays once, 2 runs until endTime, 3 loops forever; 0
    * also plays once but with extra per-effect hooks in tick.
    */
   private byte playMode = 0;
   public int zOrder;
   /**
    * When set, triggerOn does not queue the actor's move with GameScreen.queueMoveWithTurn after
    * firing.
    */
   public boolean silent = false;
   /**
    * Only becomes true by copying a loaded flag from cached data (mergeReady, getFrameBytes, tick)
    * and is never cleared; drawing waits for it through ensureLoaded.
    */
   public boolean loaded;
   /**
    * Values matched to targets by index: the i-th value goes to the effect spawned for the i-th
    * target, and applyParams copies them into children in the same order.
    */
   public int[] params;
   /**
    * Objects spawned by triggerOn, mostly recorded only when the actor is GameScreen.player;
    * applyParams and hasActiveChild walk this list by index.
    */
   private ItemList children = new ItemList();
   /** Set when a play-once animation has run to its end (or a timed one reached endTime). */
   public boolean done;
   /** While set the effect is not drawn, and the unit it is placed on is not drawn either. */
   public boolean hidden;
   /**
    * Handed to each non-null target through setSource by effectType 13.
    */
   public int source;

   static {
      // Builds one SkillEffectInit when the class is first loaded; the instance is dropped, so
      // only its constructor's side effects matter.
      new SkillEffectInit();
   }

   /**
    * Leaves skillId 0 and loads nothing; a later startAtDepth, startAtDepthWithZ or startByType
    * with a nonzero type sets the id and loads frames.
    */
   public SkillEffect() {
      short[] angles = {0, 60, 120, 180, 240, 300};
   }

   /**
    * Cache hit: the entry's lifetime is extended and its loaded flag merged. Miss: the whole
    * resource "/datahd/effskill/<id>" is read, parsed into an EffectDataLoader, cached and merged.
    * When the resource cannot be opened, the request goes to ResourceCache.getEffectData instead.
    * Any exception is printed and loaded stays as it was, so ensureLoaded calls this again on the
    * next draw.
    */
   private void loadFrames() {
      try {
         this.effectId = this.skillId;
         EffectDataLoader cached;
         // effect data is cached under the offset id
         if ((cached = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null) {
            // Each hit sets expiry to now plus 60000 ms, so an effect still being drawn is not
            // dropped by purgeExpiredCache; loaded at t = 5000 it lives until t = 65000.
            cached.expiryTime = Platform.currentTimeMillis() + 60000L;
            this.mergeReady(cached);
         } else {
            InputStream in;
            if ((in = Platform.openResource("/datahd/effskill/" + this.effectId)) != null) {
               DataInputStream dataIn = new DataInputStream(in);
               // The buffer is sized from available() and filled by a single read call before
               // parsing.
               byte[] bytes = new byte[(short) dataIn.available()];
               dataIn.read(bytes, 0, bytes.length);
               // The parsed data is cached and merged before the streams are closed, so a failing
               // close cannot undo the load.
               EffectDataLoader data = new EffectDataLoader();
               data.parse(bytes);
               data.expiryTime = Platform.currentTimeMillis() + 60000L;
               // Same string key as the lookup above, so the next loadFrames or draw for this id
               // hits the cache.
               ResourceCache.effectCache.put(this.effectId + Constants.ID_OFFSET + "", data);
               this.mergeReady(data);

               // Close errors are swallowed; the data is already cached by this point.
               try {
                  in.close();
                  dataIn.close();
               } catch (Exception e) {
               }
            } else {
               // Nothing is merged on this path, so loaded stays false and the next ensureLoaded
               // call runs loadFrames again.
               ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Walks every cached key and removes each entry whose expiryTime is now or earlier; an entry
    * refreshed at t = 1000 expires at 61000 and a purge at exactly 61000 removes it because the
    * difference is 0.
    */
   public static void purgeExpiredCache() {
      Enumeration keys = ResourceCache.effectCache.map.keys();

      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         EffectDataLoader data = (EffectDataLoader) ResourceCache.effectCache.get(key);
         // A value that is zero or positive means the 60-second lifetime set on the last load or
         // hit has run out.
         if (Platform.currentTimeMillis() - data.expiryTime >= 0L) {
            ResourceCache.effectCache.remove(key);
         }
      }

   }

   /**
    * Type 0 keeps the current skillId and loads nothing, because triggerOn's type 0 branch only
    * launches a Pursuer; any other type loads frames for the given skillId.
    */
   public final void startAtDepth(int type, ItemList targets, int skillId) {
      this.effectType = (byte) type;
      this.targets = targets;
      if (type != 0) {
         this.skillId = (short) skillId;
         this.loadFrames();
      }

   }

   /**
    * Same as startAtDepth and then stores zOrder, which is set even when type is 0.
    */
   public final void startAtDepthWithZ(int type, ItemList targets, int skillId, int zOrder) {
      this.effectType = (byte) type;
      this.targets = targets;
      if (type != 0) {
         this.skillId = (short) skillId;
         this.loadFrames();
      }

      this.zOrder = zOrder;
   }

   /**
    * Picks a fixed skillId from type before loading frames; type 3 loads 73 and type 8 loads 43,
    * while types 5 and 11 to 16 and every unlisted type load 126. Type 0 loads nothing.
    */
   public final void startByType(int type, ItemList targets) {
      this.effectType = (byte) type;
      this.targets = targets;
      if (type != 0) {
         switch (this.effectType) {
         case 1:
            this.skillId = 117;
            break;
         case 2:
            this.skillId = 128;
            break;
         case 3:
            this.skillId = 73;
            break;
         case 4:
            this.skillId = 68;
            break;
         case 5:
            this.skillId = 126;
            break;
         case 6:
            this.skillId = 48;
            break;
         case 7:
            this.skillId = 34;
            break;
         case 8:
            this.skillId = 43;
            break;
         case 9:
            this.skillId = 52;
            break;
         case 10:
            this.skillId = 65;
            break;
         case 11:
            this.skillId = 126;
            break;
         case 12:
            this.skillId = 126;
            break;
         case 13:
            this.skillId = 126;
            break;
         case 14:
            this.skillId = 126;
            break;
         case 15:
            this.skillId = 126;
            break;
         case 16:
            this.skillId = 126;
            break;
         default:
            this.skillId = 126;
         }

         this.loadFrames();
      }

   }

   /**
    * Loads frames for skillId immediately; effectType -1 keeps the effectType != 0 draw methods
    * drawing and, in triggerOn, falls through to the default branch.
    */
   public SkillEffect(int skillId) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.skillId = (short) skillId;
      this.loadFrames();
      this.effectType = -1;
   }

   /**
    * Like the one-argument constructor but also keeps transparency, which only
    * drawWithTransparency uses.
    */
   public SkillEffect(int skillId, byte transparency) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.skillId = (short) skillId;
      this.loadFrames();
      this.effectType = -1;
      this.transparency = transparency;
   }

   /**
    * The char argument is never read; it only gives this overload a separate signature.
    */
   public SkillEffect(int skillId, char unused) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.skillId = (short) skillId;
      this.loadFrames();
      this.effectType = -1;
   }

   /**
    * Timed constructor: endTime picks the play mode, and loopCount later decides whether mode 2
    * holds its last frame or restarts.
    */
   public SkillEffect(int skillId, long endTime, boolean repeating, boolean reversed, boolean flipped, int loopCount) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      // -1 turns off the nextTickTime rearm in playMode 3 unless a special effect id sets it
      // below.
      this.timedStep = -1;
      this.endTime = endTime;
      this.skillId = (short) skillId;
      this.loadFrames();
      this.effectType = -1;
      // -1 plays forever, 0 plays once, anything else runs until the end time
      if (endTime == -1L) {
         this.playMode = 3;
      } else if (endTime == 0L) {
         this.playMode = 1;
      } else {
         this.playMode = 2;
      }

      this.repeating = repeating;
      this.reversed = reversed;
      this.flipped = flipped;
      this.loopCount = loopCount;
   }

   /**
    * Places the effect at x, y (stored as shorts) and chooses the play mode from endTime; the
    * looping mode also sets up a timer for effects 164 and 210.
    */
   public SkillEffect(int skillId, int x, int y, long endTime) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.timedStep = -1;
      this.endTime = endTime;
      this.skillId = (short) skillId;
      this.loadFrames();
      this.effectType = -1;
      this.posX = (short) x;
      this.posY = (short) y;
      if (endTime == -1L) {
         this.playMode = 3;
         // Effect 164 gets a 5-second period, so at now = 10000 nextTickTime becomes 15000.
         if (skillId == 164) {
            this.durationSeconds = 5;
            this.timedStep = 18;
            this.nextTickTime = Platform.currentTimeMillis() + this.durationSeconds * 1000;
         }

         // Effect 210 gets a 3-second period instead, so at now = 10000 nextTickTime becomes
         // 13000.
         if (skillId == 210) {
            this.durationSeconds = 3;
            this.timedStep = 20;
            this.nextTickTime = Platform.currentTimeMillis() + this.durationSeconds * 1000;
            return;
         }
      } else {
         if (endTime == 0L) {
            this.playMode = 1;
            return;
         }

         this.playMode = 2;
      }

   }

   /**
    * Same setup as the four-argument positioned constructor, except that every path falls through
    * to store loopCount, which matters for playMode 2.
    */
   public SkillEffect(int skillId, int x, int y, long endTime, byte loopCount) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.timedStep = -1;
      this.endTime = endTime;
      this.skillId = (short) skillId;
      this.loadFrames();
      this.effectType = -1;
      this.posX = (short) x;
      this.posY = (short) y;
      if (endTime == -1L) {
         this.playMode = 3;
         if (skillId == 164) {
            this.durationSeconds = 5;
            this.timedStep = 18;
            this.nextTickTime = Platform.currentTimeMillis() + this.durationSeconds * 1000;
         }

         if (skillId == 210) {
            this.durationSeconds = 3;
            this.timedStep = 20;
            this.nextTickTime = Platform.currentTimeMillis() + this.durationSeconds * 1000;
         }
      } else if (endTime == 0L) {
         this.playMode = 1;
      } else {
         this.playMode = 2;
      }

      // A loopCount of 0 makes playMode 2 hold the last frame once the sequence runs out.
      this.loopCount = loopCount;
   }

   /**
    * Leaves playMode at 0, so tick plays the sequence once, sets done and marks any owner
    * finished.
    */
   public SkillEffect(int skillId, int x, int y) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.skillId = (short) skillId;
      this.posX = (short) x;
      this.posY = (short) y;
      this.loadFrames();
   }

   /**
    * The skillId argument is ignored and effect 394 is always loaded; pendingCount delays it, and
    * with 3 the ticks count 3, 2, 1, 0, -1, so four ticks pass before tick animates and drawAll
    * draws.
    */
   public SkillEffect(int skillId, int x, int y, int pendingCount) {
      short[] angles = {0, 60, 120, 180, 240, 300};
      this.skillId = 394;
      this.posX = (short) x;
      this.posY = (short) y;
      this.loadFrames();
      this.pendingCount = (byte) pendingCount;
   }

   /**
    * Only ever raises loaded to true; null or still-loading data leaves the flag as it was.
    */
   private void mergeReady(EffectDataLoader data) {
      if (data != null && data.loaded) {
         this.loaded = data.loaded;
      }

   }

   /**
    * True only when the effect was already loaded before this call; otherwise it tries loadFrames
    * and still returns false, so a draw call made while loading draws nothing even if this load
    * succeeds.
    */
   private boolean ensureLoaded() {
      if (this.loaded) {
         return true;
      } else {
         this.loadFrames();
         return false;
      }
   }

   /**
    * Returns the loaded frameData rows; before the data is ready it returns four null rows, so
    * callers indexing by a direction from 0 to 3 get null rather than an exception.
    */
   public final byte[][] getClipData() {
      EffectDataLoader data;
      // getEffectData is asked for the offset id; the data is used only once its loaded flag is
      // set.
      if ((data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null && (data == null || data.loaded)) {
         return data.frameData;
      } else {
         return new byte[][]{null, null, null, null};
      }
   }

   /**
    * Draws the first layer of currentFrame at the caller's x, y, but only when show is true and
    * effectType is not 0. Each piece names a source rectangle in data.effects (vertexA) and x and
    * y offsets (vertexB, vertexC); a flags value of 1 selects transform 2, any other value 0.
    * Exceptions are printed and end the call.
    */
   public final void drawFlipped(ScaledGraphics g, int x, int y, boolean show) {
      EffectDataLoader data;
      if (this.effectType != 0 && this.ensureLoaded() && show && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               // The piece's vertexA selects the source rectangle in data.effects for this piece.
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               // The image is looked up again for each piece; when it is missing, that piece is
               // skipped and the loop continues.
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  // keep the source region inside the image
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  // For an image 100 wide, a rectangle at x 90 with width 20 is cut to width 10 so
                  // the region ends at the image edge.
                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  // The piece is placed at the caller's point plus the piece offsets; anchor
                  // argument 0.
                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Same drawing as drawFlipped without the show flag: first layer of currentFrame at caller
    * coordinates, skipped when effectType is 0.
    */
   public final void draw(ScaledGraphics g, int x, int y) {
      EffectDataLoader data;
      if (this.effectType != 0 && this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  // A start beyond the image is moved back to 0 before the width and height are
                  // cut to fit.
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Draws the first layer of currentFrame at caller coordinates, and unlike draw it does not test
    * effectType, so type 0 effects also draw here.
    */
   public final void drawPlain(ScaledGraphics g, int x, int y) {
      EffectDataLoader data;
      if (this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            // Builds a message string that is neither stored nor printed; only the printed stack
            // trace is output.
            new StringBuffer(" loi tai e  ").append(this.effectId);
            return;
         }
      }
   }

   /**
    * Draws the first layer of currentFrame at caller coordinates with the same steps and checks as
    * drawPlain.
    */
   public final void drawAtOffset(ScaledGraphics g, int x, int y) {
      EffectDataLoader data;
      if (this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer(" loi tai e  ").append(this.effectId);
            return;
         }
      }
   }

   /**
    * Draws the first layer of currentFrame at caller coordinates, passing the transparency field
    * as the transform for every piece, so the per-piece flags value is ignored here.
    */
   public final void drawWithTransparency(ScaledGraphics g, int x, int y) {
      EffectDataLoader data;
      if (this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  // transparency defaults to 0 unless the (skillId, transparency) constructor set
                  // it.
                  g.drawImageRegion(holder.image, srcX, srcY, width, height, this.transparency, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer(" loi tai e  ").append(this.effectId);
            return;
         }
      }
   }

   /**
    * Draws the first layer of currentFrame at the effect's own posX, posY instead of caller
    * coordinates, regardless of effectType.
    */
   public final void drawAtPosition(ScaledGraphics g) {
      EffectDataLoader data;
      if (this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  // Positions come from the shorts set by the positioned constructors, plus the
                  // piece offsets.
                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, this.posX + offsetX, this.posY + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer(" loi tai e  ").append(this.effectId);
            return;
         }
      }
   }

   /**
    * Draws the second layer of the current frame at posX/posY, shifted down by dy.
    */
   public final void drawBackLayer(ScaledGraphics g, int dy) {
      // Exceptions here are swallowed without a stack trace, unlike the first-layer draw methods.
      EffectDataLoader data;
      if (this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            // The second list of the frame is drawn, where the first-layer methods use
            // frame.first.
            ItemList entries = frame.second;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  // dy is added after the piece's own y offset, so dy 10 on an offset of -5 draws
                  // 5 below posY.
                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, this.posX + offsetX, this.posY + entry.vertexC + dy, 0);
               }
            }

            return;
         } catch (Exception e) {
            new StringBuffer("loi ne ").append(this.skillId);
            return;
         }
      }
   }

   /**
    * Draws the first layer of the frame number given by the caller rather than currentFrame, at
    * caller coordinates, mirrored horizontally for directions 2 and 6; effectType 0 draws nothing.
    */
   public final void drawMirrored(ScaledGraphics g, int x, int y, int direction, int frameNo) {
      EffectDataLoader data;
      if (this.effectType != 0 && this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && frameNo < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(frameNo);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  int offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  // Unmirrored transform: 2 when the piece's flags is 1, otherwise 0.
                  int transform = entry.flags == 1 ? 2 : 0;
                  // directions 2 and 6 mirror the frame horizontally
                  if (direction == 2 || direction == 6) {
                     // The transform toggles between 0 and 2, so pieces already flipped in the
                     // data are drawn unflipped when mirrored.
                     transform = transform == 2 ? 0 : 2;
                     // The offset is reflected around x so the piece keeps its place on the other
                     // side: offset 10 and width 30 become -40, so the span 10 to 40 right of x
                     // turns into -40 to -10.
                     offsetX = -(offsetX + width);
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, transform, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Mirrored drawing of the second layer for an explicit frame number.
    */
   public final void drawMirroredBack(ScaledGraphics g, int x, int y, int direction, int frameNo) {
      EffectDataLoader data;
      // Needs the effect loaded and effectType not 0; the frame comes from the frameNo argument
      // and must be below effectList.size().
      if (this.ensureLoaded() && this.effectType != 0 && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && frameNo < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(frameNo);

         try {
            // Same mirroring as drawMirrored applied to the frame's second list.
            ItemList entries = frame.second;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  int offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  int transform = entry.flags == 1 ? 2 : 0;
                  // Directions 2 and 6 toggle the transform and reflect the x offset around x, as
                  // in drawMirrored.
                  if (direction == 2 || direction == 6) {
                     transform = transform == 2 ? 0 : 2;
                     offsetX = -(offsetX + width);
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, transform, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            new StringBuffer("loi ne ").append(this.skillId);
            return;
         }
      }
   }

   /**
    * Draws the second layer of currentFrame at caller coordinates, only when show is true.
    */
   public final void drawFlippedBack(ScaledGraphics g, int x, int y, boolean show) {
      EffectDataLoader data;
      // Unlike drawNoOffset, this one skips effectType 0 and draws only when show is true.
      if (this.ensureLoaded() && this.effectType != 0 && show && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.second;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            new StringBuffer("loi ne ").append(this.skillId);
            return;
         }
      }
   }

   /**
    * Draws the second layer of currentFrame at caller coordinates, ignoring effectType.
    */
   public final void drawNoOffset(ScaledGraphics g, int x, int y) {
      EffectDataLoader data;
      // Only loading and frame range are checked, so type 0 effects also draw here.
      if (this.ensureLoaded() && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            ItemList entries = frame.second;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            new StringBuffer("loi ne ").append(this.skillId);
            return;
         }
      }
   }

   /**
    * Draws the pieces returned by frame.getEntries() of currentFrame at posX/posY; the hidden flag
    * is overridden when MainCanvas.particles.toggleStates[2] is set. draw(g) calls this, so this
    * is what an Effects list draws.
    */
   public final void drawAll(ScaledGraphics g) {
      EffectDataLoader data;
      // effect 394 stays hidden while its pending count runs down
      if ((this.effectId != 394 || this.pendingCount < 0) && this.ensureLoaded() && (!this.hidden || MainCanvas.particles.toggleStates[2])
            && (data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null
            && (data == null || data.loaded) && this.currentFrame < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(this.currentFrame);

         try {
            // getEntries supplies the pieces here, where the other draw methods read frame.first
            // or frame.second directly.
            ItemList entries = frame.getEntries();

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  short offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, entry.flags == 1 ? 2 : 0, this.posX + offsetX, this.posY + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Draws the first layer of the frame number given by the caller, mirrored for directions 2 and
    * 6, but every piece is placed at the caller's y and the piece's vertexC y offset is not added.
    */
   public final void drawRotated(ScaledGraphics g, int x, int y, int direction, int frameNo) {
      EffectDataLoader data;
      // The data comes from ResourceCache.getEffectData rather than a direct effectCache lookup,
      // as in most other draw methods.
      if (this.effectType != 0 && this.ensureLoaded() && (data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null
            && (data == null || data.loaded) && frameNo < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(frameNo);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  int offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  int transform = entry.flags == 1 ? 2 : 0;
                  if (direction == 2 || direction == 6) {
                     transform = transform == 2 ? 0 : 2;
                     offsetX = -(offsetX + width);
                  }

                  // Only the x offset is applied, so all pieces share one baseline at y.
                  g.drawImageRegion(holder.image, srcX, srcY, width, height, transform, x + offsetX, y, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Same as drawRotated for the second layer. The image is fetched once before the loop.
    */
   public final void drawSprite(ScaledGraphics g, int x, int y, int direction, int frameNo) {
      EffectDataLoader data;
      if (this.ensureLoaded() && this.effectType != 0 && (data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null
            && (data == null || data.loaded) && frameNo < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(frameNo);

         try {
            ItemList entries = frame.second;
            // One lookup serves the whole frame; a missing image skips every piece of it.
            ImageEntry holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET));

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               if (holder != null && holder.image != null) {
                  int offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  int transform = entry.flags == 1 ? 2 : 0;
                  if (direction == 2 || direction == 6) {
                     transform = transform == 2 ? 0 : 2;
                     offsetX = -(offsetX + width);
                  }

                  // As in drawRotated, the piece's vertexC y offset is not used.
                  g.drawImageRegion(holder.image, srcX, srcY, width, height, transform, x + offsetX, y, 0);
               }
            }

            return;
         } catch (Exception e) {
            new StringBuffer("loi ne ").append(this.skillId);
            return;
         }
      }
   }

   /**
    * Pushes params into children by index, so params needs at least as many entries as children.
    * Types 2 and 8 hand the whole array to the first child; type 9 children are CombatCommands
    * whose amount is set when still zero or less; any other type calls setParam on each non-null
    * child whose delay is zero or less.
    */
   public final void applyParams() {
      if (this.effectType != 2 && this.effectType != 8 && this.effectType != 9) {
         for (int i = 0; i < this.children.size(); ++i) {
            Actor2 child;
            // Null children, such as the placeholders type 4 adds, are skipped, and a child whose
            // delay is still positive keeps its current value.
            if ((child = (Actor2) this.children.get(i)) != null && child.delay <= 0) {
               child.setParam(this.params[i]);
            }
         }
      }

      if (this.effectType == 2 || this.effectType == 8) {
         ((Actor2) this.children.get(0)).values = this.params;
      }

      if (this.effectType == 9) {
         for (int i = 0; i < this.children.size(); ++i) {
            CombatCommand command;
            // A positive amount is left alone, so a command already given its value keeps it.
            if ((command = (CombatCommand) this.children.get(i)) != null && command.amount <= 0) {
               command.amount = this.params[i];
            }
         }
      }

   }

   /**
    * Called repeatedly with the casting actor. Each call advances the frame; until finished it
    * then waits for this effect to load and for the actor's animation to reach its timing for the
    * current direction, then fires once: effectType picks what to spawn for each target and with
    * what params value, and for several types the player's target is cleared.
    */
   public final void triggerOn(Actor actor) {
      try {
         EffectDataLoader data;
         // Nothing happens, not even a frame step, until this effect's data reports loaded.
         if ((data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) == null || data != null && !data.loaded) {
            return;
         }

         // Type 30 clears the actor's finished flag on every call; its branch sets it again when
         // the effect fires.
         if (this.effectType == 30) {
            actor.setFinished(false);
         }

         // With a sequence of length 4, frameIndex runs 1, 2, 3, 4, then wraps to 0; at 4 the
         // bounds check below leaves currentFrame unchanged for that call.
         if (this.effectType != 0 && data.sequenceData != null) {
            ++this.frameIndex;
            if (this.frameIndex > data.sequenceData.length) {
               this.frameIndex = 0;
            }

            if (this.frameIndex < data.sequenceData.length) {
               this.currentFrame = data.sequenceData[this.frameIndex];
            }
         }

         // After firing once, later calls only advance the frame above.
         if (this.finished) {
            return;
         }

         // Type 0 launches one Pursuer from the actor toward the first target with the first
         // params value; a null first target returns without setting finished, so the next call
         // tries again.
         if (this.effectType == 0) {
            Entity target;
            if ((target = (Entity) this.targets.get(0)) != null) {
               actor.zOrder = 0;
               Pursuer effect = new Pursuer(actor, target);
               if (this.params != null && this.params.length > 0) {
                  effect.setParam(this.params[0]);
               }

               // Only the player's Pursuer is recorded as a child, so applyParams and
               // hasActiveChild see only the player's effects.
               if (actor.equals(GameScreen.player)) {
                  this.children.add(effect);
               }

               Effects.worldLayer.add(effect);
               this.finished = true;
               return;
            }

            return;
         }

         // This checks the effect's own loaded flag, which ensureLoaded or tick may still have to
         // set even though the cached data is ready.
         if (!this.loaded) {
            return;
         }

         short direction;
         // Direction 2 is read as 3 when indexing the actor's clip data and timings below.
         if ((direction = actor.direction) == 2) {
            direction = 3;
         }

         // For a non-silent player effect with a type below 0 or above 21, other than 31 and 34 to
         // 37, the actor's target is cleared and actionStep reset on every call while waiting.
         if (actor.player != null && !actor.player.silent && (this.effectType > 21 || this.effectType < 0) && this.effectType != 36 && this.effectType != 35
               && this.effectType != 37 && this.effectType != 34 && this.effectType != 31) {
            actor.clearTarget();
            actor.actionStep = 0;
         }

         EffectDataLoader actorData;
         // wait until the actor's own animation has reached the tick for this direction
         if (actor.player.getClipData()[direction] == null || actor.tickCount < ((actorData = ResourceCache.getEffectData((short) (actor.player.effectId + Constants.ID_OFFSET))) != null
               && (actorData == null || actorData.loaded) ? actorData.timings : null)[direction]) {
            return;
         }

         // Set before anything is spawned, so an exception in a branch below cannot make the
         // effect fire twice.
         this.finished = true;
         // Type 2 and silent effects leave the actor's movement alone; every other type queues the
         // actor's current direction and moveState.
         if (this.effectType != 2 && !this.silent) {
            GameScreen.queueMoveWithTurn(actor.direction, actor.moveState, actor);
         }

         // A dead actor spawns nothing and the target list is emptied, unless toggleStates[2] of
         // MainCanvas.particles is set.
         if (!actor.isAlive() && !MainCanvas.particles.toggleStates[2]) {
            this.targets.clear();
            return;
         }

         // An empty or null target list stops here, after finished was set, so the effect never
         // fires later.
         if (this.targets == null || this.targets.size() <= 0) {
            return;
         }

         switch (this.effectType) {
         case 1:
            // Type 1: one HomingBolt per non-null target, from the actor's position to the
            // target's, given the matching params value when there is one.
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  HomingBolt missile = new HomingBolt(actor.x, actor.y, target.x, target.y);
                  missile.target = target;
                  missile.source = actor;
                  if (this.params != null && i < this.params.length) {
                     missile.setParam(this.params[i]);
                  }

                  if (actor.equals(GameScreen.player)) {
                     this.children.add(missile);
                  }

                  Effects.worldLayer.add(missile);
               }
            }

            return;
         case 2: {
            // With params given, the HomingSkill takes them directly and is not recorded; without
            // them it is recorded as a child so applyParams can hand it the array later.
            if (this.params != null) {
               Effects.worldLayer.add(new HomingSkill(actor, this.targets, this.params));
               return;
            }

            HomingSkill homing = new HomingSkill(actor, this.targets, (byte) 0);
            this.children.add(homing);
            Effects.worldLayer.add(homing);
            return;
         }
         case 3:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  // Type 3: each projectile starts 30 units above the actor and is given the actor
                  // as attacker.
                  Projectile projectile = new Projectile(actor.x, (short) (actor.y - 30), target, (byte) 2, (byte) -2, (byte) 30);
                  if (this.params != null && i < this.params.length) {
                     projectile.setParam(this.params[i]);
                  }

                  if (actor.equals(GameScreen.player)) {
                     this.children.add(projectile);
                  }

                  projectile.attacker = actor;
                  Effects.worldLayer.add(projectile);
               }
            }

            return;
         case 4:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  if (this.params != null && this.params.length > 0) {
                     // With params, each RisingSprite gets its value at construction, or 0 when
                     // params is shorter than targets; nothing is recorded.
                     Effects.worldLayer.add(new RisingSprite(actor.x, (short) (actor.y - 30), target, actor, i < this.params.length ? this.params[i] : 0));
                  } else {
                     Effects.worldLayer.add(new RisingSprite(actor.x, (short) (actor.y - 30), target, actor));
                     if (actor.equals(GameScreen.player)) {
                        // Without params, a null placeholder is recorded for the player instead of
                        // the sprite; applyParams skips it.
                        this.children.add(null);
                     }
                  }
               }
            }

            return;
         case 5:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  // Type 5 aims at the target's position at launch and also stores the target on
                  // the projectile.
                  Projectile projectile = new Projectile(actor.x, (short) (actor.y - 30), target.x, target.y, (byte) 6, (byte) -3, (byte) 30);
                  projectile.attacker = actor;
                  if (actor.equals(GameScreen.player)) {
                     this.children.add(projectile);
                  }

                  if (this.params != null && i < this.params.length) {
                     projectile.setParam(this.params[i]);
                  }

                  projectile.target = target;
                  Effects.worldLayer.add(projectile);
               }
            }

            return;
         case 6:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  // Type 6 PathWalkers go to Effects.uiLayer rather than worldLayer, with the
                  // actor stored as interActor.
                  PathWalker walker = new PathWalker(actor.x, actor.y, target);
                  if (actor.equals(GameScreen.player)) {
                     this.children.add(walker);
                  }

                  if (this.params != null && i < this.params.length) {
                     walker.setParam(this.params[i]);
                  }

                  walker.interActor = actor;
                  Effects.uiLayer.add(walker);
               }
            }

            return;
         case 7:
            // three movers per target, each carrying a third of the value
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  Mover first = new Mover(actor.x, actor.y, target, 0);
                  if (actor.equals(GameScreen.player)) {
                     this.children.add(first);
                  }

                  if (this.params != null && i < this.params.length) {
                     // Integer division: a value of 90 gives 30 to each mover, and 100 gives 33
                     // each, so one point is dropped.
                     first.setParam(this.params[i] / 3);
                  }

                  first.source = actor;
                  Effects.uiLayer.add(first);
                  // The three movers differ only in the last constructor argument: 0, 3 and 6.
                  Mover second = new Mover(actor.x, actor.y, target, 3);
                  second.source = actor;
                  if (actor.equals(GameScreen.player)) {
                     this.children.add(second);
                  }

                  if (this.params != null && i < this.params.length) {
                     second.setParam(this.params[i] / 3);
                  }

                  Effects.uiLayer.add(second);
                  Mover third = new Mover(actor.x, actor.y, target, 6);
                  third.source = actor;
                  if (actor.equals(GameScreen.player)) {
                     this.children.add(third);
                  }

                  if (this.params != null && i < this.params.length) {
                     third.setParam(this.params[i] / 3);
                  }

                  Effects.uiLayer.add(third);
               }
            }

            return;
         case 8: {
            if (this.params != null) {
               // With params, the OrbitRing takes them and is not recorded; without them it is
               // recorded so applyParams can set its values later.
               Actor2 ring = new OrbitRing(actor.x, actor.y, this.targets, this.params);
               ring.source = actor;
               Effects.uiLayer.add((OrbitRing) ring);
               return;
            }

            Actor2 ring = new OrbitRing(actor.x, actor.y, this.targets);
            ring.source = actor;
            Effects.uiLayer.add((OrbitRing) ring);
            this.children.add((OrbitRing) ring);
            return;
         }
         case 9:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  // Type 9 puts CombatCommands on GameScreen.commandQueue instead of an Effects
                  // layer; with params each gets its value, or 0 past the end of params.
                  if (this.params != null) {
                     CombatCommand command = new CombatCommand();
                     int value = 0;
                     if (i < this.params.length) {
                        value = this.params[i];
                     }

                     command.launch(actor.x, actor.y, actor, target, value, 122, 123, 124, 135, (byte) 1, (byte) 20);
                     GameScreen.commandQueue.add(command);
                  } else {
                     // Without params each command starts at 0 and is recorded, so applyParams
                     // later fills its amount.
                     CombatCommand command = new CombatCommand();
                     command.launch(actor.x, actor.y, actor, target, 0, 122, 123, 124, 135, (byte) 1, (byte) 20);
                     GameScreen.commandQueue.add(command);
                     this.children.add(command);
                  }
               }
            }

            return;
         case 10:
            GameScreen.frameSkip = 103;

            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  Particle particle = new Particle(target);
                  particle.source = actor;
                  if (actor.equals(GameScreen.player)) {
                     this.children.add(particle);
                  }

                  if (this.params != null && i < this.params.length) {
                     particle.setParam(this.params[i]);
                  }

                  Effects.worldLayer.add(particle);
               }
            }

            return;
         case 11:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  Emitter emitter = new Emitter((short) (target.x - 80), (short) (target.y - 40), target);
                  if (this.params != null && i < this.params.length) {
                     emitter.setParam(this.params[i]);
                  }

                  if (actor.equals(GameScreen.player)) {
                     this.children.add(emitter);
                  }

                  Effects.worldLayer.add(emitter);
               }
            }

            return;
         case 12:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  Effects.addEffectToUi(63, target.x, target.y);
                  if (this.params != null && i < this.params.length) {
                     // The number shows at the target; the last argument is -1 when the actor is
                     // right of the target and 1 otherwise.
                     Actor2.showDeduction(this.params[i], target.x, target.y, actor.x > target.x ? -1 : 1);
                  }
               }
            }

            return;
         case 13:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  // Type 13 first passes this effect's source to the target.
                  target.setSource(this.source);
               }

               // Five shots per target with the fifth argument k * 3 (0, 3, 6, 9, 12), each given
               // a fifth of the value; 100 gives 20 per shot.
               for (int k = 0; k < 5; ++k) {
                  Shot shot = new Shot(actor.x, actor.y - 25, target.x, target.y, k * 3, actor, target);
                  if (this.params != null && i < this.params.length) {
                     shot.setParam(this.params[i] / 5);
                  }

                  if (actor.equals(GameScreen.player)) {
                     this.children.add(shot);
                  }

                  Effects.worldLayer.add(shot);
               }
            }

            return;
         case 14:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               // Type 14: one DiveStrike per target from the actor's position to the target's,
               // with the matching params value.
               DiveStrike drop = new DiveStrike(actor.x, actor.y, target.x, target.y, actor, target);
               if (this.params != null && i < this.params.length) {
                  drop.setParam(this.params[i]);
               }

               if (actor.equals(GameScreen.player)) {
                  this.children.add(drop);
               }

               Effects.worldLayer.add(drop);
            }

            return;
         case 15:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               // Type 15 ChaseEffects go to Effects.uiLayer and are recorded only for the player.
               ChaseEffect chase = new ChaseEffect(actor.x, actor.y, actor, target);
               if (this.params != null && i < this.params.length) {
                  chase.setParam(this.params[i]);
               }

               if (actor.equals(GameScreen.player)) {
                  this.children.add(chase);
               }

               Effects.uiLayer.add(chase);
            }

            return;
         case 16:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               ImageHolderFx fx = new ImageHolderFx(target.x, target.y, actor);
               if (this.params != null && i < this.params.length) {
                  // Type 16 gives each effect a quarter of the value (100 becomes 25), and none
                  // are recorded as children.
                  fx.setParam(this.params[i] / 4);
               }

               Effects.worldLayer.add(fx);
            }

            return;
         case 17:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  Effects.addEffectToUi(56, target.x, target.y);
                  if (this.params != null && i < this.params.length) {
                     Actor2.showDeduction(this.params[i], target.x, target.y, actor.x > target.x ? -1 : 1);
                  }
               }
            }

            return;
         case 18:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               int damage = 0;
               if (this.params != null && i < this.params.length) {
                  damage = this.params[i];
               }

               // Type 18 passes the full value, or 0 when params is missing or too short, straight
               // into each StrikeEffect.
               Effects.worldLayer.add(new StrikeEffect(target.x, target.y, damage, actor, target));
            }

            return;
         case 19:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               int damage = 0;
               if (target != null) {
                  if (this.params != null && i < this.params.length) {
                     // Type 19 halves the value with integer division, so 51 shows as 25, and the
                     // same amount goes to the BurstEffect.
                     damage = this.params[i] / 2;
                  }

                  Sprites.addTop(target.x, target.y, 67);
                  Sprites.spawnEffect(target.x, target.y, 14);
                  Actor2.showDeduction(damage, target.x, target.y, actor.x > target.x ? -1 : 1);
                  Effects.addEffectToUi(57, target.x, target.y);
                  Effects.worldLayer.add(new BurstEffect(actor, target, damage));
               }
            }

            return;
         case 20:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     damage = this.params[i];
                  }

                  // Type 20 gives each ProjectileSpawner its target's full value, or 0 when params
                  // is missing or too short.
                  Effects.worldLayer.add(new ProjectileSpawner(actor.x, actor.y, target, actor, damage));
               }
            }

            return;
         case 21:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     // Type 21 also halves the value before showing it and queuing the hit effect.
                     damage = this.params[i] / 2;
                  }

                  Actor2.showDeduction(damage, target.x, target.y, actor.x > target.x ? -1 : 1);
                  Effects.addEffectToUi(11, target.x, target.y);
                  GameScreen.queueHitEffect(18, actor, target, actor.x, actor.y, damage, 16);
               }
            }

            return;
         // Type 22 spawns nothing and leaves the target alone.
         case 22:
            return;
         case 23:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 24:
            // Type 24 empties the shared target list before clearing the player's target.
            this.targets.clear();
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 25:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               Effects.worldLayer.add(new LinkEffect(actor, target));
            }

            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 26:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target = (Entity) this.targets.get(i);
               Effects.uiLayer.add(new Mover(actor.x, actor.y, target, 0));
            }

            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 27:
            // Types 27, 30, 32 and 33 each launch one HomingSkill for the whole target list,
            // differing only in the byte argument: 11, 14, 10 or 17.
            Effects.worldLayer.add(new HomingSkill(actor, this.targets, (byte) 11));
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 28:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 29:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 30:
            // Type 30 marks the actor finished again after triggerOn cleared it at the start of
            // each call.
            actor.setFinished(true);
            Effects.worldLayer.add(new HomingSkill(actor, this.targets, (byte) 14));
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 31:
            // Type 31 always clears the actor's target, not only the player's, and adds both
            // effects before walking the targets.
            Effects.worldLayer.add(new OrbitSpinner(actor.x, actor.y, this.targets));
            Effects.worldLayer.add(new CastBurst(actor.x, actor.y));
            actor.clearTarget();

            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     damage = this.params[i];
                  }

                  // The side for the number comes from comparing the actor's x with this effect's
                  // posX rather than with the target's x.
                  Actor2.showDeduction(damage, target.x, target.y, actor.x > this.posX ? -1 : 1);
                  // Unit.applyTo runs only for targets whose timer is zero or less.
                  if (target.getTimer() <= 0L) {
                     Unit.applyTo(target, actor.ownerId);
                  }
               }
            }

            return;
         case 32:
            Effects.worldLayer.add(new HomingSkill(actor, this.targets, (byte) 10));
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 33:
            Effects.worldLayer.add(new HomingSkill(actor, this.targets, (byte) 17));
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 34:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     damage = this.params[i];
                  }

                  Actor2.showDeduction(damage, target.x, target.y, actor.x > this.posX ? -1 : 1);
                  if (target.getTimer() <= 0L) {
                     Unit.applyTo(target, actor.ownerId);
                  }

                  // Each ImpactEffect gets i * 3 as its last argument: 0, 3, 6 for the first three
                  // targets.
                  Effects.worldLayer.add(new ImpactEffect(target.x, target.y, target, i * 3));
               }
            }

            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 35:
            // One AreaEffect covers the whole target list before each target is handled.
            Effects.worldLayer.add(new AreaEffect(this.targets));
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
            }

            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     damage = this.params[i];
                  }

                  Actor2.showDeduction(damage, target.x, target.y, actor.x > this.posX ? -1 : 1);
                  if (target.getTimer() <= 0L) {
                     Unit.applyTo(target, actor.ownerId);
                  }
               }
            }

            return;
         case 36:
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     damage = this.params[i];
                  }

                  Actor2.showDeduction(damage, target.x, target.y, actor.x > this.posX ? -1 : 1);
                  if (target.getTimer() <= 0L) {
                     Unit.applyTo(target, actor.ownerId);
                  }

                  // Each SparkEffect gets i * 5 as its last argument: 0, 5, 10 for the first three
                  // targets.
                  Effects.worldLayer.add(new SparkEffect(target.x, target.y, i * 5));
               }
            }

            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 37: {
            for (int i = 0; i < this.targets.size(); ++i) {
               Entity target;
               if ((target = (Entity) this.targets.get(i)) != null) {
                  int damage = 0;
                  if (this.params != null && i < this.params.length) {
                     damage = this.params[i];
                  }

                  Actor2.showDeduction(damage, target.x, target.y, actor.x > this.posX ? -1 : 1);
                  if (target.getTimer() <= 0L) {
                     Unit.applyTo(target, actor.ownerId);
                  }

                  Effects.worldLayer.add(new ExplosionEffect(target.x, target.y, i * 5));

                  for (int k = 0; k < 3; ++k) {
                     // Three extra explosions per target at offsets from Constants.randomOffset;
                     // the last argument is 1 for the first target and i * 7 for the others.
                     Effects.worldLayer.add(new ExplosionEffect(target.x + Constants.randomOffset(40, 50), target.y + Constants.randomOffset(20, 50), i == 0 ? 1 : i * 7));
                  }
               }
            }

            // a single target gets a denser burst
            int count = 5;
            if (this.targets.size() == 1) {
               count = 8;
            }

            // The extra burst is placed only around the first target; the last argument is 1 for
            // the first explosion and k * 7 after it, so 7, 14 and so on.
            for (int k = 0; k < count; ++k) {
               Entity target;
               if ((target = (Entity) this.targets.get(0)) != null) {
                  Effects.worldLayer.add(new ExplosionEffect(target.x + Constants.randomOffset(40, 50), target.y + Constants.randomOffset(20, 50), k == 0 ? 1 : k * 7));
               }
            }

            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         }
         case 38:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 39:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 40:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 41:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 42:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 43:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 44:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         case 45:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         // Every other type, including -1 from the direct constructors, only clears the player's
         // target.
         default:
            if (actor.equals(GameScreen.player)) {
               actor.clearTarget();
               return;
            }

            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The owner is marked finished when a playMode 0 animation reaches the end of its sequence.
    */
   public final void setOwner(Actor owner) {
      this.owner = owner;
   }

   /**
    * Despite its name it advances frameIndex by one and wraps from the last index to 0, so a
    * sequence of length 3 steps 0, 1, 2, 0; any exception is swallowed.
    */
   public final void previousFrame() {
      EffectDataLoader data;
      if (this.loaded && (data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null && (data == null || data.loaded)) {
         try {
            ++this.frameIndex;
            if (this.frameIndex > data.sequenceData.length - 1) {
               this.frameIndex = 0;
            }

            this.currentFrame = data.sequenceData[this.frameIndex];
            return;
         } catch (Exception e) {
            return;
         }
      }

   }

   /**
    * Advances one step and stops on the last index: with length 5, index 3 goes to 4, and 4 stays
    * at 4.
    */
   public final void stepFrame() {
      EffectDataLoader data;
      if (this.loaded && (data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null && (data == null || data.loaded)) {
         if (this.frameIndex < data.sequenceData.length) {
            ++this.frameIndex;
         }

         if (this.frameIndex > data.sequenceData.length - 1) {
            this.frameIndex = (byte) (data.sequenceData.length - 1);
         }

         this.currentFrame = data.sequenceData[this.frameIndex];
      }

   }

   /**
    * Returns the sequence table and, as a side effect, sets loaded once the cached data is ready;
    * returns null before that.
    */
   public final byte[] getFrameBytes() {
      EffectDataLoader data;
      if ((data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null && (data == null || data.loaded)) {
         if (data != null && !this.loaded) {
            this.loaded = data.loaded;
         }

         return data.sequenceData;
      } else {
         return null;
      }
   }

   /**
    * Advances the animation one step. Effect 394 first burns its pendingCount, and the effect's
    * own loaded flag is synced from the cache. Modes 0 and 1 play once and set done; mode 2 loops
    * or holds until endTime passes; mode 3 loops forever. Exceptions end the tick silently.
    */
   public final void tick() {
      // While the count is zero or more the animation does not move, and drawAll does not draw.
      if (this.effectId == 394 && this.pendingCount >= 0) {
         --this.pendingCount;
         return;
      }

      EffectDataLoader data;
      if ((data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null && (data == null || data.loaded)) {
         if (data != null && !this.loaded) {
            this.loaded = data.loaded;
         }

         // An empty frame list leaves the index alone.
         if (data.effectList.size() > 0) {
            try {
               switch (this.playMode) {
               case 0:
                  ++this.frameIndex;
                  // Effect 11 spawns an extra effect 20 below its position at index 15 and sets
                  // GameScreen.frameSkip to Constants.randomRange(1, 5).
                  if (this.effectId == 11 && this.frameIndex == 15) {
                     Sprites.spawnEffect(this.posX, this.posY + 20, 55);
                     GameScreen.frameSkip = Constants.randomRange(1, 5);
                  }

                  // Effect 394 adds three Particles at its position when its index reaches 10.
                  if (this.effectId == 394 && this.frameIndex == 10) {
                     for (int i = 0; i < 3; ++i) {
                        Effects.worldLayer.add(new Particle(this.posX, this.posY, 24));
                     }
                  }

                  // Past the end of the sequence the effect is done and restarts at 0, so if it
                  // stays in a list it loops, and an unfinished owner is marked finished.
                  if (this.frameIndex > data.sequenceData.length) {
                     this.done = true;
                     this.frameIndex = 0;
                     if (this.effectId == 63) {
                        GameScreen.frameSkip = Constants.randomRange(1, 5);
                     }

                     if (this.owner != null && !this.owner.finished) {
                        this.owner.setFinished(true);
                     }
                  }

                  this.currentFrame = data.sequenceData[this.frameIndex];
                  return;
               case 1:
                  ++this.frameIndex;
                  // Mode 1 is mode 0 without the per-effect hooks and without notifying the owner.
                  if (this.frameIndex > data.sequenceData.length) {
                     this.frameIndex = 0;
                     this.done = true;
                  }

                  this.currentFrame = data.sequenceData[this.frameIndex];
                  return;
               case 2:
                  ++this.frameIndex;
                  if (this.frameIndex > data.sequenceData.length) {
                     // With loopCount 0 and a sequence of 4, the index climbs past 4 and is reset
                     // to 3, so currentFrame stays on the last entry.
                     if (this.loopCount == 0) {
                        this.frameIndex = (byte) (data.sequenceData.length - 1);
                     } else if (this.cycleSeconds > 0) {
                        // With cycleSeconds 2, the index stays past the end, holding the last
                        // frame, until more than 2000 ms have passed since cycleStart, then
                        // restarts at 0 and stamps a new cycleStart.
                        if (Platform.currentTimeMillis() - this.cycleStart > this.cycleSeconds * 1000) {
                           this.frameIndex = 0;
                           this.cycleStart = Platform.currentTimeMillis();
                        }
                     } else {
                        this.frameIndex = 0;
                     }
                  }

                  // done is set once the current time passes endTime, whatever frame is showing.
                  if (this.endTime - Platform.currentTimeMillis() < 0L) {
                     this.done = true;
                  }

                  // While the index sits past the end, currentFrame is not changed.
                  if (this.frameIndex < data.sequenceData.length) {
                     this.currentFrame = data.sequenceData[this.frameIndex];
                     return;
                  }

                  return;
               case 3:
                  // For effects 164 and 210, whenever nextTickTime has passed it is pushed one
                  // period ahead of now; with a 3-second period, a check at 13000 sets 16000.
                  if (this.timedStep != -1 && this.timedStep > 0 && this.nextTickTime - Platform.currentTimeMillis() <= 0L) {
                     this.nextTickTime = Platform.currentTimeMillis() + this.durationSeconds * 1000;
                  }

                  ++this.frameIndex;
                  // Mode 3 never sets done; it only restarts, at once or after cycleSeconds.
                  if (this.frameIndex > data.sequenceData.length) {
                     if (this.cycleSeconds > 0) {
                        if (Platform.currentTimeMillis() - this.cycleStart > this.cycleSeconds * 1000) {
                           this.frameIndex = 0;
                           this.cycleStart = Platform.currentTimeMillis();
                        }
                     } else {
                        this.frameIndex = 0;
                     }
                  }

                  if (this.frameIndex < data.sequenceData.length) {
                     this.currentFrame = data.sequenceData[this.frameIndex];
                     return;
                  }

                  return;
               default:
                  return;
               }
            } catch (Exception e) {
               return;
            }
         }
      }
   }

   /**
    * As an entry of an Effects list: animates one tick and leaves the list once done.
    */
   public final void update() {
      this.tick();
      if (this.done) {
         // This sets the inherited finished flag that the Effects list reads, not the private
         // finished field triggerOn uses.
         super.finished = true;
      }
   }

   /**
    * As a list entry the effect is drawn by drawAll at its own position.
    */
   public final void draw(ScaledGraphics g) {
      this.drawAll(g);
   }

   /**
    * Reports whether any recorded child is still visible; every child is cast to Actor2, including
    * the CombatCommands of type 9.
    */
   public final boolean hasActiveChild() {
      for (int i = 0; i < this.children.size(); ++i) {
         if (((Actor2) this.children.get(i)).visible) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the firstEffectId of the cached data, or 0 when the data is missing or not yet
    * loaded.
    */
   public final int getDuration() {
      EffectDataLoader data;
      if ((data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null && (data == null || data.loaded)) {
         return data.firstEffectId;
      } else {
         return 0;
      }
   }

   /**
    * Returns the maxLevel of the data from ResourceCache.getEffectData, or 0 when the data is
    * missing or not yet loaded.
    */
   public final int getDelay() {
      EffectDataLoader data;
      if ((data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null && (data == null || data.loaded)) {
         return data.maxLevel;
      } else {
         return 0;
      }
   }

   public final int getX() {
      return this.posX;
   }

   public final int getY() {
      return this.posY;
   }

   /**
    * Sets the pause used in modes 2 and 3; a value of zero or less restarts an ended cycle on the
    * next tick.
    */
   public final void setCycleSeconds(byte cycleSeconds) {
      this.cycleSeconds = cycleSeconds;
   }

   /**
    * Draws the first layer of the given frameNo at caller coordinates with the same direction
    * mirroring and checks as drawMirrored.
    */
   public final void drawSpriteRight(ScaledGraphics g, int x, int y, int direction, int frameNo) {
      EffectDataLoader data;
      if (this.effectType != 0 && this.ensureLoaded() && (data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null
            && (data == null || data.loaded) && frameNo < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(frameNo);

         try {
            ItemList entries = frame.first;

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               ImageEntry holder;
               if ((holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET))) != null && holder.image != null) {
                  int offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  int transform = entry.flags == 1 ? 2 : 0;
                  if (direction == 2 || direction == 6) {
                     transform = transform == 2 ? 0 : 2;
                     // The x offset is reflected around x: offset 0 and width 16 become -16, so
                     // the piece ends where it used to start.
                     offsetX = -(offsetX + width);
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, transform, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }

   }

   /**
    * Draws the second layer of the given frameNo mirrored for directions 2 and 6, adding each
    * piece's vertexC y offset; the image is looked up once for the whole frame.
    */
   public final void drawRotatedBack(ScaledGraphics g, int x, int y, int direction, int frameNo) {
      EffectDataLoader data;
      if (this.ensureLoaded() && this.effectType != 0 && (data = ResourceCache.getEffectData((short) (this.effectId + Constants.ID_OFFSET))) != null
            && (data == null || data.loaded) && frameNo < data.effectList.size()) {
         ListMerger frame = (ListMerger) data.effectList.get(frameNo);

         try {
            ItemList entries = frame.second;
            // A missing image makes every piece of the frame skip drawing.
            ImageEntry holder = ResourceCache.getEffectImage((short) (this.effectId + Constants.ID_OFFSET));

            for (int n = 0; n < entries.size(); ++n) {
               Triangle entry = (Triangle) entries.get(n);
               Bounds rect = data.effects[entry.vertexA];
               if (holder != null && holder.image != null) {
                  int offsetX = entry.vertexB;
                  int width = rect.width;
                  int height = rect.height;
                  short srcX = rect.x;
                  short srcY = rect.y;
                  if (srcX > holder.image.getWidth()) {
                     srcX = 0;
                  }

                  if (srcY > holder.image.getHeight()) {
                     srcY = 0;
                  }

                  if (srcX + width > holder.image.getWidth()) {
                     width = holder.image.getWidth() - srcX;
                  }

                  if (srcY + height > holder.image.getHeight()) {
                     height = holder.image.getHeight() - srcY;
                  }

                  int transform = entry.flags == 1 ? 2 : 0;
                  if (direction == 2 || direction == 6) {
                     transform = transform == 2 ? 0 : 2;
                     offsetX = -(offsetX + width);
                  }

                  g.drawImageRegion(holder.image, srcX, srcY, width, height, transform, x + offsetX, y + entry.vertexC, 0);
               }
            }

            return;
         } catch (Exception e) {
            new StringBuffer("loi ne ").append(this.skillId);
            return;
         }
      }

   }

   /**
    * Counts the frames in the cached effectList, or returns 0 when the entry is missing or not yet
    * loaded.
    */
   public final int getFrameTotal() {
      EffectDataLoader data;
      if ((data = (EffectDataLoader) ResourceCache.effectCache.get(this.effectId + Constants.ID_OFFSET + "")) != null && (data == null || data.loaded)) {
         return data.effectList.size();
      } else {
         return 0;
      }
   }
}

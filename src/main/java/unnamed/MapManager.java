/*
 * Loads one tile map at a time into static state, either from a bundled resource or from a byte
 * array, and paints it each frame. loadMap reads its stream in a fixed order: size, tile set, tile
 * grid, tile-object blocks and singles, five sprite layers, layer buffers, cell objects, three id
 * sets, phase and image offsets. It then builds a one-pixel-per-tile image and, in pointer or auto
 * mode, a path grid. paint draws the visible tiles, or streamed 256-pixel map images while
 * loadDelay is positive, then layers six and five; paintObjects draws layer four and the tile
 * objects. isSolid reads the tileFlags bit 2 that blockArea sets.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import code.main.MainCanvas;

public final class MapManager {
   /**
    * Map size in tiles, each read as one unsigned byte, so 0..255.
    */
   public static int mapWidth;
   public static int mapHeight;
   /**
    * Map size in pixels at 16 pixels per tile; a 20-tile-wide map is 320 pixels wide.
    */
   public static int pixelWidth;
   public static int pixelHeight;
   public static ItemList spriteList = new ItemList();
   /**
    * One tile id per cell, row-major at y * mapWidth + x; 255 marks an empty cell.
    */
   private static short[] tileIds;
   /**
    * Per-cell flags copied from tileIndexMap by tile id; isSolid tests bit 2 and blockArea
    * overwrites a cell with 2.
    */
   public static int[] tileFlags;
   /**
    * Not filled here; loadMap indexes it by every tile id it reads other than 254, 255 and -1, so
    * it must cover ids up to 253.
    */
   public static int[] tileIndexMap;
   /**
    * One pixel per tile, rebuilt by busyTile after each load; reset does not clear it.
    */
   public static Image mapImage;
   public static short mapId = 0;
   private static Image tileSheet;
   public static ItemList layerOne = new ItemList();
   private static ItemList layerTwo = new ItemList();
   private static ItemList layerThree = new ItemList();
   private static ItemList layerFour = new ItemList();
   private static ItemList layerFive = new ItemList();
   private static ItemList layerSix = new ItemList();
   public static KeyValueStore npcMap = new KeyValueStore();
   public static KeyValueStore itemMap = new KeyValueStore();
   public static KeyValueStore flagMap = new KeyValueStore();
   public static KeyValueStore layerMap = new KeyValueStore();
   /**
    * Id of the current tile set, read from the map header; tileIndexFor and isBridge branch on it.
    */
   private static int tileSet = -1;
   public static boolean loaded;
   public static byte loadDelay;
   /**
    * Tile objects keyed by an Integer cell index; cellObjects below uses the decimal string of the
    * index, so lookups must use the matching key type.
    */
   private static KeyValueStore tileObjects = new KeyValueStore();
   private static KeyValueStore cellObjects = new KeyValueStore();
   public static short visibleRows = 16;
   /**
    * Read from the map stream; when decorations are hidden, layers two and three are drawn only
    * while it is 1 or on map 44.
    */
   private static byte phase = 1;
   private static ItemList spawnList = new ItemList();
   private static byte animFrame;
   private static byte animIndex;
   /**
    * Twelve entries hold each of the three animation frames for four paint calls.
    */
   private static byte[] frameTable = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2};
   /**
    * Pixel-to-tile shift: 16-pixel tiles, so x >> 4 is the column.
    */
   private static int tileShift = 4;

   /**
    * Clears the per-map collections plus the play screen's units and projectiles, and sets phase
    * back to 1. Size, tileFlags and mapImage stay as they were, but with tileIds null paint draws
    * nothing until the next loadMap.
    */
   public static void reset() {
      Constants.resetState();
      Constants.resetCache();
      if (spawnList != null) {
         spawnList.clear();
      }

      if (MainCanvas.playScreen.units != null) {
         MainCanvas.playScreen.units.clear();
      }

      if (MainCanvas.playScreen.projectiles != null) {
         MainCanvas.playScreen.projectiles.clear();
      }

      phase = 1;
      tileIds = null;
      cellObjects.map.clear();
      npcMap.map.clear();
      itemMap.map.clear();
      flagMap.map.clear();
      layerOne.clear();
      layerTwo.clear();
      layerFour.clear();
      layerFive.clear();
      layerThree.clear();
      layerSix.clear();
      layerMap.map.clear();
   }

   /**
    * Replaces the current map with map id, parsed from data or, when data is null, from the
    * bundled resource for that id. Each section must appear in the order read below. A failed read
    * is printed and stops parsing; sections read before it stay loaded and the steps after the try
    * still run.
    */
   public static void loadMap(int id, byte[] data) {
      try {
         mapImage = null;
         Constants.loadCounter = 0;
         Constants.loadStep = 0;
         phase = 1;
         cellObjects.map.clear();
         npcMap.map.clear();
         itemMap.map.clear();
         flagMap.map.clear();
         layerOne.clear();
         layerSix.clear();
         layerTwo.clear();
         layerFour.clear();
         layerFive.clear();
         layerThree.clear();
         layerMap.map.clear();
         loadDelay = 0;
         tileIds = null;
         tileFlags = null;
         mapId = (short) id;

         DataInputStream stream;
         if (data == null) {
            InputStream stream_inner = Platform.openResource("/datahd/map/m" + id);
            stream = new DataInputStream(stream_inner);
         } else {
            ByteArrayInputStream stream_inner = new ByteArrayInputStream(data);
            stream = new DataInputStream(stream_inner);
         }

         // read returns an unsigned byte or -1 at the end of the stream.
         mapWidth = stream.read();
         mapHeight = stream.read();
         int tsId = stream.read();
         Constants.tileImage = null;
         tileSheet = null;
         tileSet = tsId;
         Constants.loadTileImage(tsId);
         // The sheet holds animated tiles, each as three 16-pixel frames stacked in a 48-pixel
         // block, which paint selects with animFrame.
         tileSheet = MainCanvas.loadImage("/thac/" + tileSet + ".png");
         pixelWidth = mapWidth << 4;
         pixelHeight = mapHeight << 4;
         tileIds = new short[mapWidth * mapHeight];
         tileObjects.map.clear();
         tileFlags = new int[mapWidth * mapHeight];

         for (int i = 0; i < mapWidth * mapHeight; i++) {
            tileIds[i] = (short) stream.read();
            // Both 254 and 255 are stored as 255, so later code has a single empty marker.
            if (tileIds[i] == 254) {
               tileIds[i] = 255;
            }

            // -1 appears only if the stream ended early; such cells keep flag 0, which isSolid
            // treats as open.
            if (tileIds[i] != 255 && tileIds[i] != -1) {
               tileFlags[i] = tileIndexMap[tileIds[i]];
            }
         }

         // Rectangular blocks of tile objects, terminated by 255
         int x;
         // Each block gives x, y, width and height, then one frame byte per cell row by row; 255
         // leaves a cell empty. Example: x 2, y 3, w 2, h 1 stores cells 3 * mapWidth + 2 and 3 *
         // mapWidth + 3.
         while ((x = stream.read()) != 255 && x != -1) {
            int y = stream.read();
            int w = stream.read();
            int h = stream.read();

            for (int dy = y; dy < y + h; dy++) {
               for (int dx = x; dx < x + w; dx++) {
                  short frame;
                  if ((frame = (short) stream.read()) != 255) {
                     SpriteCell sc;
                     (sc = new SpriteCell()).cellY = (short) dy;
                     sc.cellX = (short) dx;
                     sc.frame = frame;
                     // A later entry for the same cell replaces the earlier one.
                     MapManager.tileObjects.put(new Integer(dy * mapWidth + dx), sc);
                  }
               }
            }
         }

         // Single tile objects, terminated by 255
         while ((x = stream.read()) != 255 && x != -1) {
            int y = stream.read();
            short frame;
            if ((frame = (short) stream.read()) != 255) {
               SpriteCell sc;
               (sc = new SpriteCell()).cellY = (short) y;
               sc.cellX = (short) x;
               sc.frame = frame;
               MapManager.tileObjects.put(new Integer(y * mapWidth + x), sc);
            }
         }

         MainCanvas.playScreen.updateViewport();
         layerOne.clear();
         ItemList tmp = new ItemList();
         // Counts are signed big-endian shorts; a zero or negative count skips the loop.
         int objCount = stream.readShort();

         int y;
         short ffid;
         for (int i = 0; i < objCount; i++) {
            x = stream.read();
            y = stream.read();
            // Entries with a negative id are read but dropped.
            if ((ffid = stream.readShort()) >= 0) {
               // Ids 37, 375 and 502 go to layerSix, which paint draws with -1, so paintLayer
               // draws them without the isOccupied test.
               if (ffid != 37 && ffid != 375 && ffid != 502) {
                  tmp.add(new MapSprite(x, y, ffid));
               } else {
                  layerSix.add(new MapSprite(x, y, ffid));
               }
            }
         }

         // Entries are gathered in tmp first and then appended, keeping file order.
         for (int i = 0; i < tmp.size(); i++) {
            MapManager.layerOne.add(tmp.get(i));
         }

         tmp.clear();
         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            x = stream.read();
            y = stream.read();
            // With decorations hidden these entries are kept only on map 44; there they are added
            // whatever the id's sign.
            if ((ffid = stream.readShort()) >= 0 && !Flags.hideDecorations) {
               tmp.add(new MapSprite(x, y, ffid));
            }

            if (Flags.hideDecorations && mapId == 44) {
               tmp.add(new MapSprite(x, y, ffid));
            }
         }

         for (int i = 0; i < tmp.size(); i++) {
            layerTwo.add(tmp.get(i));
         }

         tmp.clear();
         objCount = stream.readShort();
         layerThree.clear();

         for (int i = 0; i < objCount; i++) {
            x = stream.read();
            y = stream.read();
            if ((ffid = stream.readShort()) >= 0 && !Flags.hideDecorations) {
               tmp.add(new MapSprite(x, y, ffid));
            }

            if (Flags.hideDecorations && mapId == 44) {
               tmp.add(new MapSprite(x, y, ffid));
            }
         }

         for (int i = 0; i < tmp.size(); i++) {
            layerThree.add(tmp.get(i));
         }

         layerFour.clear();
         tmp.clear();
         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            x = stream.read();
            y = stream.read();
            if ((ffid = stream.readShort()) >= 0) {
               tmp.add(new MapSprite(x, y, ffid));
            }
         }

         for (int i = 0; i < tmp.size(); i++) {
            layerFour.add(tmp.get(i));
         }

         layerFive.clear();
         tmp.clear();
         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            x = stream.read();
            y = stream.read();
            if ((ffid = stream.readShort()) >= 0) {
               tmp.add(new MapSprite(x, y, ffid));
            }
         }

         for (int i = 0; i < tmp.size(); i++) {
            layerFive.add(tmp.get(i));
         }

         tmp.clear();
         // The buffer count is one unsigned byte, at most 255.
         objCount = stream.readUnsignedByte();

         LayerBuffer layer;
         for (int i = 0; i < objCount; i++) {
            (layer = new LayerBuffer()).originX = (short) stream.readUnsignedByte();
            layer.originY = (short) stream.readUnsignedByte();
            x = stream.readUnsignedByte();

            int z;
            for (z = 0; z < x; z++) {
               // Java evaluates arguments left to right, so x, y and id are taken in stream order.
               layer.addItem(new MapSprite(stream.read(), stream.read(), stream.readShort()), 0);
            }

            z = stream.readUnsignedByte();

            for (int ix = 0; ix < z; ix++) {
               layer.addItem(new MapSprite(stream.read(), stream.read(), stream.readShort()), 1);
            }

            // Keyed by the digits of originY followed by those of originX
            MapManager.layerMap.put(String.valueOf(layer.originY) + layer.originX, layer);
         }

         int ffid2;
         // Errors in this section are printed and parsing goes on from wherever the stream
         // stopped.
         try {
            objCount = stream.readUnsignedByte();

            for (int i = 0; i < objCount; i++) {
               x = stream.readUnsignedByte();
               y = stream.readUnsignedByte();
               ffid2 = stream.readUnsignedByte();
               SpriteCell lic = new SpriteCell();
               lic.cellX = (short) x;
               lic.cellY = (short) y;
               lic.frame = (short) ffid2;
               // The key is the decimal string of the cell index, the same form paint uses to find
               // the object.
               cellObjects.put(String.valueOf(y * mapWidth + x), lic);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            ffid2 = stream.readShort();
            // Only membership matters here; each value is an empty string.
            npcMap.put(String.valueOf(ffid2), "");
         }

         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            ffid2 = stream.readShort();
            itemMap.put(String.valueOf(ffid2), "");
         }

         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            ffid2 = stream.readShort();
            flagMap.put(String.valueOf(ffid2), "");
         }

         MapManager.phase = stream.readByte();
         // Cleared before refilling so no offsets remain from the previous map.
         MapSprite.imageCache.map.clear();
         objCount = stream.readShort();

         for (int i = 0; i < objCount; i++) {
            ffid2 = stream.readShort();
            // Ids are shifted by Constants.idOffset before being used as keys.
            ffid2 += Constants.idOffset;
            short px = stream.readShort();
            short py = stream.readShort();
            ShortPair p = new ShortPair(px, py);
            MapSprite.imageCache.put(String.valueOf(ffid2), p);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The grid is indexed [x][y] and allocated only in pointer or auto mode.
      if (MainCanvas.pointerEnabled || GameScreen.autoMode) {
         GameScreen.pathGrid = new byte[mapWidth][mapHeight];
      }

      // Needs tileIds filled; it returns without drawing if the tile image has not loaded yet.
      busyTile();
      if (MainCanvas.playScreen != null) {
         MainCanvas.playScreen.updateMiniMap();
      }
   }

   // Marks every tile covered by the given pixel area (size given in tiles) as blocked
   public static void blockArea(int nx, int ny, int na, int nb) {
      for (int i = nx; i < nx + (na << 4); i++) {
         for (int j = ny; j < ny + (nb << 4); j++) {
            int id = (j >> tileShift) * mapWidth + (i >> tileShift);
            // Replaces the whole flag value, not just bit 2.
            tileFlags[id] = 2;
         }
      }
   }

   // Builds a one-pixel-per-tile image of the map
   private static void busyTile() {
      // When the tile image is still missing, paint loads it and calls this again.
      if (Constants.tileImage != null) {
         try {
            mapImage = Image.createImage(mapWidth, mapHeight);
            Graphics g = mapImage.getGraphics();

            for (int ix = 0; ix < mapWidth; ix++) {
               for (int iy = 0; iy < mapHeight; iy++) {
                  short tileVal = tileIds[iy * mapWidth + ix];
                  // Sixteen tiles per sheet row: id 37 is column 5, row 2, pixel (80,32). The
                  // tile's top-left pixel becomes its map pixel.
                  int tileX = tileVal % 16;
                  int tileY = tileVal / 16;
                  int offsetX = tileX << tileShift;
                  int offsetY = tileY << tileShift;
                  g.drawRegion(Constants.tileImage, offsetX, offsetY, 1, 1, 0, ix, iy, 0);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Each call advances the animation step, so it should run once per frame.
    */
   public static final void paint(ScaledGraphics g) {
      animIndex++;
      // The index wraps after the last table entry: 0..11, then 0 again.
      if (animIndex > frameTable.length - 1) {
         animIndex = 0;
      }

      animFrame = frameTable[animIndex];
      if (tileIds != null) {
         // Zero or below means tiles come from the tile set; otherwise the map is drawn from large
         // streamed images.
         if (loadDelay <= 0) {
            // Columns run from cursorX up to but not including dragStartX, and rows from
            // selectedIndex up to dragStartY, on the play screen.
            for (int ix = MainCanvas.playScreen.cursorX; ix < MainCanvas.playScreen.dragStartX; ix++) {
               for (int jy = MainCanvas.playScreen.selectedIndex; jy < MainCanvas.playScreen.dragStartY; jy++) {
                  if (tileIds == null) {
                     // Leaves only the row loop; the column loop keeps going, and its inner loop
                     // breaks again straight away.
                     break;
                  }

                  short v;
                  if ((v = tileIds[jy * mapWidth + ix]) != 255) {
                     int x = v % 16;
                     int y = v / 16;
                     int px = x << tileShift;
                     int py = y << tileShift;
                     byte tx;
                     if ((tx = tileIndexFor(tileSet, x, y)) != -1) {
                        // Example: index 18 reads from sheet x 32 and y 48 + animFrame * 16.
                        int tx2 = tx % 16;
                        int ty2 = tx / 16;
                        g.drawImageRegion(tileSheet, tx2 << 4, ty2 * 48 + (animFrame << 4), 16, 16, 0, ix << tileShift, jy << tileShift, 0);
                     } else if (Constants.tileImage == null) {
                        Constants.loadTileImage(tileSet);
                        busyTile();
                        tileSheet = MainCanvas.loadImage("/thac/" + tileSet + ".png");
                     } else {
                        g.drawImageRegion(Constants.tileImage, px, py, 16, 16, 0, ix << tileShift, jy << tileShift, 0);
                     }
                  }

                  SpriteCell cell;
                  // Drawn after the tile so the object appears on top of it.
                  if ((cell = (SpriteCell) cellObjects.get(String.valueOf(jy * mapWidth + ix))) != null) {
                     cell.draw(g);
                  }
               }
            }

            // With decorations shown these layers are always drawn; hidden, only while phase is 1 or on
            // map 44.
            if (Flags.hideDecorations && phase == 1 || !Flags.hideDecorations || Flags.hideDecorations && mapId == 44) {
               paintLayer(g, layerTwo, 2);
               paintLayer(g, layerThree, 3);
            }
         } else {
            // Position of the next 256-pixel image; slots are laid out left to right, then down.
            int canvasX = 0;
            int canvasY = 0;
            // Maps 39 and 7 allocate 14 and 16 image slots on first use; other maps draw slots
            // only if the array already exists.
            if (mapId == 39 && GameScreen.animFrames == null) {
               GameScreen.animFrames = new Image[14];
            }

            if (mapId == 7 && GameScreen.animFrames == null) {
               GameScreen.animFrames = new Image[16];
            }

            if (GameScreen.animFrames != null) {
               try {
                  for (int i = 0; i < GameScreen.animFrames.length; i++) {
                     Image ex = null;
                     if (GameScreen.animFrames[i] != null) {
                        ex = GameScreen.animFrames[i];
                     }

                     if (ex == null) {
                        // A missing image triggers a request packet created with code -74 that
                        // carries the slot index as one byte. It is sent again on each paint until
                        // the image loads.
                        if ((ex = MainCanvas.loadImage("bigimgmap" + i + "@" + mapId)) == null) {
                           // Request the missing map part from the server
                           PacketSender sender = PacketSender.getInstance();
                           byte lay = (byte) i;
                           PacketSender target = sender;
                           RecordBuffer packet = PacketSender.createPacket((byte) -74);

                           try {
                              packet.getWriter().writeByte(lay);
                              target.connection.send(packet);
                              packet.close();
                           } catch (Exception e) {
                           }
                        }

                        if (ex != null && GameScreen.animFrames != null) {
                           GameScreen.animFrames[i] = ex;
                        }
                     }

                     // Drawn only when the image overlaps the view rectangle.
                     if (ex != null && canvasX + ex.getWidth() >= BaseScreen.viewX && canvasX <= BaseScreen.viewX + MainCanvas.screenWidth && canvasY + ex.getHeight() >= BaseScreen.viewY && canvasY <= BaseScreen.viewY + MainCanvas.screenHeight) {
                        g.drawScaledImage(ex, canvasX, canvasY, 0);
                     }

                     canvasX += 256;
                     // visibleRows is 16, so the wrap width is the map's pixel width. A 32-tile
                     // map is 512 pixels wide, which puts two images per row, and slot 2 lands at
                     // (0,256).
                     if (canvasX >= mapWidth * visibleRows) {
                        canvasX = 0;
                        canvasY += 256;
                     }
                  }
               } catch (Exception e) {
               }
            }

            // The images supply the static tiles, so this pass draws only animated tiles and cell
            // objects on top.
            for (int ix = MainCanvas.playScreen.cursorX; ix < MainCanvas.playScreen.dragStartX; ix++) {
               for (int j = MainCanvas.playScreen.selectedIndex; j < MainCanvas.playScreen.dragStartY; j++) {
                  if (tileIds == null) {
                     break;
                  }

                  short cell;
                  if ((cell = tileIds[j * mapWidth + ix]) != 255) {
                     int tileX = cell % 16;
                     int tileY = cell / 16;
                     byte idx;
                     if ((idx = tileIndexFor(tileSet, tileX, tileY)) != -1) {
                        int sx = idx % 16;
                        int sy = idx / 16;
                        g.drawImageRegion(tileSheet, sx << 4, sy * 48 + (animFrame << 4), 16, 16, 0, ix << tileShift, j << tileShift, 0);
                     }
                  }

                  SpriteCell s;
                  if ((s = (SpriteCell) cellObjects.get(String.valueOf(j * mapWidth + ix))) != null) {
                     s.draw(g);
                  }
               }
            }
         }

         // -1 makes paintLayer draw every layerSix sprite; layerFive is skipped while the current
         // screen reports busy.
         paintLayer(g, layerSix, -1);
         if (!MainCanvas.currentScreen.isBusy()) {
            paintLayer(g, layerFive, 12);
         }
      }
   }

   /**
    * Takes pixel coordinates and only tile sets 3 and 7 are checked. For set 3, tile id 55 (column
    * 7, row 3) returns true and id 52 (column 4, row 3) returns false.
    */
   public static boolean isBridge(int x, int y) {
      if (tileSet == 3 || tileSet == 7) {
         int idx = x / 16;
         int idy = y / 16;
         // Cell indexes outside the range checked here return false.
         if (idy * mapWidth + idx >= tileIds.length - 1 || idy * mapWidth + idx < 0) {
            return false;
         }

         int idt = tileIds[idy * mapWidth + idx];
         if (idt != 255) {
            int idi = idt % 16;
            int idj = idt / 16;
            if (tileSet == 3 && (idi == 0 && idj == 4 || idi == 7 && idj == 3 || idi == 8 && idj == 3 || idi == 9 && idj == 3 || idi == 10 && idj == 3 || idi == 11 && idj == 3 || idi == 12 && idj == 3 || idi == 13 && idj == 3 || idi == 15 && idj == 3 || idi == 15 && idj == 2)) {
               return true;
            }
         }
      }

      return false;
   }

   // Maps a tile's column/row in the tile set to its animated frame index, or -1 if not animated
   private static byte tileIndexFor(int tileSet, int x, int y) {
      // Only tile sets 0, 3, 5 and 6 have entries; every other set returns -1 for all tiles. Their
      // indexes run 0..27, 0..29, 0..22 and 0..24. paint splits an index into sheet column index %
      // 16 and 48-pixel block index / 16, so set 3's index 29 reads column 13 of the second block.
      if (tileSet == 0) {
         if (x == 0 && y == 1) {
            return 0;
         }

         if (x == 0 && y == 12) {
            return 1;
         }

         if (x == 1 && y == 1) {
            return 2;
         }

         if (x == 1 && y == 12) {
            return 3;
         }

         if (x == 2 && y == 1) {
            return 4;
         }

         if (x == 3 && y == 1) {
            return 5;
         }

         if (x == 4 && y == 1) {
            return 6;
         }

         if (x == 5 && y == 1) {
            return 7;
         }

         if (x == 6 && y == 1) {
            return 8;
         }

         if (x == 7 && y == 1) {
            return 9;
         }

         if (x == 8 && y == 0) {
            return 10;
         }

         if (x == 8 && y == 1) {
            return 11;
         }

         if (x == 8 && y == 2) {
            return 12;
         }

         if (x == 9 && y == 0) {
            return 13;
         }

         if (x == 9 && y == 1) {
            return 14;
         }

         if (x == 9 && y == 2) {
            return 15;
         }

         if (x == 10 && y == 0) {
            return 16;
         }

         if (x == 10 && y == 1) {
            return 17;
         }

         if (x == 11 && y == 0) {
            return 18;
         }

         if (x == 11 && y == 1) {
            return 19;
         }

         if (x == 11 && y == 2) {
            return 20;
         }

         if (x == 12 && y == 1) {
            return 21;
         }

         if (x == 13 && y == 0) {
            return 22;
         }

         if (x == 13 && y == 1) {
            return 23;
         }

         if (x == 14 && y == 0) {
            return 24;
         }

         if (x == 14 && y == 1) {
            return 25;
         }

         if (x == 15 && y == 0) {
            return 26;
         }

         if (x == 15 && y == 1) {
            return 27;
         }
      } else if (tileSet == 3) {
         if (x == 0 && y == 4) {
            return 0;
         }

         if (x == 1 && y == 1) {
            return 1;
         }

         if (x == 1 && y == 2) {
            return 2;
         }

         if (x == 1 && y == 5) {
            return 3;
         }

         if (x == 2 && y == 2) {
            return 4;
         }

         if (x == 3 && y == 2) {
            return 5;
         }

         if (x == 3 && y == 5) {
            return 6;
         }

         if (x == 4 && y == 1) {
            return 7;
         }

         if (x == 4 && y == 2) {
            return 8;
         }

         if (x == 6 && y == 1) {
            return 9;
         }

         if (x == 7 && y == 1) {
            return 10;
         }

         if (x == 7 && y == 5) {
            return 11;
         }

         if (x == 8 && y == 1) {
            return 12;
         }

         if (x == 9 && y == 1) {
            return 13;
         }

         if (x == 9 && y == 5) {
            return 14;
         }

         if (x == 10 && y == 1) {
            return 15;
         }

         if (x == 10 && y == 5) {
            return 16;
         }

         if (x == 11 && y == 0) {
            return 17;
         }

         if (x == 11 && y == 1) {
            return 18;
         }

         if (x == 11 && y == 5) {
            return 19;
         }

         if (x == 12 && y == 0) {
            return 20;
         }

         if (x == 12 && y == 5) {
            return 21;
         }

         if (x == 13 && y == 1) {
            return 22;
         }

         if (x == 13 && y == 2) {
            return 23;
         }

         if (x == 14 && y == 1) {
            return 24;
         }

         if (x == 14 && y == 2) {
            return 25;
         }

         if (x == 14 && y == 5) {
            return 26;
         }

         if (x == 15 && y == 1) {
            return 27;
         }

         if (x == 15 && y == 3) {
            return 28;
         }

         if (x == 15 && y == 4) {
            return 29;
         }
      } else if (tileSet == 5) {
         if (x == 0 && y == 3) {
            return 0;
         }

         if (x == 1 && y == 3) {
            return 1;
         }

         if (x == 3 && y == 3) {
            return 2;
         }

         if (x == 4 && y == 3) {
            return 3;
         }

         if (x == 5 && y == 3) {
            return 4;
         }

         if (x == 6 && y == 3) {
            return 5;
         }

         if (x == 7 && y == 2) {
            return 6;
         }

         if (x == 7 && y == 3) {
            return 7;
         }

         if (x == 8 && y == 2) {
            return 8;
         }

         if (x == 8 && y == 3) {
            return 9;
         }

         if (x == 8 && y == 4) {
            return 10;
         }

         if (x == 9 && y == 2) {
            return 11;
         }

         if (x == 9 && y == 3) {
            return 12;
         }

         if (x == 9 && y == 4) {
            return 13;
         }

         if (x == 10 && y == 2) {
            return 14;
         }

         if (x == 10 && y == 3) {
            return 15;
         }

         if (x == 10 && y == 4) {
            return 16;
         }

         if (x == 11 && y == 2) {
            return 17;
         }

         if (x == 11 && y == 4) {
            return 18;
         }

         if (x == 12 && y == 2) {
            return 19;
         }

         if (x == 13 && y == 2) {
            return 20;
         }

         if (x == 14 && y == 2) {
            return 21;
         }

         if (x == 15 && y == 2) {
            return 22;
         }
      } else if (tileSet == 6) {
         if (x == 0 && y == 4) {
            return 0;
         }

         if (x == 0 && y == 8) {
            return 1;
         }

         if (x == 1 && y == 4) {
            return 2;
         }

         if (x == 1 && y == 9) {
            return 3;
         }

         if (x == 1 && y == 11) {
            return 4;
         }

         if (x == 2 && y == 4) {
            return 5;
         }

         if (x == 2 && y == 9) {
            return 6;
         }

         if (x == 2 && y == 11) {
            return 7;
         }

         if (x == 3 && y == 4) {
            return 8;
         }

         if (x == 3 && y == 11) {
            return 9;
         }

         if (x == 4 && y == 4) {
            return 10;
         }

         if (x == 5 && y == 4) {
            return 11;
         }

         if (x == 6 && y == 4) {
            return 12;
         }

         if (x == 7 && y == 4) {
            return 13;
         }

         if (x == 7 && y == 11) {
            return 14;
         }

         if (x == 8 && y == 4) {
            return 15;
         }

         if (x == 8 && y == 11) {
            return 16;
         }

         if (x == 9 && y == 4) {
            return 17;
         }

         if (x == 9 && y == 11) {
            return 18;
         }

         if (x == 10 && y == 4) {
            return 19;
         }

         if (x == 11 && y == 4) {
            return 20;
         }

         if (x == 12 && y == 4) {
            return 21;
         }

         if (x == 13 && y == 4) {
            return 22;
         }

         if (x == 14 && y == 7) {
            return 23;
         }

         if (x == 15 && y == 3) {
            return 24;
         }
      }

      return -1;
   }

   /**
    * Draws each sprite for which isOccupied(excludeIndex) is false; an excludeIndex of -1 draws
    * every sprite without that test.
    */
   private static void paintLayer(ScaledGraphics g, ItemList layer, int excludeIndex) {
      for (int i = 0; i < layer.size(); i++) {
         MapSprite item;
         if (!(item = (MapSprite) layer.get(i)).isOccupied(excludeIndex) || excludeIndex == -1) {
            item.draw(g);
         }
      }

   }

   /**
    * Tile objects are drawn when their row lies within the visible rows and their column within
    * one extra column on each side, with both ends inclusive.
    */
   public static final void paintObjects(ScaledGraphics g) {
      paintLayer(g, layerFour, 13);
      if (tileObjects.map.size() > 0) {
         Enumeration elements = tileObjects.map.keys();

         while (elements.hasMoreElements()) {
            Integer element = (Integer) elements.nextElement();
            SpriteCell cell;
            if ((cell = (SpriteCell) tileObjects.get(element)).cellY >= MainCanvas.playScreen.selectedIndex && cell.cellY <= MainCanvas.playScreen.dragStartY && cell.cellX >= MainCanvas.playScreen.cursorX - 1 && cell.cellX <= MainCanvas.playScreen.dragStartX + 1) {
               cell.draw(g);
            }
         }
      }

   }

   /**
    * Takes pixel coordinates; before any map is loaded nothing is solid.
    */
   public static final boolean isSolid(int x, int y) {
      if (tileFlags == null) {
         return false;
      } else {
         int idx = 0;
         // Example: pixel (35,20) is column 2, row 1, index mapWidth + 2.
         idx = (y >> tileShift) * mapWidth + (x >> tileShift);
         if (idx >= 0 && idx < tileFlags.length) {
            if ((tileFlags[idx] & 2) == 2) {
               return true;
            } else {
               return false;
            }
         } else {
            // Indexes outside the flag array count as solid.
            return true;
         }
      }
   }

   public static boolean isMap39() {
      return mapId == 39;
   }

   public static boolean isMap65() {
      return mapId == 65;
   }
}

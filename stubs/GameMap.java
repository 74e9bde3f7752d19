import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * A small map description, and the two forms the client asks for: the map bytes in the layout
 * MapManager.loadMap reads, and the 256 px ground pieces (PNG) of maps drawn from pieces.
 */
final class GameMap {
    private static final Map<Integer, GameMap> MAPS = new LinkedHashMap<>();

    static {
        // id, width, height (tiles), tile set, ground tile, wall tile, start tile,
        // decor {x, y, sprite id}, NPC ids, monster spawns {template id, x, y}
        add(new GameMap(1, 30, 20, 0, 1, 17, 15, 10,
                new int[][] {{5, 4, 1}, {24, 4, 2}, {5, 15, 3}},
                new int[] {1, 2},
                new int[][] {{1, 8, 6}, {1, 21, 13}, {2, 25, 8}}));
        add(new GameMap(7, 64, 64, 3, 0, 16, 32, 32, new int[0][], new int[0], new int[0][]));
        add(new GameMap(39, 32, 112, 5, 2, 18, 16, 8, new int[0][], new int[0],
                new int[][] {{3, 16, 20}}));
    }

    final int id;
    final int width;
    final int height;
    final int tileSet;
    final int ground;
    final int wall;
    final int startX;
    final int startY;
    final int[][] decor;
    final int[] npcs;
    final int[][] spawns;

    private GameMap(int id, int width, int height, int tileSet, int ground, int wall, int startX,
            int startY, int[][] decor, int[] npcs, int[][] spawns) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.tileSet = tileSet;
        this.ground = ground;
        this.wall = wall;
        this.startX = startX;
        this.startY = startY;
        this.decor = decor;
        this.npcs = npcs;
        this.spawns = spawns;
    }

    private static void add(GameMap map) {
        MAPS.put(map.id, map);
    }

    static GameMap get(int id) {
        return MAPS.get(id);
    }

    static Iterable<GameMap> all() {
        return MAPS.values();
    }

    /** Wall tiles round the edge, ground inside. */
    int tile(int x, int y) {
        return x == 0 || y == 0 || x == width - 1 || y == height - 1 ? wall : ground;
    }

    /** The map in MapManager.loadMap's layout. */
    byte[] bytes() {
        Msg m = new Msg(0);
        m.b(width).b(height).b(tileSet);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                m.b(tile(x, y));
            }
        }
        m.b(255); // no tile-object blocks
        m.b(255); // no single tile objects
        m.s(decor.length); // layer one: decor sprites
        for (int[] d : decor) {
            m.b(d[0]).b(d[1]).s(d[2]);
        }
        m.s(0).s(0).s(0).s(0); // layers two to five
        m.b(0); // layer buffers
        m.b(0); // cell objects
        m.s(npcs.length);
        for (int npc : npcs) {
            m.s(npc);
        }
        m.s(0); // items
        m.s(0); // flags
        m.b(1); // phase
        m.s(0); // sprite offsets
        return m.payload();
    }

    /** Pieces are laid out left to right in rows, as MapManager.paint draws them. */
    int pieceCount() {
        if (id != 7 && id != 39) {
            return 0;
        }
        int columns = (width * 16 + 255) / 256;
        return columns * ((height * 16 + 255) / 256);
    }

    /** Piece i as a PNG: each tile filled with its tile's colour. */
    byte[] piece(int i) throws IOException {
        int columns = (width * 16 + 255) / 256;
        int left = i % columns * 16;
        int top = i / columns * 16;
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                boolean inside = left + x < width && top + y < height;
                int tile = inside ? tile(left + x, top + y) : -1;
                g.setColor(tile < 0 ? Color.BLACK : tile == wall ? new Color(0x5a4632) : new Color(0x3c8c3c));
                g.fillRect(x * 16, y * 16, 16, 16);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

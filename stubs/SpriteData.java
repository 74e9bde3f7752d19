import java.util.HashMap;
import java.util.Map;

/**
 * Monster templates and effect shapes, described by size and frame count, and the byte forms the
 * client parses: MonsterTemplate.parseData (EffectData's layout) and EffectDataLoader.parse.
 * Frames are cut from a sheet where they stand one under the other.
 */
final class SpriteData {
    /** Effect ids start here on the client (Constants.effectBase); lower ids are monster templates. */
    static final int EFFECT_BASE = 6000;

    static final class Template {
        final int id;
        final String name;
        final int typeId;
        final int level;
        final int maxHp;
        final Shape shape;

        Template(int id, String name, int typeId, int level, int maxHp, Shape shape) {
            this.id = id;
            this.name = name;
            this.typeId = typeId;
            this.level = level;
            this.maxHp = maxHp;
            this.shape = shape;
        }
    }

    /** Frame size and count of a sheet. */
    static final class Shape {
        final int width;
        final int height;
        final int frames;

        Shape(int width, int height, int frames) {
            this.width = width;
            this.height = height;
            this.frames = frames;
        }
    }

    private static final Map<Integer, Template> TEMPLATES = new HashMap<>();
    private static final Map<Integer, Shape> EFFECTS = new HashMap<>();
    /** Effects the server has no description of get this one. */
    private static final Shape DEFAULT_EFFECT = new Shape(24, 24, 4);

    static {
        addTemplate(new Template(1, "Boar", 3, 1, 60, new Shape(32, 28, 4)));
        addTemplate(new Template(2, "Wolf", 4, 3, 120, new Shape(36, 30, 4)));
        addTemplate(new Template(3, "Bat", 6, 5, 90, new Shape(24, 20, 3)));
        EFFECTS.put(EFFECT_BASE + 1, new Shape(32, 32, 5));
    }

    private static void addTemplate(Template t) {
        TEMPLATES.put(t.id, t);
    }

    static Template template(int id) {
        return TEMPLATES.get(id);
    }

    /** Part table: one part per frame, the frames stacked down the sheet. */
    private static void parts(Msg m, Shape s) {
        m.b(s.frames);
        for (int k = 0; k < s.frames; k++) {
            m.b(0).b(0).b(k * s.height).b(s.width).b(s.height);
        }
    }

    /** One placement of part k, centred on x and standing on the ground line. */
    private static void placement(Msg m, Shape s, int k) {
        m.b(1).s(-s.width / 2).s(-s.height).b(k).b(0).b(0);
    }

    /** Monster frame data in EffectData's layout. */
    static byte[] monsterData(Template t) {
        Shape s = t.shape;
        Msg m = new Msg(0);
        parts(m, s);
        m.s(s.frames);
        for (int k = 0; k < s.frames; k++) {
            placement(m, s, k);
        }
        m.s(s.frames);
        for (int k = 0; k < s.frames; k++) {
            m.s(k);
        }
        // eight animation tables, each playing the frames from its own start
        for (int table = 0; table < 8; table++) {
            m.b(s.frames);
            for (int k = 0; k < s.frames; k++) {
                m.b((table + k) % s.frames);
            }
        }
        return m.payload();
    }

    /** Effect data in EffectDataLoader.parse's layout. */
    static byte[] effectData(int id) {
        Shape s = EFFECTS.containsKey(id) ? EFFECTS.get(id) : DEFAULT_EFFECT;
        Msg m = new Msg(0);
        parts(m, s);
        m.s(s.frames);
        for (int k = 0; k < s.frames; k++) {
            placement(m, s, k);
        }
        m.b(s.frames);
        for (int k = 0; k < s.frames; k++) {
            m.s(k);
        }
        m.b(0);
        // frame sequences for slots 0, 1 and 3: every frame twice
        for (int seq = 0; seq < 3; seq++) {
            m.b(2 * s.frames);
            for (int k = 0; k < 2 * s.frames; k++) {
                m.b(k / 2);
            }
        }
        m.b(1).b(1).b(1); // timings
        return m.payload();
    }
}

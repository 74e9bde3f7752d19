package unnamed;

import code.main.MainCanvas;

/**
 * Images by short id. The server sends them into the record store, where MainCanvas.loadImage
 * finds them under the path "/img/" + id + ".png" (a bundled file of that path is the fallback).
 * An id with no image yet keeps an empty entry and is looked up again every RETRY_MILLIS.
 */
public final class ImageCache {
    private static final long RETRY_MILLIS = 5000L;

    private static KeyValueStore entries = new KeyValueStore();

    /**
     * Never returns null; the entry's image is null until the image is available.
     */
    public static ImageEntry get(short id) {
        String key = String.valueOf(id);
        ImageEntry entry = (ImageEntry) entries.get(key);
        long now = System.currentTimeMillis();
        if (entry == null) {
            entry = new ImageEntry();
            entries.put(key, entry);
        }
        // createdAt 0 marks a fresh entry, so its first lookup loads at once. After a miss, the
        // next load waits RETRY_MILLIS.
        if (entry.image == null && (entry.createdAt == 0L || now - entry.createdAt >= RETRY_MILLIS)) {
            entry.createdAt = now;
            entry.image = MainCanvas.loadImage("/img/" + id + ".png");
        }
        // Stamped on every call, whether or not the image has loaded.
        entry.lastUsed = now;
        return entry;
    }

    public static void clear() {
        entries.map.clear();
    }
}

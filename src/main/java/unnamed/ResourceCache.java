package unnamed;

/**
 * Effect data and effect sheet images, keyed by effect id + Constants.ID_OFFSET.
 */
public final class ResourceCache {
    /** EffectDataLoader entries by key; EffectDataLoader.load puts them here. */
    public static KeyValueStore effectCache = new KeyValueStore();

    /**
     * The cached data for key, loaded on a miss (stored record, bundled file, or else a stand-in
     * while the server is asked). A hit on loaded data renews its 60 s lifetime.
     */
    public static EffectDataLoader getEffectData(short key) {
        // Keys are the decimal text of key, so 1005 is looked up as "1005".
        EffectDataLoader data = (EffectDataLoader) effectCache.get(key + "");
        if (data == null) {
            // load puts the new entry into effectCache itself; the second lookup picks it up.
            new EffectDataLoader().load(key);
            data = (EffectDataLoader) effectCache.get(key + "");
        } else if (data.loaded) {
            // An entry that has not finished loading keeps its old expiry.
            data.expiryTime = Platform.currentTimeMillis() + 60000L;
        }
        return data;
    }

    /**
     * The sheet image shares the ImageCache id space.
     */
    public static ImageEntry getEffectImage(short key) {
        return ImageCache.get(key);
    }
}

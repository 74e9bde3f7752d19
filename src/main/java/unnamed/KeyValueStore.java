package unnamed;

import java.util.Hashtable;

/**
 * Thin wrapper around a Hashtable; null keys or values are not allowed by Hashtable.
 */
public final class KeyValueStore {
    public Hashtable map;

    public KeyValueStore() {
        map = new Hashtable();
    }

    public final Object get(Object key) {
        return map.get(key);
    }

    /**
     * Compares the inner map with o, so two distinct stores never compare equal to each other.
     */
    public final boolean equals(Object o) {
        return this == o || map.equals(o);
    }

    public final void put(Object key, Object value) {
        map.put(key, value);
    }

    /**
     * String keys are copied into a new String before they are stored.
     */
    public final void put(String key, Object value) {
        map.put(new String(key), value);
    }

    public final void remove(Object key) {
        map.remove(key);
    }
}

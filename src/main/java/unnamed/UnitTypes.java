/*
 * Loads and caches unit type records keyed by the decimal string of their id, with lookups that
 * fall back to fixed ids when loading throws. Each lookup first asks Constants.loadUnitType to
 * fill the cache when the key is absent, then reads the cache again. getOrNull gives null on
 * failure, and the numbered variants return one of two defaults chosen by variant.
 */
package unnamed;

public final class UnitTypes
{

    public final Element[] getFrameSet() {
        // typeIndex selects a shared entry in the static types table.
        return types[this.typeIndex].elements;
    }

    public final int getLevel(final int index) {
        // index runs from 0 to 51, the size of levels set by the constructor.
        return this.levels[index];
    }

    public final int getId() {
        return this.id;
    }

    public static UnitTypes getWithFallback4(final int typeId, final int variant) {
        try {
            if (UnitTypes.cache.get(String.valueOf(typeId)) == null) {
                Constants.loadUnitType(typeId);
            }
            // If loading ends without an exception but still leaves no entry, this returns null
            // rather than a fallback.
            return (UnitTypes)UnitTypes.cache.get(String.valueOf(typeId));
        }
        catch (Exception ex) {
            // Variant 0 falls back to type 4; any other variant falls through to type 0. An
            // exception while loading a fallback is not caught.
            if (variant == 0) {
                if (UnitTypes.cache.get("4") == null) {
                    Constants.loadUnitType(4);
                }
                return (UnitTypes)UnitTypes.cache.get("4");
            }
        }
        if (UnitTypes.cache.get("0") == null) {
            Constants.loadUnitType(0);
        }
        return (UnitTypes)UnitTypes.cache.get("0");
    }
    
    public static UnitTypes getWithFallback8(final int typeId, final int variant) {
        try {
            if (UnitTypes.cache.get(String.valueOf(typeId)) == null) {
                Constants.loadUnitType(typeId);
            }
            return (UnitTypes)UnitTypes.cache.get(String.valueOf(typeId));
        }
        catch (Exception ex) {
            // Same pattern: variant 0 gives type 9, and any other variant gives type 8.
            if (variant == 0) {
                if (UnitTypes.cache.get("9") == null) {
                    Constants.loadUnitType(9);
                }
                return (UnitTypes)UnitTypes.cache.get("9");
            }
        }
        if (UnitTypes.cache.get("8") == null) {
            Constants.loadUnitType(8);
        }
        return (UnitTypes)UnitTypes.cache.get("8");
    }
    
    public static UnitTypes getWithFallback10(final int typeId, final int variant) {
        try {
            if (UnitTypes.cache.get(String.valueOf(typeId)) == null) {
                Constants.loadUnitType(typeId);
            }
            return (UnitTypes)UnitTypes.cache.get(String.valueOf(typeId));
        }
        catch (Exception ex) {
            // Same pattern: variant 0 gives type 11, and any other variant gives type 10.
            if (variant == 0) {
                if (UnitTypes.cache.get("11") == null) {
                    Constants.loadUnitType(11);
                }
                return (UnitTypes)UnitTypes.cache.get("11");
            }
        }
        if (UnitTypes.cache.get("10") == null) {
            Constants.loadUnitType(10);
        }
        return (UnitTypes)UnitTypes.cache.get("10");
    }
    
    public static UnitTypes getOrNull(final int typeId) {
        try {
            if (UnitTypes.cache.get(String.valueOf(typeId)) == null) {
                Constants.loadUnitType(typeId);
            }
            return (UnitTypes)UnitTypes.cache.get(String.valueOf(typeId));
        }
        catch (Exception ex) {
            // Any exception from loading, including a failed cast, yields null.
            return null;
        }
    }
    
    public static KeyValueStore cache = new KeyValueStore();
    public static ElementHolder[] types;
    public short id;
    public byte typeIndex;
    public short[] levels;
    public ColorPalette[] parts;
    public Bounds[] items;

    public UnitTypes() {
        this.levels = new short[52];
        this.items = null;
    }
}

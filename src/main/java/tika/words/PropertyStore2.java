/*
 * Stores chart property values keyed by integer id, with inheritance through an optional parent
 * store and one static table of defaults shared by all instances. put writes only to this store's
 * own map. get returns the first non-null value found walking from this store up through its
 * parents, and falls back to the defaults when the whole chain has none. The defaults mix Boolean,
 * Integer, Double and String values, so a caller that casts a result must use the type of that
 * id's entry.
 */
package tika.words;

final class PropertyStore2 {
    /**
     * Built once in the static initializer and read by every instance; id 9 has no entry here.
     */
    private static tika.words.internal.FloatArrayMap<Object> defaults;

    private tika.words.internal.FloatArrayMap<Object> values = new tika.words.internal.FloatArrayMap<Object>();
    /**
     * Set through setParent. The chain must end at a store whose parent is null, otherwise get
     * never returns for an id missing from every store.
     */
    private PropertyStore2 parent;

    final void setParent(PropertyStore2 value) {
        parent = value;
    }

    final Object getLocal(int id) {
        return values.get(id);
    }

    // looks the value up along the parent chain, then falls back to the defaults
    final Object get(int id) {
        // Example: store A has parent B, and B holds 41 = TRUE. A.get(41) misses in A, finds TRUE
        // in B and returns it, while A.get(44) misses in both and returns the default FALSE.
        PropertyStore2 current = this;
        while (true) {
            Object result = current.getLocal(id);
            // A stored null counts as absent, so the lookup moves on to the parent or the
            // defaults.
            if (result == null) {
                // Reached only at the root of the chain, so the defaults are consulted once per
                // lookup, not at each level.
                if (current.parent == null) return PropertyStore2.defaults.get(id);
                current = current.parent;
            } else {
                return result;
            }
        }
    }

    /**
     * Overwrites any earlier value for the id in this store only; parents and the defaults are
     * untouched.
     */
    final void put(int id, Object value) {
        values.set(id, value);
    }

    static {
        // Integer literals here are boxed as Integer and decimals as Double, which matters to
        // callers that cast the result, such as SeriesStyle2 casting get(25) to Integer.
        PropertyStore2.defaults = new tika.words.internal.FloatArrayMap<Object>();
        PropertyStore2.defaults.set(0, 90.0);
        PropertyStore2.defaults.set(1, Boolean.TRUE);
        PropertyStore2.defaults.set(2, Boolean.TRUE);
        PropertyStore2.defaults.set(3, 0);
        PropertyStore2.defaults.set(4, -Double.MAX_VALUE);
        PropertyStore2.defaults.set(5, Boolean.FALSE);
        PropertyStore2.defaults.set(6, 0);
        PropertyStore2.defaults.set(7, Boolean.FALSE);
        PropertyStore2.defaults.set(8, Boolean.FALSE);
        PropertyStore2.defaults.set(10, Boolean.FALSE);
        PropertyStore2.defaults.set(11, Boolean.FALSE);
        PropertyStore2.defaults.set(12, 0);
        PropertyStore2.defaults.set(13, Boolean.FALSE);
        PropertyStore2.defaults.set(14, Double.NaN);
        PropertyStore2.defaults.set(15, "");
        PropertyStore2.defaults.set(16, Double.NaN);
        PropertyStore2.defaults.set(17, Double.NaN);
        PropertyStore2.defaults.set(18, Boolean.FALSE);
        PropertyStore2.defaults.set(19, Double.NaN);
        PropertyStore2.defaults.set(20, "");
        PropertyStore2.defaults.set(21, 100);
        PropertyStore2.defaults.set(22, Boolean.FALSE);
        PropertyStore2.defaults.set(23, 0.0);
        PropertyStore2.defaults.set(24, Boolean.TRUE);
        PropertyStore2.defaults.set(25, 0);
        PropertyStore2.defaults.set(26, Double.NaN);
        PropertyStore2.defaults.set(27, -1);
        PropertyStore2.defaults.set(28, Boolean.FALSE);
        PropertyStore2.defaults.set(29, 0);
        PropertyStore2.defaults.set(30, 0);
        PropertyStore2.defaults.set(31, 12);
        PropertyStore2.defaults.set(32, Boolean.FALSE);
        PropertyStore2.defaults.set(33, Boolean.FALSE);
        PropertyStore2.defaults.set(34, Boolean.FALSE);
        PropertyStore2.defaults.set(35, Double.NaN);
        PropertyStore2.defaults.set(36, Boolean.FALSE);
        PropertyStore2.defaults.set(37, Double.NaN);
        PropertyStore2.defaults.set(38, Double.NaN);
        PropertyStore2.defaults.set(39, 0);
        PropertyStore2.defaults.set(40, 0);
        PropertyStore2.defaults.set(41, Boolean.FALSE);
        PropertyStore2.defaults.set(42, 0);
        PropertyStore2.defaults.set(43, Boolean.FALSE);
        PropertyStore2.defaults.set(44, Boolean.FALSE);
        PropertyStore2.defaults.set(45, Boolean.FALSE);
        PropertyStore2.defaults.set(46, 0);
        PropertyStore2.defaults.set(47, Boolean.FALSE);
        PropertyStore2.defaults.set(48, 0);
        PropertyStore2.defaults.set(49, 0);
        PropertyStore2.defaults.set(50, 0);
        PropertyStore2.defaults.set(51, Boolean.FALSE);
        PropertyStore2.defaults.set(52, Double.NaN);
        PropertyStore2.defaults.set(53, 0);
        PropertyStore2.defaults.set(54, 0);
        PropertyStore2.defaults.set(55, Double.NaN);
        PropertyStore2.defaults.set(56, Boolean.FALSE);
        PropertyStore2.defaults.set(57, Boolean.FALSE);
        PropertyStore2.defaults.set(58, Boolean.FALSE);
        PropertyStore2.defaults.set(59, Boolean.TRUE);
        PropertyStore2.defaults.set(60, Boolean.FALSE);
        PropertyStore2.defaults.set(61, Boolean.FALSE);
        PropertyStore2.defaults.set(62, 0);
        PropertyStore2.defaults.set(63, 0);
        PropertyStore2.defaults.set(64, Boolean.FALSE);
        PropertyStore2.defaults.set(65, Boolean.TRUE);
        PropertyStore2.defaults.set(66, 0.0);
    }
}

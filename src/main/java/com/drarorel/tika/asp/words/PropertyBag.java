/*
 * Keeps histogram binning settings in an IdMap2 keyed by index 0 to 4, where find gives null for
 * an unset index. The typed getters map an unset index to NaN, 0 or a new automatic bound, and
 * copy gives the copy its own bound objects.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

/**
 * The binning settings of a histogram series (cx:binning), held by index: 0 bin size (Double),
 * 1 bin count (Integer), 2 interval closed side (Integer), 3 underflow and 4 overflow bounds
 * (ScalarSetting). An index that was never set has no value.
 */
final class PropertyBag {

    /** The number of settings that have a value. */
    final int getCount() {
        return values.getCount();
    }

    /** The value at index, or null when it was never set. */
    final Object find(int index) {
        // containsKey is checked first, so an unset index reads as null without calling get.
        return values.containsKey(index) ? values.get(index) : null;
    }

    final void set(int index, Object value) {
        values.set(index, value);
    }

    /** A copy whose bounds are copied too, so changing one bag leaves the other alone. */
    final PropertyBag copy() {
        PropertyBag copy = new PropertyBag();
        // Only indices 0 to 4 are visited; unset ones stay unset in the copy.
        for (int index = 0; index <= 4; index++) {
            Object value = find(index);
            if (value == null) {
                continue;
            }
            // Double and Integer values are immutable and shared; only a ScalarSetting is copied.
            copy.set(index, value instanceof ScalarSetting ? ((ScalarSetting) value).copy() : value);
        }
        return copy;
    }

    /** The bin size, or NaN when the bins are not sized. */
    final double getBinSize() {
        Object value = find(0);
        // A stored size is unboxed, so index 0 must hold a Double; an unset size gives NaN.
        return value != null ? (Double) value : Double.NaN;
    }

    /** The bin count, or 0 when the bins are not counted. */
    final int getBinCount() {
        Object value = find(1);
        return value != null ? (Integer) value : 0;
    }

    /** The underflow bound; an unset bound is automatic. */
    final ScalarSetting getUnderflow() {
        return bound(3);
    }

    /** The overflow bound; an unset bound is automatic. */
    final ScalarSetting getOverflow() {
        return bound(4);
    }

    private ScalarSetting bound(int index) {
        Object value = find(index);
        if (value != null) {
            return (ScalarSetting) value;
        }
        // An unset bound yields a new ScalarSetting of 0 marked automatic on every call; it is not
        // stored, so changing it leaves the bag as it was.
        ScalarSetting auto = ScalarSetting.ofValue(0);
        auto.isAuto(true);
        return auto;
    }

    private IdMap2<Object> values = new IdMap2<Object>();
}

/*
 * Keeps up to 48 style entries in slots 1 to 48, looking up with a fallback to lower slots.
 */
package com.drarorel.tika.asp.words;

final class StyleRegistry {
    // Falls back to the nearest lower style index that has an entry
    final StyleEntry getStyle(int i) {
        checkStyleIndex(i);
        StyleEntry def = null;
        int index = i;
        // Slot 0 is never read, so null comes back when no slot from 1 to i is set. For example,
        // with only slot 3 set, getStyle(5) reads slots 5, 4 and 3.
        while (index > 0 && def == null) {
            def = styles[index];
            index--;
        }
        return def;
    }

    final void setStyle(int i, StyleEntry e) {
        checkStyleIndex(i);
        styles[i] = e;
    }

    private static void checkStyleIndex(int s) {
        if (s <= 0 || s > 48) {
            throw new IllegalArgumentException("Style must be in range between 1 and 48 inclusive.");
        }
    }

    private StyleEntry[] styles = new StyleEntry[49];
}

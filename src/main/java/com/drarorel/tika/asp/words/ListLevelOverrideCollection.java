/*
 * Keeps the level overrides of a list in insertion order, and compares or hashes them position by
 * position.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ListLevelOverrideCollection implements Iterable<ListLevelOverride> {

    private ArrayList<ListLevelOverride> levels = new ArrayList<ListLevelOverride>();

    final void addLevel(ListLevelOverride level) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(levels, level);
    }

    public final Iterator<ListLevelOverride> iterator() {
        return levels.iterator();
    }

    public final boolean equalsLevels(ListLevelOverrideCollection other) {
        return equalsLevelsWith(other, new com.drarorel.tika.asp.words.internal.ObjectSet<com.drarorel.tika.asp.words.internal.ObjectPair>());
    }

    /**
     * Collections of different sizes are never equivalent. Otherwise each level is compared with
     * the one at the same index, the one seen-pair set is passed to every comparison, and the
     * first mismatch returns false.
     */
    final boolean equalsLevelsWith(ListLevelOverrideCollection other, com.drarorel.tika.asp.words.internal.ObjectSet<com.drarorel.tika.asp.words.internal.ObjectPair> seen) {
        if (levels.size() != other.levels.size())
            return false;

        for (int i = 0; i < levels.size(); i++) {
            if (!levels.get(i).isEquivalentTo(other.getLevel(i), seen))
                return false;
        }

        return true;
    }

    /**
     * The hash depends on order, so swapping two levels changes it, and an empty collection hashes
     * to 0.
     */
    public final int hashCode() {
        int hash = 0;
        for (ListLevelOverride level : levels) {
            hash = hash * 397 ^ level.hashCode();
        }

        return hash;
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getCount() minus 1.
     */
    final ListLevelOverride getLevel(int index) {
        return levels.get(index);
    }

    final int getCount() {
        return levels.size();
    }
}

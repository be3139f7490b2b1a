/*
 * Orders Connection objects by sibling order and places null before any non-null value.
 */
package tika.words;

import java.util.Comparator;

final class ZOrderComparator implements Comparator {
    private static int compareByOrder(tika.words.Connection a, tika.words.Connection b) {
        if (a == null && b == null)
            return 0;

        if (a == null)
            return -1;

        if (b == null)
            return 1;

        // the type does not affect the order
        a.getType();
        b.getType();
        // Difference of the sibling orders: 2 against 5 gives -3, so the first sorts earlier.
        return a.getSibOrder() - b.getSibOrder();
    }

    @Override
    public final int compare(Object a, Object b) {
        // Arguments that are not Connection instances fail the cast with ClassCastException.
        return compareByOrder((tika.words.Connection) a, (tika.words.Connection) b);
    }
}

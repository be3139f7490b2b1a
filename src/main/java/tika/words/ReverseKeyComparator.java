package tika.words;

import java.util.Comparator;

final class ReverseKeyComparator implements Comparator {

    /**
     * Page and section ascend but line descends; for example, lines 3 and 5 on the same page give
     * 2.
     */
    private static int compareReversed(SortKey xKey, SortKey yKey) {
        // Line component is compared in reverse order
        return xKey.getPage() * 1000 + xKey.getSection() * 100 + yKey.getLine() - (yKey.getPage() * 1000 + yKey.getSection() * 100 + xKey.getLine());
    }

    @Override
    public final int compare(Object xKey, Object yKey) {
        return compareReversed((SortKey) xKey, (SortKey) yKey);
    }
}

/*
 * Orders sort keys by page*1000 + section*100 + line: (2,1,5) weighs 2105 and (2,0,40) weighs
 * 2040, so the first sorts after.
 */
package tika.words;

import java.util.Comparator;

final class KeyComparator implements Comparator {

    private static int compareForward(SortKey xKey, SortKey yKey) {
        // Forward order
        return xKey.getPage() * 1000 + xKey.getSection() * 100 + xKey.getLine() - (yKey.getPage() * 1000 + yKey.getSection() * 100 + yKey.getLine());
    }

    @Override
    public final int compare(Object xKey, Object yKey) {
        return compareForward((SortKey) xKey, (SortKey) yKey);
    }
}

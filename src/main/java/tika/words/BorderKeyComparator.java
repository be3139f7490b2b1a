package tika.words;

import java.util.Comparator;

final class BorderKeyComparator implements Comparator {

    /**
     * A nil border adds 10, so it sorts after a non-nil border on the same page and section while
     * lines stay below 10. Values must be Border.
     */
    private static int compareWithBorders(SortKey xKey, SortKey yKey) {
        try {
            Border xBorder = (Border) xKey.getValue();
            Border yBorder = (Border) yKey.getValue();

            return xKey.getPage() * 1000 + xKey.getSection() * 100 + (xBorder.getNil() ? 1 : 0) * 10 + xKey.getLine() - (yKey.getPage() * 1000 + yKey.getSection() * 100 + (yBorder.getNil() ? 1 : 0) * 10 + yKey.getLine());
        } catch (Exception exception) {
            // Comparator.compare cannot declare checked exceptions, so any failure is rethrown
            // unchecked.
            throw new RuntimeException(exception);
        }
    }

    @Override
    public final int compare(Object xKey, Object yKey) {
        return compareWithBorders((SortKey) xKey, (SortKey) yKey);
    }
}

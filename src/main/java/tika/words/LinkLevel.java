/*
 * A ShiftableList of IntRange spans plus a start index, depth limit, repeat flag and minimum
 * count. Shifting it moves both the spans and the start index.
 */
package tika.words;

import tika.words.internal.Rect2;

import java.util.ArrayList;

final class LinkLevel extends ShiftableList {

    LinkLevel(Rect2 rect, int spanLimit) {
        setItems(new ArrayList<IntRange>(1));
        IntRange range = new IntRange(rect.getStart(),
                rect.getEnd());
        getItems().add(range);
        startIndex = rect.getStartIndex();
        this.depthLimit = spanLimit;
        // Integer.MAX_VALUE >> 1 is 1073741823. The rectangle constructor leaves repeatable false
        // and minCount 0.
        setOffset(Integer.MAX_VALUE >> 1);
    }

    LinkLevel(ArrayList<IntRange> spans, int startIndex, int depthLimit, int offset,
            boolean canRepeat, int minCount) {
        setItems(spans);
        this.depthLimit = depthLimit;
        setOffset(offset);
        this.repeatable = canRepeat;
        this.minCount = minCount;
        this.startIndex = startIndex;
    }

    final int getStartIndex() {
        return startIndex;
    }

    final int getDepthLimit() { return depthLimit; }

    final boolean isRepeatable() { return repeatable; }
   
    final int getMinCount() { return minCount; }
   
    @Override final void shift(int startIndex, int offset) {
        // The superclass moves the spans first; startIndex is then moved by the same offset
        // through addOffset.
        super.shift(startIndex, offset);
        this.startIndex = addOffset(this.startIndex, offset);
    }
   
    private int startIndex;

    private int depthLimit;

    private boolean repeatable;
   
    private int minCount;
}

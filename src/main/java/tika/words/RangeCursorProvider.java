/*
 * Supplies a field range's text as a string result, extracted afresh on each createIterator call,
 * while getRange returns the stored range unchanged.
 */
package tika.words;

final class RangeCursorProvider implements ContentProvider {
    RangeCursorProvider(FieldRange range) {
        this.range = range;
    }

    @Override
    public final ResultValue createIterator() {
        return new StringResult(RangeTextExtractor.extractWithHidden(range, true));
    }

    private FieldRange range;

    @Override
    public final FieldRange getRange() {
        return range;
    }
}

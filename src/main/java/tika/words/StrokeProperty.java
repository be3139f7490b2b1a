/*
 * Property stroke, initially none, accepting terms of kind 0, 2 or 6 plus the NONE and
 * CURRENT_COLOR keyword terms; any other term fails isValid.
 */
package tika.words;

final class StrokeProperty extends Property2 {
    StrokeProperty() {
        super("stroke", true, ItemSink.NONE);
    }

    @Override
    protected final boolean isValid(ItemSink item) {
        if(item.getKind() != 0 &&
                item.getKind() != 2 &&
                item.getKind() != 6 &&
                !item.matchesSingle(ItemSink.NONE) &&
                !item.matchesSingle(ItemSink.CURRENT_COLOR)) {
            return false;
        }
        return true;
    }
}

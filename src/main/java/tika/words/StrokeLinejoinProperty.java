/*
 * Property stroke-linejoin, initially miter, whose isValid accepts only a term that matches one of
 * the keyword terms miter, round or bevel.
 */
package tika.words;

final class StrokeLinejoinProperty extends Property2 {
    StrokeLinejoinProperty() {
        super("stroke-linejoin", true, ItemSink.MITER);
    }

    @Override
    protected final boolean isValid(ItemSink item) {
        if(!item.matchesSingle(ItemSink.MITER) &&
                !item.matchesSingle(ItemSink.ROUND) &&
                !item.matchesSingle(ItemSink.BEVEL)) {
            return false;
        }
        return true;
    }
}

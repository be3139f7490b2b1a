/*
 * Property stroke-linecap, initially butt, whose isValid accepts only a term that matches one of
 * the keyword terms butt, round or square.
 */
package tika.words;

final class StrokeLinecapProperty extends Property2 {
    StrokeLinecapProperty() {
        super("stroke-linecap", true, ItemSink.BUTT);
    }

    @Override
    protected final boolean isValid(ItemSink item) {
        if(!item.matchesSingle(ItemSink.BUTT) &&
                !item.matchesSingle(ItemSink.ROUND) &&
                !item.matchesSingle(ItemSink.SQUARE)) {
            return false;
        }
        return true;
    }
}

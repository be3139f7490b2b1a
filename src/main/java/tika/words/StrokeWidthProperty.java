/*
 * Property stroke-width, initially the number 1, whose isValid accepts only terms of kind 3, 4 or
 * 5.
 */
package tika.words;

final class StrokeWidthProperty extends Property2 {
    StrokeWidthProperty() {
        super("stroke-width", true, new NumberValue(1.0d));
    }

    @Override
    protected final boolean isValid(ItemSink item) {
        if(item.getKind() != 5 && 
                item.getKind() != 3 &&
                item.getKind() != 4) {
            return false;
        }
        return true;
    }
}

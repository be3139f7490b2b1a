/*
 * Property stroke-dashoffset, initially ItemSink.ZERO, whose isValid accepts a term only when its
 * kind is 3, 4 or 5.
 */
package tika.words;

final class StrokeDashoffsetProperty extends Property2 { 
    StrokeDashoffsetProperty() {
        super("stroke-dashoffset", true, ItemSink.ZERO);
    }

    @Override
    protected final boolean isValid(ItemSink item) {
        if(item.getKind() != 3 && item.getKind() != 5 &&
                item.getKind() != 4) {
            return false;
        }
        return true;
    }
}

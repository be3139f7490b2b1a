/*
 * Defines the direction property with ItemSink.LTR passed to its base. It accepts a value only if
 * the value is the same item as LTR or RTL.
 */
package tika.words;

final class DirectionProperty extends Property2 {
    DirectionProperty() {
        super("direction", true, ItemSink.LTR);
    }

    @Override
    protected final boolean accepts(ItemSink value) {
        if (!value.isSame(ItemSink.LTR)) {
            return value.isSame(ItemSink.RTL);
        }

        return true;
    }
}

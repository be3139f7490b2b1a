/*
 * Defines the dominant-baseline property with ItemSink.AUTO passed to its base, accepting nine
 * baseline items.
 */
package tika.words;

final class DominantBaselineProperty extends Property2 {
    DominantBaselineProperty() {
        super("dominant-baseline", false, ItemSink.AUTO);
    }

    @Override
    protected final boolean accepts(ItemSink value) {
        // Any of these eight items returns true at once. Otherwise the result rests on the final
        // TEXT_TOP comparison.
        if (!value.isSame(ItemSink.AUTO)
            && !value.isSame(ItemSink.TEXT_BOTTOM)
            && !value.isSame(ItemSink.ALPHABETIC)
            && !value.isSame(ItemSink.IDEOGRAPHIC)
            && !value.isSame(ItemSink.MIDDLE)
            && !value.isSame(ItemSink.CENTRAL)
            && !value.isSame(ItemSink.MATHEMATICAL)
            && !value.isSame(ItemSink.HANGING)) {
            return value.isSame(ItemSink.TEXT_TOP);
        }

        return true;
    }
}

/*
 * Accepts list-style-type values: one keyword from a fixed set of marker styles, covering the
 * disc, decimal, roman, greek, alpha, latin, Armenian and Georgian styles plus NONE. DISC is the
 * default.
 */
package tika.words;

final class ListStyleTypeRule extends Property2
{
    ListStyleTypeRule() {
        super("list-style-type", true, ItemSink.DISC);
    }

    @Override
    protected final boolean matches(ItemSink value) {
        return value.isAnyOf(
        		ItemSink.DISC, 
        		ItemSink.CIRCLE, 
        		ItemSink.SQUARE,
        		ItemSink.DECIMAL,
        		ItemSink.DECIMAL_LEADING_ZERO,
        		ItemSink.LOWER_ROMAN,
        		ItemSink.UPPER_ROMAN,
        		ItemSink.LOWER_GREEK,
        		ItemSink.LOWER_ALPHA,
        		ItemSink.UPPER_ALPHA,
        		ItemSink.ARMENIAN,
        		ItemSink.GEORGIAN,
                ItemSink.LOWER_LATIN,
                ItemSink.UPPER_LATIN,
                ItemSink.NONE

        );
    }
}

/*
 * Defines the display property with ItemSink.INLINE passed to its base, and accepts only the
 * sixteen display items listed in accepts.
 */
package tika.words;

final class DisplayProperty extends Property2 {
    DisplayProperty() {
        super("display", false, ItemSink.INLINE);
    }

    @Override
    protected final boolean accepts(ItemSink value) {
        // Any item missing from this list is rejected, so supporting another display value means
        // adding it here.
        return value.isAnyOf(
            ItemSink.INLINE,
            ItemSink.BLOCK,
            ItemSink.LIST_ITEM,
            ItemSink.RUN_IN,
            ItemSink.INLINE_BLOCK,
            ItemSink.TABLE,
            ItemSink.INLINE_TABLE,
            ItemSink.TABLE_ROW_GROUP,
            ItemSink.TABLE_HEADER_GROUP,
            ItemSink.TABLE_FOOTER_GROUP,
            ItemSink.TABLE_ROW,
            ItemSink.TABLE_COLUMN_GROUP,
            ItemSink.TABLE_COLUMN,
            ItemSink.TABLE_CELL,
            ItemSink.TABLE_CAPTION,
            ItemSink.NONE);
    }
}

/*
 * Defines text-anchor with top as its default and accepts only the top, middle and bottom
 * keywords.
 */
package tika.words;

final class TextAnchorProperty extends ZoomableProperty {

    TextAnchorProperty() {
        super("text-anchor", true, ItemSink.ANCHOR_TOP);
    }

    @Override
    protected final boolean accepts(ItemSink sink) {
        return sink.matches(ItemSink.ANCHOR_TOP) || sink.matches(ItemSink.ANCHOR_MIDDLE) || sink.matches(ItemSink.ANCHOR_BOTTOM);
    }
}

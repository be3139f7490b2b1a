/*
 * Styles a caption element with caption display and caption text alignment, then sets caption-side
 * from its lowercased align attribute.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class CaptionTagHandler extends ElementStyleHandler {
    private static final KeywordTable ALIGN_NAMES = new KeywordTable("top", "left", "right", "bottom");

    CaptionTagHandler() {
    }

    @Override
    protected final void applyAttributes(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("display", ItemSink.CAPTION_DISPLAY));
        styles.replace(new Property("text-align", ItemSink.CAPTION_TEXT_ALIGN));
        int alignIndex = ALIGN_NAMES.indexOf(MessageFormatter.toLowerCase(element.getAttributeValue("align", "")));
        // top, left and right all give the top side, and bottom gives the bottom side. Any other
        // index leaves caption-side unset.
        if (alignIndex == 0 || alignIndex == 1 || alignIndex == 2) {
            styles.replace(new Property("caption-side", ItemSink.CAPTION_SIDE_TOP));
        } else if (alignIndex == 3) {
            styles.replace(new Property("caption-side", ItemSink.CAPTION_SIDE_BOTTOM));
        }
    }
}

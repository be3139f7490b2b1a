/*
 * Turns the element's clear attribute into a CSS clear value. "left" maps to left, "right" to
 * right, and both "all" and "both" map to both, while empty or unmatched values leave styles
 * unchanged.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class ClearHandler extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles) {
        // Indexes follow the order of CLEAR_KEYWORDS. Any other index falls through the switch
        // without a change.
        switch (CLEAR_KEYWORDS.indexOfKeyword(MessageFormatter.normalize(element.getAttributeValue("clear", "")))) {
            case 0:
                styles.replace(new Property("clear", CssValues.CLEAR_LEFT));
                break;

            case 1:
                styles.replace(new Property("clear", CssValues.CLEAR_RIGHT));
                break;

            case 2:
            case 3:
                styles.replace(new Property("clear", CssValues.CLEAR_BOTH));
                break;
        }
    }

    private static final KeywordTable CLEAR_KEYWORDS = new KeywordTable("left", "right", "all", "both");
}

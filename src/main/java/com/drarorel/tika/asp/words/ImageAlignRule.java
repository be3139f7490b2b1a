/*
 * Turns an image's presentational attributes into CSS properties. align becomes float or
 * vertical-align, height and width go through the shared helpers, and hspace and vspace become
 * paired margins.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ImageAlignRule extends PresentationalRule {
    @Override
    protected final void applyRule(final StyledElement element, final PropertyMapBuilder result) {
        final String rawAlign = MessageFormatter.normalize(element.getAttributeValue("align", ""));
        // Left and right float the image. The four middle spellings at positions 5 to 8 all give
        // vertical-align middle, so align="absmiddle", at index 7, yields vertical-align: middle.
        // An empty or unlisted value matches no case and adds nothing.
        switch (ImageAlignRule.IMAGE_ALIGN_VALUES.indexOf(rawAlign)) {
            case 0: {
                result.replace(new StyleProperty("float", CssValue.LEFT));
                break;
            }
            case 1: {
                result.replace(new StyleProperty("float", CssValue.RIGHT));
                break;
            }
            case 2: {
                result.replace(new StyleProperty("vertical-align", CssValue.TOP));
                break;
            }
            case 3: {
                result.replace(new StyleProperty("vertical-align", CssValue.BASELINE));
                break;
            }
            case 4: {
                result.replace(new StyleProperty("vertical-align", CssValue.TEXT_TOP));
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                result.replace(new StyleProperty("vertical-align", CssValue.MIDDLE));
                break;
            }
            case 9: {
                result.replace(new StyleProperty("vertical-align", CssValue.BOTTOM));
                break;
            }
        }
        // Height and width are written only when parseNumber gives a value, so an attribute it
        // cannot read leaves any earlier height or width in place.
        applyHeight(element, result);
        applyWidth(element, result);
        // hspace sets the left and right margins to one shared value, and vspace does the same for
        // top and bottom. When parseNumber returns null, those margins are left untouched.
        CssValue computedMargin = CssValueReader.parseNumber(element.resolvePrefix("hspace"));
        if (computedMargin != null) {
            result.replace(new StyleProperty("margin-left", computedMargin));
            result.replace(new StyleProperty("margin-right", computedMargin));
        }
        computedMargin = CssValueReader.parseNumber(element.resolvePrefix("vspace"));
        if (computedMargin != null) {
            result.replace(new StyleProperty("margin-top", computedMargin));
            result.replace(new StyleProperty("margin-bottom", computedMargin));
        }
    }
    
    private static final KeywordTable IMAGE_ALIGN_VALUES = new KeywordTable("left", "right", "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom");
}

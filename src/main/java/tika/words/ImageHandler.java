/*
 * Maps an image element's presentational attributes to CSS. align becomes float or vertical-align,
 * height and width become the same properties, and hspace and vspace become paired margins.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class ImageHandler extends ElementStyleHandler {
    @Override
    protected final void applyAttributes(FlagHolder node, CopyOnWritePropertyMap styles) {
        // left and right float the image, and top, baseline, texttop and bottom set the matching
        // vertical-align. center, middle, absmiddle and abscenter all give middle, and any other
        // value adds neither property.
        switch (IMAGE_ALIGN_KEYWORDS.lookup(MessageFormatter.normalize(node.getAttributeValue("align", "")))) {
        case 0:
            styles.replace(new Property("float", CssValue.FLOAT_LEFT));
            break;
        case 1:
            styles.replace(new Property("float", CssValue.FLOAT_RIGHT));
            break;
        case 2:
            styles.replace(new Property("vertical-align", CssValue.TOP));
            break;
        case 4:
            styles.replace(new Property("vertical-align", CssValue.TEXT_TOP));
            break;
        case 3:
            styles.replace(new Property("vertical-align", CssValue.BASELINE));
            break;
        case 5:
        case 6:
        case 7:
        case 8:
            styles.replace(new Property("vertical-align", CssValue.MIDDLE));
            break;
        case 9:
            styles.replace(new Property("vertical-align", CssValue.BOTTOM));
            break;
        }
        // Height and width are applied whatever the align lookup produced.
        ElementStyleHandler.applyHeight(node, styles);
        ElementStyleHandler.applyWidth(node, styles);
        CssValue hspace;
        // One hspace number sets both horizontal margins, so hspace="5" gives equal left and right
        // margins; vspace does the same for top and bottom.
        if ((hspace = CssValueParser.parseNumber(node.resolveName("hspace"))) != null) {
            styles.replace(new Property("margin-left", hspace));
            styles.replace(new Property("margin-right", hspace));
        }
        CssValue vspace;
        if ((vspace = CssValueParser.parseNumber(node.resolveName("vspace"))) != null) {
            styles.replace(new Property("margin-top", vspace));
            styles.replace(new Property("margin-bottom", vspace));
        }
    }
    
    private static final KeywordTable IMAGE_ALIGN_KEYWORDS;
    
    static {
        IMAGE_ALIGN_KEYWORDS = new KeywordTable("left", "right", "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom");
    }
}

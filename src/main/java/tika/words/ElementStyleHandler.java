/*
 * Base for per-element style mappers. It narrows the XmlNode hooks to FlagHolder and offers shared
 * helpers that turn align, height and width attributes into CSS properties.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

abstract class ElementStyleHandler extends AttributeStyleMapper {
    @Override
    protected final void applyAttributes(XmlNode node, CopyOnWritePropertyMap styles) {
        // Because of the cast, each node passed in must be a FlagHolder; anything else throws
        // ClassCastException.
        applyAttributes((FlagHolder)node, styles);
    }
    @Override
    protected final void applyExtra(XmlNode node, CopyOnWritePropertyMap styles) {
        applyExtra((FlagHolder)node, styles);
    }
    protected abstract void applyAttributes(FlagHolder node, CopyOnWritePropertyMap styles);
    /**
     * The default adds nothing; subclasses override it only when they need extra properties.
     */
    protected void applyExtra(FlagHolder node, CopyOnWritePropertyMap styles) {}
    protected static void applyAlign(XmlNode node, CopyOnWritePropertyMap styles, boolean block) {
        // The align value is normalized before lookup. middle and center center the text, and
        // absmiddle does so only for blocks. left and right set the alignment, justify removes
        // text-align, and any other value leaves styles unchanged.
        switch (ELEMENT_ALIGN_KEYWORDS.lookup
            (MessageFormatter.normalize(node.getAttributeValue("align", "")))) {
        case 0:
        case 1:
            styles.replace(new Property("text-align", CssValue.TEXT_CENTER));
            break;
        case 2:
            if (block) {
                styles.replace(new Property("text-align", CssValue.TEXT_CENTER_BLOCK));
                break;
            } 
            break;
        case 3:
            styles.replace(new Property("text-align", CssValue.TEXT_LEFT));
            break;
        case 4:
            styles.replace(new Property("text-align", CssValue.TEXT_RIGHT));
            break;
        case 5:
            styles.remove("text-align");
            break;
        } 
    }
    protected static void applyHeight(FlagHolder node, CopyOnWritePropertyMap styles) {
        CssValue value;
        // Height is replaced only when the attribute parses as a number; otherwise any existing
        // height stays.
        if ((value = CssValueParser.parseNumber(node.resolveName("height"))) != null)
            styles.replace(new Property("height", value)); 
    }
    protected static void applyWidth(FlagHolder node, CopyOnWritePropertyMap styles) {
        CssValue value;
        if ((value = CssValueParser.parseNumber(node.resolveName("width"))) != null)
            styles.replace(new Property("width", value)); 
    }
    
    private static final KeywordTable ELEMENT_ALIGN_KEYWORDS = new KeywordTable("middle", "center", "absmiddle", "left", "right", "justify");
}

/*
 * Base for rules that turn an element's presentational attributes into style properties. The two
 * AttributeMapper hooks cast the node to StyledElement and forward it to applyRule, which each
 * subclass implements, and to renderExtra, which does nothing unless overridden. Static helpers
 * shared by the subclasses map align to text-align and copy the height, width and background
 * attributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

abstract class PresentationalRule extends AttributeMapper {
    @Override
    protected final void applyAttributes(final XmlNode element, final PropertyMapBuilder result) {
        // The cast requires every node given to this mapper to be a StyledElement; any other
        // XmlNode throws ClassCastException here.
        applyRule((StyledElement) element, result);
    }
    
    @Override
    protected final void renderExtraAttributes(final XmlNode element, final PropertyMapBuilder result) {
        renderExtra((StyledElement) element, result);
    }
    
    protected abstract void applyRule(final StyledElement element, final PropertyMapBuilder result);
    
    protected void renderExtra(final StyledElement element, final PropertyMapBuilder result) {
    }
    
    protected static void applyTextAlign(final XmlNode element, final PropertyMapBuilder result, final boolean applyLeftAlign) {
        final String rawAlign = MessageFormatter.normalize(element.getAttributeValue("align", ""));
        // middle and center give center. justify removes any text-align already in the result, and
        // an unlisted or empty value changes nothing. absmiddle, at index 2, sets left only when
        // applyLeftAlign is true and otherwise leaves text-align as it was.
        switch (PresentationalRule.ALIGN_VALUES.indexOf(rawAlign)) {
            case 0:
            case 1: {
                result.replace(new StyleProperty("text-align", CssValue.CENTER));
                break;
            }
            case 2: {
                if (applyLeftAlign) {
                    result.replace(new StyleProperty("text-align", CssValue.LEFT));
                    break;
                }
                break;
            }
            case 3: {
                result.replace(new StyleProperty("text-align", CssValue.LEFT));
                break;
            }
            case 4: {
                result.replace(new StyleProperty("text-align", CssValue.RIGHT));
                break;
            }
            case 5: {
                result.remove("text-align");
                break;
            }
        }
    }
    
    protected static void applyHeight(final StyledElement element, final PropertyMapBuilder result) {
        final CssValue computedHeight = CssValueReader.parseNumber(element.resolvePrefix("height"));
        if (computedHeight != null) {
            result.replace(new StyleProperty("height", computedHeight));
        }
    }
    
    protected static void applyWidth(final StyledElement element, final PropertyMapBuilder result) {
        final CssValue computedWidth = CssValueReader.parseNumber(element.resolvePrefix("width"));
        if (computedWidth != null) {
            result.replace(new StyleProperty("width", computedWidth));
        }
    }
    
    private static final KeywordTable ALIGN_VALUES = new KeywordTable("middle", "center", "absmiddle", "left", "right", "justify");

    /**
     * The background attribute becomes background-image, then bgcolor background-color.
     */
    protected static void applyBackground(final StyledElement element, final PropertyMapBuilder result) {
        final String image = element.getAttributeValue("background", null);
        if (!MessageFormatter.isBlank(image)) {
            // The URL is trimmed of surrounding whitespace, and a blank attribute adds no
            // background-image.
            result.replace(new StyleProperty("background-image", new UrlValue(image.trim())));
        }
        // The color step runs whether or not an image was set.
        applyBackgroundColor(element, result);
    }

}

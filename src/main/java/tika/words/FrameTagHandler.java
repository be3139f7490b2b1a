/*
 * Maps the presentational attributes of a frame-like element onto CSS properties in the given map.
 * Each replace call overwrites any earlier value for that property. The steps run in a fixed
 * order: border styles from frameborder, float or vertical-align from align, height and width
 * through the base-class helpers, then margins from hspace and vspace. A frameborder or align
 * value outside the recognized ones leaves its properties unchanged.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class FrameTagHandler extends ElementStyleHandler {
    @Override
    protected final void addStyles(FlagHolder holder, CopyOnWritePropertyMap map) {
        String frameBorder = MessageFormatter.normalizeAttr(holder.getAttributeValue("frameborder", ""));
        // Only "0" or "no" switches the border off, and it does so for all four sides at once. Any
        // other value, including the empty default for a missing attribute, leaves the borders
        // unchanged.
        if (("0".equals(frameBorder)) || ("no".equals(frameBorder))) {
            map.replace(new Property("border-top-style", ItemSink.NONE));
            map.replace(new Property("border-right-style", ItemSink.NONE));
            map.replace(new Property("border-bottom-style", ItemSink.NONE));
            map.replace(new Property("border-left-style", ItemSink.NONE));
        }
        String align = MessageFormatter.normalizeAttr(holder.getAttributeValue("align", ""));
        // The table position picks the property. Left and right become float, and the rest become
        // vertical-align. Positions 5 to 8 (center, middle, absmiddle, abscenter) all collapse to
        // middle. A value not in the table matches no case, so nothing is set.
        switch (alignValues.indexOf(align)) {
            case 0:
                map.replace(new Property("float", ItemSink.LEFT));
                break;
            case 1:
                map.replace(new Property("float", ItemSink.RIGHT));
                break;
            case 2:
                map.replace(new Property("vertical-align", ItemSink.TOP));
                break;
            case 3:
                map.replace(new Property("vertical-align", ItemSink.BASELINE));
                break;
            case 4:
                map.replace(new Property("vertical-align", ItemSink.TEXT_TOP));
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                map.replace(new Property("vertical-align", ItemSink.MIDDLE));
                break;
            case 9:
                map.replace(new Property("vertical-align", ItemSink.BOTTOM));
        }

        applyHeight(holder, map);

        applyWidth(holder, map);

        ItemSink value;
        // Each spacing attribute supplies a single parsed value that is used on both opposite
        // sides. For example, hspace sets margin-left and margin-right to the same value. When
        // parsing yields null, no margin is touched.
        if ((value = CssValueParser.parseNumber(holder.getAttrOrNull("hspace"))) != null) {
            map.replace(new Property("margin-left", value));
            map.replace(new Property("margin-right", value));
        }
        if ((value = CssValueParser.parseNumber(holder.getAttrOrNull("vspace"))) != null) {
            map.replace(new Property("margin-top", value));
            map.replace(new Property("margin-bottom", value));
        }
    }

    /**
     * The order of these entries must match the case numbers in the align switch above.
     */
    private static final KeywordTable alignValues = new KeywordTable("left", "right",
            "top", "baseline", "texttop", "center", "middle", "absmiddle", "abscenter", "bottom");
}

/*
 * Parses one border side's style, width and color declarations, preferring -aw- overrides, into a
 * normalized part, then compares parts, merges four sides into a shared border, and copies a part
 * onto a Border or Stroke. parseSide picks the property names for a side, parseSideProperties
 * reads the declarations, and initFromValues decides whether the side is present, hidden or
 * styled. STYLE_CODES turns keywords into numeric line styles, and STYLE_KEYWORDS gives the
 * positions used for stroke mapping and ranking.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class BorderPart {

    /**
     * Positions 0 to 7 here are what applyToStroke and styleCodeOf switch on, so reordering or
     * inserting names changes both mappings.
     */
    private static final KeywordTable STYLE_KEYWORDS;
    /**
     * Maps CSS and -aw- style keywords to numeric line styles; BorderStyleUtils.awStyleName turns
     * these same codes back into -aw- names, for example INSET to 27 and back to inset.
     */
    private static IndexedList<CssValue> STYLE_CODES;

    /**
     * Width handed to Border; equals weight unless adjustWidthForStyle divided it by the style's
     * spacing multiple, whereas weight stays unadjusted for comparison and stroke output.
     */
    private double lineWidth;
    private double weight;
    private double padding;
    /**
     * Normalized style keyword, or none when the line style is 0; compareWith ranks it through
     * styleCodeOf.
     */
    private String styleName;
    private Color2 color;
    private int lineStyle;
    /**
     * Set only by the hidden keyword; it turns the stroke off and ranks the part above every other
     * in compareWith.
     */
    private boolean hidden;
    /**
     * Stays true until initFromValues accepts a declaration; multi-term values and a zero style or
     * zero width leave it true.
     */
    private boolean absent;

    private BorderPart() {
        lineStyle = 0;
        styleName = "";
        lineWidth = 0.0;
        weight = 0.0;
        color = Color2.EMPTY;
        hidden = false;
        absent = true;
    }

    /**
     * Side index 0 is bottom, 1 left, 2 right and 3 top, the same order as the arrays in
     * BorderStyleUtils; any other index yields null.
     */
    static BorderPart parseSide(PropertySet properties, int side) {
        String styleProp;
        String widthProp;
        String colorProp;
        String awStyleProp;
        String awWidthProp;

        switch (side) {
            case 0:
                styleProp = "border-bottom-style";
                widthProp = "border-bottom-width";
                colorProp = "border-bottom-color";
                awStyleProp = "-aw-border-bottom-style";
                awWidthProp = "-aw-border-bottom-width";
                return parseSideProperties(properties, styleProp, widthProp, colorProp, awStyleProp, awWidthProp);
            case 1:
                styleProp = "border-left-style";
                widthProp = "border-left-width";
                colorProp = "border-left-color";
                awStyleProp = "-aw-border-left-style";
                awWidthProp = "-aw-border-left-width";
                return parseSideProperties(properties, styleProp, widthProp, colorProp, awStyleProp, awWidthProp);
            case 2:
                styleProp = "border-right-style";
                widthProp = "border-right-width";
                colorProp = "border-right-color";
                awStyleProp = "-aw-border-right-style";
                awWidthProp = "-aw-border-right-width";
                return parseSideProperties(properties, styleProp, widthProp, colorProp, awStyleProp, awWidthProp);
            case 3:
                styleProp = "border-top-style";
                widthProp = "border-top-width";
                colorProp = "border-top-color";
                awStyleProp = "-aw-border-top-style";
                awWidthProp = "-aw-border-top-width";
                return parseSideProperties(properties, styleProp, widthProp, colorProp, awStyleProp, awWidthProp);
            default:
                return null;
        }
    }

    /**
     * Returns the top part itself only when all four sides are present and share one line style;
     * otherwise returns a new absent part. Width and color are not compared, so sides differing
     * only in those still count as uniform.
     */
    static BorderPart resolveShared(PropertySet properties) {
        BorderPart left = parseSide(properties, 1);
        BorderPart right = parseSide(properties, 2);
        BorderPart top = parseSide(properties, 3);
        BorderPart bottom = parseSide(properties, 0);

        boolean all =
                !left.absent
                        && !right.absent
                        && !top.absent
                        && !bottom.absent;

        if (!all) {
            return new BorderPart();
        }

        boolean uniform =
                left.lineStyle == top.lineStyle
                        && right.lineStyle == top.lineStyle
                        && bottom.lineStyle == top.lineStyle;

        if (uniform) {
            return top;
        }

        return new BorderPart();
    }

    static BorderPart createDefault() {
        return new BorderPart();
    }

    /**
     * Precedence: hidden beats visible, then a styled side beats an unstyled one, then greater
     * weight wins, and last the style-name rank. Two hidden parts, or two unstyled parts, compare
     * equal whatever their widths.
     */
    final int compareWith(BorderPart other) {
        if (hidden && !other.hidden) {
            return 1;
        }
        if (hidden && other.hidden) {
            return 0;
        }
        if (!hidden && other.hidden) {
            return -1;
        }
        if (!isNoStyle() && other.isNoStyle()) {
            return 1;
        }
        if (isNoStyle() && other.isNoStyle()) {
            return 0;
        }
        if (isNoStyle() && !other.isNoStyle()) {
            return -1;
        }
        if (weight > other.weight) {
            return 1;
        }
        if (weight < other.weight) {
            return -1;
        }
        // Equal line styles end the tie at zero; only differing styles of the same weight fall
        // through to name ranking.
        if (lineStyle == other.lineStyle) {
            return 0;
        }

        // Example: double ranks 10 and solid 9; names outside STYLE_KEYWORDS all rank 0 and so tie
        // with each other.
        int mine = styleCodeOf(styleName);
        int theirs = styleCodeOf(other.styleName);
        if (mine == theirs) {
            return 0;
        }

        return NodeUtils.compare(mine, theirs);
    }

    /**
     * Copies the raw style code, the adjusted lineWidth rather than weight, and the color, which
     * is EMPTY when none was parsed.
     */
    final void applyToBorder(Border border) {
        border.setLineStyleRaw(lineStyle);
        border.setLineWidthUnchecked(lineWidth);
        border.setColorValue(color);
    }

    final void applyToStroke(Stroke stroke) {
        if (hidden) {
            stroke.setOn(false);
            return;
        }

        // Positions 0 to 4 (solid through outset) draw a plain line, double sets line style 1, and
        // dotted and dashed set dash styles 2 and 1; any name outside STYLE_KEYWORDS, including
        // none, turns the stroke off.
        switch (STYLE_KEYWORDS.indexOf(styleName)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                stroke.setLineStyle(0);
                stroke.setDashStyle(0);
                break;

            case 5:
                stroke.setLineStyle(1);
                stroke.setDashStyle(0);
                break;

            case 6:
                stroke.setLineStyle(0);
                stroke.setDashStyle(2);
                break;

            case 7:
                stroke.setLineStyle(0);
                stroke.setDashStyle(1);
                break;

            default:
                stroke.setOn(false);
                return;
        }

        // Only recognised styles reach here; the stroke gets weight, not the style-adjusted
        // lineWidth.
        stroke.setOn(true);
        stroke.setWeight(weight);
        stroke.setColorSpec(color);
        stroke.setJoinStyle(1);
    }

    /**
     * Normalizes the name before lookup; names outside STYLE_KEYWORDS rank 0, the lowest value.
     */
    private static int styleCodeOf(String name) {
        name = MessageFormatter.normalize(name);

        switch (STYLE_KEYWORDS.indexOf(name)) {
            case 0:
                return 9;
            case 1:
                return 4;
            case 2:
                return 6;
            case 3:
                return 3;
            case 4:
                return 5;
            case 5:
                return 10;
            case 6:
                return 7;
            case 7:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Returns an absent part when the style declaration is missing; width falls back to medium and
     * color to an empty color when their declarations are absent.
     */
    private static BorderPart parseSideProperties(
            PropertySet properties,
            String styleProp,
            String widthProp,
            String colorProp,
            String awStyleProp,
            String awWidthProp
    ) {
        BorderPart part = new BorderPart();

        CssDeclaration styleNode = properties.get(styleProp);
        if (styleNode == null) {
            return part;
        }

        CssDeclaration widthNode = properties.get(widthProp);
        CssDeclaration colorNode = properties.get(colorProp);
        CssDeclaration awWidthNode = properties.get(awWidthProp);
        CssDeclaration awStyleNode = properties.get(awStyleProp);

        CssPropertyValue widthValue = widthNode != null
                ? widthNode.getValue()
                : new CssPropertyValue(CssValue.MEDIUM);

        // The -aw- values, when present, take precedence over the plain CSS ones.
        CssPropertyValue awWidthValue = awWidthNode != null
                ? awWidthNode.getValue()
                : widthValue;

        CssPropertyValue colorValue = colorNode != null
                ? colorNode.getValue()
                : new CssPropertyValue(CssValueReader.fromColor(Color2.EMPTY));

        CssPropertyValue styleValue = awStyleNode != null
                ? awStyleNode.getValue()
                : styleNode.getValue();

        // The style-width adjustment is allowed only when no -aw- width was given, so an explicit
        // -aw- width is used as is.
        part.initFromValues(styleValue, awWidthValue, colorValue, widthValue, awWidthNode == null);
        return part;
    }

    private void initFromValues(
            CssPropertyValue styleValue,
            CssPropertyValue widthValue,
            CssPropertyValue colorValue,
            CssPropertyValue paddingValue,
            boolean allowStyleWidthFallback
    ) {
        // Anything other than exactly one term in style, width or color leaves the part absent.
        if (styleValue.getCount() != 1
                || widthValue.getCount() != 1
                || colorValue.getCount() != 1) {
            return;
        }

        // Hidden and none both mark the side present but skip width and color; only hidden sets
        // the hidden flag.
        if (styleValue.getFirstTerm().matches(CssValue.HIDDEN)) {
            hidden = true;
            absent = false;
            return;
        }

        if (styleValue.getFirstTerm().matches(CssValue.NONE)) {
            absent = false;
            return;
        }

        setStyle(styleValue.getFirstTerm());
        setWidth(widthValue.getFirstTerm());
        setPadding(paddingValue.getFirstTerm());

        // Unknown keywords map to style 0, and a style of 0 or a width resolving to zero becomes
        // no line and leaves the part absent.
        if (lineStyle == 0 || DoubleUtil.isZero(lineWidth)) {
            lineStyle = 0;
            lineWidth = 0.0;
            return;
        }

        // Example: if Border.getStyleSpacing returns 3.0 for the style, a width of 4.5 becomes a
        // lineWidth of 1.5 while weight keeps 4.5.
        if (allowStyleWidthFallback) {
            adjustWidthForStyle();
        }

        absent = false;

        // Value type 2 is read as a ColorValue; transparent maps to Color2.TRANSPARENT, and any
        // other term keeps the color EMPTY.
        if (colorValue.getFirstTerm().getValueType() == 2) {
            color = ((ColorValue) colorValue.getFirstTerm()).getColor();
            return;
        }

        if (colorValue.getFirstTerm().matches(CssValue.TRANSPARENT)) {
            color = Color2.TRANSPARENT;
        }
    }

    private void setWidth(CssValue item) {
        weight = widthOf(item);
        lineWidth = weight;
    }

    private void setPadding(CssValue item) {
        padding = widthOf(item);
    }

    private void adjustWidthForStyle() {
        float spacingMultiple = Border.getStyleSpacing(lineStyle, 1.0F);

        if (spacingMultiple > 1.0F) {
            lineWidth /= spacingMultiple;
        }
    }

    /**
     * Keywords missing from STYLE_CODES become 0; for a non-zero code the term must be a
     * StringValue, whose normalized text becomes styleName.
     */
    private void setStyle(CssValue item) {
        int code = STYLE_CODES.get(item);

        if (IndexedList.isMissing(code)) {
            code = 0;
        }

        lineStyle = code;
        styleName = lineStyle != 0
                ? MessageFormatter.normalize(((StringValue) item).getValue())
                : "none";
    }

    final double getWeight() {
        return weight;
    }

    final double getPadding() {
        return padding;
    }

    private boolean isNoStyle() {
        return lineStyle == 0;
    }

    final boolean isAbsent() {
        return absent;
    }

    final boolean isVisible() {
        return !absent
                && !hidden
                && !isNoStyle();
    }

    /**
     * The keywords thin, medium and thick give 1.5, 3.0 and 4.5; anything else goes through
     * StyleValueHelper.resolveSize, with an undefined result treated as 0.
     */
    private static double widthOf(CssValue item) {
        double value;

        if (item.matches(CssValue.THIN)) {
            value = 1.5;
        } else if (item.matches(CssValue.MEDIUM)) {
            value = 3.0;
        } else if (item.matches(CssValue.THICK)) {
            value = 4.5;
        } else if (DoubleUtil.isUndefined(value = StyleValueHelper.resolveSize(item))) {
            value = 0.0;
        }

        return value;
    }

    static {
        // Several keywords share a code: SOLID and SINGLE give 1, DOTTED and DOT 6, DASHED and
        // DASH_SMALL_GAP 22, GROOVE and EMBOSS_3D 24, RIDGE and ENGRAVE_3D 25, and NONE and HIDDEN
        // both give 0.
        STYLE_CODES = new IndexedList<CssValue>();
        STYLE_CODES.set(CssValue.NONE, 0);
        STYLE_CODES.set(CssValue.HIDDEN, 0);
        STYLE_CODES.set(CssValue.DOTTED, 6);
        STYLE_CODES.set(CssValue.DASHED, 22);
        STYLE_CODES.set(CssValue.DOUBLE, 3);
        STYLE_CODES.set(CssValue.GROOVE, 24);
        STYLE_CODES.set(CssValue.RIDGE, 25);
        STYLE_CODES.set(CssValue.SOLID, 1);
        STYLE_CODES.set(CssValue.INSET, 27);
        STYLE_CODES.set(CssValue.OUTSET, 26);
        STYLE_CODES.set(CssValue.SINGLE, 1);
        STYLE_CODES.set(CssValue.THICK, 2);

        STYLE_CODES.set(CssValue.HAIRLINE, 5);
        STYLE_CODES.set(CssValue.DOT, 6);
        STYLE_CODES.set(CssValue.DASH_LARGE_GAP, 7);
        STYLE_CODES.set(CssValue.DOT_DASH, 8);
        STYLE_CODES.set(CssValue.DOT_DOT_DASH, 9);
        STYLE_CODES.set(CssValue.TRIPLE, 10);
        STYLE_CODES.set(CssValue.THIN_THICK_SMALL_GAP, 11);
        STYLE_CODES.set(CssValue.THICK_THIN_SMALL_GAP, 12);
        STYLE_CODES.set(CssValue.THIN_THICK_THIN_SMALL_GAP, 13);
        STYLE_CODES.set(CssValue.THIN_THICK_MEDIUM_GAP, 14);
        STYLE_CODES.set(CssValue.THICK_THIN_MEDIUM_GAP, 15);
        STYLE_CODES.set(CssValue.THIN_THICK_THIN_MEDIUM_GAP, 16);
        STYLE_CODES.set(CssValue.THIN_THICK_LARGE_GAP, 17);
        STYLE_CODES.set(CssValue.THICK_THIN_LARGE_GAP, 18);
        STYLE_CODES.set(CssValue.THIN_THICK_THIN_LARGE_GAP, 19);
        STYLE_CODES.set(CssValue.WAVE, 20);
        STYLE_CODES.set(CssValue.DOUBLE_WAVE, 21);
        STYLE_CODES.set(CssValue.DASH_SMALL_GAP, 22);
        STYLE_CODES.set(CssValue.DASH_DOT_STROKER, 23);
        STYLE_CODES.set(CssValue.EMBOSS_3D, 24);
        STYLE_CODES.set(CssValue.ENGRAVE_3D, 25);

        STYLE_KEYWORDS = new KeywordTable(
                "solid",
                "groove",
                "ridge",
                "inset",
                "outset",
                "double",
                "dotted",
                "dashed"
        );
    }
}

/*
 * Turns the CSS border longhands of one side into a line style code, width, weight, color and
 * hidden flag, then writes them onto a Border or a Stroke. fromSideIndex picks the longhand names
 * for a side, and fromDeclarations reads them, letting the -aw- style and width override the plain
 * ones. applyValues then fills the fields through setStyleFrom, setWeightFrom and setShadowFrom.
 * resolveCollapsed checks all four sides for one shared style, and compareTo ranks two borders by
 * hidden flag, presence of a style, weight and style keyword. widthRanks and STYLE_NAMES are
 * static tables shared by all instances.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.CountMap;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;

final class BorderProps
{
    // Border style keywords mapped to line style codes.
    private static CountMap<ItemSink> widthRanks;
    /**
     * Line style code from widthRanks; 0 means no drawn line and is what isNone tests.
     */
    private int styleIndex = 0;
    /**
     * Width in points passed to Border; scaleWidth may divide it, unlike weight.
     */
    private double width;
    private ColorValue shading;
    private boolean hidden;
    private String styleName = "";
    /**
     * Stays true until applyValues sees a hidden, none or drawn style, so true means the side had
     * no usable declaration.
     */
    private boolean isDefault;
    /**
     * Unscaled width used by compareTo and by applyTo(Stroke).
     */
    private double weight;
    /**
     * Width read from the plain width longhand, even when an -aw- width overrides the width used
     * for drawing.
     */
    private double shadowDistance;

    /**
     * Positions 0 to 7 are what applyTo(Stroke) and styleRank switch on; e.g. "double" is 5.
     */
    private static final KeywordTable STYLE_NAMES = new KeywordTable("solid", "groove", "ridge", "inset", "outset",
            "double", "dotted", "dashed");

    private BorderProps()
    {
        width = 0;
        weight = 0;
        shading = ColorValue.BLACK_KEY;
        hidden = false;
        isDefault = true;
    }

    /**
     * Index 0 is bottom, 1 left, 2 right and 3 top; any other index gives null.
     */
    static BorderProps fromSideIndex(CssDeclarations declarations, int index)
    {
        BorderProps props;

        switch (index)
        {
            case 0:
                props = fromDeclarations(declarations, "border-bottom-style", "border-bottom-width", "border-bottom-color",
                        "-aw-border-bottom-style", "-aw-border-bottom-width");
                break;
            case 1:
                props = fromDeclarations(declarations, "border-left-style", "border-left-width", "border-left-color",
                        "-aw-border-left-style", "-aw-border-left-width");
                break;
            case 2:
                props = fromDeclarations(declarations, "border-right-style", "border-right-width", "border-right-color",
                        "-aw-border-right-style", "-aw-border-right-width");
                break;
            case 3:
                props = fromDeclarations(declarations, "border-top-style", "border-top-width", "border-top-color",
                        "-aw-border-top-style", "-aw-border-top-width");
                break;
            default:
                props = null;
                break;
        }

        return props;
    }

    /**
     * Returns the top border when all four sides are set and share one style; otherwise an empty border.
     */
    static BorderProps resolveCollapsed(CssDeclarations declarations)
    {
        // A side with no style declaration comes back default, which makes the result empty.
        BorderProps left = BorderProps.fromSideIndex(declarations, 1);

        BorderProps right = BorderProps.fromSideIndex(declarations, 2);

        BorderProps top = BorderProps.fromSideIndex(declarations, 3);

        BorderProps bottom = BorderProps.fromSideIndex(declarations, 0);

        BorderProps first = left;
        BorderProps current;
        boolean eq = true;

        // All four sides must be non-default; a hidden or none side counts as set.
        if (!left.isDefault)
        {
            current = right;

            if (!right.isDefault)
            {
                current = top;

                if (!top.isDefault)
                {
                    current = bottom;

                    if (!bottom.isDefault)
                    {
                        eq = true;
                    }
                    else
                    {
                        eq = false;
                    }
                }
                else
                {
                    eq = false;
                }
            }
            else
            {
                eq = false;
            }
        }
        else
        {
            eq = false;
        }

        if (eq)
        {
            current = left;
            eq = false;

            // Each side's style code is compared with top's; e.g. all four solid (code 1) return
            // top, while three solid and one dotted (code 6) fall through to an empty border.
            if (left.styleIndex == top.styleIndex)
            {
                current = right;

                if (right.styleIndex == top.styleIndex)
                {
                    current = bottom;

                    if (bottom.styleIndex == top.styleIndex)
                    {
                        eq = true;
                    }
                    else
                    {
                        eq = false;
                    }
                }
                else
                {
                    eq = false;
                }
            }
            else
            {
                eq = false;
            }

            if (eq)
            {
                return top;
            }
        }

        // Returned when a side is default or the codes differ; its code is 0 and it is default.
        return new BorderProps();
    }

    static BorderProps createEmpty()
    {
        return new BorderProps();
    }

    static
    {
        // Several keywords share one code, e.g. solid and single both map to 1, none and hidden
        // both to 0, dashed and DASH_SMALL_GAP both to 22, so a code alone may not name the
        // keyword; styleName keeps the text.
        widthRanks = new CountMap<ItemSink>();

        widthRanks.put(ItemSink.NONE, 0);
        widthRanks.put(ItemSink.HIDDEN, 0);
        widthRanks.put(ItemSink.DOTTED, 6);
        widthRanks.put(ItemSink.DASHED, 22);
        widthRanks.put(ItemSink.DOUBLE, 3);
        widthRanks.put(ItemSink.GROOVE, 24);
        widthRanks.put(ItemSink.RIDGE, 25);
        widthRanks.put(ItemSink.SOLID, 1);
        widthRanks.put(ItemSink.INSET, 27);
        widthRanks.put(ItemSink.OUTSET, 26);
        widthRanks.put(ItemSink.SINGLE, 1);
        widthRanks.put(ItemSink.THICK, 2);
        widthRanks.put(ItemSink.HAIRLINE, 5);
        widthRanks.put(ItemSink.DOT, 6);
        widthRanks.put(ItemSink.DASH_LARGE_GAP, 7);
        widthRanks.put(ItemSink.DOT_DASH, 8);
        widthRanks.put(ItemSink.DOT_DOT_DASH, 9);
        widthRanks.put(ItemSink.TRIPLE, 10);
        widthRanks.put(ItemSink.THIN_THICK_SMALL_GAP, 11);
        widthRanks.put(ItemSink.THICK_THIN_SMALL_GAP, 12);
        widthRanks.put(ItemSink.THIN_THICK_THIN_SMALL_GAP, 13);
        widthRanks.put(ItemSink.THIN_THICK_MEDIUM_GAP, 14);
        widthRanks.put(ItemSink.THICK_THIN_MEDIUM_GAP, 15);
        widthRanks.put(ItemSink.THIN_THICK_THIN_MEDIUM_GAP, 16);
        widthRanks.put(ItemSink.THIN_THICK_LARGE_GAP, 17);
        widthRanks.put(ItemSink.THICK_THIN_LARGE_GAP, 18);
        widthRanks.put(ItemSink.THIN_THICK_THIN_LARGE_GAP, 19);
        widthRanks.put(ItemSink.WAVE, 20);
        widthRanks.put(ItemSink.DOUBLE_WAVE, 21);
        widthRanks.put(ItemSink.DASH_SMALL_GAP, 22);
        widthRanks.put(ItemSink.DASH_DOT_STROKER, 23);
        widthRanks.put(ItemSink.EMBOSS_3D, 24);
        widthRanks.put(ItemSink.ENGRAVE_3D, 25);
    }

    /**
     * Compares this border with another by precedence: hidden borders first, then borders with a style,
     * then the greater weight, then the style rank. Returns 1, 0 or -1.
     */
    final int compareTo(BorderProps other)
    {
        // A hidden border outranks any non-hidden one, whatever its weight.
        if (hidden && !other.hidden)
        {
            return 1;
        }

        if (hidden && other.hidden)
        {
            return 0;
        }
        else if (!hidden && other.hidden)
        {
            return -1;
        }
        else if (!isNone() && other.isNone())
        {
            return 1;
        }
        else if (isNone() && other.isNone())
        {
            return 0;
        }
        else if (isNone() && !other.isNone())
        {
            return -1;
        }
        else if (weight > other.weight)
        {
            return 1;
        }
        else if (weight < other.weight)
        {
            return -1;
        }
        else if (styleIndex != other.styleIndex)
        {
            // Differing codes fall back to the keyword ranks from styleRank; equal ranks, such as
            // two keywords outside STYLE_NAMES that both rank 0, leave the result 0.
            int num = styleRank(styleName);
            int num2 = styleRank(other.styleName);

            if (num != num2)
            {
                return CollectionUtil.compare(num, num2);
            }
        }

        return 0;
    }

    final void applyTo(Border border)
    {
        // Writes width rather than weight, so a width divided by scaleWidth reaches the Border.
        border.assignLineStyle(styleIndex);
        border.setLineWidthClamped(width);
        border.setColorValue(shading);
    }

    final void applyTo(Stroke stroke)
    {
        // A hidden border switches the stroke off and sets nothing else.
        if (hidden)
        {
            stroke.setOn(false);
            return;
        }
        else
        {
            // styleName holds normalized keyword text or "none"; any name outside the eight
            // keywords, "none" included, turns the stroke off.
            switch (STYLE_NAMES.indexOf(styleName))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Solid and the 3D keywords groove, ridge, inset and outset all become a plain
                    // line with no dashes.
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

            // Only reached for the eight known keywords; the stroke gets the unscaled weight.
            stroke.setOn(true);
            stroke.setWeight(weight);
            stroke.setColorValue(shading);
            stroke.setJoinStyle(1);
        }
    }

    private static int styleRank(String name)
    {
        // Ranks for compareTo: double 10 is highest, then solid 9, dashed 8, dotted 7, ridge 6,
        // outset 5, groove 4, inset 3; any other name ranks 0.
        switch (STYLE_NAMES.indexOf(MessageFormatter.normalize(name)))
        {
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

    private static BorderProps fromDeclarations(CssDeclarations declarations, String styleProperty, String widthProperty,
                                                String colorProperty, String awStyleProperty, String awWidthProperty)
    {
        BorderProps props = new BorderProps();
        Declaration style;
        // Without the style longhand the side stays default, whatever its width or color.
        if ((style = declarations.getDeclaration(styleProperty)) == null)
        {
            return props;
        }

        Declaration width = declarations.getDeclaration(widthProperty);
        Declaration color = declarations.getDeclaration(colorProperty);
        Declaration awWidth = declarations.getDeclaration(awWidthProperty);
        Declaration awStyle = declarations.getDeclaration(awStyleProperty);
        // A missing width counts as medium and a missing color as black.
        PropertyValue widthValue = width != null ? width.getValue() : new PropertyValue(ItemSink.MEDIUM);
        PropertyValue effectiveWidth = awWidth != null ? awWidth.getValue() : widthValue;
        PropertyValue styleValue = awStyle != null ? awStyle.getValue() : style.getValue();
        PropertyValue colorValue = color != null ? color.getValue() :
                new PropertyValue(CssValueParser.colorTerm(ColorValue.BLACK_KEY));
        // Passes the effective width for drawing and the plain width for shadowDistance; the last
        // argument is true only when no -aw- width was given, so only then is the width scaled.
        props.applyValues(styleValue, effectiveWidth, colorValue, widthValue, awWidth == null);

        return props;
    }

    private void applyValues(PropertyValue styleNames, PropertyValue widths, PropertyValue colorValues,
                             PropertyValue shadowValues, boolean applyImmediate)
    {
        // Each value must be a single term; otherwise nothing is set and the side stays default.
        if (styleNames.getCount() != 1 || widths.getCount() != 1 || colorValues.getCount() != 1)
        {
            return;
        }

        ItemSink styleTerm = styleNames.getFirstTerm();

        if (styleTerm.hasType(ItemSink.HIDDEN))
        {
            hidden = true;
            isDefault = false;
        }
        else if (styleTerm.hasType(ItemSink.NONE))
        {
            // None marks the side as set while its code stays 0, so isVisible is false.
            isDefault = false;
        }
        else
        {
            setStyleFrom(styleTerm);
            setWeightFrom(widths.getFirstTerm());
            setShadowFrom(shadowValues.getFirstTerm());

            // A drawn style needs a non-zero code and a non-zero width. For example, solid with
            // width 0, or an unknown keyword with width 3, resets code and width to 0 and leaves
            // isDefault true. Weight keeps what setWeightFrom stored, which is 3 in the second
            // case.
            if (styleIndex != 0 && !MathUtil.isZero(width))
            {
                if (applyImmediate)
                {
                    scaleWidth();
                }

                isDefault = false;

                // A term whose kind is 2 is cast to ColorValue3 and its color used; a transparent
                // keyword gives transparent; any other term keeps the black set in the
                // constructor.
                if (colorValues.getFirstTerm().getKind() == 2)
                {
                    shading = ((ColorValue3) colorValues.getFirstTerm()).getColor();
                }
                else if (colorValues.getFirstTerm().hasType(ItemSink.TRANSPARENT))
                {
                    shading = ColorValue.TRANSPARENT;
                }
            }
            else
            {
                styleIndex = 0;
                width = 0;
            }
        }
    }

    private void setWeightFrom(ItemSink term)
    {
        double width = toWidth(term);
        // Weight and width start equal; only width may later be changed by scaleWidth.
        weight = width;
        this.width = width;
    }

    private void setShadowFrom(ItemSink term)
    {
        double num = toWidth(term);
        shadowDistance = num;
    }

    private void scaleWidth()
    {
        float num;
        // The style's extent at unit width is the divisor; e.g. an extent of 3 turns a width of
        // 4.5 into 1.5, while extents of 1 or less leave the width alone.
        if ((num = Border.computeExtent(styleIndex, 1f)) > 1f)
        {
            width /= (double) num;
        }
    }

    private void setStyleFrom(ItemSink term)
    {
        int num;
        // A keyword missing from widthRanks is treated as code 0, the same as none.
        if (CountMap.isAbsent(num = widthRanks.get(term)))
        {
            num = 0;
        }

        styleIndex = num;
        // The cast relies on any term with a non-zero code being an ExpressionValue.
        styleName = styleIndex != 0 ? MessageFormatter.normalize(((ExpressionValue) term).getValue()) : "none";
    }

    final double getWeight()
    {
        return weight;
    }

    final double getShadowDistance()
    {
        return shadowDistance;
    }

    private boolean isNone()
    {
        if (styleIndex == 0)
        {
            return true;
        }
        return false;
    }

    final boolean isDefault()
    {
        return isDefault;
    }

    final boolean isVisible()
    {
        if (!isDefault && !hidden && !isNone())
        {
            return true;
        }
        return false;
    }

    private static double toWidth(ItemSink term)
    {
        double value;
        // Keywords map to fixed points: thin 1.5, medium 3, thick 4.5; other terms use the point
        // value from CssValueUtils.getFontSizePt, and an invalid result gives 0.
        return term.hasType(ItemSink.THIN) ? 1.5 :
                term.hasType(ItemSink.MEDIUM) ? 3 :
                        term.hasType(ItemSink.THICK) ? 4.5 :
                                !MathUtil.isInvalid(value = CssValueUtils.getFontSizePt(term)) ? value : 0;
    }
}

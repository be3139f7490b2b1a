/*
 * Fills a ParagraphFormat for block-level content through the two hooks the base ParagraphStyler
 * calls last. For an element on the LayoutStack, li tags, and p tags whose first attribute name is
 * msonormal, get 5.0 space before and after with the auto flags on. Table-tracker box values and
 * the current style's line height are then laid over those defaults. For a bare PropertySet, line
 * height is applied first, and then the four CSS margins map to space before, right indent, space
 * after and left indent. Both spacing paths go through the same cap, which switches spacing to
 * auto rather than storing a value above 1584.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class BlockParagraphStyler extends ParagraphStyler
{
    @Override
    protected final void applyElementStyle(ParagraphFormat format, LayoutStack o)
    {
        StyledElement element = o.getCurrentElement();
        // List items also get multiple line spacing of 12.0; these are only defaults, which the
        // box indents and line height applied below may overwrite.
        if ("li".equals(element.getTagName()))
        {
            format.setSpaceBefore(5.0D);
            format.setSpaceBeforeAuto(true);
            format.setSpaceAfter(5.0D);
            format.setSpaceAfterAuto(true);

            format.setLineSpacingRule(LineSpacingRule.MULTIPLE);
            format.setLineSpacing(12.0D);
        }
        String[] names;
        // Only the first attribute name is checked, lower-cased, so MsoNormal in any case matches;
        // short-circuiting means names is read only for p tags, and a p with no attributes keeps
        // its current spacing.
        if (("p".equals(element.getTagName())) && ((names = element.getAttributeNames()).length > 0) && ("msonormal".equals(
                MessageFormatter.toLower(
                names[0]))))
        {
            format.setSpaceBefore(5.0D);
            format.setSpaceBeforeAuto(true);
            format.setSpaceAfter(5.0D);
            format.setSpaceAfterAuto(true);
        }

        // Runs after the tag defaults, so a box top or bottom of, say, 12 replaces the 5.0 and
        // clears the auto flag.
        applyBoxIndents(format, o);

        // Applied last, so any line spacing it sets takes precedence over the li values above.
        SfntReader.applyLineHeight(o.getCurrentStyle(), format);
    }

    @Override
    protected final void applyNodeStyle(ParagraphFormat format, PropertySet sh)
    {
        SfntReader.applyLineHeight(sh, format);
        applyMarginTop(format, sh);
        applyMarginRight(format, sh);
        applyMarginBottom(format, sh);
        applyMarginLeft(format, sh);
    }

    private static void applyBoxIndents(ParagraphFormat format, LayoutStack o)
    {
        MarginSpacing margins = o.getTableTracker().toBoxValues();
        // Passes a fixed 0 where the inline styler passes the stack's writing mode; only sides the
        // result reports as present are written, even when their value is zero.
        MarginSpacing sides = margins.sideBottom(0, format.getBidi());

        if (sides.hasLeft())
        {
            format.setLeftIndent(sides.getLeft());
        }
        if (sides.hasRight())
        {
            format.setRightIndent(sides.getRight());
        }
        if (sides.hasTop())
        {
            setSpaceBeforeValue(format, sides.getTop());
        }
        if (sides.hasBottom())
        {
            setSpaceAfterValue(format, sides.getBottom());
        }
    }

    private static void applyMarginTop(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "margin-top")) == null)
        {
            return;
        }

        double size;

        // A missing margin-top leaves the format untouched, and an undefined resolved size is
        // skipped; the other three margin helpers follow the same pattern.
        if (!DoubleUtil.isUndefined(size = StyleValueHelper.resolveSize(item)))
        {
            setSpaceBeforeValue(format, size);
        }
    }

    private static void applyMarginRight(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "margin-right")) == null)
        {
            return;
        }

        double size;
        if (!DoubleUtil.isUndefined(size = StyleValueHelper.resolveSize(item)))
        {
            // Unlike the top and bottom margins, side indents have no cap.
            format.setRightIndent(size);
        }
    }

    private static void applyMarginBottom(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "margin-bottom")) == null)
        {
            return;
        }
        double size;
        if (!DoubleUtil.isUndefined(size = StyleValueHelper.resolveSize(item)))
        {
            setSpaceAfterValue(format, size);
        }
    }

    private static void applyMarginLeft(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "margin-left")) == null)
        {
            return;
        }
        double size;
        if (!DoubleUtil.isUndefined(size = StyleValueHelper.resolveSize(item)))
        {
            format.setLeftIndent(size);
        }
    }

    // values above 1584 switch the spacing to automatic
    private static void setSpaceBeforeValue(ParagraphFormat format, double value)
    {
        // For example 1584.0 is stored exactly with auto cleared, while 1600.0 only sets auto and
        // leaves the previous space-before value in place.
        if (value <= 1584.0D)
        {
            format.setSpaceBefore(value);
            format.setSpaceBeforeAuto(false);
        }
        else
        {
            format.setSpaceBeforeAuto(true);
        }
    }

    // values above 1584 switch the spacing to automatic
    private static void setSpaceAfterValue(ParagraphFormat format, double value)
    {
        if (value <= 1584.0D)
        {
            format.setSpaceAfter(value);
            format.setSpaceAfterAuto(false);
        }
        else
        {
            format.setSpaceAfterAuto(true);
        }
    }
}

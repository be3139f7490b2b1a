/*
 * Base for paragraph stylers, applying the settings shared by block and inline content before a
 * subclass hook adds its own. applyElement reads from a LayoutStack and applyNode from a bare
 * PropertySet. Both run formatting, directional formatting, layout properties, shading and outline
 * level in that order, and call the hook last so that subclass values override the shared ones.
 * The element path also sets bidi from the stack entry and takes shading from the stack's
 * counters, while the node path passes false as bidi for directional formatting and shades from
 * the property set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

abstract class ParagraphStyler
{
    final void applyElement(ParagraphFormat format, LayoutStack o) throws Exception
    {
        // Direction 0 leaves bidi as it is; 2 turns it on and any other value turns it off.
        if (o.getCurrentEntry().direction != 0)
        {
            format.setBidi(o.getCurrentEntry().direction == 2);
        }
        PropertySet style;
        NodeUtils.applyFormatting(style = o.getCurrentStyle(), format);
        // Uses the bidi value just set, so the direction step must come first.
        NodeUtils.applyDirectionalFormatting(style, format.getBidi(), format);
        applyLayoutProperties(format, style);
        applyShading(format, new ShadingApplier(o.getCounters().getLeft()));
        applyOutlineLevel(format);
        applyElementStyle(format, o);
    }

    final void applyNode(ParagraphFormat format, PropertySet sh) throws Exception
    {
        NodeUtils.applyFormatting(sh, format);
        NodeUtils.applyDirectionalFormatting(sh, false, format);
        applyLayoutProperties(format, sh);
        applyShading(format, new ShadingApplier(sh));
        applyOutlineLevel(format);
        applyNodeStyle(format, sh);
    }

    protected abstract void applyElementStyle(ParagraphFormat format, LayoutStack o) throws Exception;

    protected abstract void applyNodeStyle(ParagraphFormat format, PropertySet sh) throws Exception;

    /**
     * Returns only the first term of a declaration's value, or null when the property is absent.
     */
    protected static CssValue getStyleProperty(PropertySet sh, String name)
    {
        CssDeclaration segment;
        if ((segment = sh.get(name)) == null)
        {
            return null;
        }
        segment.getValue().getCount();

        return segment.getValue().getFirstTerm();
    }

    private static void applyLayoutProperties(ParagraphFormat format, PropertySet sh) throws Exception
    {
        applyPaddingProperties(format, sh);
        applyPageBreakInside(format, sh);
        applyPageBreakBefore(format, sh);
        applyPageBreakAfter(format, sh);
        applyOrphans(format, sh);
        applyWidows(format, sh);
        applyWritingMode(format, sh);
        applyTextIndent(format, sh);
    }

    private static void applyPaddingProperties(ParagraphFormat format, PropertySet sh) throws Exception
    {
        // Each side maps to a border index for getByBorderType: top 3, right 2, bottom 0, left 1.
        applyPaddingSide("padding-top", 3, format, sh);
        applyPaddingSide("padding-right", 2, format, sh);
        applyPaddingSide("padding-bottom", 0, format, sh);
        applyPaddingSide("padding-left", 1, format, sh);
    }

    private static void applyPaddingSide(String name, int index, ParagraphFormat format, PropertySet sh) throws Exception
    {
        CssValue item;
        if ((item = getStyleProperty(sh, name)) == null)
        {
            return;
        }
        double d;

        // A resolved size of -Double.MAX_VALUE is skipped; any other value is stored through
        // setDistanceUnchecked.
        if (!DoubleUtil.areEqual(d = StyleValueHelper.resolveSize(item), -Double.MAX_VALUE))
        {
            Border border;
            (border = format.getBorders().getByBorderType(index)).setDistanceUnchecked(d);
        }
    }

    private static void applyPageBreakInside(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "page-break-inside")) == null)
        {
            return;
        }
        // Present values other than avoid clear keepTogether, so an explicit auto turns it off.
        format.setKeepTogether(item.matches(CssValue.AVOID));
    }

    private static void applyPageBreakBefore(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "page-break-before")) == null)
        {
            return;
        }
        // Only always sets a page break before; any other present value clears it.
        format.setPageBreakBefore(item.matches(CssValue.ALWAYS));
    }

    private static void applyPageBreakAfter(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "page-break-after")) == null)
        {
            return;
        }
        // page-break-after: avoid becomes keep-with-next; other present values clear it.
        format.setKeepWithNext(item.matches(CssValue.AVOID));
    }

    private static void applyOrphans(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "orphans")) == null)
        {
            return;
        }
        // Only value type 3 is read; a positive number turns widow control on and 0 or less turns
        // it off.
        if (item.getValueType() == 3)
        {
            format.setWidowControl(item.getNumericValue() > 0.0D);
        }
    }

    private static void applyWidows(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "widows")) == null)
        {
            return;
        }
        // Runs after orphans, so when both are numeric widows decides widow control.
        if (item.getValueType() == 3)
        {
            format.setWidowControl(item.getNumericValue() > 0.0D);
        }
    }

    private static void applyWritingMode(ParagraphFormat format, PropertySet sh)
    {
        CssValue item;
        if ((item = getStyleProperty(sh, "writing-mode")) == null)
        {
            return;
        }
        // Only value type 0 is cast to StringValue and parsed; other types leave text flow
        // unchanged.
        if (item.getValueType() == 0)
        {
            format.setTextFlow(ListStyleHelper.parseLayoutMode(((StringValue)item).getValue()));
        }
    }

    private static void applyTextIndent(ParagraphFormat format, PropertySet sh)
    {
        // List items keep their first-line indent; for others an undefined text-indent is skipped.
        if (format.isListItem())
        {
            return;
        }
        double d;
        if (!DoubleUtil.isUndefined(d = sh.getNumber("text-indent")))
        {
            format.setFirstLineIndent(d);
        }
    }

    private static void applyShading(ParagraphFormat format, ShadingApplier ug)
    {
        ug.apply(format.getShading());
    }

    // heading styles map to outline levels 0-5
    private static void applyOutlineLevel(ParagraphFormat format)
    {
        int i;
        // For example style identifier 1 gives level 0 and 6 gives level 5, while 0 or 7 leave the
        // outline level unchanged.
        if (((i = format.getStyleIdentifier() - 1) < 0) || (i >= 6))
        {
            return;
        }
        format.setOutlineLevel(i + 0);
    }
}

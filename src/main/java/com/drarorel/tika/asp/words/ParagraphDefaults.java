/*
 * Copies a paragraph's direct attributes into direction-dependent target attributes, choosing the
 * target by the paragraph's right-to-left flag, and separately normalizes bidi justification in a
 * property collection. applyToStyles sends each paragraph-type style through
 * applyParagraphDefaults, which wraps it in a short-lived instance.
 */
package com.drarorel.tika.asp.words;

final class ParagraphDefaults
{
    private ParagraphDefaults(ParaAttrSource paraSource)
    {
        this.paraSource = paraSource;
    }

    static void applyToStyles(StyleCollection styles)
    {
        for (Style style : styles)
        {
            if (style.getType() == StyleType.PARAGRAPH)
                applyParagraphDefaults(style);
        }
    }

    static void applyParagraphDefaults(ParaAttrSource paraSource)
    {
        final ParagraphDefaults impl = new ParagraphDefaults(paraSource);

        // In left-to-right paragraphs 1620 goes to 1160 and 1630 to 1150; in right-to-left the
        // targets swap; 1640 always lands in 1170.
        impl.copyParaAttr(1620, 1160, 1150);
        impl.copyParaAttr(1630, 1150, 1160);
        impl.copyParaAttr(1640, 1170, 1170);
        impl.copyNumberAttr();
    }

    private void copyParaAttr(int sourceAttrId, int ltrTargetId, int rtlTargetId)
    {
        final Object srcValue = this.paraSource.getDirectParaAttr(sourceAttrId);
        // Only direct values are copied, so an absent source leaves the target untouched.
        if (srcValue == null)
            return;

        final int targetId = isRtl() ? rtlTargetId : ltrTargetId;
        this.paraSource.setParaAttr(targetId, srcValue);
    }

    private void copyNumberAttr()
    {
        Object srcValue = this.paraSource.getDirectParaAttr(1610);
        if (srcValue == null)
            return;

        // Right-to-left paragraphs store the direction-swapped value in 1020.
        if (isRtl())
            srcValue = ParagraphAttrCollection.swapDirection((Integer) srcValue);

        this.paraSource.setParaAttr(1020, srcValue);
    }

    static void normalizeBidi(PropertyCollection fmt)
    {
        // An explicit 4010 value means the collection is left as is.
        if (fmt.get(4010) != null)
            return;

        Object justification = fmt.get(5101);
        final Object bidifiedAttr = fmt.get(5111);
        if (bidifiedAttr != null)
        {
            fmt.setLocal(4380, (Boolean) bidifiedAttr);
            if (justification == null)
            {
                // With no 5101 value but a bidi result, the 4010 default is used, then swapped
                // below.
                if (fmt.getBidi())
                    justification = PropertyCollection.getDefaultAttr(4010);
            }
        }

        if (justification == null)
            return;

        if (fmt.getBidi())
            justification = ParagraphAttrCollection.swapDirection((Integer) justification);

        fmt.setLocal(4010, justification);
    }

    private boolean isRtl()
    {
        // The direction is read at most once per instance.
        if (!this.rtlLoaded)
        {
            this.rtlValue = (Boolean) this.paraSource.fetchParaAttr(1560);
            this.rtlLoaded = true;
        }

        return this.rtlValue;
    }

    private ParaAttrSource paraSource;

    private boolean rtlValue;

    private boolean rtlLoaded;
}

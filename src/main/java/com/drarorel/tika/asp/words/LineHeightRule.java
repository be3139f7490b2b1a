/*
 * Handles line-height: accepts normal or a non-negative value of types 3, 4 or 5.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class LineHeightRule extends PropertyDescriptor
{
    LineHeightRule()
    {
        super("line-height", true, CssValue.NORMAL);
    }

    @Override
    final CssPropertyValue resolve(CssPropertyValue pb, CascadeRule st)
    {
        // A lone percentage becomes a fixed length only when the weight is non-zero; for example,
        // weight 12 and 150% give a CssLength of 18 with unit code 4. With zero weight it passes
        // through unchanged.
        if (pb.getCount() == 1 && pb.getFirstTerm().getValueType() == 5
                && !DoubleUtil.isZero(st.getWeight()))
        {
            PercentValue value = (PercentValue) pb.getFirstTerm();
            double size = st.getWeight() * value.getNumericValue() / 100.0D;
            CssValue length = new CssLength(size, 4);
            pb = new CssPropertyValue(length);
        }
        return super.resolve(pb, st);
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        if (nb.matches(CssValue.NORMAL))
            return true;

        int ok = nb.getValueType() == 3 || nb.getValueType() == 4 || nb.getValueType() == 5 ? 1 : 0;

        return ok != 0 && nb.getNumericValue() >= 0.0D;
    }
}

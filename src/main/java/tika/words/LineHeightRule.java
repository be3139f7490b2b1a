/*
 * Validates line-height values. A value made of a single percentage term may be replaced with a
 * length in LengthValue2 before the parent class applies it.
 */
package tika.words;

import tika.words.internal.MathUtil;

final class LineHeightRule extends Property2
{
    LineHeightRule()
    {
        super("line-height", true, ItemSink.NORMAL);
    }

    @Override
    final PropertyValue applyToValue(PropertyValue value, MatchResult component)
    {
        if (value.getCount() == 1)
        {
            ItemSink term = value.getFirstTerm();
            if (term.getType() == 5)
            {
                if (!MathUtil.isFinite(component.getWeight()))
                {
                    //line-height:121%
                	PercentValue pf = (PercentValue)term;
                    double lineHeight = component.getWeight() * pf.getNumericValue() / 100d;
                    term = new LengthValue2(lineHeight, 4);
                    value = new PropertyValue(term);
                }
            }
        }
        return super.applyToValue(value, component);
    }

    @Override
    protected final boolean matches(ItemSink value)
    {
        // NORMAL is accepted, and it is also the default passed to the parent.
        if (value.isKeyword(ItemSink.NORMAL))
            return true;
        
        boolean flag;
        // Types 3, 4 and 5 pass only when their numeric value is zero or greater. For example, -1
        // fails. Every other type fails.
        if ((flag = value.getType() != 3 && value.getType() != 4 && value.getType() != 5 ? false : true))
        	return value.getNumericValue() >= 0d;
        else
        	return false;
    }
}

/*
 * Validation and point conversion shared by the four margin-side rules, each of which passes its
 * own name and whether percentages are accepted. toPixels scales a percentage against a given
 * available size and reads any other value through CssValueUtils.
 */
package tika.words;

import tika.words.internal.MathUtil;

abstract class AbstractMarginRule extends Property2
{

	protected AbstractMarginRule(String name, boolean percentAllowed)
	{
		super(name, false, ItemSink.ZERO);
		mPercentAllowed = percentAllowed;
	}
    
    static double measureOf(PropertyValue value)
    {
        double marginFs;
        
        // A result equal to -Double.MAX_VALUE means no font size was found, so 0 is returned in
        // its place.
        if ((MathUtil.isEqual((marginFs = CssValueUtils.singleFontSize(value)), -1.7976931348623157E308)))
            return 0;
        
        return marginFs;
    }

    protected static double toPixels(ItemSink value, double availSize)
    {
    	double points = 0;
    	switch (value.getType())
    	{
    	// The cast shows that type 5 is a percentage. For example, 50 with an availSize of 600
    	// gives 300.
    	case 5:
    		points = ((PercentValue)value).getNumericValue() * availSize / 100d;
    		break;
    	default:
    		double pointsTemp;
    		// If getFontSizePt returns -Double.MAX_VALUE, points stays at 0.
    		if ((!MathUtil.isEqual((pointsTemp = CssValueUtils.getFontSizePt(value)), -1.7976931348623157E308)))
    			points = (double)pointsTemp;
    	}
        return points;
    }

    @Override
    protected final boolean matches(ItemSink value)
    {
    	// A value is accepted if it has type 5, is the AUTO keyword, or is admitted by
    	// acceptsPercent under mPercentAllowed.
    	if (   value.getType() == 5
                || value.isKeyword(ItemSink.AUTO)
                || value.acceptsPercent(mPercentAllowed)
                ) 
    		return true;
    	else
    		return false;
    }

    private boolean mPercentAllowed;

}

package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;

/**
     Specifies how the value axis is scaled.
*/
public class AxisScaling implements ExtensionsHolder, Cloneable
{
	/**
	 * Shallow copy; copy() replaces the fields that must not be shared.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException cse)
		{
			throw new IllegalStateException(cse);
		}
	}

    /**
Gets the scale type.
*/

    public int getType()
    {
        return type;
    }

    /**
 Sets the scale type.
*/
    public void setType(int value)
    {
        type = value;
    }

    private int type = tika.words.AxisScaleType.LINEAR;

    /**
 Gets the logarithm base.
*/

    public double getLogBase()
    {
        return logBase;
    }

    /**
 Sets the logarithm base and switches the scale type to logarithmic.
 Valid values: greater than or equal to 2 and less than or equal to 1000.
*/
    public void setLogBase(double value)
    {
        // Checked before anything is assigned, so a value outside 2 to 1000 leaves both base and
        // type unchanged.
        CollectionUtil.checkRange(value, 2.0, 1000.0, "value");

        logBase = value;
        type = tika.words.AxisScaleType.LOGARITHMIC;
    }

    /**
     * Kept when the type is set back to LINEAR.
     */
    private double logBase = 10;

    /**
 Gets the minimum value of the axis.
 Returns AxisBound.DEFAULT when no minimum is set.
 */

    public AxisBound getMinimum()
    {
        // A null field means no bound was set. hasMinimum tells that apart from an explicit
        // DEFAULT; this getter cannot.
        return minimum != null ? minimum : AxisBound.DEFAULT;
    }
    
    /**
 Sets the minimum value of the axis.
 */
    	public void setMinimum(AxisBound value)
    	{
    		CollectionUtil.checkNotNull(value, "value");
    		
    		minimum = value;
    	}
    private AxisBound minimum;

    /**
 Gets the maximum value of the axis.
 Returns AxisBound.DEFAULT when no maximum is set.
 */

    public AxisBound getMaximum()
    {
        return maximum != null ? maximum : AxisBound.DEFAULT;
    }
    
    /**
 Sets the maximum value of the axis.
 */
    public void setMaximum(AxisBound value)
    {
        CollectionUtil.checkNotNull(value, "value");
        
        maximum = value;
    }

    private AxisBound maximum;

    /**
 Returns a collection of extensions belonging to this element.
*/

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ExtensionList<ElementProperties> getExtensions()
    {
    	return extensions;
    }
    
        /**
 Sets the collection of extensions belonging to this element.
*/
    	@Override
    	@ReservedForInternalUse
    	@Deprecated
    	public void setExtensions(ExtensionList<ElementProperties> value)
    	{
    		extensions = value;
    	}
    private ExtensionList<ElementProperties> extensions;

    private AutoNumber crossingPoint = AutoNumber.createAuto(0.0);
    private int orientation = 1;

    /**
     * Same effect as setLogBase, but without the 2 to 1000 range check.
     */
    final void setLogBaseInternal(double value)
    {
    	logBase = value;
    	type = tika.words.AxisScaleType.LOGARITHMIC;
    }
    
    final boolean hasMinimum()
    {
    	return minimum != null;
    }
    
    final boolean hasMaximum()
    {
    	return maximum != null;
    }
    
    final AutoNumber getCrossingPoint()
    {
    	return crossingPoint;
    }
    
    final int getOrientation()
    {
    	return orientation;
    }
    
    final void setOrientation(int value)
    {
    	orientation = value;
    }
    
    final AxisScaling copy()
    {
        // crossingPoint and extensions get their own copies. The minimum and maximum references
        // are shared with the original.
        AxisScaling copyScaling = (AxisScaling)memberwiseClone();
        copyScaling.crossingPoint = crossingPoint.copy();
        copyScaling.extensions = AbstractExtensible.deepCopy(extensions);
        return copyScaling;
    }
}

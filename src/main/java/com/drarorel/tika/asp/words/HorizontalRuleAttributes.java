/*
 * Reads and writes horizontal rule settings as shape attributes by numeric id, boxing values on
 * write and unboxing them on read. The getters assume the attribute is present and of the matching
 * type. Percent is stored as integer tenths.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Typed view over a ShapeAttrSource. Each property lives under a fixed attribute id and is read
 * back with a cast, so the stored object must match the getter's type.
 */
final class HorizontalRuleAttributes
{
    HorizontalRuleAttributes(ShapeAttrSource shapeData)
    {
        this.shapeData = shapeData;
    }
    
    /**
     * Each getter reads the source again, so values set on the source directly are seen.
     */
    final boolean getOn()
    {
        return (boolean)this.fetchAttr(948);
    }
    final void setOn(boolean value)
    { 
        this.storeAttr(948, value);
    }
    final boolean getNoShade()
    {
        return (boolean)this.fetchAttr(947);
    }
    final void setNoShade(boolean value)
    {
        this.storeAttr(947, value);
    }
    final void setFilled(boolean value)
    {
        this.storeAttr(946, value);
    }
    final int getOpacity()
    {
        return (int)this.fetchAttr(916);
    }
    final void setOpacity(int value)
    {
        this.storeAttr(916, value);
    }
    // Stored in tenths of a percent.
    final double getPercent()
    {
        // E.g. a stored 455 reads back as 45.5.
        return (int) this.fetchAttr(915) / 10.0;
    }
    final void setPercentClamped(double value)
    {
    	this.storePercent(value, true);
    }
    final void setPercent(double value)
    {
    	this.storePercent(value, false);
    }
    
    private void storePercent(double value, boolean clamp)
    {
    	// Valid range is 0 to 100. setPercentClamped pins values to the bounds; setPercent passes
    	// clamp off and leaves out-of-range handling to checkRange.
    	double percent;
    	// Example: 120 is stored as 1000, and -5 is stored as 0.
    	if (clamp)
    		percent = Math.min(100.0, Math.max(0.0, value));
    	else
    	{
    		NodeUtils.checkRange(value, 0.0, 0.0, 100.0, 100.0, true, "percent");
    		percent = value;
    	}
    	// Precision past one decimal is truncated: 45.57 is stored as 455.
    	this.storeAttr(915, (int) (percent * 10.0));
    }
    
    private Object fetchAttr(int attrId)
    {
        return this.shapeData.fetchShapeAttr(attrId);
    }
    
    private void storeAttr(int attrId, Object value)
    {
    	this.shapeData.setShapeAttr(attrId, value);
    }
    /**
     * Every read and write goes to this source; the wrapper keeps no values of its own.
     */
    private ShapeAttrSource shapeData;
    /**
     * Static and not final, so changing it affects every instance.
     */
    static Color2 defaultColor = Color2.BLACK;
}

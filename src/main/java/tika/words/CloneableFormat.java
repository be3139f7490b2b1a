/*
 * Base class for format kinds, which are told apart by getKindCode. copy clones the object, then
 * replaces any non-null fill and point formats with the results of their own copy calls.
 */
package tika.words;

abstract class CloneableFormat implements Cloneable
{
	abstract int getKindCode();
	final CloneableFormat copy()
	{
		// Object.clone is shallow, so every other field stays shared with the original.
		CloneableFormat format = (CloneableFormat)memberwiseClone();
		if (pointFormat != null)
		{
			format.pointFormat = pointFormat.copy();
		}
		if (fillFormat != null)
		{
			format.fillFormat = fillFormat.copy();
		}
		
		return format;
	}
	
	final ColorFillBase getFillFormat()
	{
		return fillFormat;
	}
	final void setFillFormat(ColorFillBase value)
	{
		fillFormat = value;
	}
	private ColorFillBase fillFormat;
	final DrawingProps getPointFormat()
	{
		return pointFormat;
	}
	final void setPointFormat(DrawingProps value)
	{
		pointFormat = value;
	}
	private DrawingProps pointFormat;

	private Object memberwiseClone()
	{
		try 
		{
			return clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			throw new IllegalStateException(e);
		}
	}
}

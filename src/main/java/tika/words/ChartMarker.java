/*
 * Wraps a record set whose slots 0, 1 and 2 hold the marker's symbol, size and shape formatting.
 * copy clones the marker and gives the copy its own record set.
 */
package tika.words;

public class ChartMarker implements Cloneable {
	final ChartMarker copy()
	{
		ChartMarker dst = (ChartMarker)memberwiseClone();
		dst.properties = properties.copy();
		return dst;
	}

	public int getSymbol()
	{
		return (Integer)properties.getItem(0);
	}
	public void setSymbol(int value)
	{
		properties.setValue(0, value);
	}

	/** 数据点标志的大小。 */
	public int getSize()
	{
		return (Integer)properties.getItem(1);
	}	
	public void setSize(int value)
	{
		// Accepts 2 through 72 inclusive. For example, 72 is stored, while 1 or 73 throws and
		// leaves the stored size unchanged.
		if (value >= 2 && value <= 72)
		{
			properties.setValue(1, value);
		}
		else
		{
			throw new IllegalArgumentException("Marker size has to be in range from 2 to 72.");
		}
	}

	/**标志的格式设置 */
	final BorderSource getShapeProperties()
	{
		return (BorderSource)properties.getItem(2);
	}

	final RecordSet getProperties()
	{
		return properties;
	}

	final boolean isEmpty()
	{
		return properties.validate();
	}

	private RecordSet properties = new RecordSet();
	
	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

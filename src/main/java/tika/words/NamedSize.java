package tika.words;

/**
 * A name and size pair. A field-by-field clone is a full copy, since the fields are a string and
 * an int.
 */
final class NamedSize implements Cloneable
{
	private String name;
	private int size;
	/**
	 Get a deep copy of this node.
	
	 @return Copied copy of this node.
	*/
	final NamedSize copy()
	{
		NamedSize result = (NamedSize)memberwiseClone();
		return result;
	}
	final String getName()
	{
		return name;
	}
	final void setName(String value)
	{
		name = value;
	}
	final int getSize()
	{
		return size;
	}
	final void setSize(int value)
	{
		size = value;
	}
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

package tika.words;

/**
* Contains information about which records in the data source document should be included in a
* mail merge result.
*/
public class OdsoRecipientData implements Cloneable
{
	/**
	* Creates a deep clone of the current object.
	*/
	public OdsoRecipientData deepClone()
	{
		// This is a shallow copy, so the clone shares the uniqueTag array and changing its bytes
		// affects both.
		return (OdsoRecipientData) this.memberwiseClone();
	}

	/**
	* Indicates whether the current record is included in the mail merge result.
	*/
	public boolean getActive()
	{
		return active;
	}

	/**
	* Indicates whether the current record is included in the mail merge result.
	*/
	public void setActive(boolean value)
	{
		active = value;
	}

	/**
	* Contains the column of the data source that will be used for the recipient matching.
	*/
	public int getColumn()
	{
		return column;
	}

	/**
	* Contains the column of the data source that will be used for the recipient matching.
	*/
	public void setColumn(int value)
	{
		// The value is stored as given with no range check, unlike OdsoFieldMapData.setColumn.
		column = value;
	}

	/**
	* Contains the ID of the recipient.
	*/
	public byte[] getUniqueTag()
	{
		return uniqueTag;
	}

	/**
	* Contains the ID of the recipient.
	*/
	public void setUniqueTag(byte[] value)
	{
		// The array is stored by reference, not copied. It is null until set.
		uniqueTag = value;
	}

	/**
	* Contains the hash value of the recipient.
	*/
	public int getHash()
	{
		return hash;
	}

	/**
	* Contains the hash value of the recipient.
	*/
	public void setHash(int value)
	{
		hash = value;
	}

	/**
	* Backing field for <see cref="Active" />.
	*/
	private boolean active = true;
	/**
	* Backing field for <see cref="Column" />.
	*/
	private int column = 0;
	/**
	* Backing field for <see cref="UniqueTag" />.
	*/
	private byte[] uniqueTag = null;
	/**
	* Backing field for <see cref="Hash" />.
	*/
	private int hash;

	/**
	* Creates a shallow copy of the current object.
	*/
	protected Object memberwiseClone()
	{
		try
		{
			// This cannot fail, because the class implements Cloneable. The checked exception is
			// rethrown unchecked.
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

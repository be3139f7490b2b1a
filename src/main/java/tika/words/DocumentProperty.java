package tika.words;

import java.util.Date;

/**
 * Represents an individual value in the document property collection.
 * An individual value in a document property collection. Value of the property can be read and modified.
 * 
 */
public class  DocumentProperty implements Cloneable
{
	DocumentProperty(String name, Object value)
	{
		tika.words.internal.CollectionUtil.validateArgument(name, "name");
		mName = name;
		setValue(value);
	}
	
	/**
	 * The name of the property.
	 */
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Gets the value of the property.
	 * Control characters of string values are written as "_xHHHH_" escapes.
	 */
	public Object getValue()
	{
		Object val = getRawValue();
		if (val instanceof tika.words.internal.DateTimeValue)
			return ((tika.words.internal.DateTimeValue)val).toDate();
		
		// 4 is the string property type.
		if (getType() == 4)
		{
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < ((String)val).length(); i++)
			{
				char c = ((String)val).charAt(i);
				
				if (c <= '\u0008')
					tika.words.internal.CollectionUtil.appendFormat(builder, "_x{0:X4}_", new Object[]{Integer.valueOf(c)});
				else
					builder.append(c);
			}
			
			val = builder.toString();
		}
		
		return val;
	}
	
	public void setValue(Object value)
	{
		if (value instanceof Date)
			value = tika.words.internal.DateTimeValue.fromDate((Date)value);
		setRawValue(value);
	}
	
	final Object getCachedValue()
	{
		return cachedValue;
	}
	
	final void setCachedValue(Object value)
	{
		cachedValue = value;
	}
	
	final Object getRawValue()
	{
		return cachedValue == null ? value : cachedValue;
	}
	
	final void setRawValue(Object value)
	{
		tika.words.internal.CollectionUtil.checkNotNull(value, "value");
		// 8 marks an unsupported value type.
		if (getTypeOf(value) == 8)
			throw new IllegalArgumentException("The type of the value is not supported for a document property value.");
		this.value = value;
		cachedValue = null;
	}
	
	/**
	 * The type of the value.
	 */
	public int getType()
	{
		return getTypeOf(getRawValue());
	}
	
	/**
	 * The value of the property is linked to the specified named range within the Word document.
	 */
	public String getLinkSource()
	{
		return linkSource;
	}
	
	/**
	 * Indicated whether the property's value is linked to a named range
	 * in the Microsoft Word document.
	 */
	public boolean isLinkToContent()
	{
		return tika.words.internal.StringUtil.isNotEmpty(linkSource);
	}

	final String getLinkSourceRaw()
	{
		return linkSource;
	}
	
	final void setLinkSource(String value)
	{
		tika.words.internal.CollectionUtil.checkNotNull((Object)value, "value");
		linkSource = value;
	}
	
	/**
	 * Returns the string representation of the property's value.
	 */
	@Override public String toString()
	{
		switch (getType())
		{
			case 0: return (Boolean)getRawValue() ? "Y" : "N"; // boolean
			case 1: return ((tika.words.internal.DateTimeValue)getRawValue()).toDisplayString(); // date/time
			case 2: return tika.words.internal.NumberParser.formatDouble((Double)getRawValue()); // double
			default: return getRawValue().toString();
		}
	}
	
	/**
	 * Returns the value of the property as an integer.
	 */
	public int toInt()
	{
		return (Integer)getRawValue();
	}
	
	/**
	 * Returns the value of the property as a floating point number.
	 */
	public double toDouble()
	{
		return (Double)getRawValue();
	}
	
	final tika.words.internal.DateTimeValue getDateValue()
	{
		return (tika.words.internal.DateTimeValue)getRawValue();
	}
	
	/**
	 * Returns the value of the property as a date/time.
	 */
	public Date toDateTime()
	{
		return tika.words.internal.DateTimeValue.toJavaDate(getDateValue());
	}
	
	/**
	 * Returns the value of the property as a boolean.
	 */
	public boolean toBool()
	{
		return (Boolean)getRawValue();
	}
	
	/**
	 * Gets the value of the property as a byte array.
	 */
	public byte []toByteArray()
	{
		return (byte [])getRawValue();
	}
	
	/**
	 * Sets the value of the property as a string.
	 */
	final void setStringValue(String value)
	{
		setRawValue(value);
	}
	
	/**
	 * Sets the value of the property as an integer.
	 */
	final void setIntValue(int value)
	{
		setRawValue(value);
	}
	
	/**
	 * Sets the value of the property as a boolean.
	 */
	final void setBoolValue(boolean value)
	{
		setRawValue(value);
	}
	
	final DocumentProperty cloneProperty()
	{
		return (DocumentProperty)memberwiseClone();
	}
	
	/**
	 * Determines the property type of the specified value.
	 */
	static int getTypeOf(Object value)
	{
		int type;
		if (value instanceof String) type = 4;
		else if (value instanceof Boolean) type = 0;
		else if (value instanceof tika.words.internal.DateTimeValue) type = 1;
		else if (value instanceof Integer || value instanceof Integer) type = 3;
		else if (value instanceof Double) type = 2;
		else if (value instanceof String[]) type = 5;
		else if (value instanceof Object[])     type = 6;
		else if (value instanceof byte[])         type = 7;
		else type = 8;
		return type;
	}
	
	/**
	 * Returns the default value for the specified property type.
	 */
	static Object defaultValueOf(int type)
	{
		switch (type)
		{
			case 4:
				return (String)"";
			case 3:
				return (Integer)0;
			case 2:
				return (double)0;
			case 0:
				return (Boolean)false;
			case 1:
				return tika.words.internal.DateTimeValue.DEFAULT_VALUE;
			case 5:
				return new String[0];
			case 6:
				return new Object[0];
			case 7:
				return tika.words.internal.ArrayUtil.EMPTY_BYTES;
			case 8:
				return (Object)null;
			default:
				throw new IllegalStateException("Unknown property type.");
		}
	}
	
	/**
	 * Name of the property.
	 */
	private String mName;
	
	/**
	 * Value of the property.
	 */
	private Object value;
	
	/**
	 * The named range the property's value is linked to.
	 */
	private String linkSource = "";
	
	/**
	 * When set, used instead of the stored value.
	 */
	private Object cachedValue = null;

	protected Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

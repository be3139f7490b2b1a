package com.drarorel.tika.asp.words;

import java.util.Date;

/**
 * Represents a single document property.
 */
public class DocumentProperty implements Cloneable
{
    /// <summary>
    /// For internal use only.
    /// </summary>
    DocumentProperty(String name, Object value)
    {
        // Null or empty names are rejected, and the name cannot change afterwards.
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNullOrEmpty(name, "name");

        this.name = name;
        // Runs through date conversion and the type check, so null or unsupported values throw
        // here.
        setValue(value);
    }

    /**
     * Gets the name of the property.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the value of the property.
     */
    public Object getValue()
    {
        Object valueObject = getRawValue();

        // Dates are held internally as DateValue and handed back as Date.
        if (valueObject instanceof com.drarorel.tika.asp.words.internal.DateValue)
        {
            com.drarorel.tika.asp.words.internal.DateValue dateValue = (com.drarorel.tika.asp.words.internal.DateValue) valueObject;
            return dateValue.getDate();
        }

        // Escape the control characters 0x00 - 0x08 of string values
        if (getType() == 4)
        {
            // Characters 0x00 to 0x08 become four upper-case hex digits. Character 0x07 becomes
            // "_x0007_", while a tab (0x09) is kept as is.
            StringBuilder sb = new StringBuilder();
            for (int charOfs = 0; charOfs < ((String) valueObject).length(); charOfs++)
            {
                char c = ((String) valueObject).charAt(charOfs);
                if (c > 0x08)
                    sb.append(c);
                else
                    com.drarorel.tika.asp.words.internal.NodeUtils.appendFormat(sb, "_x{0:X4}_", new Object[]{Integer.valueOf((int)c)});
            }

            valueObject = sb.toString();
        }

        return valueObject;
    }
    /**
     * Sets the value of the property.
     */
    public void setValue(Object value)
    {
        // Dates are stored as DateValue, so getType reports code 1 for them.
        if (value instanceof Date)
            value = com.drarorel.tika.asp.words.internal.DateValue.fromDate((Date)value);

        setRawValue(value);
    }

    /**
     * Value of the property used only by internal methods. May have a different type than
     * value of public types. Once external property value is changed this field is reset.
     */
    final Object getCachedValue() { return cachedValue; }
    final void setCachedValue(Object value) { cachedValue = value; }

    /**
     * Gets the cached value if set, otherwise the original value of the property.
     */
    final Object getRawValue()
    {
        // A non-null cache takes precedence over the stored value.
        if (cachedValue == null)
            return value;
        else
            return cachedValue;
    }

    final void setRawValue(Object value)
    {
        // Null values are rejected.
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

        // 8 means the type is not supported.
        if (getTypeOf(value) == 8)
            throw new IllegalArgumentException("The type of the value is not supported for a document property value.");

        this.value = value;
        // Clearing the cache keeps a stale internal value from hiding the new one.
        cachedValue = null;
    }

    /**
     * Gets the type of value that the property holds.
     */
    public int getType() { return getTypeOf(getRawValue());	}

    /**
     * Reference link to the target of this property.
     */
    public String getLinkSource() { return linkSource; }

    /**
     * True if the property has a link source.
     */
    public boolean isLinkToContent()
    { 
        return com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(linkSource);
    }

    final String getLinkSourceInternal() { return linkSource; }
    final void setLinkSourceInternal(String value)
    {
        // Rejecting null keeps linkSource non-null, so isLinkToContent can rely on it.
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
        linkSource = value;
    }

    /**
     * Returns the string representation of the value of this property.
     */
    @Override
    public String toString()
    {
        switch (getType())
        {
            case 0: // boolean
                // Booleans print as "Y" or "N".
                return ((Boolean)getRawValue()) ? "Y" : "N";
            case 1: // date
                return ((com.drarorel.tika.asp.words.internal.DateValue)getRawValue()).toString();
            case 2: // double
                return com.drarorel.tika.asp.words.internal.IntParser.formatDouble((Double)getRawValue());
            default:
                return getRawValue().toString();
        }
    }

    /**
     * Returns the value of this property in an int.
     */
    public int toInt() { return (Integer)getRawValue(); }

    /**
     * Returns the value of this property in an double.
     */
    public double toDouble() { return (Double)getRawValue(); }

    /**
     * Returns the underlying internal DateTime value of this property.
     */
    final com.drarorel.tika.asp.words.internal.DateValue getInternalDateTime() { return (com.drarorel.tika.asp.words.internal.DateValue)getRawValue(); }

    /**
     * Returns the value of this property as a DateTime.
     */
    public Date toDateTime()
    {
        return com.drarorel.tika.asp.words.internal.DateValue.toDate((com.drarorel.tika.asp.words.internal.DateValue)getRawValue());
    }

    /**
     * Returns the value of this property in a boolean.
     */
    public boolean toBool() { return (Boolean)getRawValue(); }

    /**
     * Returns the value of this property in a byte[].
     */
    public byte[] toByteArray() { return (byte[])getRawValue();	}

    /**
     * (Internal method, do not use)
     * Sets the value of the property as a string.
     */
    final void setStringValue(String value) { setRawValue(value); }

    /**
     * (Internal method, do not use)
     * Sets the value of the property as an integer.
     */
    final void setIntValue(int value) { setRawValue(value); }

    /**
     * (Internal method, do not use)
     * Sets the value of the property as a boolean.
     */
    final void setBooleanValue(boolean value) { setRawValue(value); }

    /**
     * (Internal method, do not use)
     * Creates a copy of the property.
     */
    final DocumentProperty cloneProperty()
    {
        // The copy is shallow, so the value, the cache and any arrays are shared with the
        // original.
        return (DocumentProperty) this.memberwiseClone();
    }

    // Maps a value to its property type code; 8 means unsupported.
    static int getTypeOf(Object value)
    {
        // String is tested before Object[], and String[] before Object[], because a String[] is
        // also an Object[]. Reordering would change the codes.
        if (value instanceof String)
            return 4;
        else if (value instanceof Boolean)
            return 0;
        else if (value instanceof com.drarorel.tika.asp.words.internal.DateValue)
            return 1;
        else if (value instanceof Integer ||
                 value instanceof Integer)
            return 3;
        else if (value instanceof Double)
            return 2;
        else if (value instanceof String[])
            return 5;
        else if (value instanceof Object[])
            return 6;
        else if (value instanceof byte[])
            return 7;
        else
            return 8;
    }

    // Returns the default value for a property type code.
    static Object createDefaultValue(int type)
    {
        // Code 8 yields null. Codes outside 0 to 8 throw.
        switch (type)
        {
            case 0:
                return Boolean.FALSE;

            case 1:
                return com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE;

            case 2:
                return 0.0;

            case 3:
                return 0;

            case 4:
                return "";

            case 5:
                return new String[0];

            case 6:
                return new Object[0];

            case 7:
            	// Returns a shared static empty array.
            	return com.drarorel.tika.asp.words.internal.ArrayUtils.EMPTY_BYTE_ARRAY;

            case 8:
                return null;

            default:
                throw new IllegalStateException("Unknown property type.");
        }
    }

    private String name;
    /// <summary>
    /// Value of the property; date values are kept as DateValue objects.
    /// </summary>
    private Object value;

    /**
     * An empty default makes isLinkToContent false until a source is set.
     */
    private String linkSource = "";
    /**
     * Null means no cached value.
     */
    private Object cachedValue = null;

    ///<summary>
    /// Shallow copy of this object.
    ///</summary>
	protected Object memberwiseClone() {
		// The class implements Cloneable, so clone does not throw here. The catch only satisfies
		// the checked exception.
		try
		{
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

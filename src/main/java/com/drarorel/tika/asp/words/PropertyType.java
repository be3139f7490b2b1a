package com.drarorel.tika.asp.words;

/**
 * Specifies the type of the custom document property.
 *
 */
public final class PropertyType
{
	/**
	 * The property type is <c>bool</c> (<c>bool</c>).
	 */
	public static final int BOOLEAN = 0;

	/**
	 * The property type is date/time value (<c>System.DateTime</c>).
	 */
	public static final int DATE_TIME = 1;

	/**
	 * The property type is 64-bit floating-point number (<c>double</c>).
	 */
	public static final int DOUBLE = 2;

	/**
	 * The property type is number (<c>int</c>).
	 */
	public static final int NUMBER = 3;

	/**
	 * The property type is text, that is, string of characters (<c>System.String</c>).
	 */
	public static final int STRING = 4;

	/**
	 * The property type is an array of text strings (<c>System.String[]</c>).
	 */
	public static final int STRING_ARRAY = 5;

	/**
	 * The property type is an array of arbitrary objects (<c>System.Object[]</c>).
	 */
	public static final int OBJECT_ARRAY = 6;

	/**
	 * The property type is arbitrary binary data (<c>byte[]</c>).
	 */
	public static final int BYTE_ARRAY = 7;

	/**
	 * The property type is not mentioned explicitly in <see cref="PropertyType"/> enumeration.
	 */
	public static final int OTHER = 8;

	/**
	 * Values run from 0 to 8 with no gaps, so this is the largest value plus one.
	 */
	public static final int length = 9;

	private PropertyType()
	{
	}

	/**
	 * Returns the constant's name as declared. Unknown values return a message string instead of
	 * throwing.
	 */
	public static String getName(int propertyType)
	{
		switch (propertyType)
		{
			case PropertyType.BOOLEAN:
				return "BOOLEAN";
			case PropertyType.DATE_TIME:
				return "DATE_TIME";
			case PropertyType.DOUBLE:
				return "DOUBLE";
			case PropertyType.NUMBER:
				return "NUMBER";
			case PropertyType.STRING:
				return "STRING";
			case PropertyType.STRING_ARRAY:
				return "STRING_ARRAY";
			case PropertyType.OBJECT_ARRAY:
				return "OBJECT_ARRAY";
			case PropertyType.BYTE_ARRAY:
				return "BYTE_ARRAY";
			case PropertyType.OTHER:
				return "OTHER";
			default:
				 return "Unknown PropertyType value.";
		}
	}

	/**
	 * Returns the mixed-case display form, such as "DateTime". fromName does not accept these
	 * strings.
	 */
	public static String toString(int propertyType)
	{
		switch (propertyType)
		{
			case PropertyType.BOOLEAN:
				return "Boolean";
			case PropertyType.DATE_TIME:
				return "DateTime";
			case PropertyType.DOUBLE:
				return "Double";
			case PropertyType.NUMBER:
				return "Number";
			case PropertyType.STRING:
				return "String";
			case PropertyType.STRING_ARRAY:
				return "StringArray";
			case PropertyType.OBJECT_ARRAY:
				return "ObjectArray";
			case PropertyType.BYTE_ARRAY:
				return "ByteArray";
			case PropertyType.OTHER:
				return "Other";
			default:
				 return "Unknown PropertyType value.";
		}
	}

	/**
	 * Exact, case-sensitive match on the getName form only. Null or display names such as "String"
	 * throw IllegalArgumentException.
	 */
	public static int fromName(String propertyTypeName)
	{
		if ("BOOLEAN".equals(propertyTypeName)) return PropertyType.BOOLEAN;
		if ("DATE_TIME".equals(propertyTypeName)) return PropertyType.DATE_TIME;
		if ("DOUBLE".equals(propertyTypeName)) return PropertyType.DOUBLE;
		if ("NUMBER".equals(propertyTypeName)) return PropertyType.NUMBER;
		if ("STRING".equals(propertyTypeName)) return PropertyType.STRING;
		if ("STRING_ARRAY".equals(propertyTypeName)) return PropertyType.STRING_ARRAY;
		if ("OBJECT_ARRAY".equals(propertyTypeName)) return PropertyType.OBJECT_ARRAY;
		if ("BYTE_ARRAY".equals(propertyTypeName)) return PropertyType.BYTE_ARRAY;
		if ("OTHER".equals(propertyTypeName)) return PropertyType.OTHER;
		throw new IllegalArgumentException("Unknown PropertyType name.");
	}

	/**
	 * A new array on each call, in ascending value order; its length matches the length constant.
	 */
	public static int[] getValues()
	{
		int[] values = new int[]
		{
			PropertyType.BOOLEAN,
			PropertyType.DATE_TIME,
			PropertyType.DOUBLE,
			PropertyType.NUMBER,
			PropertyType.STRING,
			PropertyType.STRING_ARRAY,
			PropertyType.OBJECT_ARRAY,
			PropertyType.BYTE_ARRAY,
			PropertyType.OTHER,
	    };
		return values;
	}
}

package com.drarorel.tika.asp.words;

/**
 * Specifies an ODSO (OpenDataSourceObject) field mapping type.
 */

public final class OdsoFieldMappingType {
	/**
	 * A field mapping where a mail merge field maps to a data source column.
	 */
	public final static int COLUMN = 0;
	/** Same value as NULL. */
	public final static int DEFAULT = 1;
	/**
	 * A field mapping where a mail merge field maps to a blank (empty) value.
	 */
	public final static int NULL = 1;

	/**
	 * Counts the three names, not distinct values: NULL and DEFAULT share the value 1.
	 */
	public final static int length = 3;

	private OdsoFieldMappingType() {
	}

	public static String getName(int odsoFieldMappingType) {
		switch (odsoFieldMappingType) {
		case 0:
			return "COLUMN";
		case 1:
			return "NULL | DEFAULT";
		default:
			// An unknown value gives this text instead of an exception.
			return "Unknown OdsoFieldMappingType value.";
		}
	}

	public static String toString(int odsoFieldMappingType) {
		switch (odsoFieldMappingType) {
		case 0:
			return "Column";
		case 1:
			return "Null | Default";
		default:
			return "Unknown OdsoFieldMappingType value.";
		}
	}

	public static int fromName(String odsoFieldMappingTypeName) {
		if ("COLUMN".equals(odsoFieldMappingTypeName))
			return 0;
		// NULL and DEFAULT both parse to 1. The combined text that getName returns for 1 is not
		// accepted here.
		if ("NULL".equals(odsoFieldMappingTypeName))
			return 1;
		if ("DEFAULT".equals(odsoFieldMappingTypeName))
			return 1;
		throw new IllegalArgumentException("Unknown OdsoFieldMappingType name.");
	}

	public static int[] getValues() {
		// The value 1 appears twice, once for each alias.
		return new int[] { 0, 1, 1 };
	}
}

package com.drarorel.tika.asp.words;

/**
 * Specifies the measure unit used when saving a document in the ODT format.
 */

public final class OdtSaveMeasureUnit {
	/** Interpret units of measure as centimeters. */
	public final static int CENTIMETERS = 0;
	/** Interpret units of measure as inches. */
	public final static int INCHES = 1;

	/**
	 * The number of defined values, matching the entries in getValues.
	 */
	public final static int length = 2;

	private OdtSaveMeasureUnit() {
	}

	public static String getName(int odtSaveMeasureUnit) {
		switch (odtSaveMeasureUnit) {
		case 0:
			return "CENTIMETERS";
		case 1:
			return "INCHES";
		default:
			// An unknown value gives this text instead of an exception.
			return "Unknown OdtSaveMeasureUnit value.";
		}
	}

	public static String toString(int odtSaveMeasureUnit) {
		switch (odtSaveMeasureUnit) {
		case 0:
			return "Centimeters";
		case 1:
			return "Inches";
		default:
			return "Unknown OdtSaveMeasureUnit value.";
		}
	}

	public static int fromName(String odtSaveMeasureUnitName) {
		// Matching is case-sensitive. It takes the upper-case names from getName, not the
		// mixed-case text from toString.
		if ("CENTIMETERS".equals(odtSaveMeasureUnitName))
			return 0;
		if ("INCHES".equals(odtSaveMeasureUnitName))
			return 1;
		throw new IllegalArgumentException("Unknown OdtSaveMeasureUnit name.");
	}

	public static int[] getValues() {
		return new int[] { 0, 1 };
	}
}

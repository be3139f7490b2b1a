/*
 * Maps a TIFF field type code from 1 to 13 to its size in bytes.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Helper class for getting the size of TIFF data types.
 */
final class TiffDataTypes
{
	/**
	 * Codes outside 1-13 throw; the others index the table directly, so type 5 gives 8.
	 */
	public static int getTypeSize(int tiffType)
	{
		if (tiffType <= 0 || tiffType > 13)
			throw new IllegalArgumentException("dataType out of range! " + tiffType);
			else
				return typeSizes[tiffType];
	}

	// An array mapping the values defined for TIFF data types
	// to their length in bytes.
	private final static int[] typeSizes = {
		0,  // unused
		1,  // byte
		1,  // ascii
		2,  // short
		4,  // long
		8,  // rational
		1,  // signed byte
		1,  // undefined
		2,  // signed short
		4,  // signed long
		8,  // signed rational
		4,  // float
		8,  // double
		4,  // ifd
	};
}

package com.drarorel.tika.asp.words;

/**
 * Specifies the type of compression to use on the resulting TIFF image.
 */
public final class TiffCompression
{
	private TiffCompression()
	{
	}

	/**
	 * Do not use compression when saving TIFF image.
	 */
	public static final int NONE = 0;
	/**
	 * Use the RLE compression scheme.
	 */
	public static final int RLE = 1;
	/**
	 * Use the LZW compression scheme.
	 */
	public static final int LZW = 2;
	/**
	 * Use the CCITT G3 compression scheme.
	 */
	public static final int CCITT_3 = 3;
	/**
	 * Use the CCITT G4 compression scheme.
	 */
	public static final int CCITT_4 = 4;

	/**
	 * Counts the values, which run 0 to length minus 1 with no gaps, as getValues returns them.
	 */
	public static final int length = 5;

	public static String getName(int tiffCompression)
	{
		// Returns the constant's identifier; fromName accepts exactly these strings, so both must
		// change together.
		switch (tiffCompression)
		{
			case NONE:
				return "NONE";
			case RLE:
				return "RLE";
			case LZW:
				return "LZW";
			case CCITT_3:
				return "CCITT_3";
			case CCITT_4:
				return "CCITT_4";
			default:
				// An unknown value gets this text instead of an exception.
				return "Unknown TiffCompression value.";
		}
	}

	public static String toString(int tiffCompression)
	{
		// These display names differ from getName and are not accepted by fromName.
		switch (tiffCompression)
		{
			case NONE:
				return "None";
			case RLE:
				return "Rle";
			case LZW:
				return "Lzw";
			case CCITT_3:
				return "Ccitt3";
			case CCITT_4:
				return "Ccitt4";
			default:
				return "Unknown TiffCompression value.";
		}
	}

	public static int fromName(String tiffCompressionName)
	{
		// Matching is case-sensitive; null or any other text throws IllegalArgumentException.
		if ("NONE".equals(tiffCompressionName)) return NONE;
		if ("RLE".equals(tiffCompressionName)) return RLE;
		if ("LZW".equals(tiffCompressionName)) return LZW;
		if ("CCITT_3".equals(tiffCompressionName)) return CCITT_3;
		if ("CCITT_4".equals(tiffCompressionName)) return CCITT_4;
		throw new IllegalArgumentException("Unknown TiffCompression name.");
	}

	public static int[] getValues()
	{
		// A new array on each call, so callers may change it.
		int[] tmp = { NONE, RLE, LZW, CCITT_3, CCITT_4 };
		return tmp;
	}
}

/*
 * Represents image kinds as int constants 0 through 7 in a class that cannot be instantiated, with
 * static helpers that convert between values and text. getName and fromName are inverses over the
 * upper-case constant names, while toString gives a mixed-case label that fromName does not
 * accept.
 */
package com.drarorel.tika.asp.words;

/** The type of the image. */
public final class ImageType
{
	/** No image. */
	public final static int NO_IMAGE = 0;

	/** Unknown type of image. */
	public final static int UNKNOWN = 1;

	/** EMF image. */
	public final static int EMF = 2;

	/** WMF image. */
	public final static int WMF = 3;

	/** PICT image.*/
	public final static int PICT = 4;

	/** JPEG image.*/
	public final static int JPEG = 5;

	/** PNG image.*/
	public final static int PNG = 6;

	/** BMP image. */
	public final static int BMP = 7;

	/** Represents the number of items of this enumeration.   */
	public final static int length = 8;

	private ImageType()
	{
	}

	public static String getName(int imageType)
	{
		switch (imageType)
		{
			case NO_IMAGE:
				return "NO_IMAGE";
			case UNKNOWN:
				return "UNKNOWN";
			case EMF:
				return "EMF";
			case WMF:
				return "WMF";
			case PICT:
				return "PICT";
			case JPEG:
				return "JPEG";
			case PNG:
				return "PNG";
			case BMP:
				return "BMP";
			default:
				// Any value outside 0 to 7 returns this text instead of throwing, so only fromName
				// rejects bad input.
				return "Unknown ImageType value.";
		}
	}

	public static String toString(int imageType)
	{
		switch (imageType)
		{
			case NO_IMAGE:
				return "NoImage";
			case UNKNOWN:
				return "Unknown";
			case EMF:
				return "Emf";
			case WMF:
				return "Wmf";
			case PICT:
				return "Pict";
			case JPEG:
				return "Jpeg";
			case PNG:
				return "Png";
			case BMP:
				return "Bmp";
			default:
				return "Unknown ImageType value.";
		}
	}

	public static int fromName(String imageTypeName)
	{
		if ("NO_IMAGE".equals(imageTypeName))
			return NO_IMAGE;
		if ("UNKNOWN".equals(imageTypeName))
			return UNKNOWN;
		if ("EMF".equals(imageTypeName))
			return EMF;
		if ("WMF".equals(imageTypeName))
			return WMF;
		if ("PICT".equals(imageTypeName))
			return PICT;
		if ("JPEG".equals(imageTypeName))
			return JPEG;
		if ("PNG".equals(imageTypeName))
			return PNG;
		if ("BMP".equals(imageTypeName))
			return BMP;

		// Matching is exact and case-sensitive, so a null name or a toString label such as "Png"
		// reaches this throw.
		throw new IllegalArgumentException("Unknown ImageType name.");
	}

	public static int[] getValues()
	{
		// A new array is built on each call, in value order, with length entries, so changing it
		// does not affect later calls.
		return new int[] { NO_IMAGE, UNKNOWN, EMF, WMF, PICT, JPEG, PNG, BMP };
	}
}

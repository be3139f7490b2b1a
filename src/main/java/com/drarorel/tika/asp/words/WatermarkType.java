package com.drarorel.tika.asp.words;

/**
 * Specifies the style of watermark.
 */
public final class WatermarkType
{
    /**
     * The document contains a text watermark.
     */
    public static final int TEXT = 0;
    /**
     * The document contains an image watermark.
     */
    public static final int IMAGE = 1;
    /**
     * There is no watermark in the document.
     */
    public static final int NONE = 2;
    /**
     * Contains number of values defined in this enumeration.
     */
    public static final int length = 3;
    /**
     * Hidden constructor for static class.
     */
    private WatermarkType()
    {
    }

    /**
     * NONE is 2, not 0, so an int left at its default of 0 reads as TEXT.
     */
    public static String getName(int watermarkType)
    {
		switch (watermarkType)
		{
			case TEXT:
			return "TEXT";
			case IMAGE:
			return "IMAGE";
			case NONE:
			return "NONE";
		}
		return "Unknown WatermarkType value.";
    }

    public static String toString(int watermarkType)
    {
		switch (watermarkType)
		{
			case TEXT:
			return "Text";
			case IMAGE:
			return "Image";
			case NONE:
			return "None";
		}
		return "Unknown WatermarkType value.";
    }

    /**
     * Case-sensitive. Null or an unmatched name throws IllegalArgumentException.
     */
    public static int fromName(String watermarkTypeName)
    {
		if ("TEXT".equals(watermarkTypeName))
			return TEXT;
		if ("IMAGE".equals(watermarkTypeName))
			return IMAGE;
		if ("NONE".equals(watermarkTypeName))
			return NONE;
		throw new IllegalArgumentException("Unknown WatermarkType name.");
    }

    /**
     * Builds a new array on each call.
     */
    public static int[] getValues()
    {
		return new int []{ TEXT, IMAGE, NONE };
    }

}

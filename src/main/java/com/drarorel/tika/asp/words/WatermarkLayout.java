/*
 * Defines int constants for a text watermark's layout, with name conversions. getName gives the
 * constant's name, toString a readable form, fromName the reverse of getName, and getValues every
 * value. Watermark passes the layout straight to Shape.setRotation and tests for 315 when fitting
 * text, so the numbers themselves matter.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the layout of a text watermark.
 */
public final class WatermarkLayout
{
    /**
     * Horizontal watermark.
     */
    public static final int HORIZONTAL = 0;
    /**
     * Diagonal watermark.
     */
    public static final int DIAGONAL = 315;
    /**
     * Contains number of values defined in this enumeration.
     */
    public static final int length = 2;
    /**
     * Hidden constructor for static class.
     */
    private WatermarkLayout()
    {
    }

    public static String getName(int watermarkLayout)
    {
		switch (watermarkLayout)
		{
			case HORIZONTAL:
			return "HORIZONTAL";
			case DIAGONAL:
			return "DIAGONAL";
		}
		// An unmatched value returns this message instead of throwing.
		return "Unknown WatermarkLayout value.";
    }

    public static String toString(int watermarkLayout)
    {
		switch (watermarkLayout)
		{
			case HORIZONTAL:
			return "Horizontal";
			case DIAGONAL:
			return "Diagonal";
		}
		return "Unknown WatermarkLayout value.";
    }

    /**
     * Matching is case-sensitive. "horizontal" or null falls through and throws
     * IllegalArgumentException.
     */
    public static int fromName(String watermarkLayoutName)
    {
		if ("HORIZONTAL".equals(watermarkLayoutName))
			return HORIZONTAL;
		if ("DIAGONAL".equals(watermarkLayoutName))
			return DIAGONAL;
		throw new IllegalArgumentException("Unknown WatermarkLayout name.");
    }

    public static int[] getValues()
    {
		// A new array is built on each call, so callers may change it freely.
		return new int []{ HORIZONTAL, DIAGONAL };
    }

}

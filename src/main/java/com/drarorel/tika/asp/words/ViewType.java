/*
 * Integer codes for view types, with lookups between codes and names. NONE and READING share the
 * code 0, and code 2 has no constant, so getName(2) returns the unknown-value message.
 */
package com.drarorel.tika.asp.words;

public final class ViewType
{
	private ViewType()
	{
	}

	public static final int NONE = 0x00;
	/**
	 * READING is an alias of NONE, so the switches below have a single case for 0.
	 */
	public static final int READING = 0x00;
	public static final int PAGE_LAYOUT = 0x01;
	public static final int OUTLINE = 0x03;
	public static final int NORMAL = 0x04;
	public static final int WEB = 0x05;

	/**
	 * The count of 6 includes the READING alias, so only five distinct values exist.
	 */
	public static final int length = 6;

	public static String getName(int viewType)
	{
		switch (viewType)
		{
			case NONE:
				return "NONE | READING";
			case PAGE_LAYOUT:
				return "PAGE_LAYOUT";
			case OUTLINE:
				return "OUTLINE";
			case NORMAL:
				return "NORMAL";
			case WEB:
				return "WEB";
			default:
				return "Unknown ViewType value.";
		}
	}

	public static String toString(int viewType)
	{
		switch (viewType)
		{
			case NONE:
				return "None | Reading";
			case PAGE_LAYOUT:
				return "PageLayout";
			case OUTLINE:
				return "Outline";
			case NORMAL:
				return "Normal";
			case WEB:
				return "Web";
			default:
				return "Unknown ViewType value.";
		}
	}

	public static int fromName(String viewTypeName) throws IllegalArgumentException
	{
		if ("NONE".equals(viewTypeName))
			return NONE;
		if ("READING".equals(viewTypeName))
			return READING;
		if ("PAGE_LAYOUT".equals(viewTypeName))
			return PAGE_LAYOUT;
		if ("OUTLINE".equals(viewTypeName))
			return OUTLINE;
		if ("NORMAL".equals(viewTypeName))
			return NORMAL;
		if ("WEB".equals(viewTypeName))
			return WEB;
		throw new IllegalArgumentException("Unknown ViewType name.");
	}

	public static int[] getValues()
	{
			// The array holds 0 twice, once for NONE and once for READING.
			return new int[] {NONE, READING, PAGE_LAYOUT, OUTLINE, NORMAL, WEB};
	}
}

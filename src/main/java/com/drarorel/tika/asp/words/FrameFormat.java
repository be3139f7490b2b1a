/*
 * Reads frame settings of a paragraph from its attribute source by numeric key. Distances and
 * positions are converted by dividing the stored integer by 20.0. checkFrame decides whether any
 * setting differs from the values it treats as neutral.
 */
package com.drarorel.tika.asp.words;

public class FrameFormat
{
	FrameFormat(ParaAttrSource parent)
	{
		source = parent;
	}

	public int getHeightRule()
	{
		// Height is an IntPairAttr holding both the rule kind and the raw height, so the same key
		// serves getHeightRule and getHeight.
		return ((IntPairAttr) source.fetchParaAttr(1430)).getKind();
	}

	public double getHeight()
	{
		// The raw value is divided by 20.0; for example, 1440 gives 72.0.
		return (((IntPairAttr) source.fetchParaAttr(1430)).getValue() / 20.0);
	}

	public double getHorizontalDistanceFromText()
	{
		return ((Integer) source.fetchParaAttr(1500)) / 20.0;
	}

	public double getHorizontalPosition()
	{
		return (((Integer) source.fetchParaAttr(1292)).intValue() / 20.0);
	}

	public int getRelativeHorizontalPosition()
	{
		return (int) source.fetchParaAttr(1320);
	}

	public int getRelativeVerticalPosition()
	{
		return (int) source.fetchParaAttr(1330);
	}

	public double getVerticalDistanceFromText()
	{
		return ((int) source.fetchParaAttr(1490)) / 20.0;
	}

	public double getVerticalPosition()
	{
		return (((int) source.fetchParaAttr(1302)) / 20.0);
	}

	public double getWidth()
	{
		return (((int) source.fetchParaAttr(1310)) / 20.0);
	}

	public int getVerticalAlignment()
	{
		return (int) source.fetchParaAttr(1300);
	}

	public int getHorizontalAlignment()
	{
		return ((int) source.fetchParaAttr(1290));
	}

	public boolean isFrame()
	{
		return checkFrame(source);
	}

	/**
	 * Returns true as soon as a horizontal or vertical setting is non-neutral, the height or width
	 * is positive, or either key 1340 or 1440 is non-zero. With x position 0, x alignment 0, x
	 * relative position 2, y position 0, y alignment 0, y relative position 0, zero height and
	 * width, and both of those keys 0, it returns false.
	 */
	static boolean checkFrame(ParaAttrSource source)
	{
		if (hasHorizontalSettings(source) || hasVerticalSettings(source))
			return true;

		if (((IntPairAttr) source.fetchParaAttr(1430)).getValue() > 0)
			return true;

		if (((int) source.fetchParaAttr(1310)) > 0)
			return true;

		int left = ((int) source.fetchParaAttr(1340));
		int right = ((int) source.fetchParaAttr(1440));
		if (left == 0 && right == 0)
			return false;

		return true;
	}

	private static boolean hasHorizontalSettings(ParaAttrSource source)
	{
		// X Position.
		if (((Integer) source.fetchParaAttr(1292)) > 0)
			return true;

		// X Alignment.
		int xAlign = ((Integer) source.fetchParaAttr(1290));
		// Alignments 0 and 1 both count as neutral.
		if (xAlign != 0 && xAlign != 1)
			return true;

		//X RelPos
		int xRelPos = ((Integer) source.fetchParaAttr(1320));
		// Unlike the vertical check, 2 is the only neutral relative position here.
		if (xRelPos != 2)
			return true;

		return false;
	}

	private static boolean hasVerticalSettings(ParaAttrSource source)
	{
		// Y Position.
		if (((int) source.fetchParaAttr(1302)) > 0)
			return true;

		//Y Alignment.
		int yAlign = ((int) source.fetchParaAttr(1300));
		// Vertical alignment treats 0 and -1 as neutral.
		if (yAlign != 0 && yAlign != -1)
			return true;

		//Y RelPos
		int yRelPos = ((int) source.fetchParaAttr(1330));
		// Relative positions 0 and 1 are treated as neutral.
		if (yRelPos != 0 && yRelPos != 1)
			return true;

		return false;
	}

	private ParaAttrSource source;
}

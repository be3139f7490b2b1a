/*
 * Holds the layout properties of a table row: indent, padding, auto-fit, heading flag,
 * description, split flag, frame, preferred width and grid column widths. Every setter first calls
 * checkNotFrozen, and equals compares the same ten fields that addHashFields feeds into the hash.
 * deduplicate interns instances in the owner's rowFormatPool, so equal unfrozen formats share one
 * object. Field defaults come from PropertyCollection default attributes, and all rows without a
 * frame of their own share one static default frame.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class LayoutTableFormat
	extends PropertiesBase
{
	/**
	 * Null means no grid; getColumnsCount then reports 0.
	 */
	private int[] gridColumns;

	LayoutTableFormat(LayoutPropertyPools docContext2)
	{
		super(docContext2);
	}

	@Override
	public final boolean equals(Object other)
	{
		if (other == this)
			return true;
		// The fields compared below must match those added in addHashFields, or equal objects
		// could hash differently.
		if (!isEquivalent(other))
			return false;
		LayoutTableFormat r2 = (LayoutTableFormat) other;
		return (leftIndent == r2.leftIndent) 
				&& (allowAutoFit == r2.allowAutoFit)
				&& (headingRow == r2.headingRow) 
				&& MessageFormatter.areEqual(description, r2.description) 
				&& (cantSplit == r2.cantSplit)
				&& (topPadding == r2.topPadding) 
				&& (bottomPadding == r2.bottomPadding) 
				&& NodeUtils.objectsEqual(frame, r2.frame) 
				&& NodeUtils.objectsEqual(preferredWidth, r2.preferredWidth) 
				&& com.drarorel.tika.asp.words.internal.ArrayUtils.areEqual(gridColumns, r2.gridColumns);
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode();
	}

	@Override
	protected final void addHashFields()
	{
		addHashInt(leftIndent);
		addHashBoolean(allowAutoFit);
		addHashBoolean(headingRow);
		addHashObject(description);
		addHashBoolean(cantSplit);
		addHashInt(topPadding);
		addHashInt(bottomPadding);
		addHashObject(frame);
		addHashObject(preferredWidth);
		// Adding a field means adding it here and in equals together.
		addIntListHash(gridColumns);
	}

	final int getLeftIndent()
	{
		return leftIndent;
	}

	final void setLeftIndent(int value)
	{
		checkNotFrozen();
		leftIndent = value;
	}

	final int getColumnsCount()
	{
		return (null == gridColumns) ? 0 : gridColumns.length;
	}

	final int[] getGridColumns()
	{
		// The stored array itself is returned, so writes into it bypass the frozen check.
		return gridColumns;
	}

	final void setGridColumns(int[] value)
	{
		checkNotFrozen();
		gridColumns = value;
	}

	final boolean isAllowAutoFit()
	{
		return allowAutoFit;
	}

	final void setAllowAutoFit(boolean value)
	{
		checkNotFrozen();
		allowAutoFit = value;
	}

	final boolean isHeadingRow()
	{
		return headingRow;
	}

	final void setHeadingRow(boolean value)
	{
		checkNotFrozen();
		headingRow = value;
	}

	final PreferredWidth getPreferredWidth()
	{
		return preferredWidth;
	}

	final void setPreferredWidth(PreferredWidth value)
	{
		checkNotFrozen();
		preferredWidth = value;
	}

	final int getTopPadding()
	{
		return topPadding;
	}

	final void setTopPadding(int value)
	{
		checkNotFrozen();
		topPadding = value;
	}

	final int getBottomPadding()
	{
		return bottomPadding;
	}

	final void setBottomPadding(int value)
	{
		checkNotFrozen();
		bottomPadding = value;
	}

	/**
	 * True for a row of a floating (positioned) table: the row has a frame of its own instead of
	 * the shared default frame.
	 */
	final boolean isFloating()
	{
		// The test is by identity, so a separate frame holding the same values as defaultFrame
		// still counts as floating.
		return frame != null && frame != defaultFrame;
	}

	final FloatingShapeProperties getFrame()
	{
		return frame;
	}

	final void setFrame(FloatingShapeProperties value)
	{
		checkNotFrozen();
		frame = value;
	}

	/**
	 * Builds a new frame for this owner from the current frame, so values set on this row's frame
	 * are carried over.
	 */
	final FloatingShapeProperties cloneFrame()
	{
		// Expects a non-null frame. Only eleven position, distance and alignment values are
		// copied. Because the result is a new object and not defaultFrame, storing it with
		// setFrame makes isFloating return true, even when the source was the default frame.
		FloatingShapeProperties f = new FloatingShapeProperties(getOwner(),
				false);
		f.setAllowOverlap(frame.getAllowOverlap());
		f.setDistanceTop(frame.getDistanceTop());
		f.setDistanceBottom(frame.getDistanceBottom());
		f.setHorizontalOffset(frame.getHorizontalOffset());
		f.setHorizontalAlignment(frame.getHorizontalAlignment());
		f.setVerticalOffset(frame.getVerticalOffset());
		f.setVerticalAlignment(frame.getVerticalAlignment());
		f.setPositionX(frame.getPositionX());
		f.setPositionXRelative(frame.getPositionXRelative());
		f.setPositionY(frame.getPositionY());
		f.setPositionYRelative(frame.getPositionYRelative());
		return f;
	}

	final boolean hasFrame()
	{
		// Unlike isFloating, this also needs the frame to report a wrap, so the shared default
		// frame counts only if it has one.
		return (frame != null) && (frame.hasWrap());
	}

	static LayoutTableFormat deduplicate(LayoutTableFormat formatAsString1)
	{
		LayoutTableFormat newFormat = formatAsString1;
		// A null argument yields a new format with no owner, which the next check returns as is,
		// without pooling.
		if (null == newFormat)
			newFormat = new LayoutTableFormat(null);
		if (null == newFormat.getOwner())
			return newFormat;
		if (newFormat.isFrozen())
			return newFormat;

		// The first unfrozen format stored for a given value becomes the canonical one. For
		// example, if equal formats A and then B are passed in, A is stored, and the call for B
		// returns A.
		LayoutTableFormat formatAsString2 = NodeUtils.get(newFormat.getOwner().rowFormatPool, newFormat);
		if (null == formatAsString2)
		{
			formatAsString2 = newFormat;
			NodeUtils.put(newFormat.getOwner().rowFormatPool, newFormat, formatAsString2);
		}
		return formatAsString2;
	}

	final String getDescription()
	{
		return description;
	}

	final void setDescription(String value)
	{
		checkNotFrozen();
		description = value;
	}

	final boolean isCantSplit()
	{
		return cantSplit;
	}
	
	final void setCantSplit(boolean value)
	{
		checkNotFrozen();
		cantSplit = value;
	}
	
	/**
	 * Instance fields start from the static defaults below, which are already set because static
	 * initialisation runs before any instance is built.
	 */
	private PreferredWidth preferredWidth = LayoutTableFormat.defaultPreferredWidth;
	private int topPadding;
	private int bottomPadding;
	private int leftIndent = LayoutTableFormat.defaultLeftIndent;
	private boolean allowAutoFit = LayoutTableFormat.defaultAllowAutoFit;
	private boolean headingRow = LayoutTableFormat.defaultHeadingRow;
	private String description = LayoutTableFormat.defaultDescription;
	private boolean cantSplit;
	private FloatingShapeProperties frame = LayoutTableFormat.defaultFrame;
	private static PreferredWidth defaultPreferredWidth = (PreferredWidth)PropertyCollection.getDefaultAttr(4230);
	private static int defaultLeftIndent = ((Integer) PropertyCollection.getDefaultAttr(4340)).intValue();
	private static boolean defaultAllowAutoFit = ((Boolean) PropertyCollection.getDefaultAttr(4240)).booleanValue();
	private static boolean defaultHeadingRow = ((Boolean) PropertyCollection.getDefaultAttr(4380)).booleanValue();
	/**
	 * An empty string, so a row with no description compares equal to a default row.
	 */
	private static String defaultDescription = "";
	/**
	 * Shared by every row that has no frame of its own; isFloating relies on its identity, so it
	 * must not be replaced once rows use it.
	 */
	static FloatingShapeProperties defaultFrame;

	static
	{
		defaultFrame = new FloatingShapeProperties(null, false);
		defaultFrame.setAllowOverlap(((Boolean) PropertyCollection.getDefaultAttr(4350)).booleanValue());
		// The distance and position defaults are multiplied by 50, while the offset and alignment
		// defaults are used unscaled.
		defaultFrame.setDistanceTop(((Integer) PropertyCollection.getDefaultAttr(4170)).intValue() * 50);
		defaultFrame.setDistanceBottom(((Integer) PropertyCollection.getDefaultAttr(4190)).intValue() * 50);
		defaultFrame.setHorizontalOffset(((Integer) PropertyCollection.getDefaultAttr(4150)).intValue());
		defaultFrame.setHorizontalAlignment(((Integer) PropertyCollection.getDefaultAttr(4180)).intValue());
		defaultFrame.setVerticalOffset(((Integer) PropertyCollection.getDefaultAttr(4160)).intValue());
		defaultFrame.setVerticalAlignment(((Integer) PropertyCollection.getDefaultAttr(4200)).intValue());
		defaultFrame.setPositionX(((Integer) PropertyCollection.getDefaultAttr(4210)).intValue() * 50);
		defaultFrame.setPositionXRelative(((Integer) PropertyCollection.getDefaultAttr(4220)).intValue() * 50);
		defaultFrame.setPositionY(((Integer) PropertyCollection.getDefaultAttr(4270)).intValue() * 50);
		defaultFrame.setPositionYRelative(((Integer) PropertyCollection.getDefaultAttr(4280)).intValue() * 50);
		// The returned value is discarded, so only the side effects of hashCode matter here.
		defaultFrame.hashCode();
	}
}

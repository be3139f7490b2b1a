/*
 * Holds a floating shape's placement values: z-order, overlap, top offset, horizontal-rule flag
 * and a frame of floating properties. Each value starts from a class-wide default; the static
 * initializer reads these from PropertySource defaults, except the frame, which it builds by hand.
 * Setters call checkNotFrozen before writing. equals compares all five values, fetching the frame
 * through getFrame. addHashFields feeds the same five values, in the same order, into the base
 * class hash. isEmpty reports whether everything is still at its default, and computeZOrder turns
 * a shape type, a behind-document value and a below-text flag into a z-order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class ShapePlacementFormat
	extends PropertiesBase
{
	ShapePlacementFormat(LayoutPropertyPools docContext2)
	{
		super(docContext2);
	}

	/**
	 * Every instance reports itself as frozen, whatever its state.
	 */
	@Override
	final boolean isFrozen()
	{
		return true;
	}
	
	/**
	 * Equality and hashing go through getFrame, so both may create the frame.
	 */
	@Override
	public final boolean equals(Object other)
	{
		if (other == this)
			return true;
		if (!isEquivalent(other))
			return false;
		// This line is reached only after isEquivalent has accepted other.
		ShapePlacementFormat shapeFormat2 = (ShapePlacementFormat) other;
		return (zOrder == shapeFormat2.zOrder) 
				&& (allowOverlap == shapeFormat2.allowOverlap)
				&& (topOffset == shapeFormat2.topOffset) 
				&& (horizontalRule == shapeFormat2.horizontalRule)
				&& NodeUtils.objectsEqual(getFrame(), shapeFormat2.getFrame());
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode();
	}

	@Override
	protected final void addHashFields()
	{
		addHashInt(zOrder);
		addHashBoolean(allowOverlap);
		addHashInt(topOffset);
		addHashBoolean(horizontalRule);
		addHashObject(getFrame());
	}

	final int getZOrder()
	{
		return zOrder;
	}

	final void setZOrder(int value)
	{
		checkNotFrozen();
		zOrder = value;
	}

	final boolean isAllowOverlap()
	{
		return allowOverlap;
	}

	final void setAllowOverlap(boolean value)
	{
		checkNotFrozen();
		allowOverlap = value;
	}

	final int getTopOffset()
	{
		return topOffset;
	}

	final void setTopOffset(int value)
	{
		checkNotFrozen();
		topOffset = value;
	}

	/**
	 * The field starts as the shared default frame, so null appears only after setFrame(null). In
	 * that case a new frame for this owner is made from the default values.
	 */
	final FloatingShapeProperties getFrame()
	{
		if (frame == null)
		{
			// The new frame is given this format's owner, while the shared default frame has none.
			// Each wrap, distance, offset, alignment and overlap value is then copied from the
			// default frame.
			frame = new FloatingShapeProperties(getOwner(), false);
			frame.setWrapType(ShapePlacementFormat.defaultFrame.getWrapType());
			frame.setDistanceTop(ShapePlacementFormat.defaultFrame.getDistanceTop());
			frame.setDistanceBottom(ShapePlacementFormat.defaultFrame.getDistanceBottom());
			frame.setHorizontalOffset(ShapePlacementFormat.defaultFrame.getHorizontalOffset());
			frame.setHorizontalAlignment(ShapePlacementFormat.defaultFrame.getHorizontalAlignment());
			frame.setVerticalAlignment(ShapePlacementFormat.defaultFrame.getVerticalAlignment());
			frame.setVerticalOffset(ShapePlacementFormat.defaultFrame.getVerticalOffset());
			frame.setAllowOverlap(ShapePlacementFormat.defaultFrame.getAllowOverlap());
		}
		return frame;
	}

	final void setFrame(FloatingShapeProperties value)
	{
		checkNotFrozen();
		frame = value;
	}

	final boolean isHorizontalRule()
	{
		return horizontalRule;
	}

	final void setHorizontalRule(boolean value)
	{
		checkNotFrozen();
		horizontalRule = value;
	}

	/**
	 * True while the format holds only its defaults: none of its values set and the frame still
	 * the shared default frame.
	 */
	final boolean isEmpty()
	{
		// The frame is compared by reference. A frame with the same values but a different object,
		// such as one built by getFrame after setFrame(null), makes the format count as not empty.
		return zOrder == defaultZOrder && allowOverlap == defaultAllowOverlap && topOffset == defaultTopOffset
				&& horizontalRule == defaultHorizontalRule && frame == defaultFrame;
	}

	static ShapePlacementFormat intern(ShapePlacementFormat shapeFormat1)
	{
		if (shapeFormat1.getOwner() == null)
			return shapeFormat1;
		return shapeFormat1;
	}

	/**
	 * Shape type 0 always gives 0. Otherwise a negative behindDoc counts as 0 before adding 1.
	 * belowText adds Integer.MIN_VALUE, so below-text shapes sort ahead of all others. For
	 * example, behindDoc 5 gives 6, or -2147483642 with belowText. A behindDoc of
	 * Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	static int computeZOrder(int shapeType, int behindDoc, boolean belowText)
	{
		if (shapeType == 0)
			return 0;
		int baseZOrder = Math.max(0, behindDoc) + 1;
		if (belowText)
			baseZOrder += Integer.MIN_VALUE;
		return baseZOrder;
	}
	
	/**
	 * Every instance starts with frame pointing at the same shared defaultFrame object, until
	 * setFrame replaces it.
	 */
	private int zOrder = ShapePlacementFormat.defaultZOrder;
	private boolean allowOverlap = ShapePlacementFormat.defaultAllowOverlap;
	private int topOffset = ShapePlacementFormat.defaultTopOffset;
	private FloatingShapeProperties frame = ShapePlacementFormat.defaultFrame;
	private boolean horizontalRule = ShapePlacementFormat.defaultHorizontalRule;
	private static boolean defaultHorizontalRule;
	private static int defaultZOrder;
	private static boolean defaultAllowOverlap;
	private static int defaultTopOffset;
	static FloatingShapeProperties defaultFrame;

	static
	{
		// Each default is fetched by property key and unboxed. If a key has no default of the cast
		// type, class initialization fails.
		defaultAllowOverlap = ((Boolean) PropertySource.getDefaultValue(944)).booleanValue();
		defaultTopOffset = ((Integer) PropertySource.getDefaultValue(136)).intValue();
		// The default z-order passes three more property defaults through computeZOrder, so it
		// follows the same rules as any computed z-order.
		defaultZOrder = computeZOrder(((Integer) PropertySource
				.getDefaultValue(4097)).intValue(), ((Integer) PropertySource
				.getDefaultValue(4154)).intValue(),
				(((Boolean) PropertySource.getDefaultValue(954)).booleanValue()));
		defaultAllowOverlap = ((Boolean) PropertySource.getDefaultValue(944)).booleanValue();
		defaultTopOffset = ((Integer) PropertySource.getDefaultValue(136)).intValue();
		defaultHorizontalRule = ((Boolean) PropertySource.getDefaultValue(948)).booleanValue();

		// The default frame takes fixed values here rather than property defaults.
		defaultFrame = new FloatingShapeProperties(null, false);
		defaultFrame.setWrapType(3);
		defaultFrame.setDistanceTop(NodeUtils.toInt(0.0D));
		defaultFrame.setDistanceBottom(NodeUtils.toInt(0.0D));
		defaultFrame.setHorizontalOffset(2);
		defaultFrame.setHorizontalAlignment(0);
		defaultFrame.setVerticalAlignment(0);
		defaultFrame.setVerticalOffset(2);
		defaultFrame.setAllowOverlap(true);
		defaultFrame.hashCode();
	}
}

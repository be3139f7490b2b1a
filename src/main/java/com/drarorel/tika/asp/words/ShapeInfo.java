/*
 * Holds one laid-out shape's description, reports itself as kind 4 and dispatches to the visitor's
 * visitHyperlink method. ShapeBuilder reads the angle for the transform, the name as a preset
 * geometry, hidden to force an empty geometry, the effects as guide adjustments and the data bytes
 * as an image fill.
 */
package com.drarorel.tika.asp.words;

final class ShapeInfo extends DiagramLayoutItem {
	
	private Angle angle;
	private String name;
	private String text;
	private byte[] data;
	private int zOrder;
	private boolean hidden;
	private boolean locked;
	private boolean shadowed;
	/**
	 * Each entry's kind is a 1-based index into the preset's guide list; null or empty means no
	 * adjustments.
	 */
	private DiagramAdjust[] effects;
	
	@Override
	final void accept(LayoutDefVisitor visitor)
	{
		visitor.visitHyperlink(this);
	}

	@Override
	final int getKind()
	{
		return 4;
	}

	final Angle getAngle()
	{
		return angle;
	}

	final void setAngle(Angle angle)
	{
		this.angle = angle;
	}

	final String getName()
	{
		return name;
	}

	final void setName(String name)
	{
		this.name = name;
	}

	final String getText()
	{
		return text;
	}

	final void setText(String text)
	{
		this.text = text;
	}

	final byte[] getData()
	{
		return data;
	}

	final void setData(byte[] data)
	{
		this.data = data;
	}

	final int getZOrder()
	{
		return zOrder;
	}

	final void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	final boolean isHidden()
	{
		return hidden;
	}

	final void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	final boolean isLocked()
	{
		return locked;
	}

	final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	final boolean isShadowed()
	{
		return shadowed;
	}

	final void setShadowed(boolean shadowed)
	{
		this.shadowed = shadowed;
	}

	final DiagramAdjust[] getEffects()
	{
		return effects;
	}

	final void setEffects(DiagramAdjust[] effects)
	{
		this.effects = effects;
	}

}

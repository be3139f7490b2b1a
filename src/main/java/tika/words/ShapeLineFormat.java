/*
 * Exposes a shape's line settings as a StrokeFormat, reading and writing numbered attributes
 * through the shape's fetchShapeAttr and setShapeAttr. It keeps no values of its own, so every
 * getter reflects the shape's current attribute and every setter writes straight into it. Getters
 * cast or unbox the stored object, so for each attribute read the shape must return a non-null
 * value of the expected type. Weight and opacity are converted between stored integers and
 * doubles, and their setters check the range first.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

final class ShapeLineFormat implements StrokeFormat
{
	ShapeLineFormat(Shape shape)
	{
		this.shape = shape;
	}

	@Override
	public final boolean getOn()
	{
			// The line counts as on only when both attributes are true; setOn writes the same
			// value to both.
			return (Boolean)getAttr(508) && (Boolean)getAttr(380);
	}

	@Override
	public final void setOn(boolean isOn)
	{
		setAttr(508, isOn);
		setAttr(380, isOn);
	}

	// Stored in EMUs, 12700 per point
	@Override
	public final double getWeight()
	{
		// Example: a stored 25400 reads as 2.0 points.
		return (Integer)getAttr(459) / 12700.0;
	}

	@Override
	public final void setWeight(double weight)
	{
		// Negative weights are rejected before anything is written; zero is accepted.
		if (weight < 0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		setAttr(459, CollectionUtil.pointToEmu(weight));
	}

	@Override
	public final ColorValue getFillColor()
	{
		return (ColorValue)getAttr(448);
	}

	@Override
	public final void setFillColor(ColorValue fillColor)
	{
		setAttr(448, fillColor);
	}

	@Override
	public final ColorValue getStrokeColor()
	{
		return (ColorValue)getAttr(450);
	}

	@Override
	public final void setStrokeColor(ColorValue strokeColor)
	{
		setAttr(450, strokeColor);
	}

	@Override
	public final int getDashStyle()
	{
		return (Integer)getAttr(462);
	}

	@Override
	public final void setDashStyle(int dashStyle)
	{
		setAttr(462, dashStyle);
	}

	@Override
	public final int getJoinStyle()
	{
		return (Integer)getAttr(470);
	}

	@Override
	public final void setJoinStyle(int joinStyle)
	{
		setAttr(470, joinStyle);
	}

	@Override
	public final int getEndCap()
	{
		return (Integer)getAttr(471);
	}

	@Override
	public final void setEndCap(int endCap)
	{
		setAttr(471, endCap);
	}

	@Override
	public final int getLineStyle()
	{
		return (Integer)getAttr(461);
	}

	@Override
	public final void setLineStyle(int lineStyle)
	{
		setAttr(461, lineStyle);
	}

	@Override
	public final int getStartArrowType()
	{
		return (Integer)getAttr(464);
	}

	@Override
	public final void setStartArrowType(int startArrowhead)
	{
		setAttr(464, startArrowhead);
	}

	@Override
	public final int getEndArrowType()
	{
		return (Integer)getAttr(465);
	}

	@Override
	public final void setEndArrowType(int endArrowhead)
	{
		setAttr(465, endArrowhead);
	}

	@Override
	public final int getStartArrowWidth()
	{
		return (Integer)getAttr(466);
	}

	@Override
	public final void setStartArrowWidth(int startArrowheadWidth)
	{
		setAttr(466, startArrowheadWidth);
	}

	@Override
	public final int getStartArrowLength()
	{
		return (Integer)getAttr(467);
	}

	@Override
	public final void setStartArrowLength(int startArrowheadLength)
	{
		setAttr(467, startArrowheadLength);
	}

	@Override
	public final int getEndArrowWidth()
	{
		return (Integer)getAttr(468);
	}

	@Override
	public final void setEndArrowWidth(int endArrowheadWidth)
	{
		setAttr(468, endArrowheadWidth);
	}

	@Override
	public final int getEndArrowLength()
	{
		return (Integer)getAttr(469);
	}

	@Override
	public final void setEndArrowLength(int endArrowheadLength)
	{
		setAttr(469, endArrowheadLength);
	}

	// Stored as a 16.16 fixed-point fraction
	@Override
	public final double getOpacity()
	{
		// Example: a stored 32768 reads as 0.5.
		return (Integer)getAttr(449) / 65536.0;
	}

	@Override
	public final void setOpacity(double opacity)
	{
		// Both ends of the range, 0 and 1, are accepted.
		if (opacity < 0 || opacity > 1)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		setAttr(449, CollectionUtil.toFixed16(opacity));
	}

	@Override
	public final byte[] getImageBytes()
	{
		// This class has no matching setter for this attribute.
		return (byte[])getAttr(4111);
	}

	@Override
	public final int getBlipFlags()
	{
		return (Integer)getAttr(452);
	}

	private Object getAttr(int id)
	{
		return shape.fetchShapeAttr(id);
	}

	private void setAttr(int id, Object value)
	{
		shape.setShapeAttr(id, value);
	}

	/**
	 * Set only in the constructor; every read and write of a line attribute goes through it.
	 */
	private Shape shape;

}

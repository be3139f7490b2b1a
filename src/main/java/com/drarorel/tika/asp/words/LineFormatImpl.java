/*
 * Presents a shape's outline as properties by reading and writing numbered attributes on the
 * wrapped Shape. It holds no values of its own, so every getter reflects the latest write to the
 * same shape through any path. Getters cast the fetched Object to the expected type. Two values
 * are converted on the way: weight is held as an integer divided by 12700 to give points, and
 * opacity as an integer divided by 65536.
 */
package com.drarorel.tika.asp.words;

import java.text.MessageFormat;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class LineFormatImpl implements OutlineSettings
{
	LineFormatImpl(Shape shape)
	{
		this.shape = shape;
	}

	@Override
	public final boolean getOn()
	{
		// The outline counts as on only when attributes 508 and 380 are both true; if either is
		// false the result is false.
		return (Boolean)fetchAttr(508) && (Boolean)fetchAttr(380) ? true : false;
	}

	@Override
	public final void setOn(boolean value)
	{
		// Both attributes are written with the same value so getOn can report it back; writing
		// only one would leave getOn false after setOn(true) whenever the other was false.
		storeAttr(508, value);
		storeAttr(380, value);
	}

	@Override
	public final double getWeight()
	{
		// The stored integer is divided by 12700, so 25400 reads as 2.0 points and 0 as 0.0.
		return (Integer)fetchAttr(459) / 12700.0D;
	}

	@Override
	public final void setWeight(double value)
	{
		// Negative widths are rejected before anything is stored; zero is accepted.
		if (value < 0.0D)
			throw new IllegalArgumentException(MessageFormat.format("Specified argument was out of the range of valid values.{0}Parameter name: {1}", new Object[] { "\r\n", "value" }));
		else
			storeAttr(459, NodeUtils.pointsToEmu(value));
	}

	/**
	 * 获取前景色
	 */
	@Override
	public final Color2 getColor()
	{
		return (Color2)fetchAttr(448);
	}

	/**
	 * 设置前景色
	 */
	@Override
	public final void setColor(Color2 value)
	{
		storeAttr(448, value);
	}

	/**
	 * 获取背景色
	 */
	@Override
	public final Color2 getBackColor()
	{
		return (Color2)fetchAttr(450);
	}

	/**
	 * 设置背景色
	 */
	@Override
	public final void setBackColor(Color2 value)
	{
		storeAttr(450, value);
	}

	@Override
	public final int getDashStyle()
	{
		return (Integer)fetchAttr(462);
	}

	@Override
	public final void setDashStyle(int value)
	{
		storeAttr(462, value);
	}

	@Override
	public final int getJoinStyle()
	{
		return (Integer)fetchAttr(470);
	}

	@Override
	public final void setJoinStyle(int value)
	{
		storeAttr(470, value);
	}

	@Override
	public final int getEndCap()
	{
		return (Integer)fetchAttr(471);
	}

	@Override
	public final void setEndCap(int value)
	{
		storeAttr(471, value);
	}

	@Override
	public final int getLineStyle()
	{
		return (Integer)fetchAttr(461);
	}

	@Override
	public final void setLineStyle(int value)
	{
		storeAttr(461, value);
	}

	@Override
	public final int getStartArrowType()
	{
		return (Integer)fetchAttr(464);
	}

	@Override
	public final void setStartArrowType(int value)
	{
		storeAttr(464, value);
	}

	@Override
	public final int getEndArrowType()
	{
		return (Integer)fetchAttr(465);
	}

	@Override
	public final void setEndArrowType(int value)
	{
		storeAttr(465, value);
	}

	@Override
	public final int getStartArrowWidth()
	{
		return (Integer)fetchAttr(466);
	}

	@Override
	public final void setStartArrowWidth(int value)
	{
		storeAttr(466, value);
	}

	@Override
	public final int getStartArrowLength()
	{
		return (Integer)fetchAttr(467);
	}

	@Override
	public final void setStartArrowLength(int value)
	{
		storeAttr(467, value);
	}

	@Override
	public final int getEndArrowWidth()
	{
		return (Integer)fetchAttr(468);
	}

	@Override
	public final void setEndArrowWidth(int value)
	{
		storeAttr(468, value);
	}

	@Override
	public final int getEndArrowLength()
	{
		return (Integer)fetchAttr(469);
	}

	@Override
	public final void setEndArrowLength(int value)
	{
		storeAttr(469, value);
	}

	@Override
	public final double getOpacity()
	{
		// The stored integer is a fraction of 65536, so 32768 reads as 0.5 and 65536 as 1.0.
		return (double)(Integer)fetchAttr(449) / 65536D;
	}

	@Override
	public final void setOpacity(double value)
	{
		// Both bounds are inclusive: 0.0 and 1.0 are stored, while -0.01 or 1.01 throw and leave
		// the attribute unchanged.
		if (value < 0.0D || value > 1.0D)
			throw new IllegalArgumentException(MessageFormat.format("Specified argument was out of the range of valid values.{0}Parameter name: {1}", new Object[] { "\r\n", "value" }));
		else
			storeAttr(449, NodeUtils.toFixed(value));
	}

	@Override
	public final byte[] getImageBytes()
	{
		// Image bytes and fill kind are exposed read-only here; no matching setter exists in this
		// class.
		return (byte[])fetchAttr(4111);
	}

	@Override
	public final int getFillKind()
	{
		return (Integer)fetchAttr(452);
	}

	/**
	 * 在属性集合中查找指定属性
	 */
	private Object fetchAttr(int key)
	{
		// Every getter goes through this single lookup on the shape, and each caller casts the
		// Object result to Boolean, Integer, Color2 or byte[] according to its key.
		return shape.fetchShapeAttr(key);
	}

	/**
	 * 在属性集合中加入指定的属性
	 */
	private void storeAttr(int key, Object value)
	{
		// Writes go straight to the shape, so no local copy needs to be kept in sync.
		shape.setShapeAttr(key, value);
	}

	/**
	 * Set once by the constructor and never reassigned; it is the only state of this class.
	 */
	private Shape shape;
}

/*
 * Value object for an inner shadow effect: a fill color, blur radius, angle and distance, compared
 * by value and copied for independent editing. equals compares the fields after Effect.equals,
 * with doubles compared through DoubleUtil.areEqual, and hashCode XORs the same fields into the
 * base hash. getKey returns 1 for this effect kind, and InnerShadowRenderer reads these values
 * when it draws.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

//阴影效果
final class InnerShadowEffect extends Effect implements Cloneable
{
	/**
	 * 获取或设置阴影颜色
	 * @return 阴影颜色
	 */
	final DmlColor getFill()
	{
		return this.fillFormat;
	}
	
	final void setFill(DmlColor value)
	{
		this.fillFormat = value;
	}
	
	/**
	 * May be null; equals, hashCode and copy all allow for that.
	 */
	private DmlColor fillFormat;
	
	/**
	 * 获取或设置效果的半径
	 * @return 半径
	 */
	final double getRadius()
	{
		return this.radius;
	}
	
	final void setRadius(double value)
	{
		this.radius = value;
	}
	
	private double radius;
	
	/**
	 * 获取或设置阴影的角度
	 * @return 阴影角度
	 */
	final Angle getColor()
	{
		// This value is the shadow angle; InnerShadowTransform reads its radians.
		return this.color;
	}
	
	final void setColor(Angle value)
	{
		this.color = value;
	}
	
	/**
	 * Starts at a zero angle, so hashCode's getValue call has an object to read unless setColor is
	 * given null.
	 */
	private Angle color = new Angle(0.0);
	
	/**
	 * 获取或设置阴影的距离
	 * @return 偏移距离
	 */
	final double getDistance()
	{
		return this.distance;
	}
	
	final void setDistance(double value)
	{
		this.distance = value;
	}
	
	private double distance;
	
	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;
		// The cast assumes super.equals has already rejected objects of other types.
		InnerShadowEffect other = (InnerShadowEffect)obj;
		return NodeUtils.areEqual(other.fillFormat, this.fillFormat)
			&& NodeUtils.areEqual(other.color, this.color)
			&& DoubleUtil.areEqual(other.radius, this.radius)
			&& DoubleUtil.areEqual(other.distance, this.distance);
	}
	
	@Override
	public final int hashCode()
	{
		// A null fill contributes nothing; the angle enters through getValue().
		int hashCode = super.hashCode();
		if (this.fillFormat != null)
		{
			hashCode ^= this.fillFormat.hashCode();
		}
		hashCode ^= BooleanHasher.hash(this.radius);
		hashCode ^= BooleanHasher.hash(this.color.getValue());
		hashCode ^= BooleanHasher.hash(this.distance);
		return hashCode;
	}
	
	@Override
	final Effect copy()
	{
		// Shallow clone: only the fill is copied, so the angle's Angle stays shared with
		// the original.
		InnerShadowEffect j = (InnerShadowEffect)memberwiseClone();
		if (this.fillFormat != null)
		{
			// Copying the fill means editing the copy's color leaves the original's untouched.
			j.fillFormat = this.fillFormat.copy();
		}
		return j;
	}
	
	@Override
	final int getKey()
	{
		return 1;
	}
	
	//创建当前对象的一个副本
	private Object memberwiseClone()
	{
		try
		{
			// The checked exception is rethrown unchecked so copy() need not declare it.
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

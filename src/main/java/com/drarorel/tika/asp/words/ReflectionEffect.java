/*
 * Holds the settings of a reflection effect behind plain getters and setters with no range checks:
 * a fill color, radius, distance, alignment, three Angle values, start and end alpha and a
 * visibility flag. isEmpty and isOpaqueAlpha test subsets of these values through DoubleUtil,
 * while equals and hashCode cover every field together with the Effect base state. copy clones the
 * object and then gives the clone its own fill copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

//反射效果参数
class ReflectionEffect extends Effect implements Cloneable
{
	//获取或设置反射颜色
	//返回反射颜色
	final DmlColor getFill()
	{
		return this.fillFormat;
	}
	
	final void setFill(DmlColor value)
	{
		this.fillFormat = value;
	}
	
	private DmlColor fillFormat;
	
	//获取或设置效果的半径
	//返回效果的半径
	final double getRadius()
	{
		return this.radius;
	}
	
	final void setRadius(double value)
	{
		this.radius = value;
	}
	
	private double radius;
	
	final Angle getStartColor()
	{
		return this.startColor;
	}
	
	final void setStartColor(Angle value)
	{
		this.startColor = value;
	}
	
	private Angle startColor = new Angle(0.0);
	
	final double getDistance()
	{
		return this.distance;
	}
	
	final void setDistance(double value)
	{
		this.distance = value;
	}
	
	private double distance;
	
	final int getAlignment()
	{
		return this.alignment;
	}
	
	final void setAlignment(int value)
	{
		this.alignment = value;
	}
	
	private int alignment = 7;
	
	final Angle getInnerColor()
	{
		return this.innerColor;
	}
	
	final void setInnerColor(Angle value)
	{
		this.innerColor = value;
	}
	
	private Angle innerColor = new Angle(0.0);
	
	final Angle getOuterColor()
	{
		return this.outerColor;
	}
	
	final void setOuterColor(Angle value)
	{
		this.outerColor = value;
	}
	
	private Angle outerColor = new Angle(0.0);
	
	final double getStartAlpha()
	{
		return this.startAlpha;
	}
	
	final void setStartAlpha(double value)
	{
		this.startAlpha = value;
	}
	
	/**
	 * Both alphas start at 1.0, so a new instance never has all seven values that isEmpty passes
	 * to DoubleUtil.areAllZero at zero.
	 */
	private double startAlpha = 1.0d;
	
	final double getEndAlpha()
	{
		return this.endAlpha;
	}
	
	final void setEndAlpha(double value)
	{
		this.endAlpha = value;
	}
	
	private double endAlpha = 1.0d;
	
	//获取或设置反射效果是否可见
	final boolean isVisible()
	{
		return this.visible;
	}
	
	final void setVisible(boolean value)
	{
		this.visible = value;
	}
	
	private boolean visible = true;
	
	//确定是否为空
	//返回是否为空
	@Override
	final boolean isEmpty()
	{
		// Only radius, distance, both alphas and the degrees of the three Angles are checked;
		// fill, alignment and visible play no part in the result.
		return DoubleUtil.areAllZero
			(
				this.radius,
				this.startColor.getDegrees(),
				this.distance,
				this.innerColor.getDegrees(),
				this.outerColor.getDegrees(),
				this.startAlpha,
				this.endAlpha
			);
	}

	final boolean isOpaqueAlpha() {
		// True only when both alphas test as zero through DoubleUtil.isZero; a start alpha of 0
		// with an end alpha of 0.5 gives false.
		return (DoubleUtil.isZero(startAlpha) && DoubleUtil.isZero(endAlpha));
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;
		// The cast runs only after super.equals has returned true; doubles are compared through
		// DoubleUtil.areEqual and object fields through NodeUtils.areEqual.
		ReflectionEffect other = (ReflectionEffect)obj;
		return other.visible == this.visible && other.alignment == this.alignment
			&& DoubleUtil.areEqual(other.radius, this.radius)
			&& DoubleUtil.areEqual(other.distance, this.distance)
			&& DoubleUtil.areEqual(other.startAlpha, this.startAlpha)
			&& DoubleUtil.areEqual(other.endAlpha, this.endAlpha)
			&& NodeUtils.areEqual(other.fillFormat, this.fillFormat)
			&& NodeUtils.areEqual(other.startColor, this.startColor)
			&& NodeUtils.areEqual(other.innerColor, this.innerColor)
			&& NodeUtils.areEqual(other.outerColor, this.outerColor);
	}
	
	@Override
	public int hashCode()
	{
		// Each field is folded in by XOR; a null fill contributes nothing, and the Angle
		// fields enter through getValue().
		int hashCode = super.hashCode();
		if (this.fillFormat != null)
		{
			hashCode ^= this.fillFormat.hashCode();
		}
		hashCode ^= BooleanHasher.hash(this.radius);
		hashCode ^= BooleanHasher.hash(this.startColor.getValue());
		hashCode ^= BooleanHasher.hash(this.distance);
		hashCode ^= this.alignment;
		hashCode ^= BooleanHasher.hash(this.innerColor.getValue());
		hashCode ^= BooleanHasher.hash(this.outerColor.getValue());
		hashCode ^= BooleanHasher.hash(this.startAlpha);
		hashCode ^= BooleanHasher.hash(this.endAlpha);
		hashCode ^= BooleanHasher.hash(this.visible);
		return hashCode;
	}
	
	@Override
	final Effect copy()
	{
		// Object.clone copies fields shallowly, so the clone shares the three Angle references
		// with this effect; only the fill, when present, is replaced by its own copy.
		ReflectionEffect g = (ReflectionEffect)memberwiseClone();
		if (this.fillFormat != null)
		{
			g.fillFormat = this.fillFormat.copy();
		}
		return g;
	}
	
	@Override
	final int getKey()
	{
		return 6;
	}
	
	//创建当前对象的一个副本
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so this checked exception is wrapped as unchecked
			// rather than declared on copy.
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Holds a manual layout node: its position (left, top) and size (width, height) as doubles, plus
 * four int insets and a z order. Equality compares the doubles with a tolerance and the ints
 * exactly. hashCode XORs the same fields after rounding the doubles. copy() clones the node and
 * then gives the clone its own copy of the extensions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.HashUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;

final class ChartManualLayout extends BaseNode implements Cloneable
{
	final ChartManualLayout copy()
	{
		// Extensions are copied separately, so the copy does not share them with the original.
		ChartManualLayout localShapeBounds2 = (ChartManualLayout) memberwiseClone();
		localShapeBounds2.setExtensions(copyExtensions());
		return localShapeBounds2;
	}

	@Override
	public final boolean equals(Object paramObject)
	{
		if (paramObject == this) {
			return true;
		}
		// Doubles are compared with DoubleUtil.areEqual, and ints are compared exactly. Extensions
		// are not compared.
		if ((!NodeUtils.isSameClass(this, paramObject))
				|| (!DoubleUtil.areEqual(this.height, ((ChartManualLayout) paramObject).height))
				|| (this.leftInset != ((ChartManualLayout) paramObject).leftInset)
				|| (this.topInset != ((ChartManualLayout) paramObject).topInset)
				|| (!DoubleUtil.areEqual(this.width, ((ChartManualLayout) paramObject).width))
				|| (this.rightInset != ((ChartManualLayout) paramObject).rightInset)
				|| (!DoubleUtil.areEqual(this.left, ((ChartManualLayout) paramObject).left))
				|| (this.bottomInset != ((ChartManualLayout) paramObject).bottomInset)
				|| (!DoubleUtil.areEqual(this.top, ((ChartManualLayout) paramObject).top))
				|| (this.zOrder != ((ChartManualLayout) paramObject).zOrder)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Fields are XORed, so swapping two insets gives the same hash, e.g. left 1 and right 2
		// versus left 2 and right 1.
		int i = 0;
		i ^= hashDouble(this.height);
		i ^= this.leftInset;
		i ^= this.topInset;
		i ^= hashDouble(this.width);
		i ^= this.rightInset;
		i ^= hashDouble(this.left);
		i ^= this.bottomInset;
		i ^= hashDouble(this.top);
		return i ^ this.zOrder;
	}

	/**
	 * The rounding is meant to keep hashCode in line with equals, which lets nearly equal doubles
	 * pass as equal.
	 */
	private static int hashDouble(double paramDouble)
	{
		// Rounding to 10 decimal places makes values that differ only beyond that hash alike.
		return HashUtil.hashValue(MathUtil.round(paramDouble, 10));
	}

	final double getHeight()
	{
		return this.height;
	}

	final void setHeight(double paramDouble)
	{
		this.height = paramDouble;
	}

	final int getLeftInset() 
	{
		return this.leftInset;
	}

	final void setLeftInset(int paramInt)
	{
		this.leftInset = paramInt;
	}

	final int getTopInset()
	{
		return this.topInset;
	}

	final void setTopInset(int paramInt)
	{
		this.topInset = paramInt;
	}

	final double getWidth()
	{
		return this.width;
	}

	final void setWidth(double paramDouble)
	{
		this.width = paramDouble;
	}

	final int getRightInset()
	{
		return this.rightInset;
	}

	final void setRightInset(int paramInt) 
	{
		this.rightInset = paramInt;
	}

	final double getLeft()
	{
		return this.left;
	}

	final void setLeft(double paramDouble) {
		this.left = paramDouble;
	}

	final int getBottomInset() {
		return this.bottomInset;
	}
	
	final void setBottomInset(int paramInt) {
		this.bottomInset = paramInt;
	}

	final double getTop() {
		return this.top;
	}

	final void setTop(double paramDouble)
	{
		this.top = paramDouble;
	}

	final int getZOrder() {
		return this.zOrder;
	}

	final void setZOrder(int paramInt)
	{
		this.zOrder = paramInt;
	}

	/**
	 * Looks only at position and size. Insets and zOrder are ignored.
	 */
	final boolean isEmpty()
	{
		// Example: left 0, top 0, width 0 and height 0, with all insets at 5, counts as empty. A
		// width of 0.5 makes the layout non-empty.
		return (DoubleUtil.isZero(this.left)) && (DoubleUtil.isZero(this.top)) &&
				(DoubleUtil.isZero(this.width)) && (DoubleUtil.isZero(this.height));
	}

	/**
	 * The four doubles start at 0.0, so a new instance is empty by isEmpty until one of them is
	 * set.
	 */
	private double left;
	private double top;
	private double width;
	private double height;
	/**
	 * Insets and zOrder default to 1, so a fresh instance is not equal to one with these set to 0.
	 */
	private int leftInset = 1;
	private int topInset = 1;
	private int rightInset = 1;
	private int bottomInset = 1;
	private int zOrder = 1;

	/**
	 * Wraps the checked CloneNotSupportedException in an unchecked IllegalStateException, so
	 * copy() needs no throws clause.
	 */
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException localCloneNotSupportedException) {
			throw new IllegalStateException(localCloneNotSupportedException);
		}
	}
}

/*
 * Stores a rectangle as four doubles, each paired with an int unit code, plus a depth unit code
 * that has no paired double. The class gives the rectangle value semantics. equals checks the
 * doubles with DoubleUtil.areEqual and the codes exactly. hashCode combines the same nine fields,
 * passing each double through hashDouble first. deepClone copies the object so that the copy has
 * its own extension list. isEmpty looks only at the four doubles.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Position and size, each with its own unit code defaulting to 1. Depth has only a unit.
 */
final class ChartRect extends BaseNode implements Cloneable
{
	/**
	 * Read and written through getHeightMode and setHeightMode.
	 */
	private int heightUnits = 1;
	private double height;

	private int widthUnits = 1;
	private double width;

	/**
	 * The unit codes for left and top are reached through getXMode/setXMode and getYMode/setYMode,
	 * not through accessors named after the fields.
	 */
	private int leftUnits = 1;
	private double left;

	private int topUnits = 1;
	private double top;

	/**
	 * The only depth state. It is exposed as getLayoutTarget and setLayoutTarget.
	 */
	private int depthUnits = 1;
	/**
	 * memberwiseClone already gives a field-by-field copy, which is all the ints and doubles need,
	 * so only the extensions are replaced.
	 */
	final ChartRect deepClone()
	{
		// The extensions are copied so the result does not share the original's extension list.
		ChartRect result = (ChartRect)memberwiseClone();
		result.setExtensions(copyExtensions());
		return result;
	}
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		// This test must come before the cast below, because the cast throws ClassCastException
		// for an object of another class.
		if (!NodeUtils.sameClass(this, obj))
		{
			return false;
		}
		ChartRect other = (ChartRect)obj;
		ChartRect self = this;
		// Doubles are compared with approxEquals and units exactly. Extensions take no part in
		// equality.
		if (!(DoubleUtil.areEqual(height, other.height)))
		{
			return false;
		}
		ChartRect tempVar2 = this;
		ChartRect tempVar3 = other;
		if (heightUnits != other.heightUnits)
		{
			return false;
		}
		ChartRect tempVar4 = this;
		ChartRect tempVar5 = other;
		if (widthUnits != other.widthUnits)
		{
			return false;
		}
		ChartRect tempVar6 = this;
		ChartRect tempVar7 = other;
		if (!(DoubleUtil.areEqual(width, other.width)))
		{
			return false;
		}
		ChartRect tempVar8 = this;
		ChartRect tempVar9 = other;
		if (leftUnits != other.leftUnits)
		{
			return false;
		}
		ChartRect tempVar10 = this;
		ChartRect tempVar11 = other;
		if (!(DoubleUtil.areEqual(left, other.left)))
		{
			return false;
		}
		ChartRect tempVar12 = this;
		ChartRect tempVar13 = other;
		if (topUnits != other.topUnits)
		{
			return false;
		}
		ChartRect tempVar14 = this;
		ChartRect tempVar15 = other;
		if (!(DoubleUtil.areEqual(top, other.top)))
		{
			return false;
		}
		ChartRect tempVar16 = this;
		ChartRect tempVar17 = other;
		if (depthUnits != other.depthUnits)
		{
			return false;
		}
		// Reached only when all nine fields match: four doubles within areEqual and five unit
		// codes exactly.
		return true;
	}
	@Override
	public final int hashCode()
	{
		ChartRect self = this;
		// Fields are XORed, so swapping equal-typed values, such as widthUnits and leftUnits,
		// leaves the hash unchanged.
		int hashCode = 0;
		ChartRect tempVar = this;
		hashCode = hashCode ^ hashDouble(height);
		ChartRect tempVar2 = this;
		hashCode = hashCode ^ heightUnits;
		ChartRect tempVar3 = this;
		hashCode = hashCode ^ widthUnits;
		ChartRect tempVar4 = this;
		hashCode = hashCode ^ hashDouble(width);
		ChartRect tempVar5 = this;
		hashCode = hashCode ^ leftUnits;
		ChartRect tempVar6 = this;
		hashCode = hashCode ^ hashDouble(left);
		ChartRect tempVar7 = this;
		hashCode = hashCode ^ topUnits;
		ChartRect tempVar8 = this;
		hashCode = hashCode ^ hashDouble(top);
		ChartRect tempVar9 = this;
		hashCode = hashCode ^ depthUnits;
		return hashCode;
	}
	/**
	 * Rounding before hashing stops tiny floating differences, which approxEquals ignores, from
	 * changing the hash.
	 */
	private static int hashDouble(double value)
	{
		// Both equals and hashCode depend on this rounding, so keep the two in step if either
		// changes how doubles are compared.
		return BooleanHasher.hash(MathUtil.round(value, 10));
	}
	final double getHeight()
	{
		return height;
	}
	final void setHeight(double value)
	{
		height = value;
	}
	final int getHeightMode()
	{
		return heightUnits;
	}
	final void setHeightMode(int value)
	{
		heightUnits = value;
	}
	final int getWidthMode()
	{
		return widthUnits;
	}
	final void setWidthMode(int value)
	{
		widthUnits = value;
	}
	final double getWidth()
	{
		return width;
	}
	final void setWidth(double value)
	{
		width = value;
	}
	final int getXMode()
	{
		return leftUnits;
	}
	final void setXMode(int value)
	{
		leftUnits = value;
	}
	final double getLeft()
	{
		return left;
	}
	final void setLeft(double value)
	{
		left = value;
	}
	final int getYMode()
	{
		return topUnits;
	}
	final void setYMode(int value)
	{
		topUnits = value;
	}
	final double getTop()
	{
		return top;
	}
	final void setTop(double value)
	{
		top = value;
	}
	final int getLayoutTarget()
	{
		return depthUnits;
	}
	final void setLayoutTarget(int value)
	{
		depthUnits = value;
	}
	/**
	 Whether left, top, width and height are all zero.
	*/
	final boolean isEmpty()
	{
		ChartRect self = this;
		// Uses the isZero tolerance and ignores all units and the depth unit.
		if (DoubleUtil.isZero(left) && DoubleUtil.isZero(top))
		{
			ChartRect tempVar = this;
			if (DoubleUtil.isZero(width))
			{
				ChartRect tempVar2 = this;
				if (DoubleUtil.isZero(height))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The checked CloneNotSupportedException is wrapped in IllegalStateException, so deepClone
	 * needs no throws clause.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

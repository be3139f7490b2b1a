package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;

/**
 * Position and size, each with its own unit code defaulting to 1. Depth has only a unit.
 */
final class Bounds extends AbstractExtensible implements Cloneable
{
	private int heightUnits = 1;
	private double height;

	private int widthUnits = 1;
	private double width;

	private int leftUnits = 1;
	private double left;

	private int topUnits = 1;
	private double top;

	private int depthUnits = 1;
	final Bounds copy()
	{
		// The extensions are copied so the result does not share the original's extension list.
		Bounds result = (Bounds)memberwiseClone();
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
		if (!CollectionUtil.sameClass(this, obj))
		{
			return false;
		}
		Bounds other = (Bounds)obj;
		Bounds self = this;
		// Doubles are compared with approxEquals and units exactly. Extensions take no part in
		// equality.
		if (!(MathUtil.approxEquals(height, other.height)))
		{
			return false;
		}
		Bounds tempVar2 = this;
		Bounds tempVar3 = other;
		if (heightUnits != other.heightUnits)
		{
			return false;
		}
		Bounds tempVar4 = this;
		Bounds tempVar5 = other;
		if (widthUnits != other.widthUnits)
		{
			return false;
		}
		Bounds tempVar6 = this;
		Bounds tempVar7 = other;
		if (!(MathUtil.approxEquals(width, other.width)))
		{
			return false;
		}
		Bounds tempVar8 = this;
		Bounds tempVar9 = other;
		if (leftUnits != other.leftUnits)
		{
			return false;
		}
		Bounds tempVar10 = this;
		Bounds tempVar11 = other;
		if (!(MathUtil.approxEquals(left, other.left)))
		{
			return false;
		}
		Bounds tempVar12 = this;
		Bounds tempVar13 = other;
		if (topUnits != other.topUnits)
		{
			return false;
		}
		Bounds tempVar14 = this;
		Bounds tempVar15 = other;
		if (!(MathUtil.approxEquals(top, other.top)))
		{
			return false;
		}
		Bounds tempVar16 = this;
		Bounds tempVar17 = other;
		if (depthUnits != other.depthUnits)
		{
			return false;
		}
		return true;
	}
	@Override
	public final int hashCode()
	{
		Bounds self = this;
		// Fields are XORed, so swapping equal-typed values, such as widthUnits and leftUnits,
		// leaves the hash unchanged.
		int hashCode = 0;
		Bounds tempVar = this;
		hashCode = hashCode ^ hashDouble(height);
		Bounds tempVar2 = this;
		hashCode = hashCode ^ heightUnits;
		Bounds tempVar3 = this;
		hashCode = hashCode ^ widthUnits;
		Bounds tempVar4 = this;
		hashCode = hashCode ^ hashDouble(width);
		Bounds tempVar5 = this;
		hashCode = hashCode ^ leftUnits;
		Bounds tempVar6 = this;
		hashCode = hashCode ^ hashDouble(left);
		Bounds tempVar7 = this;
		hashCode = hashCode ^ topUnits;
		Bounds tempVar8 = this;
		hashCode = hashCode ^ hashDouble(top);
		Bounds tempVar9 = this;
		hashCode = hashCode ^ depthUnits;
		return hashCode;
	}
	/**
	 * Rounding before hashing stops tiny floating differences, which approxEquals ignores, from
	 * changing the hash.
	 */
	private static int hashDouble(double value)
	{
		return BoolHash.hashLong(MathUtil2.round(value, 10));
	}
	final double getHeight()
	{
		return height;
	}
	final void setHeight(double value)
	{
		height = value;
	}
	final int getHeightUnits()
	{
		return heightUnits;
	}
	final void setHeightUnits(int value)
	{
		heightUnits = value;
	}
	final int getWidthUnits()
	{
		return widthUnits;
	}
	final void setWidthUnits(int value)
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
	final int getLeftUnits()
	{
		return leftUnits;
	}
	final void setLeftUnits(int value)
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
	final int getTopUnits()
	{
		return topUnits;
	}
	final void setTopUnits(int value)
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
	final int getDepthUnits()
	{
		return depthUnits;
	}
	final void setDepthUnits(int value)
	{
		depthUnits = value;
	}
	/**
	 Whether left, top, width and height are all zero.
	*/
	final boolean isEmpty()
	{
		Bounds self = this;
		// Uses the isZero tolerance and ignores all units and the depth unit.
		if (MathUtil.isZero(left) && MathUtil.isZero(top))
		{
			Bounds tempVar = this;
			if (MathUtil.isZero(width))
			{
				Bounds tempVar2 = this;
				if (MathUtil.isZero(height))
				{
					return true;
				}
			}
		}
		return false;
	}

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

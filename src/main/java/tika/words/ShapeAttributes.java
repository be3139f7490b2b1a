/*
 * Holds a shape reference together with plain layout and appearance values such as size, rotation,
 * opacity, flips, wrap type and z-order. Static predicates test an int type code against fixed
 * code sets. Fields start at Java defaults, so a new instance is unlocked, invisible, unrotated
 * and at opacity 0 until setters run.
 */
package tika.words;

final class ShapeAttributes
{
	private Shape shape;
	private boolean locked;
	private double width;
	private double height;
	private boolean visible;
	private float rotation;
	private int wrapType;
	private float opacity;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private int zOrder;

	/**
	 * True for exactly 48 listed codes; 87 and 88 are also accepted by isTextBoxType.
	 */
	static boolean isWrappableType(int type)
	{
		switch (type)
		{
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 12:
			case 18:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 56:
			case 58:
			case 59:
			case 60:
			case 71:
			case 72:
			case 73:
			case 87:
			case 88:
			case 92:
			case 110:
			case 111:
			case 114:
			case 117:
			case 118:
			case 119:
			case 121:
			case 122:
			case 127:
			case 128:
			case 130:
			case 134:
			case 177:
			case 178:
			case 179:
			case 180:
			case 181:
			case 187:
				return true;


		}
		return false;
	}

	/**
	 * True for eight codes, none of which isWrappableType accepts.
	 */
	static boolean isClosedType(int type)
	{
		switch (type)
		{
			case 3:
			case 23:
			case 57:
			case 63:
			case 96:
			case 120:
			case 123:
			case 124:
				return true;
		}
		return false;
	}

	/**
	 * Accepts two codes, neither of which appears in the other sets.
	 */
	static boolean isArcType(int type)
	{
		switch (type)
		{
			case 20:
			case 32:
				return true;
		}
		return false;
	}

	/**
	 * Private, so within this class only isInTextBoxLayer calls it; it accepts seven codes.
	 */
	private static boolean isTextBoxType(int type)
	{
		switch (type)
		{
			case 19:
			case 85:
			case 86:
			case 87:
			case 88:
			case 185:
			case 186:
				return true;
		}
		return false;
	}


	final Shape getShape()
	{
		return this.shape;
	}

	final void setShape(Shape value)
	{
		this.shape = value;
	}


	final boolean isLocked()
	{
		return this.locked;
	}

	final void setLocked(boolean locked)
	{
		this.locked = locked;
	}


	final double getWidth()
	{
		return this.width;
	}

	final void setWidth(double value)
	{
		this.width = value;
	}


	final double getHeight()
	{
		return this.height;
	}

	final void setHeight(double value)
	{
		this.height = value;
	}


	final boolean isVisible()
	{
		return this.visible;
	}

	final void setVisible(boolean visible)
	{
		this.visible = visible;
	}


	final float getRotation()
	{
		return this.rotation;
	}

	final void setRotation(float rotation)
	{
		this.rotation = rotation;
	}


	final float getOpacity()
	{
		return this.opacity;
	}

	final void setOpacity(float opacity)
	{
		this.opacity = opacity;
	}


	final int getWrapType()
	{
		return this.wrapType;
	}

	final void setWrapType(int value)
	{
		this.wrapType = value;
	}


	final boolean isFlipHorizontal()
	{
		return this.flipHorizontal;
	}

	final void setFlipHorizontal(boolean flipHorizontal)
	{
		this.flipHorizontal = flipHorizontal;
	}


	final int getZOrder()
	{
		return this.zOrder;
	}

	final void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}


	final boolean isFlipVertical()
	{
		return this.flipVertical;
	}

	final void setFlipVertical(boolean flipVertical)
	{
		this.flipVertical = flipVertical;
	}


	final boolean isInTextBoxLayer()
	{
		ShapeAttributes self = this;
		// Applies the text-box code set to zOrder rather than to a type code.
		return isTextBoxType(this.zOrder);
	}
}

package com.drarorel.tika.asp.words;

/**
 * A connection site of a custom geometry (a:cxn): the angle at which a connector meets the shape
 * there and the site's position, both kept as guide formulas (a number or a guide name).
 */
final class TextRun2 implements Cloneable
{
	TextRun2(String angle)
	{
		this.angle = new NumValue(angle);
	}

	/**
	 * A copy whose position is copied too; the angle, whose text never changes, is shared.
	 */
	final TextRun2 copy()
	{
		TextRun2 copy;
		try {
			copy = (TextRun2) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		if (position != null)
			copy.position = position.copy();
		return copy;
	}

	final NumValue getAngle()
	{
		return angle;
	}

	/**
	 * The x and y of the site; null until a valid a:pos has been read.
	 */
	final NumPair getPosition()
	{
		return position;
	}

	final void setPosition(NumPair value)
	{
		position = value;
	}

	private NumValue angle;
	private NumPair position;
}

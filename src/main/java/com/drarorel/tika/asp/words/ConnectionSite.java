/*
 * Holds one connection site: the angle is parsed into a NumValue once at construction, and the
 * position is set afterwards. copy clones the object and then gives the clone position.copy() in
 * place of the shared reference.
 */
package com.drarorel.tika.asp.words;

/**
 * A connection site of a custom geometry (a:cxn): the angle at which a connector meets the shape
 * there and the site's position, both kept as guide formulas (a number or a guide name).
 */
final class ConnectionSite implements Cloneable
{
	ConnectionSite(String angle)
	{
		this.angle = new NumValue(angle);
	}

	/**
	 * A copy whose position is copied too; the angle, whose text never changes, is shared.
	 */
	final ConnectionSite copy()
	{
		ConnectionSite copy;
		try {
			copy = (ConnectionSite) clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so clone does not throw here; the checked exception
			// is only rewrapped.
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

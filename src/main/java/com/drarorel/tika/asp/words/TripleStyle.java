/*
 * A node holding three Vector3D styles, compared and hashed by all three, with a copy() that
 * clones the node and then sets the clone's extensions from this node's getExtensions().
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TripleStyle extends BaseNode implements Cloneable
{
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (!NodeUtils.isSameClass(this, obj))
			return false;

		TripleStyle s = (TripleStyle) obj;
		// The three styles must be non-null here and in hashCode, since their own equals and
		// hashCode are called directly.
		return mfirstStyle.equals(s.mfirstStyle) && msecondStyle.equals(s.msecondStyle)
				&& mthirdStyle.equals(s.mthirdStyle);
	}

	@Override
	public final int hashCode()
	{
		// XOR does not depend on order, so swapping two styles leaves the hash unchanged even
		// though equals then differs.
		return 0 ^ mfirstStyle.hashCode() ^ msecondStyle.hashCode() ^ mthirdStyle.hashCode();
	}

	final TripleStyle copy()
	{
		TripleStyle result = (TripleStyle) memberwiseClone();
		// Extensions are set on the clone explicitly with setExtensions after cloning.
		result.setExtensions(getExtensions());
		return result;
	}

	
	final Vector3D getFirstStyle()
	{
		return mfirstStyle;
	}

	final void setFirstStyle(Vector3D value)
	{
		mfirstStyle = value;
	}

	final Vector3D getSecondStyle()
	{
		return msecondStyle;
	}

	final void setSecondStyle(Vector3D value)
	{
		msecondStyle = value;
	}

	final Vector3D getThirdStyle()
	{
		return mthirdStyle;
	}

	final void setThirdStyle(Vector3D value)
	{
		mthirdStyle = value;
	}

	
	private Vector3D mfirstStyle;

	private Vector3D msecondStyle;

	
	private Vector3D mthirdStyle;

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}

/*
 * Path segment holding one point. duplicate deep-copies the point, render adds a line to a
 * subpath, and visit writes the point as an a:lnTo element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Subpath;

final class LinePathSegment implements PathSegment, Cloneable
{
	private NumPair point;

	LinePathSegment()
	{
	}

	LinePathSegment(NumPair point)
	{
		this.point = point;
	}

	@Override
	public final PathSegment duplicate()
	{
		LinePathSegment clone = (LinePathSegment) memberwiseClone();
		if (this.point != null)
			clone.point = this.point.copy();
		return clone;
	}

	@Override
	public final void render(PathWriter writer, Subpath subpath)
	{
		// getFlags is read before setFlags stores pt, so addLine receives the previous value and
		// the next segment receives this point.
		long pt = writer.measure(this.point);
		subpath.addLine(writer.getFlags(), pt);
		writer.setFlags(pt);
	}

	@Override
	public final void visit(XmlWriter writer)
	{
		writer.writeStartElement("a:lnTo");
		writer.writePoint(this.point);
		writer.closeElementNamed("a:lnTo");
	}

	final void setPoint(NumPair value)
	{
		this.point = value;
	}

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}

/*
 * Represents one cubic Bézier path step with two control points and an end point, which it can
 * deep-copy, turn into a CurveSegment of a subpath, or write as an a:cubicBezTo element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Subpath;

final class CubicBezierSegment implements PathSegment, Cloneable
{
	CubicBezierSegment(NumPair[] table)
	{
		// Missing entries become default NumPair objects, so no point is null; the table must
		// still hold at least three entries.
		this.firstControlPoint = table[0] == null ? new NumPair() : table[0];
		this.secondControlPoint = table[1] == null ? new NumPair() : table[1];
		this.endPoint = table[2] == null ? new NumPair() : table[2];
	}
	
	@Override
	public final PathSegment duplicate()
	{
		// The shallow clone shares the points, so each one is replaced by its own copy to keep the
		// two segments independent.
		CubicBezierSegment line = (CubicBezierSegment) this.memberwiseClone();
		
		if (this.firstControlPoint != null)
			line.firstControlPoint = this.firstControlPoint.copy();
		
		if (this.secondControlPoint != null)
			line.secondControlPoint = this.secondControlPoint.copy();
		
		if (this.endPoint != null)
			line.endPoint = this.endPoint.copy();
		
		return line;
	}
	
	@Override
	public final void render(PathWriter source, Subpath path)
	{
		long v1 = source.measure(this.firstControlPoint);
		long v2 = source.measure(this.secondControlPoint);
		long vto = source.measure(this.endPoint);
		CurveSegment segment;
		segment = new CurveSegment(source.getFlags(), v1, v2, vto);
		
		NodeUtils.add(path.getSegments(), segment);
		// The measured end point is stored back in the writer, so the next segment rendered
		// through it receives that value as its first argument.
		source.setFlags(vto);
	}
	
	@Override
	public final void visit(XmlWriter f)
	{
		f.writeStartElement("a:cubicBezTo");
		f.writePoint(this.firstControlPoint);
		f.writePoint(this.secondControlPoint);
		f.writePoint(this.endPoint);
		f.closeElementNamed("a:cubicBezTo");
	}
	
	private Object memberwiseClone()
	{
		try
		{ return this.clone(); }
		catch (CloneNotSupportedException ex)
		{ throw new IllegalStateException(ex); }
	}
	
	private NumPair firstControlPoint;
	
	private NumPair secondControlPoint;
	
	private NumPair endPoint;
}

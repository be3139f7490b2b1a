package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.GeometryPath;

/**
 * Contains data about a cubic Bezier path segment.<br>
 * <p>The curve starts at the current point; the two control points and the
 * end point are stored as point1, point2 and point3.
 * 
 */
final class CubicBezierSegment implements PathSegment, Cloneable{
	/**
	 * Initialize a new CubicBezierSegment object.
	 * 
	 * @param points Geometry path points; a missing point is replaced by a new default point.
	 */
	CubicBezierSegment(Point2[] points){
		// Needs an array of at least three elements; null entries become default points, so no
		// point field is ever null.
		point1 = (points[0] != null) ? points[0] : new Point2();
		point2 = (points[1] != null) ? points[1] : new Point2();
		point3 = (points[2] != null) ? points[2] : new Point2();
	}

	/** {@inheritDoc} */
	@Override
	public final PathSegment duplicate(){
		// The clone shares the point objects, so they are replaced with copies below; otherwise
		// editing the duplicate would move this curve.
		CubicBezierSegment res = (CubicBezierSegment) memberwiseClone();

		if(point1 != null){
			res.point1 = point1.copy();
		}
		
		if(point2 != null){
			res.point2 = point2.copy();
		}

		if(point3 != null){
			res.point3 = point3.copy();
		}
		
		return res;
	}
	/**
	 * Transform the path into a graphic path.
	 * @param pw Path writer.
	 * @param path Output path.
	 */
	@Override
	public final void draw(PathWriter pw, GeometryPath path){
		// The current position is the start, point1 and point2 are the controls, and point3 is the
		// end.
		long x1 = pw.measure(point1);
		long x2 = pw.measure(point2);
		long x3 = pw.measure(point3);

		CubicCurve curve = new CubicCurve(pw.getLength(), x1, x2, x3);
		CollectionUtil.add(path.getSegments(), curve);
		// Moves the current position to the end point, so the next segment starts where this curve
		// ends.
		pw.setLength(x3);
	}
	/**
	 * Writes the current CubicBezierSegment object to the specified {@link DocxPartWriter}.
	 * <p>XML element: a:cubicBezTo
	 * Child elements: the 3 points of the curve. 
	 */
	@Override
	public final void applyTo(DocxPartWriter f) {
		f.startElement("a:cubicBezTo");
		// The order is control, control, end, and it must match the order used when the points are
		// read back.
		f.writePoint(point1);
		f.writePoint(point2);
		f.writePoint(point3);
		f.endElement("a:cubicBezTo");
	}
	/**
	 * Gets a shallow copy of the CubicBezierSegment object.
	 * 
	 * @return A new object with the same field values as the current object.
	 */
	private Object memberwiseClone(){
		// Object.clone cannot fail here because this class implements Cloneable; the checked
		// exception is wrapped only to satisfy the throws rule.
		try{
			return clone();
		}catch(CloneNotSupportedException cause){
			throw new IllegalStateException(cause);
		}
	}

	private Point2 point1;
	private Point2 point2;
	private Point2 point3;
}

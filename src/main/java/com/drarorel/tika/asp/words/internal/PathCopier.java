/*
 * Copies a Path by visiting it, turning every straight step of a line into a cubic curve segment
 * so the copy holds only curves. Curve segments are added unchanged, and a closed subpath gets an
 * explicit closing curve.
 */
package com.drarorel.tika.asp.words.internal;

public final class PathCopier implements ResultVisitor
{
		public static ShapeNode copyStyle(ShapeNode node) throws Exception
		{
			ShapeNode sn = new ShapeNode(copyPath(node.getGeometry()));
			sn.setStroke(node.getStroke());
			sn.setFill(node.getFill());
			return sn;
		}

	public static Path copyPath(Path pg) throws Exception
	{
		PathCopier copier = new PathCopier();
		pg.accept(copier);
		return copier.copy;
	}

	@Override
	public final void visitSubpath(Subpath s)
	{
		this.current = new Subpath();
		this.current.setClosed(s.isClosed());
		// started is reset per subpath so the first and last points come from this subpath only;
		// the segment callbacks rely on current being created here.
		this.started = false;
	}
	
	@Override
	public final void visitSubpathEnd(Subpath s)
	{
		// A closed subpath that saw at least one point gets a final curve from its last point back
		// to its first.
		if (this.current.isClosed() && this.started)
			NodeUtils.add(this.current.getSegments(),makeCurve(this.lastPoint, this.firstPoint));
		
		NodeUtils.add(this.copy.getSubpaths(), this.current);
	}
	
	@Override
	public final void visitLine(LinePath s)
	{
		if (s.getValues().getCount() == 0)
			return;
		
		long start = s.getValues().get(0);
		if (!this.started)
		{
			this.started = true;
			this.firstPoint = start;
		}
		
		// Each consecutive pair becomes one curve: points A, B, C yield A to B and B to C, leaving
		// lastPoint at C; a single point adds no segment but still sets the first and last points.
		for (int i = 1; i < s.getValues().getCount(); i++)
		{
			long end = s.getValues().get(i);
			NodeUtils.add(this.current.getSegments(), makeCurve(start, end));
			start = end;
		}
		
		this.lastPoint = start;
	}
	
	// A straight line expressed as a curve with both control points at its middle.
	private static CurveSegment makeCurve(long start, long end)
	{
		LineSegment line = new LineSegment(start, end);
		long middlePoint = line.pointAt(line.getSegmentLength() * 0.5F);
		return new CurveSegment(start, middlePoint, middlePoint, end);
	}
	
	@Override
	public final void visitCurve(CurveSegment su)
	{
		if (!this.started)
		{
			this.started = true;
			this.firstPoint = su.getStart();
		}
		
		NodeUtils.add(this.current.getSegments(), su);
		this.lastPoint = su.getEnd();
	}
	
	private boolean started;
	private long firstPoint = 0;
	private long lastPoint = 0;
	private Path copy = new Path();
	private Subpath current;
}

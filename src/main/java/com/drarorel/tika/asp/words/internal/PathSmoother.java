/*
 * Replaces each subpath of a Path by a single polyline: line points are appended as given and
 * curves are sampled into points, with the fill mode carried over. A small flag picks the
 * tolerance and minimum step that set the sampling density.
 */
package com.drarorel.tika.asp.words.internal;

public final class PathSmoother implements ResultVisitor
{
		public static ShapeNode smoothStyle(ShapeNode node, boolean is3D) throws Exception
		{
			ShapeNode sn = new ShapeNode(smoothPath(node.getGeometry(), is3D));
			sn.setStroke(node.getStroke());
			sn.setFill(node.getFill());
			return sn;
                }
        
        public static Path smoothPath(Path pg, boolean isSmall)
        	throws Exception
        {
        	PathSmoother smoother = new PathSmoother();
        	
        	// Small shapes use 0.025 for both; otherwise 0.15 and 0.1. The clamps and the cap of
        	// minStep at tolerance leave these presets unchanged.
        	if (isSmall)
        	{
        		smoother.tolerance = 0.025F;
        		smoother.minStep = 0.025F;
        	}
        	else
        	{
        		smoother.tolerance = 0.15F;
        		smoother.minStep = 0.1F;
        	}
        	
        	smoother.tolerance = DoubleUtil.clamp(smoother.tolerance, 0.01F, 0.5F);
        	smoother.minStep = DoubleUtil.clamp(smoother.minStep, 0.01F, 0.5F);
        	if (smoother.minStep > smoother.tolerance)
        		smoother.minStep = smoother.tolerance;
        	
        	pg.accept(smoother);
        	smoother.result.setFillMode(pg.getFillMode());
        	return smoother.result;
        }
	
	@Override
	public final void visitSubpath(Subpath s)
	{
		this.current = new Subpath();
		this.current.setClosed(s.isClosed());
		this.line = new LinePath();
	}
	
	@Override
	public final void visitSubpathEnd(Subpath s)
	{
		// The whole subpath becomes one LinePath, added even when no points were collected.
		NodeUtils.add(this.current.getSegments(), this.line);
		NodeUtils.add(this.result.getSubpaths(), this.current);
	}
	
	@Override
	public final void visitLine(LinePath s)
	{
		this.line.getValues().addAll(s.getValues());
		
		this.line.removeDuplicates(false);
	}
	
	@Override
	public final void visitCurve(CurveSegment su)
	{
		flattenCurve(su, this.tolerance, this.minStep);
		this.line.removeDuplicates(false);
	}
	
	// Adds points along the curve to the current line, more densely where it bends.
	private void flattenCurve(CurveSegment su, float tolerance, float minStep)
	{
		if (su == null)
			return;

			float step = 1;
			LineSegment line = new LineSegment(su.getStart(), su.getEnd());
			// When both control points lie on the chord the step stays 1, so only t = 0 and t = 1
			// are sampled.
			if (!line.contains(su.getControl1()) || !line.contains(su.getControl2()))
				step = computeStep(su, tolerance, minStep);
			
			// Starting at tolerance makes the point at t = 0 always kept; later points are kept
			// where flatness exceeds 0.003, once the steps since the last kept point reach
			// tolerance, or at the end. The loop overshoots to 1 + step/2 and clamps t, so with
			// step 0.15 the pass at 1.05 adds the point at 1.
			float distance = tolerance;
			for (float t = 0; t <= 1 + (step / 2); t += step)
			{
				
				double flatness = su.flatnessAt(t);
				distance += step;
				if (flatness > 0.003 || distance >= tolerance || t >= 1)
				{	distance = 0;	
					if (t > 1)
						t = 1;
					
					this.line.getValues().add(su.pointAt(t));
				}
			}
	}
	
	private static float computeStep(CurveSegment su, float tolerance, float minStep)
	{
		// Example: tolerance 0.15 and length 30 give multiplier 2 + 1 = 3 and step 0.05, raised to
		// minStep 0.1; lengths below 15 give multiplier 1.
		int multiplier = (int)((su.getLength() - 5) / 10) + 1;
		float step = tolerance / multiplier;
		if (step < minStep)
			step = minStep;
		
		return step;
	}
	
	private Path result = new Path();
	private Subpath current;
	private LinePath line;
	private float tolerance = 0.15F;
	private float minStep = 0.1F;
}

/*
 * Turns a shape's stroke into a filled outline by visiting its geometry. The geometry calls
 * visitSubpath, then visitLine for each line run, then visitSubpathEnd, which appends the built
 * subpath to outputPath. Because currentPath is shared by these calls, a line visit needs a
 * started subpath. Each line run is replaced by offset polylines on both sides of it, and curves
 * add nothing.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public final class PathOutliner implements ResultVisitor {

	/**
	 * Builds a shape tracing both edges of the source path widened by the stroke's width; the
	 * result has no stroke and takes its fill from the source stroke.
	 */
	public static ShapeNode outline(ShapeNode shape) throws Exception {
		PathOutliner converter = new PathOutliner();
		converter.outputPath = new Path();
		converter.strokeWidth = shape.getStroke().getWidth();
		shape.getGeometry().accept(converter);
		ShapeNode outlineShape = new ShapeNode(converter.outputPath);
		outlineShape.setStroke((StrokeStyle)null);
		outlineShape.setFill(shape.getStroke().getFill());
		return outlineShape;
	}
	
	private Path outputPath;
	private Subpath currentPath;
	private float strokeWidth;

	@Override
	public final void visitSubpath(Subpath path) {
		// Each new subpath keeps the source's closed flag, and that flag later selects closed-path
		// offsetting.
		this.currentPath = new Subpath();
		this.currentPath.setClosed(path.isClosed());
	}

	@Override
	public final void visitLine(LinePath segment) {
		ArrayList<LinePath> output = this.offsetSegment(segment, this.currentPath.isClosed());
		for (LinePath resultSegment : output) {
			NodeUtils.append(this.currentPath.getSegments(), resultSegment);
		}
    }

	@Override
	public final void visitCurve(CurveSegment term) {
		// NO-OP
	}

	@Override
	public final void visitSubpathEnd(Subpath path) {
		NodeUtils.append(this.outputPath.getSubpaths(), this.currentPath);
	}

	private ArrayList<LinePath> offsetSegment(LinePath segment, boolean closePath) {
		// With a stroke width of 2, an open run is offset by 1 on each side, while a closed run is
		// offset by 0.005.
		float lineWidth = closePath ? 0.01f : strokeWidth;

		LinePath outerSegment = new LinePath();
		LinePath innerSegment = new LinePath();
		long v1 = 0, v2 = 0, v3 = 0;
		float cornerAngle = 0;

		// Emits one outer and one inner corner point for each vertex v2, using its neighbours v1
		// and v3. The run needs at least two points, because an open run reads point 1 at the
		// start.
		for (int index = 0; index < segment.getValues().getCount(); index++) {
			if (index == 0) {
				// At the start, an open run mirrors point 1 as the previous neighbour, while a
				// closed run wraps to its last point.
				v1 = closePath ? segment.getValues().get(segment.getValues().getCount() - 1) : segment.getValues().get(1);
				v2 = segment.getValues().get(0);
			}

			if (index == segment.getValues().getCount() - 1) {
				// At the end, a closed run wraps to the first point, while an open run takes the
				// previous point again, so its last edge doubles back.
				v3 = closePath ? segment.getValues().get(0) : segment.getValues().get(index - 1);
			} else {
				v3 = segment.getValues().get(index + 1);
			}

			boolean fixedEnd = closePath && (index == 0 || index == segment.getValues().getCount() - 1);
			

			int angleAdjustment = 1;
			if (index == segment.getValues().getCount() - 1 && !closePath) {
				angleAdjustment = compareAngle(v1, v2);
			} else {
				angleAdjustment = compareAngle(v2, v3);
			}
			
			float currentCorner = angleAdjustment * lineWidth / 2;
			if (index == 0) {
				// cornerAngle holds the previous edge's signed offset. The first vertex has no
				// earlier pass, so it is computed here from v1 and v2.
				cornerAngle = compareAngle(v1, v2) * lineWidth / 2;
			}

			Segment2D currentSegment = new Segment2D(v2, v3);
			Segment2D previousSegment = new Segment2D(v1, v2);

			Segment2D outerLine = currentSegment.offset(currentCorner);
			Segment2D innerLine = currentSegment.offset(-currentCorner);

		    long[] outerIntersection = new long[1];
		    long[] innerIntersection = new long[1];

		    // When the two edges overlap, the current edge is reflected at v2 and both corner
		    // points come from that reflected line.
		    if (Segment2D.overlaps(currentSegment, previousSegment)) {
		    	currentSegment = currentSegment.reflectAt(v2);
		    	Segment2D.intersect(currentSegment, outerLine, outerIntersection);
		    	Segment2D.intersect(currentSegment, innerLine, innerIntersection);
		    } else {
		    	// Otherwise each corner point is where the previous edge's offset line meets the
		    	// current edge's offset line on the same side.
		    	Segment2D outerIntersectionSegment = previousSegment.offset(cornerAngle);
		    	Segment2D innerIntersectionSegment = previousSegment.offset(-cornerAngle);
		    	Segment2D.intersect(outerIntersectionSegment, outerLine, outerIntersection);
		    	Segment2D.intersect(innerIntersectionSegment, innerLine, innerIntersection);
		    }

		    // Corner points more than 30 widths apart are pulled back along the corner line
		    // reflected at v2, so with width 2 the limit is 60. Closed-run endpoints skip this
		    // step.
		    if (!fixedEnd) {
		    	float pointDistance = NodeUtils.distance(innerIntersection[0], outerIntersection[0]);
			    if (pointDistance > lineWidth * 30) {
			    	Segment2D cornerLine = new Segment2D(innerIntersection[0], outerIntersection[0]);
			    	Segment2D reflectedLine = cornerLine.reflectAt(v2);
			    	Segment2D.intersect(reflectedLine, outerLine, outerIntersection);
			    	Segment2D.intersect(reflectedLine, innerLine, innerIntersection);
			    }		    	
		    }

		    outerSegment.getValues().add(outerIntersection[0]);
		    innerSegment.getValues().add(innerIntersection[0]);

		    v1 = v2;
		    v2 = v3;
		    cornerAngle = currentCorner;
		}

		ArrayList<LinePath> output = new ArrayList<>();
		// A closed run gives two rings: the outer one and the reversed inner one. An open run
		// gives one loop: the outer points, then the inner points in reverse.
		if (closePath) {
			NodeUtils.append(output, outerSegment);
			innerSegment.getValues().reverse();
			NodeUtils.append(output, innerSegment);
		} else {
			innerSegment.getValues().reverse();
			outerSegment.getValues().addAll(innerSegment.getValues());
			NodeUtils.append(output, outerSegment);
		}

		return output;
	}

	// Sign of the offset for the edge from p0 to p1, decided by x and, when x is equal, by y.
	private static int compareAngle(long p0, long p1) {
		if (Float.intBitsToFloat((int) p0) > Float.intBitsToFloat((int) p1))
			return -1;
		if (Float.intBitsToFloat((int) p0) != Float.intBitsToFloat((int) p1))
			return 1;
		if (FixedPoint.getY(p0) < FixedPoint.getY(p1))
			return -1;
		return 1;
	}

}

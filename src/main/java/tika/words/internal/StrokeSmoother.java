/*
 * Turns a stroked shape into a filled outline. wrapWithSmoother walks the shape's transform chain
 * with this listener. onBegin must come before onSegment, because it creates the contour that
 * segments are appended to, and drawItem then appends that contour to the output path. Points on
 * both sides are joined where consecutive segments meet, and the result has no stroke geometry and
 * carries the stroke's fill.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.Iterator;

//Builds the outline of a stroked path by offsetting each polyline by half the stroke width
public final class StrokeSmoother implements PathListener {
	public StrokeSmoother() { }

	public static ShapeElement wrapWithSmoother(ShapeElement shapes) throws Exception {

		StrokeSmoother smoother = new StrokeSmoother();
		smoother.path = new Path();
		// The stroke width becomes the offset distance that smoothSegment uses for open polylines.
		smoother.tolerance = shapes.getGeometry().getWidth();
		AffineTransformChain chain = shapes.getTransform();
		chain.accept(smoother);
		ShapeElement ret = new ShapeElement(smoother.path);
		// Geometry is cleared and the stroke's fill is copied, so the result is painted as a
		// filled area rather than stroked again.
		ret.setGeometry((PathStyle)null);
		PaintStyle paints = shapes.getGeometry().getFill();
		ret.setFill(paints);
		return ret;
	}

	private Contour contour;
	private Path path;
	private float tolerance;

	@Override
	public final void onBegin(Contour c) {
		this.contour = new Contour();
		this.contour.setClosed(c.isClosed());
	}

	@Override
	public final void onClose(Terminator t) {
	}

	@Override
	public final void drawItem(Contour c) {
		Checks.append(this.path.getPaths(),this.contour);
	}

	@Override
	public final void onSegment(Polyline s) {
		ArrayList res = this.smoothSegment(s,this.contour.isClosed());
		Iterator ritr = res.iterator();
		while(ritr.hasNext())
		{
			Polyline pll = (Polyline) ritr.next();
			Checks.append(this.contour.getSegments(),pll);
		}
	}


	/**
	 * For each point it takes the previous and next points and offsets the outgoing segment to
	 * both sides. It intersects those lines with the incoming segment's offsets to get one inner
	 * and one outer point. Closed polylines return two separate outlines; open ones return a
	 * single loop.
	 */
	private ArrayList<Polyline> smoothSegment(Polyline segment, boolean closed) {
		long prevPoint = 0L;
		long currentPoint = 0L;
		// Closed polylines are offset by only 0.01 in total, open ones by the full width; a width
		// of 4 gives offsets of plus or minus 2.
		float extraDotDiff = (closed) ? 0.01f : this.tolerance;

		Polyline tmpInnerLine = new Polyline();
		Polyline tmpOuterLine = new Polyline();

		float prevDotsDist = 0;

		for (int i = 0; i < segment.getPoints().getCount(); i++)
		{
			long nextPoint = 0L;
			if (i == 0)
			{
				// A closed line wraps to its last point, while an open line mirrors its second
				// point, so open input needs at least two points.
				prevPoint = (closed) ? segment.getPoints().get((segment.getPoints().getCount() - 1)) : segment.getPoints().get(1);
				currentPoint = segment.getPoints().get(0);
			}
			if (i == segment.getPoints().getCount() - 1)
			{
				nextPoint = (closed) ? segment.getPoints().get(0) : segment.getPoints().get(i - 1);
			}
			else
			{
				nextPoint = segment.getPoints().get(i + 1);
			}

			boolean isTmpDot = false;

			// The first and last points of a closed line are exempt from the long-join check
			// below.
			if (closed && (i == 0 || i == segment.getPoints().getCount() - 1))
			{
				isTmpDot = true;
			}

			int dotDiff = compareCoords(currentPoint,nextPoint); //direction sign of the segment from the current point to the next

			//the last point of an open line uses the previous segment
			if (i == segment.getPoints().getCount() - 1 && !closed)
			{
				dotDiff = compareCoords(prevPoint,currentPoint);
			}

			float currentDotDiff = dotDiff * extraDotDiff / 2; //signed half width of the stroke

			if (i == 0)
			{
				prevDotsDist = compareCoords(prevPoint,currentPoint) * extraDotDiff / 2;
			}

			Segment2D pathSeg = new Segment2D(currentPoint,nextPoint);
			Segment2D prevPathSeg = new Segment2D(prevPoint,currentPoint);

			Segment2D leftConnectedSeg = pathSeg.offset(currentDotDiff);
			Segment2D rightConnectedSeg = pathSeg.offset(-currentDotDiff);

			long[] tmpDot1 = new long[1];
			long[] tmpDot2 = new long[1];

			// When the neighbouring segments are parallel their offset lines cannot meet, so the
			// points come from the segment pivotAt builds through the current point.
			if (Segment2D.isParallel(pathSeg,prevPathSeg))
			{
				Segment2D perpSeg = pathSeg.pivotAt(currentPoint);
				Segment2D.intersect(perpSeg, leftConnectedSeg,tmpDot1);
				Segment2D.intersect(perpSeg, rightConnectedSeg,tmpDot2);
			}
			else
			{
				Segment2D prevUpSeg = prevPathSeg.offset(prevDotsDist);
				Segment2D prevDownSeg = prevPathSeg.offset(-prevDotsDist);

				Segment2D.intersect(prevUpSeg, leftConnectedSeg,tmpDot1);
				Segment2D.intersect(prevDownSeg, rightConnectedSeg,tmpDot2);
			}

			float dist;

			// A join longer than 30 times the offset, which is 120 for width 4, is replaced by
			// intersections with the segment pivotAt builds from the over-long join through the
			// current point.
			if (!isTmpDot && (dist = Checks.distance(tmpDot2[0],tmpDot1[0])) > extraDotDiff * 30)
			{
				Segment2D tmpSeg2D = new Segment2D(tmpDot2[0],tmpDot1[0]);
				Segment2D perpSeg = tmpSeg2D.pivotAt(currentPoint);

				Segment2D.intersect(perpSeg, leftConnectedSeg,tmpDot1);
				Segment2D.intersect(perpSeg, rightConnectedSeg,tmpDot2);
			}
			tmpInnerLine.getPoints().add(tmpDot1[0]);
			tmpOuterLine.getPoints().add(tmpDot2[0]);

			prevPoint = currentPoint;
			currentPoint = nextPoint;

			// The current signed half width becomes the previous one for the next point's incoming
			// offsets.
			prevDotsDist = currentDotDiff;
		}
		ArrayList ret = new ArrayList<Polyline>();
		if (closed)
		{
			Checks.append(ret,tmpInnerLine);
			tmpOuterLine.getPoints().reverse();
			Checks.append(ret,tmpOuterLine);
		}
		else
		{
			// Reversing the outer side before appending it lets the open outline run out along one
			// side and back along the other as one loop.
			tmpOuterLine.getPoints().reverse();
			tmpInnerLine.getPoints().addAll(tmpOuterLine.getPoints());
			Checks.append(ret,tmpInnerLine);
		}
		return ret;
	}


	//the x coordinate is stored as float bits in the low 32 bits of a packed point
	private static int compareCoords(long prevPoint, long currentPoint) {
		// Returns -1 when the first point has the larger x, or the same x and a smaller y;
		// otherwise it returns 1. So (1,0) against (0,0) gives -1, and equal points give 1.
		if (Float.intBitsToFloat((int)prevPoint) > Float.intBitsToFloat((int)currentPoint) ||
			(Float.intBitsToFloat((int)prevPoint) == Float.intBitsToFloat((int)currentPoint) && PackedPoint.unpackY(prevPoint) < PackedPoint.unpackY(currentPoint))) {
			return -1;
		} else {
			return 1;
		}
	}
}

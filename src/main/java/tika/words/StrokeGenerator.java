/*
 * Extrudes the first path shape into a stroke when it has a mode or no fill. Each of its contours
 * is offset into a knot contour at a fixed Z. The gap between the original contour and that copy
 * is filled with four-cornered surface shapes whose kind depends on style. Other paths pass
 * through unchanged. countSegments predicts how many shapes generate stores, so it sizes the
 * capacity and must mirror generate's selection test and per-style counts.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.LineOffset;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathPoint;
import tika.words.internal.PathShape;
import tika.words.internal.PointList2;
import tika.words.internal.Vector3;

final class StrokeGenerator {
	private PathShape[] outlines;
	private int count;

	StrokeGenerator(float width, float height, int style) {
		this.height = height;
		this.width = width;
		this.style = style;
	}

	/**
	 * Resets the shared count and array, so earlier results are dropped. capacity must be at least
	 * countSegments(paths) or a store throws ArrayIndexOutOfBoundsException; slots past count stay
	 * null.
	 */
	final PathShape[] generate(PathShape[] paths, int capacity) {
		this.count = 0;
		this.outlines = new PathShape[capacity];

		for (int index = 0; index < paths.length; ++index) {
			PathShape path = paths[index];
			// Only index 0 can be extruded. Its surfaces land in the array before the shape
			// holding its offset contours, which is stored after the contour loop.
			if (index <= 0 && (path.getMode() != null || path.getFill() == null)) {
				PathShape shape = new PathShape(path.getNormal(), 1, path.getStyle(), null, path.getMode());

				for (int k = 0; k < path.getCount(); ++k) {
					PointList2 contour = path.getContour(k);
					PointList2 points = this.smoothContour(contour);
					switch (this.style) {
					case 0:
					case 1:
						this.addSweptSteps(contour, points, path);
						break;
					case 3:
						this.addSplitQuads(contour, points, path);
						break;
					case 4:
						this.addQuads(contour, points, path);
						break;
					default:
						break;
					}
					shape.addContour(points);
				}

				this.outlines[this.count++] = shape;
			} else
				this.outlines[this.count++] = path;
		}
		return this.outlines;
	}

	final int countSegments(PathShape[] paths) {
		int segments = paths.length;
		// Surfaces per point for the swept styles. For example, step 0.03 gives (int)(33.33 + 1) =
		// 34 and step 0.09 gives (int)(11.11 + 1) = 12, matching the bands addSweptSteps walks.
		int steps = (int) (1.0F / this.stepSize() + 1.0F);
		for (int index = 0; index < paths.length; ++index) {
			PathShape path = paths[index];
			if (index <= 0 && (path.getMode() != null || path.getFill() == null)) {
				for (PointList2 contour : path.getContours()) {
					switch (this.style) {
					case 0:
						segments += contour.getCount() * steps;
						break;
					case 1:
						segments += contour.getCount() * steps;
						break;
					case 3:
						segments += contour.getCount() << 1;
						break;
					case 4:
						segments += contour.getCount();
						break;
					default:
						break;
					}
				}
			}
		}
		return segments;
	}

	private void addQuads(PointList2 upper, PointList2 lower, PathShape parent) {
		for (int index = 0; index < upper.getCount(); ++index) {
			// Wraps to 0 at the last point so the closing edge gets a quad too. upper and lower
			// have equal counts, since computeKnots yields one knot per contour point.
			int next = index < lower.getCount() - 1 ? index + 1 : 0;
			PathPoint[] surface = new PathPoint[] { upper.getPoint(index), lower.getPoint(index),
					lower.getPoint(next), upper.getPoint(next) };
			this.outlines[this.count++] = makeSurface(surface, parent);
		}
	}

	private void addSplitQuads(PointList2 upper, PointList2 lower, PathShape parent) {
		for (int index = 0; index < upper.getCount(); ++index) {
			PathPoint[] surface;
			int next = index < lower.getCount() - 1 ? index + 1 : 0;
			// The copies are set to size 0 so the lower contour's own points are left unchanged.
			// Each point yields two stacked quads, hence count << 1 in countSegments.
			PathPoint center1 = ((PathPoint) lower.getPoint(index).copy());
			PathPoint center2 = (PathPoint) lower.getPoint(next).copy();

			center1.setSize(0.0D);
			center2.setSize(0.0D);
			surface = new PathPoint[] { upper.getPoint(index), center1, center2, upper.getPoint(next) };
			this.outlines[this.count++] = makeSurface(surface, parent);
			surface = new PathPoint[] { center1, lower.getPoint(index), lower.getPoint(next), center2 };
			this.outlines[this.count++] = makeSurface(surface, parent);
		}
	}

	private void addSweptSteps(PointList2 upper, PointList2 lower, PathShape parent) {
		float step = this.stepSize();
		// Each outer pass is a band [sweep, sweep + step] between the outer and inner contour. For
		// example, step 0.09 gives sweeps 0, 0.09, ..., 0.99, which is twelve bands.
		for (float sweep = 0.0F; sweep < 1.0F; sweep += step)
			for (int index = 0; index < upper.getCount(); ++index) {
				PathPoint[] surface = this.sampleQuad(upper, lower, index, sweep, sweep + step);
				this.outlines[this.count++] = makeSurface(surface, parent);
			}
	}

	private float stepSize() {
		switch (this.style) {
		case 1:
			return 0.09f;
		default:
			return 0.03f;
		}
	}

	private static PathShape makeSurface(PathPoint[] corners, PathShape parent) {
		PointList2 quad;
		(quad = new PointList2()).setClosed(true);
		quad.add(corners[0]);
		quad.add(corners[1]);
		quad.add(corners[2]);
		quad.add(corners[3]);
		PathShape shape;
		(shape = new PathShape(computeNormal(quad), 16, parent.getStyle(), null, parent.getMode())).addContour(quad);
		return shape;
	}

	private PointList2 smoothContour(PointList2 contour) {
		long[] knots = computeKnots(contour);

		if (contour.getCount() < 30) {

			knots = relaxKnots(contour, knots);
		}

		PointList2 list;
		// Knots all sit at one Z: height, or two thirds of it for style 0 (height 9 gives 6).
		float z = this.height;
		if (style == 0) {
			z = height - height / 3.0F;
		}

		list = new PointList2();

		for (int i = 0; i < knots.length; i++) {
			float x = Float.intBitsToFloat((int) knots[i]);
			float y = PackedPoint.unpackY(knots[i]);
			PathPoint point;
			point = new PathPoint(x, y, z);
			list.add(point);
		}

		boolean closed;
		closed = contour.isClosed();

		list.setClosed(closed);
		return list;
	}

	// where the line through a point and its knot crosses another such line closer than the knot,
	// both knots are moved to the crossing
	private static long[] relaxKnots(PointList2 contour, long[] knots) {
		// Knots change in place, so later points see crossings set by earlier ones. A packed 0
		// from intersect counts as no crossing.
		for (int i = 0; i < contour.getCount(); ++i) {
			long p = CollectionUtil.pack(contour.getPoint(i));
			float dist = CollectionUtil.distance(knots[i], p);
			for (int j = 0; j < contour.getCount(); ++j)
				if (i != j) {
					long crossing = CollectionUtil.intersect(p, knots[i], CollectionUtil.pack(contour.getPoint(j)),
							knots[j]);
					if (!PackedPoint.isEqualPacked(crossing, 0L) && CollectionUtil.distance(crossing, p) < dist) {
						knots[i] = crossing;
						knots[j] = crossing;
						break;
					}
				}

		}

		return knots;
	}

	private long[] computeKnots(PointList2 path) {
		long[] packed = new long[path.getCount()];
		float offsetWidth;
		// The offset radius is half of this, so knots sit width from the contour, or width / 2 for
		// style 3.
		offsetWidth = width * 2.0F;
		if (style == 3) {
			offsetWidth = width;
		}

		long[] pair;

		long curr;

		long next;
		curr = 0;
		next = 0;

		// Neighbours wrap around, treating the contour as cyclic. The first pass reads index 1, so
		// at least two points are expected. prev, curr and next then roll forward.
		for (int i = 0; i < path.getCount(); ++i) {
			long prev;
			if (i == 0) {
				prev = CollectionUtil.pack(path.getPoint(path.getCount() - 1));
				curr = CollectionUtil.pack(path.getPoint(i));
				next = CollectionUtil.pack(path.getPoint(i + 1));
			} else if (i == path.getCount() - 1) {
				prev = curr;
				curr = next;
				next = CollectionUtil.pack(path.getPoint(0));
			} else {
				prev = curr;
				curr = next;
				next = CollectionUtil.pack(path.getPoint(i + 1));
			}

			// Only the +radius side of the pair, pair[0], is kept.
			pair = offsetPair(prev, curr, next, offsetWidth);
			packed[i] = pair[0];
		}

		return packed;
	}

	private static long[] offsetPair(long prev, long curr, long next, float width) {
		float radius = width / 2;

		long[] seg1 = LineOffset.offset(prev, curr, radius);
		long[] seg2 = LineOffset.offset(curr, next, radius);
		long[] seg3 = LineOffset.offset(prev, curr, -radius);
		long[] seg4 = LineOffset.offset(curr, next, -radius);

		long a, b;

		// A zero-length incoming or outgoing segment has no direction to intersect, so a point of
		// the other offset segment is used instead.
		if (PackedPoint.isEqualPacked(prev, curr)) {
			a = seg2[0];
			b = seg4[0];
		} else if (PackedPoint.isEqualPacked(curr, next)) {
			a = seg1[1];
			b = seg3[1];
		} else {
			a = CollectionUtil.intersectLines(seg1[0], seg1[1], seg2[0], seg2[1]);
			b = CollectionUtil.intersectLines(seg3[0], seg3[1], seg4[0], seg4[1]);
		}

		return new long[] { a, b };
	}

	private PathPoint[] sampleQuad(PointList2 path1, PointList2 path2, int index, float tStart, float tEnd) {
		PathPoint outerStart = (PathPoint) path1.getPoint(index).copy();

		PathPoint outerEnd = (index < path1.getCount() - 1) ? (PathPoint) path1.getPoint(index + 1).copy()
				: (PathPoint) path1.getPoint(0).copy();

		PathPoint innerStart = path2.getPoint(index);
		PathPoint innerEnd = (index < path1.getCount() - 1) ? path2.getPoint(index + 1) : path2.getPoint(0);

		PathPoint p00 = interpolate(outerStart, tStart, innerStart);
		PathPoint p01 = interpolate(outerEnd, tStart, innerEnd);
		PathPoint p10 = interpolate(outerStart, tEnd, innerStart);
		PathPoint p11 = interpolate(outerEnd, tEnd, innerEnd);

		PathPoint[] quad;

		// The order p00, p10, p11, p01 goes down the band at the first point, across, and back up.
		quad = new PathPoint[] { p00, p10, p11, p01 };

		return quad;
	}

	private PathPoint interpolate(PathPoint start, float t, PathPoint end) {
		PathPoint p = new PathPoint();
		if (style == 1) {
			p = arcBlend(start, t, end);
		}
		if (style == 0) {
			p = cubicBlend(start, t, end);
		}
		return p;
	}

	private PathPoint cubicBlend(PathPoint start, float t, PathPoint end) {
		// Five control points: start, start at end's size, the xy midpoint at height * 1.7, that
		// midpoint at end's size, then end. For example, height 10 lifts the midpoint to 17.
		PathPoint[] control = new PathPoint[5];

		control[0] = (PathPoint) start.copy();
		control[1] = new PathPoint(start.getX(), start.getY(), end.getSize());
		PathPoint mid = new PathPoint((start.getX() + end.getX()) / 2.0, (start.getY() + end.getY()) / 2.0,
				height * 1.7);
		control[2] = mid;
		PathPoint mid2 = (PathPoint) mid.copy();
		mid2.setSize(end.getSize());
		control[3] = mid2;
		control[4] = new PathPoint(end.getX(), end.getY(), end.getSize());
		return CollectionUtil.evaluateCurve(control, t);
	}

	private PathPoint arcBlend(PathPoint start, float t, PathPoint end) {
		PathPoint[] control = new PathPoint[4];

		control[0] = (PathPoint) start.copy();

		PathPoint mid = (PathPoint) start.copy();
		// The control net rises above start by height / 5 and then by height - height / 28 before
		// reaching end. For example, height 28 adds 5.6 and 27.
		mid.setSize(mid.getSize() + height / 5.0F);
		control[1] = mid;
		control[2] = new PathPoint(start.getX(), start.getY(), start.getSize() + height - height / 28.0F);
		control[3] = (PathPoint) end.copy();

		return CollectionUtil.evaluateCurve(control, t);
	}

	private static Vector3 computeNormal(PointList2 quad) {
		// The edges run from corner 0 to corners 1 and 3, and the order edge2 × edge1 fixes which
		// side the normal faces.
		Vector3 edge1 = new Vector3(quad.getPoint(0), quad.getPoint(1));
		Vector3 edge2 = new Vector3(quad.getPoint(0), quad.getPoint(3));

		Vector3 n = edge2.cross(edge1);
		n.normalize();
		return n;
	}

	private float height;

	private float width;

	/**
	 * Styles 0 and 1 give swept bands, 3 gives split quads and 4 gives plain quads; any other
	 * value adds no surfaces.
	 */
	private int style;

}

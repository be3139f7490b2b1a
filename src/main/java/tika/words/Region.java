/*
 * Represents a polygon region as a list of packed integer points, together with a cached bounding
 * rectangle and a flag marking regions built from plain rectangles. Each constructor sets points,
 * bounds and rectangular. The non-rectangular constructor first drops duplicate and collinear
 * vertices through simplify and then derives bounds from the points that remain. Rectangular
 * regions answer contains, translate, inflate and clipHalf straight from bounds, while other
 * regions delegate to NodeUtils or edit an IntList copy of their points, read cyclically through
 * getWrapped. clip chains a shape step (bounding box or convexHull) with a horizontal clip and
 * returns a new Region; only pointCount edits a region's own list.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList;
import tika.words.internal.Rect2;

// Points are packed into a long: X in the low 32 bits, Y in the high 32 bits.
@SuppressWarnings("AccessStaticViaInstance")
class Region {
	private Rect2 bounds;
	/**
	 * True only when built through the four-int constructor, which the Rect2 constructor also
	 * uses; the point-list constructors set it false.
	 */
	private boolean rectangular;
	private IntList points;

	Region(Rect2 region) {
		this(region.getX(), region.getY(), region.getWidth(), region.getHeight());
	}

	Region(PointRing region) {
		this(region.getPoints());
	}

	/**
	 * Stores the four corners in the order (x, y+h), (x, y), (x+w, y), (x+w, y+h). They are not
	 * passed through simplify.
	 */
	Region(int x, int y, int width, int height) {
		bounds = new Rect2();
		rectangular = true;
		bounds = new Rect2(x, y, width, height);
		points = new IntList(4);
		points.add(CollectionUtil.packPoint(x, y + height));
		points.add(CollectionUtil.packPoint(x, y));
		points.add(CollectionUtil.packPoint(x + width, y));
		points.add(CollectionUtil.packPoint(x + width, y + height));
	}

	Region(long[] points) {
		// The list built here is handed on with shouldCopy false, so the private constructor does
		// not wrap it in a second IntList.
		this(new IntList(points), false);
	}

	Region(IntList points) {
		this(points, true);
	}


	static {
		new Region(0, 0, 0, 0);
	}

	/**
	 * Runs simplify on the stored list before counting, so this call can remove vertices from this
	 * region in place.
	 */
	final int pointCount() {
		simplify(points);
		return points.getCount();
	}

	private Region(IntList points, boolean shouldCopy) {
		bounds = new Rect2();
		rectangular = false;
		// With shouldCopy true the caller's IntList is copied first, so the simplify call below
		// edits only this region's list.
		this.points = shouldCopy ? new IntList(points) : points;
		simplify(this.points);
		// Bounds must be computed after simplify; dropped vertices lie on or duplicate remaining
		// ones, so the box does not change.
		bounds = computeBounds();
	}

	/**
	 * For each i, keeps removing the vertex after i (wrapping to index 0) while it duplicates
	 * point i, or lies between point i and the vertex two places on along the same line. Example:
	 * with (0,0),(5,0),(10,0),(10,10), the point (5,0) is removed at i = 0.
	 */
	private static void simplify(IntList points) {
		for (@SuppressWarnings("ForLoopReplaceableByWhile")
			 int i = 0; i < points.getCount(); i++) {
			for (; i < points.getCount() &&
					((points.getCount() > 1 && CollectionUtil.samePoint(points.get(i), points.get((i + 1) % points.getCount())) ||
							(points.getCount() > 2 && isCollinear(points.get(i), points.get((i + 1) % points.getCount()), points.get((i + 2) % points.getCount()))))); ) {
				points.removeAt((i + 1) % points.getCount());
			}
		}
	}

	private static boolean isCollinear(long A, long B, long C) {
		//noinspection SimplifiableIfStatement
		if (CollectionUtil.samePoint(A, B) || CollectionUtil.samePoint(A, C)) {
			return false;
		}

		// Requires B to lie inside the box spanned by A and C, then compares the two cross-product
		// terms in long arithmetic so the int products cannot overflow. Example: A=(0,0), B=(5,0),
		// C=(10,0) gives 10*0 == 0*5, so the points are collinear.
		return (isWithinBox(A, B, C) && (long) ((int) C - (int) A) * ((int) (B >> 32) - (int) (A >> 32)) == (long) ((int) (C >> 32) - (int) (A >> 32)) * ((int) B - (int) A));
	}

	private static boolean isWithinBox(long A, long B, long C) {
		return isBetween((int) A, (int) B, (int) C) &&
				isBetween((int) (A >> 32), (int) (B >> 32), (int) (C >> 32));
	}

	private static boolean isBetween(int a, int b, int c) {
		// Inclusive in either direction, so b equal to a or c counts as between.
		return (a <= b && b <= c) || (a >= b && b >= c);
	}

	final Rect2 getBounds() {
		return bounds;
	}

	final long getKey() {
		return bounds.getKey();
	}

	final int getMinX() {
		return bounds.getMinX();
	}

	final int getX() {
		return bounds.getX();
	}

	final int getMaxX() {
		return bounds.getMaxX();
	}

	final int getWidth() {
		return bounds.getWidth();
	}

	final int getMinY() {
		return bounds.getMinY();
	}

	final int getY() {
		return bounds.getY();
	}

	final int getMaxY() {
		return bounds.getMaxY();
	}

	final int getHeight() {
		return bounds.getHeight();
	}

	final boolean contains(Rect2 rect) {
		if (rectangular) {
			return bounds.contains(rect);
		}

		return NodeUtils.contains(this, new Region(rect));
	}

	final Region translate(final int dX, final int dY) {
		if (rectangular) {
			// Only the origin moves; width and height stay, so the result is rectangular again.
			return new Region(bounds.getX() + dX, bounds.getY() + dY, bounds.getWidth(), bounds.getHeight());
		} else {
			return NodeUtils.translate(this, dX, dY);
		}
	}

	final Region inflate(final int left, final int top, final int right, final int bottom) {
		if (rectangular) {
			// Example: x=10, width=20, left=2, right=3 gives x=8 and width=25.
			return new Region(new Rect2(bounds.getX() - left, bounds.getY() - top, bounds.getWidth() + left + right, bounds.getHeight() + top + bottom));
		} else {
			return NodeUtils.inflate(this, left, top, right, bottom);
		}
	}

	final Region clipSide(int side, int ignoreAxis) {
		if (side == 1) {
			// A side of 1 is replaced by ignoreAxis. Because y is 0, clip then applies only its
			// first switch.
			side = ignoreAxis;
		}
		return clip(side, 0, Rect2.EMPTY);
	}

	final Region clip(final int x, final int y, Rect2 clipRect) {
		clipRect.isEmpty();
		Region result = this;
		// The first switch picks the shape. A value of 1 returns a clipHalf(0) result at once, 2
		// swaps in the bounding rectangle, 4 uses convexHull, and 5 keeps the shape. Any other
		// value returns this region without applying the second switch.
		switch (x) {
			case 1:
				return result.clipHalf(0, clipRect);

			case 2:
				result = new Region(result.bounds.getX(), result.bounds.getY(), result.bounds.getWidth(), result.bounds.getHeight());
				break;

			case 4:
				result = result.convexHull();
				break;

			case 5:
				break;

			default:
				return result;
		}
		switch (y) {
			case 1:
				result = result.clipHalf(1, clipRect);
				break;

			case 2:
				result = result.clipHalf(-1, clipRect);
				break;

			case 3:
				// f is the margin between the clip's left edge and the region's left edge, and g
				// is the margin on the right. Example: clip 0..100 and region 10..60 give f=10 and
				// g=40, so dir is -1.
				int f = result.bounds.getMinX() - clipRect.getMinX();
				int g = clipRect.getMaxX() - result.bounds.getMaxX();
				result = result.clipHalf(g > f ? -1 : 1, clipRect);
				break;

			default:
				break;

		}
		return result;
	}

	final boolean isRectangular() {
		return rectangular;
	}

	final long[] toArray() {
		long[] result = new long[points.getCount()];
		for (int i = 0; i < points.getCount(); i++) {
			result[i] = pointAt(i);
		}
		return result;
	}

	/**
	 * Unpacks X from the low 32 bits and Y from the high 32 bits of each point. The resulting
	 * width and height are max minus min.
	 */
	private Rect2 computeBounds() {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 0; i < points.getCount(); i++) {
			long point = pointAt(i);

			minX = Math.min(minX, (int) point);
			minY = Math.min(minY, (int) (point >> 32));
			maxX = Math.max(maxX, (int) point);
			maxY = Math.max(maxY, (int) (point >> 32));
		}

		return new Rect2(minX, minY, maxX - minX, maxY - minY);
	}

	private Region convexHull() {
		// Lists of fewer than four points are returned unchanged, as this same instance.
		if (points.getCount() < 4) {
			return this;
		}

		IntList result = copyPoints(this);
		EdgeScan scan = new EdgeScan();
		// Each pass scans from index for the next pivot vertex and lets advanceHull edit the copy
		// and choose the next start index. The loop ends when a scan finds no pivot.
		for (int index = 0; ; ) {
			scan.scanFrom(index, result);
			if (!scan.isFound()) {
				break;
			}
			index = advanceHull(scan, result);
		}

		return wrap(result);
	}

	private static IntList copyPoints(Region region) {
		return new IntList(region.points);
	}

	private static Region wrap(IntList points) {
		return new Region(points);
	}

	/**
	 * A maximum pivot (sign > 0) prefers the right candidate with adjust false, and a minimum
	 * pivot prefers it with adjust true; the left candidate takes the opposite adjust value.
	 * Without candidates, scanning resumes just past the pivot.
	 */
	private static int advanceHull(EdgeScan scan, IntList result) {
		if (scan.hasRightCandidate() || scan.hasLeftCandidate()) {
			long P = getWrapped(result, scan.pivot);
			if (scan.sign > 0) {
				if (scan.hasRightCandidate()) {
					return stepEdge(result, scan.rightIndex, scan.pivot, scan.rightBound, (int) (P >> 32), false);
				}
				if (scan.hasLeftCandidate()) {
					return stepEdge(result, scan.leftIndex, scan.pivot, scan.leftBound, (int) (P >> 32), true);
				}
			} else {
				if (scan.hasRightCandidate()) {
					return stepEdge(result, scan.rightIndex, scan.pivot, scan.rightBound, (int) (P >> 32), true);
				}
				if (scan.hasLeftCandidate()) {
					return stepEdge(result, scan.leftIndex, scan.pivot, scan.leftBound, (int) (P >> 32), false);
				}
			}
		}

		return scan.pivot + 1;
	}

	private static int stepEdge(IntList result, int index, int pivot, int onEdge, int y, boolean adjust) {
		long A = getWrapped(result, index);
		long B = getWrapped(result, index + 1);
		// If an endpoint of the candidate edge already sits at the pivot's Y, that vertex is kept.
		// Otherwise A, or B when adjust is set, is overwritten with the truncated crossing point
		// (onEdge, y).
		if ((int) (A >> 32) == y) {
			// do nothing
		} else if ((int) (B >> 32) == y) {
			index = index + 1;
		} else {
			if (adjust) {
				index = index + 1;
			}
			result.set(index % result.getCount(), CollectionUtil.packPoint(onEdge, y));
		}

		// adjust decides the direction of the cut: vertices strictly between index and pivot, or
		// between pivot and index, going forward cyclically.
		int num = adjust ? removeBetween(result, index, pivot) : removeBetween(result, pivot, index);
		if (num <= 0) {
			return (pivot + 1);
		} else {
			return (Math.min(index, pivot) + 1);
		}
	}

	/**
	 * Removes the elements strictly between startIndex and endIndex, walking forward cyclically,
	 * and returns how many were removed. Example: start 1, end 4 removes indices 2 and 3. With 6
	 * items, start 4 and end 1, it removes index 5 and then index 0, so num is 2.
	 */
	private static int removeBetween(IntList result, int startIndex, int endIndex) {
		int num = 0;
		if (endIndex > startIndex) {
			for (@SuppressWarnings("ForLoopReplaceableByWhile")
				 int i = endIndex - startIndex - 1; i > 0; i--) {
				result.removeAt(startIndex + 1);
				num++;
			}
		} else {
			int tail = result.getCount() - startIndex - 1;
			for (@SuppressWarnings("ForLoopReplaceableByWhile")
				 int i = tail; i > 0; i--) {
				result.removeAt(startIndex + 1);
			}

			for (@SuppressWarnings("ForLoopReplaceableByWhile")
				 int j = endIndex; j > 0; j--) {
				result.removeAt(0);
			}
			num = tail + endIndex;
		}
		return num;
	}

	/**
	 * Holds the state of one scanFrom pass: pivot and sign describe the vertex that was found, and
	 * left/right index and bound describe the extreme crossing edges.
	 */
	final static class EdgeScan {
		public EdgeScan() {
			reset();
		}

		public int sign;
		public int pivot;
		public int leftIndex;
		public int rightIndex;

		public int leftBound;
		public int rightBound;

		private void reset() {
			sign = 0;
			pivot = -1;
			leftIndex = -1;
			leftBound = Integer.MAX_VALUE;
			rightIndex = -1;
			rightBound = Integer.MIN_VALUE;
		}


		public boolean isFound() {
			return sign != 0;
		}

		public boolean hasRightCandidate() {
			return (rightIndex >= 0);
		}

		public boolean hasLeftCandidate() {
			return (leftIndex >= 0);
		}

		public void scanFrom(final int startIndex, final IntList pts) {
			reset();
			for (int i = startIndex; i < pts.getCount(); i++) {
				long P0 = getWrapped(pts, i);
				long P_1 = getWrapped(pts, i - 1);
				long P1 = getWrapped(pts, i + 1);
				// sign 1 marks a vertex whose Y is a local maximum, with at least one strict
				// neighbour comparison, and whose X does not increase from the previous vertex to
				// the next.
				if (((int) (P_1 >> 32) < (int) (P0 >> 32) && (int) (P0 >> 32) >= (int) (P1 >> 32)) || ((int) (P_1 >> 32) <= (int) (P0 >> 32) && (int) (P0 >> 32) > (int) (P1 >> 32))) { // local maximum in Y?
					if ((int) P_1 >= (int) P0 && (int) P0 >= (int) P1) { // X not increasing through the vertex?
						sign = 1;
						pivot = i;
						break;
					}
				}

				if (((int) (P_1 >> 32) > (int) (P0 >> 32) && (int) (P0 >> 32) <= (int) (P1 >> 32)) ||
						((int) (P_1 >> 32) >= (int) (P0 >> 32) && (int) (P0 >> 32) < (int) (P1 >> 32))) { // local minimum in Y?
					if ((int) P_1 <= (int) P0 && (int) P0 <= (int) P1) { // X not decreasing through the vertex?
						sign = -1;
						pivot = i;
						break;
					}
				}
			}

			// Edges are evaluated only when a pivot was found, so the candidates stay at -1
			// otherwise.
			if (sign != 0) {
				evaluateEdges(pts);
			}
		}

		private void evaluateEdges(IntList pts) {
			final long P0 = getWrapped(pts, pivot);
			for (int i = 0; i < pts.getCount(); i++) {
				// Skips the two edges that touch the pivot.
				if (i == pivot || (i + 1) % pts.getCount() == pivot) {
					continue;
				}
				long P1 = getWrapped(pts, i);
				long P2 = getWrapped(pts, i + 1);

				// skip edges that do not span the Y value of the pivot
				if (((int) (P0 >> 32) > (int) (P1 >> 32) && (int) (P0 >> 32) > (int) (P2 >> 32)) || ((int) (P0 >> 32) < (int) (P1 >> 32) && (int) (P0 >> 32) < (int) (P2 >> 32))) {
					continue;
				}

				// skip horizontal edges
				if ((int) (P1 >> 32) == (int) (P2 >> 32)) {
					continue;
				}

				// slope and Y intercept of the edge
				double dX_dY = (int) P1 == (int) P2 ? 0 : ((double) (int) (P1 >> 32) - (int) (P2 >> 32)) / ((int) P1 - (int) P2);
				double Y_int = (int) (P1 >> 32) - dX_dY * (int) P1;

				int intersect;
				// Edges running toward lower Y that are not wholly left of the pivot compete for
				// the smallest crossing X. The other edges, if not wholly right of it, compete for
				// the largest.
				if ((int) (P1 >> 32) > (int) (P2 >> 32)) {
					if ((int) P1 < (int) P0 && (int) P2 < (int) P0) {
						continue;
					}

					intersect = dX_dY != 0 ? (int) (((int) (P0 >> 32) - Y_int) / dX_dY) : (int) P1;
					if (intersect < leftBound) {
						leftBound = intersect;
						leftIndex = i;
					}
				} else {
					if ((int) P1 > (int) P0 && (int) P2 > (int) P0) {
						continue;
					}
					intersect = dX_dY != 0 ? (int) (((int) (P0 >> 32) - Y_int) / dX_dY) : (int) P1;
					if (intersect > rightBound) {
						rightBound = intersect;
						rightIndex = i;
					}
				}
			}
		}

	}

	/**
	 * Collects, in one pass, the lowest and highest Y, plus the indices of the smallest and
	 * largest X on each of those rows.
	 */
	final static class Extremes {
		public int minY;
		public int maxY;

		public int leftIndex;
		public int lowIndex;
		public int rightIndex;
		public int highIndex;

		private Extremes() {
		}

		public void scan(IntList pts) {
			reset();
			int minX_ = Integer.MAX_VALUE;
			int minX_2 = Integer.MAX_VALUE;

			int maxX = Integer.MIN_VALUE;
			int maxX2 = Integer.MIN_VALUE;

			for (int i = 0; i < pts.getCount(); i++) // tracks the X extremes on the minimum and maximum Y in one pass
			{
				long P0 = getWrapped(pts, i);
				// A new minimum Y resets both X trackers to this vertex. On an equal Y, else-if
				// updates at most one tracker, and ties in X keep the earlier index. Example:
				// (0,0),(4,0),(4,5),(0,5) gives leftIndex 0, rightIndex 1, lowIndex 3 and
				// highIndex 2.
				if (minY >= (int) (P0 >> 32)) {
					if (minY > (int) (P0 >> 32)) // found a new minimum Y?
					// re-init the minimum and maximum X and indices on it
					{
						minX_ = (int) P0;
						leftIndex = i;
						maxX = (int) P0;
						rightIndex = i;
					} else if (minX_ > (int) P0) // found a new minimum X?
					{
						minX_ = (int) P0;
						leftIndex = i;
					} else if (maxX < (int) P0) // found a new maximum X?
					{
						maxX = (int) P0;
						rightIndex = i;
					}
					minY = (int) (P0 >> 32);
				}

				if (maxY <= (int) (P0 >> 32)) {
					if (maxY < (int) (P0 >> 32)) // found a new maximum Y?
					{
						minX_2 = (int) P0;
						lowIndex = i;
						maxX2 = (int) P0;
						highIndex = i;
					} else if (minX_2 > (int) P0) // found a new minimum X?
					{
						minX_2 = (int) P0;
						lowIndex = i;
					} else if (maxX2 < (int) P0) // found a new maximum X?
					{
						maxX2 = (int) P0;
						highIndex = i;
					}
					maxY = (int) (P0 >> 32);
				}
			}
		}

		private void reset() {
			minY = Integer.MAX_VALUE;
			maxY = Integer.MIN_VALUE;
			leftIndex = lowIndex = rightIndex = highIndex = -1;
		}


	}

	private Region clipHalf(int dir, final Rect2 clipRect) {
		// A region with no horizontal overlap with the clip rectangle is returned unchanged.
		if (bounds.getMaxX() <= clipRect.getX() || clipRect.getMaxX() <= bounds.getX()) // no overlap with the clipping region?
		{
			return this;
		}

		if (rectangular) {
			// dir > 0 keeps the region's left edge and extends to the clip's right edge, dir < 0
			// does the reverse, and dir 0 takes the clip's X span. Example: region 10..60, clip
			// 0..100 and dir 1 give 10..100.
			int nl = (dir > 0) ? bounds.getX() : clipRect.getMinX();
			int nr = (dir < 0) ? bounds.getMaxX() : clipRect.getMaxX();
			return new Region(nl, bounds.getY(), nr - nl, bounds.getHeight());
		}

		IntList result = copyPoints(this);
		Extremes extremes = new Extremes();
		extremes.scan(result);

		if (dir == 0) {
			return new Region(clipRect.getX(), extremes.minY, clipRect.getWidth(), extremes.maxY - extremes.minY);
		}

		if (dir <= 0) {
			long bl = CollectionUtil.packPoint(clipRect.getMinX(), extremes.maxY);
			long br = CollectionUtil.packPoint(clipRect.getMinX(), extremes.minY);

			// Inserting at the lower index first shifts the later index up by one, which the +2
			// and +1 offsets account for before the vertices in between are cut out.
			if (extremes.rightIndex < extremes.highIndex) {
				result.insert(extremes.rightIndex, br);
				result.insert(extremes.highIndex + 2, bl);

				removeBetween(result, extremes.highIndex + 2, extremes.rightIndex);
			} else {
				result.insert(extremes.rightIndex, br);
				result.insert(extremes.highIndex + 1, bl);

				removeBetween(result, extremes.highIndex + 1, extremes.rightIndex);
			}
		} else if (dir >= 0) {
			long bl = CollectionUtil.packPoint(clipRect.getMaxX(), extremes.maxY);
			long br = CollectionUtil.packPoint(clipRect.getMaxX(), extremes.minY);

			if (extremes.leftIndex < extremes.lowIndex) {
				result.insert(extremes.lowIndex, bl);
				result.insert(extremes.leftIndex + 1, br);

				removeBetween(result, extremes.leftIndex + 1, extremes.lowIndex + 1);
			} else {
				result.insert(extremes.leftIndex + 1, br);
				result.insert(extremes.lowIndex, bl);

				removeBetween(result, extremes.leftIndex + 2, extremes.lowIndex);
			}
		}
		return wrap(result);
	}

	private long pointAt(int i) {
		return getWrapped(points, i);
	}

	private static long getWrapped(IntList points, int i) {
		if (i < 0) {
			// Shifts a negative index into range before the modulo. Example: -1 with 4 points
			// gives 3, and -5 also gives 3.
			i = i + points.getCount() - ((i / points.getCount()) * points.getCount());
		}
		return points.get(i % points.getCount());
	}

	public final boolean sameAs(Region other) {
		if (CollectionUtil.referenceEquals(null, other)) {
			return false;
		}
		if (CollectionUtil.referenceEquals(this, other)) {
			return true;
		}
		//noinspection SimplifiableIfStatement
		if (CollectionUtil.objectEquals(other.points, points)) {
			return true;
		}

		if (other.points == null || points == null) {
			return false;
		}
		if (other.points.getCount() != points.getCount()) {
			return false;
		}

		for (int i = 0; i < points.getCount(); i++) {
			//noinspection BoxingBoxedValues
			if (!CollectionUtil.objectEquals(other.points.get(i), points.get(i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (CollectionUtil.referenceEquals(null, obj)) {
			return false;
		}
		if (CollectionUtil.referenceEquals(this, obj)) {
			return true;
		}

		// Requires the exact Region class, so instances of any subclass never compare equal.
		if (obj.getClass() != Region.class) {
			return false;
		}

		return sameAs((Region) obj);
	}

	@Override
	public int hashCode() {
		// Uses only the point list, the same data that sameAs compares.
		return points != null ? points.hashCode() : 0;
	}


}

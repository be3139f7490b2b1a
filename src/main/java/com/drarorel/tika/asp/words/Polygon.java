/*
 * Models a polygon as a list of packed integer points plus a cached bounding Rect, with a flag
 * marking the axis-aligned rectangles built from four ints or a Rect. Building from points drops
 * duplicate and collinear middle vertices and then recomputes the bounds. Rectangles skip that
 * step and keep their four corners as given. Shape operations take a fast path for rectangles and
 * otherwise defer to PolygonOps or to the local clipping code. clipTo chains an x stage (keep,
 * bounding box or simplify) with a y stage that runs clipX, and simplify repeatedly asks
 * SplitScanner for a pivot and splices the list through insertPoint and removeBetween.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PointList;
import com.drarorel.tika.asp.words.internal.Rect;

class Polygon {
	Polygon(Rect r) {
		this(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	Polygon(WrapPoints source) {
		this(source.toRawArray());
	}

	/**
	 * Only this constructor, reached directly or through the Rect overload, sets the rectangular
	 * flag. Corners are stored in the order (x, y+height), (x, y), (x+width, y), (x+width,
	 * y+height) and are not passed through removeRedundant, so a zero-size rectangle holds four
	 * identical points.
	 */
	Polygon(int x, int y, int width, int height) {
		this.rectangular = true;
		this.bounds = new Rect(x, y, width, height);
		this.points = new PointList(4);
		this.points.add(NodeUtils.packPoint(x, y + height));
		this.points.add(NodeUtils.packPoint(x, y));
		this.points.add(NodeUtils.packPoint(x + width, y));
		this.points.add(NodeUtils.packPoint(x + width, y + height));
	}

	/**
	 * The list built from the array is used as is. The PointList overload instead passes its
	 * argument through new PointList(...) before removeRedundant edits it in place.
	 */
	Polygon(long[] packedPoints) {
		this(new PointList(packedPoints), false);
	}

	Polygon(PointList pointList) {
		this(pointList, true);
	}

	/**
	 * Counting also prunes the stored list. For example, Polygon(0, 0, 0, 0) starts with four
	 * equal points, and each pass removes a duplicate until one remains, so this returns 1.
	 */
	final int countPoints() {
		removeRedundant(this.points);
		return this.points.getCount();
	}

	/**
	 * Removes the redundant points in place; the bounds of a general polygon are taken again.
	 */
	final void normalize() {
		removeRedundant(this.points);
		// A rectangle keeps its stored bounds because its bounds were set directly from the
		// constructor arguments.
		if (!this.rectangular)
			this.bounds = computeBounds();
	}

	private Polygon(PointList copy, boolean shouldCopy) {
		this.rectangular = false;
		this.points = shouldCopy ? new PointList(copy) : copy;
		removeRedundant(this.points);
		this.bounds = computeBounds();
	}

	/**
	 * Indices wrap with modulo, so the last vertex is compared with the first. The inner while
	 * loop keeps removing index i+1 until that point neither equals point i nor lies on the
	 * segment from i to i+2. Example: (0,0),(5,0),(10,0),(10,10) loses (5,0) at i=0.
	 */
	private static void removeRedundant(PointList pointList) {
		for (int i = 0; i < pointList.getCount(); i++)
			while (i < pointList.getCount() && ((pointList.getCount() > 1
					&& NodeUtils.samePoint(pointList.get(i), pointList.get((i + 1) % pointList.getCount()))) || (pointList
					.getCount() > 2 && isCollinear(pointList.get(i), pointList.get((i + 1) % pointList.getCount()),
							pointList.get((i + 2) % pointList.getCount())))))
				pointList.removeAt((i + 1) % pointList.getCount());
	}

	private static boolean isCollinear(long a, long b, long c) {
		// Returns true only when b lies inside the box spanned by a and c and the cross product of
		// (c-a) and (b-a) is zero. A point equal to either endpoint never counts as collinear
		// here.
		if (!NodeUtils.samePoint(a, b) && !NodeUtils.samePoint(a, c)) {
			if (!isInBox(a, b, c))
				return false;
			return (long) (pointX(c) - pointX(a)) * (pointY(b) - pointY(a)) == (long) (pointY(c) - pointY(a))
					* (pointX(b) - pointX(a));
		}
		return false;
	}

	private static boolean isInBox(long a, long b, long c) {
		return isBetween(pointX(a), pointX(b), pointX(c)) && isBetween(pointY(a), pointY(b), pointY(c));
	}

	private static boolean isBetween(int a, int b, int c) {
		return (a <= b && b <= c) || (a >= b && b >= c);
	}

	/** X coordinate stored in the low 32 bits of a packed point. */
	private static int pointX(long packedPoint) {
		return (int) packedPoint;
	}

	/** Y coordinate stored in the high 32 bits of a packed point. */
	private static int pointY(long packedPoint) {
		return (int) (packedPoint >> 32);
	}

	final Rect getBounds() {
		return this.bounds;
	}

	final long getOrigin() {
		return this.bounds.getLocation();
	}

	final int getBottom() {
		return this.bounds.getBottom();
	}

	final int getX() {
		return this.bounds.getX();
	}

	final int getRight() {
		return this.bounds.getRight();
	}

	final int getWidth() {
		return this.bounds.getWidth();
	}

	final int getLeft() {
		return this.bounds.getLeft();
	}

	final int getY() {
		return this.bounds.getY();
	}

	final int getTop() {
		return this.bounds.getTop();
	}

	final int getHeight() {
		return this.bounds.getHeight();
	}

	final boolean contains(Rect rect) {
		// A non-rectangular polygon is handed to PolygonOps.equalShapes together with a
		// rectangular Polygon built from rect.
		if (this.rectangular)
			return this.bounds.contains(rect);
		return PolygonOps.equalShapes(this, new Polygon(rect));
	}

	final Polygon translate(int dx, int dy) {
		if (this.rectangular)
			return new Polygon(this.bounds.getX() + dx, this.bounds.getY() + dy, this.bounds.getWidth(),
					this.bounds.getHeight());
		return PolygonOps.translateGeneral(this, dx, dy);
	}

	final Polygon inflate(int left, int top, int right, int bottom) {
		// Example: bounds (10,10,20,20) with inflate(1,2,3,4) gives Rect(9,8,24,26), and the
		// result is rectangular again.
		if (this.rectangular)
			return new Polygon(new Rect(this.bounds.getX() - left, this.bounds.getY() - top, this.bounds.getWidth()
					+ left + right, this.bounds.getHeight() + top + bottom));
		return PolygonOps.inflateGeneral(this, left, top, right, bottom);
	}

	final Polygon intersect(int mode, int side) {
		// When mode is 1, side becomes the x mode; otherwise mode itself is the x mode. A y mode
		// of 0 with the empty rect means the second switch in clipTo does nothing.
		int s = (mode == 1) ? side : mode;
		return clipTo(s,
				0,
				Rect.EMPTY);
	}

	final Polygon clipTo(int xMode, int yMode, Rect rect) {
		rect.isEmpty();
		Polygon res = this;
		// For x mode 5 the polygon is kept, for 4 it is simplified and for 2 it is replaced by its
		// bounding rectangle; these three then go through the y stage. Mode 1 returns clipX(0) at
		// once, and any other value returns the polygon unchanged.
		switch (xMode) {
		case 5:
			break;
		case 1:
			return res.clipX(0, rect);
		case 4:
			res = res.simplify();
			break;
		case 2:
			res = new Polygon(res.bounds.getX(), res.bounds.getY(), res.bounds.getWidth(), res.bounds.getHeight());
			break;
		default:
			return res;
		}
		switch (yMode) {
		case 1:
			res = res.clipX(1, rect);
			break;
		case 2:
			res = res.clipX(-1, rect);
			break;
		case 3:
			// For y mode 3 the gap between the right edges is compared with the gap between the
			// bottom edges: a larger right gap gives clipX(-1), anything else gives clipX(1).
			res = res.clipX((rect.getRight() - res.bounds.getRight() > res.bounds.getBottom() - rect.getBottom()) ? -1 : 1, rect);
			break;
		}
		return res;
	}

	final boolean isRectangle() {
		return this.rectangular;
	}

	final long[] getPackedPoints() {
		long[] pp = new long[this.points.getCount()];
		for (int i = 0; i < this.points.getCount(); i++)
			pp[i] = pointAt(i);
		return pp;
	}

	/**
	 * Takes the min and max over every point. Example: (2,3),(7,1),(4,9) gives Rect(2,1,5,8).
	 */
	private Rect computeBounds() {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 0; i < this.points.getCount(); i++) {
			long p = pointAt(i);
			minX = Math.min(minX, pointX(p));
			minY = Math.min(minY, pointY(p));
			maxX = Math.max(maxX, pointX(p));
			maxY = Math.max(maxY, pointY(p));
		}
		return new Rect(minX, minY, maxX - minX, maxY - minY);
	}

	private Polygon simplify() {
		// Fewer than four points cannot contain a split, so the polygon is returned as is.
		if (this.points.getCount() < 4)
			return this;
		int splitIndex = 0;
		PointList pointList = copyPoints(this);
		SplitScanner scanner = new SplitScanner();
		// Each pass scans from the index returned by the previous split. The loop ends only when a
		// scan finds no pivot, and the result goes through the private constructor, which prunes
		// the list and recomputes bounds.
		while (true) {
			scanner.scan(splitIndex, pointList);
			if (!scanner.hasPivot())
				break;
			splitIndex = processSplit(scanner, pointList);
		}
		return fromPoints(pointList);
	}

	private static PointList copyPoints(Polygon polygon) {
		return new PointList(polygon.points);
	}

	private static Polygon fromPoints(PointList pointList) {
		return new Polygon(pointList);
	}

	private static int processSplit(SplitScanner scanner, PointList pointList) {
		scanner.hasPivot();
		// When a crossing edge was found, a pivot with direction 1 prefers the max candidate
		// spliced on the non-adjacent side and falls back to the min candidate on the adjacent
		// side. Direction -1 swaps the sides. With no candidate, the next scan resumes just after
		// the pivot.
		if (scanner.hasMaxIndex() || scanner.hasMinIndex()) {
			long pivot = packedPointAt(pointList, scanner.pivotIndex);
			if (scanner.direction > 0) {
				if (scanner.hasMaxIndex())
					return insertPoint(pointList, scanner.maxIndex, scanner.pivotIndex, scanner.maxCandidate, pointY(pivot), false);
				if (scanner.hasMinIndex())
					return insertPoint(pointList, scanner.minIndex, scanner.pivotIndex, scanner.minCandidate, pointY(pivot), true);
			} else {
				if (scanner.hasMaxIndex())
					return insertPoint(pointList, scanner.maxIndex, scanner.pivotIndex, scanner.maxCandidate, pointY(pivot), true);
				if (scanner.hasMinIndex())
					return insertPoint(pointList, scanner.minIndex, scanner.pivotIndex, scanner.minCandidate, pointY(pivot), false);
			}
		}
		return scanner.pivotIndex + 1;
	}

	private static int insertPoint(PointList pointList, int i, int pivotIndex, int x, int y, boolean adjacent) {
		int deleteCount;
		long first = packedPointAt(pointList, i);
		long second = packedPointAt(pointList, i + 1);
		// If the candidate edge's start is off the pivot row, an end on that row is reused by
		// stepping i. Otherwise an existing vertex (the end when adjacent, else the start) is
		// overwritten with the crossing point (x, y).
		if (pointY(first) != y) {
			if (pointY(second) == y)
				i++;
			else {
				if (adjacent)
					i++;
				pointList.set(i % pointList.getCount(), NodeUtils.packPoint(x, y));
			}
		}
		if (adjacent)
			deleteCount = removeBetween(pointList, i, pivotIndex);
		else
			deleteCount = removeBetween(pointList, pivotIndex, i);
		// The returned index is where the next scan starts. After deletions, scanning resumes one
		// past the lower of the two splice ends.
		if (deleteCount <= 0)
			return pivotIndex + 1;
		return Math.min(i, pivotIndex) + 1;
	}

	/**
	 * Removes the points strictly between i and to, walking forward and wrapping past the end.
	 * Example: with 8 points, i=6 and to=2 removes index 7 and then indices 0 and 1, returning 3.
	 * When to equals i, every point except the one at i is removed.
	 */
	private static int removeBetween(PointList pointList, int i, int to) {
		int deleteCount;
		if (to > i) {
			deleteCount = to - i - 1;
			for (int j = deleteCount; --j >= 0;) {
				pointList.removeAt(i + 1);
			}

		} else {

			int tailCount = pointList.getCount() - i - 1;
			deleteCount = tailCount + to;
			for (int j = tailCount; --j >= 0;) {
				pointList.removeAt(i + 1);
			}

			for (int j = to; --j >= 0;) {
				pointList.removeAt(0);
			}

		}
		return deleteCount;
	}

	static final class Extremes {
		private Extremes() {
		}

		/**
		 * Records the smallest and largest y, and on each of those rows the indices of the
		 * leftmost and rightmost points. Strict x comparisons keep the earlier index on ties. An
		 * empty list leaves minY at Integer.MAX_VALUE and every index at -1.
		 */
		public final void findExtremes(PointList pointList) {
			reset();
			int leftMin = Integer.MAX_VALUE;
			int leftMax = Integer.MAX_VALUE;
			int rightMin = Integer.MIN_VALUE;
			int rightMax = Integer.MIN_VALUE;
			for (int i = 0; i < pointList.getCount(); i++) {
				long p = packedPointAt(pointList, i);
				if (this.minY >= pointY(p)) {
					if (this.minY > pointY(p)) {
						this.minY = pointY(p);
						leftMin = pointX(p);
						leftMinIndex = i;
						rightMin = pointX(p);
						rightMinIndex = i;
					} else if (leftMin > pointX(p)) {
						this.minY = pointY(p);
						leftMin = pointX(p);
						leftMinIndex = i;
					} else if (rightMin < pointX(p)) {
						this.minY = pointY(p);
						rightMin = pointX(p);
						rightMinIndex = i;
					}
				}
				if (this.maxY <= pointY(p)) {
					if (this.maxY < pointY(p)) {
						this.maxY = pointY(p);
						leftMax = pointX(p);
						leftMaxIndex = i;
						rightMax = pointX(p);
						rightMaxIndex = i;
					} else if (leftMax > pointX(p)) {
						this.maxY = pointY(p);
						leftMax = pointX(p);
						leftMaxIndex = i;
					} else if (rightMax < pointX(p)) {
						this.maxY = pointY(p);
						rightMax = pointX(p);
						rightMaxIndex = i;
					}
				}
			}

		}

		private void reset() {
			minY = Integer.MAX_VALUE;
			maxY = Integer.MIN_VALUE;
			leftMinIndex = -1;
			leftMaxIndex = -1;
			rightMinIndex = -1;
			rightMaxIndex = -1;
		}

		public int maxY;

		public int minY;

		public int leftMinIndex;

		public int leftMaxIndex;

		public int rightMinIndex;

		public int rightMaxIndex;
	}

	static final class SplitScanner {
		public SplitScanner() {
			reset();
		}

		private void reset() {
			direction = 0;
			pivotIndex = -1;
			maxCandidate = Integer.MIN_VALUE;
			minCandidate = Integer.MAX_VALUE;
			maxIndex = -1;
			minIndex = -1;
		}

		public final boolean hasPivot() {
			return (direction != 0);
		}

		public final boolean hasMaxIndex() {
			return (maxIndex >= 0);
		}

		public final boolean hasMinIndex() {
			return (minIndex >= 0);
		}

		/**
		 * Looks for the first vertex from startIndex that is a y peak with x non-increasing
		 * through prev, cur and next (direction 1), or a y valley with x non-decreasing (direction
		 * -1). Neighbours wrap through packedPointAt, so index 0 uses the last point as prev.
		 */
		public final void scan(int startIndex, PointList pointList) {
			reset();
			for (int i = startIndex; i < pointList.getCount(); i++) {
				long cur = Polygon.packedPointAt(pointList, i);
				long prev = Polygon.packedPointAt(pointList, i - 1);
				long next = Polygon.packedPointAt(pointList, i + 1);
				if (((pointY(prev) < pointY(cur) && pointY(cur) >= pointY(next))
						|| (pointY(prev) <= pointY(cur) && pointY(cur) > pointY(next)))
						&& pointX(prev) >= pointX(cur) && pointX(cur) >= pointX(next)) {
					direction = 1;
					pivotIndex = i;
					break;
				}
				if (((pointY(prev) > pointY(cur) && pointY(cur) <= pointY(next))
						|| (pointY(prev) >= pointY(cur) && pointY(cur) < pointY(next)))
						&& pointX(prev) <= pointX(cur) && pointX(cur) <= pointX(next)) {
					direction = -1;
					pivotIndex = i;
					break;
				}
			}

			if (direction != 0)
				updateCandidates(pointList);
		}

		private void updateCandidates(PointList pointList) {
			long pivot = Polygon.packedPointAt(pointList, pivotIndex);
			for (int i = 0; i < pointList.getCount(); i++) {
				if (i == pivotIndex || (i + 1) % pointList.getCount() == pivotIndex)
					continue;
				long start = Polygon.packedPointAt(pointList, i);
				long end = Polygon.packedPointAt(pointList, i + 1);
				// Skips edges that touch the pivot, edges whose y range excludes the pivot's y,
				// and horizontal edges. The remaining edges are intersected with the pivot's row.
				if ((pointY(pivot) > pointY(start) && pointY(pivot) > pointY(end))
						|| (pointY(pivot) < pointY(start) && pointY(pivot) < pointY(end)))
					continue;
				if (pointY(start) == pointY(end))
					continue;
				double slope = 0.0D;
				if (pointX(start) != pointX(end))
					slope = ((double) pointY(start) - pointY(end)) / (pointX(start) - pointX(end));
				double offset = pointY(start) - slope * pointX(start);
				// Edges whose start y exceeds their end y, and which are not wholly left of the
				// pivot, compete for the smallest crossing x. All other edges that are not wholly
				// right of it compete for the largest crossing x.
				if (pointY(start) > pointY(end)) {
					if (pointX(start) < pointX(pivot) && pointX(end) < pointX(pivot))
						continue;
					int intX = pointX(start);
					if (slope != 0.0D)
						intX = (int) ((pointY(pivot) - offset) / slope);
					if (intX < minCandidate) {
						minCandidate = intX;
						minIndex = i;
					}
					continue;
				}
				if (pointX(start) > pointX(pivot) && pointX(end) > pointX(pivot))
					continue;
				int intX = pointX(start);
				if (slope != 0.0D)
					intX = (int) ((pointY(pivot) - offset) / slope);
				if (intX > maxCandidate) {
					maxCandidate = intX;
					maxIndex = i;
				}
			}

		}

		public int direction;

		public int pivotIndex;

		public int maxCandidate;

		public int minCandidate;

		public int maxIndex;

		public int minIndex;
	}

	private Polygon clipX(int mode, Rect rect) {
		// A polygon whose horizontal span does not overlap the rect's is returned unchanged.
		if (bounds.getRight() <= rect.getX() || rect.getRight() <= bounds.getX())
			return this;
		// The left edge comes from rect when mode <= 0 and the right edge when mode >= 0. Example:
		// bounds x 10..50 and rect x 20..40 give 20..50 for -1, 10..40 for 1 and 20..40 for 0.
		if (rectangular)
			return new Polygon((mode <= 0) ? rect.getX() : bounds.getX(), bounds.getY(), ((mode >= 0) ? rect.getRight()
					: bounds.getRight()) - ((mode <= 0) ? rect.getX() : bounds.getX()), bounds.getHeight());
		PointList pointList = copyPoints(this);
		Extremes ext = new Extremes();
		ext.findExtremes(pointList);
		if (mode == 0)
			return new Polygon(rect.getX(), ext.minY, rect.getWidth(), ext.maxY - ext.minY);
		if (mode <= 0) {
			long high = NodeUtils.packPoint(rect.getX(), ext.maxY);
			long low = NodeUtils.packPoint(rect.getX(), ext.minY);
			if (ext.rightMinIndex < ext.rightMaxIndex) {
				// Inserting low first shifts a later max index by one, so high goes in at
				// rightMaxIndex+2 in this branch and at +1 when the max comes first.
				pointList.insert(ext.rightMinIndex, low);
				pointList.insert(ext.rightMaxIndex + 2, high);
				removeBetween(pointList, ext.rightMaxIndex + 2, ext.rightMinIndex);
			} else {
				pointList.insert(ext.rightMinIndex, low);
				pointList.insert(ext.rightMaxIndex + 1, high);
				removeBetween(pointList, ext.rightMaxIndex + 1, ext.rightMinIndex);
			}
		} else if (mode >= 0) {
			long high = NodeUtils.packPoint(rect.getRight(), ext.maxY);
			long low = NodeUtils.packPoint(rect.getRight(), ext.minY);
			if (ext.leftMinIndex < ext.leftMaxIndex) {
				pointList.insert(ext.leftMaxIndex, high);
				pointList.insert(ext.leftMinIndex + 1, low);
				removeBetween(pointList, ext.leftMinIndex + 1, ext.leftMaxIndex + 1);
			} else {
				pointList.insert(ext.leftMinIndex + 1, low);
				pointList.insert(ext.leftMaxIndex, high);
				removeBetween(pointList, ext.leftMinIndex + 2, ext.leftMaxIndex);
			}
		}
		return fromPoints(pointList);
	}

	private long pointAt(int i) {
		return packedPointAt(this.points, i);
	}

	private static long packedPointAt(PointList pointList, int i) {
		if (i < 0)
			i = pointList.getCount() + i - i / pointList.getCount() * pointList.getCount();
		return pointList.get(i % pointList.getCount());
	}

	private Rect bounds = new Rect();

	private PointList points;

	/**
	 * Selects the rectangle fast paths in contains, translate, inflate, normalize and clipX.
	 */
	private boolean rectangular;

	static {
		new Polygon(0, 0, 0, 0);
	}

	/**
	 * Compares only the point lists, in stored order. The same vertices starting from a different
	 * index count as different, and bounds and the rectangle flag are ignored.
	 */
	public final boolean sameShape(Polygon other) {
		if (NodeUtils.isSameRef(null, other))
			return false;
		if (NodeUtils.isSameRef(this, other))
			return true;
		if (NodeUtils.valuesEqual(other.points, this.points))
			return true;
		if (other.points == null || this.points == null)
			return false;
		if (other.points.getCount() != this.points.getCount())
			return false;
		for (int i = 0; i < this.points.getCount(); i++) {
			if (!NodeUtils.valuesEqual(Long.valueOf(other.points.get(i)), Long.valueOf(this.points.get(i))))
				return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (NodeUtils.isSameRef(null, obj))
			return false;
		if (NodeUtils.isSameRef(this, obj))
			return true;
		// Only instances whose class is exactly Polygon can be equal.
		if (obj.getClass() != Polygon.class)
			return false;
		return sameShape((Polygon) obj);
	}

	@Override
	public int hashCode() {
		if (this.points != null)
			return this.points.hashCode();
		return 0;
	}
}

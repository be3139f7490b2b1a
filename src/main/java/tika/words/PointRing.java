/*
 * A mutable ordered ring of PackedPoint vertices, each holding packed float x and y coordinates
 * and an index flag. Constructors fill it from packed longs or a rectangle; the other members
 * reorder, transform, query extremes and test containment. Most queries repack coordinates through
 * toPackedLongs, with x read from the low 32 bits as float bits and y from FloatPoint.getY.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatPoint;
import tika.words.internal.Matrix;
import tika.words.internal.PointList;
import tika.words.internal.Rect;
import java.util.ArrayList;
import java.util.Collections;

final class PointRing {
    PointRing() {
        this(new long[0]);
    }

    PointRing(float width, float height) {
        this(new Rect(0.0F, 0.0F, width, height));
    }

    /**
     * Corners go left-top, right-top, right-bottom, left-bottom.
     */
    PointRing(Rect rect) {
        this(new long[]{FloatPoint.pack(rect.getLeft(), rect.getTop()), FloatPoint.pack(rect.getRight(), rect.getTop()), FloatPoint.pack(rect.getRight(), rect.getBottom()), FloatPoint.pack(rect.getLeft(), rect.getBottom())});
    }

    PointRing(long[] points) {
        // A null array is rejected; an empty array gives an empty ring.
        if (points == null)
            throw new NullPointerException("points");
        this.points = new ArrayList<>(points.length);
        for (int i = 0; i < points.length; ) {
            append(new PackedPoint(points[i]));
            i++;
        }
    }

    /**
     * Builds the ring and then forces anticlockwise order; the boolean argument does not affect
     * the result.
     */
    PointRing(long[] packedPoints, boolean data) {
        this(packedPoints);
        setOrientation(true);
    }

    final void setOrientation(boolean isAntiClockwise) {
        // Reverses the point list only when the current winding differs from the requested one.
        if (CollectionUtil.isAntiClockwise(toPackedLongs()) == isAntiClockwise)
            return;
        Collections.reverse(this.points);
    }

    final void addPoints(PointList points) {
        for (int i = 0; i < points.getCount(); i++)
            addPoint(points.getPoint(i));
    }

    final void insertAll(int index, ArrayList<PackedPoint> list) {
        points.addAll(index, list);
    }

    final void addPoint(long packedPoint) {
        append(new PackedPoint(packedPoint));
    }

    final void append(PackedPoint point) {
        CollectionUtil.add(this.points, point);
    }

    /**
     * Index must already exist, so equal to size is rejected; use append to add at the end.
     */
    final void insert(int index, PackedPoint item) {
        if (index < 0 || index >= this.points.size())
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        this.points.add(index, item);
    }

    final void removeAt(int index) {
        if (index < 0 || index >= this.points.size())
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        this.points.remove(index);
    }

    final int indexOf(PackedPoint point) {
        return this.points.indexOf(point);
    }

    /**
     * Returns a new list starting at startIndex and wrapping; for example, four points with
     * startIndex 1 give 1, 2, 3, 0. The ring itself is unchanged.
     */
    final ArrayList<PackedPoint> rotate(int startIndex) {
        ArrayList<PackedPoint> rotated = new ArrayList<>(this.points.size());
        for (int i = 0; i < this.points.size(); i++) {
            int wrappedIndex = (startIndex + i) % this.points.size();
            CollectionUtil.add(rotated, get(wrappedIndex));
        }
        return (rotated);
    }

    /**
     * On an empty ring the modulo divides by zero and throws; a negative index stays negative.
     */
    final int wrapIndex(int index) {
        return index % this.points.size();
    }

    final long[] toPackedLongs() {
        long[] packed = new long[this.points.size()];
        for (int i = 0; i < this.points.size(); ) {
            long coords = this.points.get(i).getCoords();
            packed[i] = FloatPoint.pack(Float.intBitsToFloat((int) coords), FloatPoint.getY(coords));
            i++;
        }
        return (packed);
    }

    final long[] toRawLongs() {
        long[] raw = new long[this.points.size()];
        for (int i = 0; i < this.points.size(); ) {
            raw[i] = CollectionUtil.convertPoint(this.points.get(i).getCoords());
            i++;
        }
        return (raw);
    }

    /**
     * Rewrites each point's coordinates in place; a null or identity matrix leaves the ring
     * untouched.
     */
    final void transform(Matrix matrix) {
        if (matrix == null || matrix.isIdentity())
            return;
        for (PackedPoint packedPoint : this.points) {
            PackedPoint point = packedPoint;
            point.setCoords(matrix.transformPoint(point.getCoords()));
        }
    }

    final boolean containsPoint(long packedPoint) {
        return containsPoint(toPackedLongs(), packedPoint);
    }

    /**
     * Resets every point's index to 0.
     */
    final void clearFlags() {
        for (PackedPoint packedPoint : this.points) {
            PackedPoint point = packedPoint;
            point.setIndex(0);
        }
    }

    /**
     * True when every point's index equals 1; an empty ring returns true.
     */
    final boolean allSingle(int value) {
        for (PackedPoint packedPoint : this.points) {
            PackedPoint point = packedPoint;
            if (point.getIndex() != 1)
                return false;
        }
        return true;
    }

    // Even-odd crossing test; edges are ordered by x before comparing slopes.
    private static boolean containsPoint(long[] vertices, long point) {
        // Rings with fewer than 3 vertices never contain a point.
        boolean inside = false;
        if (vertices.length < 3)
            return false;
        // Starting from the last vertex makes the first edge tested the closing edge from last to
        // first.
        long boundary1 = FloatPoint.pack(Float.intBitsToFloat((int) vertices[vertices.length - 1]), FloatPoint.getY(vertices[vertices.length - 1]));
        for (int i = 0; i < vertices.length; ) {
            long boundary2 = FloatPoint.pack(Float.intBitsToFloat((int) vertices[i]), FloatPoint.getY(vertices[i]));
            long mini = (Float.intBitsToFloat((int) boundary2) > Float.intBitsToFloat((int) boundary1)) ? boundary1 : boundary2;
            long maxi = (Float.intBitsToFloat((int) boundary2) > Float.intBitsToFloat((int) boundary1)) ? boundary2 : boundary1;
            // Counts the edge when the point's x lies in the half-open span between the two ends,
            // and the cross-multiplied slopes place the point on one side of the edge line; this
            // needs no division.
            if ((Float.intBitsToFloat((int) boundary2) < Float.intBitsToFloat((int) point)) == (Float.intBitsToFloat((int) point) <= Float.intBitsToFloat((int) boundary1)) &&
                    (FloatPoint.getY(point) - FloatPoint.getY(mini)) * (Float.intBitsToFloat((int) maxi) - Float.intBitsToFloat((int) mini))
                            < (FloatPoint.getY(maxi) - FloatPoint.getY(mini)) * (Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) mini)))
                inside = !inside;
            boundary1 = boundary2;
            i++;
        }
        return (inside);
    }

    /**
     * Rebuilds from coordinates, so the copy shares no PackedPoint objects with this ring.
     */
    final PointRing copy() {
        return new PointRing(toPackedLongs());
    }

    final int size() {
        return this.points.size();
    }

    final PackedPoint get(int index) {
        if (index < 0 || index >= this.points.size())
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        return this.points.get(index);
    }

    final void set(int index, PackedPoint value) {
        if (index < 0 || index >= this.points.size())
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        this.points.set(index, value);
    }

    /**
     * Picks the smallest x, breaking ties by smallest y; for (1,5), (1,2), (3,0) it returns 1. An
     * empty ring returns 0.
     */
    final int indexOfLowest() {
        int lowestIndex = 0;
        float lowestX = Float.MAX_VALUE;
        float lowestY = Float.MAX_VALUE;
        for (int i = 0; i < this.points.size(); i++) {
            long point = get(i).getCoords();
            float x = Float.intBitsToFloat((int) point);
            if (!(x >= lowestX) || (x == lowestX && !(FloatPoint.getY(point) >= lowestY))) {
                lowestX = x;
                lowestY = FloatPoint.getY(point);
                lowestIndex = i;
            }
        }
        return (lowestIndex);
    }

    final int indexOfMaxX() {
        int maxXIndex = 0;
        float maxX = -3.4028235E+38F;
        for (int i = 0; i < this.points.size(); i++) {
            long point = get(i).getCoords();
            float x = Float.intBitsToFloat((int) point);
            // Strict comparison keeps the first point on ties; an empty ring returns 0.
            if (x <= maxX)
                continue;
            maxX = x;
            maxXIndex = i;
        }
        return (maxXIndex);
    }

    final int indexOfMinY() {
        int minYIndex = 0;
        float minY = Float.MAX_VALUE;
        for (int i = 0; i < this.points.size(); i++) {
            long pX = get(i).getCoords();
            // Keeps the first point with the least y; an empty ring returns 0.
            if (FloatPoint.getY(pX) >= minY)
                continue;
            minY = FloatPoint.getY(pX);
            minYIndex = i;
        }
        return (minYIndex);
    }

    final int indexOfMaxY() {
        int maxYIndex = 0;
        float maxY = -3.4028235E+38F;
        for (int i = 0; i < this.points.size(); i++) {
            long pX = get(i).getCoords();
            // Keeps the first point with the greatest y; an empty ring returns 0.
            if (FloatPoint.getY(pX) <= maxY)
                continue;
            maxY = FloatPoint.getY(pX);
            maxYIndex = i;
        }
        return (maxYIndex);
    }

    private ArrayList<PackedPoint> points;
}

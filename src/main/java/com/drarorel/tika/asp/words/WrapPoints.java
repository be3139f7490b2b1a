/*
 * Keeps an ordered ring of PathPoint vertices, each with a packed long whose low 32 bits are read
 * as the float x and whose y comes from FixedPoint.getY. Constructors load packed longs or a
 * rectangle's corners; toPointArray repacks them for winding, containment and copying, while
 * toRawArray goes through NodeUtils.toRawPoint. Winding changes by reversing the list, and rotated
 * and wrapIndex take indexes modulo the size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.ArrayList;
import java.util.Collections;

final class WrapPoints {

    /**
     * Vertices in path order; get hands out these same objects, so transform and clearFlags change
     * points a caller may hold.
     */
    private ArrayList<PathPoint> points;

    WrapPoints() {
        this(new long[0]);
    }

    /**
     * Rectangle from the origin to (width, height).
     */
    WrapPoints(float width, float height) {
        this(new RectF(0.0F, 0.0F, width, height));
    }

    /**
     * Corners go (left, top), (right, top), (right, bottom), (left, bottom).
     */
    WrapPoints(RectF rect) {
        this(new long[] { FixedPoint.pack(rect.getLeft(), rect.getTop()), FixedPoint.pack(rect.getRight(), rect.getTop()),
                FixedPoint.pack(rect.getRight(), rect.getBottom()), FixedPoint.pack(rect.getLeft(), rect.getBottom()) });
    }

    WrapPoints(long[] points) {
        if (points == null)
            throw new NullPointerException("points");
        this.points = new ArrayList<>(points.length);
        for (int i = 0; i < points.length; i++)
            append(new PathPoint(points[i]));
    }

    WrapPoints(long[] points, boolean clockwise) {
        this(points);
        // The winding is set after loading, by reversing the list when it differs from clockwise.
        setOrientation(clockwise);
    }

    /** The current winding: true when the points run clockwise (the state setOrientation asks for). */
    final boolean getOrientation() {
        return NodeUtils.isClockwise(toPointArray());
    }

    final void setOrientation(boolean clockwise) {
        // Reversal keeps every vertex but flips the winding; a matching winding leaves the order
        // as is.
        if (NodeUtils.isClockwise(toPointArray()) == clockwise)
            return;
        Collections.reverse(points);
    }

    final void appendAll(LongList points) {
        for (int i = 0; i < points.getCount(); i++)
            addPoint(points.get(i));
    }

    final void insertAll(int index, ArrayList<PathPoint> array) {
        // Inserts the given PathPoint objects themselves, skipping the NodeUtils.add step append
        // uses; ArrayList accepts index equal to size here.
        this.points.addAll(index, array);
    }

    final void addPoint(long point) {
        append(new PathPoint(point));
    }

    final void append(PathPoint point) {
        NodeUtils.add(points, point);
    }

    final void insertAt(int index, PathPoint value) {
        // Index equal to size is refused, so insertAt cannot add at the end; append does that.
        if (index < 0 || index >= points.size())
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        points.add(index, value);
    }

    final void removeAt(int index) {
        if (index < 0 || index >= points.size())
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        points.remove(index);
    }

    final int indexOf(PathPoint point) {
        return points.indexOf(point);
    }

    /**
     * Returns a new list starting at start and wrapping; e.g. 4 points and start 3 give indexes 3,
     * 0, 1, 2. A negative start yields a negative remainder, which get rejects.
     */
    final ArrayList<PathPoint> rotated(int start) {
        ArrayList<PathPoint> list = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            int loc = start + i;
            NodeUtils.add(list, get(loc % points.size()));
        }
        return list;
    }

    final int wrapIndex(int n) {
        // Java's % keeps the sign of n, so negative n stays negative, and an empty list throws
        // ArithmeticException; e.g. 6 with 4 points gives 2.
        return n % points.size();
    }

    final long[] toPointArray() {
        long[] array = new long[points.size()];
        for (int i = 0; i < points.size(); i++) {
            long point = points.get(i).getPackedCoords();
            // Each value is rebuilt from the float in its low 32 bits and its FixedPoint y, so
            // every consumer of this array sees the same packing.
            array[i] = FixedPoint.pack(Float.intBitsToFloat((int) point), FixedPoint.getY(point));
        }
        return array;
    }

    final long[] toRawArray() {
        long[] array = new long[points.size()];
        for (int i = 0; i < points.size(); i++)
            array[i] = NodeUtils.toRawPoint(points.get(i).getPackedCoords());
        return array;
    }

    final void transform(Transform matrix) {
        // A null or identity matrix leaves the points untouched; otherwise each packed value is
        // replaced in place.
        if (matrix == null || matrix.isIdentity())
            return;
        for (PathPoint point : points)
            point.setPackedCoords(matrix.transformPoint(point.getPackedCoords()));
    }

    final boolean contains(long point) {
        return containsPoint(toPointArray(), point);
    }

    final void clearFlags() {
        for (PathPoint point : points)
            point.setKind(0);
    }

    /**
     * An empty list counts as all of any type.
     */
    final boolean allOfType(int type) {
        for (PathPoint point : points) {
            if (point.getKind() != type)
                return false;
        }
        return true;
    }

    // Even-odd crossing test of the point against the polygon edges.
    private static boolean containsPoint(long[] points, long qp) {
        int crossings = 0;
        // Fewer than three vertices enclose nothing.
        if (points.length < 3)
            return false;
        // Starts with the closing edge from the last vertex back to the first.
        long prev = FixedPoint.pack(Float.intBitsToFloat((int) points[points.length - 1]),
                FixedPoint.getY(points[points.length - 1]));
        for (int i = 0; i < points.length; i++) {
            long cur = FixedPoint.pack(Float.intBitsToFloat((int) points[i]), FixedPoint.getY(points[i]));
            long left;
            long right;
            if (Float.intBitsToFloat((int) cur) > Float.intBitsToFloat((int) prev)) {
                left = prev;
                right = cur;
            } else {
                left = cur;
                right = prev;
            }
            // Counts the edge only when qp's x is in (left.x, right.x]; the half-open range keeps
            // a shared vertex from counting twice, and vertical edges never pass.
            if ((Float.intBitsToFloat((int) cur) < Float.intBitsToFloat((int) qp))
                    == (Float.intBitsToFloat((int) qp) <= Float.intBitsToFloat((int) prev))) {
                // Cross-multiplied test of whether the edge's y at qp's x exceeds qp's y; right.x
                // - left.x is positive here, so the inequality keeps its direction.
                float mx = (FixedPoint.getY(qp) - FixedPoint.getY(left))
                        * (Float.intBitsToFloat((int) right) - Float.intBitsToFloat((int) left));
                float my = (FixedPoint.getY(right) - FixedPoint.getY(left))
                        * (Float.intBitsToFloat((int) qp) - Float.intBitsToFloat((int) left));
                if (mx < my)
                    crossings++;
            }
            prev = cur;
        }
        return (crossings % 2 != 0);
    }

    final WrapPoints copy() {
        // Only packed coordinates pass to the copy, whose points are new objects.
        return new WrapPoints(toPointArray());
    }

    final int size() {
        return points.size();
    }

    final PathPoint get(int i) {
        if (i < 0 || i >= points.size())
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        return points.get(i);
    }

    final void set(int i, PathPoint value) {
        // Same range rule as get, so set cannot append.
        if (i < 0)
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        if (i >= points.size())
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        points.set(i, value);
    }

    /**
     * Returns the first index with the smallest x, ties going to the smaller y, or 0 when empty.
     */
    final int lowestIndex() {
        float x = Float.MAX_VALUE;
        float y = Float.MAX_VALUE;
        int n = 0;
        for (int i = 0; i < points.size(); i++) {
            long point = get(i).getPackedCoords();
            if (!(Float.intBitsToFloat((int) point) >= x) || (Float.intBitsToFloat((int) point) == x
                    && !(FixedPoint.getY(point) >= y))) {
                x = Float.intBitsToFloat((int) point);
                y = FixedPoint.getY(point);
                n = i;
            }
        }
        return n;
    }

    /**
     * Returns the first index with the largest x, or 0 when empty.
     */
    final int highestIndex() {
        float x = -Float.MAX_VALUE;
        int n = 0;
        for (int i = 0; i < points.size(); i++) {
            long point = get(i).getPackedCoords();
            if (!(Float.intBitsToFloat((int) point) <= x)) {
                x = Float.intBitsToFloat((int) point);
                n = i;
            }
        }
        return n;
    }

    /**
     * Returns the first index with the smallest y, or 0 when empty.
     */
    final int minXIndex() {
        float y = Float.MAX_VALUE;
        int n = 0;
        for (int i = 0; i < points.size(); i++) {
            long point = get(i).getPackedCoords();
            if (!(FixedPoint.getY(point) >= y)) {
                y = FixedPoint.getY(point);
                n = i;
            }
        }
        return n;
    }

    /**
     * Returns the first index with the largest y, or 0 when empty.
     */
    final int maxXIndex() {
        float y = -Float.MAX_VALUE;
        int n = 0;
        for (int i = 0; i < points.size(); i++) {
            long point = get(i).getPackedCoords();
            if (!(FixedPoint.getY(point) <= y)) {
                y = FixedPoint.getY(point);
                n = i;
            }
        }
        return n;
    }
}

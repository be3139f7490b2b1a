/*
 * Represents a straight segment between two packed points on top of Interval, which supplies the
 * line tests, the slope and point movement. The length is worked out on first use and then cached.
 * containsPoint narrows "on the infinite line" down to "on the segment", and the intersection
 * helpers use it to reject crossings that lie only on the extended lines.
 */
package tika.words.internal;

public final class LineSegment extends Interval {
    public LineSegment(long a, long b) {
        super(a, b);
        startPoint = a;
        endPoint = b;

        //负值表示长度尚未计算。
        length = -1.0f;
    }

    public final float getLength() {
        if (length < 0) {
            length = CollectionUtil.distance(startPoint, endPoint);
        }
        return length;
    }

    public final long getStartPoint() {
        return startPoint;
    }

    public final long getEndPoint() {
        return endPoint;
    }

    /**
     * 如果此线段包含或接触给定点，则返回true;否则为假。
     */
    public final boolean containsPoint(long point) {
        if (CollectionUtil.pointsEqual(startPoint, point) || CollectionUtil.pointsEqual(endPoint, point))
            return true;

        //不在一条直线上？
        if (!isOnLine(point))
            return false;

        //在边缘范围之外？
        var dist = CollectionUtil.distance(startPoint, point);
        if (dist > getLength())
            return false;

        // 点必须与终点位于起点的同一侧
        if (this.isVertical())
            return (PackedPoint.unpackY(endPoint) - PackedPoint.unpackY(startPoint)) > 0 == (PackedPoint.unpackY(point) - PackedPoint.unpackY(startPoint)) > 0;

        // For non-vertical segments, the float held in the low 32 bits of each packed point is
        // compared. With start 0, end 10 and a point at -3, the distance 3 passes the length
        // check, but the signs differ, so the result is false.
        return (Float.intBitsToFloat((int) endPoint) - Float.intBitsToFloat((int) startPoint)) > 0 == (Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) startPoint)) > 0;
    }

    /**
     * 返回沿线段从起点移动给定距离后的点。如果提供的距离超出范围[0，长度]，则返回0。
     *
     * @param distance 要移动的距离。
     * @return 给定距离处的点；距离超出范围时为0。
     */
    public final long pointAt(float distance) {
        if (distance < 0) {
            return 0;
        }

        if (distance > getLength()) {
            return 0;
        }

        if (distance == 0)
            return startPoint;

        if (CollectionUtil.nearlyEqual(distance, getLength()))
            return endPoint;

        // The walk runs backwards in three cases: the slope is 0 or more and the start's low-word
        // value exceeds the end's; the slope is negative and the start's value is smaller; or the
        // segment is vertical and the start's Y exceeds the end's. The sign of the distance then
        // sets the direction for movePoint.
        var backwards = (getSlope() >= 0 && Float.intBitsToFloat((int)startPoint) > Float.intBitsToFloat((int)endPoint)) || (getSlope() < 0 && Float.intBitsToFloat((int)startPoint) < Float.intBitsToFloat((int)endPoint)) || (this.isVertical() && PackedPoint.unpackY(startPoint) > PackedPoint.unpackY(endPoint));

        // 反向时距离取负
        var outPoint = new long[]{0};
        // movePoint writes its result into the one-element array, which is then returned.
        movePoint(startPoint, distance * (backwards ? -1 : 1), outPoint);

        return outPoint[0];
    }

    /**
     * 如果此片段与另一个片段相交，则返回true;否则为假。
     *
     * @param line 第一个片段。
     * @param other 与之相交的片段。
     * @param point 输出：直线的交点。
     * @param flag 传给直线求交的标志。
     */
    public static boolean intersectWithFlag(LineSegment line, LineSegment other, long[] point, boolean flag) {
        if (!Interval.intersectLines(line, other, point, flag)) {
            return false;
        }

        // Interval.intersectLines gives the crossing of the two infinite lines, and the crossing
        // counts only if both segments contain it.
        return line.containsPoint(point[0]) && other.containsPoint(point[0]);
    }

    /**
     * 如果此片段与另一个片段相交，则返回true;否则为假。
     *
     * @param line 第一个片段。
     * @param other 与之相交的片段。
     * @param point 输出：直线的交点。
     */
    private static boolean intersectSegments(LineSegment line, LineSegment other, long[] point) {
        if (!Interval.findIntersection(line, other, point)) {
            return false;
        }

        return line.containsPoint(point[0]) && other.containsPoint(point[0]);
    }

    /**
     * 如果此片段与另一个片段相交，则返回true;否则为假。
     *
     * @param line 第一个片段。
     * @param other 与之相交的片段。
     */
    public static boolean intersects(LineSegment line, LineSegment other) {
        var point = new long[]{0};
        // The crossing point is computed but thrown away; only the boolean is returned.
        return intersectSegments(line, other, point);
    }

    //片段的起点。
    private long startPoint = 0;
    //片段的终点。
    private long endPoint = 0;
    // 片段长度，计算一次。
    private float length;
}

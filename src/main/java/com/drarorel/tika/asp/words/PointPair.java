/*
 * Describes a connector segment between two packed points. It keeps both ends, their distance and,
 * for each end, the sides of its rectangle that the end lies on, all fixed at construction. x
 * comes from a point's low 32 bits read as float bits, and y from FixedPoint.getY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.ArrayList;

/**
 * 链接边信息.
 */
final class PointPair {
    /**
     * 初始化起点及终点
     */
    public PointPair(long start, long end, RectF startRect, RectF endRect) {
        this.start = start;
        this.end = end;
        this.distance = NodeUtils.distance(this.start, this.end);
        this.startSides = listSides(start, startRect);
        this.endSides = listSides(end, endRect);
    }

    /**
     * Adds 2 when y equals rect.getY(), 3 for getBottom(), 0 when x equals getX() and 1 for
     * getRight(), tested in that order with DoubleUtil.areEqual. A point at (getX, getY) gets [2,
     * 0], and a point on no edge gets an empty list.
     */
    private static Iterable<Integer> listSides(long point, RectF rect) {
        ArrayList<Integer> sides = new ArrayList<Integer>();
        if (DoubleUtil.areEqual(FixedPoint.getY(point), rect.getY())) {
            NodeUtils.add(sides, 2);
        }
        if (DoubleUtil.areEqual(FixedPoint.getY(point), rect.getBottom())) {
            NodeUtils.add(sides, 3);
        }
        // 低32位存放x坐标的浮点位
        if (DoubleUtil.areEqual(Float.intBitsToFloat((int) point), rect.getX())) {
            NodeUtils.add(sides, 0);
        }
        if (DoubleUtil.areEqual(Float.intBitsToFloat((int) point), rect.getRight())) {
            NodeUtils.add(sides, 1);
        }
        return sides;
    }

    public final long getStart() {
        return this.start;
    }

    private long start = 0;

    public final long getEnd() {
        return this.end;
    }

    private long end = 0;

    public final float getDistance() {
        return this.distance;
    }

    private float distance;

    /**
     * 获取从start到end的弧度
     */
    public final double getAngle() {
        // atan2 takes dy before dx and returns radians from -pi to pi: start (0, 0) and end (0, 5)
        // give pi / 2.
        return Math.atan2(
                FixedPoint.getY(this.end) - FixedPoint.getY(this.start),
                Float.intBitsToFloat((int) this.end) - Float.intBitsToFloat((int) this.start));
    }

    public final Iterable<Integer> getStartSides() {
        return this.startSides;
    }

    private Iterable<Integer> startSides;

    public final Iterable<Integer> getEndSides() {
        return this.endSides;
    }

    private Iterable<Integer> endSides;
}

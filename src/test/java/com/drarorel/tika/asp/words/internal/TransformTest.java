package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The affine matrix that places and rotates shapes such as a watermark. */
class TransformTest {
    private static void assertPoint(float x, float y, long point) {
        assertEquals(x, Float.intBitsToFloat((int) point), 1e-4);
        assertEquals(y, FixedPoint.getY(point), 1e-4);
    }

    @Test
    void prependAppliesTheNewOperationFirstAndAppendAfter() {
        Transform prepend = new Transform();
        prepend.translate(10, 0);
        prepend.scale(2, 2);
        assertPoint(12, 2, prepend.transformPoint(FixedPoint.pack(1, 1)));

        Transform append = new Transform();
        append.translate(10, 0);
        append.scale(2, 2, Transform.APPEND);
        assertPoint(22, 2, append.transformPoint(FixedPoint.pack(1, 1)));
    }

    @Test
    void rotatesAboutAPointAndInvertsBack() {
        Transform t = new Transform();
        t.rotateAt(90, FixedPoint.pack(1, 1));
        long moved = t.transformPoint(FixedPoint.pack(2, 1));
        assertPoint(1, 2, moved);
        assertPoint(2, 1, t.inverse().transformPoint(moved));
        assertThrows(IllegalStateException.class, () -> new Transform(0, 0, 0, 0, 1, 1).inverse());
    }

    @Test
    void mapsOneRectangleOntoAnotherAndBoundsATurnedRectangle() {
        Transform map = Transform.fromRects(new RectF(0, 0, 10, 20), new RectF(5, 5, 20, 10));
        assertPoint(25, 15, map.transformPoint(FixedPoint.pack(10, 20)));
        Transform turn = new Transform();
        turn.rotate(90);
        RectF bounds = turn.transformRect(new RectF(0, 0, 4, 2));
        assertEquals(-2, bounds.getX(), 1e-4);
        assertEquals(4, bounds.getHeight(), 1e-4);
    }
}

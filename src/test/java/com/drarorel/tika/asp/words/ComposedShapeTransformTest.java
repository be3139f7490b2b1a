package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The running transform of nested shapes. */
class ComposedShapeTransformTest {
    @Test
    void addsTheRotationOfAConcatenatedShapeInDegrees() {
        ShapeTransform shape = new ShapeTransform();
        shape.setWidth(100);
        shape.setHeight(50);
        shape.setRotation(Angle.fromDegrees(90));

        assertEquals(90.0, new ComposedShapeTransform().concatenate(shape).getRotation(), 1e-9);
    }
}

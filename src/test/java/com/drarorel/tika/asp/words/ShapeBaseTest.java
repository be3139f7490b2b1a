/*
 * Checks two size rules of shapes: a locked aspect ratio inside a group shape, and an inline
 * shape's height after a relative-size attribute is applied.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Size rules of a shape: the aspect-ratio lock and sizes relative to the page. */
class ShapeBaseTest {
    @Test
    void aShapeInAGroupKeepsItsAspectRatioWhenLocked() throws Exception {
        Document doc = new Document();
        GroupShape group = new GroupShape(doc);
        Shape shape = new Shape(doc, ShapeType.RECTANGLE);
        group.appendChild(shape);
        shape.setWidth(100);
        shape.setHeight(50);
        shape.setAspectRatioLocked(true);
        // Halving the width of a 100 by 50 shape with the lock on must halve the height to 25.
        shape.setWidth(50);
        assertEquals(25, shape.getHeight(), 0.01);
    }

    @Test
    void anInlineShapeKeepsItsHeightAgainstARelativeHeight() throws Exception {
        Shape shape = new DocumentBuilder(new Document()).insertShape(ShapeType.RECTANGLE, 100, 50);
        shape.setShapeAttr(1985, 500);
        // The shape is inline, as insertShape placed it, and its height of 50 is expected to
        // survive this call despite the attribute set above.
        shape.applyPageRelativePositions();
        assertEquals(50, shape.getHeight(), 0.01);
    }
}

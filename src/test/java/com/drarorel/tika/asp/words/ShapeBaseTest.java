package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Size rules of a shape: the aspect-ratio lock and sizes relative to the page. */
class ShapeBaseTest {
    @Test
    void anInlineShapeKeepsItsHeightAgainstARelativeHeight() throws Exception {
        Shape shape = new DocumentBuilder(new Document()).insertShape(ShapeType.RECTANGLE, 100, 50);
        shape.setShapeAttr(1985, 500);
        shape.applyPageRelativePositions();
        assertEquals(50, shape.getHeight(), 0.01);
    }
}

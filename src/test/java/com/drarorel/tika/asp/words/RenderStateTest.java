/*
 * Checks that RenderState.addFill appends to the canvas a shape whose fill carries the given
 * colour.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ValueNode3;
import org.junit.jupiter.api.Test;

/** The drawing tree built by the page render pass. */
class RenderStateTest {
    @Test
    void addFillFillsTheRectangleWithTheColour() {
        DrawCanvas canvas = new DrawCanvas();
        Color2 red = new Color2(255, 255, 0, 0);
        new RenderState(canvas, new DocumentLayoutSettings()).addFill(new RectF(0, 0, 10, 10), red);
        // The casts expect the first child to be a ShapeNode with a ValueNode3 fill. Any other
        // structure fails with a ClassCastException instead of an assertion message.
        assertEquals(red, ((ValueNode3) ((ShapeNode) canvas.getChild(0)).getFill()).getValue());
    }
}

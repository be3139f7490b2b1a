/*
 * Calls the private static hoistPictures method by reflection on a canvas that holds one filled
 * and stroked rectangle, and checks its return value and the resulting child order.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;
import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;

/** The DrawingML picture renderer. */
class PictureRendererTest {
    @Test
    void hoistPicturesKeepsTheOutlineOfAFilledShape() throws Exception {
        ShapeNode shape = ShapeNode.ofRectangleFill(new RectF(0, 0, 10, 10), new ValueNode3(new Color2(255, 0, 0, 255)));
        // The stroke makes the rectangle carry an outline in addition to its fill.
        shape.setStroke(new StrokeStyle(new Color2(255, 255, 0, 0)));
        DrawCanvas canvas = new DrawCanvas();
        canvas.append(shape);
        Method hoist = PictureRenderer.class.getDeclaredMethod("hoistPictures", DrawCanvas.class);
        hoist.setAccessible(true);
        // Invoke uses a null receiver because the method is static. Its int result comes back
        // boxed and must equal 1.
        assertEquals(1, hoist.invoke(null, canvas));
        // The original shape is now at index 1, so something was placed before it and the stroked
        // shape itself was kept.
        assertEquals(shape, canvas.getChild(1));
    }
}

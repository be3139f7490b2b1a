/*
 * Builds the legend key of a bubble series by drawing one bubble, sized to a square, on a fresh
 * canvas and wrapping that canvas in a ShapeResizer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;

/**
 * Legend keys of a bubble series: a bubble, drawn and shaded as the bubbles of the chart, in a
 * square of 0.6 of the legend font size (the size the other series keys take, see
 * NodeUtils.createLabel).
 */
final class BubbleLabelFactory
{
    private BubbleLabelFactory()
    {
    }

    static ShapeResizer create(int seriesIdx, boolean bubble3D, ChartDataPoint dataPoint, float keyWidth,
            double fontSize, ChartBuildContext context) throws Exception
    {
        // The side is 0.6 of the font size, capped at the key width; e.g. an 11 pt font gives 6.6,
        // and a key width of 5 caps it at 5.
        float size = Math.min(keyWidth, (float) fontSize * 0.6f);
        DrawCanvas canvas = new DrawCanvas();
        ShapeNode bubble = BubbleRenderer.createBubbleElement(seriesIdx, bubble3D, dataPoint,
                new RectF(0f, 0f, size, size), context);
        canvas.append(bubble);
        // Resized as the square keys are (behaviour 0).
        return new ShapeResizer(canvas, size, size, 0);
    }
}

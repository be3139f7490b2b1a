package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.RectF;
import org.junit.jupiter.api.Test;

/** The plane of a 3D pie chart, which fits the pie's ellipse into the plot area. */
class PerspectivePlaneTest {
    @Test
    void radiusAfterResetMatchesFittedPlot() throws Exception {
        DmlChart chart = new DmlChart();
        Perspective3D view = new Perspective3D();
        view.setRightAngleAxes(true);
        view.setRotationX(30);
        chart.setTextFormat(view);
        PerspectivePlane plane = new PerspectivePlane(chart, null, new RectF(0, 0, 100, 400), 0L, true);
        plane.reset();
        float height = plane.getOffsetY();
        assertEquals(height / 2, plane.getPadding(), 0.001F);
    }
}

/*
 * Builds one new shape per input shape, holding one two-vertex contour for each vertex of the
 * input's contours. Each pair is a clone of the vertex and a second clone offset by -distance.
 * Each new shape takes the layer, stroke and fill of its source shape.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;

import java.util.ArrayList;

final class OutlineOffsetter extends AbstractPointCounter {
    @Override
    public final ContourShape[] arrange(ContourShape[] shapes, float distance, StrokeStyle stroke, FillFormat2 fill, int capacity) {
        int index;
        ArrayList list = new ArrayList(capacity);
        ContourShape[] offsetShapes = new ContourShape[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
            ContourShape shape = shapes[i];
            // Layer, stroke and fill come from the source shape, not from the stroke and fill
            // arguments.
            ContourShape offsetShape = new ContourShape(new Vector3D(), 8, shape.getLayer(), shape.getStroke(), shape.getFill());
            for (index = 0; index < shape.getCount(); index++) {
                Contour contour = shape.getContour(index);
                for (int pointIndex = 0; pointIndex < contour.getCount(); pointIndex++) {
                    // point is cloned from the source vertex and paired from point, and only
                    // paired gets offset(-distance). For example, a shape with 3 contours of 4
                    // vertices yields 12 two-vertex contours.
                    Vertex3D point;
                    Vertex3D paired;
                    (paired = (Vertex3D) (point = (Vertex3D) contour.getVertex(pointIndex).deepClone()).deepClone())
                            .offset(-distance);
                    Contour newContour = new Contour();
                    newContour.addVertex(point);
                    newContour.addVertex(paired);
                    offsetShape.addContour(newContour);
                }
            }
            offsetShapes[i] = offsetShape;
        }
        NodeUtils.addArray(list, offsetShapes);
        ContourShape[] emptyArray = new ContourShape[0];
        ArrayList resultList = list;
        // Given a zero-length ContourShape[], toArray allocates a typed array sized to the list.
        return (ContourShape[]) list.toArray(emptyArray);
    }
}

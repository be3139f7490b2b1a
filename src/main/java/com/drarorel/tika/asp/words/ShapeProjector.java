/*
 * Moves contour shapes along the z axis by passing every vertex of every contour through one
 * Transform3D built with translate(0, 0, -distance). The results are collected into new shapes
 * with a fixed normal of (0, 0, -1). Input shapes and contours are only read, while layer, stroke,
 * fill, contour count and each contour's closed flag are carried over.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ShapeProjector {

    static com.drarorel.tika.asp.words.internal.ContourShape[] project(com.drarorel.tika.asp.words.internal.ContourShape[] contours, float distance) {
        com.drarorel.tika.asp.words.internal.ContourShape[] projectedShapesArray;

        projectedShapesArray = projectShapes(contours, distance);
        return projectedShapesArray;
    }

    private static com.drarorel.tika.asp.words.internal.ContourShape[] projectShapes(com.drarorel.tika.asp.words.internal.ContourShape[] shapes, float distance) {
        ArrayList<com.drarorel.tika.asp.words.internal.ContourShape> result = new ArrayList<com.drarorel.tika.asp.words.internal.ContourShape>(shapes.length);
        com.drarorel.tika.asp.words.internal.Transform3D trans = new com.drarorel.tika.asp.words.internal.Transform3D();

        // One transform is built up front and reused for all vertices of all shapes.
        trans.translate(0, 0, -distance);

        for (int i = 0; i < shapes.length; i++) {
            com.drarorel.tika.asp.words.internal.ContourShape shape = shapes[i];

            com.drarorel.tika.asp.words.internal.ContourShape currentShape = new com.drarorel.tika.asp.words.internal.ContourShape(new com.drarorel.tika.asp.words.internal.Vector3D(0, 0, -1), 2, shape.getLayer(),
                    shape.getStroke(), shape.getFill(), shape.getCount());
            currentShape.setFill(shape.getFill());

            for (int j = 0; j < shape.getCount(); j++) {
                com.drarorel.tika.asp.words.internal.Contour contour, nodes;
                contour = shape.getContour(j);
                // Sized to the source vertex count and keeping its closed flag, so the projected
                // contour matches the source vertex for vertex.
                nodes = new com.drarorel.tika.asp.words.internal.Contour(contour.getCount(), contour.isClosed());

                // Project the vertex coordinates of the shape.
                for (int k = 0; k < contour.getCount(); k++)
                    nodes.addVertex(trans.transform(contour.getVertex(k)));

                currentShape.addContour(nodes);

            }
            com.drarorel.tika.asp.words.internal.NodeUtils.add(result, currentShape);
        }

        // An empty input array yields an empty result.
        return result.toArray(new com.drarorel.tika.asp.words.internal.ContourShape[0]);
    }


}

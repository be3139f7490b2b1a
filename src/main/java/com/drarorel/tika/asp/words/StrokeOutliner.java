/*
 * Turns the first input shape into a raised stroke by offsetting each of its contours sideways
 * into a border contour lifted to a height taken from strokeHeight. Depending on mode, quads
 * joining each contour to its border are emitted as separate one-contour shapes. Later shapes, and
 * a first shape with a stroke but no fill, pass through unchanged. outline writes into one
 * fixed-size array through the outputCount cursor, so outputSize must be at least what
 * countSegments returns for the same input and mode. Border points are miter intersections of
 * offset neighbouring edges.
 */
package com.drarorel.tika.asp.words;

final class StrokeOutliner {
    /**
     * Output buffer and write cursor shared by outline and the add helpers; each helper appends at
     * outputCount and advances it.
     */
    private com.drarorel.tika.asp.words.internal.ContourShape[] outputShapes;
    private float lineWidth;
    private float strokeHeight;
    private int outputCount;
    /**
     * Modes 0 and 1 sweep curved ribbons, 3 emits two stacked quads per edge, 4 one quad per edge,
     * and any other value emits only the border contours. Mode also changes the offset width (3),
     * border depth (0) and step size (1).
     */
    private int mode;

    StrokeOutliner(float strokeWidth, float strokeHeight, int tracking) {
        this.strokeHeight = strokeHeight;
        lineWidth = strokeWidth;
        this.mode = tracking;
    }

    /**
     * Builds the offset outline and its side quads for the first shape; other shapes pass through unchanged.
     */
    final com.drarorel.tika.asp.words.internal.ContourShape[] outline(com.drarorel.tika.asp.words.internal.ContourShape[] input, int outputSize) {
        outputCount = 0;
        outputShapes = new com.drarorel.tika.asp.words.internal.ContourShape[outputSize];

        for (int i = 0; i < input.length; i++) {
            com.drarorel.tika.asp.words.internal.ContourShape shape = input[i];
            if (i > 0 || (shape.getFill() == null && shape.getStroke() != null))
                outputShapes[outputCount++] = shape;
            else {
                // create new shape
                com.drarorel.tika.asp.words.internal.ContourShape newShape = new com.drarorel.tika.asp.words.internal.ContourShape(shape.getNormal(),
                        1, shape.getLayer(), null, shape.getFill());
                // offset each contour
                for (int j = 0; j < shape.getCount(); j++) {
                    com.drarorel.tika.asp.words.internal.Contour contour = shape.getContour(j);
                    // The border has one vertex per contour vertex, which the quad helpers rely on
                    // when pairing indices.
                    com.drarorel.tika.asp.words.internal.Contour borderLine = offsetContour(contour);

                    switch (mode) {
                        case 0:
                        case 1:
                            addSweptRibbons(contour, borderLine, shape);
                            break;
                        case 3:
                            addSplitQuads(contour, borderLine, shape);
                            break;
                        case 4:
                            addQuadStrips(contour, borderLine, shape);
                            break;
                    }

                    // The border is added after its quads were appended, so in the output the
                    // quads come before the unstroked shape holding the borders.
                    newShape.addContour(borderLine);
                }

                outputShapes[outputCount++] = newShape;
            }
        }

        // The whole array is returned; if outputSize exceeds the shapes written, the trailing
        // slots stay null.
        return outputShapes;
    }

    final int countSegments(com.drarorel.tika.asp.words.internal.ContourShape[] input) {
        // Starts at one slot per input shape, covering both pass-through shapes and the rebuilt
        // first shape.
        int numberOfSegments = input.length;
        // Matches the t values addSweptRibbons visits: a step of 0.03f gives (int)(33.33 + 1) =
        // 34, with t running from 0 to 0.99, and 0.09f gives (int)(11.11 + 1) = 12.
        int numberOfSteps = (int) ((1 / stepSize()) + 1);

        // Count the total of the vertexes on all the contours.
        for (int i = 0; i < input.length; i++) {
            com.drarorel.tika.asp.words.internal.ContourShape shape = input[i];
            // Same skip rule as outline, so only contours of a rebuilt first shape add quads.
            if (i > 0 || (shape.getFill() == null && shape.getStroke() != null)) continue;
            for (com.drarorel.tika.asp.words.internal.Contour contour : shape.getContours()) {
                switch (mode) {
                    case 0:
                    case 1:
                        numberOfSegments += contour.getCount() * numberOfSteps;
                        break;

                    case 3:
                        numberOfSegments += contour.getCount() << 1;
                        break;

                    case 4:
                        numberOfSegments += contour.getCount();
                        break;
                }
            }
        }

        return numberOfSegments;
    }

    private void addQuadStrips(com.drarorel.tika.asp.words.internal.Contour contour, com.drarorel.tika.asp.words.internal.Contour borderLine, com.drarorel.tika.asp.words.internal.ContourShape shape) {
        for (int j = 0; j < contour.getCount(); j++) {
            // The successor wraps from the last vertex to 0 even on open contours, so every vertex
            // gets a quad; the border count can be used because it equals the contour count.
            int nextVertex = j < borderLine.getCount() - 1 ? j + 1 : 0;
            com.drarorel.tika.asp.words.internal.Vertex3D[] points = {contour.getVertex(j), borderLine.getVertex(j), borderLine.getVertex(nextVertex), contour.getVertex(nextVertex)};
            outputShapes[outputCount++] = makeQuad(points, shape);
        }
    }

    /**
     * Emits two quads per edge: the contour edge up to the border edge flattened to z = 0, then
     * that flattened edge up to the border at its real depth.
     */
    private void addSplitQuads(com.drarorel.tika.asp.words.internal.Contour contour, com.drarorel.tika.asp.words.internal.Contour borderLine, com.drarorel.tika.asp.words.internal.ContourShape shape) {
        for (int j = 0; j < contour.getCount(); j++) {
            int k = j < borderLine.getCount() - 1 ? j + 1 : 0;
            com.drarorel.tika.asp.words.internal.Vertex3D left, right;

            // Copies of the border vertices flattened to z = 0 split each side into two quads.
            right = (com.drarorel.tika.asp.words.internal.Vertex3D) borderLine.getVertex(j).deepClone();
            left = (com.drarorel.tika.asp.words.internal.Vertex3D) borderLine.getVertex(k).deepClone();
            right.setZ(0.0);
            left.setZ(0.0);

            com.drarorel.tika.asp.words.internal.Vertex3D[] points = {contour.getVertex(j), right, left, contour.getVertex(k)};
            outputShapes[outputCount++] = makeQuad(points, shape);

            points = new com.drarorel.tika.asp.words.internal.Vertex3D[] {right, borderLine.getVertex(j), borderLine.getVertex(k), left};
            outputShapes[outputCount++] = makeQuad(points, shape);
        }
    }

    /**
     * Sweeps each edge from the contour to the border in steps of stepSize, emitting one quad per
     * step and vertex that spans the curve from t to t + step.
     */
    private void addSweptRibbons(com.drarorel.tika.asp.words.internal.Contour contour, com.drarorel.tika.asp.words.internal.Contour outterLine, com.drarorel.tika.asp.words.internal.ContourShape shape) {
        com.drarorel.tika.asp.words.internal.Vertex3D[] corners;
        float step = stepSize();

        for (float t = 0; t < 1; t += step) {
            for (int j = 0; j < contour.getCount(); j++) {
                corners = cornerPoints(contour, outterLine, j, t, t + step);
                //appending the new quad
                outputShapes[outputCount++] = makeQuad(corners, shape);
            }

        }
    }

    private float stepSize() {
        switch (mode) {
            case 1:
                return 0.09f;
        }

        return 0.03f;
    }

    /**
     * Four points, kept in the given order, form a closed contour in a new unstroked shape with
     * the source layer and fill; the normal is taken from the quad, so point order sets which way
     * it faces.
     */
    private static com.drarorel.tika.asp.words.internal.ContourShape makeQuad(com.drarorel.tika.asp.words.internal.Vertex3D[] points, com.drarorel.tika.asp.words.internal.ContourShape shape) {
        com.drarorel.tika.asp.words.internal.Contour quad = new com.drarorel.tika.asp.words.internal.Contour();

        quad.setClosed(true);
        quad.addVertex(points[0]);
        quad.addVertex(points[1]);
        quad.addVertex(points[2]);
        quad.addVertex(points[3]);

        com.drarorel.tika.asp.words.internal.ContourShape shape2;
        shape2 = new com.drarorel.tika.asp.words.internal.ContourShape(computeNormal(quad), 16, shape.getLayer(), null, shape.getFill());
        shape2.addContour(quad);
        return shape2;
    }

    /**
     * Takes an internal path contour and creates another contour offset to the sides of the path.
     */
    private com.drarorel.tika.asp.words.internal.Contour offsetContour(com.drarorel.tika.asp.words.internal.Contour contour) {
        // One packed point per contour vertex, so the border keeps the contour's vertex count.
        long[] offsetPoints = computeMiterPoints(contour);
        // relaxVertices compares every vertex pair, and it is only run on contours with fewer than
        // 30 vertices; larger ones keep the raw miter points.
        if (contour.getCount() < 30) offsetPoints = relaxVertices(contour, offsetPoints);

        com.drarorel.tika.asp.words.internal.Contour newContour = new com.drarorel.tika.asp.words.internal.Contour();
        float depth = strokeHeight;

        // In mode 0 the border sits at two thirds of strokeHeight, e.g. 9 becomes 6; other modes
        // use the full height.
        if (mode == 0) depth -= strokeHeight / 3;

        for (int i = 0; i < offsetPoints.length; i++) {
            long pt = offsetPoints[i];
            // The low 32 bits of a packed point hold the bits of the x coordinate.
            newContour.addVertex(
                    new com.drarorel.tika.asp.words.internal.Vertex3D(
                            Float.intBitsToFloat((int) pt),
                            com.drarorel.tika.asp.words.internal.FixedPoint.getY(pt), depth));
        }

        newContour.setClosed(contour.isClosed());
        return newContour;
    }

    /**
     * Moves offset points whose segment from the original vertex crosses another such segment
     * closer than the original offset back to the crossing point.
     */
    private static long[] relaxVertices(com.drarorel.tika.asp.words.internal.Contour contour, long[] input) {
        float minimalDistance;
        // input is changed in place and returned; for each vertex, the spoke from the original
        // vertex to its offset point is tested against every other spoke.
        for (int i = 0; i < contour.getCount(); i++) {
            long oldPt = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(i));
            minimalDistance = com.drarorel.tika.asp.words.internal.NodeUtils.distance(input[i], oldPt);

            for (int j = 0; j < contour.getCount(); j++) {
                if (i == j) continue;

                long pt = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(j));
                long newPoint = com.drarorel.tika.asp.words.internal.NodeUtils.intersectSegments(oldPt, input[i], pt, input[j]);

                // A result equal to the packed value 0L is treated as no crossing and skipped.
                if (com.drarorel.tika.asp.words.internal.FixedPoint.areEqual(newPoint, 0L)) continue;
                float d = com.drarorel.tika.asp.words.internal.NodeUtils.distance(newPoint, oldPt);

                // The first crossing nearer than this vertex's own offset wins: both spokes are
                // cut to it and the scan moves on, so spokes of earlier vertices may already have
                // been moved.
                if (d < minimalDistance) {
                    input[i] = newPoint;
                    input[j] = newPoint;
                    break;
                }
            }
        }

        return input;
    }


    /**
     * Computes the intersection points of the offset lines at each contour point.
     */
    private long[] computeMiterPoints(com.drarorel.tika.asp.words.internal.Contour contour) {
        long[] result = new long[contour.getCount()];
        long left = 0, right = 0, target = 0;
        // The full width is twice lineWidth, so miterPoint offsets by lineWidth; mode 3 halves it,
        // e.g. lineWidth 4 offsets by 4, or by 2 in mode 3.
        float strokeWidth = lineWidth * 2;

        if (mode == 3)
            strokeWidth = lineWidth;

        for (int i = 0; i < contour.getCount(); i++) {

            // A sliding window: target is the previous vertex, left the current and right the
            // next, wrapping at both ends even on open contours. At least two vertices are needed,
            // since index 1 is read at i = 0.
            if (i == 0) {
                target = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(contour.getCount() - 1));
                left = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(i));
                right = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(i + 1));
            } else if (i == contour.getCount() - 1) {
                target = left;
                left = right;
                right = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(0));
            } else {
                target = left;
                left = right;
                right = com.drarorel.tika.asp.words.internal.NodeUtils.toPoint(contour.getVertex(i + 1));
            }

            long[] p = miterPoint(target, left, right, strokeWidth);
            // Only the positive-side point is kept, so the border lies on one side of the path.
            result[i] = p[0];
        }

        return result;
    }

    private static long[] miterPoint(long target, long left, long right, float strokeWidth) {
        long isectLeft, isectRight;
        float proportion = strokeWidth / 2;
        // Each edge is offset both ways by half the width; each offset line is a pair of packed
        // points, start then end.
        long[] leftPositiveLine = com.drarorel.tika.asp.words.internal.OffsetLines.offset(target, left, proportion);
        long[] rightPositiveLine = com.drarorel.tika.asp.words.internal.OffsetLines.offset(left, right, proportion);
        long[] leftNegativeLine = com.drarorel.tika.asp.words.internal.OffsetLines.offset(target, left, -proportion);
        long[] rightNegativeLine = com.drarorel.tika.asp.words.internal.OffsetLines.offset(left, right, -proportion);

        // When the incoming edge has zero length the start of the outgoing offset line is used,
        // and when the outgoing edge has zero length the end of the incoming one, instead of
        // intersecting lines.
        if (com.drarorel.tika.asp.words.internal.FixedPoint.areEqual(target, left)) {
            isectLeft = rightPositiveLine[0];
            isectRight = rightNegativeLine[0];
        } else if (com.drarorel.tika.asp.words.internal.FixedPoint.areEqual(left, right)) {
            isectLeft = leftPositiveLine[1];
            isectRight = leftNegativeLine[1];
        } else {
            isectLeft = com.drarorel.tika.asp.words.internal.NodeUtils.intersectLines(leftPositiveLine[0], leftPositiveLine[1], rightPositiveLine[0], rightPositiveLine[1]);
            isectRight = com.drarorel.tika.asp.words.internal.NodeUtils.intersectLines(leftNegativeLine[0], leftNegativeLine[1], rightNegativeLine[0], rightNegativeLine[1]);
        }

        return new long[] {isectLeft, isectRight};
    }

    /**
     * tt and t are the start and end of one sweep step; the result is ordered A, C, D, B so the
     * quad runs up the current vertex's curve from tt to t and back down the next vertex's curve.
     */
    private com.drarorel.tika.asp.words.internal.Vertex3D[] cornerPoints(com.drarorel.tika.asp.words.internal.Contour contour, com.drarorel.tika.asp.words.internal.Contour outterConnour, int index, float tt, float t) {
        com.drarorel.tika.asp.words.internal.Vertex3D right, left;

        right = (com.drarorel.tika.asp.words.internal.Vertex3D) contour.getVertex(index).deepClone();

        if (index < contour.getCount() - 1)
            left = (com.drarorel.tika.asp.words.internal.Vertex3D) contour.getVertex(index + 1).deepClone();
        else
            left = (com.drarorel.tika.asp.words.internal.Vertex3D) contour.getVertex(0).deepClone();

        com.drarorel.tika.asp.words.internal.Vertex3D rightT = outterConnour.getVertex(index);
        com.drarorel.tika.asp.words.internal.Vertex3D leftT;
        if (index < contour.getCount() - 1) leftT = outterConnour.getVertex(index + 1);
        else leftT = outterConnour.getVertex(0);

        com.drarorel.tika.asp.words.internal.Vertex3D pointA = blendPoint(right, tt, rightT);
        com.drarorel.tika.asp.words.internal.Vertex3D pointB = blendPoint(left, tt, leftT);
        com.drarorel.tika.asp.words.internal.Vertex3D pointC = blendPoint(right, t, rightT);
        com.drarorel.tika.asp.words.internal.Vertex3D pointD = blendPoint(left, t, leftT);

        return new com.drarorel.tika.asp.words.internal.Vertex3D[] {pointA, pointC, pointD, pointB};
    }

    private com.drarorel.tika.asp.words.internal.Vertex3D blendPoint(com.drarorel.tika.asp.words.internal.Vertex3D a, float t, com.drarorel.tika.asp.words.internal.Vertex3D b) {
        com.drarorel.tika.asp.words.internal.Vertex3D result = new com.drarorel.tika.asp.words.internal.Vertex3D();

        // Any mode other than 0 or 1 returns a default Vertex3D, but blendPoint is only reached
        // through addSweptRibbons, which runs only in modes 0 and 1.
        if (mode == 1) result = sampleSpline(a, t, b);
        if (mode == 0) result = sampleCurve(a, t, b);

        return result;
    }

    private com.drarorel.tika.asp.words.internal.Vertex3D sampleCurve(com.drarorel.tika.asp.words.internal.Vertex3D a, float t, com.drarorel.tika.asp.words.internal.Vertex3D b) {
        // Five control points: a, a at b's height, the x-y midpoint raised to 1.7 times
        // strokeHeight, that midpoint at b's height, and b; e.g. strokeHeight 10 puts the middle
        // point at z = 17.
        com.drarorel.tika.asp.words.internal.Vertex3D[] path = new com.drarorel.tika.asp.words.internal.Vertex3D[5];
        path[0] = (com.drarorel.tika.asp.words.internal.Vertex3D) a.deepClone();

        path[1] = new com.drarorel.tika.asp.words.internal.Vertex3D(a.getX(), a.getY(), b.getZ());

        com.drarorel.tika.asp.words.internal.Vertex3D b2 = new com.drarorel.tika.asp.words.internal.Vertex3D((a.getX() + b.getX()) / 2.0, (a.getY() + b.getY()) / 2.0, strokeHeight * 1.7);
        path[2] = b2;
        b2 = (com.drarorel.tika.asp.words.internal.Vertex3D) b2.deepClone();
        b2.setZ(b.getZ());
        path[3] = b2;
        path[4] = new com.drarorel.tika.asp.words.internal.Vertex3D(b.getX(), b.getY(), b.getZ());

        return com.drarorel.tika.asp.words.internal.NodeUtils.interpolate(path, t);
    }

    private com.drarorel.tika.asp.words.internal.Vertex3D sampleSpline(com.drarorel.tika.asp.words.internal.Vertex3D a, float t, com.drarorel.tika.asp.words.internal.Vertex3D b) {
        // Control points rise straight above a by strokeHeight / 5 and then by strokeHeight -
        // strokeHeight / 28 before ending at b; e.g. strokeHeight 28 lifts them by 5.6 and 27.
        com.drarorel.tika.asp.words.internal.Vertex3D[] path = new com.drarorel.tika.asp.words.internal.Vertex3D[4];
        path[0] = (com.drarorel.tika.asp.words.internal.Vertex3D) a.deepClone();
        com.drarorel.tika.asp.words.internal.Vertex3D b2 = (com.drarorel.tika.asp.words.internal.Vertex3D) a.deepClone();

        b2.setZ(b2.getZ() + strokeHeight / 5);
        path[1] = b2;
        path[2] = new com.drarorel.tika.asp.words.internal.Vertex3D(a.getX(), a.getY(), a.getZ() + strokeHeight - strokeHeight / 28.0f);
        path[3] = (com.drarorel.tika.asp.words.internal.Vertex3D) b.deepClone();

        return com.drarorel.tika.asp.words.internal.NodeUtils.interpolate(path, t);
    }

    private static com.drarorel.tika.asp.words.internal.Vector3D computeNormal(com.drarorel.tika.asp.words.internal.Contour contour) {
        // Vectors built from vertices 0 and 1 and from vertices 0 and 3 span the quad; crossing
        // the second with the first and normalizing gives a unit normal that flips if the points
        // come in reverse order.
        com.drarorel.tika.asp.words.internal.Vector3D vectorC = new com.drarorel.tika.asp.words.internal.Vector3D(contour.getVertex(0), contour.getVertex(1));
        com.drarorel.tika.asp.words.internal.Vector3D vectorA = new com.drarorel.tika.asp.words.internal.Vector3D(contour.getVertex(0), contour.getVertex(3));
        vectorC = vectorA.cross(vectorC);
        vectorC.normalize();

        return vectorC;
    }

}

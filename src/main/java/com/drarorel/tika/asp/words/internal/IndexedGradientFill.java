/*
 * Turns pairs of vertex indices into filled rectangles. load reads count pairs of 32-bit indices
 * into two parallel arrays. createPaths later resolves each pair against caller-supplied points
 * and colors and builds a normalized rectangle spanning the two points. It then asks the subclass
 * for that rectangle's color ramp and transform. load must run before createPaths, since the index
 * arrays are only created there.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

abstract class IndexedGradientFill extends GradientFill {
    /**
     * {@inheritDoc}
     */
    @Override
    public final void load(BinaryReader reader, int count) throws Exception {
        if (count < 0) {
            throw new IllegalStateException("Unexpected gradient fill count.");
        }

        // Capacity starts at no more than 1024 and doubles, capped at count, only as entries are
        // read, so a large count does not allocate its full size up front; for count 3000 the
        // arrays go 1024, 2048, 3000.
        int capacity = Math.min(count, 1024);
        indexA = new int[capacity];
        indexB = new int[capacity];

        for (int i = 0; i < count; i++) {
            if (i == indexA.length) {
                int grown = (int) Math.min((long) count, 2L * indexA.length);
                indexA = Arrays.copyOf(indexA, grown);
                indexB = Arrays.copyOf(indexB, grown);
            }
            indexA[i] = reader.readInt32();
            indexB[i] = reader.readInt32();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final DrawCanvas createPaths(long[] points, Color2[] colors) {
        DrawCanvas paths = new DrawCanvas();

        // Each loaded pair yields one rectangle; with count 0 the canvas comes back empty.
        for (int i = 0; i < indexA.length; i++) {
            checkIndex(indexA[i], points, colors);
            checkIndex(indexB[i], points, colors);

            long pointA = points[indexA[i]];
            Color2 colorA = colors[indexA[i]];

            long pointB = points[indexB[i]];
            Color2 colorB = colors[indexB[i]];

            // Points are packed longs: the low 32 bits hold the X float's bits and FixedPoint.getY
            // supplies Y.
            RectF rdfLine = DoubleUtil.normalize(
                            RectF.fromLTRB(
                            Float.intBitsToFloat((int) pointA),
                            FixedPoint.getY(pointA),
                            Float.intBitsToFloat((int) pointB),
                            FixedPoint.getY(pointB)));

            ShapeNode path = ShapeNode.ofRectangle(rdfLine);

            // The ramp gets the raw points, not rdfLine, so the subclass can see the direction
            // from A to B that normalizing removes.
            path.setFill(createColorRamp(pointA, pointB, colorA, colorB));
            path.setTransform(createTransform(rdfLine));

            paths.append(path);
        }

        return paths;
    }

    private static void checkIndex(int index, long[] points, Color2[] colors) {
        // Indices are read as signed ints, so negative values are rejected too, and each must fit
        // both arrays.
        if (index < 0 || index >= points.length || index >= colors.length) {
            throw new IllegalStateException("Unexpected gradient vertex index.");
        }
    }

    protected abstract Transform createTransform(RectF rect);

    protected abstract RectangleShape2 createColorRamp(
            long point1, long point2, Color2 color1, Color2 color2);

    private int[] indexA;
    private int[] indexB;
}

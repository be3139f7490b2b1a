/*
 * Fills triangles from triples of vertex indices. load reads count triples of 32-bit indices into
 * three parallel arrays, growing them as entries arrive. createPaths resolves each triple against
 * caller-supplied points and colors, makes a path through the three points and fills it with a
 * ColorShade centred on the first vertex. load must run before createPaths, since the arrays are
 * created there.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

final class TriangleShading extends GradientFill {
    /**
     * {@inheritDoc}
     */
    @Override
    public final void load(BinaryReader reader, int count) throws Exception {
        if (count < 0) {
            throw new IllegalStateException("Unexpected gradient fill count.");
        }

        // Same growth rule as the indexed fills: at most 1024 entries up front, then doubling
        // capped at count; for count 3000 the arrays go 1024, 2048, 3000.
        int capacity = Math.min(count, 1024);
        indexA = new int[capacity];
        indexB = new int[capacity];
        indexC = new int[capacity];

        for (int i = 0; i < count; i++) {
            if (i == indexA.length) {
                int grown = (int) Math.min((long) count, 2L * indexA.length);
                indexA = Arrays.copyOf(indexA, grown);
                indexB = Arrays.copyOf(indexB, grown);
                indexC = Arrays.copyOf(indexC, grown);
            }
            indexA[i] = reader.readInt32();
            indexB[i] = reader.readInt32();
            indexC[i] = reader.readInt32();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final DrawCanvas createPaths(long[] points, Color2[] colors) throws Exception {
        DrawCanvas paths = new DrawCanvas();

        for (int i = 0; i < indexA.length; i++) {
            checkIndex(indexA[i], points, colors);
            checkIndex(indexB[i], points, colors);
            checkIndex(indexC[i], points, colors);

            long pointA = points[indexA[i]];
            long pointB = points[indexB[i]];
            long pointC = points[indexC[i]];

            Color2 colorA = colors[indexA[i]];
            Color2 colorB = colors[indexB[i]];
            Color2 colorC = colors[indexC[i]];

            Path path =
                    Path.createFromLongs(new long[] {pointA, pointB, pointC}, false, true);

            // The shade is centred on the first vertex and takes its color; the surround colors
            // follow the vertex order A, B, C.
            ColorShade shade = new ColorShade(path.copy(), pointA);
            shade.setCenterColor(colorA);
            shade.setSurroundColors(new Color2[] {colorA, colorB, colorC});

            ShapeNode fillPath = new ShapeNode(path);
            // An invalid shade leaves the triangle with a null fill rather than dropping it, so
            // each triple still adds one node.
            fillPath.setFill(shade.isValid() ? shade : null);
            paths.append(fillPath);
        }

        return paths;
    }

    private static void checkIndex(int index, long[] points, Color2[] colors) {
        // Rejects negative indices as well, and each index must fit both arrays.
        if (index < 0 || index >= points.length || index >= colors.length) {
            throw new IllegalStateException("Unexpected gradient vertex index.");
        }
    }

    private int[] indexA;
    private int[] indexB;
    private int[] indexC;
}

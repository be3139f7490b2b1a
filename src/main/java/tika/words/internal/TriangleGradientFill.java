/*
 * Reads triples of vertex indices and builds one three-point shape per triple, each filled with a
 * gradient over its corner colours. load must run before buildPaths; the three index arrays are
 * parallel, and a count of zero gives an empty canvas.
 */
package tika.words.internal;

/**
 * A triangle gradient fill handler.
 */
final class TriangleGradientFill extends GradientFill {

    @Override
    public final void load(final BitReader reader, final int count) throws Exception {

        if (count < 0) {
            throw new IllegalStateException("Unexpected vertex count.");
        }

        firstVertex = new int[count];
        secondVertex = new int[count];
        thirdVertex = new int[count];

        for (int i = 0; i < count; i++) {
            firstVertex[i] = reader.readInt();
            secondVertex[i] = reader.readInt();
            thirdVertex[i] = reader.readInt();
        }
    }

    @Override
    public final Canvas2 buildPaths(
        final long[] points,
        final ColorValue[] colors) throws Exception {

        final Canvas2 result = new Canvas2();
        // Indices are checked against the shorter of the two arrays, so each is valid for points
        // and colours alike.
        final int limit = Math.min(points.length, colors.length);

        for (int i = 0; i < firstVertex.length; i++) {

            final int v1 = checkVertex(firstVertex[i], limit);
            final int v2 = checkVertex(secondVertex[i], limit);
            final int v3 = checkVertex(thirdVertex[i], limit);

            final long p1 = points[v1];
            final long p2 = points[v2];
            final long p3 = points[v3];

            final ColorValue c1 = colors[v1];
            final ColorValue c2 = colors[v2];
            final ColorValue c3 = colors[v3];

            final PathList pts = PathList.fromLongs(new long[] { p1, p2, p3 }, false, true);
            // The gradient gets its own copy of the path and is anchored at the first corner,
            // whose colour is also the start colour.
            final Gradient g = new Gradient(pts.copy(), p1);
            g.setStartColor(c1);
            g.setColors(new ColorValue[] { c1, c2, c3 });

            final ShapeElement s = new ShapeElement(pts);
            // A gradient that isValid rejects leaves the shape with a null fill rather than
            // dropping the shape.
            s.setFill(g.isValid() ? g : null);
            result.addElement(s);
        }

        return result;
    }

    private static int checkVertex(final int index, final int limit) {

        if ((index < 0) || (index >= limit)) {
            throw new IllegalStateException("Unexpected vertex index.");
        }

        return index;
    }

    private int[] firstVertex;
    private int[] secondVertex;
    private int[] thirdVertex;
}

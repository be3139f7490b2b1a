/*
 * Reads pairs of vertex indices and turns each pair into an axis-aligned rectangle shape whose
 * brush and matrix come from the subclass. load must run before buildPaths, and the two index
 * arrays stay parallel with one entry per rectangle.
 */
package tika.words.internal;

/**
 * An axial gradient fill handler.
 */
abstract class AxialGradientFill extends GradientFill {

    @Override
    public final void load(final BitReader reader, final int count) throws Exception {

        // A count of zero is allowed and leaves buildPaths with an empty canvas.
        if (count < 0) {
            throw new IllegalStateException("Unexpected vertex count.");
        }

        firstVertex = new int[count];
        secondVertex = new int[count];

        for (int i = 0; i < count; i++) {
            firstVertex[i] = reader.readInt();
            secondVertex[i] = reader.readInt();
        }
    }

    @Override
    public final Canvas2 buildPaths(
        final long[] points,
        final ColorValue[] colors) {

        final Canvas2 result = new Canvas2();
        // Indices are checked against the shorter array so each one is valid for both points and
        // colours.
        final int limit = Math.min(points.length, colors.length);

        for (int i = 0; i < firstVertex.length; i++) {

            final int v1 = checkVertex(firstVertex[i], limit);
            final int v2 = checkVertex(secondVertex[i], limit);

            final long p1 = points[v1];
            final ColorValue c1 = colors[v1];
            final long p2 = points[v2];
            final ColorValue c2 = colors[v2];

            // The two points are opposite corners; normalize orders them for the shape, while
            // createBrush still gets the raw points so it can see their direction.
            final Rect r = MathUtil.normalize(Rect.of(Float.intBitsToFloat((int) p1), PackedPoint.unpackY(p1), Float.intBitsToFloat((int) p2), PackedPoint.unpackY(p2)));
            final ShapeElement s = ShapeElement.fromRect(r);
            s.setFill(createBrush(p1, p2, c1, c2));
            s.setPen(createTransform(r));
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

    protected abstract Matrix createTransform(Rect b);

    protected abstract RectShape createBrush(
        long p1,
        long p2,
        ColorValue c1,
        ColorValue c2);

    private int[] firstVertex;
    private int[] secondVertex;
}

/*
 * Ignores the requested size in both methods. The shape comes from rotateBounds applied to the
 * stored geometry and transform, and the anchor comes from the transform alone.
 */
package tika.words;

// Chooses the geometry for a shape element.

final class ShapeAnchor extends NodeAnchor {
    public ShapeAnchor(Geometry source, ShapeTransform style) {
        this.source = source;
        this.style = style;
    }

    // See baseclass.

    @Override
    public final ShapeTransform getShape(long size) {
        return ConnectorLayout.rotateBounds(this.source, this.style, 2);
    }

    // See baseclass.

    @Override
    public final ShapeBounds getAnchor(long size) {
        return ShapeBounds.fromLayout(this.style);
    }

    private Geometry source;
    private ShapeTransform style;
}

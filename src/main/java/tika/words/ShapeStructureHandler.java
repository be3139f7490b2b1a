/*
 * Collects path data from a shape into a type-specific ShapeHandler and stores the handler's
 * shapes back on it. processShape picks the handler by type code, resets the child index and lets
 * the shape walk this visitor, which forwards each polyline and curve to the handler tagged with
 * the index of the current child shape. Unknown types, and walks that throw, return the shape
 * unchanged, the latter after a warning when a callback is set.
 */
package tika.words;

final class ShapeStructureHandler extends tika.words.internal.ImageField implements tika.words.internal.Drawer {
    ShapeStructureHandler(IWarningCallback warningCallback) {
        this.warningCallback = warningCallback;
    }

    final tika.words.internal.Canvas2 processShape(tika.words.internal.Canvas2 shape, int type) throws Exception {
        // create the target shape that may be used further processing
        shapeHandler = createShapeHandler(type);
        if (shapeHandler == null)
            return shape;
        // The index lives in a field that persists between calls, so it is reset before each walk.
        childIndex = 0;

        // extract shape data using target as argument
        try {
            shape.accept(this);
        } catch (Exception ignored) {
            // probably unsupported shape structure...
            if (warningCallback != null)
                warningCallback.warning(new WarningInfo(
                    16777216,
                    4,
                        "Unsupported shape structure encountered."));

            return shape;
        }

        // export result
        shape.setShapes(shapeHandler.getShapes());
        return shape;
    }

    @Override
    public final void visit(tika.words.internal.ShapeElement shape) throws Exception {
        // Walking the transform fires beginPath and the draw callbacks first, so items of the
        // first child carry index 0 before it is incremented.
        shape.getTransform().accept(this);

        // increase index
        ++childIndex;
    }

    @Override
    public final void beginPath(tika.words.internal.GeometryPath path) {
        // remember shape count of current node
        shapeCount = path.getCount();
    }

    @Override
    public final void drawItem(tika.words.internal.GeometryPath path) {
        // nothing to do
    }

    @Override
    public final void drawPolyline(tika.words.internal.Polyline item2) {
        shapeHandler.handleAttribute(childIndex, item2);
    }

    @Override
    public final void drawCurve(tika.words.internal.CubicCurve item2) {
        // Curves also receive the count recorded by the most recent beginPath.
        shapeHandler.handleAttributeRange(childIndex, item2, shapeCount);
    }

    private static ShapeHandler createShapeHandler(int type) {
        switch (type) {
        case 0x35:
        case 0x36:
            return new WordRules();

        case 0x6B:
        case 0x6C:
            return new CharRangeTable();

        case 0x10:
            return new EdgeBorderHandler();

        case 0x16:
            return new ListBuilder();

        case 0x54:
            return new BorderShapes();

        case 0x41:
            return new ElementCollector2();

        case 0x61:
        case 0x62:
            return new ParagraphFlagTable();
            
        case 0x66:
        case 0x67:
        case 0x68:
        case 0x69:
        	return new ParagraphListHandler();
        }

        // Any other type code has no handler, so processShape leaves the shape as it is.
        return null;
    }

    private ShapeHandler shapeHandler;
    private IWarningCallback warningCallback;
    private int childIndex = 0;
    private int shapeCount;
}

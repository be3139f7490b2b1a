/*
 * Base for image effects that visit rows and shape cells. By default a row visit does nothing, a
 * color passes through unchanged and the depth is 0. A cell visit sends the shape's geometry shape
 * and its fill through applyTransform whenever they are ShapeWrapper instances, then stores the
 * results back, so a subclass that overrides only applyTransform changes both.
 */
package tika.words;

abstract class BaseEffect implements NodeVisitor {
    protected BaseEffect(ColorContext theme) {
        this.theme = theme;
    }

    protected tika.words.internal.ShapeWrapper applyTransform(tika.words.internal.ShapeWrapper wrapper, ContextNode context) {
        return wrapper;
    }

    @Override
    public void visitRow(tika.words.internal.ContentContext content, int i, ContextNode context) {
    }

    @Override
    public tika.words.internal.ColorValue applyTransform(tika.words.internal.ColorValue color) {
        return color;
    }

    @Override
    public void visitCell(tika.words.internal.ShapeElement shape, ContextNode context) {
        if (shape.getGeometry() != null && (shape.getGeometry().getShape() instanceof tika.words.internal.ShapeWrapper))
            shape.getGeometry().setShape(applyTransform((tika.words.internal.ShapeWrapper) shape.getGeometry().getShape(), context));
        if (shape.getFill() != null && (shape.getFill() instanceof tika.words.internal.ShapeWrapper))
            shape.setFill(applyTransform((tika.words.internal.ShapeWrapper) shape.getFill(), context));
    }

    /**
     * Each call wraps this effect and the given context in a new adapter.
     */
    final ImageHandlerAdapter createNode(ContextNode context) {
        return new ImageHandlerAdapter(this, context);
    }

    @Override
    public int getDepth() {
        return 0;
    }

    protected ColorContext theme;
}

/*
 * Shape element whose bounds and layout anchor are read from a PathSource set through setSource.
 * ConnectorElement sets that source before calling layout. At paint time it calls render on its
 * built line to style it and overwrite its geometry transform with these bounds.
 */
package tika.words;

/*
 * Element whose shape and anchor are taken from a path source.
 */
final class ChunkRunner extends ShapeElement {

    public ChunkRunner(LayoutContext context) {
        super(context);
    }

    @Override
    protected final DmlTypedShape getLayoutSource() {
        DmlTypedShape chunkParent;
        chunkParent = new DmlTypedShape(0);
        chunkParent.attachShape(getContext().getRootShape());
        return chunkParent;
    }

    @Override
    protected final ShapeTransform computeBounds(DmlTypedShape chunkParent) {
        // The argument is ignored, so setSource must already have been called.
        return source.getShape(getSize());
    }

    @Override
    protected final LayoutConstraint createConstraint() {
        return new LayoutConstraint(this, new ChildFrame(getChildren()), source.getAnchor(getSize()));
    }

    public final void render(DmlTypedShape chunkParent) {
        styleConnectors(chunkParent);

        if (chunkParent.getGeometry() != null) {
            chunkParent.getGeometry().setTransform(computeBounds(chunkParent));
        }
    }

    public final void setSource(PathSource newValue) {
        source = newValue;
    }

    private PathSource source;
}

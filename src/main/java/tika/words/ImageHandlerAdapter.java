/*
 * Adapts renderer callbacks to a NodeVisitor, passing the context captured at construction to each
 * visit. Document content is classified by image type from its bytes before visitRow is called.
 * Shapes go to visitCell, and colors are transformed by the visitor's applyTransform.
 */
package tika.words;

final class ImageHandlerAdapter extends tika.words.internal.AbstractRenderer {
    ImageHandlerAdapter(NodeVisitor visitor, ContextNode context) {
        this.visitor = visitor;
        this.context = context;
    }

    @Override
    public final void visitDocument(tika.words.internal.ContentContext content) throws Exception {
        int imageType = tika.words.internal.EndRecordLocator.getImageType(content.getImageBytes());
        visitor.visitRow(content, imageType, context);
    }

    @Override
    public final tika.words.internal.ColorValue transformStyle(tika.words.internal.ColorValue colorValue) {
        return visitor.applyTransform(colorValue);
    }

    @Override
    public final void applySection(tika.words.internal.ShapeElement shape) {
        visitor.visitCell(shape, context);
    }

    private NodeVisitor visitor;
    private ContextNode context;
}

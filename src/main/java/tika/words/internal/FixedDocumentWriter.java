/*
 * Visitor that turns page, layout, shape, image and resource events into FixedDocument output by
 * forwarding each one to FixedDocumentBuilder or to its current page writer. Calls must follow
 * page order: visitPageContext opens a page before any content on it, and endPage closes it.
 */
package tika.words.internal;

public final class FixedDocumentWriter extends RenderBase implements GraphicsHost {
    public FixedDocumentWriter(OutputSink stream, SaveOptions options) throws Exception {
        printer = options.getPrinter();
        documentBuilder = new FixedDocumentBuilder(stream, options);
        // Receives this writer as its GraphicsHost, and is later handed to ImageSource.resolve.
        resourceContext = new MetafileRenderer(options.getConverterOptions(), this);
        // renderContext is already set here because field initializers run before the constructor
        // body.
        initialize(renderContext);
    }

    public final void writeFill(FillSource brush) throws Exception {
        brush.apply(getRenderState());
    }

    public final void flush() throws Exception {
        documentBuilder.flushWriter();
    }

    @Override
    public final void visitPageContext(PageContext context) throws Exception {
        documentBuilder.beginPage(context.getWidth(), context.getHeight());
    }

    @Override
    public final void endPage(PageContext context) {
        documentBuilder.endPage();
    }

    @Override
    public final void visitLayoutResult(LayoutResult result) throws Exception {
        documentBuilder.getContentWriter().writeLayout(result);
    }

    @Override
    public final void endLayoutResult(LayoutResult result) {
        documentBuilder.getContentWriter().finishLayout();
    }

    @Override
    public final void visitLayout(LayoutNode layout) throws Exception {
        documentBuilder.getContentWriter().writeLayoutNode(layout);
    }

    @Override
    public final void visitShape(ShapeContext shape) throws Exception {
        documentBuilder.getContentWriter().writeShape(shape);
    }

    @Override
    public final void visitImage(ImageSource image) throws Exception {
        // Resolution may yield null, in which case the image is dropped and nothing is written.
        image = image.resolve(getRenderState(), resourceContext, renderContext.getContext());
        if (image != null) {
            documentBuilder.getContentWriter().writeImage(image);
        }
    }

    @Override
    public final void visitResource(ResourceItem resource) throws Exception {
        documentBuilder.writeResource(resource);
    }

    @Override
    public final TextPrinter getPrinter() {
        // Falls back lazily to DefaultProfile.DEFAULT_PRINTER when the options gave no printer,
        // and keeps that printer for later calls.
        if (printer == null) {
            printer = DefaultProfile.DEFAULT_PRINTER;
        }
        return printer;
    }

    private TextPrinter printer;
    private FixedDocumentBuilder documentBuilder;
    private MetafileRenderer resourceContext;
    private RenderContext renderContext = new RenderContext();
}

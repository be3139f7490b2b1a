/*
 * Receives a document-layout traversal as visit and endVisit callbacks and turns it into PDF
 * output through one PdfWriter2 context. The page callbacks open and close a page. Every other
 * callback acts on context.getCurrentPage(), so those callbacks belong between visit(PageContext)
 * and endVisit(PageContext). Paired visit/endVisit calls on canvases, fields and scopes become
 * begin/end calls on that page and must nest. Word, text field, list and flagged nodes go to the
 * context's annotation list tied to the current page, images are first converted through a
 * MetafileRenderer helper, and finish() completes the writer after the last page.
 */
package tika.words.internal;

public final class ContentRenderer extends ImageField implements GraphicsHost {
    /**
     * Public entry point: wraps the sink and options in a new PdfWriter2 and hands it to the
     * private constructor.
     */
    public ContentRenderer(OutputSink output, PdfOptionsBuilder options) throws Exception {
        this(new PdfWriter2(output, options));
    }

    private ContentRenderer(PdfWriter2 context) {
        // The helper gets the options' metrics source, this renderer as its host, and a size bound
        // of 32767 when the compliance level reports a legacy limit, else 5E06.
        helper = new MetafileRenderer(context.getContext().getOptions().getMetricsSource(),
                true,
                context.getContext().getComplianceLevel().isLegacyLimit() ? 32767.0F : 5E06F,
                this);
        this.context = context;
    }
    private PdfWriter2 context;
    private MetafileRenderer helper;

    public final void finish() throws Exception {
        context.finish();
    }

    @Override
    public final void visit(PageContext pageContext) throws Exception {
        context.startPage(pageContext.getPageNumber());
    }

    @Override
    public final void endVisit(PageContext pageContext) throws Exception {
        context.endPage();
    }

    @Override
    public final void visit(Canvas2 canvas) throws Exception {
        context.getCurrentPage().beginCanvas(canvas);
    }

    @Override
    public final void endVisit(Canvas2 canvas) throws Exception {
        context.getCurrentPage().endCanvas(canvas);
    }

    @Override
    public final void visit(LayoutNode node) throws Exception {
        context.getCurrentPage().addNode(node);
    }

    @Override
    public final void visit(ShapeElement shape) throws Exception {
        context.getCurrentPage().addShape(shape);
    }

    @Override
    public final void visit(ImageSource image) throws Exception {
        ImageSource converted;
        // Conversion uses the device context's page matrix; a null result means the image yields
        // nothing, and the page is left untouched.
        if ((converted = image.convert(this, helper, context.getContext().getCache().getDeviceContext().getPageMatrix())) != null)
            context.getCurrentPage().addImage(converted);
    }

    @Override
    public final void visit(Graphic graphic) {
        context.getCurrentPage().addGraphic(graphic);
    }

    @Override
    public final void visit(Marker marker) {
        context.getCurrentPage().addMarker(marker);
    }

    @Override
    public final void visit(WordInfo word) throws Exception {
        // Word, text field, list entry and flagged entry nodes are not drawn here; each is
        // registered as an annotation bound to the page being written.
        context.getAnnotations().addAnnotation(word, context.getCurrentPage());
    }

    @Override
    public final void visit(TextFieldModel textField) throws Exception {
        context.getAnnotations().addAnnotation(textField, context.getCurrentPage());
    }

    @Override
    public final void visit(ListEntry entry) throws Exception {
        context.getAnnotations().addAnnotation(entry, context.getCurrentPage());
    }

    @Override
    public final void visit(FlaggedEntry flagged) throws Exception {
        context.getAnnotations().addAnnotation(flagged, context.getCurrentPage());
    }

    @Override
    public final void visit(BooleanAttrValue field) throws Exception {
        context.getCurrentPage().beginField(field);
    }

    @Override
    public final void endVisit(BooleanAttrValue field) throws Exception {
        context.getCurrentPage().endField(field);
    }

    @Override
    public final void visit(ScopedNode scope) throws Exception {
        context.getCurrentPage().beginScope(scope);
    }

    @Override
    public final void endVisit(ScopedNode scope) throws Exception {
        context.getCurrentPage().endScope(scope);
    }

    public final PdfWriter2 getContext() {
        return context;
    }

    @Override
    public final TextPrinter getPrinter() {
        // With no options set, the default profile's printer is returned instead.
        if (context.getContext().getOptions() == null)
            return DefaultProfile.DEFAULT;
        else
            return context.getContext().getOptions().getPrinter();
    }
}

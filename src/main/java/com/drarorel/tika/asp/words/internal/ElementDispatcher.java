/*
 * Receives layout traversal callbacks and passes each one to a shared DocumentWriter. Page start
 * and end go to the writer itself, most content goes to the current page, and field-like items go
 * to the AcroForm together with the current page. Every content callback goes through
 * getCurrentPage, so these are expected between visitSection and leaveSection. Rows are first
 * converted through a WmfRenderer built from the render settings. flush ends the output through
 * DocumentWriter.finish.
 */
package com.drarorel.tika.asp.words.internal;

// 实现元素派发器对象
public final class ElementDispatcher extends ImageUtil implements LayoutProvider {

    // 构造函数
    public ElementDispatcher(InputSource stream, PdfSaver generator) throws Exception {
        // Builds the DocumentWriter over the target stream and generator, and the private
        // constructor then uses its options and compliance to set up the renderer.
        this(new DocumentWriter(stream, generator));
    }

    // 构造函数
    private ElementDispatcher(DocumentWriter documentContext) {
        // 创建WMF渲染器对象
        handler = new WmfRenderer(documentContext.getContext().getOptions().getRenderSettings(),
                true,
                documentContext.getContext().getCompliance().isPdf14OrPdfA1() ? 32767.0F : 5E06F,
                this);

        // 设置属性字段值
        context = documentContext;
    }

    // 属性字段：文档书写器
    private DocumentWriter context;

    // 属性字段：WMF渲染器
    private WmfRenderer handler;

    // 将临时缓冲区写入到输出流冲刷缓冲区
    public final void flush() throws Exception {
        // Completes the output through the DocumentWriter once the traversal is done.
        context.finish();
    }

    // 开始新页面
    @Override
    public final void visitSection(PageCanvas pageCanvas) throws Exception {
        // Starts a page at the canvas size; later content callbacks add to this page until
        // leaveSection.
        context.startPageEncoded(pageCanvas.getSize());
    }

    // 结束当前页面
    @Override
    public final void leaveSection(PageCanvas pageCanvas) throws Exception {
        context.endPage();
    }

    // 添加文本视图对象
    @Override
    public final void visitParagraph(DrawCanvas drawCanvas) throws Exception {
        // Pairs with leaveParagraph, which ends the same canvas on the current page.
        context.getCurrentPage().addCanvas(drawCanvas);
    }

    // 结束文本视图对象
    @Override
    public final void leaveParagraph(DrawCanvas drawCanvas) throws Exception {
        context.getCurrentPage().endCanvas(drawCanvas);
    }

    // 访问注释对象
    @Override
    public final void visitAnnotation(Annotation annotation) throws Exception {
        context.getCurrentPage().addAnnotation(annotation);
    }

    // 添加表格对象
    @Override
    public final void visitTable(ShapeNode tableNode) throws Exception {
        context.getCurrentPage().addTable(tableNode);
    }

    // 添加行对象
    @Override
    public final void visitRow(ImageCanvasSource rowCanvasSource) throws Exception {
        // The renderer was built with the render settings and a value of 32767 under PDF 1.4 or
        // PDF/A-1 compliance, otherwise 5E06; conversion also uses the page matrix from the
        // resource cache.
        ImageCanvasSource imageSource =
                rowCanvasSource.convert(this, handler,
                        context.getContext().getResourceCache().getPageMatrix());

        // A null conversion result means nothing is added to the page.
        if (imageSource != null) {
            context.getCurrentPage().addRow(imageSource);
        }
    }

    // 访问书签
    @Override
    public final void visitRun(BookmarkName bookmark) {
        context.getCurrentPage().addBookmark(bookmark);
    }

    // 访问标题
    @Override
    public final void visitHeading(Heading heading) {
        context.getCurrentPage().addHeading(heading);
    }

    // 访问表单域
    @Override
    public final void visitField(FieldStart field) throws Exception {
        // Field callbacks go to the document's AcroForm, and each call also passes the current
        // page.
        context.getAcroForm().addRichTextField(field, context.getCurrentPage());
    }

    // 结束域
    @Override
    public final void visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        context.getAcroForm().addTextField(fieldEnd, context.getCurrentPage());
    }

    // 添加DrawingRun
    @Override
    public final void visitMath(DrawingRun math) throws Exception {
        context.getAcroForm().addChoiceField(math, context.getCurrentPage());
    }

    // 渲染生成注释对象
    @Override
    public final void visitNote(LabelNode note) throws Exception {
        context.getAcroForm().addCheckBox(note, context.getCurrentPage());
    }

    // 添加形状对象
    @Override
    public final void visitShape(Shape2 shape) throws Exception {
        context.getCurrentPage().addShape(shape);
    }

    // 结束形状对象
    @Override
    public final void leaveShape(Shape2 shape) throws Exception {
        context.getCurrentPage().endShape(shape);
    }

    // 添加符号对象
    @Override
    public final void visitSymbol(AttributedRun symbol) throws Exception {
        context.getCurrentPage().addSymbol(symbol);
    }

    // 结束符号对象
    @Override
    public final void leaveSymbol(AttributedRun symbol) throws Exception {
        context.getCurrentPage().endSymbol(symbol);
    }

    // 获取文档书写器对象
    public final DocumentWriter getContext() {
        return context;
    }

    // 获取LayoutProvider对象
    @Override
    public final ShapeSink getLayout() {
        // With no options there is no log to return, so the shared NullShapeSink instance is used
        // instead.
        if (context.getContext().getOptions() == null) return NullShapeSink.INSTANCE;

        return context.getContext().getOptions().getLog();
    }

}

/*
 * Turns visitor callbacks over laid-out pages into document writer calls. Visiting a section
 * starts a page at its size and leaving it ends that page, so every shape, image, run or label
 * arrives while a page is open. The visitor callbacks are final and forward to the overridable
 * process methods. By default, process adds shapes to the writer's current page and passes
 * everything else to the page builder's renderer. A subclass supplies beforeFlush, which flush
 * always runs before the writer finishes.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Base of the processors that put the drawing tree of laid-out pages into a document writer. It
 * opens and closes the pages and hands the objects that a processor may treat in its own way to
 * the process methods: shapes, pictures, choice fields (DrawingRun) and check boxes (LabelNode).
 * By default these go onto the current page as ElementDispatcher puts them.
 */
public abstract class ElementProcessor extends ImageUtil
{
    /**
     * Both are kept for the processor's lifetime: the writer receives the page and shape calls,
     * and the page builder supplies the renderer.
     */
    protected ElementProcessor(DocumentWriter writer, PageBuilder pageBuilder)
    {
        this.writer = writer;
        this.pageBuilder = pageBuilder;
    }

    /** Called by flush before the document is finished. */
    protected abstract void beforeFlush() throws Exception;

    /** Finishes the document: the last hook runs, then the writer writes everything out. */
    public final void flush() throws Exception
    {
        // The hook runs first, so anything it adds still goes out before finish writes the
        // document.
        beforeFlush();
        writer.finish();
    }

    public void process(Shape2 shape) throws Exception
    {
        writer.getCurrentPage().addShape(shape);
    }

    public void process(ImageCanvasSource source) throws Exception
    {
        pageBuilder.getRenderer().renderImage(source);
    }

    public void process(DrawingRun run) throws Exception
    {
        pageBuilder.getRenderer().append(run);
    }

    public void process(LabelNode label) throws Exception
    {
        pageBuilder.getRenderer().append(label);
    }

    @Override
    public final void visitSection(PageCanvas pageCanvas) throws Exception
    {
        writer.startPageEncoded(pageCanvas.getSize());
    }

    @Override
    public final void leaveSection(PageCanvas pageCanvas) throws Exception
    {
        writer.endPage();
    }

    @Override
    public final void visitShape(Shape2 shape) throws Exception
    {
        process(shape);
    }

    @Override
    public final void leaveShape(Shape2 shape) throws Exception
    {
        // Runs after the shape's visit, closing the shape on the current page, which is the page
        // the default process added it to.
        writer.getCurrentPage().endShape(shape);
    }

    @Override
    public final void visitRow(ImageCanvasSource image) throws Exception
    {
        process(image);
    }

    @Override
    public final void visitMath(DrawingRun run) throws Exception
    {
        process(run);
    }

    @Override
    public final void visitNote(LabelNode label) throws Exception
    {
        process(label);
    }

    /** The page builder whose renderer puts objects onto the current page. */
    protected final PageBuilder getPageBuilder()
    {
        return pageBuilder;
    }

    /** The document being written. */
    protected final DocumentContext getDocument()
    {
        return writer.getContext();
    }

    /** The graphics state of the document being written, which drawings are rendered under. */
    protected final GraphicsStateWriter getStateContext()
    {
        return writer.getContext().getResourceCache();
    }

    private final DocumentWriter writer;
    private final PageBuilder pageBuilder;
}

package com.drarorel.tika.asp.words.internal;

import java.util.ArrayDeque;

/**
 * Writes laid-out pages as a fixed document, forwarding content to the writer's current page.
 * Each page is walked as a drawing tree: the page opens and closes a page of the document, and
 * the canvases, annotations, shapes, images and bookmarks in it go to that page.
 */
public final class FixedPageWriter extends ImageUtil implements LayoutProvider {
	
	public FixedPageWriter(InputSource output, SaveOptions options) throws Exception {

		layoutSink = options.getLayout();
		documentWriter = new FixedDocumentWriter(output, options);
		wmfRenderer = new WmfRenderer(options.getRenderOptions(), this);
	}

	/** Writes one page: its content goes to a page of its own. */
	public final void writePage(PageCanvas page) throws Exception {
		page.accept(this);
	}
	
	/** Writes a drawing into the current page. */
	public final void renderDrawable(Drawable drawable) throws Exception {
		drawable.accept(this);
	}

	public final void finish() throws Exception
    {
        documentWriter.finish();
    }	

	@Override
	public final void visitSection(PageCanvas page) throws Exception
    {
        documentWriter.startPage(page.getWidth(), page.getHeight());
    }

	@Override
    public final void leaveSection(PageCanvas page)
    {
        documentWriter.endPage();
    }	
	
	/**
	 * The page methods below are valid only after visitSection; before the first page, getPage
	 * returns null.
	 */
	@Override
	public final void visitParagraph(DrawCanvas layoutResults) throws Exception {
		// The transform the canvas content is drawn under: the canvas's within its parents'.
		Transform transform = transforms.isEmpty() ? new Transform() : transforms.peek().copy();
		if (layoutResults.getTransform() != null)
			transform.multiply(layoutResults.getTransform());
		transforms.push(transform);
		documentWriter.getPage().addResult(layoutResults);
	}

	@Override
	public final void leaveParagraph(DrawCanvas layoutResults) {
		transforms.pop();
		documentWriter.getPage().endResults();
	}

	@Override
	public final void visitAnnotation(Annotation annotation) throws Exception {
		documentWriter.getPage().addAnnotation(annotation);
	}

	@Override
	public final void visitTable(ShapeNode shape) throws Exception {
		documentWriter.getPage().addShape(shape);
	}

	@Override
    public final void visitRow(ImageCanvasSource image) throws Exception
    {
        ImageCanvasSource bitmapSource;
        // A metafile is played back into drawings written in its place (convert then gives
        // null); its fonts are sized for the transform it is drawn under.
        if ((bitmapSource = image.convert(this, wmfRenderer, transforms.peek())) != null)
            documentWriter.getPage().addImage(bitmapSource);
    }

	@Override
	public final void visitRun(BookmarkName bookmarkName) throws Exception {
		documentWriter.addBookmark(bookmarkName);
	}

	@Override
	public final ShapeSink getLayout() {
		// The default sink is stored on first read, so later reads return the same one.
		if (layoutSink == null)
			layoutSink = ShapeSinkDefaults.DEFAULT;
		return layoutSink;
	}
	
	private FixedDocumentWriter documentWriter;
	private ShapeSink layoutSink;
	private WmfRenderer wmfRenderer;
	/** The transforms of the open canvases, the innermost on top. */
	private final ArrayDeque<Transform> transforms = new ArrayDeque<Transform>();
}

package com.drarorel.tika.asp.words.internal;

/**
 * Writes laid-out pages as a fixed document, forwarding content to the writer's current page.
 */
public final class FixedPageWriter extends PageWriterBase implements LayoutProvider {
	
	public FixedPageWriter(InputSource output, SaveOptions options) throws Exception {

		layoutSink = options.getLayout();
		documentWriter = new FixedDocumentWriter(output, options);
		wmfRenderer = new WmfRenderer(options.getRenderOptions(), this);
		// The layoutState field initializer runs before this body, so the field is already
		// non-null here.
		setState(layoutState);
	}
	
	public final void renderDrawable(Drawable drawable) throws Exception {
		drawable.draw(getContext());
	}

	public final void finish() throws Exception
    {
        documentWriter.finish();
    }	

	@Override
	public final void beginPage(FontLayout page) throws Exception
    {
        documentWriter.startPage(page.getWidth(), page.getHeight());
    }

	@Override
    public final void endPage(FontLayout page)
    {
        documentWriter.endPage();
    }	
	
	/**
	 * The page methods below are valid only after beginPage; before the first page, getPage
	 * returns null.
	 */
	@Override
	public final void addLayout(DrawCanvas layoutResults) throws Exception {
		documentWriter.getPage().addResult(layoutResults);
	}

	@Override
	public final void endLayout(DrawCanvas layoutResults) {
		documentWriter.getPage().endResults();
	}

	@Override
	public final void addAnnotation(Annotation annotation) throws Exception {
		documentWriter.getPage().addAnnotation(annotation);
	}

	@Override
	public final void addShape(ShapeNode shape) throws Exception {
		documentWriter.getPage().addShape(shape);
	}

	@Override
    public final void addImage(ImageCanvasSource image) throws Exception
    {
        ImageCanvasSource bitmapSource;
        // Images whose draw returns null are skipped.
        if ((bitmapSource = image.draw(getContext(), wmfRenderer, layoutState.getSettings())) != null)
            documentWriter.getPage().addImage(bitmapSource);
    }

	@Override
	public final void addBookmark(BookmarkName bookmarkName) throws Exception {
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
	private LayoutState layoutState = new LayoutState();
}

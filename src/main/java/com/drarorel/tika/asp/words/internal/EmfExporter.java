/*
 * Turns a visited drawing tree into EMF output by driving one EmfPageWriter. beginExport writes
 * the header and opens a comment record and a frame. The visit methods then emit text, image and
 * shape records, and endExport closes everything in reverse before the end record. Nodes with
 * spacing or geometry are wrapped in a depth-numbered push and pop on the draw writer, counted in
 * depth, so these calls must nest. Fonts, geometries, strokes and fills are first registered with
 * the text writer, and the draw records refer to the ids it returns.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * <p>
 * 类名：EmfExporter
 * </p>
 * <p>
 * 说明：Emf文件转换器
 * </p>
 */
public final class EmfExporter extends ImageUtil
{
	/**
	 * 内部变量
	 */
	private long packedSize = 0;

	/**
	 * Created once in the constructor; every method here writes through its header, draw and text
	 * writers.
	 */
	private EmfPageWriter page;

	/**
	 * Nesting level of open begin calls. begin pushes the current value and then increments it;
	 * end decrements and then pops. A matching pair therefore uses the same number, 0 for the
	 * outermost.
	 */
	private int depth;

	public EmfExporter(InputSource stream, long dimension, float horizontalResolution, float verticalResolution)
		throws Exception {
		this(stream, dimension, horizontalResolution, verticalResolution, null);
	}

	private EmfExporter(InputSource stream, long dimension, float horizontalResolution, float verticalResolution, ShapeSink sink)
		throws Exception {
		// The packed page size is only kept here; beginExport later hands it to writeHeader.
		packedSize = dimension;
		page = new EmfPageWriter(stream, horizontalResolution, verticalResolution, null);
	}

	/**
	 * Must run once, before any visit call. The comment record opened here stays open until
	 * endExport's endRecord, because beginRecord ignores new records while one is open.
	 */
	public final void beginExport()
		throws Exception
	{
		page.getHeaderWriter().writeHeader(packedSize,
			page.getHorizontalResolution(),
			page.getVerticalResolution());
		page.getHeaderWriter().writeComment();
		page.getDrawWriter().beginFrame();
		initState();
	}

	private void initState()
		throws Exception
	{
		page.getDrawWriter().setMode(3, 1.0f);
		page.getDrawWriter().setRecordType(3);
	}

	/**
	 * Closes in the reverse order of beginExport. writeEnd needs the comment record already
	 * closed, or its beginRecord would write nothing.
	 */
	public final void endExport()
		throws Exception
	{
		page.getDrawWriter().endFrame();
		page.getHeaderWriter().endRecord();
		page.getHeaderWriter().writeEnd();
	}

	/** Sets the smoothing (anti-aliasing) mode the drawing is rendered with. */
	public final void setSmoothingMode(int mode)
		throws Exception
	{
		page.getDrawWriter().startRecord(mode);
	}

	/** Sets the interpolation mode images are scaled with. */
	public final void setInterpolationMode(int mode)
		throws Exception
	{
		page.getDrawWriter().startTypedRecord(mode);
	}

	/** Fills the whole drawing surface with the colour. */
	public final void setBackground(Color2 color)
		throws Exception
	{
		page.getDrawWriter().setColor(color);
	}

	public final void setScale(float value)
		throws Exception
	{
		page.getDrawWriter().scaleBy(value, value, 0);
	}

	@Override public final void visitParagraph(DrawCanvas p)
		throws Exception
	{
		maybeBegin(p);
	}

	@Override public final void leaveParagraph(DrawCanvas p)
		throws Exception
	{
		maybeEnd(p);
	}

	@Override public final void visitAnnotation(Annotation a)
		throws Exception
	{
		// An annotation with neither a text colour nor a stroke colour is skipped entirely,
		// without opening a depth level.
		if (Color2.areEqual(a.getTextColor(), Color2.EMPTY))
		{
			if (Color2.areEqual(a.getStrokeColor(), Color2.EMPTY))
				return;
		}

		// Unlike maybeBegin, this always opens a level; the end call at the bottom balances it.
		begin(a);

		int textFlags = a.getFont().getFlags();
		// A font that needs synthetic italic gets the annotation's line width set first. Flag
		// value 2 is cleared from the flags handed to addFont, so the font is registered without
		// it.
		if(a.getFont().needsSyntheticItalic()) {
			setLineWidth(a.getLineWidth());
			textFlags &= ~2;
		}

		int fontId = page.getTextWriter().addFont(a.getFont(), textFlags);
		long xy = FixedPoint.pack(a.getX(), a.getY());
		// Only a non-empty text colour produces a text record. A stroke colour alone just logs
		// that outlined text is not rendered.
		if (!Color2.areEqual(a.getTextColor(), Color2.EMPTY))
			page.getDrawWriter().drawTextRecord(fontId,
				a.getText(),
				a.getTextColor(),
				xy,
				page.getTextWriter().getTextFlags());
		if (!Color2.areEqual(a.getStrokeColor(), Color2.EMPTY))
			page.logText(2, "Rendering of Outlined and Embossed text is not supported upon exporting to EMF.");

		end();
	}

	private void setLineWidth(float width)
		throws Exception
	{
		page.getDrawWriter().setLineWidth(width, 0);
	}

	@Override public final void visitRow(ImageCanvasSource source)
		throws Exception
	{
		ImageCanvasSource image = source;
		DecodedImage decodedImage = page.getTextWriter().decodeImage(image.getImageBytes());
		ImageCrop crop = image.getCrop();

		// The source rectangle is the decoded image's own position and pixel size. It is narrowed
		// by the crop unless the crop is the no-crop value, and the image is then drawn into the
		// node's bounds.
		RectF rectangle = new RectF(decodedImage.getImageInfo().getLeft(),
			decodedImage.getImageInfo().getTop(),
			decodedImage.getImageInfo().getWidthPixels(),
			decodedImage.getImageInfo().getHeightPixels());
		if (!ImageCrop.isNoCrop(crop))
			rectangle = crop.cropRect(rectangle);
		RectF bounds = image.getBounds();
		page.getDrawWriter().drawImage(decodedImage.getType(), rectangle, bounds);
	}

	@Override public final void visitTable(ShapeNode node)
		throws Exception
	{
		maybeBegin(node);
		// The geometry is registered once here, and its id is shared by the pen and brush records
		// below.
		int geoId = page.getTextWriter().registerGeometry(node.getGeometry());
		if (node.getStroke() != null)
		{
			// A stroke of fill kind 0 (a solid colour) is written as a direct value. Other strokes
			// are registered and referenced by id.
			if (node.getStroke().getFill().getFillType() == 0)
			{
				ValueNode3 vsn = (ValueNode3)node.getStroke().getFill();
				page.getDrawWriter().setLineWidth(node.getStroke().getWidth(), 0);
				page.getDrawWriter().setPenValue(geoId, vsn.getValue());
			}
			else
			{
				int strokeId = page.getTextWriter().registerStroke(node.getStroke());
				page.getDrawWriter().setPenRef(geoId, strokeId);
			}
		}

		if (node.getFill() != null)
		{
			// A fill of any kind is registered and referenced by id; only strokes have the
			// direct-value path.
			int fillId = page.getTextWriter().registerFill(node.getFill());
			page.getDrawWriter().setBrushRef(geoId, fillId);
		}
		maybeEnd(node);
	}

	/**
	 * 内部接口
	 * @throws Exception 
	 */
	private void maybeBegin(ScopedNode node) throws Exception
	{
		// Opens a level only when the node has spacing or geometry. maybeEnd applies the same
		// test, so the node must not change between the two calls, or the push and pop fall out of
		// step.
		if(!CommonUtil.hasSpacing(node) && !CommonUtil.hasGeometry(node))
			return;
		begin(node);
	}

	private void begin(ScopedNode node)
		throws Exception
	{
		page.getDrawWriter().pushDepth(depth++);
		// With spacing, the node's transform is passed to setLineWidth. With geometry, its path
		// data is registered and referenced by the returned id.
		if (CommonUtil.hasSpacing(node))
			page.getDrawWriter().setLineWidth(node.getTransform(), 0);
		if (CommonUtil.hasGeometry(node))
		{
			int id = page.getTextWriter().registerGeometry(node.getPathData());
			page.getDrawWriter().setGeometryRef(id, 1);
		}
	}

	private void maybeEnd(ScopedNode node)
		throws Exception
	{
		if (!CommonUtil.hasSpacing(node) && !CommonUtil.hasGeometry(node))
			return;
		end();
	}

	private void end()
		throws Exception
	{
		page.getDrawWriter().popDepth(--depth);
	}
}

/*
 * Builds the wrap polygon that text flows around, using one of five modes: a single path, an
 * outline, image bytes with bounds, a canvas, or plain bounds. Each setter switches the mode and
 * drops the content of other modes, and getResult computes the WrapPoints on its first call and
 * caches them. computeResult dispatches on the mode, normalizes the polygon, and adjusts it unless
 * image bytes are set. If any step throws, it falls back to a rectangle around the content's
 * bounds and reports a warning through the callback.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.ImageSource;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeElement;

final class WrapCalculator
{
	WrapCalculator(IWarningCallback warningCallback)
	{
		this.warningCallback = warningCallback;		
	}
	
	private ArrayList<ShapeElement> paths = new ArrayList<ShapeElement>();
	private byte[] imageBytes;
	private Rect bounds = Rect.EMPTY;
	private Canvas2 canvas;
	private WrapCalculator.WhatToWrap mode = WrapCalculator.WhatToWrap.SinglePath;
	private WrapPolygon polygon;
	private WrapPoints result;
	private IWarningCallback warningCallback;

	/**
	 * Repeated calls in SinglePath mode append paths rather than replace them. Switching from
	 * another mode first drops the stored paths and image bytes.
	 */
	final void setPath(ShapeElement path)
	{
		if (path == null)
		{
			throw new NullPointerException("path");
		}
		if (this.mode != WrapCalculator.WhatToWrap.SinglePath)
		{
			this.paths.clear();
			this.imageBytes = null;
			this.mode = WrapCalculator.WhatToWrap.SinglePath;
		}
		this.addPath(path);
	}

	final void setImage(byte[] imageBytes, Rect bounds)
	{
		if (imageBytes == null)
		{
			throw new NullPointerException("imageBytes");
		}
		// Empty bounds are rejected here. Paths already stored are not cleared, and wrapImage
		// tries them first.
		if (bounds.isEmpty())
		{
			throw new NullPointerException("imageBounds");
		}
		this.mode = WrapCalculator.WhatToWrap.Image;
		this.imageBytes = imageBytes;
		this.bounds = bounds;
	}

	final void setOutline(ShapeElement path)
	{
		if (path == null)
		{
			throw new NullPointerException("path");
		}
		// Works like setPath, but any stored SinglePath paths are discarded on the switch because
		// the modes differ.
		if (this.mode != WrapCalculator.WhatToWrap.Outline)
		{
			this.paths.clear();
			this.imageBytes = null;
			this.mode = WrapCalculator.WhatToWrap.Outline;
		}
		this.addPath(path);
	}

	final void setCanvas(Canvas2 canvas, Rect bounds)
	{
		if (canvas == null)
		{
			throw new NullPointerException("canvas");
		}
		this.paths.clear();
		this.imageBytes = null;
		this.mode = WrapCalculator.WhatToWrap.Canvas;
		this.canvas = canvas;
		this.bounds = bounds;
	}

	/**
	 * Also drops the canvas, so only the bounds rectangle remains as content.
	 */
	final void setBounds(Rect bounds)
	{
		this.paths.clear();
		this.imageBytes = null;
		this.canvas = null;
		this.mode = WrapCalculator.WhatToWrap.Bounds;
		this.bounds = bounds;
	}

	final WrapPoints getResult() throws Exception
	{
		if (this.result == null)
		{
			this.computeResult();
		}
		return this.result;
	}

	final boolean hasContent()
	{
		// Bounds start as Rect.EMPTY, so a fresh calculator reports no content until one of the
		// setters is called.
		if (this.paths.size() <= 0 && this.imageBytes == null && this.canvas == null && this.bounds.isEmpty())
		{
			return false;
		}
		return true;
	}

	private void addPath(ShapeElement path)
	{
		CollectionUtil.add(this.paths, path);
	}

	private void computeResult() throws Exception
	{
		try
		{
			switch (this.mode)
			{
			case SinglePath:
				this.wrapPaths();
				break;
			case Image:
				this.wrapImage();
				break;
			case Outline:
				this.wrapPaths();
				break;
			case Canvas:
				this.wrapCanvas();
				break;
			case Bounds:
				this.wrapBounds();
				break;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: WhatToWrap");
			}
			// A mode that produced no polygon, such as path mode with no paths, is normalized as
			// an empty polygon instead of failing on null.
			if (this.polygon == null)
			{
				this.polygon = new WrapPolygon();
			}
			this.result = NodeUtils.normalize(this.polygon);
			// The adjustment pass is skipped whenever image bytes are held, even when paths
			// supplied the polygon in image mode.
			if (this.imageBytes == null)
			{
				WrapAdjuster.process(this.result);
			}
		}
		catch (Exception e)
		{
			// Fall back to a rectangular wrap around the content bounds.
			this.result = new WrapPoints(this.toBounds());
			if (this.warningCallback != null)
			{
				this.warningCallback.warning(new WarningInfo(65536, 4, "Tight wrapping error. Using square instead."));
			}
		}
	}

	private void wrapPaths() throws Exception
	{
		for (ShapeElement shape : this.paths)
		{
			WrapPolygon outline = ShapeOutlineConverter.convert(shape);
			// The first outline seeds the polygon, and each later outline is appended to it.
			if (this.polygon == null)
			{
				this.polygon = new WrapPolygon(outline);
				continue;
			}
			this.polygon.addAll(outline);
		}
	}

	private void wrapImage() throws Exception
	{
		// Stored paths take priority over the image. Decoding runs only when they give no polygon
		// or an empty one.
		if (this.paths.size() != 0)
		{
			this.wrapPaths();
			if (this.polygon != null && this.polygon.getCount() != 0)
			{
				return;
			}
		}
		this.polygon = ScaledImageDecoder.decodeScaled(this.imageBytes, this.bounds);
		// If decoding finds no shape, the bounds rectangle is used instead.
		if (this.polygon.getCount() == 0)
		{
			this.wrapRectangle();
		}
	}

	private void wrapRectangle()
	{
		// The corners go in the order top-left, top-right, bottom-right, bottom-left, each packed
		// as a float pair.
		this.polygon = new WrapPolygon(new WrapPoints(new long[] {
		PackedPoint.packFloats(this.bounds.getLeft(), this.bounds.getTop()),
				PackedPoint.packFloats(this.bounds.getRight(), this.bounds.getTop()),
				PackedPoint.packFloats(this.bounds.getRight(), this.bounds.getBottom()),
				PackedPoint.packFloats(this.bounds.getLeft(), this.bounds.getBottom()) }));
	}

	private void wrapCanvas() throws Exception
	{
		this.polygon = CanvasWrapper.collect(this.canvas, this.bounds);
	}

	private void wrapBounds()
	{
		this.polygon = new WrapPolygon(new WrapPoints(this.bounds));
	}

	/**
	 * Used only by the fallback path. It places the mode's content on a canvas and returns the
	 * Rect that ShapeBuilder computes from it.
	 */
	private Rect toBounds() throws Exception
	{
		Canvas2 source = this.buildCanvas();
		ShapeBuilder builder = new ShapeBuilder();
		return builder.build((Glyph2) source);
	}

	private Canvas2 buildCanvas()
	{
		switch (this.mode)
		{
		case SinglePath:
		case Outline:
			return this.buildCanvasFromPaths();
		case Image:
			return this.buildCanvasFromImage();
		case Canvas:
			return this.canvas;
		}
		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: WhatToWrap");
	}

	private Canvas2 buildCanvasFromPaths()
	{
		Canvas2 pathCanvas = new Canvas2();
		pathCanvas.addShapes(this.paths);
		return pathCanvas;
	}

	private Canvas2 buildCanvasFromImage()
	{
		Canvas2 imageCanvas = new Canvas2();
		// The image is positioned at the bounds' top-left corner and sized to their width and
		// height.
		imageCanvas.addImage(new ImageSource(PackedPoint.packFloats(this.bounds.getLeft(), this.bounds.getTop()),
				PackedFloatPair.packFloats(this.bounds.getWidth(), this.bounds.getHeight()), this.imageBytes));
		return imageCanvas;
	}

	/**
	 * Selects which setter's content computeResult and buildCanvas read.
	 */
	private static enum WhatToWrap
	{
		SinglePath, Image, Outline, Canvas, Bounds;
	}
}

package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import java.util.ArrayList;

/**
 * Builds the wrap polygon of a shape from paths, an image, a canvas or bounds.
 */
final class WrapShapeBuilder {

	/**
	 * Instantiates a new wrap shape builder.
	 *
	 * @param warningCallback the warning callback
	 */
	WrapShapeBuilder(IWarningCallback warningCallback) {
		this.warningCallback = warningCallback;
	}

	/**
	 * Adds a path, discarding other content if the builder was not in path mode.
	 *
	 * @param path the path to add
	 */
	final void setPath(ShapeNode path) {
		if (path == null) {
			throw new NullPointerException("path");
		}

		// A fresh builder has wrapMode 0, which is path mode, so its first setPath has nothing to
		// clear. Switching from any other mode drops earlier paths and image bytes, so calling
		// setPath after setImage discards the image.
		if (wrapMode != WRAP_MODE_PATHS) {
			this.paths.clear();
			this.imageBytes = null;
			this.wrapMode = WRAP_MODE_PATHS;
		}
		addPath(path);
	}

	/**
	 * Sets the image.
	 *
	 * @param imageBytes the image bytes
	 * @param bounds the bounds
	 */
	final void setImage(byte[] imageBytes, RectF bounds) {
		if (imageBytes == null) {
			throw new NullPointerException("imageBytes");
		}

		if (bounds.isEmpty()) {
			throw new NullPointerException("imageBounds");
		}

		// Existing paths are kept here, unlike in the other setters, so paths added before
		// setImage become the preferred image geometry in buildFromImage.
		wrapMode = WRAP_MODE_IMAGE;
		this.imageBytes = imageBytes;
		this.bounds = bounds;
	}

	/**
	 * Adds a frame path, discarding other content if the builder was not in frame path mode.
	 *
	 * @param path the frame path to add
	 */
	final void setFramePath(ShapeNode path) {
		if (path == null) {
			throw new NullPointerException("path");
		}

		if (wrapMode != WRAP_MODE_FRAME_PATH) {
			this.paths.clear();
			this.imageBytes = null;
			this.wrapMode = WRAP_MODE_FRAME_PATH;
		}
		addPath(path);
	}

	/**
	 * Sets the canvas.
	 *
	 * @param canvas the canvas
	 * @param bounds the bounds
	 */
	final void setCanvas(DrawCanvas canvas, RectF bounds) {
		if (canvas == null) {
			throw new NullPointerException("canvas");
		}

		this.paths.clear();
		this.imageBytes = null;
		wrapMode = WRAP_MODE_CANVAS;
		this.canvas = canvas;
		this.bounds = bounds;
	}

	/**
	 * Sets the bounds.
	 *
	 * @param bounds the new bounds
	 */
	final void setBounds(RectF bounds) {
		this.paths.clear();
		this.imageBytes = null;
		canvas = null;
		wrapMode = WRAP_MODE_SQUARE;
		this.bounds = bounds;
	}

	/**
	 * Gets the wrap result.
	 *
	 * @return the wrap result
	 * @throws Exception the exception
	 */
	final WrapPoints getWrapResult() throws Exception {
		// The result is computed once and cached. Setters called afterwards do not clear it, so
		// they no longer change what is returned.
		if (wrapResult == null) {
			computeResult();
		}
		return wrapResult;
	}

	/**
	 * Checks for content.
	 *
	 * @return true, if successful
	 */
	final boolean hasContent() {
		// At least one path or an image was supplied.
		if (paths.size() > 0 || imageBytes != null) {
			return true;
		}

		// A canvas or non-empty bounds were supplied.
		if (canvas != null || !bounds.isEmpty()) {
			return true;
		}

		return false;
	}

	private void addPath(ShapeNode path) {
		NodeUtils.appendNode(paths, path);
	}

	private void computeResult() throws Exception {
		// imageBytes is non-null only in image mode, so WrapAdjuster.fit runs in every other mode.
		// It is skipped in image mode even when the geometry came from paths. On any failure, the
		// result becomes the bounding rectangle of a canvas rebuilt from the same input. An
		// exception raised while measuring that canvas is not caught here and reaches the caller.
		// A null callback only skips the warning.
		try {
			switch (wrapMode) {
				case WRAP_MODE_PATHS:
					buildFromPaths();
					break;
				case WRAP_MODE_IMAGE:
					buildFromImage();
					break;
				case WRAP_MODE_FRAME_PATH:
					buildFromPaths();
					break;
				case WRAP_MODE_CANVAS:
					buildFromCanvas();
					break;
				case WRAP_MODE_SQUARE:
					buildFromBoundsOnly();
					break;
				default:
					throw new IllegalArgumentException(
		"Specified argument was out of the range of valid values.\r\n" +
									"Parameter name: WhatToWrap");
			}

			// No geometry was added. Just create an empty geometry.
			if (polygonSet == null)
				polygonSet = new WrapPolygon();

			// Get the result.
			wrapResult = PolygonConverter.toPoints(polygonSet);

			// Adjust the result unless it was built from an image.
			if (imageBytes == null)
				WrapAdjuster.fit(wrapResult);
		} catch (Exception e) {
			// A failure does not propagate to the caller;
			// just return a simple square.
			wrapResult = new WrapPoints(computeCanvasBounds());

			// Throw a warning.
			if (warningCallback != null)
				warningCallback.warning(
						new WarningInfo(WarningType.MINOR_FORMATTING_LOSS,
								WarningSource.SHAPES,
								"Tight wrapping error. Using square instead."));
		}
	}

	/**
	 * polygonSet is not reset, so each call merges into whatever is already there. The first
	 * polygon is wrapped in a new WrapPolygon rather than stored as is.
	 */
	private void buildFromPaths() throws Exception {
		for (ShapeNode path : paths) {
			// Convert the path to a polygon set.
			WrapPolygon polygon;
			polygon = PathWrapper.build(path);

			// If it is the first polygon then simply set it as the polygon set.
			// Else merge it with the existing polygon set.
			if (polygonSet == null)
				polygonSet = new WrapPolygon(polygon);
			else
				polygonSet.addAllMerged(polygon);
		}
	}

	private void buildFromImage() throws Exception {
		// If a path was supplied to build the image geometry then
		// use it to build the image.
		if (paths.size() != 0) {
			// Paths are used only if they yield at least one polygon. Otherwise polygonSet is
			// replaced below by the image geometry.
			buildFromPaths();
			if (polygonSet != null && polygonSet.getCount() != 0) {
				return;
			}
		}

		// Build the image geometry over the given bounds.
		polygonSet = ImageWrapper.loadScaled(imageBytes, bounds);

		// Use the bounding rectangle for an empty image.
		if (polygonSet.getCount() == 0)
			this.buildBoundingPolygon();
	}

	private void buildBoundingPolygon() {
		// The corners run top-left, top-right, bottom-right, bottom-left. The first point is not
		// repeated to close the ring.
		polygonSet = new WrapPolygon(
				new WrapPoints(new long[] { FixedPoint.pack(bounds.getLeft(), bounds.getTop()), // left top
						FixedPoint.pack(bounds.getRight(), bounds.getTop()), // right top
						FixedPoint.pack(bounds.getRight(), bounds.getBottom()), // right bottom
						FixedPoint.pack(bounds.getLeft(), bounds.getBottom()), }));
	}

	private void buildFromCanvas() throws Exception {
		// Convert the canvas to a polygon set.
		polygonSet = ImageCollector.convert(canvas, bounds);
	}

	private void buildFromBoundsOnly() {
		polygonSet = new WrapPolygon(new WrapPoints(bounds));
	}

	private RectF computeCanvasBounds() throws Exception {
		DrawCanvas src = this.selectCanvas();
		BoundsCalculator2 bounds = new BoundsCalculator2();
		return bounds.calculate((Drawable) src);
	}

	/**
	 * Square mode has no canvas to rebuild and falls to the default branch, which throws.
	 */
	private DrawCanvas selectCanvas() {
		switch (wrapMode) {
			case WRAP_MODE_PATHS:
			case WRAP_MODE_FRAME_PATH:
				return buildPathCanvas();
			case WRAP_MODE_IMAGE:
				return buildImageCanvas();
			case WRAP_MODE_CANVAS:
				return canvas;
			default:
				throw new IllegalArgumentException(
		"Specified argument was out of the range of valid values.\r\n" +
							"Parameter name: WhatToWrap");
		}
	}

	/// <summary>
	/// Constructs a canvas from the collections of geometry paths.
	/// </summary>
	private DrawCanvas buildPathCanvas() {
		DrawCanvas canvas = new DrawCanvas();
		canvas.appendAll(paths);
		return canvas;
	}

	/// <summary>
	/// Constructs a canvas from the image position, size and bytes.
	/// </summary>
	private DrawCanvas buildImageCanvas() {
		DrawCanvas canvas = new DrawCanvas();
		// The image is placed at the top-left corner of bounds, with its width and height packed
		// into one size value.
		canvas.append(new ImageCanvasSource(FixedPoint.pack(bounds.getLeft(), bounds.getTop()),
				FloatUtil.packFloats(bounds.getWidth(), bounds.getHeight()), imageBytes));
		return canvas;
	}

	private ArrayList<ShapeNode> paths = new ArrayList<ShapeNode>();
	private byte[] imageBytes;
	private RectF bounds = RectF.EMPTY;
	private DrawCanvas canvas;
	private WrapPolygon polygonSet;
	private WrapPoints wrapResult;
	private IWarningCallback warningCallback;

	private final static int WRAP_MODE_PATHS = 0;
	private final static int WRAP_MODE_IMAGE = 1;
	private final static int WRAP_MODE_FRAME_PATH = 2;
	private final static int WRAP_MODE_CANVAS = 3;
	private final static int WRAP_MODE_SQUARE = 4;
	private int wrapMode;
}

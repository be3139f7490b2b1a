/*
 * Turns a BlipFill picture shape into a drawable tree. resolve pushes the shape transform and
 * renders the geometry paths into a canvas. It then renders the picture: the SVG extension first,
 * a bitmap for image types 2 and 3, or otherwise the geometry filled from the picture data. A
 * ShapeNode result may be replaced by a clipped raster. The picture is inserted between fill
 * copies and stroke-only shapes, the canvas is flattened into one bitmap when there is no scene
 * and more than one child, and effects are applied last. The scene and 3D shape are read once in
 * the constructor.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class PictureRenderer extends DrawingShapeRenderer implements ResourceResolver {
	public PictureRenderer(BlipFill blipFill) {
		super(blipFill);
		this.blipFill = blipFill;
		// Captured at construction, so a scene set on the BlipFill later does not change how this
		// renderer flattens or re-renders.
		this.drawingStyle = this.blipFill.getScene3D();
		this.drawingTheme = this.blipFill.getShape3D();
	}

	/**
	 * Never throws for rendering errors: on any exception it reports through the sink when there
	 * is one and returns an empty canvas. The transform pushed onto the statistics stack is
	 * always popped.
	 */
	@Override
	public final com.drarorel.tika.asp.words.internal.Drawable resolve(SeriesData seriesData) throws Exception {
		// Without a source there is no sink, and failures are then not reported anywhere.
		com.drarorel.tika.asp.words.internal.ShapeSink shapeSink = seriesData.getSource() == null ? null : seriesData.getSource().getResources();
		// The push comes before the try, so the pop in finally runs only after a successful push.
		seriesData.getStatistics().push(this.blipFill.getTransform());
		try {
			ScaledImageSource scaledImageSource = this.createShapeNode(seriesData);
			scaledImageSource.setCentered(true);
			com.drarorel.tika.asp.words.internal.DrawCanvas canvas = GeometryRenderer.renderPaths(this.blipFill.getGeometry(), scaledImageSource);
			com.drarorel.tika.asp.words.internal.Drawable drawable = this.renderPicture(scaledImageSource, shapeSink);
			// True for a ShapeNode when the effect list is null or empty, or when effects exist
			// and either there is no scene or the preset geometry is "rect".
			if (this.shouldRerender(drawable)) {
				drawable = this.resolveBlip(scaledImageSource, (com.drarorel.tika.asp.words.internal.ShapeNode) drawable);
			}
			int insertIndex = -1;
			if (drawable != null) {
				// outlines are moved to the front; the picture goes right after them
				insertIndex = hoistPictures(canvas);
				canvas.insertAt(insertIndex, drawable);
			}
			if (NodeUtils.equalsRef(this.drawingStyle, (Scene3D) null)) {
				if (canvas.getCount() > 1) {
					// When no picture was inserted the index is -1, and replaceWithRaster then
					// skips its scaling step.
					replaceWithRaster(canvas, insertIndex, seriesData);
				}
			}
			this.renderShapeChildren(seriesData.getStatistics(), canvas);
			// Effects wrap the final canvas, whether flattened or not, and receive the shape's
			// combined transparency.
			return EffectRenderer.renderWithParams(this.blipFill.getEffectList(), canvas, seriesData.getSource(), this.renderShape(this.blipFill, canvas, scaledImageSource), this.blipFill.hasTransparency());
		}
		catch (Exception ex) {
			if (shapeSink != null) {
				shapeSink.drawText(4, 2, com.drarorel.tika.asp.words.internal.MessageFormatter.format("DrawingML picture rendering failed with exception:'{0}'", ex.getMessage()));
			}
		}
		finally {
			seriesData.getStatistics().pop();
		}
		// Reached only when the try body threw, because it returns otherwise.
		return new com.drarorel.tika.asp.words.internal.DrawCanvas();
	}

	// flattens the whole canvas into a single bitmap
	private static void replaceWithRaster(com.drarorel.tika.asp.words.internal.DrawCanvas canvas, int firstIndex, SeriesData seriesData) throws Exception {
		int i;
		// Nodes from firstIndex on, meaning the picture and the stroke shapes after it, are shrunk
		// to 0.99 in x and y. An index of 0 or -1 scales nothing.
		if (firstIndex > 0) {
			for (i = firstIndex; i < canvas.getCount(); i++) {
				if (canvas.getChild(i) instanceof com.drarorel.tika.asp.words.internal.ShapeNode) {
					com.drarorel.tika.asp.words.internal.ShapeNode shapeNode = (com.drarorel.tika.asp.words.internal.ShapeNode) canvas.getChild(i);
					if (shapeNode.getTransform() == null) {
						shapeNode.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
					}
					shapeNode.getTransform().scale(0.99F, 0.99F, 1);
				}
			}
		}
		byte[] bytes = com.drarorel.tika.asp.words.NodeUtils.renderToBytes(canvas, 96F, com.drarorel.tika.asp.words.internal.Color2.EMPTY, 12700, seriesData.getSource().getDocument().getCustomProperties(), com.drarorel.tika.asp.words.internal.RectF.EMPTY);
		com.drarorel.tika.asp.words.internal.ImageInfo imageInfo = com.drarorel.tika.asp.words.internal.ImageUtils.readImageInfo(bytes);
		// The bitmap's width and height in points are converted to float units and packed into one
		// long size.
		long size = com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(com.drarorel.tika.asp.words.internal.NodeUtils.toFloatUnits(imageInfo.getWidthPoints()), com.drarorel.tika.asp.words.internal.NodeUtils.toFloatUnits(imageInfo.getHeightPoints()));
		com.drarorel.tika.asp.words.internal.ImageCanvasSource imageCanvasSource = new com.drarorel.tika.asp.words.internal.ImageCanvasSource(com.drarorel.tika.asp.words.internal.FixedPoint.pack(0F, 0F), size, bytes);
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas2 = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		canvas2.append(imageCanvasSource);
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas3 = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		canvas3.append(canvas2);
		// The canvas ends up with a single canvas child that holds one more canvas around the
		// image, which is the shape renderElement looks for.
		canvas.clear();
		canvas.append(canvas3);
	}

	private boolean shouldRerender(com.drarorel.tika.asp.words.internal.Drawable drawable) {
		boolean local;
		// Canvases from renderSvg and renderBitmap, and null, are never re-rendered.
		if (!(drawable instanceof com.drarorel.tika.asp.words.internal.ShapeNode)) {
			return false;
		}
		if (this.blipFill.getEffectList() != null) {
			if (this.blipFill.getEffectList().getCount() != 0) {
				if (NodeUtils.equalsRef(this.drawingStyle, (Scene3D) null)) {
					local = true;
					return local;
				}
				// This preset comparison ignores case and assumes a non-null preset name.
				if ("rect".equals(this.blipFill.getGeometry().getPresetName().toLowerCase())) {
					local = true;
					return local;
				}
				return false;
			}
		}
		return true;
	}

	private static int hoistPictures(com.drarorel.tika.asp.words.internal.DrawCanvas canvas) {
		ArrayList<com.drarorel.tika.asp.words.internal.ShapeNode> list = new ArrayList<>();
		ArrayList<com.drarorel.tika.asp.words.internal.ShapeNode> list2 = new ArrayList<>();
		for (int i = 0; i < canvas.getCount(); i++) {
			com.drarorel.tika.asp.words.internal.ShapeNode shapeNode = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(canvas.getChild(i), com.drarorel.tika.asp.words.internal.ShapeNode.class);
			if (shapeNode != null) {
				com.drarorel.tika.asp.words.internal.ShapeNode shapeNode2 = shapeNode.deepCopy();
				shapeNode2.setStroke((com.drarorel.tika.asp.words.internal.StrokeStyle) null);
				shapeNode.setFill(com.drarorel.tika.asp.words.internal.FillFormat2.createEmpty());
				// The original now has an empty fill, so it counts as blank, and is removed, only
				// when its stroke paints nothing.
				if (isBlankPicture(shapeNode)) {
					com.drarorel.tika.asp.words.internal.NodeUtils.addItem(list2, shapeNode);
				}
				// The copy has no stroke, so it is kept only when it has a non-empty fill.
				if (!isBlankPicture(shapeNode2)) {
					com.drarorel.tika.asp.words.internal.NodeUtils.addItem(list, shapeNode2);
				}
			}
		}
		for (com.drarorel.tika.asp.words.internal.ShapeNode item : list2) {
			// Removal happens after the scan, so the loop's indices are not shifted while
			// iterating.
			canvas.removeAt(canvas.indexOf(item));
		}
		// The fill-only copies go to the front in their original order, and the returned count
		// marks where the picture goes.
		canvas.insertAll(0, list);
		return list.size();
	}

	/**
	 * Blank when the stroke is null or paints nothing (its fill is null or empty), and the fill is
	 * null or empty. A shape with a painted stroke or a non-empty fill is never blank.
	 */
	private static boolean isBlankPicture(com.drarorel.tika.asp.words.internal.ShapeNode shapeNode) {
		boolean local3;
		if ((!(shapeNode.getStroke() == null)) && (!(shapeNode.getStroke().getFill() == null)) && (!shapeNode.getStroke().getFill().isEmpty())) {
			local3 = false;
		}
		else {
			local3 = true;
		}
		boolean local;
		if ((shapeNode.getFill() == null || shapeNode.getFill().isEmpty())) {
			local = true;
		}
		else {
			local = false;
		}
		if (!local || (!local3)) {
			return false;
		}
		return true;
	}

	@Override
	protected final void renderElement(com.drarorel.tika.asp.words.internal.Drawable drawable, TransformStack transformStack) {
		// Only a canvas whose single child is itself a canvas is adjusted. That is the shape
		// produced by wrapImage and replaceWithRaster.
		if (!(drawable instanceof com.drarorel.tika.asp.words.internal.DrawCanvas)) {
			return;
		}
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas = (com.drarorel.tika.asp.words.internal.DrawCanvas) drawable;
		if ((canvas.getCount() != 1) || (!(canvas.getChild(0) instanceof com.drarorel.tika.asp.words.internal.DrawCanvas))) {
			return;
		}
		if (canvas.getParent() != null) {
			// Ancestors are handled first. The recursion stops at the first parent that does not
			// have the single-canvas-child shape.
			this.renderElement(canvas.getParent(), transformStack);
		}
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas2 = (com.drarorel.tika.asp.words.internal.DrawCanvas) canvas.getChild(0);
		if (canvas2.getTransform() == null) {
			canvas2.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
		}
		// The inner canvas transform, created on demand, is multiplied by the transform computed
		// from the stack.
		canvas2.getTransform().multiply(this.computeTransform(transformStack, true), 1);
	}

	private com.drarorel.tika.asp.words.internal.Drawable renderPicture(ScaledImageSource scaledImageSource, com.drarorel.tika.asp.words.internal.ShapeSink shapeSink) throws Exception {
		boolean flag2;
		DrawingElement result = null;
		if ((!(this.blipFill.getPictureData().getImage().hasExtensions()))) {
			flag2 = false;
		}
		else {
			flag2 = true;
		}
		if (flag2) {
			// A missing extension leaves result null, which sends rendering to the image-type
			// switch below.
			result = this.blipFill.getPictureData().getImage().getExtensions().get("{96DAC541-7B7A-43D3-8B79-37D633B846F1}");
		}
		if (!((result == null))) {
			flag2 = false;
		}
		else {
			flag2 = true;
		}
		if (!flag2) {
			try
			{
				return this.renderSvg(result);
			}
			catch (Exception ex) {
				if (shapeSink != null) {
					shapeSink.drawText(4, 7, com.drarorel.tika.asp.words.internal.MessageFormatter.format("SVG extension of DrawingML image rendering failed with exception:'{0}'", ex.getMessage()));
				}
			}
		}
		// Types 2 and 3 are drawn directly from the image bytes. Every other type becomes the
		// geometry filled from the picture data.
		switch (this.blipFill.getPictureData().getImage().getImageType())
		{
		case 3:
		case 2:
			return this.renderBitmap(scaledImageSource, this.blipFill.getPictureData().getImage().getImageBytes());
		default:
			return this.loadPicture(scaledImageSource);
		}
	}

	/**
	 * The SVG document is laid out at the transform bounds size, and its cropped source rectangle
	 * is mapped onto those bounds. The result is clipped to the bounds.
	 */
	private com.drarorel.tika.asp.words.internal.Drawable renderSvg(DrawingElement drawingElement) throws Exception {
		Document mainDocument = drawingElement.getDataModel().getDocument().getMainDocument();
		byte[] bytes = drawingElement.getDataModel().getImageBytes();
		// The target rectangle starts at the origin and has the size of the shape transform
		// bounds.
		com.drarorel.tika.asp.words.internal.RectF rectF = new com.drarorel.tika.asp.words.internal.RectF(com.drarorel.tika.asp.words.internal.FixedPoint.pack(0F, 0F), this.blipFill.getTransform().getBounds().getSize());
		com.drarorel.tika.asp.words.internal.ByteBuffer2 byteBuffer = new com.drarorel.tika.asp.words.internal.ByteBuffer2(bytes);
		ImageRenderer imageRenderer;
		try {
			ResourceLoader resourceLoader = new ResourceLoader(mainDocument.getResourceLoadingCallback(), mainDocument.getWarningCallback());
			SvgLoader svgLoader = new SvgLoader(byteBuffer, mainDocument.getBaseUri(), resourceLoader, mainDocument.getWarningCallback(), mainDocument.getCustomProperties());
			imageRenderer = svgLoader.createDocument(new SizeF(rectF.getWidth(), rectF.getHeight()));
		}
		finally {
			// The buffer is closed even when loading the SVG throws.
			byteBuffer.close();
		}
		// The crop is applied to the SVG's intrinsic size, and the cropped rectangle is mapped
		// onto the target rectangle.
		com.drarorel.tika.asp.words.internal.DrawCanvas document = (com.drarorel.tika.asp.words.internal.DrawCanvas) imageRenderer.getDocument();
		// the packed size holds the width in its low 32 bits
		document.setTransform(com.drarorel.tika.asp.words.internal.Transform.fromRects(this.createLoadOptions().cropRect(new com.drarorel.tika.asp.words.internal.RectF(0F, 0F, Float.intBitsToFloat((int) imageRenderer.getPackedSize()), com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(imageRenderer.getPackedSize()))), rectF));
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		canvas.setClip(com.drarorel.tika.asp.words.internal.Path.createFromRectangle(rectF));
		canvas.append(document);
		canvas.setClipped(true);
		return canvas;
	}

	/**
	 * The image is placed at the origin at the transform size and clipped to its own bounds.
	 */
	private com.drarorel.tika.asp.words.internal.Drawable renderBitmap(ScaledImageSource scaledImageSource, byte[] bytes) throws Exception {
		ShapeTransform shapeTransform = this.blipFill.getTransform();
		com.drarorel.tika.asp.words.internal.RectF bounds = shapeTransform.getBounds();
		com.drarorel.tika.asp.words.internal.ImageCanvasSource imageCanvasSource = new com.drarorel.tika.asp.words.internal.ImageCanvasSource(com.drarorel.tika.asp.words.internal.FixedPoint.pack(0F, 0F), bounds.getSize(), bytes, this.createLoadOptions());
		// Image attributes from the picture data are applied to the image source using the render
		// context.
		NodeUtils.applyImageOptions(imageCanvasSource, this.blipFill.getPictureData().getImage().getAttributes(), scaledImageSource.getSource());
		return wrapImage(imageCanvasSource, com.drarorel.tika.asp.words.internal.Path.createFromRectangle(imageCanvasSource.getBounds()));
	}

	private static com.drarorel.tika.asp.words.internal.DrawCanvas wrapImage(com.drarorel.tika.asp.words.internal.ImageCanvasSource result, com.drarorel.tika.asp.words.internal.Path clipPath) {
		com.drarorel.tika.asp.words.internal.DrawCanvas child = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		child.append(result);
		// A fresh transform is set here. renderElement later multiplies it by the computed shape
		// transform.
		child.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
		com.drarorel.tika.asp.words.internal.DrawCanvas result2 = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		result2.setClip(clipPath);
		result2.append(child);
		return result2;
	}

	private com.drarorel.tika.asp.words.internal.ShapeNode loadPicture(ScaledImageSource scaledImageSource) throws Exception {
		RenderContext2 source = scaledImageSource.getSource();
		com.drarorel.tika.asp.words.internal.ShapeNode shapeNode = GeometryRenderer.collectShape(this.blipFill.getGeometry(), scaledImageSource);
		// A null shape makes renderPicture return null, and resolve then inserts no picture.
		if (shapeNode == null) {
			return null;
		}
		boolean outlined = this.blipFill.getPictureData().isOutlined();
		try {
			// The outlined flag is forced on only while the fill is built. finally restores the
			// earlier value even when createFill throws.
			this.blipFill.getPictureData().setOutlined(true);
			shapeNode.setFill(this.blipFill.getPictureData().createFill(source));
		}
		finally {
			this.blipFill.getPictureData().setOutlined(outlined);
		}
		return shapeNode;
	}

	private com.drarorel.tika.asp.words.internal.Drawable resolveBlip(ScaledImageSource scaledImageSource, com.drarorel.tika.asp.words.internal.ShapeNode shapeNode) {
		// Only an image fill (type 2) on layer 4 is replaced; every other shape is returned
		// unchanged.
		if ((shapeNode.getFill() == null) || (shapeNode.getFill().getFillType() != 2)) {
			return shapeNode;
		}
		com.drarorel.tika.asp.words.internal.ImageNode imageNode = (com.drarorel.tika.asp.words.internal.ImageNode) shapeNode.getFill();
		if (imageNode.getLayerIndex() != 4) {
			return shapeNode;
		}
		com.drarorel.tika.asp.words.internal.RectF rectF = scaledImageSource.getSource().getBounds();
		// The image is sized to the source bounds, cropped, and marked rasterized.
		com.drarorel.tika.asp.words.internal.ImageCanvasSource imageCanvasSource = new com.drarorel.tika.asp.words.internal.ImageCanvasSource(com.drarorel.tika.asp.words.internal.FixedPoint.pack(0F, 0F), rectF.getSize(), imageNode.getImageBytes(), this.createLoadOptions());
		imageCanvasSource.setRasterized(true);
		// The fill is dropped because the image now draws it. The shape's geometry clips the image
		// unless the preset is exactly "rect", in which case there is no clip. This comparison is
		// case-sensitive.
		shapeNode.setFill((com.drarorel.tika.asp.words.internal.FillFormat2) null);
		return wrapImage(imageCanvasSource, ("rect".equals(this.blipFill.getGeometry().getPresetName()) ? null : shapeNode.getGeometry()));
	}

	private com.drarorel.tika.asp.words.internal.ImageCrop createLoadOptions() {
		// The cast requires the BlipFill's shape to be a Shape, and the crop is read from that
		// shape's image data.
		return ((Shape) this.blipFill.getShape()).getImageData().getCropRect();
	}

	private BlipFill blipFill;
}

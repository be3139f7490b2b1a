/*
 * Turns a picture shape into a drawable group. convert builds the path group and gets the picture
 * from an SVG extension, raw image bytes or an image-filled geometry. It then splits each path
 * shape into a fill copy drawn before the picture and an outline drawn after it. With no
 * EffectFormat and more than one child, the whole group is flattened into one rendered image
 * before 3D effects are applied.
 */
package tika.words;

import java.util.ArrayList;

final class PictureRenderer extends ShapeRenderer2 implements Converter
{
	public PictureRenderer(ImageFillHolder shape)
	{
		super(shape);

		this.source = shape;

		this.shapeStyle = source.getColumns();
		this.shapeLayout = source.getShading();
	}

	@Override
	public final tika.words.internal.Glyph2 convert(ShapeContext context) throws Exception
	{
		// A printer exists only when the context has a shape, so every logging call below checks
		// for null.
		tika.words.internal.TextPrinter log = context.getShape() != null 
			? context.getShape().getPrinter()
			: null;
		// The transform is popped in the finally block, so the transform stack stays balanced on
		// success and on failure.
		context.getTransform().pushTransform(source.getPageSetup());
		try
		{
			ShapeRenderContext info = buildShape(context);
			info.markFlagged(true);
			tika.words.internal.Canvas2 container = ShapeBuilder.buildPath(this.source.getHeader(), info);
			tika.words.internal.Glyph2 image = renderImage(info, log);
			if (needsFallback(image))
				image = resolveGeometry(info, (tika.words.internal.ShapeElement)image);

			// Stays -1 when no image was produced, and wrapPicture then skips its shrinking step.
			int position = -1;
			if (image != null)
			{
				// reorderShapes returns how many fill copies it placed at the front, so the image
				// lands after the fills and before the outlines. For example, two filled and
				// stroked paths give fill, fill, image, outline, outline.
				position = reorderShapes(container);
				container.insertChild(position, image);
			}

			if (NodeUtils.isEqual(this.shapeStyle, (EffectFormat)null) && container.getCount() > 1)
				wrapPicture(container, position, context);

			renderChildren(context.getTransform(), container);
			return EffectRenderer.applyEffects3D(this.source.getBorders(), container, context.getShape(), buildFragment(this.source, container, info), this.source.hasTransparency());
		}
		catch (Exception ex)
		{
			// A failure yields an empty group instead of propagating, after the message is logged
			// when a printer exists.
			if (log != null)
				log.printText(4, 2, tika.words.internal.MessageFormatter.format("DrawingML picture rendering failed with exception:'{0}'", ex.getMessage()));
			return new tika.words.internal.Canvas2();
		}
		finally
		{
			context.getTransform().popTransform();
		}
	}

	private static void wrapPicture(tika.words.internal.Canvas2 container, int position, ShapeContext context) throws Exception
	{
		// Skipped when position is -1 or 0, that is, when no image was inserted or no fill copies
		// come before it. A child with no pen first gets a new Matrix.
		if (position > 0)
		{
			// Slightly shrink the shapes from the given position on.

			for (int i = position; i < container.getCount(); i++)
			{
				if ((container.getChildAt(i) instanceof tika.words.internal.ShapeElement))
				{
					tika.words.internal.ShapeElement shape = (tika.words.internal.ShapeElement)container.getChildAt(i);
					if (shape.getPen() == null)
						shape.setPen(new tika.words.internal.Matrix());
					shape.getPen().scale(0.99f, 0.99f, 1);
				}
			}
		}

		tika.words.internal.ImageParams parameters;
		// The group is rendered to image bytes, which are parsed back to read their size in
		// points; that size, converted to units and packed, sizes the replacement image at the
		// origin.
		byte[] imageBytes = tika.words.internal.CollectionUtil.encodeCanvas(container, 96.0f, tika.words.internal.ColorValue.BLACK_KEY, 12700, context.getShape().getDocument().getDocumentProperties(), tika.words.internal.Rect.DEFAULT);
		long size = tika.words.internal.PackedFloatPair.packFloats(tika.words.internal.CollectionUtil.toUnits((parameters = tika.words.internal.EndRecordLocator.parseImage(imageBytes)).getWidthPoints()), tika.words.internal.CollectionUtil.toUnits(parameters.getHeightPoints()));
		tika.words.internal.ImageSource image = new tika.words.internal.ImageSource(tika.words.internal.PackedPoint.packFloats(0.0f, 0.0f), size, imageBytes);

		// Replace the content with the rendered image, wrapped in two nested groups.

		tika.words.internal.Canvas2 wrap1 = new tika.words.internal.Canvas2();
		wrap1.add(image);

		tika.words.internal.Canvas2 wrap2 = new tika.words.internal.Canvas2();
		wrap2.add(wrap1);

		// The container object stays the one the caller holds, but its only child becomes the
		// two-level group.
		container.clear();
		container.add(wrap2);
	}

	private boolean needsFallback(tika.words.internal.Glyph2 image)
	{
		// Only a ShapeElement, as loadPicture returns, can need the fallback; the SVG and raster
		// paths return groups.
		if (!(image instanceof tika.words.internal.ShapeElement))
			return false;

		// No borders to draw.

		if (this.source.getBorders() == null || this.source.getBorders().getCount() == 0)
			return true;

		if (NodeUtils.isEqual(this.shapeStyle, (EffectFormat)null))
			return true;

		if ("rect".equals(this.source.getHeader().getPresetName().toLowerCase()))
			return true;
		return false;
	}

	private static int reorderShapes(tika.words.internal.Canvas2 container)
	{
		// Splits every ShapeElement child into an outline-only original and a fill-only copy,
		// drops those left empty, moves the copies to the front and returns their count. Children
		// that are not ShapeElements stay behind the copies.
		ArrayList<tika.words.internal.ShapeElement> shapes = new ArrayList<tika.words.internal.ShapeElement>();
		ArrayList<tika.words.internal.ShapeElement> placeholders = new ArrayList<tika.words.internal.ShapeElement>();

		for (int i = 0; i < container.getCount(); i++)
		{
			tika.words.internal.ShapeElement se = tika.words.internal.CollectionUtil.asType(container.getChildAt(i), tika.words.internal.ShapeElement.class);
			if (se == null)
				continue;
			tika.words.internal.ShapeElement shape = se.copy();

			// The copy keeps only the fill, the original only the outline.

			shape.setGeometry((tika.words.internal.StrokeStyle)null);

			se.setFill(tika.words.internal.FillStyle.none());

			if (isPlaceholder(se))
				tika.words.internal.CollectionUtil.addItem(placeholders, se);
			if (isPlaceholder(shape))
				continue;
			tika.words.internal.CollectionUtil.addItem(shapes, shape);
		}

		for (tika.words.internal.ShapeElement placeholder : placeholders)
			container.removeAt(container.indexOf(placeholder));

		// Fill copies go first in the draw list.

		container.insertAll(0, shapes);
		return shapes.size();
	}

	private static boolean isPlaceholder(tika.words.internal.ShapeElement shape)
	{
		// A shape counts as empty when it has no usable fill (null or empty) and no usable outline
		// (no geometry, no fill object, or no segments).
		boolean missingBorder = shape.getGeometry() == null
			|| shape.getFill() == null
			|| shape.getGeometry().getSegments().isEmpty();
		boolean missingFill = shape.getFill() == null
			|| shape.getFill().isEmpty();
		if (missingFill && missingBorder)
			return true;
		return false;
	}

	@Override
	protected final void renderElement(tika.words.internal.Glyph2 element, TransformStack transform)
	{
		// Applies the transform to a single nested group.

		if (!(element instanceof tika.words.internal.Canvas2))
			return;
		tika.words.internal.Canvas2 container = (tika.words.internal.Canvas2)element;
		if (container.getCount() != 1 || !(container.getChildAt(0) instanceof tika.words.internal.Canvas2))
			return;
		if (container.getBackground() != null)
			renderElement(container.getBackground(), transform);
		tika.words.internal.Canvas2 reflection = (tika.words.internal.Canvas2)container.getChildAt(0);
		if (reflection.getPen() == null)
			reflection.setPen(new tika.words.internal.Matrix());
		// The inner group's pen is multiplied by the matrix computed from the transform stack,
		// with a new Matrix created first if the pen was missing.
		reflection.getPen().multiply(computeMatrix(transform, true), 1);
	}

	private tika.words.internal.Glyph2 renderImage(ShapeRenderContext info, tika.words.internal.TextPrinter log) throws Exception
	{
		// SVG image extension.
		ElementProperties wrapper = null;
		// Assumes the image fill is set. The extension entry is looked up by its fixed key and, if
		// present, must be an ElementProperties.
		if (source.getImageFill().getImageData().hasExtensions())
			wrapper = (ElementProperties)source.getImageFill().getImageData().getExtensions().get("{96DAC541-7B7A-43D3-8B79-37D633B846F1}");
		if (wrapper != null)
		{
			try
			{
				return renderSvg(wrapper);
			}
			catch (Exception ex)
			{
				// A failed SVG render is only logged, and rendering falls through to the regular
				// image data.
				if (log != null)
					log.printText(4, 7, tika.words.internal.MessageFormatter.format("SVG extension of DrawingML image rendering failed with exception:'{0}'", ex.getMessage()));
			}
		}

		// Types 2 and 3 are drawn from the raw bytes; every other type fills the shape geometry
		// with the picture fill.
		switch (source.getImageFill().getImageData().getImageType())
		{
			case 2:
			case 3:
				return renderRaster(info, source.getImageFill().getImageData().getImageBytes());
			default:
				return loadPicture(info);
		}
	}

	private tika.words.internal.Glyph2 renderSvg(ElementProperties ext) throws Exception
	{
		Document document = ext.getImage().getDocument().getMainDocument();
		byte[] bytes = ext.getImage().getImageBytes();
		// The SVG is laid out in a rectangle at the origin that has the page setup's size.
		tika.words.internal.Rect bounds = new tika.words.internal.Rect(tika.words.internal.PackedPoint.packFloats(0.0f, 0.0f), source.getPageSetup().getBounds().getSizePacked());

		ElementContext original;
		tika.words.internal.ByteBuffer2 data = new tika.words.internal.ByteBuffer2(bytes);
		try
		{
			ResourceResolver resolver = new ResourceResolver(
					document.getResourceLoadingCallback(),
					document.getWarningCallback());
			SvgLoader factory = new SvgLoader(data, 
					document.getBaseUri(), 
					resolver, 
					document.getWarningCallback(), 
					document.getDocumentProperties());
			original = factory.build(new Dimensions(bounds.getWidth(), bounds.getHeight()));
		}
		finally
		{
			data.close();
		}
		tika.words.internal.Canvas2 shapes = (tika.words.internal.Canvas2)original.getDocument();

		// Map the cropped SVG bounds onto the shape bounds.

		shapes.setPen(tika.words.internal.Matrix.rectToRect(getImageInfo().applyCropToRect(new tika.words.internal.Rect(0.0f, 0.0f, Float.intBitsToFloat((int)original.getPackedSize()), tika.words.internal.PackedFloatPair.unpackY(original.getPackedSize()))), bounds));
		tika.words.internal.Canvas2 wrapper = new tika.words.internal.Canvas2();

		wrapper.applyColor(tika.words.internal.PathList.fromRect(bounds));
		wrapper.add(shapes);
		wrapper.setClipped(true);
		return wrapper;
	}

	private tika.words.internal.Glyph2 renderRaster(ShapeRenderContext info, byte[] bytes) throws Exception
	{
		AbstractContent pageSetup = source.getPageSetup();
		tika.words.internal.Rect bounds = pageSetup.getBounds();
		tika.words.internal.ImageSource image = new tika.words.internal.ImageSource(tika.words.internal.PackedPoint.packFloats(0.0f, 0.0f), bounds.getSizePacked(), bytes, getImageInfo());
		NodeUtils.applyParams(image, source.getImageFill().getImageData().getImageParams(), info.getShapeSource());
		return wrapImage(image, tika.words.internal.PathList.fromRect(image.getPath()));
	}

	/**
	 * path may be null, as resolveGeometry passes for the rect preset.
	 */
	private static tika.words.internal.Canvas2 wrapImage(tika.words.internal.ImageSource image, tika.words.internal.PathList path)
	{
		// The image goes into a group, which goes into a second group with the path.

		tika.words.internal.Canvas2 base = new tika.words.internal.Canvas2();
		base.add(image);
		base.setPen(new tika.words.internal.Matrix());

		tika.words.internal.Canvas2 wrapper = new tika.words.internal.Canvas2();
		wrapper.applyColor(path);
		wrapper.add(base);
		return wrapper;
	}

	private tika.words.internal.ShapeElement loadPicture(ShapeRenderContext info) throws Exception
	{
		ShapeSource context = info.getShapeSource();

		tika.words.internal.ShapeElement shape;
		if ((shape = ShapeBuilder.buildShape(this.source.getHeader(), info)) == null)
			return null;
		// The fill is forced to tiled only while createFill runs. The previous flag is restored in
		// finally, so the shared PictureFill is not left changed even if createFill throws.
		boolean tiled = this.source.getImageFill().isTiled2();
		try
		{
			this.source.getImageFill().setTiled(true);
			shape.setFill(this.source.getImageFill().createFill(context));
		}
		finally
		{
			this.source.getImageFill().setTiled(tiled);
		}
		return shape;
	}

	/**
	 * The parameter source is the rendered ShapeElement and shadows the field; this.source is the
	 * ImageFillHolder.
	 */
	private tika.words.internal.Glyph2 resolveGeometry(ShapeRenderContext info, tika.words.internal.ShapeElement source)
	{

		// An image fill is replaced by a separate image element.

		if (source.getFill() != null && source.getFill().getFillType() == 2)
		{
			tika.words.internal.ImageElement fill = (tika.words.internal.ImageElement)source.getFill();
			// Only image fills with index 4 are replaced; other image fills keep the shape
			// unchanged.
			if (fill.getIndex() != 4)
				return source;
			
			// The image takes the shape source's bounds, keeps its aspect ratio and applies the
			// crop box. The shape's own fill is then cleared.
			tika.words.internal.Rect bounds = info.getShapeSource().getBounds();
			tika.words.internal.ImageSource image = new tika.words.internal.ImageSource(tika.words.internal.PackedPoint.packFloats(0.0f, 0.0f), bounds.getSizePacked(), fill.getImageBytes(), getImageInfo());
			image.setPreserveAspect(true);

			source.setFill((tika.words.internal.FillStyle)null);
			// For a preset name that is exactly "rect", the path is null; otherwise the shape's
			// getTransform value serves as the path.
			return wrapImage(image, "rect".equals(this.source.getHeader().getPresetName()) ? null : source.getTransform());
		}

		return source;
	}

	private tika.words.internal.CropBox getImageInfo()
	{
		return ((Shape)this.source.getShape()).getImageData().getCropBox();
	}

	private ImageFillHolder source;
}

/*
 * Copies a shape for export. For save formats 50 to 52 with image borders or fill stops, the work
 * is handed to NodeUtils.convert. Otherwise a new Shape receives copies of the shape and run
 * attributes and layout order 75. Its size is then adjusted when the aspect ratio is locked, and
 * its image bytes are normalised or loaded from a link. The shape field holds the copy, so
 * adjustAspectRatio only works after convertShape has assigned it.
 */
package tika.words;

import tika.words.internal.EndRecordLocator;
import tika.words.internal.StringUtil;

final class ShapeCopier
{
	final Shape convertShape(Shape sourceShape, ShapeSaver shapeExporter) throws Exception
	{
		sourceShape.getMarkupLanguage();
		sourceShape.getTextBoxLink().getKind();
		// The text box link must be an ImageFillHolder or the cast throws.
		ImageFillHolder imageFill = (ImageFillHolder)sourceShape.getTextBoxLink();
		if (needsConversion(imageFill, shapeExporter))
			return (Shape)NodeUtils.convert(sourceShape, shapeExporter);

		ShapeLayout3 atts = sourceShape.getShapeAttrs();
		ShapeLayout3 copyAtts = (ShapeLayout3)atts.copy();
		shape = new Shape(sourceShape.getDocument());
		shape.setShapeAttrs(copyAtts);
		shape.setLayoutOrder(75);

		RunProperties2 ea = sourceShape.getRunAttrs();
		RunProperties2 eaCopy = (RunProperties2)ea.copy();
		shape.setRunAttrs(eaCopy);

		adjustAspectRatio();

		if (sourceShape.getImageData().hasImageData())
			try
			{
				// If normalisation fails, the copy gets empty image bytes instead of propagating
				// the error.
				shape.getImageData().setImageBytes(ShapeImage.normalizeImage(sourceShape.getImageData().getImageBytes()));
			}
			catch (Exception ex)
			{
				shape.getImageData().setImageBytes(EndRecordLocator.empty());
			}

		if (shape.getImageData().isLink())
		{
			byte[] imageBytes = shape.getImageData().loadLinkedImage();
			setLinkedImageData(shape, imageBytes, shapeExporter.document.getWarningCallback());
		}

		return shape;
	}

	/**
	 * Determines if the shape has to be converted: this is the case for save formats
	 * 50, 51 and 52 when the shape has image borders or image fill stops.
	 *
	 * @param imageFill the imageFill
	 * @param shapeExporter the shape exporter.
	 *
	 * @return true if the shape has to be converted.
	 */
	private static boolean needsConversion(ImageFillHolder imageFill, ShapeSaver shapeExporter)
	{
		ShapeSaver exporter = shapeExporter;
		int saveFormat;
		if ((saveFormat = shapeExporter.saveOptions.getSaveFormat()) != 50 && saveFormat != 51 && saveFormat != 52)
			return false;

		// Either any border or any fill stop is enough to force conversion.
		boolean isThereBorder = imageFill.getBorders() != null && imageFill.getBorders().getCount() > 0;

		boolean isVmf = imageFill.getImageFill() != null && imageFill.getImageFill().getStops().getItems().size() > 0;
		if (!isThereBorder && !isVmf)
			return false;

		return true;
	}

	private void adjustAspectRatio()
	{
		// When the aspect ratio is locked, the dimension with the smaller crop ratio is shrunk to
		// match. For example, xRatio 2 and yRatio 1 halve the height and leave the width
		// unchanged.
		boolean lockimageaspectratio = (Boolean)shape.getShapeAttrs().get(446);
		if (lockimageaspectratio)
		{
			ShapeLayout3 atts = shape.getShapeAttrs();

			int adjustBottom = (Integer)atts.get(404);
			int adjustLeft = (Integer)atts.get(401);
			int adjustRight = (Integer)atts.get(403);
			int adjustTop = (Integer)atts.get(402);

			double cropTop = (Double)atts.get(260);
			double cropLeft = (Double)atts.get(261);

			double width = shape.getWidth();
			double height = shape.getHeight();

			double xRatio = computeScale(width, cropTop, adjustLeft, adjustRight);
			double yRatio = computeScale(height, cropLeft, adjustTop, adjustBottom);

			if (xRatio > yRatio)
				height *= yRatio / xRatio;
			else
				width *= xRatio / yRatio;

			atts.set(4131, width);
			atts.set(4132, height);

		}
	}

	/**
	 * For example, adjustments summing to 0.5, a size of 200 and a crop of 50 give 50/100 = 0.5. A
	 * non-positive size yields 1.0.
	 */
	private static double computeScale(double height, double cropTop, int adjustLeft, int adjustRight)
	{
		double symmetricCropValue = PercentUtil.fromEmu(adjustLeft) + PercentUtil.fromEmu(adjustRight);
		if (symmetricCropValue > 0)
			height *= symmetricCropValue;

		double scale = 1.0;
		if (height > 0)
			scale = cropTop / height;
		return scale;
	}

	/**
	 * Sets raw binary image data to specified shape.
	 */
	private static void setLinkedImageData(Shape shape, byte[] bytes, IWarningCallback warningCallback) throws Exception
	{
		// Null bytes leave the image untouched, and a failure to set them becomes a warning rather
		// than an exception.
		try
		{
			if (bytes != null)
				shape.getImageData().setImageBytes(bytes);
		}
		catch (Exception exception)
		{
			NodeUtils.warn(
					warningCallback,
					65536,
					2,
					StringUtil.format(
							"Some of DrawingML shape can not set image data loaded from specified link. {0}: {1}",
							"Detail message",
							exception.getMessage()));
		}
	}

	private Shape shape;
}

/*
 * Produces a copy of a shape for a document state. When hasChartData finds effect-list or
 * picture-attribute data under save formats 50 to 52, copy returns a deep clone. Otherwise it
 * builds a new Shape in the result field and deep-clones the attributes and run attributes into
 * it. It then rescales the size through applyAspectScaling, copies normalized image bytes and
 * reloads linked image data. applyAspectScaling takes its shape from the field rather than a
 * parameter, so it must run after copy has assigned and filled the result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Copies a shape. The result field holds the shape being built, so one instance handles one copy
 * at a time.
 */
final class PictureShapeCopier
{
    /// <summary>
    /// Clones the specified shape.
    /// </summary>
    final Shape copy(Shape source, DocumentShapeState state)
        throws Exception
    {
        source.getMarkupLanguage();
        source.getShapeData().getShapeKind();
        // For save formats 50 to 52, if the shape props have theme or picture entries, the whole
        // node is copied and no rebuild happens.
        if (hasChartData((BlipFill) source.getShapeData(), state))
        {
            return (Shape) source.deepClone(true);
        }

        PropertySource shapeAttrs = (PropertySource)
            source.getShapeAttrs().deepClone();

        result = new Shape(source.getDocument());
        result.setShapeAttrs(shapeAttrs);
        result.setShapeIndex(75);
        result.setRunAttrs((RunAttrCollection)
            source.getRunAttrs().deepClone());

        // Must run after the attributes are set, since it reads and writes them on the result.
        applyAspectScaling();

        // Make a copy of image stored inside the shape
        if (source.getImageData().hasImage())
        {
            // If normalizing the image fails, a default image is put in its place so the copy
            // still gets an image.
            try
            {
                result.getImageData().setImageBytes(ShapeImage.normalizeImage(source.getImageData().getImageBytes()));
            }
            catch (Exception ex)
            {
                result.getImageData().setImageBytes(ImageUtils.getNoImageBytes());
            }
        }

        // Load the image data from the linked source
        if (result.getImageData().isLink())
        {
            byte[] image = result.getImageData().loadImageFromSource();
            // A null image is ignored. A failure while setting it becomes a warning and does not
            // end the copy.
            setImageData(result, image,
                state.document.getWarningCallback());
        }

        return result;
    }

	private static boolean hasChartData(BlipFill props,
		DocumentShapeState state)
	{
		DocumentShapeState documentState = state;
		// The caller casts the shape data to BlipFill before this check, so shape data of any
		// other type fails with ClassCastException under every save format.
		int saveFormat = state.saveOptions.getSaveFormat();
		if (saveFormat != 50 && saveFormat != 51 && saveFormat != 52)
		{
			return false;
		}

		// Either a non-empty effect list or picture data whose image has attributes is enough; the
		// shape is rebuilt only when both are absent.
		boolean hasTheme = props.getEffectList() != null
			&& props.getEffectList().getCount() > 0;
		boolean hasPictures = props.getPictureData() != null 
			&& props.getPictureData().getImage().getAttributes().size() > 0;
		
		if (!hasTheme && !hasPictures)
		{
			return false;
		}
		return true;
	}

    /**
     * Runs only when attribute 446 is true. The side with the larger factor stays the same and the
     * other side shrinks: sx 2 and sy 1 halve the height.
     */
    private void applyAspectScaling()
    {
        // The attribute value is unboxed, so its default must be a non-null Boolean.
        if ((Boolean) result.getShapeAttrs().getValueOrDefault(446))
        {
            PropertySource defaults = result.getShapeAttrs();
            int bottomCrop = (Integer) defaults.getValueOrDefault(404);
            int leftCrop = (Integer) defaults.getValueOrDefault(401);
            int rightCrop = (Integer) defaults.getValueOrDefault(403);
            int topCrop = (Integer) defaults.getValueOrDefault(402);
            double scaleX = (Double)
                defaults.getValueOrDefault(260);
            double scaleY = (Double)
                defaults.getValueOrDefault(261);
            double width = result.getWidth();
            double height = result.getHeight();

            // Scale factors for each direction, taking the cropping into account.
            double sx = computeScale(width, scaleX, leftCrop, rightCrop);
            double sy = computeScale(height, scaleY, topCrop, bottomCrop);

            // With width 200, height 100, both scales 100 and crop sums of 0, sx is 0.5 and sy is
            // 1.0, so the else branch sets width to 100 and height stays 100. Equal factors also
            // take the else branch and leave both sizes unchanged.
            if (sx > sy)
            {
                height = height * (sy / sx);
            }
            else
            {
                width = width * (sx / sy);
            }

            // Both sizes are written back as local values, even the one the ratio left as it was.
            defaults.setLocal(4131/*Width*/, width);
            defaults.setLocal(4132/*Height*/, height);
        }
    }

    /**
     * The crop sum multiplies the size only when it is positive. A size of 0 or less gives scale
     * 1.0. Otherwise, size 200 and scale 100 give 0.5.
     */
    private static double computeScale(double value, double scale,
        int beginCrop, int endCrop)
    {
        // A crop sum of 0.5 turns size 200 into 100 before the division, so scale 100 then gives
        // 1.0 instead of 0.5.
        double crop = PercentConverter.fromFixedPoint(beginCrop) +
            PercentConverter.fromFixedPoint(endCrop);
        if (crop > 0)
        {
            value *= crop;
        }

        if (value > 0)
        {
            scale = scale / value;
        }
        else
        {
            scale = 1.0;
        }
        return scale;
    }

    private static void setImageData(Shape source,
        byte[] image, IWarningCallback warning)
        throws Exception
    {
        try
        {
            if (image != null)
            {
                source.getImageData().setImageBytes(image);
            }
        }
        catch (Exception e)
        {
            // Only the exception message goes into the warning text, and the copy still returns
            // its result.
            NodeUtils.warn(warning, WarningType.MINOR_FORMATTING_LOSS,
                WarningSource.DRAWING_ML,
                MessageFormatter.format(
                    "Some of DrawingML shape can not set image data loaded" +
                        " from specified link. {0}: {1}", "Detail message",
                    e.getMessage()));
        }
    }

    /**
     * Assigned anew on each rebuild and left pointing at the last built shape; the deep-clone path
     * never touches it.
     */
    private Shape result;
}

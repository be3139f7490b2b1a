package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MathMode;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.awt.image.BufferedImage;

/**
 * Represents a watermark of the document.
 */
public final class Watermark
{
    /**
     * Adds a text watermark with default options, replacing any existing watermark.
     *
     * @param text Text that should be placed on the watermark.
     * @throws Exception
     */
    public final void setText(String text) throws Exception
    {
        setText(text, new TextWatermarkOptions());
    }

    /**
     * Adds a text watermark, replacing any existing watermark.
     * Throws if the text is {@code null}, blank or of invalid length.
     *
     * @param text Text that should be placed on the watermark.
     * @param options Contains properties affecting text watermark formatting; {@code null} means defaults.
     * @throws Exception
     */
    public final void setText(String text, TextWatermarkOptions options) throws Exception
    {
        Shape shape;
        // Validation runs before any shape is built, so rejected text leaves the existing
        // watermark in place.
        validateText(text);
        if (options == null)
        {
            options = new TextWatermarkOptions();
        }
        // The shape is fully built before add removes the old watermark, so a failure here also
        // keeps the existing one.
        shape = createTextShape(text, options, document);
        add(shape);
    }

    /**
     * Adds an image watermark with default options, replacing any existing watermark.
     *
     * @param image Image that should be placed on the watermark.
     * @throws Exception
     */
    public final void setImage(BufferedImage image) throws Exception
    {
        setImage(image, new ImageWatermarkOptions());
    }

    /**
     * Adds an image watermark, replacing any existing watermark.
     * Throws if image is {@code null}.
     *
     * @param image Image that should be placed on the watermark.
     * @param options Contains properties affecting image watermark formatting.
     * @throws Exception
     */
    public final void setImage(BufferedImage image, ImageWatermarkOptions options) throws Exception
    {
        Shape shape;
        // If loading the image or configuring the shape throws, add is never reached and the
        // current watermark survives.
        NodeUtils.checkNotNull(image, "image");
        shape = new Shape(document, 75);
        {
            shape.getImageData().setImage(image);
            configureImageWatermark(shape, options, document);
        }
    }

    /**
     * Adds an image watermark loaded from a file, replacing any existing watermark.
     * Throws if imagePath is {@code null}.
     *
     * @param imagePath The image file name that should be placed on the watermark.
     * @param options Contains properties affecting image watermark formatting.
     * @throws Exception
     */
    public final void setImage(String imagePath, ImageWatermarkOptions options) throws Exception
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object)imagePath, "imagePath");
        Shape shape;
        shape = new Shape(document, 75);
        {
            shape.getImageData().setImage(imagePath);
            configureImageWatermark(shape, options, document);
        }
    }

    /**
     * Specifies the style of watermark.
     *
     * @return One of the {@link WatermarkType} values.
     */
    public final int getType()
    {
        // Returns NONE both for an empty slot and for a shape that is neither a text watermark nor
        // a picture watermark.
        Shape shape;
        if ((shape = shapeHolder.get()) == null)
        {
            return WatermarkType.NONE;
        }
        shape.isInHeaderWatermark();
        if (shape.isPowerPlusWatermark())
        {
            return WatermarkType.TEXT;
        }
        if (shape.isPictureWatermark())
        {
            return WatermarkType.IMAGE;
        }
        return WatermarkType.NONE;
    }

    /**
     * Replaces the current watermark with the given shape.
     */
    private void add(Shape shape) throws Exception
    {
        // The old shape is removed first, so setting a watermark replaces the existing one instead
        // of adding a second.
        remove();
        shapeHolder.add(shape);
    }

    /**
     * Removes the watermark.
     */
    public final void remove()
    {
        shapeHolder.remove();
    }

    private static void validateText(String text)
    {
        if (text == null)
        {
            throw new NullPointerException("text");
        }
        if (MessageFormatter.isBlank(text))
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: text");
        }
        // The length is checked against the 0 and 200 bounds passed here.
        NodeUtils.checkRange(text.length(), 0.0, 0.0, 200.0, 200.0, true, "text");
    }

    private void configureImageWatermark(Shape shape, ImageWatermarkOptions options, Document targetDoc) throws Exception
    {
        if (options == null)
        {
            options = new ImageWatermarkOptions();
        }
        sizeImageWatermark(shape, options, targetDoc);
        if (options.isWashout())
        {
            // Washout lowers contrast to 0.15 and raises brightness to 0.85.
            shape.getImageData().setContrast(0.15);
            shape.getImageData().setBrightness(0.85);
        }
        applyWatermarkDefaults(shape, "WordPictureWatermark");
        add(shape);
    }

    private static void sizeImageWatermark(Shape shape, ImageWatermarkOptions options, Document targetDoc) throws Exception
    {
        double scale = options.getScale();
        double originalWidthPt = shape.getImageData().getImageSize().getWidthPoints();
        double originalHeightPt = shape.getImageData().getImageSize().getHeightPoints();
        // A zero scale fits the image to the first section's content area. It scales to the
        // content width first, then shrinks to the height if the result is too tall. Example: a
        // 400x300 pt image with 468x648 content gives scale 1.17 and a 468x351 shape.
        if (options.isScaleZero())
        {
            PageSetup pageSetup = targetDoc.getFirstSection().getPageSetup();
            float widthPt = pageSetup.getTextWidth();
            float heightPt = pageSetup.getTextHeight();
            scale = (double)widthPt / originalWidthPt;
            if (originalHeightPt * scale > (double)heightPt)
            {
                scale = (double)heightPt / originalHeightPt;
            }
        }
        // Sizes are rounded to 2 decimals, half to even.
        shape.setWidthPoints(MathUtil.round(originalWidthPt * scale, 2, MathMode.TO_EVEN));
        shape.setHeightPoints(MathUtil.round(originalHeightPt * scale, 2, MathMode.TO_EVEN));
    }

    private Shape createTextShape(String text, TextWatermarkOptions options, Document targetDoc) throws Exception
    {
        Shape shape;
        shape = new Shape(targetDoc, 136);
        {
            shape.getTextPath().setText(text);
            shape.getTextPath().setFontFamily(options.getFontFamily());
            shape.setRotation(options.getLayout());
            if (options.isSemitrasparent())
            {
                shape.getFill().setOpacity(0.5);
            }
            // Sizing measures the text and font family from the text path, so both must be set
            // before this call.
            sizeTextWatermark(shape, options, targetDoc);
            shape.getFill().setColor(options.getColor());
            shape.setStrokeColor(options.getColor());
            shape.getFont().setSize(1);
            applyWatermarkDefaults(shape, "PowerPlusWaterMarkObject");
        }
        return shape;
    }

    private void sizeTextWatermark(Shape shape, TextWatermarkOptions options, Document targetDoc)
    {
        float sizeInPoints;
        // With no font size set, the text is measured at 1 pt. Only the measured aspect ratio is
        // used, and fitTextSize replaces the size itself.
        if (options.isFontSizeUnset())
        {
            sizeInPoints = (float)1;
        }
        else
        {
            sizeInPoints = options.getFontSize();
        }
        ScaledFont scaledFont = targetDoc.getCustomProperties().createGlyphs(shape.getTextPath().getFontFamily(), sizeInPoints, 0);
        // Packed size: width in the low 32 bits, height in the high 32 bits.
        long resultSize = scaledFont.getTextBounds(shape.getTextPath().getText());
        if (options.isFontSizeUnset())
        {
            resultSize = fitTextSize(resultSize, options, targetDoc);
        }
        shape.setWidthPoints(MathUtil.round(Float.intBitsToFloat((int)resultSize), 2, MathMode.TO_EVEN));
        shape.setHeightPoints(MathUtil.round(FloatUtil.unpackY(resultSize), 2, MathMode.TO_EVEN));
    }

    private static long fitTextSize(long resultSize, TextWatermarkOptions options, Document targetDoc)
    {
        PageSetup pageSetup = targetDoc.getFirstSection().getPageSetup();
        float widthPt = pageSetup.getTextWidth();
        float heightPt = pageSetup.getTextHeight();
        // Ratio of measured height to width.
        float scale = FloatUtil.unpackY(resultSize) / (Float.intBitsToFloat((int)resultSize));
        // For the diagonal layout (315), width w and height w*scale must satisfy w + w*scale =
        // min*sqrt(2), with min the shorter content side. Example: min 468 and scale 0.25 give
        // about 529.5 x 132.4.
        if (options.getLayout() == 315)
        {
            float min = Math.min(heightPt, widthPt);
            float fittedWidth = min * (float)Math.sqrt(2) / (scale + 1);
            return FloatUtil.packFloats(fittedWidth, fittedWidth * scale);
        }
        else if (FloatUtil.unpackY(resultSize) >= (Float.intBitsToFloat((int)resultSize)))
        {
            // Text at least as tall as it is wide fills the content height.
            return FloatUtil.packFloats(heightPt / scale, heightPt);
        }
        else
        {
            // Wider text fills the content width.
            return FloatUtil.packFloats(widthPt, widthPt * scale);
        }
    }

    private static void applyWatermarkDefaults(Shape shape, String name)
    {
        // The name is the prefix followed by the shape id.
        shape.setName(MessageFormatter.format("{0}{1}", name, Integer.valueOf(shape.getId())));
        shape.setRelativeHorizontalPosition(0);
        shape.setRelativeVerticalPosition(0);
        shape.setWrapType(3);
        shape.setBehindText(true);
        shape.setVerticalAlignment(2);
        shape.setHorizontalAlignment(2);
    }
    /**
     * Holds reference to the Document, which the watermark belongs to.
     */
	private Document document;
    /**
     * Provides access to the watermark shape.
     */
    private ShapeSlot shapeHolder;

	/**
	* Initializes a new instance of the Watermark class.
	 */
    Watermark(Document doc, ShapeSlot watermarkProvider)
    {
        document = doc;
        shapeHolder = watermarkProvider;
    }
}

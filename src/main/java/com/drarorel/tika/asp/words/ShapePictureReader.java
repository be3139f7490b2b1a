/*
 * Reads an RTF picture group into a Shape in one of two modes. In property mode the processed
 * image bytes are stored as the shape attribute given by pictureProperty. In shape mode they are
 * passed to the shape image's matchesImageBytes, whose result sets imageOk, and when the group
 * ends the collected \picw, goal, scale and crop values set the shape's size in points and its
 * crop attributes. Control words arrive through handleProperty, and picture data through \bin or
 * handleValue; both feed setImageBytes, which converts the bytes using the size and bitmap values
 * read before it. Type 100 groups and pictures nested in them stay in this handler and are
 * counted, so endElement does its size work once.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageDecoder;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class ShapePictureReader extends ElementHandler
{
    private Shape shape;
    /**
     * Shape attribute key that receives the image bytes in property mode; shape mode never reads
     * it.
     */
    private int pictureProperty;
    private boolean isShapeMode;
    /**
     * When true, the content sink's node is finished at the end of the picture, and child shape
     * handlers get false as their flag.
     */
    private boolean keepShape;
    /**
     * Set by \wbitmap 0; makes setImageBytes build a BMP from the raw bits using the \wbm values
     * and sizes read so far.
     */
    private boolean convertBitmap;
    private int bitsPerPixel;
    private int planes;
    private int widthBytes;
    private int picWidth;
    private int picHeight;
    /**
     * Goals are divided by 20 for points, while picw and pich are divided by 100 in computeSize.
     */
    private int goalWidth;
    private int goalHeight;
    private int scaleX;
    private int scaleY;
    private int cropLeft;
    private int cropRight;
    private int cropTop;
    private int cropBottom;
    private BorderHandler otherHandler;
    /**
     * True once ImageDecoder produced BMP bytes; with no positive goal or picture size, it keeps
     * zero scales from being set to 100.
     */
    private boolean wasConverted;
    private int imageType;
    /**
     * Count of nested picture groups whose end endElement must ignore.
     */
    private int pendingSkips;
    /**
     * Starts true and is overwritten by each shape-mode image check, so the last image decides.
     */
    private boolean imageOk;


    /**
     * Property-mode constructor: bytes go to the pictureProperty attribute and endElement does
     * nothing.
     */
    ShapePictureReader(RtfReaderState state, Shape shape, int pictureProperty)
    {
        super(state);
        this.shape = shape;
        this.pictureProperty = pictureProperty;
        isShapeMode = false;
        otherHandler = new BorderHandler(state);
        wasConverted = false;
        imageOk = true;
    }

    ShapePictureReader(RtfReaderState state, Shape shape) {
		this(state, shape, false);
	}

    /**
     * Shape-mode constructor; pictureProperty is left at 0 and is not read in this mode.
     */
    ShapePictureReader(RtfReaderState state, Shape shape, boolean keepShape)
    {
        super(state);
        this.shape = shape;
        this.keepShape = keepShape;
        isShapeMode = true;
        otherHandler = new BorderHandler(state);
        imageOk = true;
    }

    @Override
    void endElement() throws Exception {
        // Only the end of a picture group counts, and property mode has no size work.
        if (getCurrentKey().getType() != 103)
            return;

        if (!isShapeMode)
            return;

        // A nested picture's end only lowers the count, so size and crop are applied once, at the
        // outermost end.
        if (pendingSkips > 0)
        {
            pendingSkips--;
            return;
        }

        // Size is set before crop; both read values collected during the group.
        computeSize();
        applyCrop();

        if (keepShape)
            getContentSink().finishNode();
    }

    private boolean needsDefaultScale()
    {
        // False only when the image was converted to BMP and neither goal nor picture size is
        // positive; zero scales then stay zero and computeScaledSize yields a zero size.
        return (!wasConverted || ((goalWidth > 0 && goalHeight > 0) ||
                (picWidth > 0 && picHeight > 0)));
    }

    private void computeSize() throws Exception
    {
        int width = 0, height = 0;
        // Goal sizes win when both are positive; picture sizes are used only for known bitmap
        // types, then the shape's own image size, else 0 x 0.
        if (goalWidth > 0 && goalHeight > 0)
        {
            width = goalWidth;
            height = goalHeight;
        }
        else if (isKnownPictureType())
        {
            // Example: picw 28800 gives 288.
            width = NodeUtils.roundToInt((double) picWidth / 100.0);
            height = NodeUtils.roundToInt((double) picHeight / 100.0);
        }
        else if (shape.isImageFixed())
        {
            ImageSize imageSize = shape.getImageData().getImageSize();
            if (imageSize.getWidthUnits() > 0 && imageSize.getHeightUnits() > 0)
            {
                width = imageSize.getWidthUnits();
                height = imageSize.getHeightUnits();
            }
        }

        if (needsDefaultScale())
        {
            if (scaleX <= 0)
                scaleX = 100;
            if (scaleY <= 0)
                scaleY = 100;
        }
        // Crop is subtracted before scaling, e.g. a 2880 goal with 720 cropped left leaves 2160
        // twips, or 108 points.
        long size = computeScaledSize(width - cropLeft - cropRight, height - cropTop - cropBottom);
        // Top-level shapes pass the packed size through rotateBits with the shape's rotation
        // before it is stored.
        if (shape.isTopLevel())
            size = ShapeRecord.rotateBits(size, shape.getRotation());

        // The low 32 bits hold the width as float bits; unpackY recovers the height.
        this.shape.setWidthPoints(Float.intBitsToFloat((int)size));
        this.shape.setHeightPoints(FloatUtil.unpackY(size));
        this.shape.applyHorizontalRuleWidth();
    }

    private long computeScaledSize(int width, int height) throws Exception
    {
        // Convert the size from twips to points
        double wPts = (double) width / 20.0;
        double hPts = (double) height / 20.0;

        if (imageType == 3)
        {
            // For format 3, a side over 1638 points resets both sides to the default shape size
            // without halving.
            if (wPts > 1638 || hPts > 1638)
                wPts = hPts = ShapeBase.defaultSizePts;
        }
        // For all other image types...
        else if (goalWidth > 0 && goalHeight > 0)
        {
            // ...use width/height from shape if our width/height from rtf is too big...
            if (hPts > 1638)
                hPts = this.shape.getImageData().getImageSize().getHeightPoints();
            // Scale down to fit in the document
            while (hPts > 1638)
                hPts /= 2;

            // ...use width/height from shape if our width/height from rtf is too big...
            if (wPts > 1638)
                wPts = this.shape.getImageData().getImageSize().getWidthPoints();
            // Scale down to fit in the document
            while (wPts > 1638)
                wPts /= 2;
        }
        else
        {
            // Scale down both sides together to fit in the document
            while (wPts > 1638 || hPts > 1638)
            {
                // Halving together keeps the aspect ratio: 40000 x 20000 twips is 2000 x 1000
                // points, halved once to 1000 x 500.
                wPts /= 2;
                hPts /= 2;
            }
        }

        // Scales are percentages, e.g. 100 x 50 points at scale 50 gives 50 x 25, packed as two
        // floats.
        return FloatUtil.packFloats((float)(wPts * (double) scaleX / 100.0), (float)(hPts * (double) scaleY / 100.0));
    }

    /**
     * Only type 9 counts, checked against imageType, which the last setImageBytes call set.
     */
    private static int[] bitmapTypes = new int[] { 9 };
    private boolean isKnownPictureType() throws Exception
    {
        boolean matchingType = false;
        // Without positive picture sizes and an image on the shape, the result is false.
        if (picWidth > 0 && picHeight > 0)
        {
            if (shape.isImageFixed())
            {
                for (int supportedType : bitmapTypes)
                    matchingType |= (imageType == supportedType);
            }
        }
        return matchingType;
    }

    private void applyCrop() throws Exception
    {
        // No crop is stored without an image or when its size is invalid.
        if (!shape.isImageFixed())
            return;

        ImageSize imageSize = shape.getImageData().getImageSize();
        if (!imageSize.isValid())
            return;

        // Crop is stored as a fraction of the goal size, or of the image size when no goal was
        // read; e.g. 720 left on a 2880 goal is 0.25 before toFixedPoint.
        int width = (goalWidth != 0) ? goalWidth : imageSize.getWidthUnits();
        int height = (goalHeight != 0) ? goalHeight : imageSize.getHeightUnits();

        // Crop attributes: 258 left, 259 right, 256 top, 257 bottom
        if (cropLeft != 0)
            shape.getShapeAttrs().set(
                    258, NodeUtils.toFixedPoint((double) cropLeft / (double) width));
        if (cropRight != 0)
            shape.getShapeAttrs().set(
                    259, NodeUtils.toFixedPoint((double) cropRight / (double) width));
        if (cropTop != 0)
            shape.getShapeAttrs().set(
                    256, NodeUtils.toFixedPoint((double) cropTop / (double) height));
        if (cropBottom != 0)
            shape.getShapeAttrs().set(
                    257, NodeUtils.toFixedPoint((double) cropBottom / (double) height));
    }

    /**
     * Positions in this table are the case numbers in handleProperty, so entries must keep this
     * order; \picwGoal and \pichGoal share cases with their lower-case forms.
     */
    private static final KeywordTable keywords = new KeywordTable(
        "\\bin", "\\picw", "\\pich", "\\picwgoal", "\\picwGoal", "\\pichgoal", "\\pichGoal", "\\picscalex",
        "\\picscaley", "\\piccropl", "\\piccropr", "\\piccropt", "\\piccropb", "\\bliptag",
        "\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb", "\\box",
        "\\wbitmap", "\\wbmbitspixel", "\\wbmplanes", "\\wbmwidthbytes");

    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        ImageData imageData = shape.getImageData();

        switch (keywords.indexOf(token.getName()))
        {
            case 0: //"\\bin"
                // \bin data goes through the same processing as hex text data.
                setImageBytes(token.getBytes());
                break;
            case 1: //"\\picw"
                picWidth = token.readParam();
                break;
            case 2: //"\\pich"
                picHeight = token.readParam();
                break;
            case 3: //"\\picwgoal"
            case 4: //"\\picwGoal"
                goalWidth = token.readParam();
                break;
            case 5: //"\\pichgoal"
            case 6: //"\\pichGoal"
                goalHeight = token.readParam();
                break;
            case 7: //"\\picscalex"
                scaleX = token.readParam();
                break;
            case 8: //"\\picscaley"
                scaleY = token.readParam();
                break;
            case 9: //"\\piccropl"
                cropLeft = token.readParam();
                break;
            case 10: //"\\piccropr"
                cropRight = token.readParam();
                break;
            case 11: //"\\piccropt"
                cropTop = token.readParam();
                break;
            case 12: //"\\piccropb"
                cropBottom = token.readParam();
                break;
            case 13: //"\\bliptag"
                setBlipTag(token.readParam());
                break;
            case 14: //"\\brdrl"
            {
                // Each side word leaves just that side of the image's borders in the reader's
                // border list; \box selects all four.
                readerState.getBorders().clear();
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.LEFT));
                break;
            }
            case 15: //"\\brdrr"
            {
                readerState.getBorders().clear();
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.RIGHT));
                break;
            }
            case 16: //"\\brdrt"
            {
                readerState.getBorders().clear();
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.TOP));
                break;
            }
            case 17: //"\\brdrb"
            {
                readerState.getBorders().clear();
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.BOTTOM));
                break;
            }
            case 18: //"\\box"
            {
                readerState.getBorders().clear();
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.LEFT));
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.RIGHT));
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.TOP));
                readerState.getBorders().add(imageData.getBorders().getByBorderType(BorderType.BOTTOM));
                break;
            }
            case 19: //"\\wbitmap"
            {
                // Only bitmap type 0 is accepted; other values throw.
                if (token.readParam() != 0)
                    throw new IllegalStateException("Don't know how to handle bitmap type other than 0 here.");
                convertBitmap = true;
                break;
            }
            case 20: //"\\wbmbitspixel"
                bitsPerPixel = token.readParam();
                break;
            case 21: //"\\wbmplanes"
                planes = token.readParam();
                break;
            case 22: //"\\wbmwidthbytes"
                widthBytes = token.readParam();
                break;
            default:
                // Other words go to the border handler first and reach handleUnknown only if it
                // does not apply them.
                if (!otherHandler.applyProperty(token))
                    handleUnknown(token);
                break;
        }
    }

    private void setBlipTag(int unsignedByte)
    {
        // Tags 1 to 254 are kept; 0, 255 and anything outside that range become 0xFF.
        if (unsignedByte > 0 && unsignedByte < 0xFF)
            shape.getShapeAttrs().set(4122, unsignedByte);
        else
            shape.getShapeAttrs().set(4122, 0x000000FF);
    }

    @Override
    final void handleValue(RtfToken token) throws Exception
    {
        // Data outside a picture group is ignored.
        if (getCurrentKey().getType() != 103)
            return;

        byte[] textBytes = token.getTextBytes();
        // Text that yields no bytes is handled as text, not as image data.
        if (textBytes.length == 0 && token.getTextLength() > 0)
        {
            // Plain text inside the picture group becomes a run placed before an inline top-level shape.
            String wmf = StringUtil2.trim(token.getText(), " ");
            Run run = StringUtil2.isNotEmpty(wmf) ? new Run(readerState.getDocument(), wmf, (RunAttrCollection) shape.getRunAttrs().deepClone()) : null;
            // The run is added only for inline top-level shapes; otherwise the text is dropped.
            if (run != null && shape.isTopLevel() && shape.isInline())
                shape.getParentNode().insertBefore(run, shape);
        }
        else
        {
            setImageBytes(textBytes);
        }
    }

    private void setImageBytes(byte[] value) throws Exception
    {
        // Ignore empty image data
        if (value.length == 0)
            return;

        // imageType is set before any conversion, so it reflects the bytes as read.
        imageType = ImageUtils.getImageType(value);

        // Keep only the last image of an icon
        if (imageType == 43)
            value = ShapeImage.extractIcon(value, ShapeImage.getIconCount(value) - 1);

        if (convertBitmap)
        {
            // Bitmap, need to convert to BMP
            int asideX = (int)(56692.913385826774 / goalWidth * picWidth);
            int asideY = (int)(56692.913385826774 / goalHeight * picHeight);

            value = ImageUtils.createBmp(picWidth, picHeight, asideX, asideY, planes, bitsPerPixel, widthBytes, value);
        }
        else if (shouldConvertMetafile(value))
        {
            value = ImageUtils.convertToPng(value);
        }
        else if (ImageUtils.isCompressed(value) || ImageUtils.canDecodeToBmp(value))
        {
            ImageDecoder bmp = new ImageDecoder(value);
            byte[] bytes = bmp.toBmp();

            // A null result keeps the original bytes and leaves wasConverted unchanged.
            if (bytes != null)
            {
                value = bytes;
                wasConverted = true;
            }
        }

        // Size info from getImageSizeOptions is added to images that need it.
        if (ImageUtils.needsImageInfo(value))
            value = ImageUtils.applyImageInfo(value, getImageSizeOptions());

        if (isShapeMode)
        {
            // WordArt shapes keep their own image data.
            if (!shape.isWordArt())
                imageOk = shape.getImageData().matchesImageBytes(value);
        }
        else
        {
            shape.getShapeAttrs().set(pictureProperty, value);
        }
    }

    private boolean shouldConvertMetafile(byte[] value) throws Exception {
        return readerState.getLoadOptions().getConvertMetafilesToPng() && ImageUtils.isMetafile(value);
    }

    /**
     * Gets size options of an image.
     */
    private ImageInfo getImageSizeOptions()
    {
        return (scaleX > 100 || scaleY > 100)
                // With scaling above 100 percent, picw/pich are taken at 2540 units per inch
                ? ImageInfo.create(picWidth, picHeight, 2540.0)
                // Otherwise picw/pich are divided by 100 and taken at 96 dpi
                : ImageInfo.create(NodeUtils.convertToInt(picWidth / 100.0), NodeUtils.convertToInt((double) picHeight / 100.0),
                96.0);
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key)
    {
        switch (key.getType())
        {
            // Type 100 groups stay in this handler, as do pictures nested in them, each adding one
            // end for endElement to skip.
            case 100:
                return this;
            case 103:
                // A nested picture only counts the markers to skip when its parent is of type 100.
                if (getCurrentKey().getType() == 100)
                {
                    pendingSkips++;
                    return this;
                }
                // A picture under any other parent gets no handler, as do unlisted types.
                break;
            case 104:
                // Shape properties are read into the same shape.
                return new ShapeHandler(readerState, shape, !keepShape);
            case 92:
                return new ThemeDataSkipHandler(readerState);
            default:
                break;
        }
        return null;
    }

    final boolean isPicture()
    {
        return true;
    }

    final Shape getShape()
    {
        return shape;
    }

    /**
     * True after shape-mode bytes failed to match the shape's image.
     */
    final boolean isImageMissing()
    {
        // Negation of imageOk; property mode never changes imageOk, so there it always returns
        // false.
        if (imageOk)
            return false;
        else
            return true;
    }

}

package tika.words;

import tika.words.internal.ByteSource;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageParams;
import tika.words.internal.KeywordTable;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.StringUtil;

/** Root class for shape destinations which contain an image
 */
class ShapePicture extends AttributeHandler
{
    /**
     * Non-floating picture: finish returns early, and setImageBytes stores the bytes as the shape
     * attribute propertyId instead of loading them into the image data.
     */
    ShapePicture(RtfReaderContext context, Shape shape, int propertyId)
    {
        super(context);

        mShape = shape;
        mPropertyId = propertyId;
        mIsFloating = false;
        mExtraProps = new BorderHandler(context);
        mFromMetafile = false;

        // Images not loaded into shapes don't use the finish method. 
        // By setting this flag to true we show that they are loaded.
        mImageLoaded = true;
    }

    /**
     * Floating picture whose blip is not inline, so finish never adds an inline picture.
     */
    ShapePicture(RtfReaderContext context, Shape shape)
    {
        this(context, shape, false);
    }

    /**
     * Floating picture: mPropertyId stays 0 and is not read, because setImageBytes takes the
     * floating branch.
     */
    ShapePicture(RtfReaderContext context, Shape shape, boolean isBlipInline)
    {
        super(context);

        mShape = shape;
        mBlipInline = isBlipInline;
        mIsFloating = true;
        mExtraProps = new BorderHandler(context);

        // Make an initial marking as not missing.
        mImageLoaded = true;
    }

    /** Applies the size and crop of a floating image to its shape. */
    @Override
    void finish() throws Exception
    {
        // Do nothing if this shape is for some reason not a picture at all.
        if (getDestination().getType() != 103)
            return;

        // Non-floating images store their data as a shape property instead.
        if (!mIsFloating)
            return;

        // Skip this image if it is nested inside another pict.
        if (mSkipCount > 0)
        {
            // Nested picts reuse this handler (see getHandler), so their finish calls land here.
            // Each one uses up one count, so only the outermost finish applies size and crop.
            mSkipCount--;
            return;
        }

        // Add size and crop information.
        applySize();
        applyCrop();

        // An inline image inside a shape is also added as a picture.
        if (mBlipInline)
            getOwner().addInlinePicture();
    }

    /**
     * False only for bytes extracted from a metafile that have neither a positive goal size nor a
     * positive design size. In that case an unset scale stays 0 and packSize yields a zero size.
     */
    private boolean hasSize()
    {
        boolean hasSize;

        hasSize = !mFromMetafile
            || ((mGoalWidth > 0) && (mGoalHeight > 0))
            || ((mWidth > 0) && (mHeight > 0));

        return hasSize;
    }

    /**
     * Size priority: a positive goal size, then the design size for sized types, then the render
     * size of auto-sized images. If none applies the size stays 0, and crops can make it negative.
     */
    private void applySize() throws Exception
    {
        // Set the size of the shape from the size of the included image.
        int imageWidth = 0, imageHeight = 0;

        if ((mGoalWidth > 0) && (mGoalHeight > 0))
        {
            imageWidth = mGoalWidth;
            imageHeight = mGoalHeight;
        }
        else
        {
            // These types of images have the size equal to the design size from RTF.
            if (isSizedType())
            {
                // The design size is in hundredths of a millimetre, so 2540 becomes 25.4 mm.
                imageWidth = CollectionUtil.millimetersToTwips(mWidth / 100.0);
                imageHeight = CollectionUtil.millimetersToTwips(mHeight / 100.0);
            }
            else
            {
                // This is the size of the loaded image.
                if (mShape.hasAutoImageSize())
                {
                    // A render size of 0 in either direction leaves both dimensions at 0.
                    ImageSize scaledImageSize = mShape.getImageData().getImageSize();

                    if ((scaledImageSize.getRenderWidth() > 0) && (scaledImageSize.getRenderHeight() > 0))
                    {
                        imageWidth = scaledImageSize.getRenderWidth();
                        imageHeight = scaledImageSize.getRenderHeight();
                    }
                }
            }
        }

        if (hasSize())
        {
            // A scale that is missing or not positive counts as 100 percent, but only when hasSize
            // holds.
            if (mScaleX <= 0)
                mScaleX = 100;

            if (mScaleY <= 0)
                mScaleY = 100;
        }

        // Set the shape size from image size.
        long packedSize = packSize(imageWidth - mCropLeft - mCropRight, imageHeight - mCropTop - mCropBottom);
        // Only top-level shapes pass their size through the shape rotation.
        if (mShape.isTopLevel())
            packedSize = ShapeRecord.rotatePacked(packedSize, mShape.getRotation());

        // The low 32 bits hold the float bits of the width, and unpackY reads the height.
        mShape.setWidthRaw(Float.intBitsToFloat((int) packedSize));
        mShape.setHeightRaw(PackedFloatPair.unpackY(packedSize));
        mShape.applyRuleHeight();
    }

    /**
     * Takes twips and returns points multiplied by the scale percentages. For example, 28800 twips
     * is 1440 points, and at a scale of 50 that gives 720.
     */
    private long packSize(int widthTwips, int heightTwips) throws Exception
    {
        long packedSize;

        double widthPoints = widthTwips / 20.0;
        double heightPoints = heightTwips / 20.0;

        // The limit of 1638 points is 32760 twips.
        if (mImageType == 3)
        {
            // A picture of this type that is too big falls back to the default size.
            if ((widthPoints > 1638) || (heightPoints > 1638))
            {
                widthPoints = ShapeBase.defaultDimension;
                heightPoints = ShapeBase.defaultDimension;
            }
        }
        else if ((mGoalWidth > 0) && (mGoalHeight > 0))
        {
            // With a valid picture size goal, replace a dimension that is too big by the image size
            // and halve it while it is still too big.
            if (heightPoints > 1638)
                heightPoints = mShape.getImageData().getImageSize().getHeightPoints();

            while (heightPoints > 1638)
                heightPoints /= 2;

            if (widthPoints > 1638)
                widthPoints = mShape.getImageData().getImageSize().getWidthPoints();

            while (widthPoints > 1638)
                widthPoints /= 2;
        }
        else
        {
            // Scale the image down to a sensible size if the picture is much too big to be real.
            while (widthPoints > 1638 || heightPoints > 1638)
            {
                widthPoints /= 2;
                heightPoints /= 2;
            }
        }

        packedSize = PackedFloatPair.packFloats((float)(widthPoints * mScaleX / 100.0d),
            (float)(heightPoints * mScaleY / 100.0d));

        return packedSize;
    }

    /** Returns true if the image type takes its size from the design size. */
    private boolean isSizedType() throws Exception
    {
        boolean isSizedType;

        // Needs a positive design size and an auto-sized shape. Among those, only types listed in
        // sizedTypes qualify.
        if ((mWidth > 0) && (mHeight > 0) && mShape.hasAutoImageSize())
        {
            isSizedType = false;

            for (int imageType : sizedTypes)
            {
                if (mImageType == imageType)
                    isSizedType = true;
            }
        }
        else
        {
            isSizedType = false;
        }

        return isSizedType;
    }

    /** Modifies the crop of an image that fills a shape to crop it when displayed. */
    private void applyCrop() throws Exception
    {
        if (!mShape.hasAutoImageSize())
            return;

        ImageSize imageSize = mShape.getImageData().getImageSize();

        if (!imageSize.isValid())
            return;

        int imageWidth, imageHeight;
        if (mGoalWidth != 0)
            imageWidth = mGoalWidth;
        else
            imageWidth = imageSize.getRenderWidth();

        if (mGoalHeight != 0)
            imageHeight = mGoalHeight;
        else
            imageHeight = imageSize.getRenderHeight();

        if (mCropLeft != 0)
            mShape.getShapeAttrs().setAttr(258,
                CollectionUtil.toFixedPoint(((double)mCropLeft) / ((double)imageWidth)));

        if (mCropRight != 0)
            mShape.getShapeAttrs().setAttr(259,
                CollectionUtil.toFixedPoint(((double)mCropRight) / ((double)imageWidth)));

        if (mCropTop != 0)
            mShape.getShapeAttrs().setAttr(256,
                CollectionUtil.toFixedPoint(((double)mCropTop) / ((double)imageHeight)));

        if (mCropBottom != 0)
            mShape.getShapeAttrs().setAttr(257,
                CollectionUtil.toFixedPoint(((double)mCropBottom) / ((double)imageHeight)));
    }

    /**
     * The case numbers are indices into keywordTable. Both spellings of each goal keyword set the
     * same field, and a repeated keyword overwrites the earlier value.
     */
    @Override
    final void readProperty(RtfToken token) throws Exception
    {
        ImageData imageData = mShape.getImageData();

        switch (keywordTable.indexOf(token.getName()))
        {
            case 0: setImageBytes(token.getBytes());
                break;
            case 1: mWidth = token.getIntValue();
                break;
            case 2: mHeight = token.getIntValue();
                break;
            case 3:
            case 4: mGoalWidth = token.getIntValue();
                break;
            case 5:
            case 6: mGoalHeight = token.getIntValue();
                break;
            case 7: mScaleX = token.getIntValue();
                break;
            case 8: mScaleY = token.getIntValue();
                break;
            case 9: mCropLeft = token.getIntValue();
                break;
            case 10: mCropRight = token.getIntValue();
                break;
            case 11: mCropTop = token.getIntValue();
                break;
            case 12: mCropBottom = token.getIntValue();
                break;
            case 13: setTransparency(token.getIntValue());
                break;

            // \brdrl, \brdrr etc.
            case 14: mContext.getActiveBorders().clear(); mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(1));
                break;
            case 15: mContext.getActiveBorders().clear(); mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(2));
                break;
            case 16: mContext.getActiveBorders().clear(); mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(3));
                break;
            case 17: mContext.getActiveBorders().clear(); mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(0));
                break;
            case 18:
                mContext.getActiveBorders().clear();
                mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(1));
                mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(2));
                mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(3));
                mContext.getActiveBorders().add(imageData.getBorders().getByBorderType(0));
                break;

            // \wbitmap
            case 19:
                // Only 0 is accepted; any other value throws. mUseBitmap must be set before the
                // \bin data arrives, because setImageBytes reads it at that moment.
                if (token.getIntValue() != 0)
                    throw new IllegalStateException("Don't know how to handle bitmap type other than 0 here.");

                // The image data is a raw bitmap.
                mUseBitmap = true;
                break;

            // Other bitmap control words
            case 20: mBitsPixel = token.getIntValue();
                break;
            case 21: mBitmapPlanes = token.getIntValue();
                break;
            case 22: mBitmapWidthBytes = token.getIntValue();
                break;

            default:
                // Unknown keywords go to the border handler first, and only unhandled ones reach
                // readUnhandledProperty.
                if (!mExtraProps.handleProperty(token))
                    readUnhandledProperty(token);
        }
    }

    private void setTransparency(int transparency)
    {
        // Values 1 to 254 are stored as given; 0, 255 and anything outside that range are stored
        // as 255.
        if ((transparency > 0) && (transparency < 255))
            mShape.getShapeAttrs().setAttr(4122, transparency);
        else
            mShape.getShapeAttrs().setAttr(4122, 255);
    }

    @Override
    final void readText(RtfToken textToken) throws Exception
    {
        // Do nothing if this shape is for some reason not a picture at all.
        if (getDestination().getType() != 103)
            return;

        // First of all, try the image data supplied as bytes.
        byte[] imageBytes = textToken.getTextBytes();

        // Empty bytes with empty text also go to setImageBytes, which returns at once.
        if ((imageBytes.length != 0) || (textToken.getTextLength() <= 0))
        {
            setImageBytes(imageBytes);
            return;
        }

        // Otherwise read the text directly into a string.
        // If this string has length then insert it as a run.
        String imageText = StringUtil.trim(textToken.getText(), " ");
        // Text that is not just spaces becomes a run with a deep copy of the shape's run
        // attributes. It is inserted only before a top-level inline shape and dropped otherwise.
        Run shapeRun = StringUtil.hasText(imageText)
            ? new Run(mContext.getDocument(), imageText, (RunProperties)mShape.getRunAttrs().deepClone())
            : null;

        if (shapeRun != null)
        {
            if (mShape.isTopLevel() && mShape.isInline())
                mShape.getParentNode().insertBefore(shapeRun, mShape);
        }
    }

    /** Does any processing to loaded image bytes having added them to the shape. */
    private void setImageBytes(byte[] imageBytes) throws Exception
    {
        // Empty data is ignored and leaves mImageType unchanged.
        if (imageBytes.length == 0)
            return;

        // Size and resolution use the field values read before the bytes arrive. Keywords that
        // come after the data affect only finish.
        mImageType = EndRecordLocator.getImageType(imageBytes);

        if (mImageType == 43)
            imageBytes = ShapeImage.truncate(imageBytes, ShapeImage.findEndRecord(imageBytes) - 1);

        if (mUseBitmap)
        {
            // Compute the goal size of the bitmap from the design and goal sizes.
            int goalWidthBmp = (int)(((double)56692.913385826774 / (double)mGoalWidth) * (double)mWidth);
            int goalHeightBmp = (int)(((double)56692.913385826774 / (double)mGoalHeight) * (double)mHeight);

            imageBytes = EndRecordLocator.createBitmap(mWidth, mHeight, goalWidthBmp, goalHeightBmp, mBitmapPlanes, mBitsPixel,
                mBitmapWidthBytes, imageBytes);
        }
        else
        {
            // PNG conversion takes priority, so converted metafiles never set mFromMetafile.
            if (shouldConvertToPng(imageBytes))
                imageBytes = EndRecordLocator.convertToPng(imageBytes);
            else
            {
                if ((EndRecordLocator.isWmf(imageBytes)) || (EndRecordLocator.isEmf(imageBytes)))
                {
                    // Try and clip out spurious data from the image.
                    ByteSource source = new ByteSource(imageBytes);
                    byte[] metafileBytes = source.extractMetafile();

                    // Null means nothing was extracted: the original bytes are kept and
                    // mFromMetafile stays false.
                    if (metafileBytes != null)
                    {
                        mFromMetafile = true;
                        imageBytes = metafileBytes;
                    }
                }
            }
        }

        if (EndRecordLocator.needsResolution(imageBytes))
            imageBytes = EndRecordLocator.setResolution(imageBytes, computeResolution());

        if (mIsFloating)
        {
            // WordArt shapes keep mImageLoaded as true. Otherwise the result of checkImageBytes
            // decides isImageMissing.
            if (!mShape.isWordArt())
                mImageLoaded = mShape.getImageData().checkImageBytes(imageBytes);
        }
        else
            mShape.getShapeAttrs().setAttr(mPropertyId, imageBytes);
    }

    private boolean shouldConvertToPng(byte[] imageBytes) throws Exception
    {
        // Convert metafiles to PNG when the load options ask for it.
        if (mContext.getLoadOptions().getConvertMetafilesToPng())
            return EndRecordLocator.isConvertibleMetafile(imageBytes);
        else
            return false;
    }

    /** Computes the resolution to set on the loaded bytes from the raw shape size. */
    private ImageParams computeResolution()
    {
        ImageParams imageParams;

        // A scale above 100 passes the raw design size. Otherwise the design size is converted to
        // pixels at 96.
        if ((mScaleX > 100) || (mScaleY > 100))
            imageParams = ImageParams.create(mWidth, mHeight, 2540.0);
        else
            imageParams = ImageParams.create(CollectionUtil.millimetersToPixels(mWidth / 100.0),
                CollectionUtil.millimetersToPixels(mHeight / 100.0), 96.0);

        return imageParams;
    }

    @Override
    final AttributeHandler getHandler(RtfGroupToken token)
    {
        switch (token.getType())
        {
            case 103:
                {
                    // A pict nested inside a group of type 100 reuses this handler and adds one
                    // skip for finish. Any other nested pict is ignored.
                    if (getParent().getDestination().getType() == 100)
                    {
                        mSkipCount++;

                        return this;
                    }
                    return null;
                }
            case 100:
                return this;

            case 92:
                return new UnsupportedDestinationHandler(mContext);

            case 104:
                // The flag passed is the opposite of mBlipInline.
                return new ShapePropertyHandler(mContext, mShape, !mBlipInline);
        }

        // Any other control is not applicable for an image.
        return null;
    }

    @Override
    final boolean isPictureShape()
    {
        return true;
    }

    final Shape getShape()
    {
        return mShape;
    }

    /** True if the image bytes loaded by this object were not loaded successfully.
        This is only accurate for floating images.
     */
    final boolean isImageMissing()
    {
        return !mImageLoaded;
    }

    private Shape mShape;
    private int mPropertyId;
    private boolean mIsFloating;
    private int mSkipCount;

    private boolean mUseBitmap;
    private int mBitsPixel;
    private int mBitmapPlanes;
    private int mBitmapWidthBytes;

    private int mWidth;
    private int mHeight;
    private int mGoalWidth;
    private int mGoalHeight;
    private int mScaleX;
    private int mScaleY;
    private int mCropLeft;
    private int mCropRight;
    private int mCropTop;
    private int mCropBottom;
    private BorderHandler mExtraProps;
    private boolean mBlipInline;
    private boolean mImageLoaded;
    private boolean mFromMetafile;
    private int mImageType;

    /**
     * Image types whose size comes from the design size; see isSizedType.
     */
    private static int[] sizedTypes = 
    {
        9,
    };

    /**
     * The order of this list fixes the case numbers in readProperty. Inserting an entry shifts
     * every later case.
     */
    private final static KeywordTable keywordTable = new KeywordTable(
        "\\bin", 
        "\\picw",
        "\\pich",
        "\\picwgoal",
        "\\picwGoal", 
        "\\pichgoal", 
        "\\pichGoal", 
        "\\picscalex", 
        "\\picscaley", 
        "\\piccropl", 
        "\\piccropr", 
        "\\piccropt", 
        "\\piccropb",
        "\\bliptag", 

        "\\brdrl",
        "\\brdrr",
        "\\brdrt",
        "\\brdrb",
        "\\box",

        "\\wbitmap",
        "\\wbmbitspixel",
        "\\wbmplanes",
        "\\wbmwidthbytes"
    );
}

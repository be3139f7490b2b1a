/*
 * Writes one RTF \pict group for a picture, either from a shape's image data and bounds or from
 * raw image bytes. A constructor fills the fields: image bytes, type and render size, display size
 * in twips and, for an auto-sized Shape, the borders and the crop in twips. createFloating also
 * marks the writer as wrapped and overrides the vertical crop. write then emits, in order, the
 * optional \picprop shape properties, any recompression or conversion, the borders, the blip type,
 * the size, scale and crop words, the tag and hash group, and the picture data.
 */
package tika.words;

import tika.words.internal.Bitmap;
import tika.words.internal.ByteArrayBuffer;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageParams;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;

/** Writes a picture directly or the picture represented by a ShapeBase object.
 */
final class PictureWriter
{
    /** Constructor used externally for writing the picture of a shape. */
    PictureWriter(RtfWriterContext rtfContext, ShapeBase shape) throws Exception
    {
        // Only the context is set here; the crops stay zero and mImageBytes stays null unless the
        // code below loads an image.
        this(rtfContext);

        mShape = shape;

        // Image data, borders and crop are taken only for a Shape with an auto image size;
        // otherwise mImageBytes stays null and write falls back to a placeholder or a bare blip
        // type.
        Shape richShape = CollectionUtil.asType(mShape, Shape.class);

        if (richShape != null)
        {
            if (richShape.hasAutoImageSize())
            {
                ImageData imageData = richShape.getImageData();
            
                loadImage(imageData.getImageBytes());

                mBorders = imageData.getBorders(); 
                // Crop fractions become twips of the render size; for example, a render width of
                // 2000 with a left crop of 0.1 gives mCropLeft 200.
                mCropLeft = MathUtil.round(mImageSize.getRenderWidth() * imageData.getCropLeft());
                mCropRight = MathUtil.round(mImageSize.getRenderWidth() * imageData.getCropRight());
                mCropTop = MathUtil.round(mImageSize.getRenderHeight() * imageData.getCropTop());
                mCropBottom = MathUtil.round(mImageSize.getRenderHeight() * imageData.getCropBottom());
            }
        }

        // The low 32 bits of the packed bounds hold the width's float bits and unpackY gives the
        // height; both are converted from points to twips.
        long boundsPacked = mShape.getBoundsInPointsRect().toPackedSize();
        mDisplayWidth = CollectionUtil.pointsToTwips(Float.intBitsToFloat((int) boundsPacked));
        mDisplayHeight = CollectionUtil.pointsToTwips(PackedFloatPair.unpackY(boundsPacked));
    }

    /** Constructor used externally for writing images directly from image bytes. */
    PictureWriter(RtfWriterContext rtfContext, byte[] imageBytes) throws Exception
    {
        this(rtfContext);

        loadImage(imageBytes);

        // Raw bytes have no shape, so the display size is the image's own render size, and the
        // scale is 100 percent when nothing is cropped.
        mDisplayWidth = mImageSize.getRenderWidth();
        mDisplayHeight = mImageSize.getRenderHeight();
    }

    private PictureWriter(RtfWriterContext rtfContext)
    {
        mRtfContext = rtfContext;
    }

    private void loadImage(byte[] imageBytes) throws Exception
    {
        mImageBytes = imageBytes;
        // Must run before write, which relies on mImageType and mImageSize being set.
        mImageType = EndRecordLocator.getImageType(mImageBytes);
        mImageSize = EndRecordLocator.readImageParams(mImageBytes);
    }

    /** Creates a wrapper for writing a shape that is stored in a floating shape image. */
    static PictureWriter createFloating(RtfWriterContext rtfContext, ShapeBase shape) throws Exception
    {
        PictureWriter pictureWriter = new PictureWriter(rtfContext, shape);
        // A wrapped writer writes only the shape defaults into \picprop.
        pictureWriter.mIsWrapped = true;

        // Set the vertical crop from the display height.
        pictureWriter.mCropTop = -pictureWriter.mDisplayHeight;
        // With top at minus and bottom at plus the display height, render height minus both crops
        // equals the render height in packScale and applyScale.
        pictureWriter.mCropBottom = pictureWriter.mDisplayHeight;

        return pictureWriter;
    }

    private boolean isTooLarge(long size)
    {
        boolean tooLarge;

        // Takes percent scales packed with X in the low 32 bits; type 2 always counts, as does
        // either scale outside 10 to 6553, e.g. 200 display twips over 4000 render twips gives 5.
        if (mImageType == 2)
            tooLarge = true;
        else if (((int) size > 6553) || ((int) (size >>> 32) > 6553))
            tooLarge = true;
        else if (((int) size < 10) || ((int) (size >>> 32) < 10))
            tooLarge = true;
        else
            tooLarge = false; 

        return tooLarge;
    }

    final void write(boolean writeShapeProps, boolean recompress, int blipUid) throws Exception
    {
        RtfWriter writer = mRtfContext.getWriter();
        // Everything written below belongs to this group until the closeGroupEnd at the end of
        // write.
        writer.openGroupWithControl("\\pict");

        if (writeShapeProps && (mShape != null))
        {
            // Picture properties.
            writer.openGroupWithControl("\\*\\picprop");

            RtfShapeWriter shapeWriter = new RtfShapeWriter(mRtfContext);

            if (mIsWrapped)
                shapeWriter.writeShapeDefaults(mShape);
            else
                shapeWriter.writeShape(mShape,false);

            writer.closeGroupEnd();
        }

        // Types 5, 6, 8 and 9 are re-saved as type 7, which the next step then turns into WMF and
        // type 3.
        if (recompress)
            recompressImage();

        if (mImageType == 7)
        {
            mImageBytes = EndRecordLocator.convertToWmf(mImageBytes);
            mImageType = 3;
        }

        if (mBorders != null)
            writeBorders();

        writer.writeFlagIfTrue("\\defshp", (mShape != null) && (mShape.isWordArt()));

        if (mImageBytes != null)
        {
            writeBlipType(mImageType);

            // A zero render size falls back to the display size, giving a 100 percent scale on
            // that axis.
            int renderWidth = mImageSize.getRenderWidth() > 0 ? mImageSize.getRenderWidth() : mDisplayWidth;
            int renderHeight = mImageSize.getRenderHeight() > 0 ? mImageSize.getRenderHeight() : mDisplayHeight;

            if (isTooLarge(packScale(renderWidth, renderHeight)))
            {
                // The render size is multiplied by the fractional scale and the scale words are
                // written as 100; for example, display 200 and render 4000 with no crop give 0.05,
                // so \picwgoal is 200 and the crops are multiplied by 0.05.
                applyScale((double)mDisplayWidth / (renderWidth - mCropLeft - mCropRight),
                    (double)mDisplayHeight / (renderHeight - mCropTop - mCropBottom));
            }
            else
            {
                // Halving lowers the written size, and the scale recomputed below doubles with
                // each halving; for example, 70000 goes to 35000 and then 17500.
                while (renderWidth > 31680)
                    renderWidth /= 2;

                while (renderHeight > 31680)
                    renderHeight /= 2;

                long scale = packScale(renderWidth, renderHeight);
                writeSize(renderWidth, renderHeight, (int) scale, (int) (scale >>> 32));

                // The crop is written in twips unchanged.
                writeCrop(1, 1);
            }

            byte[] md5bytes = CollectionUtil.computeHash(mImageBytes).getBytes();
            
            // The value 0xFF asks for an ID derived from the image hash instead of the one passed
            // in.
            if (blipUid == 0xFF)
                blipUid = readBlipId(md5bytes);
            
            writer.writeControlWordValue("\\bliptag", blipUid);
            // \blipupi is written only for WMF and takes the horizontal resolution truncated to an
            // int.
            if (mImageType == 3)
                writer.writeControlWordValue("\\blipupi", (int) mImageSize.getHorizontalResolution());
            writer.openGroupWithControl("\\*\\blipuid");
            writer.writeBytes(md5bytes);
            writer.closeGroupEnd();
            writer.writeBytes(EndRecordLocator.getPictureData(mImageBytes));
        }
        else if ((mDisplayWidth > 0) && (mDisplayHeight > 0))
        {
            // Without image bytes, a placeholder WMF of the display size stands in for the
            // picture.
            writeBlipType(3);

            writer.writeControlWordValue("\\picwgoal", mDisplayWidth);
            writer.writeControlWordValue("\\pichgoal", mDisplayHeight);
            writer.writeBytes(EndRecordLocator.createPlaceholderWmf(mDisplayWidth, mDisplayHeight));
        }
        else
            writeBlipType(5);

        writer.closeGroupEnd();
    }

    private long packScale(double renderWidth, double renderHeight)
    {
        // Percent is display divided by render minus the crops, times 100; for example, display
        // 1440, render 2880 and no crop give 50.
        int scaleX = MathUtil.round((mDisplayWidth / (renderWidth - mCropLeft - mCropRight)) * 100.0);
        int scaleY = MathUtil.round((mDisplayHeight / (renderHeight - mCropTop - mCropBottom)) * 100.0);

        return CharUtils.packInts(scaleX, scaleY);
    }

    private void applyScale(double scaleX, double scaleY) throws Exception
    {
        // Render sizes times the fractional scale become the goal sizes, which leaves both scale
        // words at 100.
        writeSize(MathUtil.round(scaleX * mImageSize.getRenderWidth()), MathUtil.round(scaleY * mImageSize.getRenderHeight()),
            100, 100);
        writeCrop(scaleX, scaleY);
    }

    /** Output the cropping info from the physical image. */
    private void writeCrop(double scaleX, double scaleY) throws Exception
    {
        RtfWriter writer = mRtfContext.getWriter();
        writer.writeControlWordValue("\\piccropl", MathUtil.round(scaleX * mCropLeft));
        writer.writeControlWordValue("\\piccropr", MathUtil.round(scaleX * mCropRight));
        writer.writeControlWordValue("\\piccropt", MathUtil.round(scaleY * mCropTop));
        writer.writeControlWordValue("\\piccropb", MathUtil.round(scaleY * mCropBottom));
    }

    private void recompressImage() throws Exception
    {
        switch (mImageType)
        {
            case 5:
            case 6:
            case 8:
            case 9:
                Bitmap bitmap = new Bitmap(mImageBytes);

                try
                {
                    ByteArrayBuffer buffer = new ByteArrayBuffer();
                    bitmap.save(buffer, 7);
                    mImageBytes = buffer.toByteArray();

                    mImageType = 7;
                }
                finally
                {
                    bitmap.dispose();
                }
                break;
        }
    }

    private void writeSize(int widthTwips, int heightTwips, int scaleX, int scaleY) throws Exception
    {
        RtfWriter writer = mRtfContext.getWriter();

        // \picw and \pich take hundredths of a millimetre; 56.69... is twips per millimetre, so
        // 1440 twips gives 2540.
        writer.writeControlWordValue("\\picw", toPercent(widthTwips));
        writer.writeControlWordValue("\\pich", toPercent(heightTwips));

        writer.writeControlWordValue("\\picwgoal", widthTwips);
        writer.writeControlWordValue("\\pichgoal", heightTwips);

        writer.writeControlWordValue("\\picscalex", scaleX);
        writer.writeControlWordValue("\\picscaley", scaleY);
    }
    
    private static int toPercent(int dimensionTwips)
    {
        return MathUtil.round(dimensionTwips / 56.69291338582678 * 100.0);
    }

    /** Computes an integer ID for the image from its hash.
        Two images with different content can get the same ID.
    */
    private static int readBlipId(byte[] md5sum)
    {
        // Return the first four bytes of the hash read in a big-endian order.
        return ((md5sum[0] & 0xFF) << 24) |
               ((md5sum[1] & 0xFF) << 16) |
               ((md5sum[2] & 0xFF) << 8) |
                (md5sum[3] & 0xFF);
    }

    private void writeBorders() throws Exception
    {
        // The sides are written left, right, top, bottom, using border types 1, 2, 3 and 0.
        writeBorder(1, "\\brdrl");
        writeBorder(2, "\\brdrr");
        writeBorder(3, "\\brdrt");
        writeBorder(0, "\\brdrb");
    }

    private void writeBorder(int borderType, String controlWord) throws Exception
    {
        Border border = mBorders.getByBorderType(borderType);

        // An invisible border writes nothing, not even its control word.
        if (border.isVisible())
        {
            mRtfContext.getWriter().writeControlWord(controlWord);
            NodeUtils.writeBorder(mRtfContext, border);
        }
    }

    private void writeBlipType(int imageType) throws Exception
    {
        // Any type other than these five writes no blip word.
        switch (imageType)
        {
            case 5:
                mRtfContext.getWriter().writeControlWord("\\jpegblip");
                break;

            case 3:
                mRtfContext.getWriter().writeControlWord("\\wmetafile8");
                break;

            case 4:
                mRtfContext.getWriter().writeControlWord("\\macpict");
                break;

            case 2:
                mRtfContext.getWriter().writeControlWord("\\emfblip");
                break;

            case 6:
                mRtfContext.getWriter().writeControlWord("\\pngblip");
                break;
        }
    }

    private byte[] mImageBytes;
    /**
     * Image type codes from EndRecordLocator; write may change them to 7 or 3.
     */
    private int mImageType;
    private ShapeBase mShape;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private ImageParams mImageSize;
    private boolean mIsWrapped;
    /**
     * The crops are in twips against the render size; a floating picture's top crop is negative.
     */
    private int mCropLeft;
    private int mCropRight;
    private int mCropTop;
    private int mCropBottom;
    private RtfWriterContext mRtfContext;
    private BorderCollection mBorders;
}

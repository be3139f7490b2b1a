/*
 * Writes one picture as an RTF \pict group, taking its bytes and size either from a shape or from
 * raw image data. The shape constructor reads the shape's image, borders and crop fractions, and
 * takes the display size from the shape's bounds in points; the byte-array constructor uses the
 * image's own size. write then emits optional shape properties, may re-encode or convert the
 * image, and writes borders, type, size, scale, crop, tag and picture data. It ends with full
 * data, a WMF placeholder, or just a type word. write changes imageBytes and imageFormat on the
 * instance as it goes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;

/**
 * Creates and writes images to RTF.
 */
final class PictureRtfWriter
{
    private RtfWriterContext document;
    private ShapeBase baseShape;
    /**
     * Set only by create, so write uses writeDefaultShape for shapes made that way and writeShape
     * otherwise.
     */
    private boolean fromShape;
    private byte[] imageBytes;
    /**
     * Integer image type from ImageUtils.getImageType; write may change it to 7 by compression and
     * then to 3 by WMF conversion.
     */
    private int imageFormat;
    /**
     * Stays null when no image bytes were loaded; write then takes the placeholder or bare-type
     * branch, which never reads it.
     */
    private ImageInfo imageSize;
    /**
     * Display size in twips: from the shape's bounds for shapes, or from the image's own size for
     * raw data.
     */
    private int widthTwips;
    private int heightTwips;
    /**
     * Crop amounts in twips of the uncropped image; they stay zero unless the shape has an image.
     */
    private int cropLeft;
    private int cropRight;
    private int cropTop;
    private int cropBottom;
    private BorderCollection borders;

    private PictureRtfWriter(RtfWriterContext document)
    {
        this.document = document;
    }

    PictureRtfWriter(RtfWriterContext document, ShapeBase baseShape) throws Exception
    {
        this(document);
        this.baseShape = baseShape;

        Shape shape = NodeUtils.castOrNull(this.baseShape, Shape.class);
        if (shape != null && shape.isImageFixed())
        {
            ImageData imageData = shape.getImageData();

            // Must run before the crop lines, which read imageSize.
            setImageData(imageData.getImageBytes());

            this.borders = imageData.getBorders();
            // Crop fractions become twips of the source image, e.g. a 0.1 left crop on an image
            // 2000 twips wide gives 200.
            this.cropLeft = (int) MathUtil.round(imageSize.getWidthTwips() * imageData.getCropLeft());
            this.cropRight = (int) MathUtil.round(imageSize.getWidthTwips() * imageData.getCropRight());
            this.cropTop = (int) MathUtil.round(imageSize.getHeightTwips() * imageData.getCropTop());
            this.cropBottom = (int) MathUtil.round(imageSize.getHeightTwips() * imageData.getCropBottom());
        }

        // The packed size holds the width as float bits in the low 32 bits and the height read
        // back by FloatUtil.unpackY; both are points, converted to twips.
        long twips = this.baseShape.getBoundsInPointsRect().getSize();
        this.widthTwips = NodeUtils.pointsToTwips(Float.intBitsToFloat((int)twips));
        this.heightTwips = NodeUtils.pointsToTwips(FloatUtil.unpackY(twips));
    }

    PictureRtfWriter(RtfWriterContext document, byte[] data) throws Exception
    {
        this(document);
        setImageData(data);
        this.widthTwips = imageSize.getWidthTwips();
        this.heightTwips = imageSize.getHeightTwips();
    }

    private void setImageData(byte[] data) throws Exception
    {
        this.imageBytes = data;
        this.imageFormat = ImageUtils.getImageType(imageBytes);
        this.imageSize = ImageUtils.readImageInfo(imageBytes);
    }

    static PictureRtfWriter create(RtfWriterContext document, ShapeBase shape) throws Exception
    {
        PictureRtfWriter pictureRtfWriter = new PictureRtfWriter(document, shape);

        pictureRtfWriter.fromShape = true;

        return pictureRtfWriter;
    }

    /**
     * Checks whether the packed scale is out of the range 10..6553; format 2 always counts as out of range.
     */
    private boolean isTooLarge(long size)
    {
        if (imageFormat == 2)
            return true;

        // Width scale sits in the low 32 bits and height scale in the high 32 bits, as packed by
        // computeScale.
        int width = (int)size;
        int height = (int)(size >>> 32);
        if (width > 6553 || height > 6553 || width < 10 || height < 10)
            return true;

        return false;
    }

    final void write(boolean writeProps, boolean compressImage, int imageTag) throws Exception
    {
        RtfTokenWriter writer = document.getWriter();

        // Every branch below writes inside this group, which the final closeGroupFromEnd closes.
        writer.writeGroupedControlWord("\\pict");

        if (writeProps && baseShape != null)
        {
            writer.writeGroupedControlWord("\\*\\picprop");

            RtfShapeWriter shapeWriter = new RtfShapeWriter(document);

            if (fromShape)
                shapeWriter.writeDefaultShape(baseShape);
            else
                shapeWriter.writeShape(baseShape, false);

            writer.closeGroupFromEnd();
        }

        // Compression runs before the format 7 check, so images re-encoded as format 7 are then
        // also converted to WMF and written as format 3.
        if (compressImage)
            compressImage();

        // Images of format 7 are written as WMF.
        if (imageFormat == 7)
        {
            imageBytes = ImageUtils.convertToWmf(imageBytes);
            imageFormat = 3;
        }

        // Each image border is exported to its own border type.
        if (this.borders != null)
            writeBorders();

        writer.writeFlag("\\defshp", baseShape != null && baseShape.isWordArt());

        if (this.imageBytes != null)
        {
            // NOTE: Scale, crop, and scale goal use original image size without crop.

            writeImageType(imageFormat);

            // Goals fall back to the display size when the image reports no positive size.
            int hGoal = (imageSize.getWidthTwips() > 0) ? imageSize.getWidthTwips() : widthTwips;
            int vGoal = (imageSize.getHeightTwips() > 0) ? imageSize.getHeightTwips() : heightTwips;

            // Scale is display size over cropped source size in percent, e.g. 2880 twips shown
            // from a 1440 twip source with no crop gives 200. When a side falls outside 10..6553,
            // or the format is 2, the goal itself is scaled and written at 100%, with crop scaled
            // by the same ratio; otherwise the percentages are written as computed.
            if (isTooLarge(computeScale(hGoal, vGoal)))
                applyScale((double)widthTwips / (double)(hGoal - cropLeft - cropRight), (double)heightTwips / (double)((vGoal - cropTop) - cropBottom));
            else
            {
                // If source image dimensions are too large scale it 50%.
                while (hGoal > 31680)
                    hGoal /= 2;
                while (vGoal > 31680)
                    vGoal /= 2;

                // Recomputed after halving, so a goal cut from 40000 to 20000 twips doubles that
                // side's scale.
                long scale = computeScale(hGoal, vGoal);
                writeSize(hGoal, vGoal, (int)scale, (int)(scale >>> 32));
                // A ratio of 1.0 writes the crop values unchanged in twips.
                writeCrop(1.0, 1.0);
            }

            // The hash supplies both the \blipuid bytes and, when imageTag is 0xFF, the \bliptag
            // value taken from its first four bytes.
            byte[] imageGuid = NodeUtils.computeHash(imageBytes).toByteArray();
            writer.writeControlWordValue("\\bliptag", imageTag != 0xFF ? imageTag : PictureRtfWriter.bytesToInt(imageGuid));

            // \blipupi is written only for format 3, from the image's horizontal resolution.
            if (imageFormat == 3)
                writer.writeControlWordValue("\\blipupi", (int)imageSize.getHorizontalResolution());

            writer.writeGroupedControlWord("\\*\\blipuid");
            writer.writeRawBytes(imageGuid);
            writer.closeGroupFromEnd();

            writer.writeRawBytes(ImageUtils.getRtfPictureData(imageBytes));
        }
        else if (this.widthTwips > 0 && this.heightTwips > 0)
        {
            // With no image bytes but a positive size, a placeholder WMF of that size is written
            // with only the goal words.
            writeImageType(3);
            writer.writeControlWordValue("\\picwgoal", this.widthTwips);
            writer.writeControlWordValue("\\pichgoal", this.heightTwips);

            writer.writeRawBytes(ImageUtils.createPlaceholderWmf(widthTwips, heightTwips));
        }
        else
        {
            // With neither bytes nor a size, only the type word for format 5 is written, with no
            // data.
            writeImageType(5);
        }

        writer.closeGroupFromEnd();
    }

    private long computeScale(double hGoal, double vGoal)
    {
        // Cropped source sizes are the divisors; the two rounded percentages are packed by
        // StreamUtil.packSize.
        return StreamUtil.packSize(MathUtil.round((this.widthTwips / (hGoal - this.cropLeft - this.cropRight)) * (double)100), MathUtil.round((heightTwips / (vGoal - cropTop - cropBottom)) * (double)100));
    }

    private void applyScale(double x, double y) throws Exception
    {
        // The goal becomes the scaled full source size, e.g. x = 0.5 on a 4000 twip image gives
        // 2000, with both scale words at 100.
        writeSize((int) MathUtil.round(x * imageSize.getWidthTwips()), (int) MathUtil.round(y * imageSize.getHeightTwips()), 100, 100);
        writeCrop(x, y);
    }

    private void writeCrop(double x, double y) throws Exception
    {
        RtfTokenWriter writer = document.getWriter();

        writer.writeControlWordValue("\\piccropl", (int) MathUtil.round(x * this.cropLeft));
        writer.writeControlWordValue("\\piccropr", (int) MathUtil.round(x * this.cropRight));
        writer.writeControlWordValue("\\piccropt", (int) MathUtil.round(y * this.cropTop));
        writer.writeControlWordValue("\\piccropb", (int) MathUtil.round(y * this.cropBottom));
    }

    private void compressImage() throws Exception
    {
        // Formats 5, 6, 8 and 9 are re-encoded as format 7.
        switch (imageFormat)
        {
            case 5:
            case 6:
            case 8:
            case 9:
            {
                // The bitmap is disposed in finally even when save fails; imageBytes and
                // imageFormat change only after a successful save.
                Bitmap bitmap = new Bitmap(imageBytes);
                try
                {
                    ByteBuffer2 stream = new ByteBuffer2();
                    bitmap.save(stream, 7);
                    imageBytes = stream.toByteArray();
                    imageFormat = 7;
                }
                finally
                {
                    bitmap.dispose();
                }
                break;
            }
        }
    }

    private void writeSize(int hNewGoal, int vNewGoal, int hScale, int vScale) throws Exception
    {
        RtfTokenWriter writer = document.getWriter();

        // \picw and \pich get the goal converted by toTwips, while \picwgoal and \pichgoal take
        // the twips unchanged.
        writer.writeControlWordValue("\\picw", PictureRtfWriter.toTwips(hNewGoal));
        writer.writeControlWordValue("\\pich", PictureRtfWriter.toTwips(vNewGoal));
        writer.writeControlWordValue("\\picwgoal", hNewGoal);
        writer.writeControlWordValue("\\pichgoal", vNewGoal);

        writer.writeControlWordValue("\\picscalex", hScale);
        writer.writeControlWordValue("\\picscaley", vScale);
    }

    /**
     * Example: 1440 twips gives 1440 / 56.69... * 100 = 2540.
     */
    private static int toTwips(int val)
    {
        // Twips to hundredths of a millimetre
        return (int) MathUtil.round((double)val / 56.69291338582678 * 100.0);
    }

    /**
     * Needs at least four bytes; e.g. 0x12 0x34 0x56 0x78 gives 0x12345678, and a first byte of
     * 0x80 or more gives a negative value.
     */
    private static int bytesToInt(byte[] bytes)
    {
        // Reads the first four bytes as a big-endian integer.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) |
                ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    private void writeBorders() throws Exception
    {
        // Border type indices 1, 2, 3 and 0 go to left, right, top and bottom.
        writeBorder(1, "\\brdrl");
        writeBorder(2, "\\brdrr");
        writeBorder(3, "\\brdrt");
        writeBorder(0, "\\brdrb");
    }

    private void writeBorder(int typeIndex, String rtfBorderType) throws Exception
    {
        // Only visible borders are written, each as its side word followed by the border's own
        // properties.
        Border b = this.borders.getByBorderType(typeIndex);
        if (b.isVisible())
        {
            this.document.getWriter().writeControlWord(rtfBorderType);
            com.drarorel.tika.asp.words.NodeUtils.writeBorder(this.document, b);
        }
    }

    private void writeImageType(int imageType) throws Exception
    {
        // Formats other than 2, 3, 4, 5 and 6 write no type word.
        switch (imageType)
        {
            case 3:
                document.getWriter().writeControlWord("\\wmetafile8");
                break;
            case 2:
                document.getWriter().writeControlWord("\\emfblip");
                break;
            case 4:
                document.getWriter().writeControlWord("\\macpict");
                break;
            case 6:
                document.getWriter().writeControlWord("\\pngblip");
                break;
            case 5:
                document.getWriter().writeControlWord("\\jpegblip");
                break;
        }
    }
}

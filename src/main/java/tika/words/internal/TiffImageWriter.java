/*
 * Writes one or more images as TIFF through JAI's TIFF encoder. writeImage records the stream and
 * settings, converts the first bitmap into a PlanarImage and builds a TIFFEncodeParam with
 * resolution and photometric fields. It encodes at once unless deferWrite is true. In that case,
 * appendImage queues further pages as extra images on the same param, and finish encodes the first
 * image with them.
 */
package tika.words.internal;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.PlanarImage;

public final class TiffImageWriter
    extends ImageWriterBase
{
    private PlanarImage planarImage;
    private TIFFEncodeParam tiffParam;
    private ImageEncoder imageEncoder;
    private OutputStream outputStream;

    @Override
    public final void writeImage(Bitmap bitmap, OutputStream stream, int compression, int predictor, byte bitDepth, boolean deferWrite)
        throws Exception
    {
        this.outputStream = stream;
        // mapCompression throws IllegalArgumentException for values outside 1 to 6 before any
        // conversion or writing happens.
        tiffCompression = mapCompression(compression);
        this.predictor = predictor;
        this.bitDepth = bitDepth;
        Bitmap converted = convert(bitmap, compression, predictor, bitDepth);
        planarImage = PlanarImage.wrapRenderedImage(converted.toRenderedImage());
        tiffParam = createEncodeParam(tiffCompression);
        setTiffFields(bitmap, tiffParam);
        if (!deferWrite)
        {
            encodeTiff(outputStream, planarImage, tiffParam);
        }
    }

    @Override
    public final void appendImage(Bitmap bitmap)
        throws Exception
    {
        // writeImage must run first, since tiffParam stays null until then.
        Bitmap converted = convert(bitmap, tiffCompression, predictor, bitDepth);
        PlanarImage image = PlanarImage.wrapRenderedImage(converted.toRenderedImage());
        setTiffFields(bitmap, tiffParam);
        addExtraImage(image);
    }

    @Override
    public final void finish()
        throws Exception
    {
        // Encodes the image from writeImage with any pages queued by appendImage, to the stream
        // given to writeImage.
        encodeTiff(outputStream, planarImage, tiffParam);
    }

    private static TIFFEncodeParam createEncodeParam(int compression)
        throws Exception
    {
        TIFFEncodeParam param = new TIFFEncodeParam();
        param.setCompression(compression);
        return param;
    }

    private void encodeTiff(OutputStream stream, PlanarImage image, ImageEncodeParam params)
        throws Exception
    {
        imageEncoder = ImageCodec.createImageEncoder("tiff", stream, params);
        imageEncoder.encode(image);
    }

    private void setTiffFields(Bitmap bitmap, TIFFEncodeParam param)
        throws Exception
    {
        float vRes = bitmap.getVerticalResolution();
        float hRes = bitmap.getHorizontalResolution();
        TIFFField xRes = createRationalField(282, hRes);
        TIFFField yRes = createRationalField(283, vRes);
        TIFFField resUnit = createResolutionUnitField(2);
        TIFFField photo = createPhotometricField();
        // Each call replaces the param's extra fields, so after appendImage they come from the
        // most recently passed bitmap.
        param.setExtraFields(new TIFFField[]{photo, xRes, yRes, resUnit});
    }

    private void addExtraImage(PlanarImage image)
        throws Exception
    {
        // An Iterator cannot be appended to. The queued images are copied into a list, the new
        // image is added last, and a fresh iterator replaces the old one, which keeps page order.
        Iterator<?> existing = tiffParam.getExtraImages();
        List<Object> list = new ArrayList<>();
        if (existing != null)
        {
            while (existing.hasNext())
            {
                list.add(existing.next());
            }
        }
        list.add(image);
        tiffParam.setExtraImages(list.iterator());
    }

    private static TIFFField createRationalField(int tag, float value)
        throws Exception
    {
        // TIFF RATIONAL field (type 5) with count 1. The float is truncated to a whole numerator
        // over 1, so 96.7 is stored as 96/1.
        return new TIFFField(tag, 5, 1, new long[][]{{(long) value, 1L}, {0L, 0L}});
    }

    private static TIFFField createResolutionUnitField(int unit)
        throws Exception
    {
        // Type 3 (SHORT) field with the fixed value 2.
        return new TIFFField(296, 3, 1, new char[]{2});
    }

    private static TIFFField createPhotometricField()
        throws Exception
    {
        return new TIFFField(262, 3, 1, new char[]{0});
    }

    private static int mapCompression(int compression)
    {
        // Codes 1 to 4 pass through, 5 becomes 32946 and 6 becomes 7. Anything else, for example
        // 0, throws with the message "compression: 0".
        switch (compression)
        {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 32946;
            }
            case 6: {
                return 7;
            }
            default: {
                throw new IllegalArgumentException(new StringBuilder("compression: ").append(compression).toString());
            }
        }
    }
}

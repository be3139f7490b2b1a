/*
 * Encodes Bitmap images to TIFF through the JAI codec, attaching resolution, resolution-unit and
 * photometric tags. writeImage converts the bitmap and builds the encode parameters. It then
 * either encodes right away or, when deferWrite is true, keeps the image, parameters and stream in
 * fields. In the deferred case each later writeHeader call appends a further page as a JAI extra
 * image, and finish encodes the first image with those pages, so calls must come in the order
 * writeImage, writeHeader, finish.
 */
package com.drarorel.tika.asp.words.internal;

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

public final class TiffStreamWriter extends ImageWriter {
    /**
     * First page and its encode parameters, kept from writeImage until finish on the deferred
     * path.
     */
    private PlanarImage image;
    private TIFFEncodeParam encodeParam;
    private ImageEncoder encoder;
    private OutputStream output;

    @Override
    public final void writeImage(Bitmap bitmap, OutputStream output, int compression, int height, byte filterType, boolean deferWrite) throws Exception {
        this.output = output;
        // The inherited width field holds the mapped TIFF compression code from here on, and
        // writeHeader passes that value to convertImage.
        width = toTiffCompression(compression);
        this.height = height;
        this.filterType = filterType;
        Bitmap converted = this.convertImage(bitmap, compression, height, filterType);
        image = PlanarImage.wrapRenderedImage(converted.toRenderedImage());
        encodeParam = createParam(width);
        addTiffFields(bitmap, encodeParam);
        if (!deferWrite) {
            encodeTo(output, image, encodeParam);
        }

    }

    @Override
    public final void writeHeader(Bitmap bitmap) throws Exception {
        PlanarImage image;
        Bitmap converted = this.convertImage(bitmap, width, height, filterType);
        image = PlanarImage.wrapRenderedImage(converted.toRenderedImage());
        // Replaces the param's extra tags with ones built from this bitmap's resolutions, so the
        // param holds the tags of the latest bitmap passed in.
        addTiffFields(bitmap, encodeParam);
        addExtraImage(image);
    }

    @Override
    public final void finish() throws Exception {
        encodeTo(output, image, encodeParam);
    }

    private static TIFFEncodeParam createParam(int compression) throws Exception {
        TIFFEncodeParam param;
        (param = new TIFFEncodeParam()).setCompression(compression);
        return param;
    }

    private void encodeTo(OutputStream output, PlanarImage image, ImageEncodeParam param)  throws Exception {
        // A new encoder is created on each call and kept in the encoder field.
        encoder = ImageCodec.createImageEncoder("tiff", output, param);
        encoder.encode(image);
    }

    private void addTiffFields(Bitmap bitmap, TIFFEncodeParam param)  throws Exception {
        float verticalResolution = bitmap.getVerticalResolution();
        TIFFField field = createResolutionField(282, bitmap.getHorizontalResolution());
        TIFFField field2 = createResolutionField(283, verticalResolution);
        TIFFField field3 = createResolutionUnitField(2);
        TIFFField field4 = createPhotometricField();
        // Sets the four tags together; setExtraFields replaces any tags set earlier.
        param.setExtraFields(new TIFFField[]{field4, field, field2, field3});
    }

    private void addExtraImage(PlanarImage image)  throws Exception {
        // JAI holds extra images as an Iterator, so existing pages are drained into a list, the
        // new page is appended, and a fresh iterator is stored; earlier pages stay ahead of the
        // new one.
        Iterator extraImages = encodeParam.getExtraImages();
        List list;
        list = new ArrayList();
        if (extraImages != null) {
            while (extraImages.hasNext()) {
                list.add(extraImages.next());
            }
        }
        list.add(image);
        encodeParam.setExtraImages(list.iterator());
    }

    private static TIFFField createResolutionField(int tag, float resolution)  throws Exception {
        // TIFF RATIONAL (type 5) with denominator 1; the float is truncated, so 96.7 dpi becomes
        // 96/1.
        return new TIFFField(tag, 5, 1, new long[][]{{(long) (resolution), 1L}, {0L, 0L}});
    }

    private static TIFFField createResolutionUnitField(int unit)  throws Exception {
        char[] data = new char[]{0x0002};
        // SHORT (type 3) ResolutionUnit tag holding the constant 2, which TIFF defines as inches.
        return new TIFFField(296, 3, 1, data);
    }

    private static TIFFField createPhotometricField()  throws Exception {
        char[] data = new char[1];
        // PhotometricInterpretation tag holding 0, which TIFF defines as WhiteIsZero.
        return new TIFFField(262, 3, 1, data);
    }

    /**
     * Maps the caller's codes 1 to 6 onto TIFF compression values: 1 to 4 map to themselves (none
     * and the CCITT schemes), 5 to 32946 (Deflate) and 6 to 7 (JPEG). Any other code throws
     * IllegalArgumentException.
     */
    private static int toTiffCompression(int compression) {
        int tiffCompression;
        switch(compression) {
            case 1:
                tiffCompression = 1;
                break;
            case 2:
                tiffCompression = 2;
                break;
            case 3:
                tiffCompression = 3;
                break;
            case 4:
                tiffCompression = 4;
                break;
            case 5:
                tiffCompression = 32946;
                break;
            case 6:
                tiffCompression = 7;
                break;
            default:
                throw new IllegalArgumentException("compression: " + compression);
        }

        return tiffCompression;
    }
}

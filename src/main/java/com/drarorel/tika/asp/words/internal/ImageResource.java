/*
 * Writes one picture as a PDF image XObject stream, with an optional soft-mask stream beside it.
 * beforeWrite chooses the path and must run first. It sets the width, height, component count, the
 * JPEG and inversion flags, and the soft mask. writeHeaderEntries, createFilter and visitChildren
 * all read these. On the JPEG path, the markers are scanned for the first frame header and the
 * file is copied unchanged. On the sample path, the picture is decoded, optionally cropped, and
 * each row is converted to RGB or CMYK bytes while alpha is collected for a SoftMask.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;

/**
 * A picture of a PDF document, written as an image XObject that pages refer to by its resource
 * name. A JPEG that is shown whole is written as it is (DCTDecode); any other picture is decoded,
 * cropped and written as 8-bit samples, with its transparency as a soft mask.
 */
final class ImageResource extends ContentStream implements NamedValueInfo
{
    ImageResource(DocumentContext context, String resourceName, byte[] imageData, ImageCrop crop)
            throws Exception
    {
        super(context);
        this.resourceName = resourceName;
        this.imageData = imageData;
        this.crop = crop;
    }

    /**
     * Name of the image required by content streams that draw it.
     */
    @Override
    public final String getTypeName()
    {
        return resourceName;
    }

    public final byte[] getImageBytes()
    {
        return imageData;
    }

    /**
     * Decodes the picture into the buffer before the stream is written.
     */
    @Override
    protected final void beforeWrite() throws Exception
    {
        // A crop needs the decoded pixels, so only an uncropped picture can keep its JPEG data.
        // When writeJpeg declines, it has written nothing and the sample path takes over.
        if (ImageCrop.isNoCrop(crop) && writeJpeg())
        {
            return;
        }
        writeSamples();
    }

    private boolean writeJpeg() throws Exception
    {
        if (ImageUtils.getImageType(imageData) != ImageUtils.JPEG)
        {
            return false;
        }
        int[] frame = readJpegFrame(imageData);
        // BitsPerComponent is always written as 8. JPEGs with any other precision, and data with
        // no usable frame, are therefore decoded instead.
        if (frame == null || frame[3] != 8)
        {
            return false;
        }
        width = frame[0];
        height = frame[1];
        components = frame[2];
        jpeg = true;
        // Only four-component data that carries an Adobe marker gets the inverting /Decode array.
        inverted = components == 4 && hasAdobeMarker(imageData);
        write(imageData);
        return true;
    }

    /**
     * Width, height, components and sample precision of the first frame, or null when the data
     * has no baseline or progressive frame.
     */
    private static int[] readJpegFrame(byte[] b)
    {
        // Starts after the two-byte start-of-image marker.
        int pos = 2;
        while (pos + 4 <= b.length)
        {
            // Bytes outside a marker are stepped over one at a time.
            if ((b[pos] & 0xFF) != 0xFF)
            {
                pos++;
                continue;
            }
            int marker = b[pos + 1] & 0xFF;
            // 0xFF is a fill byte before a marker. 0x01 and 0xD0 to 0xD8 stand alone with no
            // length field, so only the marker bytes are skipped.
            if (marker == 0xFF || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8))
            {
                pos += marker == 0xFF ? 1 : 2;
                continue;
            }
            // End of image or start of scan before any frame header means no frame size can be
            // read.
            if (marker == 0xD9 || marker == 0xDA)
            {
                return null;
            }
            // The length counts its own two bytes but not the marker, hence the step of 2 + length
            // below.
            int length = ImageUtils.readUInt16BE(b, pos + 2);
            if (marker == 0xC0 || marker == 0xC1 || marker == 0xC2)
            {
                // The frame fields run up to pos + 9, so a truncated header gives null instead of
                // reading past the end.
                if (pos + 10 > b.length)
                {
                    return null;
                }
                // After the length come the precision byte, then height and width (each big-endian
                // 16-bit), then the component count.
                int precision = b[pos + 4] & 0xFF;
                int height = ImageUtils.readUInt16BE(b, pos + 5);
                int width = ImageUtils.readUInt16BE(b, pos + 7);
                int components = b[pos + 9] & 0xFF;
                // Only 1, 3 and 4 components have a colour space in colorSpaceName.
                if (components != 1 && components != 3 && components != 4)
                {
                    return null;
                }
                return new int[] { width, height, components, precision };
            }
            if (marker >= 0xC3 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
            {
                // Lossless, hierarchical and arithmetic coded frames are decoded instead.
                return null;
            }
            // Every other segment, including 0xC4, 0xC8 and 0xCC, is skipped by its length.
            pos += 2 + length;
        }
        return null;
    }

    /**
     * An Adobe APP14 marker: CMYK JPEGs that carry it store their samples inverted.
     */
    private static boolean hasAdobeMarker(byte[] b)
    {
        int pos = 2;
        // Unlike readJpegFrame, this scan stops at the first byte that is not a marker, so it
        // searches only segments that follow one another directly from the start.
        while (pos + 4 <= b.length && (b[pos] & 0xFF) == 0xFF)
        {
            int marker = b[pos + 1] & 0xFF;
            if (marker == 0xDA)
            {
                return false;
            }
            int length = ImageUtils.readUInt16BE(b, pos + 2);
            // Matches an APP14 (0xEE) segment whose data begins with the letters "Adobe". A length
            // of 7 covers the two length bytes plus those five letters.
            if (marker == 0xEE && length >= 7 && pos + 9 <= b.length && b[pos + 4] == 'A' && b[pos + 5] == 'd'
                    && b[pos + 6] == 'o' && b[pos + 7] == 'b' && b[pos + 8] == 'e')
            {
                return true;
            }
            pos += 2 + length;
        }
        return false;
    }

    private void writeSamples() throws Exception
    {
        // The bitmap is disposed in the finally block whether the conversion succeeds or fails.
        Bitmap bitmap = ImageCrop.isNoCrop(crop) ? new Bitmap(imageData) : crop.loadCropped(imageData);
        try
        {
            BufferedImage image = bitmap.getImage();
            width = image.getWidth();
            height = image.getHeight();
            // Export mode 1 selects CMYK samples; any other value gives RGB.
            boolean cmyk = getContext().getOptions().getImageColorSpaceExportMode() == 1;
            components = cmyk ? 4 : 3;
            // Transparency is kept only when the image has alpha and preblending is off; otherwise
            // it is blended onto white below.
            boolean keepAlpha = image.getColorModel().hasAlpha() && !getContext().getOptions().getPreblendImages();
            if (keepAlpha && !getContext().getCompliance().isPdf15Or17())
            {
                // PDF/A-1 allows no soft masks, so the picture is put on white.
                keepAlpha = false;
                getContext().addWarning(2, "Transparency does not conform to PDF/A standard and has been removed.");
            }

            // One row buffer is reused for every row and written after each one. The stream
            // therefore holds height rows of width × components bytes, with no padding.
            byte[] samples = new byte[width * components];
            // The alpha plane covers the whole picture, because the soft mask is built only after
            // the last row.
            byte[] alpha = keepAlpha ? new byte[width * height] : null;
            boolean translucent = false;
            int[] row = new int[width];
            for (int y = 0; y < height; y++)
            {
                image.getRGB(0, y, width, 1, row, 0, width);
                for (int x = 0; x < width; x++)
                {
                    int argb = row[x];
                    int a = argb >>> 24;
                    int r = (argb >> 16) & 0xFF;
                    int g = (argb >> 8) & 0xFF;
                    int bl = argb & 0xFF;
                    // When alpha is kept, colours stay unblended and the soft mask carries the
                    // coverage. Otherwise each non-opaque pixel is blended onto white: pure red at
                    // alpha 128 becomes (255, 127, 127).
                    if (alpha != null)
                    {
                        alpha[y * width + x] = (byte) a;
                        // Records whether any pixel is less than opaque; a picture whose alpha is
                        // all 255 gets no soft mask.
                        translucent |= a != 0xFF;
                    }
                    else if (a != 0xFF)
                    {
                        // Blend onto white.
                        r = (r * a + 255 * (255 - a)) / 255;
                        g = (g * a + 255 * (255 - a)) / 255;
                        bl = (bl * a + 255 * (255 - a)) / 255;
                    }
                    if (cmyk)
                    {
                        // K is 255 minus the brightest channel, and C, M and Y are scaled by what
                        // is left. For example, (255, 127, 0) gives C 0, M 128, Y 255, K 0.
                        int k = 255 - Math.max(r, Math.max(g, bl));
                        // Pure black leaves div at 0; C, M and Y are then written as 0, with K
                        // 255.
                        int div = 255 - k;
                        samples[x * 4] = (byte) (div == 0 ? 0 : (255 - r - k) * 255 / div);
                        samples[x * 4 + 1] = (byte) (div == 0 ? 0 : (255 - g - k) * 255 / div);
                        samples[x * 4 + 2] = (byte) (div == 0 ? 0 : (255 - bl - k) * 255 / div);
                        samples[x * 4 + 3] = (byte) k;
                    }
                    else
                    {
                        samples[x * 3] = (byte) r;
                        samples[x * 3 + 1] = (byte) g;
                        samples[x * 3 + 2] = (byte) bl;
                    }
                }
                write(samples);
            }
            if (alpha != null && translucent)
            {
                softMask = new SoftMask(getContext(), width, height, alpha);
            }
        }
        finally
        {
            bitmap.dispose();
        }
    }

    @Override
    final void writeHeaderEntries(PdfOutput output) throws Exception
    {
        output.writeEntry("/Type", "/XObject");
        output.writeEntry("/Subtype", "/Image");
        output.writeIntEntry("/Width", width);
        output.writeIntEntry("/Height", height);
        // components is 1, 3 or 4 from the JPEG frame, or 3 or 4 from the sample path.
        output.writeEntry("/ColorSpace", colorSpaceName(components));
        output.writeIntEntry("/BitsPerComponent", 8);
        if (inverted)
        {
            // Each "1 0" pair flips one of the four CMYK channels, undoing the stored inversion.
            output.writeEntry("/Decode", "[1 0 1 0 1 0 1 0]");
        }
        if (jpeg)
        {
            output.writeEntry("/Filter", "/DCTDecode");
        }
        if (softMask != null)
        {
            // The mask is named here by its label and written as its own object in visitChildren.
            output.writeEntry("/SMask", softMask.getLabel());
        }
    }

    private static String colorSpaceName(int components)
    {
        switch (components)
        {
            case 1:
                return "/DeviceGray";
            case 4:
                return "/DeviceCMYK";
            default:
                return "/DeviceRGB";
        }
    }

    /**
     * A JPEG keeps its own compression; decoded samples take the document's.
     */
    @Override
    final StreamFilter createFilter() throws Exception
    {
        return jpeg ? null : super.createFilter();
    }

    @Override
    protected final void visitChildren(PdfOutput output) throws Exception
    {
        // A mask exists only when beforeWrite took the sample path and found a translucent pixel.
        super.visitChildren(output);
        if (softMask != null)
        {
            softMask.writeTo(output);
        }
    }

    /**
     * The alpha channel of a picture, as the gray image its /SMask names.
     */
    private static final class SoftMask extends ContentStream
    {
        SoftMask(DocumentContext context, int width, int height, byte[] alpha) throws Exception
        {
            super(context);
            this.width = width;
            this.height = height;
            // One gray byte per pixel, row by row, in the order the alpha plane was filled.
            write(alpha);
        }

        @Override
        final void writeHeaderEntries(PdfOutput output) throws Exception
        {
            output.writeEntry("/Type", "/XObject");
            output.writeEntry("/Subtype", "/Image");
            output.writeIntEntry("/Width", width);
            output.writeIntEntry("/Height", height);
            output.writeEntry("/ColorSpace", "/DeviceGray");
            output.writeIntEntry("/BitsPerComponent", 8);
        }

        private final int width;
        private final int height;
    }

    private final String resourceName;
    private final byte[] imageData;
    private final ImageCrop crop;
    /**
     * These are set in beforeWrite and stay zero or false until then.
     */
    private int width;
    private int height;
    private int components;
    private boolean jpeg;
    private boolean inverted;
    private SoftMask softMask;
}

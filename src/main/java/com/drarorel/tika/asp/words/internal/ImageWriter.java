/*
 * Base for writers that send a Bitmap to an output stream. Subclasses supply writeHeader,
 * writeImage and finish, and write adapts an InputSource into a stream for writeImage.
 * convertImage prepares the pixels first, choosing by imageType among monochrome conversion,
 * thresholding and ARGB conversion. Each path that converts to monochrome ends in invertImage.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageWriter implements Closeable {
    protected int width;
    protected int height;
    protected byte filterType;

    /**
     * Wraps the InputSource in a SourceOutputStream and hands it to writeImage along with the
     * bitmap, binarization method, image type and quality.
     */
    public final void write(Bitmap bitmap, InputSource macro, int binarizationMethod,
                            int imageType, byte imageQuality, boolean skipAlphaChannel) throws Exception {
        writeImage(bitmap, new SourceOutputStream(macro), binarizationMethod, imageType,
                imageQuality, true);
    }

    public abstract void writeImage(Bitmap bitmap, OutputStream result, int binarizationMethod,
                                int imageType, byte imageQuality, boolean skipAlphaChannel) throws Exception;

    public abstract void writeHeader(Bitmap bitmap) throws Exception;

    public abstract void finish() throws Exception;

    /**
     * Does nothing, so closing a writer frees nothing unless a subclass overrides close.
     */
    @Override
    public void close() throws IOException {
    }

    /**
     * Returns the same Bitmap, possibly converted in place, or a new one; imageType values other
     * than 2, 3, 4 and 6 leave it untouched.
     */
    protected final Bitmap convertImage(Bitmap bitmap, int imageType, int binarizationMethod,
                                        byte imageQuality) throws Exception {
        switch (imageType) {
            case 2:
                // Type 12 is BufferedImage.TYPE_BYTE_BINARY, and an image already in that form is
                // returned without being inverted.
                if (bitmap.getImage().getType() != 12) {
                    bitmap.convertToMonochromeTiff();
                    bitmap = invertImage(bitmap);
                }
                break;
            case 3:
            case 4:
                // Here imageQuality serves as the threshold, and the binarized result is always
                // inverted.
                bitmap = invertImage(binarize(binarizationMethod, bitmap,
                        imageQuality));
                break;

            case 6:
                Bitmap temp = bitmap;

                // Matches INT_ARGB, INT_ARGB_PRE, 4BYTE_ABGR and 4BYTE_ABGR_PRE images,
                // custom-type images with more than three bands, and any single-band image. An
                // INT_RGB image, for example, passes through unchanged.
                if ((temp.getImage().getType() == 2 ||
                        temp.getImage().getType() == 6 ||
                        temp.getImage().getType() == 3 ||
                        temp.getImage().getType() == 7)
                        || (temp.getImage().getType() == 0 &&
                        temp.getImage().getSampleModel().getNumBands() > 3)
                        || temp.getImage().getSampleModel().getNumBands() == 1) {
                    bitmap.convertToArgb();
                    break;
                }
        }
        return bitmap;
    }

    /**
     * Wraps the same raster in a one-bit image whose index 0 is white and index 1 is black, then
     * flips every bit, so the source image's pixels change too. The raster must be byte-backed and
     * fit a one-bit model, otherwise the constructor or the DataBufferByte cast throws.
     */
    private static Bitmap invertImage(Bitmap bitmap) {
        byte[] r = new byte[]{(byte)255, (byte)0};
        byte[] g = r;
        byte[] b = r;
        IndexColorModel cm = new IndexColorModel(1, 2, r, g, b);
        BufferedImage invertedImage = new BufferedImage(cm, 
        bitmap.getImage().getRaster(), false, null);
        DataBufferByte dataBuffer = (DataBufferByte)invertedImage.getRaster().getDataBuffer();
                byte[] imageData = dataBuffer.getData();
        
        for (int i = 0; i != imageData.length; ++i) {
            // XOR with -1 flips all eight bits, so 0b10110000 becomes 0b01001111; padding bits at
            // row ends flip as well.
            imageData[i] ^= -1;
        }

        return new Bitmap(invertedImage);
    }

    /**
     * Method 0 ignores the threshold, method 1 thresholds a greyed copy, and any other value
     * throws IllegalArgumentException.
     */
    private static Bitmap binarize(int binarizationMethod, Bitmap bitmap, byte threshold) {
        switch (binarizationMethod) {
            case 0:
                if (bitmap.getImage().getType() != 12) {
                    bitmap.convertToMonochromeTiff();
                }
                break;
            case 1:
                BufferedImage binarized = bitmap.getImage();
                binarized = binarizeImage(binarized, threshold);
                bitmap = new Bitmap(binarized);
                break;

            default:
                throw new IllegalArgumentException("Parameter name: binarizationMethod");
        }
        return bitmap;
    }

    private static BufferedImage binarizeImage(BufferedImage image, byte threshold) {
        // The grey filter runs on an RGB or ARGB image and gives the one-byte-per-pixel greys the
        // threshold filter reads.
        BufferedImage temp = toArgbImage(image);
        BufferedImage binarizedImage = ImageUtilities.getInstance().filter(temp);
                 DefaultTable binFilter;
        (binFilter = new DefaultTable()).setThreshold(threshold);
        binarizedImage = binFilter.thresholdImage(binarizedImage);
        return binarizedImage;
    }

    private static BufferedImage toArgbImage(BufferedImage image) {
        // Types 1 and 2 are TYPE_INT_RGB and TYPE_INT_ARGB and are returned as the same instance;
        // any other type is redrawn onto a new TYPE_INT_ARGB image of the same size.
        if (image.getType() != 2 && image.getType() != 1) {
            BufferedImage temp = new BufferedImage(image.getWidth(), image.getHeight(), 2);
            Graphics2D g = temp.createGraphics();

            try {
                g.drawImage(image, 0, 0, null);
            } finally {
                if (g != null) {
                    g.dispose();
                }

            }

            return temp;
        } else {
            return image;
        }
    }
}

/*
 * Checks, decodes and encodes raster images through javax.imageio, using the format keys of
 * FORMATS. Each key is turned into an ImageIO format name by ImageTypes.toExtension.
 * checkLibraries confirms that plug-ins are installed. read decodes any format a reader knows.
 * write rejects unknown keys and flattens transparency for formats without alpha before encoding
 * to a byte array.
 */
package com.drarorel.tika.asp.words.internal;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Reads and writes raster images through the platform's image I/O plug-ins (javax.imageio), for
 * the formats of ImageTypes: 5 JPEG, 6 PNG, 7 BMP, 8 TIFF and 9 GIF.
 */
public final class ExternalImageLib {
    private ExternalImageLib() {
    }

    /** The formats this class writes, by ImageTypes key. */
    private static final int[] FORMATS = { 5, 6, 7, 8, 9 };

    /**
     * Checks that a reader and a writer are installed for every supported format; throws
     * IllegalStateException naming the formats that have none.
     */
    public static void checkLibraries() {
        // All missing formats are collected so that one exception reports every gap, not only the
        // first.
        ArrayList<String> missing = new ArrayList<String>();
        for (int format : FORMATS) {
            // The file extension doubles as the ImageIO format name for both the reader and the
            // writer lookup.
            String name = ImageTypes.toExtension(format);
            if (!ImageIO.getImageReadersByFormatName(name).hasNext()
                    || !ImageIO.getImageWritersByFormatName(name).hasNext())
                missing.add(name);
        }
        if (!missing.isEmpty())
            throw new IllegalStateException("No image library for: " + String.join(", ", missing) + ".");
    }

    /**
     * Decodes an encoded image; throws IllegalArgumentException when no installed reader knows
     * its format.
     */
    public static BufferedImage read(byte[] imageBytes) throws Exception {
        // ImageIO.read returns null rather than throwing when no reader recognises the bytes,
        // which is why null is checked next.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (image == null)
            throw new IllegalArgumentException("The image format is not supported.");
        return image;
    }

    /**
     * Encodes an image in the format with the given ImageTypes key. JPEG and BMP keep no alpha, so
     * a translucent image is first drawn on white. Any other key, or a format with no installed
     * writer, throws IllegalArgumentException.
     */
    public static byte[] write(BufferedImage image, int format) throws Exception {
        // A linear membership test over FORMATS; for example, key 4 matches nothing and is
        // rejected before any encoding.
        boolean supported = false;
        for (int f : FORMATS)
            supported |= f == format;
        if (!supported)
            throw new IllegalArgumentException("Unsupported image format: " + format);

        BufferedImage source = image;
        // Keys 5 (JPEG) and 7 (BMP) with an alpha channel are redrawn into TYPE_INT_RGB; a
        // half-transparent black pixel, for example, comes out mid-grey against the white fill.
        if ((format == 5 || format == 7) && image.getColorModel().hasAlpha()) {
            source = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = source.createGraphics();
            try {
                g.setColor(Color.WHITE);
                // The white fill must come before drawImage so that translucent pixels blend onto
                // white rather than onto the black of a new image.
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.drawImage(image, 0, 0, null);
            } finally {
                // Disposing in finally releases the graphics context even when drawing throws.
                g.dispose();
            }
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer accepts this image and format, and this
        // becomes an exception instead of an empty array.
        if (!ImageIO.write(source, ImageTypes.toExtension(format), output))
            throw new IllegalArgumentException("No image writer for " + ImageTypes.toExtension(format) + ".");
        return output.toByteArray();
    }
}

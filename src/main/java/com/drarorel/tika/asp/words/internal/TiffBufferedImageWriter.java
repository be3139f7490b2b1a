/*
 * Writes a BufferedImage as TIFF. The image is wrapped in a Bitmap carrying the settings'
 * resolutions and handed to a TiffStreamWriter with the compression, height and filter type, which
 * encodes it at once.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;

public final class TiffBufferedImageWriter extends BufferedImageWriterBase {
    @Override
    protected final void writeImage(BufferedImage image, InputSource target, WriteParams.Settings settings) throws Exception {
        ImageWriter writer = new TiffStreamWriter();

        try {
            Bitmap bitmap = new Bitmap(image.getWidth(), image.getHeight(), (float) settings.getXResolution(), (float) settings.getYResolution());
            bitmap.setImage(image);
            // Passing false turns off deferred writing, so the image is encoded during this call.
            writer.writeImage(bitmap, new SourceOutputStream(target), settings.getCompression().intValue(), settings.getHeight().intValue(), settings.getFilterType().byteValue(), false);
        } finally {
            // Closes the writer even when conversion or encoding throws.
            writer.close();
        }

    }
}

/*
 * Encodes a BufferedImage as TIFF by wrapping it in a Bitmap that carries the export DPI. The
 * Bitmap goes to a TiffImageWriter along with the export's compression, predictor and bit depth.
 */
package tika.words.internal;

import java.awt.image.BufferedImage;

public final class TiffFormatWriter
    extends ImageEncoderBase
{
    @Override
    protected final void encodeImage(BufferedImage image, OutputSink output, ExportSettings.Export settings)
        throws Exception
    {
        ImageWriterBase writer = new TiffImageWriter();
        try
        {
            Bitmap bitmap = new Bitmap(image.getWidth(), image.getHeight(), (float) settings.getHorizontalDpi(),
                                       (float) settings.getVerticalDpi());
            bitmap.setImage(image);
            // deferWrite is false, so the TIFF is encoded during this call; the finally block
            // closes the writer even if encoding throws.
            writer.writeImage(bitmap, new OutputStreamAdapter(output), settings.getCompression().intValue(),
                              settings.getPredictor().intValue(), settings.getBitDepth().byteValue(), false);
        }
        finally
        {
            writer.close();
        }
    }
}

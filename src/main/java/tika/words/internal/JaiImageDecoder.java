/*
 * Decodes an image from an OutputSink with JAI's "stream" operation. For CMYK input, it then
 * converts the decoded raster through a CMYK color profile into a new BufferedImage.
 */
package tika.words.internal;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.util.SimpleCMYKColorSpace;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.HashMap;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.util.ImagingListener;

public final class JaiImageDecoder
    extends ImageConverterBase
{
    @Override
    protected final BufferedImage decodeImage(OutputSink output, ConvertSettings.Options options)
        throws Exception
    {
        HashMap<RenderingHints.Key, Object> hints = new HashMap<>();
        hints.put(JAI.KEY_IMAGING_LISTENER, imagingListener);
        RenderingHints renderingHints = new RenderingHints(hints);
        // isCmyk may consume bytes from the sink, so the position is marked before the check and
        // restored after it, letting JAI decode from the same starting byte.
        long mark = output.mark();
        boolean isCmyk = ColorFlags.isCmyk(output);
        output.reset(mark);
        SeekableStream stream = ByteArraySeekableStream.wrapInputStream(new InputStreamAdapter(output), true);
        ParameterBlock params = new ParameterBlock();
        params.add(stream);
        RenderedOp op = JAI.create("stream", params, renderingHints);
        BufferedImage image = op.getAsBufferedImage();
        // Converts only when the data was detected as CMYK and JAI actually produced a
        // SimpleCMYKColorSpace; if RasterConverter returns null, the JAI image is kept.
        if (isCmyk && (Object) image.getColorModel().getColorSpace() instanceof SimpleCMYKColorSpace)
        {
            BufferedImage converted = RasterConverter.convert(image.getRaster(), ColorProfiles.cmykProfile, null, false, false);
            if (converted != null)
            {
                image = converted;
            }
        }
        return image;
    }

    // Swallows JAI decoding errors instead of letting JAI report them
    private static ImagingListener imagingListener = new ImagingListener()
    {
        public final boolean errorOccurred(String message, Throwable thrown, Object where, boolean recoverable)
            throws RuntimeException
        {
            return false;
        }
    };
}

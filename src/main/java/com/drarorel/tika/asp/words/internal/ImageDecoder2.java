/*
 * Decodes an image from an InputSource with the JAI stream operation, and converts JAI CMYK output
 * when the source was sniffed as CMYK.
 */
package com.drarorel.tika.asp.words.internal;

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

public final class ImageDecoder2 extends ImageDecoder3 {
    /**
     * Shared listener registered through the rendering hints on every decode; it answers false to
     * each error JAI reports.
     */
    private static ImagingListener imagingListener = new ImagingListener() {
        public final boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) throws RuntimeException {
            return false;
        }
    };

    @Override
    protected final BufferedImage decode(InputSource source, DecodeOptions.Settings options) throws Exception {
        HashMap map;
        (map = new HashMap()).put(JAI.KEY_IMAGING_LISTENER,
                imagingListener);
        RenderingHints renderingHints = new RenderingHints(map);
        // StreamSniffer.isCmyk reads from the source, so the position is saved and restored,
        // letting JAI decode from the same starting point.
        long mark = source.position();
        boolean isCmyk = StreamSniffer.isCmyk(source);
        source.setPosition(mark);
        // Wraps the source first as an InputStream and then as a JAI SeekableStream that can seek
        // backwards.
        SeekableStream stream = ByteArraySeekableStream.wrapInputStream(new SourceInputStream(source), true);
        ParameterBlock block = new ParameterBlock();
        block.add(stream);
        RenderedOp op = JAI.create("stream", block, renderingHints);
        BufferedImage asBufferedImage = op.getAsBufferedImage();
        BufferedImage image;
        // Conversion runs only when the sniffer saw CMYK and JAI produced a SimpleCMYKColorSpace
        // image; if ImageConverter returns null, the JAI image is returned as is.
        if (isCmyk && asBufferedImage.getColorModel().getColorSpace() instanceof SimpleCMYKColorSpace && (image = ImageConverter.convert(asBufferedImage.getRaster(), ColorSpaces.CMYK, null, false, false)) != null) {
            asBufferedImage = image;
        }

        return asBufferedImage;
    }
}

/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package javax.media.jai;

import com.sun.media.jai.util.SimpleCMYKColorSpace;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.util.ImagingListener;

/** Runs named image operations. Only "stream", which decodes the image of an InputStream, is known. */
public final class JAI {
    public static final RenderingHints.Key KEY_IMAGING_LISTENER = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImagingListener;
        }
    };

    private JAI() {
    }

    public static RenderedOp create(String operation, ParameterBlock block, RenderingHints hints) {
        if (!"stream".equalsIgnoreCase(operation)) {
            throw new IllegalArgumentException("operation: " + operation);
        }
        try {
            // Decodes at once, while JAI's RenderedOp waits until the image is first rendered, so
            // a decode failure comes from create itself.
            return new RenderedOp(decode((InputStream) block.getObjectParameter(0)));
        } catch (IOException | RuntimeException e) {
            Object listener = hints == null ? null : hints.get(KEY_IMAGING_LISTENER);
            if (listener != null) {
                ((ImagingListener) listener).errorOccurred(e.getMessage(), e, operation, false);
            }
            throw new IllegalArgumentException("stream: the image could not be decoded", e);
        }
    }

    // A reader that cannot give a colour image (a CMYK JPEG, say) may still give its raster: four
    // bands are then taken as CMYK.
    private static BufferedImage decode(InputStream stream) throws IOException {
        try (ImageInputStream input = ImageIO.createImageInputStream(stream)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IOException("no reader knows the image format");
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                try {
                    return reader.read(0);
                } catch (IOException e) {
                    if (!reader.canReadRaster()) {
                        throw e;
                    }
                    Raster raster = reader.readRaster(0, null);
                    if (raster.getNumBands() != 4) {
                        throw e;
                    }
                    ComponentColorModel colorModel = new ComponentColorModel(SimpleCMYKColorSpace.getInstance(), false, false,
                            Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
                    WritableRaster copy = raster.createCompatibleWritableRaster();
                    copy.setRect(raster);
                    return new BufferedImage(colorModel, copy, false, new Hashtable<>());
                }
            } finally {
                reader.dispose();
            }
        }
    }
}

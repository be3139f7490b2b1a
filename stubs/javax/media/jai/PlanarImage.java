/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/** An image held as a RenderedImage. */
public class PlanarImage {
    private final RenderedImage image;

    protected PlanarImage(RenderedImage image) {
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        if (image == null) {
            throw new IllegalArgumentException("image");
        }
        return new PlanarImage(image);
    }

    public BufferedImage getAsBufferedImage() {
        // JAI copies the pixels into a new image; this stub hands back a wrapped BufferedImage
        // itself, so writes to it change the source.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        ColorModel colorModel = image.getColorModel();
        WritableRaster raster = colorModel.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        image.copyData(raster);
        return new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), new Hashtable<>());
    }
}

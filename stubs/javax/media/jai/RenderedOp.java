/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;

/** The image that an operation of JAI.create gives. */
public class RenderedOp extends PlanarImage {
    /**
     * Holds an image that is already decoded; JAI's RenderedOp renders its operation lazily.
     */
    RenderedOp(RenderedImage image) {
        super(image);
    }
}

/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

import javax.media.jai.PlanarImage;

/** Writes an image to the stream that it was made for. */
public interface ImageEncoder {
    /**
     * JAI's interface encodes a RenderedImage; this one takes a PlanarImage, which here is not a
     * RenderedImage.
     */
    void encode(PlanarImage image) throws IOException;
}

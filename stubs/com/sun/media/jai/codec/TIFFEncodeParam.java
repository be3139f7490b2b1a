/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

/** How a TIFF is written: the TIFF compression code, extra tags, and the pages after the first. */
public class TIFFEncodeParam implements ImageEncodeParam {
    private int compression = 1;
    private TIFFField[] extraFields;
    private Iterator extraImages;

    public int getCompression() {
        return compression;
    }

    /**
     * JAI rejects an unknown compression code here; this stub stores any value, and a bad one
     * fails only when ImageCodec writes.
     */
    public void setCompression(int compression) {
        this.compression = compression;
    }

    public TIFFField[] getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(TIFFField[] extraFields) {
        this.extraFields = extraFields;
    }

    public Iterator getExtraImages() {
        return extraImages;
    }

    public void setExtraImages(Iterator extraImages) {
        this.extraImages = extraImages;
    }
}

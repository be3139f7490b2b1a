package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.StreamUtil;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Represents information about a page.
 */
public class PageInfo {
    /**
     * Creates instance of PageInfo class.
     */
    PageInfo(CommentBalloonLayout page) throws Exception {
        // Here orientation comes from the section's page setup and is not derived from width and
        // height.
        this.packedSize = PackedPoint.pack(page.getRight(), page.getBottom());
        this.paperTray = ((ParagraphEntity) page.source).getPaperTray();
        this.landscape = !((ParagraphEntity) page.source).isPortrait();
    }

    /**
     * Creates instance of PageInfo class.
     */
    PageInfo(long packedSize, int paperTray) {
        // Without a page setup, orientation is inferred from the packed size. Width 842 by height
        // 595 points gives landscape. A square page gives portrait, because the test is strictly
        // greater.
        this.packedSize = packedSize;
        this.paperTray = paperTray;
        // the width is stored in the low 32 bits of the packed size
        this.landscape = Float.intBitsToFloat((int) packedSize) > PackedPoint.getY(packedSize);
    }

    /**
     * Returns the size of the page as Size object in pixels of desired resolution.
     */
    public Dimension getSizeInPixels(float scale, float dpi) {
        // Uses the same resolution on both axes.
        return StreamUtil.toDimension(this.toPixels(scale, dpi, dpi));
    }

    /**
     * Returns packed size of the page in pixels.
     */
    private long toPixels(float scale, float horizontalResolution, float verticalResolution) {
        return NodeUtils.toPixels(this.packedSize, scale, horizontalResolution, verticalResolution);
    }

    /**
     * Returns the size of the page in pixels of the desired horizontal and vertical resolution.
     */
    public Dimension getSizeInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return StreamUtil.toDimension(this.toPixels(scale, horizontalDpi, verticalDpi));
    }

    /**
     * Gets the paper size.
     */
    public int getPaperSize() {
        // The width is unpacked from the low 32 bits, as in getWidthInPoints. Both sides are
        // converted before being matched to a paper size together with the orientation flag.
        return StyleUtils.paperSizeFrom(NodeUtils.convertPoints(Float.intBitsToFloat((int) this.packedSize)), NodeUtils.convertPoints(PackedPoint.getY(this.packedSize)), this.landscape);
    }

    /**
     * Returns the width of the page, in points.
     */
    public float getWidthInPoints() {
        // The low 32 bits hold the width as raw float bits.
        return Float.intBitsToFloat((int) this.packedSize);
    }

    /**
     * Returns the height of the page, in points.
     */
    public float getHeightInPoints() {
        return PackedPoint.getY(this.packedSize);
    }

    /**
     * Returns packed size of the page in points.
     */
    final long getPackedSize() {
        return this.packedSize;
    }

    /**
     * Returns the size of the page in points.
     */
    public Point2D.Float getSizeInPoints() {
        return PackedPoint.toPoint(this.packedSize);
    }

    /**
     * Width and height share this one long. Read it only through the accessors above.
     */
    private long packedSize = 0L;

    /**
     * Tray index for the current section.
     */
    private int paperTray;

    public int getPaperTray() {
        return paperTray;
    }

    /**
     * Returns true if the page is landscaped. Otherwise, false is returned.
     */
    private boolean landscape;

    public boolean getLandscape() {
        return landscape;
    }

}

/*
 * A composite node for one page that stores its size as a packed float pair, along with its tray
 * and orientation, all fixed at construction. Visitors get visitSection and leaveSection around
 * the walk of the children, and copy makes a deep copy.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The drawing tree of one page: the root canvas the renderers walk, with the page size in points
 * and the paper tray and orientation the page is printed with.
 */
public class PageCanvas extends CompositeNode2 {
    /**
     * A page of the given width and height in points, fed from the default tray. A page is
     * portrait unless it is wider than high.
     */
    public PageCanvas(float width, float height) {
        // A square page counts as portrait, since the test is width <= height; e.g. 612 by 792 is
        // portrait and 792 by 612 is landscape, both from tray 0.
        this(PackedPoint.pack(width, height), 0, width <= height);
    }

    /**
     * A page of the packed size (width in the low, height in the high 32 bits as float bits).
     */
    public PageCanvas(long size, int paperTray, boolean portrait) {
        this.size = size;
        this.paperTray = paperTray;
        // The orientation is taken as given and is not checked against the size.
        this.portrait = portrait;
    }

    /**
     * The visitor sees the page before and after its content.
     */
    @Override
    public void accept(ImageUtil visitor) throws Exception {
        // The section calls bracket the children's visits, so a visitor can set up page state
        // before the content and finish it after.
        visitor.visitSection(this);
        super.accept(visitor);
        visitor.leaveSection(this);
    }

    /**
     * A copy of the page with copies of its content.
     */
    @Override
    public Drawable copy() {
        return deepCopy(true);
    }

    /**
     * The page size in points, packed as a float pair (width low, height high).
     */
    public final long getSize() {
        return this.size;
    }

    public final float getWidth() {
        // Width from the low 32 bits; the height below comes from the high 32 bits.
        return PackedPoint.getX(this.size);
    }

    public final float getHeight() {
        return PackedPoint.getY(this.size);
    }

    /**
     * The printer tray the page is taken from, 0 for the default tray.
     */
    public final int getPaperTray() {
        return this.paperTray;
    }

    public final boolean isPortrait() {
        return this.portrait;
    }

    private final long size;

    private final int paperTray;

    private final boolean portrait;
}

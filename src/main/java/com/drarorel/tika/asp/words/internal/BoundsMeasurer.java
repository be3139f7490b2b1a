/*
 * Computes the bounding rectangle of a path, a subpath or a single segment by acting as the
 * visitor that those objects drive through accept. Each line or curve reports its own box, which
 * is padded and merged into a running result, and a closed subpath also merges the box that spans
 * its end and start points. Every static entry point creates a fresh measurer, so no state carries
 * between calls.
 */
package com.drarorel.tika.asp.words.internal;

public final class BoundsMeasurer implements ResultVisitor {
    public static RectF measure(Path sc) throws Exception {
        float f = 0.0F;
        Path sc1 = sc;
        return measureInternal(sc, f, false);
    }

    public static RectF measureWithPadding(Path sc, float f) throws Exception {
        return measureInternal(sc, f, false);
    }

    /**
     * With clamping, an axis of zero extent gets no padding: a vertical line from (5,0) to (5,10)
     * with padding 2 is inflated by 0 horizontally and 2 vertically.
     */
    public static RectF measureWithClampedPadding(Path sc, float f) throws Exception {
        return measureInternal(sc, f, true);
    }

    private static RectF measureInternal(Path sc, float padding, boolean clampPadding) throws Exception {
        BoundsMeasurer sa;
        (sa = new BoundsMeasurer()).padding = padding;
        sa.clampPadding = clampPadding;
        sc.accept(sa);
        return sa.result;
    }

    /**
     * Uses the field defaults: zero padding and no clamping.
     */
    public static RectF measureSubpath(Subpath s) throws Exception {
        BoundsMeasurer sa = new BoundsMeasurer();
        s.accept(sa);
        return sa.result;
    }

    public static RectF measureSegment(PathSegment s) throws Exception {
        BoundsMeasurer sa = new BoundsMeasurer();
        s.accept(sa);
        return sa.result;
    }

    @Override
    public final void visitSubpath(Subpath s) {
    }

    @Override
    public final void visitSubpathEnd(Subpath s) {
        if (s.isClosed()) {
            Subpath s1 = s;
            // getEndpoint yields 0 for an empty subpath, so this check keeps that value out of the
            // bounds.
            if (s.getSegments().size() > 0) {
                this.mergeBounds(NodeUtils.boundsOfPoints(new long[]{s.getEndPosition(), s.getStartPosition()}));
            }
        }
    }

    @Override
    public final void visitLine(LinePath s) {
        this.mergeBounds(NodeUtils.getBounds(s.getValues().toArray()));
    }

    @Override
    public final void visitCurve(CurveSegment su) {
        this.mergeBounds(new CurveBuilder().getBounds(su));
    }

    /**
     * The first box is stored as it is; after that an EMPTY result is replaced outright and an
     * incoming EMPTY box is ignored, so only non-empty boxes are unioned.
     */
    private void mergeBounds(RectF k) {
        RectF adjusted = this.applyPadding(k);
        if (this.hasResult) {
            if (RectF.areEqual(result, RectF.EMPTY)) {
                this.result = adjusted;
                return;
            }
            if (!RectF.areEqual(adjusted, RectF.EMPTY)) {
                this.result = RectF.union(result, adjusted);
                return;
            }
            return;
        } else {
            this.result = adjusted;
            this.hasResult = true;
        }
    }

    private RectF applyPadding(RectF k) {
        float padX = this.padding;
        float padY = this.padding;
        if (this.clampPadding) {
            padX = k.getWidth() == 0.0F ? 0.0F : padX;
            padY = k.getHeight() == 0.0F ? 0.0F : padY;
        }
        return RectF.inflate(k, padX, padY);
    }

    private float padding;
    private boolean clampPadding;
    private boolean hasResult;
    private RectF result = RectF.EMPTY;
}

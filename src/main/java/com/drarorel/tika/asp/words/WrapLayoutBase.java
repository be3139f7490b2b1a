/*
 * Moves a floating shape's polygon so that it stops overlapping the bounds of other shapes.
 * adjustForWrap builds a layout through createLayout, which picks the paragraph or column variant
 * from the container settings. Its constructor collects the obstacle rectangles from the context's
 * sources, and initBounds then computes the start and end bounds. computeWrapped runs repeatedly,
 * each call trying past the obstacles' right edge, then before their left edge, then forward and
 * then backward, until a call reports success; the polygon is then translated by the resulting
 * offset. Positions travel as longs that pack x in the low 32 bits and y in the high 32 bits.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.ref.RefBoolean;

import java.util.ArrayList;

/**
 * Base type for the adjustment layout.
 */
abstract class WrapLayoutBase
{
    static Polygon adjustForWrap(ColumnSource context, Polygon pp) throws Exception {
        pp.isRectangle();
        Rect fullRange = pp.getBounds();
        // Polygons with a negative bounds size are returned unchanged, and so are zero-height ones
        // when the context is a FloatingLayout.
        if (fullRange.getWidth() < 0 || fullRange.getHeight() < 0) {
            return pp;
        }
        if (fullRange.getHeight() == 0 && context instanceof FloatingLayout) {
            return pp;
        }

        // createLayout also fills the start and end bounds, which fitsRange, fitsWithMargin and
        // hasEndBounds read.
        WrapLayoutBase layout = createLayout(context, fullRange);
        boolean done = false;
        long pos = pp.getOrigin();
        RefBoolean success;
        // Each pass gets a fresh flag, and the loop ends only when computeWrapped sets it, either
        // because the range no longer meets an obstacle or because every move failed.
        do {
            success = new RefBoolean(done);
            pos = layout.computeWrapped(pos, success);
        } while (!(done = success.get()));
        if (NodeUtils.isSamePoint(pos, pp.getOrigin())) {
            return pp;
        }
        // The low and high halves of pos become the new left and top, so the polygon shifts by
        // their difference from its current left and top; for example, pos (150, 40) with left 100
        // and top 40 shifts by (50, 0).
        return pp.translate((int) pos - pp.getLeft(), (int) (pos >> 32) - pp.getTop());
    }

    /**
     * Initializes layout.
     */
    protected WrapLayoutBase(ColumnSource context, Rect fullRange) throws Exception {
        this.context = context;
        this.range = fullRange;

        ArrayList<Rect> obstacleList = new ArrayList<Rect>();
        // Sources that shouldSkip rejects, including null, invalid ones and the context itself,
        // never become obstacles, and bounds with a negative width or height are dropped as well.
        for (ColumnSource candidate : this.context.getSources()) {
            if (shouldSkip(candidate)) {
                continue;
            }
            candidate.isValid();
            Polygon pp = candidate.getShape();
            pp.isRectangle();
            Rect rect = pp.getBounds();
            if (0 <= rect.getWidth() && 0 <= rect.getHeight()) {
                NodeUtils.addRect(obstacleList, rect);
            }
        }
        this.obstacles = obstacleList;
    }

    /**
     * Computes new position based on the specified starting position and context.
     *
     * @param pp The current origin of the shape.
     */
    private long computeWrapped(
        long pp,
        RefBoolean success) {
        // 1. Collect the span of the obstacles intersecting the range.
        IntRange endBounds = collectObstacleBounds(pp);

        // 2. Nothing intersects, so the position stays.
        success.set(!(0 < endBounds.getLength()));
        if (success.get()) {
            return pp;
        }

        // 3. Try the end of the obstacles.
        int x = (int) pp;
        int y = (int) (pp >> 32);
        int x2 = endBounds.getEnd();
        // fitsRange receives the current x and the candidate x2; for example, obstacles spanning
        // 80..200 make the candidate 200.
        if (fitsRange(x, x2)) {
            x = x2;
        } else {
            // 4. Try before the obstacles.
            x2 = adjustTop(pp, endBounds.getStart());
            // adjustTop returns a position whose right edge meets the obstacles' left edge.
            if (fitsWithMargin(x2)) {
                x = x2;
            } else {
                // 5. Reset X axis position.
                x = getRange().getLeft();

                // 6. Try to move forward.
                x2 = findFreeStart(y);
                // From here on y changes instead of x: the subclass searches yield a new y, which
                // the matching subclass check must accept, with x already reset to the range's
                // left edge.
                if (canPlaceHorizontally(y, x2)) {
                    y = x2;
                } else {
                    // 7. Try to move backward.
                    x2 = findFreeEnd(y);
                    if (canPlaceVertically(y, x2)) {
                        y = x2;
                    } else {
                        // 8. Give up.
                        success.set(true);
                    }
                }
            }
        }

        // After giving up, the subclass's fallbackPosition decides the final point and the loop in
        // adjustForWrap stops; otherwise the new point is packed and the loop tests it again.
        return success.get() ? fallbackPosition(pp) : NodeUtils.packPoint(x, y);
    }

    /**
     * Creates an appropriate specialized layout instance.
     */
    private static WrapLayoutBase createLayout(ColumnSource context, Rect fullRange) throws Exception {
        // The layout is unusable until initBounds runs, because startBounds starts out null and
        // fitsRange and fitsWithMargin dereference it.
        WrapLayoutBase layout = context.getContainer().getSettings().isParagraphWrapMode() ?
            new ParagraphWrapLayout(context, fullRange) :
            new ColumnWrapLayout(context, fullRange);
        layout.initBounds();
        return layout;
    }

    /**
     * Computes the bounds the start position is checked against.
     */
    protected IntRange computeStartBounds(ParagraphEntity paragraph) throws Exception {
        return context.getDefaultBounds();
    }

    /**
     * Computes the bounds the moved position is checked against.
     *
     * @return The bounds, or null when there is no limit.
     */
    protected abstract IntRange computeEndBounds(ParagraphEntity paragraph) throws Exception;

    private void initBounds() throws Exception {
        // Both bounds come from the context's start entity taken as a section, and
        // computeEndBounds may return null to mean no limit.
        ParagraphEntity paragraph = context.getStart().asSection();
        startBounds = computeStartBounds(paragraph);
        endBounds = computeEndBounds(paragraph);
    }

    private boolean fitsRange(int x1, int x) {
        if (x1 < range.getLeft()) {
            return false; // The specified location leaves outside margin.
        }

        // The candidate fits when x plus the range width, less the format's right distance, stays
        // within the end of startBounds; for example, 200 + 100 - 10 = 290 fits an end of 300.
        if (x + range.getWidth() - context.getFormat().getDistanceRight() <= startBounds.getEnd()) {
            return true;
        }

        return false;
    }

    private int adjustTop(long pp, int startX1) {
        int left = range.getLeft();
        // If the current x lies right of the range's left edge, the obstacle span is recomputed
        // with the range moved back to that edge at the same y, and that span's start replaces
        // startX1.
        if (left < (int) pp) {
            startX1 = collectObstacleBounds(NodeUtils.packPoint(range.getLeft(), (int) (pp >> 32))).getStart();
        }

        // For example, a span start of 80 with width 100 gives -20.
        int x = startX1 - range.getWidth();
        range.getLeft();
        return x;
    }

    /**
     * Span of the obstacles that intersect the range placed at the given position.
     */
    private IntRange collectObstacleBounds(long pp) {
        Rect testRange = new Rect((int) pp, (int) (pp >> 32), range.getWidth(), range.getHeight());

        // The start begins at the test rectangle's right and the end at its left, and each
        // intersecting obstacle pulls the start down to its left edge and pushes the end up to its
        // right edge, so with no hit the span runs backwards from x plus width to x.
        int x = testRange.getRight();
        int x2 = (int) pp;
        for (Rect obstacle : obstacles) {
            if (testRange.intersectsWith(obstacle)) {
                x = Math.min(x, obstacle.getLeft());
                x2 = Math.max(x2, obstacle.getRight());
            }
        }
        return new IntRange(x, x2);
    }

    /**
     * Tells that the range fits if we check against margin.
     */
    protected boolean fitsWithMargin(int x) {
        // The position fits when x plus the format's left distance reaches the start of
        // startBounds; for example, a start of 0 accepts -20 with a left distance of 20.
        if (startBounds.getStart() <= x + context.getFormat().getDistanceLeft()) {
            return true;
        }
        return false;
    }

    protected abstract int findFreeStart(int y);

    protected abstract boolean canPlaceHorizontally(int x, int y);

    protected abstract int findFreeEnd(int y);

    protected abstract boolean canPlaceVertically(int x, int y);

    protected abstract long fallbackPosition(long pp);

    /**
     * A true result means the candidate is not used as an obstacle.
     */
    private boolean shouldSkip(ColumnSource other) throws Exception {
        if (other == null) {
            return true;
        }
        if (!other.isValid()) {
            return true;
        }
        return overlaps(this.context, other);
    }

    private static boolean overlaps(ColumnSource current, ColumnSource other) throws Exception {
        current.recalc();
        other.recalc();

        current.getContainer();
        other.getContainer();

        if (current == other) {
            return true; // Simply exclude self.
        }

        // The current shape's findAncestor(1024) result is checked first and the other's second;
        // only when neither has one does mutual overlap permission decide.
        StoryEntity story1 = (StoryEntity) current.getStart().findAncestor(1024);
        if (story1 != null) {
            return overlapsWrapped(current, story1, other);
        }

        // The arguments are swapped here, so blocksWrap judges the other shape as the one
        // positioned first against the current one.
        StoryEntity story2 = (StoryEntity) other.getStart().findAncestor(1024);
        if (story2 != null) {
            return blocksWrap(other, current);
        }

        if (current.getFormat().getAllowOverlap() && other.getFormat().getAllowOverlap()) {
            return true; // Allow to ignore positions.
        }

        return false;
    }

    private static boolean overlapsWrapped(ColumnSource dw, StoryEntity start1, ColumnSource ref) {
        dw.getStart().findAncestor(1024);

        StoryEntity start2 = (StoryEntity) ref.getStart().findAncestor(1024);
        // Shapes under the same ancestor are skipped only when both allow overlap; a different
        // non-null ancestor always skips, and a missing one falls through to blocksWrap.
        if (start2 == start1) {
            if (dw.getFormat().getAllowOverlap() && ref.getFormat().getAllowOverlap()) {
                return true; // Allow to ignore positions.
            }
            return false;
        }

        if (start2 != null) {
            return true;
        }

        return blocksWrap(dw, ref);
    }

    private static boolean blocksWrap(ColumnSource dw, ColumnSource ref) {
        dw.getStart().findAncestor(1024);
        ref.getStart().findAncestor(1024);

        // The reference stays an obstacle only when dw is positioned first, the reference
        // disallows overlap, and isWrapTight is false for it; every other case skips it.
        if (dw.isPositionedFirst() && !ref.getFormat().getAllowOverlap() && !isWrapTight(ref)) {
            return false;
        }

        return true;
    }

    private static boolean isWrapTight(ColumnSource child) {
        child.getStart().findAncestor(1024);

        // True for any shape type other than 25604 that also has format vertical offset 2.
        return child.getShapeType() != 25604 &&
            child.getFormat().getVerticalOffset() == 2;
    }

    /**
     * The vertical offset of the context's format; the subclasses switch on it.
     */
    protected final int getVerticalOffset() {
        return context.getFormat().getVerticalOffset();
    }

    protected final boolean hasEndBounds() {
        return endBounds != null;
    }

    protected final ColumnSource getContext() {
        return context;
    }
    private ColumnSource context;

    protected final Rect getRange() {
        return range;
    }
    private Rect range;

    protected final int getRangeStart() {
        return range.getWidth();
    }

    protected final int getRangeWidth() {
        return range.getHeight();
    }

    protected final Iterable<Rect> getObstacles() {
        return obstacles;
    }
    private Iterable<Rect> obstacles;

    /**
     * End bounds computed when the layout is created.
     */
    protected final IntRange getEndBounds() {
        return endBounds;
    }
    /**
     * Both bounds stay null until initBounds runs; startBounds is read by fitsRange and
     * fitsWithMargin, and endBounds by the subclasses, where null means no limit.
     */
    private IntRange startBounds;
    private IntRange endBounds;
}

/*
 * Supplies the paragraph-wrap rules that WrapLayoutBase uses when the container settings are in
 * paragraph-wrap mode. Start and end bounds are computed once from the starting paragraph.
 * Non-nested shape type 25604 takes the paragraph's current range as its start bounds, and shape
 * types 21595 and 25604 are the only ones that can get end bounds. The forward and backward
 * searches share computeBoundsAt, which looks at the obstacles overlapping a band from a given y
 * to y plus getRangeWidth(). Their results are checked against the end bounds, and
 * fallbackPosition returns the range's original location.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;

/**
 * Layout for floating element when paragraphs can wrap around it.
 */
final class ParagraphWrapLayout extends WrapLayoutBase
{
    /**
     * Initializes layout.
     */
    ParagraphWrapLayout(ColumnSource context, Rect fullRange) throws Exception {
        super(context, fullRange);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final IntRange computeStartBounds(ParagraphEntity paragraph) throws Exception {
        // Default start bounds apply to nested elements and to every shape type other than 25604.
        if (getContext().getShapeType() != 25604 || getContext().isNested()) {
            return super.computeStartBounds(paragraph);
        }

        return IntRange.fromCurrentRange(paragraph);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final IntRange computeEndBounds(ParagraphEntity paragraph) throws Exception {
        // No constraint for nested element.
        if (getContext().isNested()) {
            return null;
        }

        switch (getContext().getShapeType()) {
            case 21595:
                // Kind 21595 is limited only when anchored, and then according to the vertical offset.
                if (!getContext().isAnchored()) {
                    return null;
                }
                switch (getVerticalOffset()) {
                    case 0: {
                        // Offset 0 copies the start and end of the context's trailing range into a
                        // new IntRange.
                        IntRange trailing = getContext().getTrailingRange();
                        return new IntRange(trailing.getStart(), trailing.getEnd());
                    }
                    case 1:
                        return IntRange.fromStartOfStory(paragraph);
                    case 2:
                        // Offset 2 limits from 0 up to the paragraph's end offset.
                        return new IntRange(0, paragraph.getEndOffset(false));
                    default:
                        return null;
                }
            case 25604:
                // Vertical offset 1 is limited from the story start even when not anchored.
                if (getVerticalOffset() == 1) {
                    return IntRange.fromStartOfStory(paragraph);
                }

                if (!getContext().isAnchored()) {
                    return null;
                }

                boolean isNotStrictlyContained = getVerticalOffset() == 3 || getVerticalOffset() == 2;

                FloatingShapeProperties floatingProperties = getContext().getFormat();
                boolean isWrapped = FloatingShapeProperties.isWrapTypeWrapping(floatingProperties.getWrapType());

                // Offsets 2 and 3 with a wrapping wrap type stay unlimited. Every other anchored
                // case is limited from the story start.
                if (isNotStrictlyContained && isWrapped) {
                    return null;
                }

                return IntRange.fromStartOfStory(paragraph);
            default:
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final int findFreeStart(int startY) {
        // Returns the smallest bottom among the obstacles overlapping the band, or
        // Integer.MAX_VALUE when none overlaps.
        IntRange bounds = computeBoundsAt(startY);
        return bounds.getEnd();
    }

    private IntRange computeBoundsAt(int startY) {
        int minY = Integer.MIN_VALUE;
        int maxY = Integer.MAX_VALUE;
        // An obstacle counts when it overlaps the band, and the result spans from the largest such
        // top to the smallest such bottom; for example, band 100..150 and obstacle 120..180 give
        // 120..180, and no overlap gives MIN_VALUE..MAX_VALUE.
        int endY = startY + getRangeWidth();

        for (Rect obstacle : getObstacles()) {
            boolean canFloatAbove = startY < obstacle.getBottom() && obstacle.getTop() < endY;
            if (canFloatAbove) {
                maxY = Math.min(maxY, obstacle.getBottom());
                minY = Math.max(minY, obstacle.getTop());
            }
        }

        return new IntRange(minY, maxY);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final boolean canPlaceHorizontally(int startY, int moved) {
        if (startY < getRange().getTop()) {
            return false; // Moved outside margin.
        }

        if (!hasEndBounds()) {
            return true; // No limit.
        }

        // The moved value plus the range height must stay within the end of the end bounds; for
        // example, 200 + 40 fits an end of 240.
        return moved + getRange().getHeight() <= getEndBounds().getEnd();
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final int findFreeEnd(int startY) {
        hasEndBounds();

        // The band starts at the smaller of the range top and startY.
        IntRange bounds = computeBoundsAt(getRange().getTop() < startY ? getRange().getTop() : startY);
        // The subtraction is done in long and clamped to Integer.MIN_VALUE, so a start of
        // MIN_VALUE from an empty search does not wrap to a large positive int.
        int result = (int) Math.max((long) bounds.getStart() - getRangeWidth(), Integer.MIN_VALUE);
        getRange().getTop();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final boolean canPlaceVertically(int startY, int moved) {
        if (!hasEndBounds()) {
            return false;
        }

        // Without end bounds, backward moves are refused; with them, the moved value must reach at
        // least their start.
        return moved >= getEndBounds().getStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final long fallbackPosition(long pos) {
        // Ignores pos and returns the range's original location.
        return getRange().getLocation();
    }
}

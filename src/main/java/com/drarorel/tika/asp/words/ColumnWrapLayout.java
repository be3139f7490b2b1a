/*
 * Supplies the column-wrap rules that WrapLayoutBase uses when the container settings are not in
 * paragraph-wrap mode. createLayout has the base class compute the start and end bounds once.
 * While searching for a free position, the base class then consults fitsWithMargin, findFreeStart
 * with canPlaceHorizontally, and findFreeEnd with canPlaceVertically in that order, and falls back
 * to fallbackPosition when all of them fail. Most decisions branch on the context's shape type,
 * nesting and anchoring, and on the format's vertical offset or alignment. Both free-position
 * searches share computeBoundsAt, which scans the obstacles hit by the range placed at a given
 * vertical position.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Rect;

/**
 * Layout for floating element when columns can wrap around it.
 */
final class ColumnWrapLayout extends WrapLayoutBase
{
    /**
     * Initializes layout.
     */
    ColumnWrapLayout(ColumnSource context, Rect fullRange) throws Exception {
        super(context, fullRange);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final IntRange computeStartBounds(ParagraphEntity paragraph) throws Exception {
        // Only this combination of horizontal offset 2, anchored and not nested replaces the
        // default start bounds.
        boolean noWrapping =
            getContext().getFormat().getHorizontalOffset() == 2 &&
            getContext().isAnchored() &&
            !getContext().isNested();

        if (noWrapping) {
            // Use the inner area of the enclosing container.
            ContainerEntity container = (ContainerEntity) getContext().getStart().findAncestor(2);
            // The bounds run from the container's left edge plus its left margin to its right edge
            // minus its right margin; for example, left 0, margin 72, right 612 and margin 72 give
            // 72..540.
            return new IntRange(container.getLeft() + container.getLeftMargin(), container.getRight() - container.getRightMargin());
        } else {
            return super.computeStartBounds(paragraph);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final IntRange computeEndBounds(ParagraphEntity paragraph) throws Exception {
        IntRange endBounds = null; // null means no limit.

        // Shape type 25604 has its own table of vertical offsets; any other shape type is limited
        // only when it is not nested.
        if (getContext().getShapeType() == 25604) {
            if (getContext().isNested()) {
                // The high 32 bits of the container length are subtracted from both paragraph
                // offsets, so a high half of 100 with offsets 500..700 gives 400..600; vertical
                // offsets above 2 stay unlimited.
                long offset = getContext().getContainer().getLength_Long();

                switch (getVerticalOffset()) {
                    case 0:
                    case 1:
                    case 2:
                        endBounds = new IntRange(
                            paragraph.getStartOffset(false) - (int)(offset >> 32),
                            paragraph.getEndOffset(false) - (int)(offset >> 32));
                        break;
                    default:
                        break;
                }
            } else {
                switch (getVerticalOffset()) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Vertical offsets 0, 1 and 4 to 7 reuse the context's leading range.
                        endBounds = getContext().getLeadingRange();
                        break;
                    case 2:
                        // When anchored, offset 2 is limited to the paragraph's own offsets;
                        // otherwise only a header story gets a limit, and any other story leaves
                        // it null.
                        if (getContext().isAnchored()) {
                            endBounds = new IntRange(paragraph.getStartOffset(false), paragraph.getEndOffset(false));
                            break;
                        }
                        StoryEntity story = (StoryEntity) getContext().getStart().findAncestor(1024);
                        if (story.isHeader()) {
                            // Half the paragraph height plus the owner's non-negative column spacing.
                            endBounds = new IntRange(
                                0,
                                paragraph.getHeight() / 2 +
                                    Math.max(0, ((SectionStory) paragraph.getOwner()).getSectionProps().getColumnSpacing()));
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (!getContext().isNested()) {
            // Nested elements of other shape types stay unlimited, and offset 2 is limited by the
            // trailing range only for shape type 21537.
            switch (getVerticalOffset()) {
                case 0:
                case 1:
                    endBounds = getContext().getLeadingRange();
                    break;
                case 2:
                    if (getContext().getShapeType() == 21537) {
                        endBounds = getContext().getTrailingRange();
                    }
                    break;
                default:
                    break;
            }
        }

        return endBounds;
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final boolean fitsWithMargin(int y) {
        // Placement just before the obstacles is refused for shape type 25604 and for any
        // horizontal alignment other than 3, so computeWrapped goes on to the forward search.
        if (getContext().getShapeType() == 25604) {
            return false;
        }

        if (getContext().getFormat().getHorizontalAlignment() != 3) {
            return false;
        }

        return super.fitsWithMargin(y);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final int findFreeStart(int startY) {
        // Returns the larger of startY and the largest obstacle bottom, capped at startY plus
        // getRangeWidth(); for example, startY 100, getRangeWidth() 50 and an obstacle bottom at
        // 130 give 130, and no hit gives 100.
        IntRange bounds = computeBoundsAt(startY);
        return Math.min(bounds.getEnd(), startY + getRangeWidth());
    }

    private IntRange computeBoundsAt(int top) {
        // The test rectangle sits at the range's left edge and the given top, sized by
        // getRangeStart() and getRangeWidth().
        Rect temp = new Rect(getRange().getLeft(), top, getRangeStart(), getRangeWidth());

        // Each obstacle intersecting the test rectangle raises minLeft to its bottom and lowers
        // minRight to its left, starting from the rectangle's own top and bottom.
        int minLeft = temp.getTop();
        int minRight = temp.getBottom();
        for (Rect obstacle : getObstacles()) {
            if (temp.intersectsWith(obstacle)) {
                minLeft = Math.max(minLeft, obstacle.getBottom());
                minRight = Math.min(minRight, obstacle.getLeft());
            }
        }
        temp.getTop();
        temp.getBottom();

        // The result starts at minRight and ends at minLeft; findFreeStart reads the end and
        // findFreeEnd reads the start.
        return new IntRange(minRight, minLeft);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final boolean canPlaceHorizontally(int startY, int moved) {
        if (startY < getRange().getTop()) {
            return false; // Moved outside margin.
        }

        // Shape type 25604 with format vertical offset 3, and any vertical alignment of 3, never
        // move forward.
        boolean movingContainedFloatIntoColumn = getContext().getShapeType() == 25604 && getContext().getFormat().getVerticalOffset() == 3;
        if (movingContainedFloatIntoColumn) {
            return false;
        }

        if (getContext().getFormat().getVerticalAlignment() == 3) {
            return false;
        }

        if (!hasEndBounds()) {
            return true; // No limit.
        }

        // With end bounds, the moved start plus getRangeWidth() must not pass their end; for
        // example, 300 + 50 fits an end of 350 but not 340.
        return startY + getRangeWidth() <= getEndBounds().getEnd();
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final int findFreeEnd(int startY) {
        // The test uses the smaller of the range top and startY; for example, top 40 and startY
        // 100 test at 40, and the result is the larger of the bounds' start and 40, minus
        // getRangeWidth().
        int testY = getRange().getTop() < startY ? getRange().getTop() : startY;
        IntRange bounds = computeBoundsAt(testY);
        return Math.max(bounds.getStart(), testY) - getRangeWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final boolean canPlaceVertically(int startY, int moved) {
        // Backward moves need a shape type other than 25604 and a vertical alignment of 3, which
        // is the reverse of the alignment rule in canPlaceHorizontally.
        if (getContext().getShapeType() == 25604) {
            return false;
        }

        if (getContext().getFormat().getVerticalAlignment() != 3) {
            return false;
        }

        // Only vertical offsets 0 and 1 with end bounds may move back, and only when the end bounds
        // start at or before startY.
        boolean tightWrap = getVerticalOffset() == 0 || getVerticalOffset() == 1;

        if (!tightWrap || !hasEndBounds()) {
            return false;
        }

        return getEndBounds().getStart() <= startY;
    }

    /**
     * {@inheritDoc}
     */
    @Override protected final long fallbackPosition(long pos) {
        // Keeps the y half of the packed position and resets x to the range's left edge.
        return NodeUtils.packPoint(getRange().getLeft(), (int) (pos >> 32));
    }
}

/*
 * Pairs a target string with the rectangles it still occupies, and removes from those rectangles
 * any area that a hyphen rectangle covers. Each overlapped rectangle is replaced by up to four
 * pieces around the overlap, so the list can grow, shrink or empty as hyphens are subtracted.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.ArrayList;

final class HyphenTarget
{
    HyphenTarget(final String target, final RectF segment)
    {
        this.target = target;
        segments = new ArrayList<RectF>();
        NodeUtils.add(segments, segment);
    }

    /**
     * Segments that touch the hyphen are gathered first and swapped for their pieces after the
     * loop, so the list is not changed while it is iterated; segments clear of the hyphen stay as
     * they are.
     */
    final void subtract(final RectF hyphen)
    {
        ArrayList<RectF> processed = new ArrayList<RectF>();
        ArrayList<RectF> split = new ArrayList<RectF>();
        for (RectF rect : segments)
        {
            RectF[] diff;
            if ((diff = subtractRects(rect, hyphen)) != null)
            {
                NodeUtils.add(processed, rect);
                if (diff.length > 0)
                {
                    java.util.Collections.addAll(split, diff);
                }
            }
        }
        for (RectF rect : processed)
        {
            segments.remove(rect);
        }
        segments.addAll(split);
    }

    /**
     * The parts of rect that lie outside cut: null when the two do not overlap (rect stays whole),
     * otherwise the bands above and below the overlap and the pieces left and right of it, which
     * is empty when cut covers rect.
     */
    private static RectF[] subtractRects(final RectF rect, final RectF cut)
    {
        RectF common = RectF.intersect(rect, cut);
        if (common == null || common.isEmpty())
            return null;
        ArrayList<RectF> parts = new ArrayList<RectF>();
        // Example: rect (0,0)-(10,10) minus cut (4,4)-(6,6) gives top band (0,0)-(10,4), bottom
        // band (0,6)-(10,10), left piece (0,4)-(4,6) and right piece (6,4)-(10,6); the side pieces
        // span only the overlap's height, so no area is counted twice.
        if (common.getTop() > rect.getTop())
            parts.add(RectF.fromLTRB(rect.getLeft(), rect.getTop(), rect.getRight(), common.getTop()));
        if (common.getBottom() < rect.getBottom())
            parts.add(RectF.fromLTRB(rect.getLeft(), common.getBottom(), rect.getRight(), rect.getBottom()));
        if (common.getLeft() > rect.getLeft())
            parts.add(RectF.fromLTRB(rect.getLeft(), common.getTop(), common.getLeft(), common.getBottom()));
        if (common.getRight() < rect.getRight())
            parts.add(RectF.fromLTRB(common.getRight(), common.getTop(), rect.getRight(), common.getBottom()));
        return parts.toArray(new RectF[0]);
    }

    final ArrayList<RectF> getSegments()
    {
        return segments;
    }

    final String getTarget()
    {
        return target;
    }

    private String target;
    private ArrayList<RectF> segments;
}

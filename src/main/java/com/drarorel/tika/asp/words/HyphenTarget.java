package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.ArrayList;

import static com.drarorel.tika.asp.words.Util.subtractRects;

final class HyphenTarget
{
    HyphenTarget(final String target, final RectF segment)
    {
        this.target = target;
        segments = new ArrayList<RectF>();
        NodeUtils.add(segments, segment);
    }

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
                    NodeUtils.add(split, diff);
                }
            }
        }
        for (RectF rect : processed)
        {
            segments.remove(rect);
        }
        NodeUtils.add(segments, split);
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

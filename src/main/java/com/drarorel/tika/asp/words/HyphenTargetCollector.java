/*
 * Walks a canvas tree and gathers a HyphenTarget for each visited paragraph or annotation that has
 * an image, with bounds relative to the canvas passed to collect. collect creates the visitor,
 * lets the canvas accept it and then flattens the targets. Targets are grouped by nesting depth in
 * levels. When a paragraph is visited while no image paragraph is pending, its bounds are cut out
 * of every target at its depth or shallower. A paragraph with an image sets pendingDepth, which
 * stops that cutting until the paragraph at that depth is left.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

import java.util.ArrayList;

final class HyphenTargetCollector extends ImageUtil
{
    private HyphenTargetCollector(final DrawCanvas drawCanvas)
    {
        collector = drawCanvas;
        levels = new ChangeMap<Integer, ArrayList<HyphenTarget>>();
        depth = -1;
        pendingDepth = -1;
    }

    static ArrayList<HyphenTarget> collect(final DrawCanvas drawCanvas) throws Exception
    {
        HyphenTargetCollector visitor = new HyphenTargetCollector(drawCanvas);
        drawCanvas.accept(visitor);
        return visitor.collectResults();
    }

    @Override
    public final void visitParagraph(final DrawCanvas paragraph) throws Exception
    {
        // Depth starts at -1, so the first visited paragraph sits at depth 0.
        depth++;
        super.visitParagraph(paragraph);

        RectF transformedRect = transformSegment(paragraph, collector);
        if (!isPending())
        {
            splitSegments(transformedRect);
        }

        if (paragraph.getImage() == null)
        {
            return;
        }

        // Adding after the cut keeps the paragraph's own bounds from being subtracted from its own
        // target.
        addSegment(paragraph, transformedRect);
        updateDepth();
    }

    @Override
    public final void leaveParagraph(final DrawCanvas paragraph) throws Exception
    {
        // Leaving the paragraph that set pendingDepth ends the pending state, so later paragraphs
        // cut targets again.
        if (depth == pendingDepth)
        {
            pendingDepth = -1;
        }
        depth--;
        super.leaveParagraph(paragraph);
    }

    @Override
    public final void visitAnnotation(final Annotation annotation) throws Exception
    {
        // Annotations add a target one level deeper but never cut existing targets, and depth is
        // restored before returning.
        depth++;
        super.visitAnnotation(annotation);

        if (annotation.getImageUtil() != null)
        {
            addSegment(annotation, transformSegment(annotation, collector));
        }
        depth--;
    }

    private void updateDepth()
    {
        if (!isPending())
        {
            pendingDepth = depth;
        }
    }

    private boolean isPending()
    {
        return pendingDepth >= 0;
    }

    private ArrayList<HyphenTarget> collectResults()
    {
        ArrayList<HyphenTarget> targets = new ArrayList<HyphenTarget>();
        // Reads the last value list first and each list from its end, so lists [a, b] then [c]
        // give c, b, a.
        for (int i = levels.size() - 1; i >= 0; i--)
        {
            ArrayList<HyphenTarget> targetList;
            for (int j = (targetList = levels.getValueList().get(i)).size() - 1; j >= 0; j--)
            {
                NodeUtils.add(targets, targetList.get(j));
            }
        }
        return targets;
    }

    private ArrayList<HyphenTarget> getOrCreateList(final int index)
    {
        // Keyed by the current depth; every caller passes depth as index, so the lookup and the
        // insert use the same key.
        if (levels.containsKey(depth))
        {
            return levels.get(depth);
        }
        ArrayList<HyphenTarget> hyphenTargets = new ArrayList<HyphenTarget>();
        levels.put(index, hyphenTargets);
        return hyphenTargets;
    }

    private void addSegment(final Drawable parent, final RectF segment)
    {
        ArrayList<HyphenTarget> current = getOrCreateList(depth);
        ImageUtil child;
        // The level's list is created before this check, even when the node yields no image.
        if ((child = findChild(parent)) == null)
        {
            return;
        }
        current.add(new HyphenTarget(child.getTarget(), segment));
    }

    private void splitSegments(final RectF segment)
    {
        for (int i = 0; i < levels.size(); i++)
        {
            int level;
            // Only targets at the current depth or shallower are cut; deeper levels stay whole.
            if ((level = levels.getKeyList().get(i)) <= depth)
            {
                for (HyphenTarget target : levels.get(level))
                {
                    target.subtract(segment);
                }
            }
        }
    }

    private static RectF transformSegment(final Drawable fragment, final Drawable parent) throws Exception
    {
        BoundsCalculator2 calculator = new BoundsCalculator2();
        RectF initialBounds = calculator.calculate(fragment);
        long offset = FixedPoint.pack(initialBounds.getX(), initialBounds.getY());
        // Adds the translation of each ancestor canvas below parent; parent's own transform is not
        // applied. Example: a fragment at (5, 5) inside a canvas with tx 10 and ty 20 yields (15,
        // 25), size unchanged.
        for (Drawable current = fragment.getParent(); current != null && current != parent; )
        {
            if (current instanceof DrawCanvas)
            {
                Transform transform;
                if ((transform = ((DrawCanvas) current).getTransform()) != null)
                {
                    // x is read back as the float whose bits are the packed value's low 32 bits,
                    // and y through FixedPoint.getY.
                    offset = FixedPoint.pack(Float.intBitsToFloat((int) offset) +
                                             transform.getTx(), FixedPoint.getY(offset) +
                                             transform.getTy());
                }
            }
            current = current.getParent();
        }
        return new RectF(Float.intBitsToFloat((int) offset), FixedPoint.getY(offset),
                         initialBounds.getWidth(), initialBounds.getHeight());
    }

    private static ImageUtil findChild(final Drawable node)
    {
        if (node instanceof Annotation)
        {
            return ((Annotation) node).getImageUtil();
        }

        if (node instanceof DrawCanvas)
        {
            return ((DrawCanvas) node).getImage();
        }
        return null;
    }

    private DrawCanvas collector;
    private ChangeMap<Integer, ArrayList<HyphenTarget>> levels;
    private int depth;
    /**
     * -1 means no image paragraph is pending; otherwise it holds the depth of the paragraph that
     * set it.
     */
    private int pendingDepth;
}

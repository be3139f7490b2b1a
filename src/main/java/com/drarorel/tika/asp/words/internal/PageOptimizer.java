/*
 * Walks a page's tree depth first and changes it in place, reducing each canvas's children before
 * deciding about the canvas itself, so each decision sees already reduced content. Hidden canvases
 * are removed, as are canvases left with no children, image or tag. Plain group canvases are
 * spliced into their parent, and other composite nodes are only descended into.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Makes the drawing tree of a page smaller before it is written to a fixed-page format: canvases
 * that are not drawn (hidden) or hold nothing are dropped, and a canvas that only groups its
 * children (no transform other than the identity, no clip, no hyperlink and no structure tag) is
 * replaced by its children, which are then already in the parent's coordinates.
 */
public final class PageOptimizer
{
    private PageOptimizer()
    {
    }

    /**
     * Optimizes the page in place and returns it. balanceSingleDoubleByteWidth tells that the
     * text was laid out with single-byte and double-byte characters balanced in width; the glyph
     * runs are left as they are either way, since only canvases are merged here.
     */
    public static PageCanvas optimize(PageCanvas page, boolean balanceSingleDoubleByteWidth)
    {
        optimizeChildren(page);
        return page;
    }

    static void optimizeChildren(CompositeNode2 parent)
    {
        int i = 0;
        // The count is read on every pass because removals and insertions change it.
        while (i < parent.getCount())
        {
            Drawable child = parent.getChild(i);
            if (!(child instanceof DrawCanvas))
            {
                if (child instanceof CompositeNode2)
                    optimizeChildren((CompositeNode2) child);
                i++;
                continue;
            }

            DrawCanvas canvas = (DrawCanvas) child;
            if (!canvas.isVisible())
            {
                // No i++ here, because the next child has moved into slot i.
                parent.removeAt(i);
                continue;
            }

            // Children go first, so a canvas emptied by them counts as empty below and spliced
            // children are already reduced.
            optimizeChildren(canvas);
            boolean plainGroup = canvas.getClip() == null && canvas.getImage() == null && canvas.getTag() == null
                    && (canvas.getTransform() == null || canvas.getTransform().isIdentity());
            // A canvas with no children, no image and no tag is dropped even when it has a clip or
            // a transform.
            if (canvas.getCount() == 0 && canvas.getImage() == null && canvas.getTag() == null)
            {
                parent.removeAt(i);
            }
            else if (plainGroup)
            {
                // The count is read before the removal; the children are then taken from the
                // removed canvas and inserted in order from i.
                int count = canvas.getCount();
                parent.removeAt(i);
                // E.g. a plain canvas at index 2 with three children puts them at 2, 3 and 4, and
                // i moves to 5, past them.
                for (int j = 0; j < count; j++)
                    parent.insertAt(i + j, canvas.getChild(j));
                // The moved children were optimized with the canvas.
                i += count;
            }
            else
            {
                i++;
            }
        }
    }
}

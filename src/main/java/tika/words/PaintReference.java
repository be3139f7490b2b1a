/*
 * Pairs a LayoutNode paint with a flag saying whether it was resolved. Both are set only by the
 * constructor, and nothing here changes them afterwards.
 */
package tika.words;

import tika.words.internal.LayoutNode;

final class PaintReference
{
    PaintReference(LayoutNode paint, boolean resolved)
    {
        this.paint = paint;
        this.resolved = resolved;
    }

    final LayoutNode getPaint()
    {
        return paint;
    }

    final boolean isResolved()
    {
        return resolved;
    }

    private LayoutNode paint;
    private boolean resolved;
}

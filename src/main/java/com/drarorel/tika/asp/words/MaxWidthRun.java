package com.drarorel.tika.asp.words;

/**
 * The note separator: as wide as its container (0 without one), and never above 143.5 points.
 */
final class MaxWidthRun extends AbstractCellLayout
{
    MaxWidthRun()
    {
        super(9244);
    }

    @Override
    final int getWidth() throws Exception
    {
        // The cell width is capped at a fixed maximum.
        return Math.min(this.getContainer() != null ? this.getContainer().getWidth() : 0, com.drarorel.tika.asp.words.internal.NodeUtils.fromPoints(143.5));
    }

    @Override
    final DocumentNode copy() throws Exception
    {
        MaxWidthRun copy = new MaxWidthRun();
        this.copyBaseTo(copy);
        return copy;
    }
}

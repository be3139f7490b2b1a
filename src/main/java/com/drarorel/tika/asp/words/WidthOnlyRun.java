package com.drarorel.tika.asp.words;

/**
 * The continuation separator: as wide as its container (0 without one), with no cap.
 */
final class WidthOnlyRun extends AbstractCellLayout
{
    WidthOnlyRun()
    {
        super(9245);
    }

    @Override
    final int getWidth() throws Exception
    {
        return this.getContainer() != null ? this.getContainer().getWidth() : 0;
    }

    @Override
    final DocumentNode copy() throws Exception
    {
        WidthOnlyRun copy = new WidthOnlyRun();
        this.copyBaseTo(copy);
        return copy;
    }
}

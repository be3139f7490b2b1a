package com.drarorel.tika.asp.words;

/**
 * Width is the preferred cell width, or 0 without a cell format, with no cap.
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
        return this.getCellFormat() != null ? this.getCellFormat().getPreferredWidth() : 0;
    }

    @Override
    final DocumentNode copy() throws Exception
    {
        WidthOnlyRun copy = new WidthOnlyRun();
        this.copyBaseTo(copy);
        return copy;
    }
}

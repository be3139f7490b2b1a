/*
 * Computes where an axis title goes and stores the result through setOffset. The title position
 * code picks the helpers: codes 3 and 2 set x beside the bounds and centre y on the axis, while
 * code 1 and all other codes centre x on the axis. Each edge helper reads the given bounds when
 * isEmpty() holds and the layout data otherwise, then clamps the value.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;

final class AxisTitleLayout extends FixedDocumentWriter
{
    AxisTitleLayout(ChartTitleHolder holder, RenderContext3 context, Rect bounds) { super(holder, context, bounds); }

    @Override
    final void drawContent(Rect bounds, Rect axisBounds) throws Exception
    {
        float x;
        float y;
        switch (getTitlePosition())
        {
        case 3:
            x = alignBottom(bounds);
            y = centerY(axisBounds);
            break;

        case 2:
            x = alignTop(bounds);
            y = centerY(axisBounds);
            break;

        case 1:
            x = centerX(axisBounds);
            y = alignRight(bounds);
            break;

        default:
            x = centerX(axisBounds);
            y = alignLeft(bounds);
            break;
        }

        setOffset(x, y);
    }

    private float centerX(Rect rect) throws Exception
    {
        // With an axis at x 10, width 100 and a title 20 wide, this gives 10 + 50 - 10 = 50, so
        // the middle of the title meets the middle of the axis.
        return rect.getX() + rect.getWidth() / 2.0F - getTitleWidth() / 2.0F;
    }

    private float centerY(Rect rect) throws Exception
    {
        return rect.getY() + rect.getHeight() / 2.0F - getTitleHeight() / 2.0F + getPadding();
    }

    /**
     * Takes the lesser of the chosen x and the limit minus title width and padding, so the title
     * plus its padding stays inside the chart area's horizontal limit.
     */
    private float alignBottom(Rect rect) throws Exception
    {
        float value;
        if (isEmpty())
            value = rect.getRight() + getPadding();
        else
            value = getLayoutData().getRight() - getTitleWidth();

        // The low 32 bits of the packed value hold the horizontal limit as float bits.
        return Math.min(value, Float.intBitsToFloat((int)getChartArea().getPosition()) - getTitleWidth() - getPadding());
    }

    private float alignTop(Rect rect)
            throws Exception
    {
        float value;
        if (isEmpty())
            value = rect.getLeft() - getTitleWidth() - getPadding();
        else
            value = getLayoutData().getX();

        // Clamping at zero keeps the title from starting at a negative coordinate.
        return Math.max(value, 0.0F);
    }

    private float alignRight(Rect rect) throws Exception
    {
        float value;
        if (isEmpty())
            value = rect.getBottom() + getPadding();
        else
            value = getLayoutData().getBottom() - getTitleHeight() + getPadding();

        return Math.min(value, PackedFloatPair.unpackY(getChartArea().getPosition()) - getTitleHeight() + getPadding());
    }

    private float alignLeft(Rect rect)
            throws Exception
    {
        float value;
        if (isEmpty())
            value = rect.getTop() - getTitleHeight() + getPadding();
        else
            value = getLayoutData().getTop() + getPadding();

        return Math.max(value, 0.0F);
    }
}

/*
 * Places a chart title by computing an x,y offset from the plot and available rectangles and
 * passing it to setOffset. getTitlePosition() chooses one axis to center and the other to clamp.
 * Each clamp anchors either to a plot edge, when isTextHidden() is true, or to a getLayoutBounds()
 * edge, and is then limited by the chart size or by 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.RectF;

final class TitleLabelLayout extends ChartTitleLayout
{
	TitleLabelLayout(TitleContainer chart, ChartBuildContext context, RectF layout)
	{
		super(chart, context, layout);
	}

	@Override
	final void layoutContent(RectF plot, RectF available) throws Exception {
		float x;
        float y;
        // Cases 1, 2 and 3 are handled explicitly, and any other value falls back to centered x
        // with clampToBottom. Centering uses available, while clamping uses plot.
        switch (getTitlePosition()) {
            case 1:
                x = centerHorizontally(available);
                y = clampToTop(plot);
                break;
            case 2:
                x = clampToLeft(plot);
                y = centerVertically(available);
                break;
            case 3:
                x = clampToRight(plot);
                y = centerVertically(available);
                break;
            default:
                x = centerHorizontally(available);
                y = clampToBottom(plot);
                break;
        }
        setOffset(x, y);
    }

    private float centerHorizontally(RectF available)
            throws Exception {
        // For example, left 10, width 200 and title width 50 give 10 + 100 - 25 = 85.
        return available.getLeft()
                + (available.getWidth() / 2.0f)
                - (getTitleWidth() / 2.0f);
    }

    private float centerVertically(RectF available)
            throws Exception {
        // The title spacing is added after centering, so y 0, height 100, title height 20 and
        // spacing 5 give 45.
        return (available.getY()
                + (available.getHeight() / 2.0f)
                - (getTitleHeight() / 2.0f))
                + getTitleSpacing();
    }

    private float clampToRight(RectF available)
            throws Exception {
        // The upper bound comes from getSizeBits() cast to int and read as float bits, less the
        // title width and spacing.
        return Math.min(
                        isTextHidden() ? (available.getRight() + getTitleSpacing())
                                        : (getLayoutBounds().getRight() - getTitleWidth()),
                        Float.intBitsToFloat((int) getChartContext().getSizeBits()) - getTitleWidth() - getTitleSpacing());
    }

    private float clampToLeft(RectF available)
            throws Exception {
        // Math.max with 0 keeps x from going negative.
        return Math.max(
                isTextHidden() ? (available.getLeft() - getTitleWidth() - getTitleSpacing())
                        : (getLayoutBounds().getLeft()),
                0.0f);
    }

    private float clampToTop(RectF available)
            throws Exception {
        // The upper bound is FloatUtil.unpackY of the size bits, less the title height, plus the
        // spacing.
        return Math.min(
                isTextHidden() ? (available.getTop() + getTitleSpacing()) 
                        : (getLayoutBounds().getTop() - getTitleHeight() + getTitleSpacing()),
                FloatUtil.unpackY(getChartContext().getSizeBits()) - getTitleHeight() + getTitleSpacing());
    }
    private float clampToBottom(RectF available)
            throws Exception {
        // Math.max with 0 keeps y from going negative.
        return Math.max(isTextHidden() ? (available.getBottom() - getTitleHeight() + getTitleSpacing()) 
                             :(getLayoutBounds().getBottom() + getTitleSpacing()),
                0.0f);
    }
	
}

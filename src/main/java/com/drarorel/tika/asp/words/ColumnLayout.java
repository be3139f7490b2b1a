/*
 * Lays out a chart title in a column layout. The text style is taken from the chart metrics'
 * secondary text. The title is placed horizontally centered at the top of the layout bounds. Its
 * size depends on whether the text is hidden: hidden text gets a width rounded up to whole
 * line-spacing units, and visible text gets its measured width plus borders and spacing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

final class ColumnLayout extends ChartTitleLayout {

    ColumnLayout(TitleContainer context, ChartBuildContext buildContext, RectF bounds) {
        super(context, buildContext, bounds);
    }

    /**
     * Returns a new RunProperties populated with assignFrom from the metrics' secondary text
     * style.
     */
    @Override
    final RunProperties createTextStyle() throws Exception {
        RunProperties row1 = new RunProperties();
        row1.assignFrom(getChartContext().getMetrics().getTextBodyStyle().getSecondaryText());

        return row1;
    }

    @Override
    final float computeTextHeight(ChartText sgTitle, LayoutContext layoutContext, TextShapeBuilder textBuilder) {
        // With hidden text, the size comes from the rounded column width instead of the measured
        // text.
        if (isTextHidden()) {
            return computeColumnWidth(sgTitle, layoutContext, textBuilder);
        }

        // The measured text width plus one default line width on each side.
        return textBuilder.getBounds().getWidth() + 2f * getChartContext().getMetrics().defaultLineWidth;
    }

    @Override
    final void layoutContent(RectF bounds, RectF outerBounds) throws Exception {
        // Centers the title horizontally and aligns it to the top. For example, left 100, width
        // 500 and title width 200 give an x offset of 100 + 300/2 = 250.
        setOffset(getLayoutBounds().getLeft() + (getLayoutBounds().getWidth() - getTitleWidth()) / 2,
                getLayoutBounds().getTop());
    }

    /**
     * The unit is the largest line spacing over the title's content groups, or over the layout
     * context bounds when there is no content. The text width is rounded up to whole units and
     * 114300 is added. For example, unit 100 and text width 250 give ceil(2.5) = 3, so the result
     * is 300 + 114300 = 114600.
     */
    private float computeColumnWidth(ChartText sgTitle, LayoutContext layoutContext, TextShapeBuilder textBuilder) {
        float maxWidth = 0;

        if (sgTitle.getContent() != null && sgTitle.getContent().getChildren().size() > 0) {
            for (ShapeGroup group : sgTitle.getContent().getChildren()) {
                maxWidth = Math.max(maxWidth, AxisFormats.lineSpacingOf(group.getProperties().getTabList(), getChartContext()));
            }
        } else {
            maxWidth = AxisFormats.lineSpacingOf(layoutContext.getBounds(), getChartContext());
        }

        float unit = (float) NodeUtils.normalize(maxWidth);
        float count = (float) Math.ceil(textBuilder.getBounds().getWidth() / unit);

        return count * unit + 114300f;
    }

    @Override
    final float getAdjustedHeight() throws Exception {
        // Hidden text leaves out the title spacing.
        if (isTextHidden()) {
            return getTitleHeight();
        }

        return getTitleHeight() + getTitleSpacing();
    }
}

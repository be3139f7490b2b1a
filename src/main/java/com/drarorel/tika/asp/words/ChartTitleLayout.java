/*
 * Lays out a chart title and draws it into a private DrawCanvas. The constructor resolves the
 * layout bounds from the title frame and builds the auto title text. Width and height are measured
 * lazily, on the first getter call. measureTitle then fits the text and appends it to the canvas.
 * finishLayout resets the canvas transform, then either places the title at its frame position,
 * clamped to the chart size, or hands over to the subclass's layoutContent. It then appends the
 * canvas to the context's current canvas.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

abstract class ChartTitleLayout {
    private ChartText autoTitle;

    /**
     * NaN marks the title as not yet measured, and measureTitle replaces it together with
     * titleHeight.
     */
    private float titleWidth = Float.NaN;

    private float titleHeight = Float.NaN;

    private DrawCanvas textContent;

    private RectF layoutBounds;

    private TitleContainer chartModel;

    private ChartBuildContext chartContext;

    protected ChartTitleLayout(TitleContainer chartModel, ChartBuildContext chartContext, RectF bounds) {

        this.chartContext = chartContext;
        this.chartModel = chartModel;

        ChartRect titleRect = getTitleFormat();

        // The title frame may be null when there is no title, and resolveRect receives it as is.
        layoutBounds = AxisFormats.resolveRect(bounds, titleRect, this.chartContext);

        this.textContent = new DrawCanvas();
        generateTitle();
    }

    final void finishLayout(RectF bounds, RectF limit) throws Exception {
        layoutInternal(bounds, limit);
        // An empty canvas is not appended, so a title with no measured text adds nothing to the
        // output.
        if (textContent.getCount() > 0)
            chartContext.current().append(textContent);
    }

    final void setOffset(float x, float y) {
        if (textContent.getTransform() == null)
            textContent.setTransform(new Transform());
        textContent.getTransform().translate(x, y);
    }

    RunProperties createTextStyle() throws Exception {
        RunProperties style;
        (style = new RunProperties()).assignFrom(chartContext.getMetrics().getTextBodyStyle().getLabelText());
        return style;
    }

    /**
     * Returns the height of the fitted text bounds plus two default line widths, for example 20 +
     * 2 × 0.75 = 21.5; subclasses may override it.
     */
    float computeTextHeight(ChartText title, LayoutContext options, TextShapeBuilder fit) {
        float height = FloatUtil.unpackY(fit.getBounds().getSize());
        return height + 2.0F * chartContext.getMetrics().defaultLineWidth;
    }

    abstract void layoutContent(RectF bounds, RectF limit) throws Exception;

    private void layoutInternal(RectF bounds, RectF limit) throws Exception {
        // A fresh transform replaces any earlier one, so an offset applied through setOffset
        // before finishLayout is discarded.
        textContent.setTransform(new Transform());
        if (getTitleFormat() != null)
            clampToBounds();
        else
            layoutContent(bounds, limit);
    }

    private void clampToBounds() throws Exception {
        // The chart size is packed: its low 32 bits hold the width as float bits, and unpackY
        // reads the height. For example, width 400, title width 100 and spacing 1 give a
        // widthLimit of 299.5, so a frame x of 350 is moved to 299.5. Only the upper side is
        // limited.
        float widthLimit = Float.intBitsToFloat((int) chartContext.getSizeBits()) - getTitleWidth() -
                getTitleSpacing() / 2.0F;
        float heightLimit = FloatUtil.unpackY(chartContext.getSizeBits()) - getTitleHeight() +
                getTitleSpacing() * 4.0F / 3.0F;
        float width = layoutBounds.getX() > widthLimit ? widthLimit : layoutBounds.getX();
        float height = layoutBounds.getY() > heightLimit ? heightLimit : layoutBounds.getY();
        textContent.getTransform().translate(width, height);
    }

    private void generateTitle() {
        if (!chartModel.isVisible())
            return;
        autoTitle = chartModel.generateAutoTitle(chartContext);
    }

    private void measureTitle() throws Exception {
        if (autoTitle == null) {
            // Without an auto title, both sizes become 0, which also stops the getters from
            // measuring again.
            titleWidth = titleHeight = 0.0f;
            return;
        }

        RunProperties style = createTextStyle();
        float titleLength = computeTitleSize();
        // The available extent depends on the position: for horizontal positions it is half the
        // chart height plus two spacings, otherwise it is the full chart width.
        float offset = isHorizontalPosition()
                ? FloatUtil.unpackY(chartContext.getSizeBits()) / 2.0f + getTitleSpacing() * 2.0f
                : Float.intBitsToFloat((int) chartContext.getSizeBits());

        ChartDataSource measure = getTitle().getFill();
        ChartShapeProperties border = getTitle().getBorder();
        ParagraphProperties paragraphProps = chartContext.getMetrics().getTextBodyStyle().getCenteredFrame();
        LayoutContext options = new LayoutContext(measure, border, style, paragraphProps,
                chartContext.getMetrics().getRenderOptions(), titleLength);

        TextShapeBuilder fit = TextShapeBuilder.build(autoTitle, options, chartContext, true);
        fit = AxisFormats.fitText(getText(), offset, fit, options, chartContext, true);
        textContent.append(fit.getLayout());
        // The width is read from the low 32 bits of the packed size of the fitted bounds.
        titleWidth = Float.intBitsToFloat((int) fit.getBounds().getSize());

        titleHeight = computeTextHeight(autoTitle, options, fit);
    }

    private float computeTitleSize() {
        // With chart width 400 and spacing 1, a horizontal title gets 400 × 0.795 + 2 = 320 and
        // any other title gets 400 × 0.2 + 2 = 82. A right-angle rotation uses the layout height
        // instead.
        float size = Float.intBitsToFloat((int) chartContext.getSizeBits()) * (isHorizontalPosition() ? 0.795f : 0.2f) +
                getTitleSpacing() * 2.0f;
        if (AxisFormats.isRightAngle(getTitleLength()))
            size = layoutBounds.getHeight();
        return size;
    }

    /**
     * The rotation of the title text in degrees: that of its text properties (the body rotation,
     * property 8); 0 when it sets none.
     */
    private double getTitleLength() {
        if (getTitle() == null)
            return 0.0d;
        Angle rotation = getTitle().getFill().getActiveFormat().getPreferredWidth();
        return rotation == null ? 0.0d : rotation.getDegrees();
    }

    private ChartRect getTitleFormat() {
        if (getTitle() != null)
            return getTitle().getFrame();

        return null;
    }

    private ChartTitle getTitle() {
        return chartModel.getTitle();
    }

    final float getTitleWidth() throws Exception {
        if (Float.isNaN(titleWidth))
            measureTitle();

        return titleWidth;
    }

    final float getTitleHeight() throws Exception {
        if (Float.isNaN(titleHeight))
            measureTitle();

        return titleHeight;
    }

    float getAdjustedHeight() throws Exception {
        // A deleted auto title takes no height and is never measured here.
        if (isTextHidden()) {
            return 0.0f;
        }
        return getTitleHeight();
    }

    boolean getOverlay() {
        if (getTitle() != null && getTitle().getOverlay())
            return true;

        return false;
    }

    final int getTitlePosition() {
        return chartModel.getTitlePosition();
    }

    private String getText() {
        return chartModel.getTitle().getText();
    }

    /**
     * c:autoTitleDeleted of the chart: its title takes no space.
     */
    final boolean isTextHidden() {
        return chartContext.getChart().getOwner().getTitleDeleted();
    }

    private boolean isHorizontalPosition() {
        // Only positions 0 and 1 count as horizontal, which changes both the width limit and the
        // fitting extent.
        if (getTitlePosition() == 0 || getTitlePosition() == 1)
            return true;
        return false;
    }

    final float getTitleSpacing() {
        return chartContext.getMetrics().defaultLineWidth;
    }

    final RectF getLayoutBounds() {
        return layoutBounds;
    }

    final ChartBuildContext getChartContext() {
        return chartContext;
    }
}

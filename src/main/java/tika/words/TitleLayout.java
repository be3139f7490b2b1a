package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;

abstract class TitleLayout
{
    protected TitleLayout(ChartTitleHolder option, RenderContext3 context, Rect
        bounds)
    {
        chartContext = context;
        chart = option;
        // getTitleOptions reads chart, so chart must be assigned before this call.
        Bounds titleOptions = getTitleOptions();
        layoutData =
            ChartRenderUtil.computeBounds(bounds, titleOptions, chartContext);
        shapes = new Canvas2();
        // Runs last because it reads both chart and chartContext. An invisible chart leaves
        // autoTitle null, and a null autoTitle later makes both dimensions zero.
        initAutoTitle();
    }

    final void layoutAndDraw(Rect bounds, Rect clipRect) throws Exception
    {
        layoutTitle(bounds, clipRect);
        // An empty canvas is not added to the current container.
        if (shapes.getCount() > 0)
            chartContext.current().add(shapes);
    }

    final void setOffset(float x, float y)
    {
        // Offsets accumulate on the current transform. layoutTitle replaces that transform with a
        // fresh Matrix, so offsets set before layoutAndDraw are discarded.
        if (shapes.getTransform() == null)
            shapes.setTransform(new Matrix());
        shapes.getTransform().translate(x, y);
    }

    RunProperties newTextParams() throws Exception
    {
        RunProperties result = new RunProperties();
        // Fills a new instance from the cursor's default run properties instead of returning the
        // defaults object itself.
        result.copyFrom(chartContext.getCursor().getTextDefaults().getRunProperties());
        return result;
    }

    float measureText(Run2 r, ChartStyleContext styleContext,
        LayoutResult layout)
    {
        // The height is the packed Y of the layout size plus padding on both sides. For example,
        // 20 with padding 4 gives 28.
        return PackedFloatPair.unpackY(layout.getBounds().getSize()) +
            (2 * chartContext.getCursor().padding);
    }

    abstract void drawContent(Rect autoFitRect, Rect clipRect) throws Exception
        ;

    private void layoutTitle(Rect autoFitRect, Rect clipRect) throws Exception
    {
        shapes.setTransform(new Matrix());
        if (getTitleOptions() != null)
            positionTitle();
        else
            drawContent(autoFitRect, clipRect);
    }

    private void positionTitle() throws Exception
    {
        // the low 32 bits of the packed position hold x as float bits
        float x = Float.intBitsToFloat((int)chartContext.getPosition()) -
            getTitleWidth() - getPadding() / 2.0f, y =
            PackedFloatPair.unpackY(chartContext.getPosition()) -
            getTitleHeight() + getPadding() * 4.0f / 3.0f;
        // Each axis takes the smaller of the layout coordinate and the computed one. For example,
        // position X 500, width 100 and padding 6 give x 397, so a layout x of 420 yields 397.
        float tx = layoutData.getX() > x ? x : layoutData.getX(), ty =
            layoutData.getY() > y ? y : layoutData.getY();
        shapes.getTransform().translate(tx, ty);
    }

    private void initAutoTitle()
    {
        if (!chart.isVisible())
            return;
        autoTitle = chart.generateAutoTitle(chartContext);
    }

    private void computeLayout() throws Exception
    {
        // Without an auto title no text is laid out. Both sizes become zero, which also stops any
        // later recomputation.
        if (autoTitle == null)
        {
            titleWidth = 0.0f;
            titleHeight = 0.0f;
            return;
        }
        RunProperties txParams = newTextParams();
        float maxSize = computeMaxWidth();
        // Horizontal titles fit against half the packed Y plus twice the padding. Other titles use
        // the packed X directly.
        float size = isHorizontal() ?
            PackedFloatPair.unpackY(chartContext.getPosition()) / 2.0f +
            getPadding() * 2.0f :
            Float.intBitsToFloat((int)chartContext.getPosition());
        Paragraph2 p = getTitle().getParagraph();
        ShapeProperties2 config = getTitle().getShapeProperties();
        ParagraphProperties paraParams =
            chartContext.getCursor().getTextDefaults().getParagraphProperties();
        ChartStyleContext sCtx = new ChartStyleContext(p, config, txParams,
            paraParams, chartContext.getCursor().getDocumentContext(), maxSize);
        LayoutResult fTxt = LayoutResult.create(autoTitle, sCtx,
            chartContext, true);
        // The first layout is refit to size before its path is added to the canvas and measured.
        fTxt =
            ChartRenderUtil.fitTextToWidth(
            getText(), size, fTxt,
            sCtx, chartContext, true);
        shapes.add(fTxt.getPath());
        titleWidth =
            Float.intBitsToFloat((int)fTxt.getBounds().getSize());
        titleHeight =
            measureText(autoTitle, sCtx, fTxt);
    }

    private float computeMaxWidth()
    {
        // The limit is 79.5% of the packed X for horizontal positions (0 and 1) and 20% otherwise,
        // plus two paddings. For example, X 400 with padding 5 in a horizontal position gives 328.
        float titleMaxWidth =
            Float.intBitsToFloat((int)chartContext.getPosition()) *
            (isHorizontal() ? 0.795f : 0.2f);
        titleMaxWidth += getPadding() * 2;
        double value = computeTitleSize();
        // A vertical rotation replaces that limit with the layout rectangle's width.
        if (ChartRenderUtil.isVerticalRotation(value))
            return layoutData.getWidth();
        else
            return titleMaxWidth;
    }

    private double computeTitleSize()
    {
        if (getTitle() == null)
            return 0.0;
        if (getTitle().getTextBody() == null ||
            getTitle().getTextBody().getParagraphCount() == 0)
            return getTitle().getParagraph().getFormat()
                .getBodyProperties().getRotation();
        else
        {
            // Before the rotation is read, the title paragraph's format is merged into the first
            // body paragraph, which changes that paragraph's format.
            getTitle().getTextBody().getFirstParagraph().
                getParagraphFormat().mergeFrom(getTitle().getParagraph().getFormat());
            return getTitle().getTextBody().
                getFirstParagraph().getParagraphFormat().getBodyProperties().getRotation();
        }
    }

    private Bounds getTitleOptions()
    {
        return getTitle() != null ? getTitle().getLayout() : null;
    }

    private ChartTitle getTitle()
    {
        return chart.getTitle();
    }

    final float getTitleWidth() throws Exception
    {
        // NaN marks a size not yet computed. Once computeLayout finishes it sets both sizes, so
        // the other getter does not repeat the work.
        if (Float.isNaN(titleWidth))
            computeLayout();
        return titleWidth;
    }

    final float getTitleHeight() throws Exception
    {
        if (Float.isNaN(titleHeight))
            computeLayout();
        return titleHeight;
    }

    float getHeight() throws Exception
    {
        return isEmpty() ? 0.0f : getTitleHeight();
    }

    boolean getOverlay()
    {
        return getTitle() != null && getTitle().getOverlay();
    }

    final int getTitlePosition()
    {
        return chart.getTitlePosition();
    }

    private String getText()
    {
        return chart.getTitle().getText();
    }

    final boolean isEmpty()
    {
        return chartContext.getChart().getModel().getTitleSettings().
            isDeleted();
    }

    private boolean isHorizontal()
    {
        return (getTitlePosition() == 0 || getTitlePosition() ==
            1);
    }

    final float getPadding()
    {
        return chartContext.getCursor().padding;
    }

    private Rect layoutData;

    private Canvas2 shapes;

    final Rect getLayoutData()
    {
        return layoutData;
    }

    final RenderContext3 getContext()
    {
        return chartContext;
    }

    private RenderContext3 chartContext;

    private ChartTitleHolder chart;
    private Run2 autoTitle;
    private float titleHeight = Float.NaN, titleWidth = Float.NaN;
}

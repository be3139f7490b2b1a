/*
 * Lays out a grid for a chart axis: level rows built from the axis formatting points, then one row
 * per series of the visible chart groups, each row split into a label column and one cell per
 * point with nonzero flags. The constructor builds the series rows and sizes each name paragraph
 * with an optional shared legend key, keeping the widest in offset. measure must run next: it
 * creates the level rows and sums the row heights into position and size. computeShapes recomputes
 * the same column width and emits every row, shifted down by the heights above it, plus border
 * lines picked by the data table's options.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 坐标轴图例布局
 */
final class AxisLayout
{
    /**
     * z is stored as reversed; when it is false, computeScale reserves at least getAvailableExtent
     * on the left. unit is the line height of the data table text style, and every row is padded
     * by unit/4*2 (unit/2).
     */
    AxisLayout(ChartPlot chartPlot, ChartAxis axis, ChartBuildContext context, RectF bounds, boolean z) throws Exception
    {
        this.seriesItems = new ArrayList<>();
        this.levelItems = new ArrayList<>();
        this.chart = chartPlot;
        this.context = context;
        this.bounds = bounds;
        this.reversed = z;
        this.axis = axis;
        this.unit = AxisFormats.lineHeight(chartPlot.getDataTable().getTextStyle(), this.context);
        // Counted once from the formatting points; computeScale divides by it and addSlots passes
        // it to addBorders as the column count.
        this.visibleCount = countVisible(axis.getFormatting().getPoints());
        layoutSeries();
    }

    /**
     * 图例排版
     */
    private void layoutSeries() throws Exception
    {
        HashMap hashMap = new HashMap();
        float f2 = 0.0f;
        float maxExtent = 0.0f;
        float computeLineHeight = AxisFormats.lineHeight(this.chart.getDataTable().getTextStyle(), this.context);
        double scale = this.chart.getDataTable().getTextStyle().getFirstFont().getScale();
        // Legend keys are created only when isDrawMajor is set; f2 and maxExtent hold the largest
        // key width and height over all series, so every paragraph reserves the same key box.
        if (this.chart.getDataTable().isDrawMajor())
        {
            for (ChartGroupBase group : this.chart.getVisibleChartGroups())
            {
                for (ChartSeries series : group.getSeries())
                {
                    ShapeResizer resolveSize = NodeUtils.createLegendKey(group, series.getIndex(), series.getDataPointInternal(), computeLineHeight, scale, this.context);
                    f2 = Math.max(f2, resolveSize.getWidth());
                    maxExtent = Math.max(maxExtent, resolveSize.getHeight());
                    hashMap.put(series, resolveSize);
                }
            }
        }
        // A third of the float whose bits are held in the context size value; it becomes the last
        // LayoutContext argument of every series name.
        float intBitsToFloat = Float.intBitsToFloat((int) this.context.getSizeBits()) / 3.0f;
        int i = 0;
        for (ChartGroupBase group2 : this.chart.getVisibleChartGroups())
        {
            // For stacked groupings the rows are inserted in reverse. Example: a stacked group of
            // 3 series after 2 earlier series gives the first series row index 4, then 3, then 2,
            // each inserted at position 2, so the list stays ordered by index with the last series
            // first.
            boolean isReversed = AxisFormats.isStackedGrouping(group2);
            int size = isReversed ? group2.getSeries().size() - 1 : 0;
            for (ChartSeries series2 : group2.getSeries())
            {
                // The map was filled only under the same isDrawMajor check, so without it the
                // paragraph gets no key.
                ShapeResizer shapeResizer = this.chart.getDataTable().isDrawMajor() ? (ShapeResizer) NodeUtils.lookup(hashMap, series2) : null;
                LayoutContext fitOptions = new LayoutContext(this.chart.getDataTable().getTextStyle(), new ChartShapeProperties(), this.context.getMetrics().getTextBodyStyle().getBaseText(), this.context.getMetrics().getTextBodyStyle().getPrimaryFrame(), this.context.getMetrics().getLineSpacing(), intBitsToFloat);
                ParagraphLayout paragraph = ParagraphLayout.create(series2.getName(), fitOptions, shapeResizer, this.unit, this.context);
                paragraph.layout(f2, maxExtent, this.unit * 0.45f, 0.0f, this.context);
                LabelRowLayout row = LabelRowLayout.create(this, series2, paragraph, i + size);
                if (isReversed)
                {
                    this.seriesItems.add(i, row);
                    size--;
                }
                else
                {
                    NodeUtils.addTo(this.seriesItems, row);
                    size++;
                }
                // paragraph.getLimit holds float bits; offset ends as the widest limit plus the
                // default line width, which is the label column width and the x where cells start.
                this.offset = Math.max(this.offset, Float.intBitsToFloat((int) paragraph.getLimit()) + this.context.getMetrics().defaultLineWidth);
            }
            // i advances by the whole group so row indices run on across groups.
            i += group2.getSeries().size();
        }
    }

    /**
     * 测量分级行和系列行
     */
    final void measure(float f, float f2) throws Exception
    {
        // Called once after construction: each call appends level rows and adds to position and
        // size, so a second call would duplicate both.
        float computeScale = computeScale(f, f2);
        measureLevels(computeScale);
        measureItems(computeScale);
    }

    /**
     * 测量子方法之一 - 添加并测量分级行
     */
    private void measureLevels(float f) throws Exception
    {
        // The level count is the largest point getSize, with a floor of one even when there are no
        // points.
        int i = 1;
        for (ChartValuePoint cellValue : getFormats())
        {
            i = Math.max(i, cellValue.getSize());
        }
        for (int i2 = 0; i2 < i; i2++)
        {
            ChartValuePoint[] cellValueArr = new ChartValuePoint[getFormats().length];
            for (int i3 = 0; i3 < cellValueArr.length; i3++)
            {
                // Each level row gets every point's view at level i2.
                cellValueArr[i3] = getFormats()[i3].withSize(i2);
            }
            LabelRowLayout row = LabelRowLayout.create(this, i2);
            row.measure(f, cellValueArr, this.axis.getReverseOrder());
            // Example: unit 8 and two level rows of extent 10 give 10+4+10+4, and the line after
            // the loop drops the trailing 4, leaving position 24.
            this.position += row.getExtent() + (this.unit / 4.0f) * 2.0f;
            NodeUtils.addTo(this.levelItems, row);
        }
        this.position -= (this.unit / 4.0f) * 2.0f;
        // getNextOffset adds that padding back, so with position 24 and unit 8 size grows by 28
        // before the series rows.
        this.size += getNextOffset();
    }

    /**
     * 测量子方法之一 - 测量系列行
     */
    private void measureItems(float f) throws Exception
    {
        for (LabelRowLayout labelRowLayout : this.seriesItems)
        {
            labelRowLayout.measure(f, getFormats(), this.axis.getReverseOrder());
            // After this loop size is the full table height: level block, one padding, then each
            // series row with its padding.
            this.size += labelRowLayout.getExtent() + (this.unit / 4.0f) * 2.0f;
        }
    }

    /**
     * Takes the same arguments as measure so the column width matches; the row extents come from
     * the earlier measure call.
     */
    final DrawCanvas computeShapes(float f, float f2) throws Exception
    {
        float computeScale = computeScale(f, f2);
        DrawCanvas ret = new DrawCanvas();
        addLevelShapes(computeScale, ret);
        addItemShapes(computeScale, ret);
        return ret;
    }

    /**
     * 绘制子方法之一 - 添加分级行图形
     */
    private void addLevelShapes(float f, DrawCanvas shapeCanvas) throws Exception
    {
        float f2 = 0.0f;
        DrawCanvas shapeCanvas2 = new DrawCanvas();
        for (LabelRowLayout labelRowLayout : this.levelItems)
        {
            DrawCanvas layout = labelRowLayout.layout(f, this.offset);
            layout.applyTransform(new Transform());
            // Each level row moves down by the summed heights of the rows above it, the same sums
            // that built position.
            layout.getTransform().translate(0.0f, f2);
            shapeCanvas.append(layout);
            f2 += labelRowLayout.getExtent() + (this.unit / 4.0f) * 2.0f;
        }
        // The cell borders of the level block are drawn once over its whole height position, with
        // row index 0 so the first-row top edge rule applies.
        addSlots(f, this.position, 0, shapeCanvas2);
        shapeCanvas.append(shapeCanvas2);
    }

    /**
     * 绘制子方法之一 - 添加系列行图形
     */
    private void addItemShapes(float f, DrawCanvas ret) throws Exception
    {
        // Series rows start one padding below the level block, at the same y that measureLevels
        // added to size.
        float f3 = getNextOffset();
        for (LabelRowLayout labelRowLayout : this.seriesItems)
        {
            DrawCanvas layout = labelRowLayout.layout(f, this.offset);
            // The label column is passed as column 0 of 1, so it is both first and last column and
            // gets left and right edges only when crossing edges is on.
            addBorders(new RectF(0.0f, 0.0f, this.offset, labelRowLayout.getExtent() + (this.unit / 4.0f) * 2.0f), labelRowLayout.getIndex(), 0, 1, layout);
            addSlots(f, labelRowLayout.getExtent(), labelRowLayout.getIndex(), layout);
            layout.applyTransform(new Transform());
            layout.getTransform().translate(0.0f, f3);
            ret.append(layout);
            f3 += labelRowLayout.getExtent() + (this.unit / 4.0f) * 2.0f;
        }
    }

    /**
     * A null point gives an empty builder.
     */
    final TextShapeBuilder createLabel(float f, ChartValuePoint cellValue) throws Exception
    {
        if (cellValue == null)
        {
            return TextShapeBuilder.createEmpty();
        }
        String text = fitLabelText(f, cellValue);
        float width;
        // Non-placeholder points with flags 2 are sized by padded single-line width, others by
        // their width wrapped within f; the layout width is the larger of f and that width, so a
        // wide number can spill past its column.
        if (cellValue.getFlags() == 2 && !cellValue.isPlaceholder())
        {
            width = AxisFormats.paddedTextWidth(text, this.chart.getDataTable().getTextStyle(), this.context);
        }
        else
        {
            width = NodeUtils.measureWrappedWidth(text, this.chart.getDataTable().getTextStyle(), this.context, f);
        }
        ChartText content = AxisFormats.toTitle(text);
        ChartDataSource textStyle = this.chart.getDataTable().getTextStyle();
        return TextShapeBuilder.build(content,
                new LayoutContext(textStyle, this.chart.getDataTable().getFormat(), this.context.getMetrics().getTextBodyStyle().getBaseText(), this.context.getMetrics().getTextBodyStyle().getPrimaryFrame(),
                this.context.getMetrics().getLineSpacing(), Math.max(f, width)), this.context, false);
    }

    /**
     * 数字标签过宽时逐步减少小数位数
     */
    private String fitLabelText(float f, ChartValuePoint cellValue) throws Exception
    {
        String text = cellValue.getText();
        NumberFormatValue numberValue;
        // Values with flags 2 are treated as NumberFormatValue here. Decimals are tried from 9 down to 0
        // until the text fits in f. If the text already fits it stays unchanged, and after 0
        // decimals the last attempt is kept even if it is too wide.
        if (cellValue.getFlags() == 2 && FormatCodeHelper.isGeneralFormat((numberValue = (NumberFormatValue) cellValue).getFormatCode()))
        {
            int digits = 9;
            for (float width = AxisFormats.textWidth(text, this.chart.getDataTable().getTextStyle(), this.context); width > f && digits >= 0; width = AxisFormats.textWidth(text,
                    this.chart.getDataTable().getTextStyle(), this.context))
            {
                // digits-- passes the current count and then lowers it, so at most 10 attempts
                // run, from 9 decimals to 0.
                text = IntParser.formatDecimal(numberValue.getValue(), digits--);
            }
        }
        return text;
    }

    /**
     * Points with flags 0 get no column in any row.
     */
    private static int countVisible(ChartValuePoint[] cellValues)
    {
        int count = 0;
        for (int i = 0; i < cellValues.length; i++)
        {
            if (cellValues[i].getFlags() != 0)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * 计算每个格的尺寸
     */
    private float computeScale(float f, float f2)
    {
        float width = this.bounds.getWidth();
        // When not reversed, the space reserved on the left is at least the label column width
        // minus the context scale.
        if (!this.reversed)
        {
            f = Math.max(f, getAvailableExtent());
        }
        // Example: width 200, f 30, f2 10 and 4 visible points give columns of 40. With no
        // visible points this float division gives an infinite or NaN result rather than throwing.
        return (width - (f + f2)) / this.visibleCount;
    }

    /**
     * 添加各格的边框
     */
    private void addSlots(float f, float f2, int i, DrawCanvas shapeCanvas) throws Exception
    {
        // One border box per visible point, starting at x = offset and stepping by the column
        // width f; i2 counts only visible points, so the first and last column tests ignore hidden
        // ones. The box height is f2 plus the row padding.
        int i2 = 0;
        float f3 = this.offset;
        for (int i3 = 0; i3 < getFormats().length; i3++)
        {
            if (getFormats()[i3].getFlags() != 0)
            {
                addBorders(new RectF(f3, 0.0f, f, f2 + (this.unit / 4.0f) * 2.0f), i, i2, this.visibleCount, shapeCanvas);
                f3 += f;
                i2++;
            }
        }
    }

    /**
     * 添加格边框
     */
    private void addBorders(RectF rectF, int i, int i2, int i3, DrawCanvas shapeCanvas) throws Exception
    {
        // Outer edges need crossing edges; inner vertical lines need drawMinor and inner
        // horizontal lines need innerTicks. Example: with only drawMinor set, the third of four
        // columns gets a left line and nothing else. The last-row test compares i with the number
        // of series rows.
        boolean isFirstRow = i == 0;
        boolean isLastRow = i == this.seriesItems.size() - 1;
        boolean isFirstColumn = i2 == 0;
        boolean isLastColumn = i2 == i3 - 1;
        boolean drawLeft = (this.chart.getDataTable().isCrossingEdges() && isFirstColumn) || (this.chart.getDataTable().isDrawMinor() && !isFirstColumn);
        boolean drawRight = this.chart.getDataTable().isCrossingEdges() && isLastColumn;
        boolean drawTop = (this.chart.getDataTable().isCrossingEdges() && isFirstRow) || (this.chart.getDataTable().isInnerTicks() && !isFirstRow);
        boolean drawBottom = this.chart.getDataTable().isCrossingEdges() && isLastRow;
        if (drawLeft)
        {
            addLine(FixedPoint.pack(rectF.getLeft(), rectF.getBottom()), FixedPoint.pack(rectF.getLeft(), rectF.getTop()), shapeCanvas);
        }
        if (drawRight)
        {
            addLine(FixedPoint.pack(rectF.getRight(), rectF.getBottom()), FixedPoint.pack(rectF.getRight(), rectF.getTop()), shapeCanvas);
        }
        if (drawTop)
        {
            addLine(FixedPoint.pack(rectF.getLeft(), rectF.getTop()), FixedPoint.pack(rectF.getRight(), rectF.getTop()), shapeCanvas);
        }
        if (drawBottom)
        {
            addLine(FixedPoint.pack(rectF.getLeft(), rectF.getBottom()), FixedPoint.pack(rectF.getRight(), rectF.getBottom()), shapeCanvas);
        }
    }

    private void addLine(long j, long j2, DrawCanvas shapeCanvas) throws Exception
    {
        // Both end points arrive packed into longs by FixedPoint.pack; the stroke comes from the
        // data table format and the context line offset.
        ShapeNode create = ShapeNode.ofRange(j, j2);
        create.setStroke(AxisFormats.borderStroke(this.chart.getDataTable().getFormat(), this.context.getMetrics().getLineOffset(), 0));
        shapeCanvas.append(create);
    }

    final float getOffset()
    {
        return this.offset;
    }

    final float getAvailableExtent()
    {
        return this.offset - this.context.getScale();
    }

    final float getSize()
    {
        return this.size;
    }

    private float getNextOffset()
    {
        return this.position + (this.unit / 4.0f) * 2.0f;
    }

    /**
     * Reads the points afresh on each call, including inside the loops of measureLevels and
     * addSlots.
     */
    private ChartValuePoint[] getFormats() throws Exception
    {
        return this.axis.getFormatting().getPoints();
    }

    private ArrayList<LabelRowLayout> seriesItems;
    private ArrayList<LabelRowLayout> levelItems;
    private ChartPlot chart;
    private ChartBuildContext context;
    private RectF bounds;
    private boolean reversed;
    private ChartAxis axis;
    private float unit;
    private int visibleCount;
    /**
     * Total table height, built up by measure.
     */
    private float size;
    /**
     * Width of the label column, set by layoutSeries.
     */
    private float offset;
    /**
     * Height of the level row block without its trailing padding.
     */
    private float position;
}

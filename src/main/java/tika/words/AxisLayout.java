/*
 * Lays out and draws an axis grid: a label column on the left, one column per visible axis value,
 * and rows for each slice level of the values followed by one row per chart series. The
 * constructor measures every series and builds one SeriesRenderer2 per series into seriesList.
 * layout() then adds the level rows to secondSeriesList and adds to offset and height.
 * computeLayout() turns both lists into translated panels with grid edges. Both methods derive the
 * same column span from their arguments, and layout() must run first because only it fills
 * secondSeriesList.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Canvas2;
import tika.words.internal.Matrix;
import tika.words.internal.NumberParser;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

import java.util.ArrayList;
import java.util.HashMap;

final class AxisLayout {
    AxisLayout(ChartGroup data, ChartAxis axis, RenderContext3 context, Rect bounds,
               boolean reverse) throws Exception {
        this.chartGroup = data;
        this.context = context;
        this.bounds = bounds;
        reversed = reverse;
        this.axis = axis;
        padding = ChartRenderUtil.measureSeriesHeight(
                this.chartGroup.getLayout().getLabelFormat(), this.context);
        visibleCount = countVisible(axis
                .getAxisOptions().getValues());
        layoutSeries();
    }

    /**
     * The first pass, run only when the axis line is visible, measures every series slot to find
     * the widest and tallest, so each series layout in the second pass is sized against the same
     * maxima.
     */
    private void layoutSeries() throws Exception {
        HashMap<ChartSeries, LayoutSlot> map = new HashMap();
        float maxWidth = 0;
        float maxHeight = 0;
        float charHeight = NodeUtils.measureCharHeight(
                chartGroup.getLayout().getLabelFormat(), context);
        double pointSize = chartGroup.getLayout().getLabelFormat().getFont().getMetrics().getSize();
        if (chartGroup.getLayout().isLineVisible()) {

            for (ChartGroup2 ct : chartGroup.getNonEmptyChartTypes()) {
                for (ChartSeries series : ct.getSeries()) {
                    LayoutSlot ls = NodeUtils.layoutSlot(ct, series.getIndex(),
                            series.getDefaultDataPoint(), charHeight, pointSize, context);
                    maxWidth = Math.max(maxWidth, ls.getWidth());
                    maxHeight = Math.max(maxHeight, ls.getHeight());
                    map.put(series, ls);
                }
            }
        }

        float slotSpan;
        int bits;
        // The low 32 bits of the position hold a float's bits.
        bits = ((int) context.getPosition());
        slotSpan = Float.intBitsToFloat(bits)
                / 3.0F;
        int seriesIndex = 0;
        for (ChartGroup2 ct : chartGroup.getNonEmptyChartTypes()) {
            boolean stacked = ChartRenderUtil.isStackedChart(ct);
            // Stacked types insert each series ahead of the previous one, reversing their order.
            int insertPos = stacked ? (ct.getSeries().size() - 1) : 0;

            for (ChartSeries series : ct.getSeries()) {
                // Without a visible line the map stays empty, so slot is null for every series.
                LayoutSlot slot = chartGroup.getLayout().isLineVisible() ? (LayoutSlot) CollectionUtil
                        .lookup(map, series) : null;
                ChartStyleContext style = new ChartStyleContext(chartGroup
                        .getLayout().getLabelFormat(), new ShapeProperties2(),
                        context.getCursor().getPlotArea().getPadLeft(), context
                        .getCursor().getPlotArea().getPadTop(), context
                        .getCursor().getSpacing(), slotSpan);
                ChartElementLayout layout;
                (layout = ChartElementLayout.create(series.getName(), style, slot, padding, context)).computeLayout(
                        maxWidth, maxHeight, padding * 0.45f, 0, context);
                // Example: for a stacked type with series A, B and C starting at seriesIndex 4, A
                // gets index 6 at position 4, B gets 5 inserted ahead of A, and C gets 4 ahead of
                // B. The list then reads C, B, A with indices 4, 5, 6, so each renderer's index
                // equals its list position; unstacked series get 4, 5, 6 in order.
                SeriesRenderer2 renderer = SeriesRenderer2.create(this, series, layout,
                        seriesIndex + insertPos);
                if (stacked) {
                    seriesList.add(seriesIndex, renderer);
                    insertPos--;
                } else {
                    CollectionUtil.addItem(seriesList, renderer);
                    insertPos++;
                }
                // Reads a float from the low 32 bits of getMaxOffset, as with the position above;
                // width ends as the largest series offset plus the cursor gap.
                width = Math.max(width, Float.intBitsToFloat(((int) layout
                        .getMaxOffset())) + context.getCursor().gap);
            }
            seriesIndex += ct.getSeries().size();
        }
    }

    /**
     * Each call adds to offset, height and secondSeriesList rather than resetting them.
     */
    final void layout(float ax, float h2) throws Exception {
        float f5 = computeSpan(ax, h2);
        layoutPrimary(f5);
        layoutSecondary(f5);
    }

    /**
     * Row count is the largest getSize() among the axis values, at least 1, and row i1 holds each
     * value's slice(i1). Rows are separated by padding / 2, and the trailing separator is removed
     * after the loop. Example: rows of extent 10 and 12 with padding 8 give offset 10 + 4 + 12 + 4
     * − 4 = 26, and height grows by 30.
     */
    private void layoutPrimary(float f) throws Exception {
        int k = 1;
        DataPoint[] formats;
        int l = (formats = getSeriesFormats())
                .length;
        for (int i1 = 0; i1 < l; i1++) {
            k = Math.max(k, formats[i1].getSize());
        }

        for (int i1 = 0; i1 < k; i1++) {
            DataPoint[] slices = new DataPoint[getSeriesFormats().length];
            for (int j1 = 0; j1 < slices.length; j1++) {
                slices[j1] = getSeriesFormats()[j1].slice(i1);
            }

            SeriesRenderer2 renderer;
            (renderer = SeriesRenderer2.createEmpty(this, i1)).layoutSegments(f, slices, axis
                    .getReverseOrder());
            offset = offset + (renderer.getMaxExtent() + (2.0F * (this.padding / 4F)));
            CollectionUtil.addItem(secondSeriesList, renderer);
        }

        offset = offset - (2.0F * (this.padding / 4F));
        height = height + nextOffset();
    }

    /**
     * Each series row is laid out against the full value array, so height ends as the level block
     * plus every series row and its separator.
     */
    private void layoutSecondary(float f) throws Exception {
        for (SeriesRenderer2 item : seriesList) {
            SeriesRenderer2 renderer;
            (renderer = item).layoutSegments(f,
                    getSeriesFormats(), axis.getReverseOrder());
            height = height + (renderer.getMaxExtent() + (2.0F * (padding / 4F)));
        }
    }

    final Canvas2 computeLayout(float ax, float h2) throws Exception {
        float f5 = computeSpan(ax, h2);
        Canvas2 p1 = new Canvas2();
        addSeriesBlocks(f5, p1);
        addSeriesLabels(f5, p1);
        return p1;
    }

    /**
     * Level panels are stacked downward by giving each a fresh matrix translated by the running
     * total f1, which grows exactly as offset did in layoutPrimary. The value-column edges for the
     * whole block go into one extra canvas with row index 0, so those cells count as the first
     * row.
     */
    private void addSeriesBlocks(float f, Canvas2 p1) throws Exception {
        float f1 = 0;
        Canvas2 p2 = new Canvas2();
        for (SeriesRenderer2 item : secondSeriesList) {
            SeriesRenderer2 renderer;
            Canvas2 p3;
            (p3 = (renderer = item).buildPanel(f, width))
                    .setMatrix(new Matrix());
            p3.getMatrix().translate(0, f1);
            p1.append(p3);
            f1 += (renderer.getMaxExtent() + (2.0F * (padding / 4F)));
        }

        addBars(f, offset, 0, p2);
        p1.append(p2);
    }

    /**
     * Series rows start at nextOffset(), just below the level block. Each row's label cell is
     * drawn as column 0 of 1, so it is both first and last column, and the renderer's index serves
     * as the row number for the edge rules.
     */
    private void addSeriesLabels(float f, Canvas2 p1) throws Exception {
        float f1 = nextOffset();
        for (SeriesRenderer2 item : seriesList) {
            SeriesRenderer2 renderer;
            Canvas2 p2 = (renderer = item).buildPanel(f, this.width);
            addGridLines(new Rect(0, 0, width,
                    renderer.getMaxExtent() + (2.0F * (padding / 4F))), renderer.getIndex(), 0, 1, p2);
            addBars(f, renderer.getMaxExtent(), renderer.getIndex(), p2);
            p2.setMatrix(new Matrix());
            p2.getMatrix().translate(0, f1);
            p1.append(p2);
            f1 += (renderer.getMaxExtent() + 2.0F * (padding / 4F));
        }
    }

    /**
     * Points flagged 2 that aren't blank are measured at their natural label width, other points
     * within f. The style width is the larger of f and that measure, so a label box is never
     * narrower than its column.
     */
    final LayoutResult formatValue(float f, DataPoint fp) throws Exception {
        if (fp == null) {
            return LayoutResult.createEmpty();
        }
        String s = formatLabel(f, fp);
        float f1;
        if (fp.getFlags() == 2 && !fp.isBlank()) {
            f1 = ChartRenderUtil.measureLabelWidth(s,
                    chartGroup.getLayout().getLabelFormat(), context);
        } else {
            f1 = NodeUtils.measureWithinWidth(s, chartGroup
                    .getLayout().getLabelFormat(), context, f);
        }
        Document2 d2 = ChartRenderUtil.splitLines(s);
        Paragraph2 sp = chartGroup.getLayout()
                .getLabelFormat();
        ChartStyleContext cs = new ChartStyleContext(sp, chartGroup.getLayout()
                .getTextStyle(), context.getCursor().getPlotArea().getPadLeft(), context
                .getCursor().getPlotArea().getPadRight(), context.getCursor().getSpacing(), Math.max(f,
                f1));
        return LayoutResult.create(d2, cs, context, false);
    }

    /**
     * Only points flagged 2 under the general number format are shortened. The loop reformats the
     * value with 9, 8, … 0 digits until the text fits in f, and if it still doesn't fit at 0
     * digits the last string is kept. Example: text too wide as given and at 9 and 8 digits but
     * fitting at 7 stops after three reformats, with j at 6.
     */
    private String formatLabel(float f, DataPoint fp) throws Exception {
        String s = fp.getText();
        if (fp.getFlags() == 2) {
            FormattedNumber2 h;
            if (CellFormat2.isGeneralFormat(
                    (h = (FormattedNumber2) fp).getFormatCode())) {
                int j = 9;
                float f1;
                for (f1 = ChartRenderUtil
                        .measureTextWidth(s,
                                chartGroup.getLayout().getLabelFormat(),
                                context); f1 > f
                        && j >= 0; s = NumberParser.formatDigits(
                        h.getValue(), j--), f1 = ChartRenderUtil.measureTextWidth(
                        s, chartGroup.getLayout().getLabelFormat(), context))
                    ;
            }
        }
        return s;
    }

    /**
     * Values with zero flags get no column in addBars, so this is the number of value columns.
     */
    private static int countVisible(DataPoint[] formats) {
        int i = 0;
        for (int j = 0; j < formats.length; j++)
            if (formats[j].getFlags() != 0)
                i++;
        return i;
    }

    /**
     * Splits what the bounds width leaves after f and f1 evenly among the visible columns. Unless
     * reversed, f is first raised to at least getMinExtent(). Example: width 500, f 80, f1 20 and
     * 4 visible values give (500 − 100) / 4 = 100. With no visible values the float division gives
     * infinity or NaN instead of throwing.
     */
    private float computeSpan(float f, float f1) {
        float f2 = bounds.getWidth();
        float f3;
        if (!reversed)
            f = Math.max(f, getMinExtent());
        float f5;
        float f6 = (f5 = f2 - (f3 = f + f1)) / visibleCount;
        return f6;
    }

    /**
     * Cells start at x = width, right of the label column, and advance by f. j counts only visible
     * values, so the last-column test in addGridLines lines up with visibleCount.
     */
    private void addBars(float f, float f2, int i, Canvas2 p1) throws Exception {
        int j = 0;
        float f3 = width;
        for (int k = 0; k < getSeriesFormats().length; k++) {
            if (getSeriesFormats()[k].getFlags() == 0)
                continue;
            addGridLines(new Rect(f3, 0, f,
                    f2 + (2.0F * (padding / 4F))), i, j, visibleCount, p1);
            f3 += f;
            j++;
        }
    }

    /**
     * Left edge: major grid on the first column, or minor grid on the other columns. Right edge:
     * major grid on the last column. Bottom edge: major grid on the first row, or tick labels on
     * the other rows. Top edge: major grid on the last series row. Example: with only the major
     * grid on, in a grid of several rows and columns, an inner cell draws nothing and the row 0,
     * column 0 cell draws its left and bottom edges.
     */
    private void addGridLines(Rect cell, int i, int j, int l, Canvas2 p1) throws Exception {
        int f8;
        int firstRow = i == 0 ? 1 : 0;
        int lastRow = (i == (seriesList.size() - 1)) ? 1 : 0;

        int firstCol = j == 0 ? 1 : 0;
        int lastCol = (j == l - 1) ? 1 : 0;
        int i2;
        if ((chartGroup.getLayout().isMajorGrid() && firstCol
                != 0)
                || (chartGroup.getLayout()
                .isMinorGrid() && firstCol == 0))
            i2 = 1;
        else
            i2 = 0;
        int drawLeft = i2;
        int f4;
        if (chartGroup.getLayout()
                .isMajorGrid() && lastCol != 0)
            f4 = 1;
        else
            f4 = 0;
        int drawRight = f4;
        int l2;
        if (((chartGroup.getLayout()
                .isMajorGrid()) && firstRow != 0)
                || ((chartGroup
                .getLayout().isTickLabels()) && firstRow == 0))
            l2 = 1;
        else
            l2 = 0;
        int drawBottom = l2;
        if (chartGroup.getLayout().isMajorGrid() && lastRow != 0)
            f8 = 1;
        else
            f8 = 0;
        int drawTop = f8;
        if (drawLeft != 0)
            addLine(PackedPoint.pack(cell.getLeft(), cell.getTop()),
                    PackedPoint.pack(cell.getLeft(), cell.getBottom()), p1);
        if (drawRight != 0)
            addLine(PackedPoint.pack(cell.getRight(), cell.getTop()),
                    PackedPoint.pack(cell.getRight(), cell.getBottom()), p1);
        if (drawBottom != 0)
            addLine(PackedPoint.pack(cell.getLeft(), cell.getBottom()),
                    PackedPoint.pack(cell.getRight(), cell.getBottom()), p1);
        if (drawTop != 0)
            addLine(PackedPoint.pack(cell.getLeft(), cell.getTop()),
                    PackedPoint.pack(cell.getRight(), cell.getTop()), p1);
    }

    /**
     * Every edge uses the same series line, built from the text style and the cursor's render
     * state.
     */
    private void addLine(long start, long end, Canvas2 p1)
            throws Exception {
        ShapeElement e;
        (e = ShapeElement.fromPoint(start, end))
                .setGeometry(ChartRenderUtil.createSeriesLine(chartGroup
                        .getLayout().getTextStyle(), context.getCursor()
                        .getRenderState(), 0));
        p1.append(e);
    }

    final float getWidth() {
        return width;
    }

    final float getMinExtent() {
        return width - context.getScale();
    }

    final float getHeight() {
        return height;
    }

    private float nextOffset() {
        return offset + (2.0F * (padding / 4F));
    }

    private DataPoint[] getSeriesFormats() throws Exception {
        return axis.getAxisOptions().getValues();
    }

    /**
     * Series renderers in drawing order; its size decides which row counts as last in
     * addGridLines.
     */
    private ArrayList<SeriesRenderer2> seriesList = new ArrayList();
    private ArrayList<SeriesRenderer2> secondSeriesList = new ArrayList();

    private ChartGroup chartGroup;
    private RenderContext3 context;
    private Rect bounds;
    private boolean reversed;
    private ChartAxis axis;
    /**
     * Measured series label height; half of it separates rows, and 0.45 of it goes to each element
     * layout.
     */
    private float padding;
    private int visibleCount;
    private float height;
    private float width;
    /**
     * Height of the level block without its trailing separator.
     */
    private float offset;
}

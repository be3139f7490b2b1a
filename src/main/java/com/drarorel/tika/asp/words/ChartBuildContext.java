/*
 * Holds the shared state for building one chart's drawing: a stack of DrawCanvas nodes whose top
 * receives new drawing, 25 lazily made slot canvases, caches, and a size read from the series
 * data. Callers make a canvas current through append, insertAt or push and must pop it afterwards.
 * Range bounds, scale and the maximum index are set or computed on demand by the methods that use
 * them.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * 图表布局构建器
 */
final class ChartBuildContext {
    /**
     * Fixed-index canvases handed out by getSlot and created on first use, so indexes 0 to 24 are
     * valid and any other index throws ArrayIndexOutOfBoundsException.
     */
    private DrawCanvas[] slots;
    private float scale;
    private static int defaultSlotCount;

    static {
        defaultSlotCount = 25;
    }

    ChartBuildContext(DmlChartSpace chart, SeriesData data) {
        this.chart = chart;
        metrics = new ShapeObjectCache(this);
        layoutContext = data.getSource();
        // Packs the size as two normalized floats: the x from the low 32 bits of the sequence and
        // the y from FloatUtil.unpackY. getHeight and getHalfSize read the x back the same way.
        sizeBits = FloatUtil.packFloats(
                com.drarorel.tika.asp.words.internal.NodeUtils.normalizeFloat(Float.intBitsToFloat((int) data.getSequence())),
                com.drarorel.tika.asp.words.internal.NodeUtils.normalizeFloat(FloatUtil.unpackY(data.getSequence())));
        // The root canvas stays at the bottom of the stack, so current() has a target before
        // anything is pushed.
        stack.push(new DrawCanvas());
        slots = new DrawCanvas[defaultSlotCount];
    }

    /**
     * 按索引位置镶嵌绘制画布对象
     */
    final void insertAt(int i, DrawCanvas canvas) {
        // An index at or past the end appends instead. Either way the canvas ends up on the stack
        // and needs a matching pop.
        if (i >= current().getCount()) {
            append(canvas);
            return;
        }
        current().insertAt(i, canvas);
        stack.push(canvas);
    }

    /**
     * 追加绘制画布
     */
    final void append(DrawCanvas item) {
        current().append(item);
        push(item);
    }

    /**
     * 绘图画布压入绘图栈
     */
    final void push(DrawCanvas item) {
        this.stack.push(item);
    }

    /**
     * 获取指定索引位置画布对象
     */
    final DrawCanvas getSlot(int i) {
        if (this.slots[i] == null)
            this.slots[i] = new DrawCanvas();
        return this.slots[i];
    }

    /**
     * 绘制画布出栈
     */
    final void pop() {
        DrawCanvas canvas = current();
        this.stack.pop();
        int i = current().indexOf(canvas);
        // The popped canvas is removed from the new top only when it holds nothing and sits at an
        // index above zero.
        if ((canvas.getCount() == 0) && (i > 0))
            current().removeAt(i);
    }

    private IdMap2<byte[]> bytesCache = new IdMap2();
    private ObjectStack<DrawCanvas> stack = new ObjectStack<DrawCanvas>();
    private DmlChartSpace chart;
    private RectF ranges = RectF.EMPTY;
    private int maxIndex;
    private ShapeObjectCache metrics;
    private LayoutHost layoutContext;
    private long sizeBits = 0L;

    private void computeMaxIndex() {
        Iterator groups = this.chart.getOwner().getContainer().getChartGroups().iterator();
        while (groups.hasNext()) {
            ChartGroupBase group = (ChartGroupBase) groups.next();
            // Group types 7, 8, 9 and 12 take the largest point count of any series. Any other
            // type gives its series count minus one, so three series give 2.
            switch (group.getChartType()) {
                case 7:
                case 8:
                case 9:
                case 12:
                    Iterator series = group.getSeries().iterator();
                    while (series.hasNext()) {
                        ChartSeries oseries = (ChartSeries) series.next();
                        this.maxIndex = Math.max(oseries.getPointCount(), this.maxIndex);
                    }
                    break;
                default:
                    this.maxIndex = Math.max(group.getSeries().size() - 1, this.maxIndex);
            }
        }
    }

    /**
     * 检查值是否在范围内
     */
    final boolean isInRange(long s) {
        // An empty range means no bounds were set, so every value counts as in range.
        if (!this.ranges.isEmpty()) {
            if (!this.ranges.contains(s)) {
                return false;
            }
        }
        return true;
    }

    final DrawCanvas current() {
        return this.stack.peek();
    }

    /**
     * The sized font of chart text formatting: its typeface, its size in points (10, the chart
     * default, when it has none) and its bold and italic bits, found through the document's fonts.
     */
    final com.drarorel.tika.asp.words.internal.ScaledFont getScaledFont(RunProperties font) throws Exception {
        TextStyle face = font.getFontSource();
        String name = face != null ? face.getFontName() : null;
        double size = font.hasProperty(2) ? font.getScale() : 0;
        // Size falls back to 10 points when property 2 is absent or not positive. The style bits
        // are bold 1 and italic 2, so bold italic gives 3.
        int style = (font.hasProperty(1) && font.getBold() ? 1 : 0) | (font.hasProperty(7) && font.isItalic() ? 2 : 0);
        return this.layoutContext.getDocument().getCustomProperties().createGlyphs(name, size > 0 ? (float) size : 10f,
                style);
    }

    final ShapeObjectCache getMetrics() {
        return this.metrics;
    }

    final LayoutHost getLayoutContext() {
        return this.layoutContext;
    }

    final StreamFactory getStyleFactory() {
        return this.layoutContext.getStyleFactory();
    }

    final long getSizeBits() {
        return this.sizeBits;
    }

    final DmlChartSpace getChart() {
        return this.chart;
    }

    final int getChartCount() {
        return this.chart.getScale();
    }

    final float getHeight() {
        // Reads the x of sizeBits as a float. With an x of 100 and a default line width of 1, this
        // returns 100 / 5 + 2 = 22.
        return Float.intBitsToFloat((int) this.sizeBits) / 5.0F + 2.0F * this.metrics.defaultLineWidth;
    }

    final float getHalfSize() {
        return Float.intBitsToFloat((int) this.sizeBits) / 2.0F;
    }

    final int getMaxIndex() {
        // Zero doubles as the not-computed marker, so a chart whose maximum really is 0 recomputes
        // on every call.
        if (this.maxIndex == 0)
            computeMaxIndex();
        return this.maxIndex;
    }

    final IdMap2<byte[]> getBytesCache() {
        return this.bytesCache;
    }

    final DrawCanvas[] getSlots() {
        return this.slots;
    }

    final RectF getRanges() {
        return this.ranges;
    }

    final void setRanges(RectF ranges) {
        // Only the first non-empty bounds stick. Once ranges is non-empty, later calls are
        // ignored.
        if (this.ranges.isEmpty())
            this.ranges = ranges;
    }

    final float getScale() {
        return this.scale;
    }

    final void setScale(float scale) {
        this.scale = scale;
    }
}

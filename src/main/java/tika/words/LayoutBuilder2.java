/*
 * Lays out a chart's plot area onto a new Canvas2 pushed on the render context. build first sizes
 * one renderer per axis-group key (cached in cellsByKey), takes the largest insets reported by any
 * renderer and applies them to all, then draws the plot-area shape, then lets each chart group
 * finish its layout through its renderer, and finally emits the context's point panels. The bounds
 * field can be replaced while data-table overlays are laid out, and renderers created afterwards
 * use the new value. The canvas is translated to the bounds origin and popped before it is
 * returned.
 */
package tika.words;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

final class LayoutBuilder2
{
    LayoutBuilder2(ChartTitleModel container, RenderContext3 context, Rect originalBounds)
    {
        this.container = container;
        this.element = container.getChart();
        this.originalBounds = originalBounds;
        // originalBounds is kept because its height and layout key are still needed after bounds
        // has been adjusted for the data table.
        this.bounds = ChartRenderUtil.computeBounds(originalBounds, this.element.getDataTable(), context);
        this.context = context;
    }

    final Canvas2 build() throws Exception
    {
        Canvas2 canvas = new Canvas2();
        // Everything added through context.current() until the matching pop lands in this canvas.
        this.context.append(canvas);
        // Order matters: layoutSeries computes the insets that createTargetBounds in
        // layoutSingleItem reads, and layoutItems reuses the renderers it cached.
        this.layoutSeries();
        this.layoutSingleItem();
        this.layoutItems();
        canvas.setTransform(new Matrix());
        // Uses the same translation getPanelBounds applies to the target rect.
        canvas.getTransform().translate(this.bounds.getX(), this.bounds.getY());
        this.context.pop();
        return canvas;
    }

    private void layoutSingleItem() throws Exception
    {
        ShapeBase2 style = this.chooseLabelStyle();
        Rect targetBounds = this.createTargetBounds();
        ShapeElement shape;
        // The plot-area rectangle gets the chart's own format with the chosen style, then is added
        // to the current canvas.
        ChartRenderUtil.renderSeriesFormat(shape = ShapeElement.fromRect(targetBounds), this.element.getFormat(), null, style, 1);
        this.context.current().addShape(shape);
    }

    private ShapeBase2 chooseLabelStyle()
    {
        ChartGroup2 firstGroup;
        // Only a chart with exactly one group of category type 7, 8, 9 or 12 uses the
        // single-series style; e.g. one group of type 8 qualifies, but two groups do not.
        if(this.element.getChartTypes().size() == 1 && isCategoryType((firstGroup = (ChartGroup2)this.element.getChartTypes().get(0)).getChartType()))
        {
            return this.context.getCursor().singleSeriesStyle();
        }
        return this.container.getShapeFormat() != null ? this.context.getCursor().titleStyle() : this.context.getCursor().defaultStyle();
    }

    private void layoutSeries() throws Exception
    {
        Rect seriesBounds = this.adjustedBounds();
        this.element.layoutCharts(seriesBounds, this.context);
        this.layoutOverlays();
        Iterator iterator = this.element.getNonEmptyChartTypes().iterator();

        while(iterator.hasNext())
        {
            ChartGroup2 group = (ChartGroup2)iterator.next();
            // Creates or reuses each non-empty group's renderer and widens the shared insets to
            // cover it.
            this.accumulateInsets(this.getOrCreateItem(group));
        }

        this.applyInsets();
    }

    private void applyInsets() throws Exception
    {
        Iterator iterator = this.cellsByKey.entrySet().iterator();

        while(iterator.hasNext())
        {
            Map.Entry entry;
            entry = (Map.Entry)iterator.next();
            ((ChartRenderer)entry.getValue()).setBounds(this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        }

    }

    private Rect adjustedBounds()
    {
        Rect current = this.bounds;
        // With a data table and no container shape format, the width grows by twice the cursor
        // padding and the height reverts to the original bounds height.
        if(this.element.hasDataTable() && this.container.getShapeFormat() == null)
        {
            float width = this.bounds.width() + this.context.getCursor().padding * 2F;
            return new Rect(current.getX(), current.getY(), width, this.originalBounds.height());
        }
        else if(this.element.isPieType())
        {
            // Pie charts are shifted vertically by the negated PieChartGroup.computeOffset for the
            // current size.
            return Rect.offset(current, 0.0F, -PieChartGroup.computeOffset(current.width(), current.height()));
        }
        else
        {
            return current;
        }
    }

    private void accumulateInsets(ChartRenderer renderer)
    {
        // Each inset keeps the largest value seen, starting from zero; e.g. offsets 10 and 25 from
        // two renderers give insetLeft 25.
        this.insetLeft = Math.max(this.insetLeft, renderer.getOffsetX());
        this.insetTop = Math.max(this.insetTop, renderer.getOffsetY());
        this.insetRight = Math.max(this.insetRight, renderer.getWidth());
        this.insetBottom = Math.max(this.insetBottom, renderer.getHeight());
    }

    private void layoutOverlays() throws Exception
    {
        // Overlays only exist when the chart shows a data table.
        if(!this.element.hasDataTable())
        {
            return;
        }
        else
        {
            Iterator iterator = this.element.getChartTypes().iterator();

            while(true)
            {
                while(true)
                {
                    ChartGroup2 group;
                    do
                    {
                        if(!iterator.hasNext())
                        {
                            return;
                        }
                    }
                    while((group = (ChartGroup2)iterator.next()).isLineLike());

                    if(isGenericType(group.getChartType()))
                    {
                        CartesianPlane plane;
                        (plane = new CartesianPlane(this.container, group, this.context, this.bounds, this.element.hasDataTable())).prepare();
                        Rect layoutBounds;
                        // An empty layout result leaves bounds alone and caches the prepared plane
                        // for reuse; a non-empty one replaces bounds and drops cached planes,
                        // since they were sized for the old bounds.
                        if((layoutBounds = plane.computeLayoutBounds()).isEmpty())
                        {
                            long key = keyOf(group);
                            this.cellsByKey.put(key, plane);
                        }
                        else
                        {
                            this.cellsByKey.clear();
                            this.bounds = layoutBounds;
                        }
                    }
                }
            }
        }
    }

    private ChartRenderer getOrCreateItem(ChartGroup2 group) throws Exception
    {
        long key = keyOf(group);
        ChartRenderer renderer;
        if((renderer = (ChartRenderer)CollectionUtil.getOrNull(this.cellsByKey, key)) != null)
        {
            return renderer;
        }
        else
        {
            // Chooses by chart type: 7, 8, 9, 12 give Plane3D; 5 gives PolarPlane; 13, 14 give
            // PieChartGroup; line-like groups get Perspective3DAxis; all others get
            // CartesianPlane. Groups with the same key share one renderer.
            renderer = (ChartRenderer)(isCategoryType(group.getChartType()) ? new Plane3D(this.container, this.context, this.bounds, this.originalBounds.getLayoutKey(), this.element.hasDataTable()) : (isSeriesType(group.getChartType()) ? new PolarPlane((ChartAxes)group, this.context, this.bounds, this.element.hasDataTable()) : (isAxisType(group.getChartType()) ? new PieChartGroup(this.container, group, this.context, this.bounds, this.element.hasDataTable()) : (group.isLineLike() ? new Perspective3DAxis(this.container, group, this.context, this.bounds, this.element.hasDataTable()) : new CartesianPlane(this.container, group, this.context, this.bounds, this.element.hasDataTable())))));
            ChartRenderer created = renderer;
            // prepare runs once, before caching, so a renderer returned from the cache is never
            // prepared again.
            renderer.prepare();
            this.cellsByKey.put(key, created);
            return created;
        }
    }

    // The key packs the primary axis index into the high 32 bits and adds the category axis index.
    private static long keyOf(ChartGroup2 group)
    {
        // All groups without marker support get key 0 and so share one cached renderer.
        if(!group.supportsMarkers())
        {
            return 0L;
        }
        else
        {
            ChartAxes axes = (ChartAxes)group;
            long primaryIndex = axes.getPrimaryAxis().getIndex();
            long categoryIndex = axes.getCategoryAxis().getIndex();
            // Example: primary axis index 1 and category axis index 2 give (1 << 32) + 2 =
            // 4294967298.
            return (primaryIndex << 32) + categoryIndex;
        }
    }

    private void layoutItems() throws Exception
    {
        // Groups are visited only if at least one is non-empty, but then empty groups are visited
        // too; the panels are emitted either way.
        if(this.element.getNonEmptyChartTypes().size() > 0)
        {
            Iterator iterator = this.element.getChartTypes().iterator();

            while(iterator.hasNext())
            {
                ChartGroup2 group = (ChartGroup2)iterator.next();
                this.layoutItem(group);
            }
        }

        this.emitRemainingPanels();
    }

    private void emitRemainingPanels()
    {
        Canvas2 canvas = new Canvas2();
        this.context.append(canvas);

        for(int i = 0; i < this.context.getPoints().length; ++i)
        {
            Canvas2 panel;
            // Null or empty panels are skipped; visible-type panels also get the clip rectangle as
            // a path when a clip region is set.
            if((panel = this.context.getPoints()[i]) != null && panel.getCount() > 0)
            {
                if(isVisibleType(i) && !this.context.getClipRegion().isEmpty())
                {
                    panel.addPath(PathList.fromRect(this.context.getClipRegion()));
                }

                this.context.current().addShape(panel);
            }
        }

        this.context.pop();
    }

    private void layoutItem(ChartGroup2 group) throws Exception
    {
        ChartRenderer renderer;
        (renderer = this.getOrCreateItem(group)).endLayout();
        renderer.flush();
        // Only the first renderer processed while no clip region is set supplies it; later groups
        // keep that region.
        if(this.context.getClipRegion().isEmpty())
        {
            this.context.setClipRegion(renderer.getPalette());
        }

        // Empty groups still get their renderer ended, flushed and begun, but no layout update.
        if(!group.isEmpty())
        {
            group.updateLayout(renderer, this.context);
            group.refreshLayout();
        }

        renderer.beginLayout();
    }

    private static boolean isVisibleType(int index)
    {
        // Twelve indices return true; every other index, including ones outside this list, returns
        // false.
        switch(index)
        {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 17:
            case 18:
            case 19:
            case 24:
                return true;
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 20:
            case 21:
            case 22:
            case 23:
            default:
                return false;
        }
    }

    private Rect createTargetBounds()
    {
        // With a container shape format the rect starts at the local origin with the bounds size;
        // otherwise it is placed from the insets and sized by availableWidth and availableHeight.
        return this.container.getShapeFormat() != null ? new Rect(0.0F, 0.0F, this.bounds.width(), this.bounds.height()) : new Rect(this.insetLeft, this.insetRight, this.availableWidth(), this.availableHeight());
    }

    final Rect getPanelBounds()
    {
        Matrix transform;
        (transform = new Matrix()).translate(this.bounds.getX(), this.bounds.getY());
        // Gives the target rect in the same translated space that build applies to the canvas.
        return CollectionUtil.transformRect(this.createTargetBounds(), transform);
    }

    private static boolean isCategoryType(int chartType)
    {
        return chartType == 7 || chartType == 8 || chartType == 9 || chartType == 12;
    }

    private static boolean isSeriesType(int chartType)
    {
        return chartType == 5;
    }

    private static boolean isAxisType(int chartType)
    {
        return chartType == 13 || chartType == 14;
    }

    private static boolean isGenericType(int chartType)
    {
        return !isCategoryType(chartType) && !isSeriesType(chartType) && !isAxisType(chartType);
    }

    final Rect getBounds()
    {
        return this.bounds;
    }

    private float availableWidth()
    {
        // Clamped at zero: width 100 with insetLeft 30 and insetTop 80 gives 100 - 110, so 0.
        return Math.max(this.bounds.width() - (this.insetLeft + this.insetTop), 0.0F);
    }

    private float availableHeight()
    {
        return Math.max(this.bounds.height() - (this.insetRight + this.insetBottom), 0.0F);
    }

    private ChartTitleModel container;
    private RenderContext3 context;
    private ChartGroup element;
    private Rect originalBounds;
    private Rect bounds;
    /**
     * One renderer per keyOf value; filled by layoutOverlays and getOrCreateItem and cleared when
     * overlay bounds change.
     */
    private HashMap<Long, ChartRenderer> cellsByKey = new HashMap();
    private float insetLeft;
    private float insetTop;
    private float insetRight;
    private float insetBottom;
}

/*
 * Lays out a chart legend. The constructor gathers font maxima, asks every chart group for its
 * legend entries and then its trendline entries, and lays out whatever arrived through addEntry or
 * addFormattedEntry. It then reorders stacked runs, packs entries into lines of equal or per-entry
 * column widths, stacks the lines that fit and adds a bordered frame. Lines and frame collect in
 * backgroundShapes, which goes into shapes. commitLegend moves shapes against the plot area by
 * legend position and appends it to the chart. resolveAutoPosition uses the same one-time
 * placement, guarded by laidOut, to pick the nearest chart edge.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

import java.util.ArrayList;

/**
 * All layout happens in the constructor, so later calls only read sizes, resolve a position or
 * commit the finished canvas.
 */
final class LegendLayout
{
    /**
     * The font maxima start from the legend style and grow over every non-null entry format. They
     * must be final before doLayout, because entry layout and column sizing read them. plotArea is
     * resolved with a null frame when there is no legend.
     */
    LegendLayout(DmlChartSpace owner, ChartBuildContext chart, RectF bounds) throws Exception
    {
        this.legend = owner.getOwner().getLegend();
        this.chart = chart;
        this.layoutBounds = bounds;

        shapes = new DrawCanvas();
        backgroundShapes = new DrawCanvas();
        plotArea = AxisFormats.resolveRect(bounds, getLegendFrame(), chart);

        inlineLayout = owner.getOwner().getContainer().hasSingleNestedGroup();

        // Despite their names, maxWidth, maxHeight and maxLabelWidth hold the largest ascent,
        // descent and line spacing.
        maxWidth = AxisFormats.ascent(getLegendStyle(), chart);
        maxHeight = AxisFormats.descent(getLegendStyle(), chart);
        maxLabelWidth = AxisFormats.lineSpacing(getLegendStyle(), chart);

        if (legend != null)
        {
            com.drarorel.tika.asp.words.internal.IdMap2.GlyphCursor<LegendEntry> cursor = legend.getEntries().cursor();
            while (cursor.moveNext())
            {
                LegendEntry entry;
                if ((entry = cursor.getValue()) != null)
                {
                    maxWidth = Math.max(maxWidth, AxisFormats.ascent(entry.getFormat(), chart));
                    maxHeight = Math.max(maxHeight, AxisFormats.descent(entry.getFormat(), chart));
                    maxLabelWidth = Math.max(maxLabelWidth, AxisFormats.lineSpacing(entry.getFormat(), chart));
                }
            }
        }

        doLayout(owner);
    }

    /**
     * Placement runs at most once, so a previous resolveAutoPosition call does not move the canvas
     * again. An empty canvas is not appended.
     */
    final void commitLegend()
    {
        if (legend == null)
            return;

        placeLegendContent();

        if (shapes.getCount() > 0)
            chart.current().append(shapes);
    }

    final void addEntry(ShapeResizer shape, String text) throws Exception
    {
        addFormattedEntry(shape, text, null);
    }

    /**
     * entryIndex advances even for hidden entries, so the n-th call always reads the n-th legend
     * entry. Hidden entries get no layout and do not widen the symbol extents.
     */
    final void addFormattedEntry(ShapeResizer shape, String text, ChartGroupBase options) throws Exception
    {
        LegendEntry entry = legend.getEntry(entryIndex);
        entryIndex++;

        if (entry != null && entry.isHidden())
            return;

        createEntry(entry != null ? entry.getFormat() : getLegendStyle(), text, shape, options);

        // Extents only grow; layoutEntries passes the final maxima so every entry gets the same
        // symbol box.
        extentX = Math.max(extentX, shape.getWidth());
        extentY = Math.max(extentY, shape.getHeight());
    }

    /**
     * Without a frame, or with overlay on, the stored position is returned unchanged. Otherwise
     * the legend is placed and measured against the chart size, and the code of the nearest edge
     * is returned (1, 2, 3 or 4).
     */
    final int resolveAutoPosition() throws Exception
    {
        if (!hasLegendFrame() || getOverlay())
            return getPosition();

        placeLegendContent();

        // The chart size is packed into a long: the low 32 bits hold the width as float bits.
        RectF bounds = new RectF(0, 0, Float.intBitsToFloat((int) chart.getSizeBits()), FloatUtil.unpackY(chart.getSizeBits()));
        RectF legend = getLayoutHelper().calculate(shapes);

        // Each ratio is how far across the chart the legend reaches from one edge. left runs from
        // the chart top to the legend bottom, right from the legend top to the chart bottom, top
        // from the chart left to the legend right, and bottom from the legend left to the chart
        // right.
        float left = (legend.getBottom() - bounds.getTop()) / bounds.getHeight();
        float right = (bounds.getBottom() - legend.getTop()) / bounds.getHeight();
        float top = (legend.getRight() - bounds.getLeft()) / bounds.getWidth();
        float bottom = (bounds.getRight() - legend.getLeft()) / bounds.getWidth();

        // The ratio tied to the current position is compared with the legend's own span over that
        // chart dimension. Codes 2 and 4 take the min; 1, 3 and 5 take the max.
        switch (getPosition())
        {
            case 1:     right = Math.max(legend.getHeight() / bounds.getHeight(), right); break;
            case 2:     top = Math.min(legend.getWidth() / bounds.getWidth(), top); break;
            case 3:
            case 5:     bottom = Math.max(legend.getWidth() / bounds.getWidth(), bottom); break;
            case 4:     left = Math.min(legend.getHeight() / bounds.getHeight(), left); break;
        }

        // Example: chart 400x300, legend x 10..60, y 100..200, position 2. Then left=right=0.667,
        // top=min(0.125,0.15)=0.125 and bottom=0.975. resolved is 1 and vertical is 2; 0.667 <
        // 0.125 is false, so 2 is returned.
        int resolved = left < right ? 4 : 1;
        int vertical = top < bottom ? 2 : 3;

        return Math.min(left, right) < Math.min(top, bottom) ? resolved : vertical;
    }

    /**
     * The transform is reset before translating, and laidOut keeps a second caller from replacing
     * a placement that is already done.
     */
    private void placeLegendContent()
    {
        if (laidOut)
            return;

        shapes.setTransform(new Transform());

        if (!hasLegendFrame())
        {
            // Position codes: 1 bottom, 2 left, 3 right, 4 top, 5 top right.
            switch (getPosition())
            {
                // Left: inset by 0.3 of the line width and centered vertically on the legend block
                // height.
                case 2:
                    shapes.getTransform().translate(plotArea.getX() + (getEntrySpacing() * .30f),
                        plotArea.getY() +
                        ((plotArea.getHeight() - itemHeight) / 2));
                    break;
                case 3:
                    // Right and top-right: the block's right edge sits 0.3 line widths inside the
                    // plot area's right edge.
                    shapes.getTransform().translate(plotArea.getX() + plotArea.getWidth() - (getEntrySpacing() * .30f) - itemWidth,
                        plotArea.getY() +
                        ((plotArea.getHeight() - itemHeight) / 2));
                    break;
                // Bottom: centered horizontally; e.g. plot x 0, width 400 and itemWidth 100 give x
                // 150. Codes outside 1..5 leave the identity transform.
                case 1:
                    shapes.getTransform().translate(plotArea.getX() +
                        ((plotArea.getWidth() - itemWidth) / 2),
                        plotArea.getY() + plotArea.getHeight() - itemHeight);
                    break;
                case 4:
                    shapes.getTransform().translate(plotArea.getX() +
                        ((plotArea.getWidth() - itemWidth) / 2),
                        plotArea.getY());
                    break;
                case 5:
                    shapes.getTransform().translate(plotArea.getX() + plotArea.getWidth() - (getEntrySpacing() * .30f) - itemWidth,
                        plotArea.getY());
                    break;
            }
        }
        else
        {
            // With a frame the plot area already is the legend rectangle, so only its origin is
            // applied.
            shapes.getTransform().translate(
                plotArea.getX(),
                plotArea.getY());
        }

        laidOut = true;
    }

    /**
     * Order matters: computeLegendSize builds provisional lines, and arrangeColumns(true) then
     * rebuilds them only when a frame exists. sizeColumns fixes the block size that
     * layoutBackground and placement use.
     */
    private void doLayout(DmlChartSpace owner) throws Exception
    {
        if (legend == null)
            return;

        layoutEntries(owner);

        computeLegendSize();
        arrangeColumns(true);
        sizeColumns();
        layoutBackground();
    }

    private void layoutEntries(DmlChartSpace owner) throws Exception
    {
        // Series entries are all requested before any trendline entries, so trendline entries come
        // last.
        for (ChartGroupBase options : owner.getOwner().getContainer().getChartGroups())
            options.addLegendEntries(this, chart);
        for (ChartGroupBase options : owner.getOwner().getContainer().getChartGroups())
            options.addTrendlineLegendEntries(this, chart);

        float maxLimit = 0;
        entryOrder = new int[entries.size()];

        for (int i = 0; i < entries.size(); i++)
        {
            // Every entry is laid out with the shared symbol extents and the largest descent.
            // maxLimit records the widest entry for the reordering check.
            entries.get(i).layout(extentX, extentY, 0, maxHeight, chart);
            maxLimit = Math.max(maxLimit, Float.intBitsToFloat((int) entries.get(i).getLimit()));

            entryOrder[i] = i;
        }

        // The reordering reads entry 0, so it is skipped when nothing was added.
        if (entries.size() > 0)
            reverseGroupedEntries(maxLimit);
    }

    /**
     * Only for top or bottom legends whose widest entry reaches 45% of chart width (225 of 500).
     * Each run of consecutive entries from one stacked chart group has its display order reversed.
     * Example: A, B, C from stacked group G1, then D from G2, gives order 2,1,0,3.
     */
    private void reverseGroupedEntries(float maxLimit)
    {
        if (!isVerticalPosition())
            return;
        if (maxLimit < Float.intBitsToFloat((int) chart.getSizeBits()) * .45f)
            return;

        ChartGroupBase options = getEntryAt(0).getOptions();
        int start = -1;
        int end = -1;

        for (int i = 0; i < entries.size(); i++)
        {
            ChartGroupBase current;
            // A change of chart group closes any open run. If the new group is stacked too, a new
            // run starts at i.
            if ((current = getEntryAt(i).getOptions()) != options)
            {
                if (start != -1)
                {
                    reverseRange(start, end);
                    start = end = -1;
                }
            }

            if (current != null && AxisFormats.isStackedGrouping(current))
            {
                start = start == -1 ? i : start;
                end = i;
            }

            // The final entry closes a run that is still open.
            if (i == entries.size() - 1)
            {
                if (start != -1)
                    reverseRange(start, end);
            }

            options = current;
        }
    }

    /**
     * Reverses entryOrder in place between inclusive bounds; the entries list itself stays in add
     * order.
     */
    private void reverseRange(int start, int end)
    {
        int i = start, j = end;
        while (i < j)
        {
            int temp = entryOrder[i];
            entryOrder[i] = entryOrder[j];
            entryOrder[j] = temp;

            i++;
            j--;
        }
    }

    /**
     * Each HorizontalLayout in columns is one line of entries side by side, and columnCount is
     * entries per line. framed is true only on the second pass with a frame.
     */
    private void arrangeColumns(boolean keepPosition)
    {
        // Without a frame the first pass's lines are kept, so the second call does nothing.
        if (!hasLegendFrame() && columns.size() > 0)
            return;

        boolean framed = hasLegendFrame() && keepPosition;
        columns.clear();

        float columnsSize = 0;
        float columnGap = 0;
        float gapSize = framed ? getEntrySpacing() * .49f : maxLabelWidth / 4.4f;
        float maxWidth;

        // Single column means one entry per line. Otherwise the search starts with every entry on
        // one line.
        columnCount = isSingleColumn() ? 1 : entries.size();

        if (columnCount == 1 && !framed)
            gapSize = Math.max(getEntrySpacing() * 1.1f, maxLabelWidth * .3f);

        float[] sizes = computeColumnWidths();
        // This local maxWidth is the line-width limit: the plot width when framed, else 90% of
        // chart width less 0.4 line widths.
        maxWidth = framed ? plotArea.getWidth() : ((Float.intBitsToFloat((int) chart.getSizeBits()) * .9f) - (getEntrySpacing() * .4f));

        if (!isSingleColumn())
        {
            columnsSize = sumColumnSizes(sizes, gapSize, framed);
            // Once columnCount drops below the entry count, columns take the widest entry's width,
            // and the loop removes one column at a time until the line fits.
            while (columnsSize > maxWidth && columnCount > 1)
            {
                columnCount--;
                columnsSize = sumColumnSizes(computeColumnWidths(), gapSize, framed);
            }

            // Rebalances so lines fill evenly: 7 entries at 5 per line need 2 lines, so 4 per line
            // (4+3 rather than 5+2).
            columnCount = (int) Math.ceil(entries.size() / (double) (int) Math.ceil(entries.size() / (double) columnCount));
            sizes = computeColumnWidths();
            columnsSize = sumColumnSizes(sizes, gapSize, framed);
        }

        columnGap = computeColumnGap(framed, columnsSize, maxWidth);
        placeColumnEntries(sizes, columnGap, gapSize, framed);
    }

    /**
     * Entries are taken in chunks of sizes.length, in display order; the last line may be shorter.
     */
    private void placeColumnEntries(float[] sizes, float columnGap, float gapSize, boolean keepPosition)
    {
        float maxWidth;
        for (int i = 0; i < entries.size();)
        {
            // When framed, lines stop once their estimated height passes the plot height. The
            // first line is always placed, and later entries are dropped.
            if (keepPosition && plotArea.getHeight() < (maxWidth = maxLabelWidth * (columns.size() + 1) * .85223f) && i > 0)
                break;

            HorizontalLayout line = new HorizontalLayout();
            NodeUtils.addItem(columns, line);

            if (!isSingleColumn())
                line.advance(columnGap);

            for (int k = 0; k < sizes.length; k++)
            {
                if (i + k >= entries.size())
                    break;

                line.advance(gapSize);

                ParagraphLayout entry = getEntryAt(i + k);

                // Each slot is as wide as its column plus columnGap and as tall as the entry's own
                // height.
                line.append(entry.getResult(), 0, FloatUtil.packFloats(
                    sizes[k] + columnGap,
                    FloatUtil.unpackY(entry.getLimit())));
            }
            i += sizes.length;
        }
    }

    /**
     * Framed legends spread spare plot width over columnCount+1 gaps: width 300, columns 240 and 3
     * columns give 15. The unframed first pass with a frame uses no gap.
     */
    private float computeColumnGap(boolean keepPosition, float columnsSize, float maxWidth)
    {
        float columnGap;
        if (hasLegendFrame())
            columnGap = keepPosition ? ((plotArea.getWidth() - columnsSize) / (columnCount + 1)) : 0;
        else if (columnCount == 1)
            columnGap = getEntrySpacing() * .75f;
        else if (columnCount == entries.size())
            columnGap = Math.min(maxLabelWidth * .75f, (maxWidth - columnsSize) / (columnCount + 1));
        else
            columnGap = 0;
        return columnGap;
    }

    private ParagraphLayout getEntryAt(int index)
    {
        return entries.get(entryOrder[index]);
    }

    /**
     * With one entry per column, each column takes its entry's width in display order. Otherwise
     * all columns take the widest entry's width.
     */
    private float[] computeColumnWidths()
    {
        float[] sizes = new float[columnCount];

        if (columnCount == entries.size())
        {
            for (int i = 0; i < entries.size(); i++)
                sizes[i] = Float.intBitsToFloat((int) getEntryAt(i).getLimit());
            return sizes;
        }

        // All columns share the width of the widest entry.
        float maxSize = 0;
        for (int i = 0; i < entries.size(); i++)
            maxSize = Math.max(maxSize, Float.intBitsToFloat((int) getEntryAt(i).getLimit()));

        for (int i = 0; i < columnCount; i++)
            sizes[i] = maxSize;
        return sizes;
    }

    /**
     * Each column adds one gap plus its width. Framed side or unplaced legends add half a line
     * width.
     */
    private float sumColumnSizes(float[] sizes, float columnGap, boolean keepPosition)
    {
        float columnsSize = 0;
        for (float size : sizes)
            columnsSize += columnGap + size;

        if (!isVerticalPosition() && keepPosition)
            columnsSize += chart.getMetrics().defaultLineWidth * .5f;

        return columnsSize;
    }

    /**
     * Works out the legend block size and stacks the lines that fit. Lines past the count returned
     * by computeColumnCount are not added to the canvas.
     */
    private void sizeColumns()
    {
        if (columns.size() == 0)
            return;

        float horizontalPadding = maxHeight / 2;
        float verticalPadding = chart.getMetrics().defaultLineWidth * 1.2f;
        float gap, columnsHeight = 0;
        float width = 0;

        for (HorizontalLayout column : columns)
        {
            // Locals: itemWidth becomes the widest line, and width, despite its name, the tallest
            // line.
            itemWidth = Math.max(itemWidth, Float.intBitsToFloat((int) column.getLimit()));
            width = Math.max(width, FloatUtil.unpackY(column.getLimit()));
        }

        // Row height adds vertical padding for single-column legends. Otherwise it subtracts half
        // the largest descent, twice when lines are taller than maxLabelWidth.
        float rowHeight = isSingleColumn() ? (width + verticalPadding) : width;
        rowHeight -= !isSingleColumn() ? (width > maxLabelWidth ? horizontalPadding * 2 : horizontalPadding) : 0;

        int columnCount = computeColumnCount(rowHeight);

        if (hasLegendFrame())
        {
            // With a frame, spare plot height is split evenly per line, and none when the plot is
            // shorter than one line plus half a descent. The block takes the full plot size.
            verticalPadding = plotArea.getHeight() < (width + maxHeight / 2) ? 0 : ((plotArea.getHeight() - width * columnCount) / columnCount);
            itemWidth = plotArea.getWidth();
            itemHeight = plotArea.getHeight();
        }
        else
        {
            // Without a frame, the padded stack height replaces computeColumnCount's estimate only
            // when it fits the plot area.
            if ((columnsHeight = (width + verticalPadding) * columnCount) < plotArea.getHeight())
                itemHeight = columnsHeight;
        }

        // Each line gets half the padding above and below. Example: height 12, padding 2.4 and
        // three lines give offsets 1.2, 15.6 and 30.0.
        gap = 0;
        for (int i = 0; i < columnCount; i++)
        {
            HorizontalLayout column = columns.get(i);

            gap += verticalPadding / 2;
            column.getContent().setTransform(new Transform());
            column.getContent().getTransform().translate(0, gap);
            backgroundShapes.append(column.getContent());

            gap += width + (verticalPadding / 2);
        }
    }

    /**
     * Fits whole rows into the available height, capped at the line count, and sets itemHeight. It
     * then admits one more line if its real height still fits. Example: available 50, row 12 gives
     * 4 rows and 48; a fifth line of height 10 needs 58 and is refused.
     */
    private int computeColumnCount(float width)
    {
        int columnCount = Math.max(1, (int) (getAvailableHeight() / width));
        columnCount = Math.min(columnCount, columns.size());
        itemHeight = columnCount * width;

        if (columnCount >= columns.size())
            return columnCount;

        float segmentHeight = itemHeight + FloatUtil.unpackY(columns.get(columnCount).getLimit());
        if (getAvailableHeight() >= segmentHeight)
        {
            columnCount += 1;
            itemHeight = segmentHeight;
        }

        return columnCount;
    }

    /**
     * Estimates the height the legend needs, read later through getLegendHeight. It uses the
     * provisional lines from the unframed pass.
     */
    private void computeLegendSize() throws Exception
    {
        arrangeColumns(false);

        float maxColumnLimit = 0;
        for (HorizontalLayout column : columns)
            maxColumnLimit = Math.max(maxColumnLimit, FloatUtil.unpackY(column.getLimit()));

        // At most as many lines as fit into a third of chart height plus two line widths, and
        // never fewer than one.
        int maxCols = (int) (((FloatUtil.unpackY(chart.getSizeBits()) / 3) + (getEntrySpacing() * 2)) / maxColumnLimit);
        maxCols = Math.max(maxCols, 1);

        int columnCount = Math.min(columns.size(), maxCols);
        float referenceHeight = AxisFormats.lineHeight(getLegendStyle(), chart);
        // rowCount is text rows per line: tallest line over the larger of the reference line
        // height and maxLabelWidth, rounded up.
        float rowCount = (float) Math.ceil(maxColumnLimit / Math.max(referenceHeight, maxLabelWidth));
        float totalHeight = 0;
        float extraHeight1 = LayoutUnits.toPoints(240);
        float extraHeight2 = LayoutUnits.toPoints(90);
        float extraHeightN = LayoutUnits.toPoints(120);

        // Fixed allowances of 240 units for the first line, 90 for the second and 120 for each
        // further line, converted to points, plus 0.99 of the text rows' height.
        for (int i = 0; i < columnCount; i++)
            switch (i)
            {
                case 0: totalHeight += extraHeight1; break;
                case 1: totalHeight += extraHeight2; break;
                default: totalHeight += extraHeightN; break;
            }

        totalHeight += ((columnCount * rowCount) * .99f * referenceHeight);

        legendHeight = totalHeight;
    }

    /**
     * The frame spans the whole legend block and is centered horizontally around the first line
     * when the block is wider. Fill, stroke and effects come from the legend border and chart
     * theme.
     */
    private void layoutBackground() throws Exception
    {
        if (columns.size() == 0)
            return;

        HorizontalLayout column = columns.get(0);
        RectF rect = new RectF(0, 0, Float.intBitsToFloat((int) column.getLimit()), itemHeight);
        float left = rect.getX() - Math.max(((itemWidth - rect.getWidth()) / 2), 0);
        RectF frame = new RectF(left, 0, itemWidth, itemHeight);

        ShapeNode shape = ShapeNode.ofRectangle(frame);
        shape.setFill(AxisFormats.borderFill(legend.getBorder(), chart.getMetrics().getTheme(), 0, shape));
        shape.setStroke(AxisFormats.borderStroke(legend.getBorder(), chart.getMetrics().getTheme(), 0));

        // Effects go into shapes before backgroundShapes is appended, so they come first in the
        // canvas.
        if (AxisFormats.hasVisibleStyle(shape))
            AxisFormats.applyEffects(shape, shapes, legend.getBorder(), chart.getMetrics().getTheme());

        // The frame path joins the stacked lines in backgroundShapes, so the whole block moves
        // with the transform that placement later sets on shapes.
        backgroundShapes.addGeometry(Path.createFromRectangle(frame));
        shapes.append(backgroundShapes);
    }

    /**
     * The text width left for a label is the available span minus the symbol width. The label is
     * shortened to that width before its paragraph layout is built.
     */
    private void createEntry(ChartDataSource style, String text, ShapeResizer shape, ChartGroupBase options) throws Exception
    {
        float textFrameWidth = getAvailableSpan() - shape.getWidth();
        LayoutContext fit = new LayoutContext(
            style,
            new ChartShapeProperties(),
            chart.getMetrics().getTextBodyStyle().getBaseText(),
            chart.getMetrics().getTextBodyStyle().getPrimaryFrame(),
            chart.getMetrics().getTheme(),
            getAvailableSpan() - shape.getWidth());

        NodeUtils.addItem(entries, ParagraphLayout.create(
            truncateLabel(style, text, textFrameWidth), fit, shape, maxLabelWidth, chart, options));
    }

    /**
     * Labels wider than the frame lose characters from the end until the prefix plus "..." fits,
     * or only one character remains. "#REF!" is never shortened.
     */
    private String truncateLabel(ChartDataSource style, String text, float textFrameWidth) throws Exception
    {
        float fullWidth = AxisFormats.textWidth(text, style, chart);
        if (!"#REF!".equals(text) && textFrameWidth < fullWidth)
        {
            String label = "...";
            float labelWidth = AxisFormats.textWidth(label, style, chart);

            // Example: "Revenue" tries "Revenu", then "Reven", and so on, each measured with the
            // ellipsis width added.
            int characters = text.length() - 1;
            String substring = text.substring(0, 0 + characters);

            while ((AxisFormats.textWidth(substring, style, chart) + labelWidth) > textFrameWidth && characters > 1)
                substring = text.substring(0, 0 + --characters);

            return MessageFormatter.format("{0}...", substring);
        }
        else
            return text;
    }

    /**
     * Font size of the entry's first font, or of the legend style when the entry has no override.
     */
    private double getEntryMetric(int index)
    {
        LegendEntry entry;
        ChartDataSource style = (entry = legend.getEntry(index)) != null ? entry.getFormat() : getLegendStyle();

        return style.getFirstFont().getFontSize().getValue();
    }

    final float getLegendHeight()
    {
        return legendHeight;
    }

    final float getMaxWidth()
    {
        return maxWidth;
    }

    final float getItemWidth()
    {
        return itemWidth;
    }

    final int getPosition()
    {
        // 0 stands for no legend.
        return legend == null ? 0 : legend.getPosition();
    }

    final boolean getOverlay()
    {
        if (legend != null)
            return legend.getOverlay();
        return false;
    }

    final boolean isInlineLayout()
    {
        return inlineLayout;
    }

    final RectF getPlotArea()
    {
        return plotArea;
    }

    /**
     * The area the legend was laid out in, as given to the constructor; a rebuilt legend is laid
     * out in the same area.
     */
    final RectF getLayoutBounds()
    {
        return layoutBounds;
    }

    private final RectF layoutBounds;

    /**
     * entryIndex already points at the next entry to add, so this reports that entry's font size.
     */
    final double getCurrentEntryMetric()
    {
        return getEntryMetric(entryIndex);
    }

    /**
     * With no legend a fresh empty style is returned, so metric lookups still have something to
     * read.
     */
    private ChartDataSource getLegendStyle()
    {
        if (legend != null)
            return legend.getFill();
        return new ChartDataSource();
    }

    private ChartRect getLegendFrame()
    {
        if (legend != null)
            return legend.getFormat();
        return null;
    }

    private boolean hasLegendFrame()
    {
        return getLegendFrame() != null ? true : false;
    }

    /**
     * Side-placed legends without a frame list one entry per line.
     */
    private boolean isSingleColumn()
    {
        return !hasLegendFrame() && !isVerticalPosition() ? true : false;
    }

    /**
     * Codes 1 and 4, bottom and top, place entries across the chart.
     */
    private boolean isVerticalPosition()
    {
        switch (legend.getPosition())
        {
            case 1:
            case 4: return true;
        }

        return false;
    }

    /**
     * Width offered to each label plus its symbol: framed plot width plus 1.7 line widths; a third
     * of chart width plus two for single column; otherwise the plot width.
     */
    private float getAvailableSpan()
    {
        if (hasLegendFrame())
            return plotArea.getWidth() + (getEntrySpacing() * 1.7f);
        if (isSingleColumn())
            return (Float.intBitsToFloat((int) chart.getSizeBits()) / 3) + (getEntrySpacing() * 2);

        return plotArea.getWidth();
    }

    /**
     * Height for stacking lines: framed plot height plus 0.4 line widths. Single column uses the
     * smaller of plot height plus 0.5 and chart height less 4 line widths; otherwise a third of
     * plot height plus 8/3 line widths.
     */
    private float getAvailableHeight()
    {
        if (hasLegendFrame())
            return plotArea.getHeight() + (getEntrySpacing() * .4f);
        if (isSingleColumn())
            return Math.min(plotArea.getHeight() + (getEntrySpacing() * .5f), FloatUtil.unpackY(chart.getSizeBits()) - (getEntrySpacing() * 4));

        return (plotArea.getHeight() / 3) + ((getEntrySpacing() * 8) / 3);
    }

    private float getEntrySpacing()
    {
        return chart.getMetrics().defaultLineWidth;
    }

    /**
     * Created on first use and reused for every later measurement.
     */
    private BoundsCalculator2 getLayoutHelper()
    {
        if (layoutHelper == null)
            layoutHelper = new BoundsCalculator2();
        return layoutHelper;
    }

    /**
     * Largest symbol width and height among visible entries added so far.
     */
    private float extentX = 0, extentY = 0;
    private boolean inlineLayout;
    private boolean laidOut = false;

    private float maxWidth, maxHeight, maxLabelWidth;
    /**
     * Legend block size from sizeColumns, used for placement and the frame.
     */
    private float itemWidth, itemHeight;
    private float legendHeight;

    private RectF plotArea;
    /**
     * entryIndex counts addFormattedEntry calls, hidden entries included.
     */
    private int entryIndex, columnCount = 1;
    private ChartLegend legend;

    /**
     * shapes is the canvas committed to the chart; backgroundShapes holds the stacked lines and
     * frame path.
     */
    private DrawCanvas shapes, backgroundShapes;
    private ChartBuildContext chart;

    private ArrayList<ParagraphLayout> entries = new ArrayList<ParagraphLayout>();
    private ArrayList<HorizontalLayout> columns = new ArrayList<HorizontalLayout>();
    /**
     * Maps a display slot to an index in entries; built in layoutEntries and only permuted
     * afterwards.
     */
    private int[] entryOrder;

    private BoundsCalculator2 layoutHelper;
}

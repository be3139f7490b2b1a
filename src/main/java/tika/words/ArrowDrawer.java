/*
 * Draws the shapes that frame comment balloons on a rendered page. renderTable fills the drawing
 * area grey, then fills each run rectangle of every balloon row that has no leading gap.
 * renderTableBorders first rescales and offsets the placer's shape-border matrix. It then draws a
 * rounded box and the row content for rows whose section is the placer's element, and draws
 * connector lines, arrowheads and bracket markers for every row. Both passes stop early when the
 * placer has no balloons and does not show them. Every shape is appended to the canvas of the one
 * PageRenderer given at construction.
 */
package tika.words;

import gti.cn.tika.words.ref.RefFloat;
import tika.words.internal.ArcDescriptor;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.GeometryPath;
import tika.words.internal.ItemList;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.StrokeStyle;

final class ArrowDrawer
{
    ArrowDrawer(PageRenderer document)
    {
        this.document = document;
    }

    final void renderTable(BalloonPlacer placer, RenderStateStack state)
        throws Exception
    {
        // The grey background is appended even when the method returns early below, so it precedes
        // any balloon shapes on the canvas.
        setupGraphics(placer);

        if (!placer.hasBalloons(false) && !placer.showsBalloons())
            return;

        // Balloons are arranged before getBalloons is read, so the loop sees the arranged rows.
        placer.arrangeBalloons();

        for (RowLayout line: placer.getBalloons())
        {
            // Rows with a leading gap get no run fill here; renderRowBorders draws their arrow
            // instead.
            if (!line.hasLeadingGap())
                renderCellBorders(line, placer, state);
        }
    }

    private void setupGraphics(BalloonPlacer placer)
        throws Exception
    {
        // The shading colour serves as both stroke and fill, giving a solid light grey rectangle
        // over the placer's drawing layout.
        ShapeElement entity = new ShapeElement(new StrokeStyle(shadingColor));
        entity.setFill(new ShapeWrapper(shadingColor));

        GeometryPath path = new GeometryPath();
        CollectionUtil.copyTo(entity.getTransform().getPath(), path);

        path.setClosed(true);
        path.addRect(placer.getDrawingLayout());

        document.getCanvas().append(entity);
    }

    final void renderTableBorders(BalloonPlacer placer, RenderStateStack state)
        throws Exception
    {
        // The matrix is adjusted before the early return, so the padding applies even when no
        // balloons are drawn.
        applyPadding(placer);

        if (!placer.hasBalloons(false) && !placer.showsBalloons())
            return;

        for (RowLayout line: placer.getBalloons())
        {
            SectionLayout section = line.element.findSection();

            // The rounded box and the row's own content are drawn only for rows whose section is
            // the placer's element. Border lines are drawn for every row.
            if (section == (SectionLayout)placer.element)
            {
                renderCellShading(line, state);
                line.drawTo(document);
            }

            renderRowBorders(line, placer, state);
        }
    }

    private void renderCellBorders(RowLayout line, BalloonPlacer placer, RenderStateStack state)
        throws Exception
    {
        // Ensures a border colour exists, defaulting to black, before it is read on the next line.
        ColorValue.ensureColor(state.getOptions().getColorScheme().getBorderColor(), ColorValue.BLACK_KEY);
        ColorValue color = state.getOptions().getColorScheme().getBorderColor();

        // Each run rectangle of the row becomes its own filled shape, stroked at width 0.2 in the
        // border colour.
        ItemList list = line.getRunRects(placer);

        for (int index = 0; index < list.getCount(); index++)
        {
            Rect rect = list.get(index);

            ShapeElement entity = new ShapeElement(new StrokeStyle(color, 0.2f));
            entity.setFill(new ShapeWrapper(color));

            GeometryPath path = new GeometryPath();
            CollectionUtil.copyTo(entity.getTransform().getPath(), path);

            path.setClosed(true);
            path.addRect(rect);

            document.getCanvas().append(entity);
        }
    }

    private void renderCellShading(RowLayout line, RenderStateStack state)
        throws Exception
    {
        ColorValue.ensureColor(state.getOptions().getColorScheme().getBorderColor(), ColorValue.BLACK_KEY);

        ColorValue.ensureColor(state.getOptions().getColorScheme().getFillColor(), ColorValue.BLACK_KEY);

        // A row with a leading gap is filled white; any other row takes the scheme's border colour
        // as fill. The scheme's fill colour becomes the outline.
        ColorValue borderColor = line.hasLeadingGap() ? ColorValue.WHITE_KEY : state.getOptions().getColorScheme().getBorderColor();
        ColorValue fillColor = state.getOptions().getColorScheme().getFillColor();

        Rect rect = line.getRect();

        ShapeElement entity = new ShapeElement(new StrokeStyle(fillColor, 0.5f));
        entity.setFill(new ShapeWrapper(borderColor));

        GeometryPath path = new GeometryPath();
        CollectionUtil.copyTo(entity.getTransform().getPath(), path);

        path.setClosed(true);

        // The four 6-unit arcs go top-left, top-right, bottom-right and bottom-left with start
        // angles 180, 270, 0 and 90. Their origins are inset by 6 so each arc sits inside the
        // rectangle's corner.
        addCornerArc(path, rect.getTopLeft(), 6f, 180f, 90f);
        addCornerArc(path, PackedPoint.packFloats(rect.getRight() - 6f, rect.getTop()), 6f, 270f, 90f);

        addCornerArc(path, PackedPoint.packFloats(rect.getRight() - 6f, rect.getBottom() - 6f), 6f, 0f, 90f);
        addCornerArc(path, PackedPoint.packFloats(rect.getLeft(), rect.getBottom() - 6f), 6f, 90f, 90f);

        document.getCanvas().append(entity);
    }

    /**
     * Adds one 6 by 6 arc box at origin, starting at startAngle and sweeping 90 degrees. The arc's
     * size and sweep come from these fixed values.
     */
    private static void addCornerArc(GeometryPath path, long origin, float cornerSize, float startAngle, float sweepAngle)
    {
        ArcDescriptor arc = new ArcDescriptor();
        arc.setSize(PackedFloatPair.packFloats(6f, 6f));
        arc.setStartAngle(startAngle);
        arc.setSweepAngle(90D);
        arc.setOrigin(origin);

        path.addShape(arc);
    }

    private void renderRowBorders(RowLayout line, BalloonPlacer placer, RenderStateStack state)
        throws Exception
    {
        ColorValue.ensureColor(state.getOptions().getColorScheme().getFillColor(), ColorValue.BLACK_KEY);
        ColorValue color = state.getOptions().getColorScheme().getFillColor();

        // Reading index 0 and index count-1 assumes the row has at least one run rectangle.
        ItemList rects = line.getRunRects(placer);

        Rect firstRect = rects.get(0);
        Rect lastRect = rects.get(rects.getCount() - 1);

        // In landscape the connector runs to the right of the row bounds instead of to the left;
        // see measureEdge.
        boolean mirrored = placer.isLandscape();

        // A row with a leading gap gets an arrowhead and a dashed connector at its last run, then
        // returns, so no bracket markers are drawn for it. The trailing-gap flag picks the
        // inverted form of both shapes.
        if (line.hasLeadingGap())
        {
            ShapeElement entityA = buildArrowLine(color, lastRect, line.getRect(), line.hasTrailingGap(), mirrored);
            ShapeElement entityB = buildDashedLine(color, lastRect, line.getRect(), line.hasTrailingGap(), mirrored);

            document.getCanvas().append(entityA);
            document.getCanvas().append(entityB);

            return;
        }

        // On the last run, a left-edge bracket marks the first rectangle. On the first run, a
        // right-edge bracket and a dashed connector mark the last rectangle. A row that is both
        // gets all three.
        if (line.isLastRun(placer))
        {
            ShapeElement marker = buildCornerMarkerA(color, firstRect);
            document.getCanvas().append(marker);
        }

        if (line.isFirstRun(placer))
        {
            ShapeElement marker = buildCornerMarkerB(color, lastRect);
            document.getCanvas().append(marker);

            ShapeElement dash = buildDashedLine(color, lastRect, line.getRect(), false, mirrored);
            document.getCanvas().append(dash);
        }
    }

    /**
     * Builds a dashed polyline at width 0.25 and dash style 2 that ends 3 units below the bounds'
     * baseline, at the edge x from measureEdge. Inverted, it runs from the anchor's top at the far
     * x. Otherwise it starts at the anchor's bottom-right corner and runs along the bottom to the
     * far x first.
     */
    private static ShapeElement buildDashedLine(ColorValue color, Rect anchor, Rect bounds, boolean invert, boolean mirror)
    {
        RefFloat start = new RefFloat(0f);
        RefFloat end = new RefFloat(0f);

        measureEdge(bounds, mirror, start, end);

        float startX = start.get();
        float endX = end.get();

        StrokeStyle cardinal = new StrokeStyle(color, 0.25f);
        cardinal.setDashStyle(2);

        ShapeElement entity = new ShapeElement(cardinal);

        GeometryPath path = new GeometryPath();
        CollectionUtil.copyTo(entity.getTransform().getPath(), path);

        if (invert)
            path.addLongs(new long[] { PackedPoint.packFloats(endX, anchor.getTop()), PackedPoint.packFloats(startX, bounds.getBaseline() + 3f) }, false);
        else
            path.addLongs(new long[] { PackedPoint.packFloats(anchor.getRight(), anchor.getBottom()), PackedPoint.packFloats(endX, anchor.getBottom()), PackedPoint.packFloats(startX, bounds.getBaseline() + 3f) }, false);

        return entity;
    }

    /**
     * Builds a small filled triangle, 2.6 long and 2.6 wide. Inverted, it sits at the anchor's top
     * at the far x from measureEdge. Otherwise its tip is at the anchor's bottom-right corner and
     * its base is 2.6 units above.
     */
    private static ShapeElement buildArrowLine(ColorValue color, Rect anchor, Rect bounds, boolean invert, boolean mirror)
    {
        ShapeElement entity = new ShapeElement(new StrokeStyle(color, 0.1f));
        entity.setFill(new ShapeWrapper(color));

        GeometryPath path = new GeometryPath();
        CollectionUtil.copyTo(entity.getTransform().getPath(), path);

        if (invert)
        {
            RefFloat start = new RefFloat(0f);
            RefFloat end = new RefFloat(0f);

            measureEdge(bounds, mirror, start, end);

            start.get();
            float endX = end.get();

            path.addLongs(new long[] { PackedPoint.packFloats(endX - 2.6f, anchor.getTop()), PackedPoint.packFloats(endX, anchor.getTop() - 1.3f), PackedPoint.packFloats(endX, anchor.getTop() + 1.3f) }, false);
        }
        else
            path.addLongs(new long[] { PackedPoint.packFloats(anchor.getRight(), anchor.getBottom()), PackedPoint.packFloats(anchor.getRight() - 1.3f, anchor.getBottom() - 2.6f), PackedPoint.packFloats(anchor.getRight() + 1.3f, anchor.getBottom() - 2.6f) }, false);

        return entity;
    }

    /**
     * Returns in start the right edge of bounds when mirrored, otherwise the left edge, and in end
     * the point 30 units further out. For example, x=100 and width=50 give 150 and 180 when
     * mirrored, and 100 and 70 otherwise.
     */
    private static void measureEdge(Rect bounds, boolean mirror, RefFloat start, RefFloat end)
    {
        start.set(mirror ? bounds.getX() + bounds.getWidth() : bounds.getX());
        end.set(mirror ? start.get() + 30f : start.get() - 30f);
    }

    private static ShapeElement buildCornerMarkerA(ColorValue color, Rect bounds)
    {
        // The bracket's corner bevel is 3% of the rectangle height; a height of 100 gives an inset
        // of 3.
        float inset = bounds.getHeight() * 0.03f;

        return buildPolyline(color, 0.2f, new long[] {
            PackedPoint.packFloats(bounds.getLeft() + inset, bounds.getTop()),
            PackedPoint.packFloats(bounds.getLeft(), bounds.getTop() + inset),
            PackedPoint.packFloats(bounds.getLeft(), bounds.getBottom() - inset),
            PackedPoint.packFloats(bounds.getLeft() + inset, bounds.getBottom())
        });
    }

    /**
     * Mirror of buildCornerMarkerA, drawing the same bevelled bracket along the right edge.
     */
    private static ShapeElement buildCornerMarkerB(ColorValue color, Rect bounds)
    {
        float inset = bounds.getHeight() * 0.03f;

        return buildPolyline(color, 0.2f, new long[] {
            PackedPoint.packFloats(bounds.getRight() - inset, bounds.getTop()),
            PackedPoint.packFloats(bounds.getRight(), bounds.getTop() + inset),
            PackedPoint.packFloats(bounds.getRight(), bounds.getBottom() - inset),
            PackedPoint.packFloats(bounds.getRight() - inset, bounds.getBottom())
        });
    }

    /**
     * Builds an open stroked polyline through the packed vertices, stroked at 0.2 with no fill.
     */
    private static ShapeElement buildPolyline(ColorValue color, float width, long[] vertices)
    {
        ShapeElement entity = new ShapeElement(new StrokeStyle(color, 0.2f));

        GeometryPath path = new GeometryPath();
        CollectionUtil.copyTo(entity.getTransform().getPath(), path);

        path.addLongs(vertices, false);

        return entity;
    }

    private static void applyPadding(BalloonPlacer placer)
        throws Exception
    {
        // With page width W and scale s, the factor is W/(W+s). For example, W=600 and s=200 give
        // 0.75. A page height of 800 then gives a scaled height of 600 and a vertical offset of
        // 100, which centres the content.
        float scale = placer.getPageWidth() / (placer.getPageWidth() + placer.getScale());

        float baseline = placer.getPageHeight() * scale;
        float offsetY = (placer.getPageHeight() - baseline) / 2f;

        float offsetX = 0f;

        // In landscape the shrunk content is pushed right by the width it lost, 150 in the example
        // above; otherwise it stays at the left edge.
        if (placer.isLandscape())
            offsetX = placer.getPageWidth() - placer.getPageWidth() * scale;

        // A missing matrix is created lazily so the scale and translate calls below always have a
        // target.
        if (placer.getShapeBorders() == null)
            placer.setShapeBorders(new Matrix());

        placer.getShapeBorders().scale(scale, scale, 1);
        placer.getShapeBorders().translate(offsetX, offsetY, 1);
    }

    private PageRenderer document;
    /**
     * Light grey used for the background rectangle in setupGraphics.
     */
    private ColorValue shadingColor = new ColorValue(242, 242, 242);
}

/*
 * Stateless static helpers that the render pass calls with a RenderState or DrawCanvas. They cover
 * a paired push and pop of a page's shading, solid fills for cell shading, rebuilding vertically
 * merged cells from their TableCellBox siblings, clip strips for rows, reversing gradient stops
 * and blurred shadow pictures. pushPageShading and popPageShading must be called as a pair around
 * one page's content, so that the canvas's shading stack stays balanced.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.GradientStop;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.ref.Ref;

/**
 * Static helpers of the page render pass (underline) and of the effect renderers: the page content
 * layer, cell shading fills, vertically merged cells, the clip of a split row, reversed gradient
 * stops and blurred outlines.
 */
final class RenderHelper
{
    private RenderHelper()
    {
    }

    /**
     * Pushes the page colour (the filled background shape of the page's document) on the canvas's
     * shading stack while a page's content is drawn, so automatic colours are resolved against the
     * page; called when the page layout is entered (the visitor's leaveSection). A page without a
     * page colour pushes an invisible shading, which repeats the current one. popPageShading takes
     * it off again.
     */
    static void pushPageShading(CommentBalloonLayout page, RenderState canvas) throws Exception
    {
        Shading shading = null;
        // A page without a document, or with a background shape that is not filled, leaves shading
        // null, and null is what applyShading receives.
        Shape background = page.document == null ? null : page.document.getBackgroundShape();
        if (background != null && background.getFilled())
        {
            shading = background.getFill().getFillImpl().createShading(null);
        }
        canvas.applyShading(shading);
    }

    /**
     * Takes the page shading pushed by pushPageShading off the canvas once the page's content is
     * drawn (the visitor's enterSection).
     */
    static void popPageShading(CommentBalloonLayout page, RenderState canvas)
    {
        canvas.flush();
    }

    /**
     * Fills bounds with the colour a cell or paragraph shading shows: the background colour for a
     * plain shading, the background under a pattern, and the fore colour mixed into the background
     * by the texture's percentage for a percentage texture. An invisible shading, or one without a
     * colour to show, draws nothing.
     */
    static void applyCellShading(RectF bounds, Shading shading, RenderState canvas)
    {
        // Null shading, null bounds and empty bounds are all checked here, so callers may pass any
        // of them.
        if (shading == null || !shading.isVisible() || bounds == null || bounds.isEmpty())
        {
            return;
        }
        Color2 color = shadingColor(shading);
        if (color == null || color.isEmpty())
        {
            return;
        }
        canvas.addFill(bounds, color);
    }

    private static Color2 shadingColor(Shading shading)
    {
        int texture = shading.getTexture();
        Color2 back = shading.getBackgroundPatternColorData();
        // Texture 0, texture 65535 and pattern textures show only the background colour. Every
        // other texture is treated as a percentage and mixed.
        if (texture == 0 || texture == 65535 || StyleUtils.isPatternTexture(texture))
        {
            return back;
        }
        double pct = OdfValueMapper.percentFromCode(texture);
        return com.drarorel.tika.asp.words.internal.ColorInterpolator.interpolate(
                ShadingStack.orAuto(shading.getForegroundPatternColorData()), ShadingStack.orDefault(back), pct);
    }

    /**
     * The cell whose content a vertical merge shows, to be drawn again at the merge's end cell: a
     * copy of the part of the merge's first cell nearest this one. The copy keeps that part's
     * place (container and owner) and its content, but not its floating items, which the first
     * cell draws itself.
     */
    static ResizableEntity copyCell(ResizableEntity cell) throws Exception
    {
        // The owner must be a TableCellBox, or the cast throws ClassCastException. The copy is
        // taken from the first sibling's last cell.
        ResizableEntity first = ((TableCellBox) cell.getOwner()).getFirstSibling().getLastCell();
        ResizableEntity copy = (ResizableEntity) first.cloneDetached();
        copy.setContainer(first.getContainer());
        copy.setOwner(first.getOwner());
        // The child links are copied as references rather than cloned, so the copy shows the very
        // same content nodes as first.
        copy.setFirstChild(first.getFirstChild());
        copy.setLastChild(first.getLastChild());
        return copy;
    }

    /**
     * The two ends of the vertical merge cell belongs to: last gets the part of the chain's last
     * cell (where the merge is drawn), first the part of the chain's first cell, which holds the
     * merged cell's own formatting (its diagonal borders among it).
     */
    static void findVerticalMergeEnds(ResizableEntity cell, Ref last, Ref first)
    {
        TableCellBox box = (TableCellBox) cell.getOwner();
        // Here last is the last sibling's last cell and first is the first sibling's first cell,
        // whereas copyCell uses the first sibling's last cell.
        last.set(box.getLastSibling().getLastCell());
        first.set(box.getFirstSibling().getFirstCell());
    }

    /**
     * The strip of a row between the heights from and to (thousandths of a point), across the
     * row's parts from part to its last following sibling, in points: the clip of a split row's
     * earlier blocks.
     */
    static RectF measureRange(DocumentPart part, int from, int to) throws Exception
    {
        // Starts empty and adds one strip per part. x and width come from the part, y and height
        // from from and to, and every value is divided by 1000. Example: from 2000 and to 14000
        // give y 2 and height 12. A null part returns EMPTY.
        RectF result = RectF.EMPTY;
        for (DocumentPart p = part; p != null; p = p.getNext())
        {
            result = RectF.union(result, new RectF(p.getLeft() / 1000F, from / 1000F, p.getWidth() / 1000F, (to - from) / 1000F));
        }
        return result;
    }

    /**
     * The stops of a gradient run the other way: the last stop first, each at 1 - its position.
     */
    static GradientStop[] reverseStops(GradientStop[] stops)
    {
        // Builds a new array of new stops. Example: stops A at 0.25 and B at 1.0 become B at 0.0
        // followed by A at 0.75.
        GradientStop[] result = new GradientStop[stops.length];
        for (int i = 0; i < stops.length; i++)
        {
            GradientStop stop = stops[stops.length - 1 - i];
            result[i] = new GradientStop(stop.getColor(), 1f - stop.getPosition());
        }
        return result;
    }

    /**
     * An outline with its soft shadow: the outline (stroked in color, radius wide) drawn to a
     * picture at 96 dpi and blurred by the radius. Coordinates are EMUs (12700 to a point); the
     * picture grows by the radius on every side so the blur is not cut off.
     */
    static DrawCanvas createShadowNode(ShapeNode outline, double radius, Color2 color) throws Exception
    {
        DrawCanvas source = new DrawCanvas();
        source.append(outline);
        RectF bounds = BoundsCollector.computeBounds(source);
        if (bounds == null || bounds.isEmpty())
        {
            // An outline with null or empty bounds is returned unblurred, as the canvas holding
            // only the outline.
            return source;
        }
        byte[] picture = NodeUtils.renderToBytes(source, 96f, Color2.EMPTY, EMUS_PER_POINT, (FontResolver) null, bounds);
        // Example: a radius of 25400 EMUs is 2 points, and 2 × 96 / 72 = 2.67, which rounds to a
        // 3-pixel blur. A negative radius gives 0.
        double radiusPoints = Math.max(0, radius) / EMUS_PER_POINT;
        picture = com.drarorel.tika.asp.words.internal.GlyphEffects.applyBlur(picture,
                (int) Math.round(radiusPoints * 96.0 / 72.0), true);
        // border stays in EMUs, the unit of bounds. Bounds of 0, 0, 100, 50 with radius 10 place
        // the picture at -10, -10 with a size of 120 by 70.
        float border = (float) Math.max(0, radius);
        DrawCanvas result = new DrawCanvas();
        result.append(new com.drarorel.tika.asp.words.internal.ImageCanvasSource(
                com.drarorel.tika.asp.words.internal.FixedPoint.pack(bounds.getX() - border, bounds.getY() - border),
                com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(bounds.getWidth() + 2 * border,
                        bounds.getHeight() + 2 * border), picture));
        return result;
    }

    private static final int EMUS_PER_POINT = 12700;
}

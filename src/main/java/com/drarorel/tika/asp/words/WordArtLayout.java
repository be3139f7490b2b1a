package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Draws the text of a VML WordArt shape (its text path) as glyph outlines filled and stroked like
 * the shape. The text is laid out in lines, each placed by the text path alignment, and the block
 * is fitted into the bounds of the shape's path: stretched to them when the text path fits the
 * shape, otherwise kept at the text path's font size and centred in them.
 */
final class WordArtLayout
{
    private WordArtLayout()
    {
    }

    /**
     * The render state that replaces the shape's path nodes: one node holding the outlines of the
     * whole text, with the shape's fill and stroke. Blank text gives an empty canvas.
     */
    static DrawCanvas createLayout(VmlShapeRenderContext context) throws Exception
    {
        TextPath textPath = context.getShape().getTextPath();
        String text = textPath.getText();
        if (MessageFormatter.isNullOrEmpty(text) || MessageFormatter.isNullOrEmpty(MessageFormatter.trim(text)))
            return new DrawCanvas();

        RectF target = resolveTarget(context);
        GeneralPath outline = layoutText(textPath, text);
        Rectangle2D block = outline.getBounds2D();
        DrawCanvas result = new DrawCanvas();
        if (block.getWidth() <= 0 || block.getHeight() <= 0)
            return result;

        AffineTransform fit = new AffineTransform();
        if (textPath.getFitShape())
        {
            fit.translate(target.getX(), target.getY());
            fit.scale(target.getWidth() / block.getWidth(), target.getHeight() / block.getHeight());
            fit.translate(-block.getX(), -block.getY());
        }
        else
        {
            // The outlines are laid out at BASE_SIZE; the text path size is in points.
            double scale = textPath.getSize() > 0 ? textPath.getSize() / BASE_SIZE : 1.0;
            fit.translate(target.getX() + (target.getWidth() - block.getWidth() * scale) / 2,
                    target.getY() + (target.getHeight() - block.getHeight() * scale) / 2);
            fit.scale(scale, scale);
            fit.translate(-block.getX(), -block.getY());
        }

        ShapeNode node = new ShapeNode(context.getFillStyle());
        node.setStroke(context.getStrokeStyle());
        PathIterator iterator = new FlatteningPathIterator(outline.getPathIterator(fit), FLATNESS);
        addSubpaths(node, iterator);
        result.append(node);
        return result;
    }

    /**
     * The bounds of the path the shape's commands drew (its text path guide), or the shape's size
     * when they drew nothing.
     */
    private static RectF resolveTarget(VmlShapeRenderContext context) throws Exception
    {
        RectF bounds = null;
        if (context.getRenderState() != null && context.getRenderState().getCount() > 0)
            bounds = new BoundsCalculator2().calculate((Drawable) context.getRenderState());
        if (bounds == null || bounds.isEmpty() || bounds.getWidth() <= 0 || bounds.getHeight() <= 0)
        {
            long size = context.getDrawingSurface().getPackedSize();
            bounds = new RectF(0f, 0f, Float.intBitsToFloat((int) size), FloatUtil.unpackY(size));
        }
        return bounds;
    }

    /**
     * The outlines of the text lines at BASE_SIZE, one line under the other. Within the widest
     * line, a line is stretched (stretch and justify alignments), centred, or put to the left or
     * right.
     */
    private static GeneralPath layoutText(TextPath textPath, String text)
    {
        int style = java.awt.Font.PLAIN;
        if (textPath.getBold())
            style |= java.awt.Font.BOLD;
        if (textPath.getItalic())
            style |= java.awt.Font.ITALIC;
        String family = MessageFormatter.isNullOrEmpty(textPath.getFontFamily()) ? "Arial" : textPath.getFontFamily();
        java.awt.Font font = new java.awt.Font(family, style, 1).deriveFont(BASE_SIZE);
        FontRenderContext frc = new FontRenderContext(null, true, true);

        String[] lines = LINE_BREAKS.split(text, -1);
        ArrayList<GlyphVector> glyphs = new ArrayList<GlyphVector>();
        double widest = 0;
        for (String line : lines)
        {
            GlyphVector vector = font.createGlyphVector(frc, line);
            glyphs.add(vector);
            widest = Math.max(widest, vector.getLogicalBounds().getWidth());
        }

        LineMetrics metrics = font.getLineMetrics("Xg", frc);
        double lineHeight = metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
        GeneralPath result = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        for (int i = 0; i < glyphs.size(); i++)
        {
            GlyphVector vector = glyphs.get(i);
            double width = vector.getLogicalBounds().getWidth();
            AffineTransform place = new AffineTransform();
            place.translate(0, i * lineHeight + metrics.getAscent());
            switch (textPath.getTextPathAlignment())
            {
                case TextPathAlignment.CENTER:
                    place.translate((widest - width) / 2, 0);
                    break;
                case TextPathAlignment.LEFT:
                    break;
                case TextPathAlignment.RIGHT:
                    place.translate(widest - width, 0);
                    break;
                default:
                    // Stretch and the justify alignments fill the width of the widest line.
                    if (width > 0)
                        place.scale(widest / width, 1);
                    break;
            }
            result.append(place.createTransformedShape(vector.getOutline()), false);
        }
        return result;
    }

    /**
     * Each closed run of the flattened outline becomes a closed subpath of the node.
     */
    private static void addSubpaths(ShapeNode node, PathIterator iterator)
    {
        ArrayList<Long> points = new ArrayList<Long>();
        float[] coords = new float[6];
        for (; !iterator.isDone(); iterator.next())
        {
            switch (iterator.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    flush(node, points);
                    points.add(FixedPoint.pack(coords[0], coords[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    points.add(FixedPoint.pack(coords[0], coords[1]));
                    break;
                case PathIterator.SEG_CLOSE:
                    flush(node, points);
                    break;
                default:
                    break;
            }
        }
        flush(node, points);
        // Glyph outlines are drawn for the nonzero winding rule (fill mode 1): their holes wind the
        // other way, and overlapping parts of a glyph stay filled.
        node.getGeometry().setFillMode(1);
    }

    private static void flush(ShapeNode node, ArrayList<Long> points)
    {
        if (points.size() > 2)
        {
            long[] values = new long[points.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = points.get(i);
            node.getGeometry().getSubpaths().add(Subpath.createFromLongs(values, false, true));
        }
        points.clear();
    }

    /** The font size the outlines are laid out at before they are fitted. */
    private static final float BASE_SIZE = 36f;

    /** The largest distance of the flattened outline from its curves, at BASE_SIZE. */
    private static final double FLATNESS = 0.05;

    private static final java.util.regex.Pattern LINE_BREAKS = java.util.regex.Pattern.compile("\r\n|\r|\n|\u000b");
}

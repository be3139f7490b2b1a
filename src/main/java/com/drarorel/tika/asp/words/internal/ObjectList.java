/*
 * Streams one page of drawing-tree objects to an XML writer as XAML elements, in the order the
 * caller adds them. begin must come first: it opens the FixedPage and a scaling Canvas. addResult
 * and endResults open and close nested canvases, counted in openCanvases, so end can close any
 * still open before it closes the scaling canvas and the page. Shapes and clips become path
 * mini-language strings through an AWT GeneralPath, and colours become #AARRGGBB brushes. Every
 * number goes through one formatter, so the output does not depend on the default locale.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Locale;

/**
 * Writes the objects of one page of a fixed document as a XAML FixedPage: canvases of the drawing
 * tree become nested Canvas elements, shapes Path elements, text runs Glyphs elements, pictures
 * Image elements and bookmarks named empty Canvas elements. The drawing tree is measured in points;
 * the page content sits in a canvas that scales points to the 1/96 inch units of XAML. Fonts and
 * images are referred to by the URI the resource exporter gives them.
 */
final class ObjectList
{
    /**
     * The writer is shared: nothing in this class flushes or closes it.
     */
    ObjectList(ResourceExporter resourceExporter, XmlWriter writer)
    {
        this.resourceExporter = resourceExporter;
        this.writer = writer;
    }

    /** Opens the page: its size is given in points. */
    final void begin(int pageNumber, float pageWidth, float pageHeight)
    {
        writer.writeStartElement("FixedPage");
        writer.writeAttribute("Name", "Page" + pageNumber);
        // The page size is converted to XAML units here because it sits outside the scaling
        // canvas; a 612 by 792 point page gives Width 816 and Height 1056.
        writer.writeAttribute("Width", format(pageWidth * POINTS_TO_XAML));
        writer.writeAttribute("Height", format(pageHeight * POINTS_TO_XAML));
        writer.writeStartElement("Canvas");
        // Every element written after this one is in points, and this matrix scales it by 4/3 to
        // XAML units, so no coordinate below is converted itself.
        writer.writeAttribute("RenderTransform", formatMatrix(POINTS_TO_XAML, 0, 0, POINTS_TO_XAML, 0, 0));
        // The counter covers this page only; end relies on it to know how many nested canvases to
        // close before the scaling canvas.
        openCanvases = 0;
    }

    /** Closes the canvases still open and the page. */
    final void end()
    {
        // Canvases left open by unbalanced addResult calls are closed here, so the two final
        // endElement calls always match the scaling Canvas and the FixedPage.
        while (openCanvases > 0)
            endResults();
        writer.endElement();
        writer.endElement();
    }

    /** Marks a bookmark target at the position (packed x and y in points) under the name. */
    final void addBookmark(String name, long position)
    {
        // The bookmark name goes on an empty Canvas, and the position stays in points because the
        // element sits inside the scaling canvas.
        writer.writeStartElement("Canvas");
        writer.writeAttribute("Name", name);
        writer.writeAttribute("Canvas.Left", format(PackedPoint.getX(position)));
        writer.writeAttribute("Canvas.Top", format(PackedPoint.getY(position)));
        writer.endElement();
    }

    /** Opens a canvas for a group of the drawing tree; endResults closes it. */
    final void addResult(DrawCanvas canvas) throws Exception
    {
        writer.writeStartElement("Canvas");
        Transform transform = canvas.getTransform();
        // An identity transform is left out, since the element needs no attribute for it.
        if (transform != null && !transform.isIdentity())
            writer.writeAttribute("RenderTransform", formatTransform(transform));
        // The clip is written only when the canvas is marked clipped and has geometry; geometry
        // that cannot be converted is dropped without failing, and the canvas then draws
        // unclipped.
        if (canvas.isClipped() && canvas.getClip() != null)
        {
            String clip = toPathData(canvas.getClip());
            if (clip != null)
                writer.writeAttribute("Clip", clip);
        }
        // The count goes up only after the element is open, so every increment pairs with one
        // endResults.
        openCanvases++;
    }

    final void endResults()
    {
        // A surplus call is ignored rather than closing the scaling canvas or the page.
        if (openCanvases == 0)
            return;
        writer.endElement();
        openCanvases--;
    }

    /** A run of text, drawn from the start of its baseline with its font as a resource. */
    final void addAnnotation(Annotation text) throws Exception
    {
        // Runs without a font or with empty text write nothing, and no font resource is exported
        // for them.
        if (text.getFont() == null || !StringUtil2.isNotEmpty(text.getText()))
            return;
        String fill = toBrush(text.getFill());
        // The text colour is the fallback when the fill is missing, empty or not a solid fill;
        // with neither, the Glyphs element has no Fill.
        if (fill == null)
            fill = toBrush(text.getTextColor());
        writer.writeStartElement("Glyphs");
        writer.writeAttribute("OriginX", format(text.getX()));
        writer.writeAttribute("OriginY", format(text.getY()));
        // The em size stays in points like the origin; the page canvas scales both.
        writer.writeAttribute("FontRenderingEmSize", format(text.getFont().getSize()));
        writer.writeAttribute("FontUri", resourceExporter.exportFont(text.getFont().getFont()));
        writer.writeAttribute("UnicodeString", text.getText());
        if (fill != null)
            writer.writeAttribute("Fill", fill);
        writer.endElement();
    }

    /** A shape: its geometry with its solid fill and its outline. */
    final void addShape(ShapeNode shape) throws Exception
    {
        // Shapes without geometry, or whose geometry cannot be converted, are skipped entirely, so
        // no Path element without Data is ever written.
        if (shape.getGeometry() == null)
            return;
        String data = toPathData(shape.getGeometry());
        if (data == null)
            return;
        writer.writeStartElement("Path");
        writer.writeAttribute("Data", data);
        Transform transform = shape.getTransform();
        if (transform != null && !transform.isIdentity())
            writer.writeAttribute("RenderTransform", formatTransform(transform));
        // Only solid fills are written; any other fill kind leaves the shape unfilled.
        String fill = toBrush(shape.getFill());
        if (fill != null)
            writer.writeAttribute("Fill", fill);
        StrokeStyle stroke = shape.getStroke();
        if (stroke != null)
        {
            String strokeBrush = toBrush(stroke.getFill());
            // The thickness is written only together with a brush, so a stroke whose fill is empty
            // or not solid draws no outline.
            if (strokeBrush != null)
            {
                writer.writeAttribute("Stroke", strokeBrush);
                // The width is in points and is scaled by the canvas, like the geometry.
                writer.writeAttribute("StrokeThickness", format(stroke.getWidth()));
            }
        }
        writer.endElement();
    }

    /** A picture at its position and size (both packed, in points), its bytes as a resource. */
    final void addImage(ImageCanvasSource image) throws Exception
    {
        // Pictures without bytes are skipped before anything is exported.
        if (image.getImageBytes() == null)
            return;
        long position = image.getPosition();
        long size = image.getSize();
        writer.writeStartElement("Image");
        writer.writeAttribute("Source", resourceExporter.exportImage(image.getImageBytes()));
        writer.writeAttribute("Canvas.Left", format(PackedPoint.getX(position)));
        writer.writeAttribute("Canvas.Top", format(PackedPoint.getY(position)));
        writer.writeAttribute("Width", format(PackedPoint.getX(size)));
        writer.writeAttribute("Height", format(PackedPoint.getY(size)));
        // Stretch Fill makes the bitmap fill exactly the given width and height, whatever its own
        // aspect ratio.
        writer.writeAttribute("Stretch", "Fill");
        writer.endElement();
    }

    /** A solid fill as a #AARRGGBB brush; null for no fill, an empty one or a kind not written. */
    private static String toBrush(FillFormat2 fill)
    {
        // Only ValueNode3 fills count as solid; anything else yields null, which every caller
        // reads as no brush.
        if (fill == null || fill.isEmpty() || !(fill instanceof ValueNode3))
            return null;
        return toBrush(((ValueNode3)fill).getValue());
    }

    private static String toBrush(Color2 color)
    {
        if (color == null || color.isEmpty())
            return null;
        // Eight hex digits, alpha first: an opaque red with ARGB 0xFFFF0000 gives #FFFF0000.
        return String.format("#%08X", color.toArgb());
    }

    /**
     * The geometry in the XAML path mini-language (F0 even-odd, F1 non-zero fill rule; M, L, C
     * and Z commands); null for a path that cannot be read.
     */
    private static String toPathData(Path path)
    {
        // A null result means the geometry could not be read, and callers then write nothing for
        // it.
        GeneralPath general = ShapeData.toGeneralPath(path);
        if (general == null)
            return null;
        StringBuilder sb = new StringBuilder();
        // The fill-rule prefix must come first in the path data; every rule other than even-odd
        // maps to non-zero.
        sb.append(general.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "F0" : "F1");
        float[] coords = new float[6];
        // A null transform leaves points as they are and curves unflattened; each segment fills
        // coords with one, two or three x,y pairs.
        for (PathIterator it = general.getPathIterator(null); !it.isDone(); it.next())
        {
            switch (it.currentSegment(coords))
            {
            case PathIterator.SEG_MOVETO:
                sb.append(" M ").append(formatPoint(coords, 0));
                break;
            case PathIterator.SEG_LINETO:
                sb.append(" L ").append(formatPoint(coords, 0));
                break;
            // A quadratic segment becomes a Q command with its control point followed by its end
            // point.
            case PathIterator.SEG_QUADTO:
                sb.append(" Q ").append(formatPoint(coords, 0)).append(' ').append(formatPoint(coords, 2));
                break;
            case PathIterator.SEG_CUBICTO:
                sb.append(" C ").append(formatPoint(coords, 0)).append(' ').append(formatPoint(coords, 2))
                    .append(' ').append(formatPoint(coords, 4));
                break;
            case PathIterator.SEG_CLOSE:
                sb.append(" Z");
                break;
            }
        }
        return sb.toString();
    }

    private static String formatPoint(float[] coords, int offset)
    {
        // x and y are joined by a comma with no space, for example 10.5,20.
        return format(coords[offset]) + "," + format(coords[offset + 1]);
    }

    private static String formatTransform(Transform t)
    {
        // The arguments are passed in the helper's XAML layout: M11 is m00, M12 is m10, M21 is m01
        // and M22 is m11, then the two offsets.
        return formatMatrix(t.getM00(), t.getM10(), t.getM01(), t.getM11(), t.getTx(), t.getTy());
    }

    /** A XAML matrix: M11, M12, M21, M22, OffsetX, OffsetY. */
    private static String formatMatrix(float m00, float m10, float m01, float m11, float tx, float ty)
    {
        // Six comma-separated values with no spaces; the scaling matrix written by begin comes out
        // as 1.3333,0,0,1.3333,0,0.
        return format(m00) + "," + format(m10) + "," + format(m01) + "," + format(m11) + "," + format(tx) + ","
            + format(ty);
    }

    /** A number with up to four decimals and no trailing zeros, in the invariant culture. */
    private static String format(float value)
    {
        // Locale.ROOT keeps the decimal point a dot; 2.5f gives 2.5000, trimmed below to 2.5, and
        // 3.0f gives 3.0000, trimmed to 3.
        String s = String.format(Locale.ROOT, "%.4f", value);
        if (s.indexOf('.') >= 0)
        {
            // The check leaves results that have no point, such as NaN or Infinity, whole.
            s = s.replaceAll("0+$", "");
            if (s.endsWith("."))
                s = s.substring(0, s.length() - 1);
        }
        // Small negative values round to -0.0000 and trim to -0, which is written as 0; for
        // example -0.00001f gives 0.
        return "-0".equals(s) ? "0" : s;
    }

    /** XAML measures in 1/96 inch, the drawing tree in points (1/72 inch). */
    private static final float POINTS_TO_XAML = 96f / 72f;

    private final ResourceExporter resourceExporter;
    private final XmlWriter writer;
    /**
     * The number of nested canvases opened by addResult and not yet closed; it never goes negative
     * because endResults stops at zero.
     */
    private int openCanvases;
}

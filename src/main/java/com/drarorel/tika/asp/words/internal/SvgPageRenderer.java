/*
 * Everything is appended to one in-memory StringBuilder; only endDocument encodes it, writes it to
 * the output and empties the buffer. depth sets the indentation and must rise and fall in step
 * with every opening and closing tag. openLinks records, for each open canvas, whether a link
 * element wraps its group, so endCanvas knows whether to close it. Clip paths, gradients and
 * patterns are written inline just before the element that uses them, under ids kept unique by one
 * shared counter. Drawing trees are walked by the inner Writer visitor, which hands each node to
 * the matching write method.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Locale;

/**
 * Writes drawing trees (pages, canvases and the shapes, text runs and pictures in them) as SVG
 * markup, in points. The calls nest: beginDocument, beginPage, beginCanvas ... endCanvas, endPage,
 * endDocument; drawShape writes a whole drawing tree at the current place. The output starts with
 * a UTF-8 byte order mark; a whole document also gets the XML declaration unless the options ask
 * for a fragment.
 * <p>
 * Canvases become groups with their transform, clip and hyperlink; shapes become paths filled and
 * stroked as their fill and pen say (solid colours, linear gradients as SVG gradients, path
 * gradients by their centre colour, image and pattern fills as tiled image patterns); text runs
 * become text elements at their baseline; pictures are embedded as data URIs, metafiles converted
 * to PNG first.
 */
public final class SvgPageRenderer
{
    public SvgPageRenderer(InputSource output, SvgWriter options, NameRegistry images)
    {
        // Only the output is required; null options fall back to a default set, and the image
        // registry may be null.
        if (output == null)
            throw new NullPointerException("output");
        this.output = output;
        this.options = options != null ? options : new SvgWriter(null);
        this.images = images;
    }

    public void beginDocument()
    {
        // The buffer is cleared so the renderer can be reused for another document; the id counter
        // is not reset, so ids stay unique across documents.
        markup.setLength(0);
        if (!options.getWriteFragment())
            markup.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
    }

    public void beginPage(PageCanvas page)
    {
        newLine();
        markup.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\"");
        // Fit-to-viewport lets the page scale to its container; otherwise the size is fixed in
        // points. The viewBox is always in points, so content coordinates are the same either way.
        if (options.getFitToViewPort())
            markup.append(" width=\"100%\" height=\"100%\"");
        else
            markup.append(" width=\"").append(num(page.getWidth())).append("pt\" height=\"")
                    .append(num(page.getHeight())).append("pt\"");
        markup.append(" viewBox=\"0 0 ").append(num(page.getWidth())).append(' ').append(num(page.getHeight())).append("\">");
        // depth rises after each opening tag and falls before its closing tag, so with pretty
        // formatting each closing tag lines up with its opening tag.
        depth++;
        if (options.getShowPageBorder())
        {
            newLine();
            markup.append("<rect x=\"0\" y=\"0\" width=\"").append(num(page.getWidth())).append("\" height=\"")
                    .append(num(page.getHeight())).append("\" fill=\"none\" stroke=\"#000000\" stroke-width=\"0.5\"/>");
        }
    }

    public void endPage(PageCanvas page)
    {
        depth--;
        newLine();
        markup.append("</svg>");
    }

    /**
     * Opens a group for the canvas: its transform, clip and visibility, inside a link when the
     * canvas carries a hyperlink.
     */
    public void beginCanvas(DrawCanvas canvas)
    {
        ImageUtil link = canvas.getImage();
        boolean linked = link != null && (link.getTarget() != null || link.getAnchor() != null);
        if (linked)
        {
            // An internal link, or one with no target, points at the anchor within the document;
            // otherwise the target is used as it stands. Example: anchor top with no target gives
            // href #top.
            String href = link.isInternal() || link.getTarget() == null ? "#" + link.getAnchor() : link.getTarget();
            newLine();
            markup.append("<a xlink:href=\"").append(escape(href)).append("\">");
            depth++;
        }
        // Hidden canvases are still written, with display none, so their content stays in the
        // markup but is not shown.
        openGroup(canvas.getTransform(), canvas.getClip(), !canvas.isVisible());
        // The flag is pushed after the group is opened and popped after it is closed, so link and
        // group tags nest properly.
        openLinks.push(Boolean.valueOf(linked));
    }

    public void endCanvas(DrawCanvas canvas)
    {
        closeGroup();
        // With no flag left on the stack, an endCanvas closes only its group.
        if (openLinks.size() > 0 && openLinks.pop().booleanValue())
        {
            depth--;
            newLine();
            markup.append("</a>");
        }
    }

    /**
     * Writes a drawing tree at the current place.
     */
    public void drawShape(Drawable drawing) throws Exception
    {
        // A fresh visitor is made for each call; it has no fields of its own, so calls can follow
        // one another at any place in the markup.
        if (drawing != null)
            drawing.accept(new Writer());
    }

    /**
     * Writes what was rendered to the output: the byte order mark, then the markup in UTF-8.
     */
    public void endDocument() throws Exception
    {
        // These three bytes are the UTF-8 byte order mark, written ahead of the markup bytes.
        byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
        byte[] bytes = markup.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        output.write(bom, 0, bom.length);
        output.write(bytes, 0, bytes.length);
        // The buffer is emptied after writing, so calling endDocument again writes only the mark.
        markup.setLength(0);
    }

    /** The options the markup is written with. */
    public SvgWriter getOptions()
    {
        return options;
    }

    /** The registry of image resource names given at construction, or null. */
    public NameRegistry getImages()
    {
        return images;
    }

    /** The markup written since beginDocument, not yet sent to the output. */
    String getMarkup()
    {
        return markup.toString();
    }

    private void openGroup(Transform transform, Path clip, boolean hidden)
    {
        // The clip path is written before the group tag opens, because its definition cannot go
        // inside the opening tag; a clip with no path data gives no id and no clip-path attribute.
        String clipId = clip != null ? writeClipPath(clip) : null;
        newLine();
        markup.append("<g");
        if (transform != null && !transform.isIdentity())
            markup.append(" transform=\"").append(matrix(transform)).append('"');
        if (clipId != null)
            markup.append(" clip-path=\"url(#").append(clipId).append(")\"");
        if (hidden)
            markup.append(" display=\"none\"");
        markup.append('>');
        depth++;
    }

    private void closeGroup()
    {
        depth--;
        newLine();
        markup.append("</g>");
    }

    private String writeClipPath(Path clip)
    {
        String data = pathData(clip);
        if (data.isEmpty())
            return null;
        // Ids come from one counter shared by clip paths, gradients and patterns, so no two
        // definitions from this renderer share an id.
        String id = "clip" + (++idCounter);
        newLine();
        markup.append("<clipPath id=\"").append(id).append("\"><path d=\"").append(data).append('"');
        // Fill mode 0 means the even-odd rule, as in the PDF output; without the attribute, SVG
        // uses the nonzero rule.
        if (clip.getFillMode() == 0)
            markup.append(" clip-rule=\"evenodd\"");
        markup.append("/></clipPath>");
        return id;
    }

    private void writeShape(ShapeNode shape) throws Exception
    {
        if (shape.getGeometry() == null)
            return;
        // A shape whose geometry gives no path data writes nothing, not even its group.
        String data = pathData(shape.getGeometry());
        if (data.isEmpty())
            return;

        // A separate group is opened only when the shape has a real transform or a clip, so plain
        // shapes stay single path elements.
        boolean grouped = (shape.getTransform() != null && !shape.getTransform().isIdentity()) || shape.getPathData() != null;
        if (grouped)
            openGroup(shape.getTransform(), shape.getPathData(), false);

        // Fill and stroke are worked out before the path tag starts, because painting with a
        // gradient or pattern writes its definition into the markup; done later, the definition
        // would land inside the path tag.
        String fill = shape.getFill() != null && !shape.getFill().isEmpty() ? paint(shape.getFill()) : null;
        StrokeStyle stroke = shape.getStroke();
        String strokeText = stroke != null && stroke.getFill() != null && !stroke.getFill().isEmpty() && stroke.getWidth() > 0
                ? strokeAttributes(stroke) : null;
        newLine();
        markup.append("<path d=\"").append(data).append('"');
        // A missing, empty or unsupported fill writes fill="none", since SVG would otherwise fill
        // the path black.
        if (fill == null)
            markup.append(" fill=\"none\"");
        else
        {
            markup.append(fill);
            if (shape.getGeometry().getFillMode() == 0)
                markup.append(" fill-rule=\"evenodd\"");
        }
        if (strokeText != null)
            markup.append(strokeText);
        markup.append("/>");

        if (grouped)
            closeGroup();
    }

    /** The fill attributes of a shape; a gradient or pattern is defined first. */
    private String paint(FillFormat2 fill) throws Exception
    {
        // Type 0 is a solid colour, 1 a pattern tiled from the image HatchPatternCache gives, 2 an
        // image fill, 3 a linear gradient and 4 a path gradient drawn in its centre colour; other
        // types return null, and the caller treats the shape as unfilled.
        switch (fill.getFillType())
        {
            case 0:
                return colorAttributes("fill", ((ValueNode3) fill).getValue());
            case 1:
                return " fill=\"url(#" + writeImagePattern(HatchPatternCache.getPattern((ColorPairEffect) fill), null) + ")\"";
            case 2:
            {
                ImageNode image = (ImageNode) fill;
                return " fill=\"url(#" + writeImagePattern(image.getImageBytes(), image.getTransform()) + ")\"";
            }
            case 3:
                return " fill=\"url(#" + writeLinearGradient((RectangleShape2) fill) + ")\"";
            case 4:
                return colorAttributes("fill", ((ColorShade) fill).getCenterColor());
            default:
                return null;
        }
    }

    private String colorAttributes(String name, Color2 color)
    {
        // Example: a colour with alpha 128 gives the hex colour plus an opacity of 0.502 (128 /
        // 255 to three decimals); fully opaque colours get no opacity attribute.
        if (color == null || color.isEmpty())
            return " " + name + "=\"none\"";
        Color c = color.toColor();
        StringBuilder result = new StringBuilder();
        result.append(' ').append(name).append("=\"").append(hex(c)).append('"');
        if (c.getAlpha() < 255)
            result.append(' ').append(name).append("-opacity=\"").append(num(c.getAlpha() / 255.0)).append('"');
        return result.toString();
    }

    /**
     * A linear gradient runs from its start colour at the left edge of its rectangle to its end
     * colour at the right edge, in its own space, placed by its transform (as BitmapGraphics
     * draws it).
     */
    private String writeLinearGradient(RectangleShape2 gradient)
    {
        String id = "gradient" + (++idCounter);
        RectF rect = gradient.getRectangle();
        // The gradient line runs horizontally through the vertical middle. Example: a rectangle
        // with left 0, top 10, width 100 and height 20 gives x1 0, y1 20, x2 100, y2 20.
        float y = rect.getTop() + rect.getHeight() / 2;
        newLine();
        markup.append("<linearGradient id=\"").append(id).append("\" gradientUnits=\"userSpaceOnUse\" x1=\"")
                .append(num(rect.getLeft())).append("\" y1=\"").append(num(y)).append("\" x2=\"")
                .append(num(rect.getRight())).append("\" y2=\"").append(num(y)).append('"');
        Transform transform = gradient.getTransform();
        if (transform != null && !transform.isIdentity())
            markup.append(" gradientTransform=\"").append(matrix(transform)).append('"');
        markup.append('>');
        markup.append("<stop offset=\"0\"").append(stopColor(gradient.getStrokeStyle())).append("/>");
        markup.append("<stop offset=\"1\"").append(stopColor(gradient.getFillStyle())).append("/>");
        markup.append("</linearGradient>");
        return id;
    }

    private String stopColor(Color2 color)
    {
        // colorAttributes would name the opacity stop-color-opacity, so it is renamed to SVG's
        // stop-opacity.
        return colorAttributes("stop-color", color).replace("stop-color-opacity", "stop-opacity");
    }

    /**
     * A pattern that repeats the picture, one pixel a point, placed by the transform.
     */
    private String writeImagePattern(byte[] imageBytes, Transform transform) throws Exception
    {
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(imageBytes));
        // When ImageIO cannot read the bytes, the tile falls back to 1 by 1 while the data URI
        // still carries the bytes.
        int width = picture != null ? picture.getWidth() : 1;
        int height = picture != null ? picture.getHeight() : 1;
        String id = "pattern" + (++idCounter);
        newLine();
        markup.append("<pattern id=\"").append(id).append("\" patternUnits=\"userSpaceOnUse\" x=\"0\" y=\"0\" width=\"")
                .append(width).append("\" height=\"").append(height).append('"');
        if (transform != null && !transform.isIdentity())
            markup.append(" patternTransform=\"").append(matrix(transform)).append('"');
        markup.append("><image x=\"0\" y=\"0\" width=\"").append(width).append("\" height=\"").append(height)
                .append("\" xlink:href=\"").append(dataUri(imageBytes)).append("\"/></pattern>");
        return id;
    }

    private String strokeAttributes(StrokeStyle stroke) throws Exception
    {
        StringBuilder result = new StringBuilder();
        FillFormat2 fill = stroke.getFill();
        // Solid and path-gradient pens take their colour directly. Other pen fills reuse paint,
        // which writes their definition now, and only the attribute name is changed from fill to
        // stroke.
        if (fill.getFillType() == 0)
            result.append(colorAttributes("stroke", ((ValueNode3) fill).getValue()));
        else if (fill.getFillType() == 4)
            result.append(colorAttributes("stroke", ((ColorShade) fill).getCenterColor()));
        else
        {
            String paint = paint(fill);
            result.append(paint == null ? " stroke=\"none\"" : paint.replace(" fill=", " stroke="));
        }
        result.append(" stroke-width=\"").append(num(stroke.getWidth())).append('"');

        // The pen is turned into an AWT stroke to read caps, joins and dashes. Butt caps and miter
        // joins are SVG's defaults and are left out; no dash phase or miter limit is written.
        java.awt.Stroke awt = NodeUtils.createStroke(stroke, false);
        if (awt instanceof BasicStroke)
        {
            BasicStroke basic = (BasicStroke) awt;
            switch (basic.getEndCap())
            {
                case BasicStroke.CAP_ROUND:
                    result.append(" stroke-linecap=\"round\"");
                    break;
                case BasicStroke.CAP_SQUARE:
                    result.append(" stroke-linecap=\"square\"");
                    break;
                default:
                    break;
            }
            switch (basic.getLineJoin())
            {
                case BasicStroke.JOIN_ROUND:
                    result.append(" stroke-linejoin=\"round\"");
                    break;
                case BasicStroke.JOIN_BEVEL:
                    result.append(" stroke-linejoin=\"bevel\"");
                    break;
                default:
                    break;
            }
            float[] dashes = basic.getDashArray();
            if (dashes != null && dashes.length > 0)
            {
                result.append(" stroke-dasharray=\"");
                for (int i = 0; i < dashes.length; i++)
                {
                    if (i > 0)
                        result.append(' ');
                    result.append(num(dashes[i]));
                }
                result.append('"');
            }
        }
        return result.toString();
    }

    private void writeText(Annotation run)
    {
        // Hidden, empty or fontless runs, and runs without text, write nothing, not even their
        // group.
        if (run.isHidden() || run.isEmpty() || run.getText() == null || run.getText().isEmpty() || run.getFont() == null)
            return;

        String fill;
        // The text colour wins over a solid run fill, and black is used when neither is set.
        if (run.getTextColor() != null && !run.getTextColor().isEmpty())
            fill = colorAttributes("fill", run.getTextColor());
        else if (run.getFill() != null && run.getFill().getFillType() == 0)
            fill = colorAttributes("fill", ((ValueNode3) run.getFill()).getValue());
        else
            fill = " fill=\"#000000\"";

        boolean grouped = (run.getTransform() != null && !run.getTransform().isIdentity()) || run.getPathData() != null;
        if (grouped)
            openGroup(run.getTransform(), run.getPathData(), false);

        ScaledFont font = run.getFont();
        newLine();
        markup.append("<text x=\"").append(num(run.getX())).append("\" y=\"").append(num(run.getY()))
                .append("\" font-family=\"").append(escape(font.getName())).append("\" font-size=\"")
                .append(num(font.getSize())).append('"');
        // Bold and italic come either from the synthetic flags or from the font's own style.
        if (font.needsSyntheticBold() || (font.getFont() != null && font.getFont().isBold()))
            markup.append(" font-weight=\"bold\"");
        if (font.needsSyntheticItalic() || (font.getFont() != null && font.getFont().isItalic()))
            markup.append(" font-style=\"italic\"");
        if (run.getCharSpacing() != 0)
            markup.append(" letter-spacing=\"").append(num(run.getCharSpacing())).append('"');
        if (run.isRightToLeft())
            markup.append(" direction=\"rtl\" unicode-bidi=\"embed\"");
        markup.append(fill);
        Color2 outline = run.getStrokeColor();
        if (outline != null && !outline.isEmpty())
            markup.append(colorAttributes("stroke", outline)).append(" stroke-width=\"").append(num(run.getLineWidth())).append('"');
        // xml:space preserve keeps runs of spaces in the text as they are.
        markup.append(" xml:space=\"preserve\">").append(escape(run.getText())).append("</text>");

        if (grouped)
            closeGroup();
    }

    private void writeImage(ImageCanvasSource image) throws Exception
    {
        byte[] bytes = image.getImageBytes();
        RectF bounds = image.getBounds();
        // A missing picture, or one with zero width or height, is skipped before any conversion.
        if (bytes == null || bounds.getWidth() == 0 || bounds.getHeight() == 0)
            return;
        if (ImageTypes.isMetafile(image.getImageType()))
            bytes = ImageUtils.convertToPng(bytes);

        newLine();
        // preserveAspectRatio none stretches the picture to fill its bounds exactly, matching how
        // the PDF output maps its unit square onto them.
        markup.append("<image x=\"").append(num(bounds.getLeft())).append("\" y=\"").append(num(bounds.getTop()))
                .append("\" width=\"").append(num(bounds.getWidth())).append("\" height=\"").append(num(bounds.getHeight()))
                .append("\" preserveAspectRatio=\"none\" xlink:href=\"").append(dataUri(bytes)).append("\"/>");
    }

    private static String dataUri(byte[] bytes) throws Exception
    {
        String type = ImageUtils.detectContentType(bytes);
        // When no content type can be detected, a generic binary type is used so that the URI
        // keeps its form.
        if (type == null || type.isEmpty())
            type = "application/octet-stream";
        return "data:" + type + ";base64," + NodeUtils.encodeBase64(bytes);
    }

    private static String pathData(Path path)
    {
        GeneralPath general = ShapeData.toGeneralPath(path);
        // Geometry that gives no general path yields an empty string, which every caller treats as
        // nothing to draw.
        if (general == null)
            return "";
        StringBuilder data = new StringBuilder();
        double[] c = new double[6];
        // Coordinates are absolute, and commands follow each other without separators. Example: a
        // closed triangle gives M0 0L10 0L5 8Z. Passing null to getPathIterator takes the points
        // untransformed.
        for (PathIterator it = general.getPathIterator(null); !it.isDone(); it.next())
        {
            switch (it.currentSegment(c))
            {
                case PathIterator.SEG_MOVETO:
                    data.append('M').append(num(c[0])).append(' ').append(num(c[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    data.append('L').append(num(c[0])).append(' ').append(num(c[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    data.append('Q').append(num(c[0])).append(' ').append(num(c[1])).append(' ')
                            .append(num(c[2])).append(' ').append(num(c[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    data.append('C').append(num(c[0])).append(' ').append(num(c[1])).append(' ')
                            .append(num(c[2])).append(' ').append(num(c[3])).append(' ')
                            .append(num(c[4])).append(' ').append(num(c[5]));
                    break;
                case PathIterator.SEG_CLOSE:
                    data.append('Z');
                    break;
                default:
                    break;
            }
        }
        return data.toString();
    }

    /** matrix(a b c d e f) of a transform (m00, m10, m01, m11, tx, ty). */
    private static String matrix(Transform t)
    {
        // Example: a translation by (5, 7) gives matrix(1 0 0 1 5 7).
        return "matrix(" + num(t.getM00()) + " " + num(t.getM10()) + " " + num(t.getM01()) + " " + num(t.getM11())
                + " " + num(t.getTx()) + " " + num(t.getTy()) + ")";
    }

    private static String hex(Color c)
    {
        // Each channel becomes two lowercase hex digits. Example: red 255, green 0 and blue 128
        // give #ff0080.
        return String.format(Locale.ROOT, "#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    /** A number with at most three decimals and no trailing zeros. */
    static String num(double value)
    {
        // NaN and infinity have no SVG form, so they are written as 0.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return "0";
        // Locale.ROOT makes the decimal separator a point. Example: 1.5 becomes 1.500, then 1.5;
        // 100 becomes 100.000, then 100. and finally 100. The stripping stops at the point, so
        // zeros before it stay.
        String text = String.format(Locale.ROOT, "%.3f", value);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '0')
            end--;
        if (end > 0 && text.charAt(end - 1) == '.')
            end--;
        text = text.substring(0, end);
        // Tiny negatives round to -0.000 and strip to -0, which is written as 0.
        return "-0".equals(text) ? "0" : text;
    }

    private static String escape(String text)
    {
        if (text == null)
            return "";
        // The four markup characters are replaced by entities, so the result can go inside a
        // double-quoted attribute or inside element text.
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                default:
                    // Characters XML does not allow are left out.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
                        result.append(c);
                    break;
            }
        }
        return result.toString();
    }

    private void newLine()
    {
        // Without pretty formatting, the markup is one line with no indentation.
        if (!options.getPrettyFormat())
            return;
        // No line break goes before the first piece of markup, so the output never starts with a
        // blank line; each level of depth then adds two spaces.
        if (markup.length() > 0)
            markup.append("\r\n");
        for (int i = 0; i < depth; i++)
            markup.append("  ");
    }

    /** Walks a drawing tree and writes each node in place. */
    private final class Writer extends ImageUtil
    {
        /**
         * The callbacks carry canvases, shapes, text runs and pictures whatever their names:
         * visitParagraph and leaveParagraph bracket a canvas, visitTable gets a shape,
         * visitAnnotation a text run and visitRow a picture.
         */
        @Override
        public void visitParagraph(DrawCanvas canvas)
        {
            beginCanvas(canvas);
        }

        @Override
        public void leaveParagraph(DrawCanvas canvas)
        {
            endCanvas(canvas);
        }

        @Override
        public void visitTable(ShapeNode shape) throws Exception
        {
            writeShape(shape);
        }

        @Override
        public void visitAnnotation(Annotation run)
        {
            writeText(run);
        }

        @Override
        public void visitRow(ImageCanvasSource image) throws Exception
        {
            writeImage(image);
        }
    }

    private final InputSource output;
    private final SvgWriter options;
    private final NameRegistry images;
    private final StringBuilder markup = new StringBuilder();
    /**
     * One flag for each open canvas, true when beginCanvas wrapped its group in a link.
     */
    private final ObjectStack<Boolean> openLinks = new ObjectStack<Boolean>();
    /**
     * The current nesting of open elements, used only for indentation.
     */
    private int depth;
    private int idCounter;
}

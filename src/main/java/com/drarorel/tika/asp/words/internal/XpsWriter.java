package com.drarorel.tika.asp.words.internal;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Writes laid-out pages as an XPS package (or an OpenXPS one, see
 * DocumentRenderer.isOpenXpsFormat): a fixed document sequence holding one fixed document, one
 * fixed page part per page, the fonts and pictures the pages use as resource parts, and the
 * document outline (headings and bookmarks, chosen by the outline settings) as the document
 * structure part. writePage is called for each page, then finish; the package (getPackage) is
 * then complete and is saved by the caller.
 * <p>
 * The drawing tree is measured in points; page markup measures in 1/96 inch, so each page's
 * content sits in a canvas that scales points to those units. Canvases of the tree become nested
 * Canvas elements, shapes Path elements, text runs Glyphs elements, pictures Path elements filled
 * with an image brush, and bookmarks and headings named empty Canvas elements, which the fixed
 * document lists as the link targets of their page.
 */
public final class XpsWriter extends ImageUtil implements LayoutProvider
{
    /**
     * @param output  where the caller saves the package once it is finished
     * @param options the settings of the output
     */
    public XpsWriter(InputSource output, DocumentRenderer options) throws Exception
    {
        if (output == null)
            throw new NullPointerException("output");
        if (options == null)
            throw new NullPointerException("options");

        this.options = options;
        this.openXps = options.isOpenXpsFormat();
        this.namespaces = XpsNamespaces.create(openXps);
        this.resources = new XpsResources(options.getJpegQuality(), options.getLayout());
        this.outline = new OutlineBuilder(options.getOutlineSettings());
        this.wmfRenderer = new WmfRenderer(options.getMetafileOptions(), this);

        PartHandle sequence = xpsPackage.addPart(null, SEQUENCE_PART, SEQUENCE_CONTENT_TYPE,
                openXps ? OXPS_NAMESPACE_ROOT + "/fixedrepresentation" : XPS_NAMESPACE_ROOT + "/fixedrepresentation");
        document = new PartHandle(DOCUMENT_PART, DOCUMENT_CONTENT_TYPE);
        xpsPackage.registerPart(document);

        XmlWriter writer = new XmlWriter(sequence.getStream(), false);
        writer.startDocument();
        writer.writeStartElement("FixedDocumentSequence");
        writer.writeAttribute("xmlns", getMarkupNamespace());
        writer.writeStartElement("DocumentReference");
        writer.writeAttribute("Source", PackageWriter.getRelativePath(SEQUENCE_PART, DOCUMENT_PART));
        writer.endElement();
        writer.endDocument();
    }

    /** The package being written; complete once finish has run. */
    public final PackageWriter getPackage()
    {
        return xpsPackage;
    }

    /** Writes one page into a fixed page part of its own. */
    public final void writePage(PageCanvas page) throws Exception
    {
        page.accept(this);
    }

    /**
     * Writes the fixed document (the pages with their link targets), the document structure when
     * the outline has entries, and the resource parts.
     */
    public final void finish() throws Exception
    {
        writeFixedDocument();
        writeDocumentStructure();
        resources.flushResources();
    }

    @Override
    public final ShapeSink getLayout()
    {
        return options.getLayout();
    }

    // ---- The drawing tree ----

    @Override
    public final void visitSection(PageCanvas page) throws Exception
    {
        PageInfo info = new PageInfo(pages.size() + 1, page.getWidth(), page.getHeight());
        pages.add(info);
        currentPage = info;
        pageStream = new ByteBuffer2();
        writer = new XmlWriter(pageStream, false);
        openCanvases = 0;
        transforms.clear();

        writer.startDocument();
        writer.writeStartElement("FixedPage");
        writer.writeAttribute("xmlns", getMarkupNamespace());
        writer.writeAttribute("xml:lang", "und");
        writer.writeAttribute("Width", format(page.getWidth() * POINTS_TO_XPS));
        writer.writeAttribute("Height", format(page.getHeight() * POINTS_TO_XPS));
        writer.writeStartElement("Canvas");
        writer.writeAttribute("RenderTransform", formatMatrix(POINTS_TO_XPS, 0, 0, POINTS_TO_XPS, 0, 0));
    }

    @Override
    public final void leaveSection(PageCanvas page) throws Exception
    {
        while (openCanvases > 0)
            closeCanvas();
        writer.endDocument();

        PartHandle part = new PartHandle(currentPage.partName, PAGE_CONTENT_TYPE, pageStream);
        xpsPackage.registerPart(part);
        // Every font and picture the page uses is a required resource of the page.
        for (String resource : currentPage.resources)
            part.getRelationships().addRelationship(getRequiredResourceRelType(),
                    PackageWriter.getRelativePath(part.getName(), resource), false);

        writer = null;
        pageStream = null;
        currentPage = null;
    }

    @Override
    public final void visitParagraph(DrawCanvas canvas) throws Exception
    {
        // The transform the canvas content is drawn under: the canvas's within its parents'.
        Transform transform = transforms.isEmpty() ? new Transform() : transforms.peek().copy();
        if (canvas.getTransform() != null)
            transform.multiply(canvas.getTransform());
        transforms.push(transform);

        writer.writeStartElement("Canvas");
        if (canvas.getTransform() != null && !canvas.getTransform().isIdentity())
            writer.writeAttribute("RenderTransform", formatTransform(canvas.getTransform()));
        if (canvas.isClipped())
            writeClip(canvas.getClip());
        openCanvases++;
    }

    @Override
    public final void leaveParagraph(DrawCanvas canvas)
    {
        if (!transforms.isEmpty())
            transforms.pop();
        closeCanvas();
    }

    /** A run of text, drawn from the start of its baseline with its font as a resource. */
    @Override
    public final void visitAnnotation(Annotation text) throws Exception
    {
        if (text.isHidden() || text.getFont() == null || text.getFont().getFont() == null
                || !StringUtil2.isNotEmpty(text.getText()))
            return;

        // The text colour comes first, then the run's fill.
        String fill = toBrush(text.getTextColor());
        if (fill == null)
            fill = toBrush(text.getFill());
        String fontUri = resources.addFont(text.getFont().getFont());
        currentPage.resources.add(fontUri);

        writer.writeStartElement("Glyphs");
        writer.writeAttribute("OriginX", format(text.getX()));
        writer.writeAttribute("OriginY", format(text.getY()));
        writer.writeAttribute("FontRenderingEmSize", format(text.getFont().getSize()));
        writer.writeAttribute("FontUri", fontUri);
        // A string that starts with '{' is escaped by a leading "{}".
        writer.writeAttribute("UnicodeString", text.getText().startsWith("{") ? "{}" + text.getText() : text.getText());
        if (text.isRightToLeft())
            writer.writeAttribute("BidiLevel", "1");
        Transform transform = text.getTransform();
        if (transform != null && !transform.isIdentity())
            writer.writeAttribute("RenderTransform", formatTransform(transform));
        writeClip(text.getPathData());
        // Text without a colour of its own is black.
        writer.writeAttribute("Fill", fill != null ? fill : "#FF000000");
        writer.endElement();
    }

    /** A shape: its geometry with its solid fill and its outline, under its transform and clip. */
    @Override
    public final void visitTable(ShapeNode shape) throws Exception
    {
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
        writeClip(shape.getPathData());
        String fill = toBrush(shape.getFill());
        if (fill != null)
            writer.writeAttribute("Fill", fill);
        StrokeStyle stroke = shape.getStroke();
        if (stroke != null)
        {
            String strokeBrush = toBrush(stroke.getFill());
            if (strokeBrush != null)
            {
                writer.writeAttribute("Stroke", strokeBrush);
                writer.writeAttribute("StrokeThickness", format(stroke.getWidth()));
            }
        }
        writer.endElement();
    }

    /**
     * A picture. A metafile is played back into page content; any other picture is a rectangle
     * filled with an image brush, its image a resource (PNG, JPEG or TIFF, the formats a page
     * may use; others are converted to PNG).
     */
    @Override
    public final void visitRow(ImageCanvasSource image) throws Exception
    {
        ImageCanvasSource picture = image.convert(this, wmfRenderer, transforms.isEmpty() ? null : transforms.peek());
        if (picture == null || picture.getImageBytes() == null)
            return;

        byte[] bytes = picture.getImageBytes();
        int type = ImageUtils.getImageType(bytes);
        if (type != 5 && type != 6 && type != 8)
            bytes = ImageUtils.convertToSupportedFormat(bytes);

        String imageUri = resources.addImage(bytes);
        currentPage.resources.add(imageUri);

        ImageInfo info = ImageUtils.readImageInfo(bytes);
        // The view box is in the picture's own 1/96 inch units; a crop shows part of it.
        RectF viewbox = new RectF(0f, 0f, (float) info.getWidthPoints() * POINTS_TO_XPS,
                (float) info.getHeightPoints() * POINTS_TO_XPS);
        if (picture.getCrop() != null && picture.getCrop().hasCrop())
            viewbox = picture.getCrop().cropRect(viewbox);

        float x = PackedPoint.getX(picture.getPosition());
        float y = PackedPoint.getY(picture.getPosition());
        float width = PackedPoint.getX(picture.getSize());
        float height = PackedPoint.getY(picture.getSize());

        writer.writeStartElement("Path");
        writer.writeAttribute("Data", "M " + format(x) + "," + format(y) + " L " + format(x + width) + "," + format(y)
                + " L " + format(x + width) + "," + format(y + height) + " L " + format(x) + "," + format(y + height)
                + " Z");
        writer.writeStartElement("Path.Fill");
        writer.writeStartElement("ImageBrush");
        writer.writeAttribute("ImageSource", imageUri);
        writer.writeAttribute("Viewbox", format(viewbox.getX()) + "," + format(viewbox.getY()) + ","
                + format(viewbox.getWidth()) + "," + format(viewbox.getHeight()));
        writer.writeAttribute("ViewboxUnits", "Absolute");
        writer.writeAttribute("Viewport", format(x) + "," + format(y) + "," + format(width) + "," + format(height));
        writer.writeAttribute("ViewportUnits", "Absolute");
        writer.writeAttribute("TileMode", "None");
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    /**
     * A bookmark: a named target at its position. Only the first bookmark of a name is written;
     * it goes into the outline when the outline settings give it a level.
     */
    @Override
    public final void visitRun(BookmarkName bookmark) throws Exception
    {
        if (bookmarkNames.contains(bookmark.getName()))
            return;
        bookmarkNames.add(bookmark.getName());

        String name = resources.resolveBookmark(bookmark.getName());
        writeLinkTarget(name, bookmark.getPosition());
        outline.addBookmark(bookmark, new OutlineTarget(bookmark.getName(), currentPage, name));
    }

    /** A heading: a named target at its position and, within the outline levels, an outline entry. */
    @Override
    public final void visitHeading(Heading heading) throws Exception
    {
        if (heading.getLevel() >= options.getOutlineSettings().getHeadingsOutlineLevels())
            return;

        // The key cannot be a bookmark name, so a heading never shares a bookmark's target.
        String name = resources.resolveBookmark("\u0000Heading" + (++headingCount));
        writeLinkTarget(name, heading.getPosition());
        outline.addHeading(heading, new OutlineTarget(heading.getTitle(), currentPage, name));
    }

    // ---- Parts written at the end ----

    private void writeFixedDocument() throws Exception
    {
        XmlWriter writer = new XmlWriter(document.getStream(), false);
        writer.startDocument();
        writer.writeStartElement("FixedDocument");
        writer.writeAttribute("xmlns", getMarkupNamespace());
        for (PageInfo page : pages)
        {
            writer.writeStartElement("PageContent");
            writer.writeAttribute("Source", PackageWriter.getRelativePath(DOCUMENT_PART, page.partName));
            writer.writeAttribute("Width", format(page.width * POINTS_TO_XPS));
            writer.writeAttribute("Height", format(page.height * POINTS_TO_XPS));
            if (!page.linkTargets.isEmpty())
            {
                writer.writeStartElement("PageContent.LinkTargets");
                for (String name : page.linkTargets)
                {
                    writer.writeStartElement("LinkTarget");
                    writer.writeAttribute("Name", name);
                    writer.endElement();
                }
                writer.endElement();
            }
            writer.endElement();
        }
        writer.endDocument();
    }

    /** The outline entries in document order, their levels from 1; none, no part. */
    private void writeDocumentStructure() throws Exception
    {
        if (outline.getRoot().getChildren().isEmpty())
            return;

        PartHandle structure = xpsPackage.addPart(document, STRUCTURE_PART, STRUCTURE_CONTENT_TYPE,
                namespaces.getDocumentStructureRelType());
        XmlWriter writer = new XmlWriter(structure.getStream(), false);
        writer.startDocument();
        writer.writeStartElement("DocumentStructure");
        writer.writeAttribute("xmlns", getMarkupNamespace() + "/documentstructure");
        writer.writeStartElement("DocumentStructure.Outline");
        writer.writeStartElement("DocumentOutline");
        writer.writeAttribute("xml:lang", "und");
        for (OutlineNode child : outline.getRoot().getChildren())
            writeOutlineEntries(writer, structure.getName(), child, 1);
        writer.endDocument();
    }

    /**
     * A node that fills a missing level has no target of its own: its children go one level up
     * instead.
     */
    private void writeOutlineEntries(XmlWriter writer, String structureName, OutlineNode node, int level)
    {
        int childLevel = level;
        if (node.getData() instanceof OutlineTarget)
        {
            OutlineTarget target = (OutlineTarget) node.getData();
            writer.writeStartElement("OutlineEntry");
            writer.writeAttribute("OutlineLevel", Integer.toString(level));
            writer.writeAttribute("OutlineTarget",
                    PackageWriter.getRelativePath(structureName, target.page.partName) + "#" + target.name);
            writer.writeAttribute("Description", target.title);
            writer.endElement();
            childLevel = level + 1;
        }
        for (OutlineNode child : node.getChildren())
            writeOutlineEntries(writer, structureName, child, childLevel);
    }

    // ---- Helpers ----

    private void writeLinkTarget(String name, long position)
    {
        writer.writeStartElement("Canvas");
        writer.writeAttribute("Name", name);
        writer.writeAttribute("RenderTransform",
                formatMatrix(1, 0, 0, 1, PackedPoint.getX(position), PackedPoint.getY(position)));
        writer.endElement();
        currentPage.linkTargets.add(name);
    }

    /** The clip of an element (its path data), when it has one. */
    private void writeClip(Path clip)
    {
        if (clip == null)
            return;
        String data = toPathData(clip);
        if (data != null)
            writer.writeAttribute("Clip", data);
    }

    private void closeCanvas()
    {
        if (openCanvases == 0)
            return;
        writer.endElement();
        openCanvases--;
    }

    private String getMarkupNamespace()
    {
        return openXps ? OXPS_NAMESPACE_ROOT : XPS_NAMESPACE_ROOT;
    }

    private String getRequiredResourceRelType()
    {
        return getMarkupNamespace() + "/required-resource";
    }

    /** A solid fill as a #AARRGGBB brush; null for no fill, an empty one or a kind not written. */
    private static String toBrush(FillFormat2 fill)
    {
        if (fill == null || fill.isEmpty() || !(fill instanceof ValueNode3))
            return null;
        return toBrush(((ValueNode3) fill).getValue());
    }

    private static String toBrush(Color2 color)
    {
        if (color == null || color.isEmpty())
            return null;
        return String.format("#%08X", color.toArgb());
    }

    /**
     * The geometry in the abbreviated path syntax (F0 even-odd, F1 non-zero fill rule; M, L, Q, C
     * and Z commands); null for a path that cannot be read.
     */
    private static String toPathData(Path path)
    {
        GeneralPath general = ShapeData.toGeneralPath(path);
        if (general == null)
            return null;
        StringBuilder sb = new StringBuilder();
        sb.append(general.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "F0" : "F1");
        float[] coords = new float[6];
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
        return format(coords[offset]) + "," + format(coords[offset + 1]);
    }

    private static String formatTransform(Transform t)
    {
        return formatMatrix(t.getM00(), t.getM10(), t.getM01(), t.getM11(), t.getTx(), t.getTy());
    }

    /** A matrix: M11, M12, M21, M22, OffsetX, OffsetY. */
    private static String formatMatrix(float m00, float m10, float m01, float m11, float tx, float ty)
    {
        return format(m00) + "," + format(m10) + "," + format(m01) + "," + format(m11) + "," + format(tx) + ","
                + format(ty);
    }

    /** A number with up to four decimals and no trailing zeros, in the invariant culture. */
    private static String format(float value)
    {
        String s = String.format(Locale.ROOT, "%.4f", value);
        if (s.indexOf('.') >= 0)
        {
            s = s.replaceAll("0+$", "");
            if (s.endsWith("."))
                s = s.substring(0, s.length() - 1);
        }
        return "-0".equals(s) ? "0" : s;
    }

    /** One written page: its part, its size in points, the names it holds and the resources it uses. */
    private static final class PageInfo
    {
        PageInfo(int number, float width, float height)
        {
            this.partName = MessageFormatter.format("/Documents/1/Pages/{0}.fpage", number);
            this.width = width;
            this.height = height;
        }

        final String partName;
        final float width;
        final float height;
        final ArrayList<String> linkTargets = new ArrayList<String>();
        final LinkedHashSet<String> resources = new LinkedHashSet<String>();
    }

    /** What an outline entry points at: the named target on its page, and the entry's text. */
    private static final class OutlineTarget
    {
        OutlineTarget(String title, PageInfo page, String name)
        {
            this.title = title;
            this.page = page;
            this.name = name;
        }

        final String title;
        final PageInfo page;
        final String name;
    }

    /**
     * The fonts and pictures of the pages, collected once each and written as parts of the package
     * under /Resources: pages refer to them by their absolute part names.
     */
    private final class XpsResources extends ExporterBase
    {
        XpsResources(int jpegQuality, ShapeSink log)
        {
            super(null, jpegQuality, log, false);
        }

        final String addFont(FontFile font) throws Exception
        {
            return FONTS_FOLDER + exportFont(font);
        }

        final String addImage(byte[] bytes) throws Exception
        {
            return IMAGES_FOLDER + exportImage(bytes);
        }

        @Override
        final void flushResources() throws Exception
        {
            for (java.util.Map.Entry<String, FontSubset> font : getFonts())
            {
                PartHandle part = new PartHandle(FONTS_FOLDER + font.getKey(), FONT_CONTENT_TYPE);
                font.getValue().writeCompact(part.getStream());
                xpsPackage.registerPart(part);
            }

            for (int i = 0; i < getImages().getCount(); i++)
            {
                ExportedImage image = getImages().getAt(i);
                PartHandle part = new PartHandle(IMAGES_FOLDER + image.getUri(),
                        ImageTypes.getContentType(ImageUtils.getImageType(image.getImageBytes())));
                part.setContent(image.getImageBytes());
                xpsPackage.registerPart(part);
            }
        }
    }

    private static final String XPS_NAMESPACE_ROOT = "http://schemas.microsoft.com/xps/2005/06";
    private static final String OXPS_NAMESPACE_ROOT = "http://schemas.openxps.org/oxps/v1.0";
    private static final String SEQUENCE_PART = "/FixedDocumentSequence.fdseq";
    private static final String DOCUMENT_PART = "/Documents/1/FixedDocument.fdoc";
    private static final String STRUCTURE_PART = "Structure/DocStructure.struct";
    private static final String FONTS_FOLDER = "/Resources/Fonts/";
    private static final String IMAGES_FOLDER = "/Resources/Images/";
    private static final String SEQUENCE_CONTENT_TYPE = "application/vnd.ms-package.xps-fixeddocumentsequence+xml";
    private static final String DOCUMENT_CONTENT_TYPE = "application/vnd.ms-package.xps-fixeddocument+xml";
    private static final String PAGE_CONTENT_TYPE = "application/vnd.ms-package.xps-fixedpage+xml";
    private static final String STRUCTURE_CONTENT_TYPE = "application/vnd.ms-package.xps-documentstructure+xml";
    private static final String FONT_CONTENT_TYPE = "application/vnd.ms-opentype";

    /** Page markup measures in 1/96 inch, the drawing tree in points (1/72 inch). */
    private static final float POINTS_TO_XPS = 96f / 72f;

    private final DocumentRenderer options;
    private final boolean openXps;
    private final XpsNamespaces namespaces;
    private final OpcDocument xpsPackage = new OpcDocument();
    private final PartHandle document;
    private final XpsResources resources;
    private final OutlineBuilder outline;
    private final WmfRenderer wmfRenderer;
    private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    private final HashSet<String> bookmarkNames = new HashSet<String>();
    private final ArrayDeque<Transform> transforms = new ArrayDeque<Transform>();
    private PageInfo currentPage;
    private ByteBuffer2 pageStream;
    private XmlWriter writer;
    private int openCanvases;
    private int headingCount;
}

/*
 * Writes a document shape as HTML through the session's DOM writer. A shape becomes either an img
 * element, with size, alt text, an optional image map and inline style, or a span that holds the
 * given text. writeShapeCore drives both paths. For wrap type 3 shapes that have a session entry,
 * it first inserts a positioned container span. It then writes revision marks, writes the element,
 * closes revisions, adds a br for wrap type 1 shapes, and finally closes the container. Border,
 * wrap and z-index helpers all fill one PropertySet3, which is written in a single call. The
 * instance keeps a counter for image map names and an index of inserted containers per parent
 * node.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class ShapeHtmlWriter {

    /**
     * Checks nodes of type 22 for field type 88 first, then nodes of type 18 for a non-empty href.
     * It returns on the first match, so an image map is emitted if either kind is found.
     */
    private static boolean hasImageMap(ShapeBase shape) {
        NodeCollection fields = shape.getChildNodes(22, true);
        for (Iterator it = fields.iterator(); it.hasNext();) {
            final FieldStart fs = (FieldStart) it.next();
            if (fs.getFieldType() == 88) {
                return true;
            }
        }

        NodeCollection shapes = shape.getChildNodes(18, true);
        for (Iterator it = shapes.iterator(); it.hasNext();) {
            final ShapeBase childShape = (ShapeBase) it.next();
            if (StringUtil.isNotEmpty(childShape.getHRef())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one area element for every rectangle of every collected area. Coordinates are the two
     * corners (x, y, x+width, y+height), each converted with toPixels at 96.0. For example, x=10
     * and width=20 give a right edge of 30 before conversion.
     */
    private void writeImageMap(Canvas2 imageMapContainer) throws Exception {
        ArrayList areas = ElementCollector.collect(imageMapContainer);
        for (Iterator areaIter = areas.iterator(); areaIter.hasNext();) {
            final HyphenTarget area = (HyphenTarget) areaIter.next();
            for (Iterator rectIter = area.getElements().iterator(); rectIter.hasNext();) {
                final Rect rect = (Rect) rectIter.next();
                getWriter().openElement("area", 1);
                getWriter().addProperty("shape", "rect");
                String target;
                // In HTML5 the target is normalized and an empty alt is added, because HTML5
                // requires alt on an area element that has an href.
                if (this.options.isHtml5Format()) {
                    target = CssUtils.normalizeUri(area.getTarget());
                } else {
                    target = area.getTarget();
                }
                getWriter().addProperty("href", target);
                if (this.options.isHtml5Format()) {
                    getWriter().addProperty("alt", "");
                }
                getWriter().addProperty("coords", MessageFormatter.format("{0},{1},{2},{3}",
                        new Object[]{
                                NumberParser.formatInt(CollectionUtil.toPixels(rect.getX(), 96.0)),
                                NumberParser.formatInt(CollectionUtil.toPixels(rect.getY(), 96.0)),
                                NumberParser.formatInt(
                                        CollectionUtil.toPixels(rect.getX() + rect.getWidth(), 96.0)),
                                NumberParser.formatInt(
                                        CollectionUtil.toPixels(rect.getY() + rect.getHeight(), 96.0))}));
                getWriter().closeNamedElement("area");
            }
        }
    }

    /**
     * Returns true only for p and h1 to h6. writeFloatingContainer uses it to find the paragraph
     * or heading whose top margin it cancels.
     */
    private static boolean isBlockElement(ElementNode5 element) {
        switch (blockTagNames.indexOf(element.getName())) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    private static final KeywordTable blockTagNames = new KeywordTable("p", "h1", "h2",
            "h3", "h4", "h5", "h6");
    private ExportSession context;
    private ShapeSaver zOrderResolver;
    /**
     * Incremented before each image map, so the first map in this writer gets index 1 and later
     * maps never reuse an index.
     */
    private int mapCounter;
    private HtmlNodeWriter styleWriter;
    private HtmlSaveOptions options;
    private RevisionWriter revisionWriter;
    private VmlShapeBuilder issueCollector;
    /**
     * Records, for each parent node, the node that was current after a floating container was
     * inserted under it. That node's index places the next container for the same parent. The
     * first container for a parent goes at index 0.
     */
    private HashMap<ElementNode5, ElementNode5> spanIndex;

    ShapeHtmlWriter(ExportSession context, HtmlNodeWriter styleWriter, RevisionWriter revisionWriter,
            HtmlSaveOptions options, ShapeSaver zOrderResolver, VmlShapeBuilder issueCollector) {
        this.context = context;
        this.styleWriter = styleWriter;
        this.revisionWriter = revisionWriter;
        this.options = options;
        this.zOrderResolver = zOrderResolver;
        this.issueCollector = issueCollector;
        spanIndex = new HashMap<ElementNode5, ElementNode5>();
    }

    final void writeShape(ShapeBase shape, String url, Rect bounds) throws Exception {
        writeShapeCore(shape, false, url, bounds, (Canvas2) null, true);
    }

    final void writeShape(ShapeBase shape, boolean isWrapped,
            String url, Rect bounds, Canvas2 imageMapContainer) throws Exception {
        writeShapeCore(shape, isWrapped, url, bounds, imageMapContainer, false);
    }

    /**
     * Opens a div and leaves it open. The returned styles are written to that div, and it is
     * closed by writeImageElement after the img is done. Alignment units 1 and 2 become
     * text-align, plus an align attribute outside HTML5. Margins come from the parent paragraph's
     * indents, with sides swapped by bidi.
     */
    final PropertySet3 buildParagraphStyle(Shape shape) {
        ShapeFormat2 shapeFormat = shape.getShapeProps().getFormat();
        PropertySet3 styles = new PropertySet3();
        getWriter().openElement("div", 0);
        shapeFormat = shape.getShapeProps().getFormat();
        if ((shapeFormat.getWidthUnits() == 1) || (shapeFormat.getWidthUnits() == 2)) {
            String horzAlign = CssUtils.cellAlignToCss(shapeFormat.getWidthUnits());
            if (!this.options.isHtml5Format()) {
                getWriter().addProperty("align", horzAlign);
            }
            styles.addLiteral("text-align", horzAlign);
        }

        if (shape.getParentParagraph() != null) {
            ParagraphFormat paraFormat = shape.getParentParagraph().getParagraphFormat();
            double rightIndent;
            double leftIndent;
            // For a bidi paragraph, margin-left receives the right indent. Otherwise margin-left
            // receives the left indent. The local variable names hold the opposite sides in each
            // branch.
            if (paraFormat.getBidi()) {
                rightIndent = paraFormat.getRightIndent();
                leftIndent = paraFormat.getLeftIndent();
            } else {
                rightIndent = paraFormat.getLeftIndent();
                leftIndent = paraFormat.getRightIndent();
            }
            styles.addScaled("margin-left", rightIndent, 4);
            styles.addScaled("margin-right", leftIndent, 4);
        }
        return styles;
    }

    /**
     * Only shape types 75, -2 and 201 can have a visible border. An enabled stroke with non-zero
     * alpha counts as a border. Failing that, for wrap type 0 only, any image border with a simple
     * line style counts. Missing image data gives false.
     */
    static boolean hasVisibleBorder(Shape shape) {
        if ((shape.getShapeType() == 75) || (shape.getShapeType() == -2) || (shape.getShapeType() == 201)) {
            Stroke stroke = shape.getStroke();
            if (stroke.getOn() && stroke.getColorValue().getAlpha() > 0) {
                return true;
            }
            if (shape.getWrapType() == 0) {
                ImageData imgData = shape.getImageData();
                if (imgData == null) {
                    return false;
                }
                for (Iterator borderIter = imgData.getBorders().iterator(); borderIter.hasNext();) {
                    final Border border = (Border) borderIter.next();
                    if (BorderRenderer.isSimpleLineStyle(border.getLineStyle())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * anyCase picks the span path (true) or the img path (false). The container span is opened
     * first and closed last, so the revision marks, the element and any br all sit inside it.
     */
    private void writeShapeCore(ShapeBase shape, boolean isWrapped,
            String url, Rect bounds, Canvas2 imageMapContainer, boolean anyCase) throws Exception {
        boolean useSpan = false;
        ShapeEntry2 entry = null;
        // A floating container is created only when the writer already has a current node, the
        // wrap type is 3 and the session knows a shape entry. useSpan then tells the style code
        // that the container already carries the z-index.
        if ((getWriter().getCurrentNode() != null)
                && (shape.getWrapType() == 3)) {
            entry = context.findShapeEntry(shape);
            if (entry != null) {
                writeFloatingContainer(shape);
                useSpan = true;
            }
        }
        // Insert and delete revision data is written before the element on both paths, and
        // closeRevisions always runs after it.
        if (shape.getRunAttrs().hasInsertRevision()) {
            this.revisionWriter.writeInsert(false, this.options.getExportRoundtripInformation(),
                    shape.getRunAttrs().getInsertRevision().getAuthor(),
                    shape.getRunAttrs().getInsertRevision().getDateTime(), false);
        }
        if (shape.getRunAttrs().hasDeleteRevision()) {
            this.revisionWriter.writeDelete(false, this.options.getExportRoundtripInformation(),
                    shape.getRunAttrs().getDeleteRevision().getAuthor(),
                        shape.getRunAttrs().getDeleteRevision().getDateTime(), false);
        }
        if (anyCase) {
            writeSpanWrapped(shape, url, bounds, entry, useSpan);
        } else {
            writeImageElement(shape, isWrapped, url, bounds, imageMapContainer, entry, useSpan);
        }
        this.revisionWriter.closeRevisions();
        // Only nodes of type 18 with wrap type 1 get a trailing br element after the shape.
        if ((shape.getNodeType() == 18)
                && (shape.getWrapType() == 1)) {
            getWriter().openElement("br", 1);
            getWriter().closeNamedElement("br");
        }
        if (useSpan) {
            getWriter().closeNamedElement("span");
        }
    }

    /**
     * asAnchor carries the isWrapped flag from writeShape. shapeFormat stays null unless the shape
     * is a horizontal rule, and that null check gates the div wrapper, the percent width and the
     * ParagraphUnwrapper.
     */
    private void writeImageElement(ShapeBase shape,
            boolean asAnchor, String url, Rect bounds, Canvas2 imageMapContainer,
            ShapeEntry2 entry, boolean useDiv) throws Exception {
        shape.isKeepInCell();
        String mapName = null;
        ShapeFormat2 shapeFormat = null;
        PropertySet3 preCloseCSS = null;
        if (shape.isHorizontalRule()) {
            shapeFormat = ((Shape) shape).getShapeProps().getFormat();
        }
        if (shapeFormat != null) {
            preCloseCSS = buildParagraphStyle((Shape) shape);
        }

        getWriter().openElement("img", 1);

        String uri;
        if (this.options.isHtml5Format()) {
            uri = CssUtils.normalizeUri(url);
        } else {
            uri = url;
        }

        // For save format 51 with CID export enabled, relative URIs get a cid: prefix. For
        // example, "img1.png" becomes "cid:img1.png". Absolute URIs are left as they are.
        if ((this.options.getSaveFormat() == 51)
                && (this.options.getExportCidUrlsForMhtmlResources())
                && (!FileNameUtils.isAbsolute(uri))) {
            uri = "cid:" + uri;
        }

        getWriter().addProperty("src", uri);

        // A horizontal rule with a non-zero width in points gets a percent width truncated to an
        // int, so 50.7 gives "50%". Any other shape gets a pixel width from the bounds.
        if ((shapeFormat != null) && (!MathUtil.isZero(shapeFormat.getWidthPoints()))) {
            getWriter().addProperty("width", NumberParser.formatInt((int) shapeFormat.getWidthPoints()) + "%");
        } else {
            getWriter().addIntProperty("width", CollectionUtil.toPixels(bounds.getWidth(), 96.0));
        }

        getWriter().addIntProperty("height", CollectionUtil.toPixels(bounds.getHeight(), 96.0));
        getWriter().addProperty("alt", shape.getAlternativeText());
        // The map name is created before the style is written, so usemap and the later map element
        // share it, as "#name" and "name".
        boolean hasMap = hasImageMap(shape);
        if (hasMap) {
            this.mapCounter += 1;
            mapName = MessageFormatter.appendIndex("awmap", NumberParser.formatInt(this.mapCounter));
            getWriter().addProperty("usemap", "#" + mapName);
        }
        writeShapeStyle(shape, asAnchor, bounds, entry, useDiv, hasMap);
        // For a wrap type 3 shape in a table cell, a post-processor is registered on the img node.
        // This happens only when the row has a non-zero height and the cell's vertical alignment
        // is not 0. The node must be captured before closeNamedElement moves the writer off it.
        if ((shape.getWrapType() == 3)
                && (shape.getParentParagraph() != null)
                && ((shape.getParentParagraph().getParentNode() instanceof Cell))) {
            Cell cell = (Cell) shape.getParentParagraph().getParentNode();
            if ((cell.getParentRow() != null)
                    && (!MathUtil.isZero(cell.getParentRow().getRowFormat().getHeight()))
                    && (cell.getCellFormat().getVerticalAlignment() != 0)) {
                this.context.addPostProcessor(new ShapeGroupWrapper(getWriter().getCurrentNode()));
            }
        }

        if (shapeFormat != null) {
            this.context.addPostProcessor(new ParagraphUnwrapper(getWriter().getCurrentNode()));
        }
        getWriter().closeNamedElement("img");

        // The map element is written after the img is closed, so it becomes a sibling of the img
        // rather than its child.
        if (hasMap) {
            getWriter().openElement("map", 0);
            getWriter().addProperty("name", mapName);
            writeImageMap(imageMapContainer);
            getWriter().closeNamedElement("map");
        }
        // Once the img is closed, the current node is the div opened by buildParagraphStyle. The
        // paragraph styles are written to it there, and then it is closed.
        if (preCloseCSS != null) {
            this.styleWriter.writeCurrentStyle(preCloseCSS);
            getWriter().closeNamedElement("div");
        }
        // The nested structure is still written in this case. Only an issue is recorded through
        // the issue collector.
        if ((asAnchor)
                && (hasMap)
                && (this.options.isHtml5Format())) {
            issueCollector
                    .addIssue(268435456, "The element img with the attribute usemap appears as a descendant of the a element that doesn't conform to HTML5 standard.");
        }
    }

    /**
     * Writes the style onto a span and then adds url as preserved text, so the url string becomes
     * the span's content. Anchor and image-map border handling is disabled here.
     */
    private void writeSpanWrapped(ShapeBase shape, String url, Rect bounds, ShapeEntry2 entry, boolean useDiv)
            throws Exception {
        getWriter().openElement("span", 0);
        writeShapeStyle(shape, false, bounds, entry, useDiv, false);
        getWriter().addPreservedText(url, true);
        getWriter().closeNamedElement("span");
    }

    /**
     * Equations (Office Math found by the resolver, or a canvas-type shape whose normalized ProgId
     * starts with "equation") are centred with vertical-align middle. z-index is added only for
     * wrap type 3 without a container, because writeFloatingContainer already sets it on the
     * container. An empty set writes no style.
     */
    private void writeShapeStyle(ShapeBase shape, boolean asAnchor, Rect bounds,
            ShapeEntry2 entry, boolean isNested, boolean hasImageMap) throws Exception {
        PropertySet3 styleProp = new PropertySet3();
        boolean applyBorder;
        applyBorder = this.zOrderResolver.getOfficeMath(shape) != null;
        if ((!applyBorder) && (shape.isCanvasType()) && (MessageFormatter.normalizeAttr(shape.getShapeProps().getOleFormat().getProgId()).startsWith("equation"))) {
            applyBorder = true;
        }
        if (applyBorder) {
            styleProp.add(new Property("vertical-align", ItemSink.MIDDLE));
        }
        applyBorderStyle(shape, ((asAnchor) || (hasImageMap)), styleProp, this.options.getExportRoundtripInformation());
        applyWrapStyle(shape, bounds, entry, styleProp);
        if ((shape.getWrapType() == 3)
                && (!isNested)) {
            applyZIndex(shape, styleProp);
        }
        if (styleProp.getCount() > 0) {
            this.styleWriter.writeCurrentStyle(styleProp);
        }
    }

    /**
     * Inserts a span with index value 6 at the position of the previous container for the same
     * parent, or at 0. It is positioned relative for save format 52 and absolute otherwise. It is
     * block-level with zero height, and text-align follows the paragraph's bidi setting.
     */
    private void writeFloatingContainer(ShapeBase shape) {
        ElementNode5 current = getWriter().getCurrentNode();
        ElementNode5 pre = CollectionUtil.safeGet(spanIndex, current);
        int index = 0;
        if (pre != null)
            index = pre.getIndex();
        ElementNode5 container = new ElementNode5("span");
        container.setIndexValue(6);
        getWriter().insertNode(index, container);
        spanIndex.put(current, getWriter().getCurrentNode());

        PropertySet3 styleProps = new PropertySet3();
        styleProps.addLiteral("position", this.options.getSaveFormat() == 52
                ? "relative" : "absolute");
        styleProps.addLiteral("display", "block");
        boolean isBidi = (shape.getParentParagraph() != null)
                && (shape.getParentParagraph().getParagraphFormat().getBidi());
        styleProps.addLiteral("text-align", !isBidi ? "left" : "right");
        styleProps.addScaled("height", 0.0D, 4);
        applyZIndex(shape, styleProps);
        // Offset by the top margin of the nearest enclosing paragraph or heading
        for (ElementNode5 node = getWriter().getCurrentNode(); node != null; node = node.getParent()) {
            // Only the nearest p or h element is used. The loop breaks at the first one even when
            // it has no margin-top. A length margin is negated, so 12 in some unit becomes -12 in
            // the same unit. Items of kinds other than 4 are ignored.
            if (!isBlockElement(node)) {
                continue;
            }
            Segment2D marginTop = node.getStyle().getProperty("margin-top");
            if (marginTop != null) {
                marginTop.getValue().getCount();
                if (marginTop.getValue().getItem().getKind() == 4) {
                    LengthValue2 length = (LengthValue2) marginTop.getValue()
                            .getItem();
                    styleProps.addScaled("margin-top", -length.getAmount(), length.getUnit());
                }
            }

            break;
        }
        this.styleWriter.writeCurrentStyle(styleProps);
    }

    /**
     * Only nodes of type 18 that pass hasVisibleBorder get borders. An enabled stroke becomes a
     * Border with a converted dash style, a clamped width and the stroke colour. Otherwise, for
     * wrap type 0, the image borders are rendered. If nothing was rendered and the shape is in an
     * anchor or has an image map, setTranslate is called with ItemSink.NONE.
     */
    private static void applyBorderStyle(ShapeBase shape, boolean isAnchor,
            PropertySet3 styleProp, boolean saveRoundTrip) throws Exception {
        boolean applyBorder = false;
        if ((shape.getNodeType() == 18)
                && (hasVisibleBorder((Shape) shape))) {
            Stroke stroke = ((Shape) shape).getStroke();
            if ((stroke.getOn()) && (stroke.getColorValue().getAlpha() > 0)) {
                Border border = new Border();
                border.setLineStyle(convertDashStyle(stroke.getDashStyle()));
                border.setLineWidthClamped(stroke.getWeight());
                border.setColorValue(stroke.getColorValue());
                applyBorder = BorderRenderer.renderBorderSides(border, styleProp, saveRoundTrip);
            } else if ((((Shape) shape).getWrapType() == 0)) {
                ImageData imageData = ((Shape) shape).getImageData();
                if (imageData != null) {
                    applyBorder = BorderRenderer.renderCollection(styleProp, imageData.getBorders(), false, false,
                            saveRoundTrip);
                }
            }
        }
        if ((!applyBorder) && (isAnchor)) {
            styleProp.setTranslate(ItemSink.NONE, null, null);
        }
    }

    /**
     * Several inputs share an output: 2 and 5 give 6, 3, 8 and 9 give 8, 4 and 10 give 9, and 6
     * and 7 give 7. Style 0 and any value outside 0 to 10 give 1.
     */
    private static int convertDashStyle(int dashStyle) {
        switch (dashStyle) {
            case 0:
                return 1;
            case 1:
                return 22;
            case 2:
                return 6;
            case 3:
                return 8;
            case 4:
                return 9;
            case 5:
                return 6;
            case 6:
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 8;
            case 10:
                return 9;
        }
        return 1;
    }

    /**
     * Wrap types 2, 4 and 5 float the shape with margins from the shape's distances. Top and left
     * also add the bounds offsets. Wrap type 3 uses absolute positioning with margin offsets.
     * Other wrap types get no positioning, only the optional roundtrip properties.
     */
    private void applyWrapStyle(ShapeBase shape, Rect bounds, ShapeEntry2 entry,
            PropertySet3 styleProp) {
        double xPos;
        double yPos;
        switch (shape.getWrapType()) {
            case 2:
            case 4:
            case 5:
                styleProp.setMarginsNumeric(shape.getDistanceTop() + bounds.getTop(), shape.getDistanceRight(),
                        shape.getDistanceBottom(), shape.getDistanceLeft() + bounds.getLeft());
                // For alignment 0 relative to position 2 in a plain body paragraph, the shape
                // floats right when its left edge is past 54 and its right edge plus 18 exceeds
                // the text area width. For example, left 400 and width 100 against a text width of
                // 468 gives 518 > 468, so it floats right.
                if ((shape.getHorizontalAlignment() == 0)
                        && (shape.getRelativeHorizontalPosition() == 2)) {
                    if ((shape.getParentParagraph() != null)
                            && (!ListLabelInfo.forParagraph(shape.getParentParagraph()).isListItem())
                            && (!shape.getParentParagraph().isInCell())) {
                        Section section = (Section) shape.getAncestor(2);
                        if ((shape.getLeft() > 54.0D)
                                && (shape.getLeft() + shape.getWidth() + 18.0D > section.getPageSetup().getTextAreaWidth()))
                            styleProp.addLiteral("float", "right");
                        else {
                            styleProp.addLiteral("float", "left");
                        }
                    } else {
                        styleProp.addLiteral("float", "left");
                    }
                } else {
                    // Outside that case, horizontal alignment 3 floats right and every other
                    // alignment floats left.
                    styleProp.addLiteral("float", shape.getHorizontalAlignment() == 3 ? "right" : "left");
                }
                break;
            case 3:
                styleProp.addLiteral("position", "absolute");
                // The flag holds the paragraph's bidi setting. When set, the horizontal offset is
                // written as margin-right instead of margin-left.
                boolean inHeader = (shape.getParentParagraph() != null) &&
                        (shape.getParentParagraph().getParagraphFormat().getBidi());
                // With a session entry, x starts from the entry origin plus the decoded float
                // offset. It then subtracts the list left indent, subtracts the first-line indent
                // unless it is a list item with a non-positive first-line indent, and subtracts
                // the left padding of any enclosing cell.
                if (entry != null) {
                    xPos = entry.getOrigin().getLeft();
                    if (shape.getParentParagraph() != null) {
                        // the low 32 bits carry a float offset
                        long layout = entry.getLength();
                        xPos += Float.intBitsToFloat((int) layout);
                        ListLabelInfo list = ListLabelInfo.forParagraph(shape.getParentParagraph());
                        xPos -= list.getLeftIndent();
                        if ((!list.isListItem()) || (list.getFirstLineIndent() > 0.0D)) {
                            xPos -= list.getFirstLineIndent();
                        }
                        Cell cell = (Cell) shape.getAncestor(7);
                        if (cell != null) {
                            xPos -= cell.getCellFormat().getLeftPadding();
                        }
                    }
                    styleProp.addScaled(inHeader ? "margin-right" : "margin-left", xPos, 4);
                    yPos = entry.getOrigin().getTop();
                    styleProp.addScaled("margin-top", yPos, 4);
                } else {
                    // Without an entry, both offsets come from NodeUtils plus the bounds, and only
                    // list items subtract the list left indent.
                    xPos = NodeUtils.getHorizontalOffset(shape) + bounds.getLeft();
                    if (shape.getParentParagraph() != null) {
                        ListLabelInfo list = ListLabelInfo.forParagraph(shape.getParentParagraph());
                        if (list.isListItem()) {
                            xPos -= list.getLeftIndent();
                        }
                    }
                    yPos = NodeUtils.getVerticalOffset(shape) + bounds.getTop();
                    styleProp.addScaled(inHeader ? "margin-right" : "margin-left", xPos, 4);
                    styleProp.addScaled("margin-top", yPos, 4);
                }
        }

        // The roundtrip properties record the wrap type, relative positions and raw top and left
        // for every wrap type, including those with no positioning above.
        if (this.options.getExportRoundtripInformation()) {
            styleProp.addLiteral("-aw-wrap-type", CssUtils.wrapTypeToCss(shape.getWrapType()));
            styleProp.addLiteral("-aw-rel-hpos", CssUtils.anchorRelativeToCss(shape.getRelativeHorizontalPosition()));
            styleProp.addLiteral("-aw-rel-vpos", CssUtils.positionRelativeToCss(shape.getRelativeVerticalPosition()));
            styleProp.addScaled("-aw-top-pos", shape.getTop(), 4);
            styleProp.addScaled("-aw-left-pos", shape.getLeft(), 4);
        }
    }

    private void applyZIndex(ShapeBase shape, PropertySet3 styleProp) {
        styleProp.addNumber("z-index", this.zOrderResolver.getShapeIndex(shape));
    }

    /**
     * Fetched from the session on every call, so the helpers always use the session's current
     * writer.
     */
    private DomTreeBuilder getWriter() {
        return this.context.getWriter();
    }
}

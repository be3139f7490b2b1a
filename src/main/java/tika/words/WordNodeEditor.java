/*
 * Carries out editing requests for a Word document through one Emitter object, for example for a
 * template-filling engine. It holds a DocumentBuilder on the edited document and a NodeMapper
 * host, which supplies a second builder for nodes of other documents and is told when shapes
 * change or are removed. Content insertions (HTML, imported documents) split the paragraph at a
 * reference run, insert at the split, then merge the result back into the preceding paragraph.
 * Chart editing is stateful: beginChart stores the shape and series editors that the later series,
 * z-order, commit and remove calls use until resetShape clears them.
 */
package tika.words;

import tika.words.internal.AttrValues;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.Emitter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;
import tika.words.internal.ValueSource;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Applies editing operations to the nodes of a document.
 */
final class WordNodeEditor implements Emitter
{
    /**
     * Builder for the edited document.
     */
    private DocumentBuilder documentBuilder;

    /**
     * Host used for nodes outside the edited document, for copying and splitting ranges, and for
     * keeping its mapping in step when shapes are updated or removed.
     */
    private NodeMapper editorHost;

    /**
     * Passed to the report engine when an imported document is filled with parameters, so nested
     * reports follow the same revision setting.
     */
    private boolean trackRevisions;
    /**
     * Shape chosen by beginChart; it is also the shape that applyZOrder and removeShape act on.
     */
    private Shape currentShape;
    /**
     * One editor per series type given to beginChart; entries may be null and are skipped in begin
     * and commit, but setSeriesPoint and setSeriesColor index the array directly.
     */
    private ChartSeriesEditor[] chartSeries;

    /**
     * Constructs an edit operations adapter for the given document.
     */
    WordNodeEditor(Document document,
        NodeMapper editorHost) throws Exception
    {
        this.documentBuilder = new DocumentBuilder(document);
        this.editorHost = editorHost;
    }

    @Override
    public final void setTrackRevisions(boolean value) { this.trackRevisions = value; }

    @Override
    public final String validateCopyRange(ValueSource m)
    {
        // Returns an error message when classifyRange gives 0 for the start node, end node and
        // flag of the range, otherwise null to mean the range can be copied.
        return (NodeRangeOperation.classifyRange((Node) m.getValueObject(), (Node) m.getValueRaw(), m.hasValue())
            == 0)
            ? "Can not copy or remove document contents between different stories or cells of different tables."
            : null;
    }

    @Override
    public final void copyRange(ValueSource m, Map referenceMap) throws Exception
    {
        NodeRangeCopier.copyRange((Node) m.getValueObject(), (Node) m.getValueRaw(), referenceMap, this.editorHost, m.hasValue());
    }

    //// InsertHtml

    @Override
    public final void insertHtml(Object insertionPoint, String html, boolean replace) throws Exception
    {
        Node refRun = (Node) insertionPoint;
        DocumentBuilder builder = getBuilderFor(refRun);

        // With replace, the HTML is parsed and inserted into a new paragraph split at the run,
        // then joined back to the text before it; without replace, the string is written as plain
        // text at the run.
        if (replace)
        {
            prepareParagraph(refRun, builder);
            builder.insertHtml(html, true);
            mergeWithPrevious(refRun, false);
        }
        else
        {
            builder.moveTo(refRun);
            builder.write(html);
        }
    }

    @Override
    public final void setImageBytes(Object shape, int fitMode, byte[] bytes) throws Exception
    {
        applyImageBytes(shape, fitMode, bytes);
    }

    @Override
    public final void setImageStream(Object shape, int fitMode, OutputSink stream) throws Exception
    {
        Shape shp = (Shape) shape;
        if (stream != null)
        {
            // The stream is closed in the finally block even if setting the image fails.
            try { shp.getImageData().setImage(CollectionUtil.toInputStream(stream)); }
            finally { if (stream != null) stream.close(); }
        }
        else
        {
            // A null stream clears the image; fitImageToShape then returns early because the shape
            // has no image.
            shp.getImageData().clearImage(null);
        }
        fitImageToShape(shp, fitMode);
    }

    @Override
    public final void setImage(Object shape, int fitMode, BufferedImage image) throws Exception
    {
        Shape shp = (Shape) shape;
        shp.getImageData().setImage(image);
        fitImageToShape(shp, fitMode);
    }

    @Override
    public final boolean setImageFromUri(Object shape, int fitMode, String uri) throws Exception
    {
        // The document's callback is temporarily replaced by a tracker so the result code it
        // returns during this load can be read afterwards.
        IResourceLoadingCallback callback = this.documentBuilder.getDocument().getResourceLoadingCallback();
        CallbackTracker tracker = null;
        int resourceLoadingResult = 0;
        if (callback != null)
        {
            tracker = new CallbackTracker(callback);
            this.documentBuilder.getDocument().setResourceLoadingCallback(tracker);
        }
        byte[] bytes;
        try
        {
            bytes = NodeUtils.loadResourceBytes(uri, (DocumentBase) this.documentBuilder.getDocument());
        }
        catch (Throwable t)
        {
            // The original callback is put back on failure as well as on success, so the document
            // never keeps the tracker.
            if (callback != null)
            {
                this.documentBuilder.getDocument().setResourceLoadingCallback(callback);
                resourceLoadingResult = tracker.getResult();
            }
            throw t;
        }
        if (callback != null)
        {
            this.documentBuilder.getDocument().setResourceLoadingCallback(callback);
            resourceLoadingResult = tracker.getResult();
        }
        // When no bytes were loaded, the result is true only if the callback returned a nonzero
        // code; with no callback the code stays 0 and the result is false.
        if (bytes == null)
            return resourceLoadingResult != 0;
        applyImageBytes(shape, fitMode, bytes);
        return true;
    }

    private static void applyImageBytes(Object shape, int fitMode, byte[] bytes) throws Exception
    {
        Shape shp = (Shape) shape;
        shp.getImageData().setImageBytes(bytes);
        fitImageToShape(shp, fitMode);
    }

    private static void fitImageToShape(Shape shape, int fitMode) throws Exception
    {
        // Mode 0 leaves the shape size unchanged, and nothing is resized when the shape has no
        // image.
        if (fitMode == 0 || !shape.getImageData().hasImage())
            return;

        ImageSize imageSize = shape.getImageData().getImageSize();
        int resolved = chooseFitMode(fitMode, shape, imageSize);

        switch (resolved)
        {
            case 1: // PreserveWidth
                // The width is kept and the height follows the image aspect ratio; for example, a
                // shape 100 points wide with a 200 by 150 point image gets height 100 / 200 * 150
                // = 75.
                shape.setHeight(shape.getWidth() / imageSize.getWidthPoints() * imageSize.getHeightPoints());
                break;
            case 2: // PreserveHeight
                shape.setWidth(shape.getHeight() / imageSize.getHeightPoints() * imageSize.getWidthPoints());
                break;
            case 3: // Image size
                shape.setSizeScaled(imageSize.getWidthPoints(), imageSize.getHeightPoints());
                break;
            case 5:
                NodeUtils.fitToImage(shape);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Mode 4 picks one of modes 1, 2 or 3 from the image and shape sizes; any other mode is
     * returned unchanged.
     */
    private static int chooseFitMode(int fitMode, Shape shape, ImageSize imageSize)
    {
        if (fitMode != 4) // FitProportionally
            return fitMode;

        if (imageSize.getHeightPoints() > shape.getHeight())
        {
            // Image is higher than shape
            if (imageSize.getWidthPoints() <= shape.getWidth())
            {
                return 2; // PreserveHeight
            }
            else
            {
                // Image is both wider and higher
                double ratioH = imageSize.getHeightPoints() / shape.getHeight();
                // The larger ratio shows the dimension that overflows more; for example, a 300 by
                // 200 image in a 100 by 50 shape gives ratioH 4 and ratioW 3, so the height is
                // kept and the width becomes 50 / 200 * 300 = 75.
                double ratioW = imageSize.getWidthPoints() / shape.getWidth();

                if (ratioH > ratioW)
                    return 2; // PreserveHeight
                else
                    return 1; // PreserveWidth
            }
        }
        // Image is shorter than shape
        else if (imageSize.getWidthPoints() > shape.getWidth())
        {
            return 1; // PreserveWidth
        }
        else
        {
            // The image fits within the shape in both directions, so the shape takes the image's
            // own size.
            return 3; // Image size
        }
    }

    @Override
    public final void insertHyperlink(Object target, String address, String displayText) throws Exception
    {
        Node refRun = (Node) target;
        DocumentBuilder builder = getBuilderFor(refRun);
        // The builder is placed at the run first so the attribute removals and font style below
        // apply to the hyperlink text it writes.
        builder.moveTo(refRun);

        builder.removeRunAttr(160);
        builder.removeRunAttr(140);

        // An address without path characters is treated as a bookmark name.
        boolean isBookmark = hasNoPathSeparators(address);
        // A bookmark name is sanitized so it matches names produced by addBookmark, which uses the
        // same sanitizing.
        if (isBookmark)
            address = sanitizeName(address);

        // Style the text as a hyperlink and write the field.
        builder.getFont().setStyleIdentifier(85);
        builder.insertHyperlink(displayText, address, isBookmark);
    }

    /**
     * Replaces the characters that are not allowed in a name (bookmark,
     * hyperlink fragment) with underscores.
     */
    private static String sanitizeName(String name)
    {
        // Each character that isInvalidNameChar reports is replaced in place, so the result has
        // the same length as the input.
        StringBuilder s = new StringBuilder(name);
        for (int i = 0; i < s.length(); ++i)
        {
            if (StringUtil.isInvalidNameChar(s.charAt(i)))
                s.setCharAt(i, '_');
        }

        return s.toString();
    }

    /**
     * Returns true if the address string contains no path separators, colons or dots,
     * indicating it should be treated as a bookmark reference.
     */
    private static boolean hasNoPathSeparators(String address)
    {
        // For example, "Intro" has none of these characters and is taken as a bookmark, while
        // "page.html" contains a dot and is taken as an address.
        return MessageFormatter.indexOfAny(address, new char[] { '/', '\\', ':', '.' }) < 0;
    }

    @Override
    public final void addBookmark(ValueSource m, String name) throws Exception
    {
        name = sanitizeName(name);
        Node node1 = (Node) m.getValueObject();
        Node node2 = (Node) m.getValueRaw();

        // The bookmark start goes before the first node and the end after the last node, each in
        // its own parent, so the bookmark covers both nodes inclusive.
        BookmarkStart bookmarkStart = new BookmarkStart(node1.getDocument(), name);
        node1.getParentNode().insertBefore(bookmarkStart, node1);

        BookmarkEnd bookmarkEnd = new BookmarkEnd(node2.getDocument(), name);
        node2.getParentNode().insertAfter(bookmarkEnd, node2);
    }

    //// Lists
    /**
     * Clears the list formatting of the paragraphs that contain the given nodes.
     *
     * @param containers The nodes whose parent paragraphs are cleared.
     * @param onDoc If true, ListUnifyVisitor is then applied to the document.
     */
    @Override
    public final void clearListFormats(Iterable containers, boolean onDoc) throws Exception
    {
        // Each container must sit in a Paragraph, since its parent is cast to Paragraph.
        for (Node n : (Iterable<Node>) containers)
        {
            clearListFormat(n);
        }

        if (onDoc)
            ListUnifyVisitor.apply(this.documentBuilder.getDocument());
    }

    private static void clearListFormat(Node container)
    {
        Paragraph p = (Paragraph) container.getParentNode();
        // Containers with no parent, and paragraphs that are not list items, are left unchanged.
        if (p != null && p.getListFormat().isListItem())
            p.getParagraphProps().setAttribute(1643, AttrValues.CLEARED_LIST);
    }

    //// SetChecked

    @Override
    public final void setChecked(Object sdt, boolean isChecked) throws Exception
    {
        StructuredDocumentTag sdtt = (StructuredDocumentTag) sdt;

        sdtt.setChecked(isChecked);
    }

    //// Charts

    @Override
    public final void beginChart(Object shape, int[] seriesTypes)
    {
        this.currentShape = (Shape) shape;

        // Must be called before the series, z-order, commit and remove methods, which all use the
        // state set here.
        this.chartSeries = ChartSeriesEditor.create(this.currentShape, seriesTypes);

        for (ChartSeriesEditor s : this.chartSeries)
        {
            if (s != null)
                s.begin();
        }
    }

    @Override
    public final void setSeriesPoint(int index, Object x, Object y1, Object y2, Color fillColor)
    {
        this.chartSeries[index].addPoint(x, y1, y2, fillColor);
    }

    @Override
    public final void setSeriesColor(int index, Color seriesColor)
    {
        this.chartSeries[index].setColor(seriesColor);
    }

    @Override
    public final void commitChart()
    {
        for (ChartSeriesEditor s : this.chartSeries)
        {
            if (s != null)
                s.end();
        }

        // The host is told about the shape only after every series editor has been ended.
        this.editorHost.updateNode(this.currentShape);
    }

    @Override
    public final void applyZOrder(int index)
    {
        NodeUtils.applyZOrder(this.currentShape, index);
    }

    @Override
    public final void removeShape()
    {
        // The host mapping is updated before the shape is detached from the tree.
        this.editorHost.removeNode(this.currentShape);
        this.currentShape.remove();
    }

    @Override
    public final void resetShape()
    {
        this.currentShape = null;
        this.chartSeries = null;
    }

    @Override
    public final Object findNode(int nodeId, Object nodeRef) throws Exception
    {
        return NodeUtils.findNode(nodeId, (Node) nodeRef);
    }

    @Override
    public final void removeRange(Object m1, Object m2) throws Exception
    {
        // The boolean argument is false here, while removeRangeNodes passes the range's own flag.
        NodeRangeRemover.moveNodes((Node) m1, (Node) m2, false);
    }

    /**
     * Removes the nodes between the start and end nodes of the given range.
     */
    @Override
    public final void removeRangeNodes(ValueSource m) throws Exception
    {
        NodeRangeRemover.moveNodes((Node) m.getValueObject(), (Node) m.getValueRaw(), m.hasValue());
    }

    @Override
    public final void deleteNodes(ValueSource m)
    {
        Node node1 = (Node) m.getValueObject();
        Node node2 = (Node) m.getValueRaw();

        node1.remove();
        // A range that starts and ends on the same node removes it once.
        if (node2 != node1)
            node2.remove();
    }

    @Override
    public final void shadeRange(ValueSource m, Color shadeColor) throws Exception
    {
        ShadingRangeApplier.shadeRange((Node) m.getValueObject(), (Node) m.getValueRaw(), ColorValue.fromColor(shadeColor));
    }

    @Override
    public final void removeUnreferenced() throws Exception
    {
        this.editorHost.removeUnreferenced();
    }

    @Override
    public final boolean importDocumentBytes(Object insertionPoint, byte[] documentBytes, int formatMode, Object parameters) throws Exception
    {
        CollectionUtil.checkNotNull(documentBytes, "documentBytes");
        // The byte array is wrapped as a stream and loaded the same way as importDocumentStream.
        return importFromStream(insertionPoint, new ByteBuffer2(documentBytes), formatMode, parameters);
    }

    @Override
    public final boolean importDocumentStream(Object insertionPoint, OutputSink documentStream, int formatMode, Object parameters) throws Exception
    {
        CollectionUtil.checkNotNull(documentStream, "documentStream");
        return importFromStream(insertionPoint, documentStream, formatMode, parameters);
    }

    @Override
    public final boolean importDocumentObject(Object insertionPoint, Object document, int formatMode, Object parameters) throws Exception
    {
        CollectionUtil.checkNotNull(document, "document");
        return importDocument(insertionPoint, (Document) document, formatMode, parameters);
    }

    @Override
    public final byte importDocumentUri(Object insertionPoint,
        String sourceFile, int formatMode, Object parameters) throws Exception
    {
        // Returns -1 when opening the source throws, and otherwise 1 or 0 from the import result.
        CollectionUtil.checkNotEmpty(sourceFile, "documentUri");
        OutputSink stream;
        try
        {
            stream = Document.openStream(sourceFile, this.documentBuilder.getDocument().getResourceLoadingCallback(), false);
        }
        catch (Exception ex)
        {
            return -1;
        }
        if (stream == null)
            return 1;
        if (importFromStream(insertionPoint, stream, formatMode, parameters))
            return 1;
        return 0;
    }

    private boolean importFromStream(Object insertionPoint, OutputSink documentStream, int formatMode, Object parameters) throws Exception
    {
        Document doc;
        // The stream is closed in the finally block even if loading fails; loading uses options
        // copied from the edited document.
        try { doc = new Document(documentStream, createLoadOptions(), false); }
        finally { if (documentStream != null) documentStream.close(); }
        return importDocument(insertionPoint, doc, formatMode, parameters);
    }

    private boolean importDocument(Object insertionPoint, Document doc, int formatMode, Object parameters) throws Exception
    {
        Node refRun = (Node) insertionPoint;

        boolean used = true;

        // Without parameters the document is inserted as is and the result is true; with
        // parameters it is first filled by a nested report, whose result is returned.
        if (parameters != null)
        {
            ReportingEngine exec = new ReportingEngine();
            used = exec.buildReportCore(doc, parameters, this.trackRevisions);
        }

        DocumentBuilder builder = getBuilderFor(refRun);
        // The paragraph is split before insertion and merged after it, so the imported content
        // sits at the run's position rather than replacing the whole paragraph.
        prepareParagraph(refRun, builder);
        ImportFormatOptions options = new ImportFormatOptions();
        options.markModified(true);
        builder.insertDocument(doc, toImportFormatMode(formatMode), options);

        mergeWithPrevious(refRun, true);
        return used;
    }

    private static int toImportFormatMode(int formatMode) // uses : ImportFormatMode
    {
        // Only modes 0, 1 and 2 are accepted and are passed through unchanged; any other value
        // throws.
        switch (formatMode)
        {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            default: throw new IllegalStateException("Wrong import format mode.");
        }
    }

    /**
     * Returns the builder of the edited document when the node belongs to it,
     * otherwise the builder of the NodeMapper.
     */
    private DocumentBuilder getBuilderFor(Node reference)
    {
        DocumentBase refDoc = reference.getDocument();

        // Documents are compared by reference, so only nodes of the very same edited document use
        // its builder.
        if (refDoc == this.documentBuilder.getDocument())
            return this.documentBuilder;
        else
        {
            @SuppressWarnings("unused")
            DocumentBase newLocalDocument = this.editorHost.getDocumentBuilder().getDocument();
            return this.editorHost.getDocumentBuilder();
        }
    }

    private void prepareParagraph(Node refRun, DocumentBuilder builder) throws Exception
    {
        // The run's paragraph is split at the run, and the new paragraph gets a copy of the run's
        // formatting, so inserted content starts with the run's formatting.
        Paragraph p = (Paragraph) NodeUtils.splitParagraph(refRun.getParentNode(), refRun, this.editorHost, (NodeRangeCopier) null);
        p.setRunProps((PropertyCollection2) ((Run) refRun).getRunPr().copy());

        builder.moveTo(p);
    }

    private static void mergeWithPrevious(Node refRun, boolean copyRPrProps) throws Exception
    {
        // Joins the paragraph holding the run with the paragraph just before it, if that sibling
        // is a paragraph, undoing the split made by prepareParagraph.
        Paragraph p = (Paragraph) refRun.getParentNode();

        Paragraph sp = CollectionUtil.safeCast(p.getPreviousSibling(), Paragraph.class);
        if (sp != null)
        {
            // Properties are copied from the previous paragraph after the merge and before it is
            // removed, since they are read from that node.
            NodeUtils.mergeParagraphs(sp, p);

            p.setFrameProps((FrameProperties) sp.getParagraphProps().copy());

            if (copyRPrProps)
                p.setRunProps((PropertyCollection2) sp.getRunProps().copy());

            sp.remove();
        }
    }

    private LoadOptions createLoadOptions()
    {
        LoadOptions loadOptions = new LoadOptions();
        // The imported document is loaded with the edited document's settings and resource
        // callback.
        loadOptions.setSettings(this.documentBuilder.getDocument().getLoadOptionsRef());
        loadOptions.setResourceLoadingCallback(this.documentBuilder.getDocument().getResourceLoadingCallback());
        return loadOptions;
    }

    @Override
    public final Object getPreviousNode(Object node)
    {
        return NodeUtils.getPreviousNode((Node) node);
    }

    @Override
    public final Object getNextNode(Object node)
    {
        return NodeUtils.getNextNode((Node) node);
    }

    @Override
    public final void removeEmptyParagraph(Object nodeRef)
    {
        Paragraph paragraph = (Paragraph) nodeRef;

        // Paragraphs already detached, with content, or required by their container are kept.
        if (paragraph.isOutsideDocument())
            return;

        if (NodeUtils.isNotEmpty(paragraph))
            return;

        if (NodeUtils.isRequired(paragraph))
            return;

        paragraph.remove();
    }

    @Override
    public final boolean isMergeBoundary(Object cellRef, boolean horizontal)
    {
        Cell cellNode = (Cell) cellRef;

        if (horizontal)
        {
            // Horizontally, a cell with a merge value or spanning more than one grid column counts
            // as a boundary.
            if (((cellNode.getCellAttrs().getHorizontalMerge() != 0)) || (cellNode.getCellAttrs().getGridSpan() != 1))
                return true;
        }
        else
        {
            // merged cells or merged with cell
            if (cellNode.getCellAttrs().getVerticalMerge() != 0)
                return true;
        }

        return false;
    }

    @Override
    public final boolean setCellMergeRange(Object startRef, Object endRef, boolean horizontal, boolean selectBack)
    {
        Cell cellNode = (Cell) startRef;

        // With selectBack, the end cell gets merge value 1 and the start cell gets 2; the result
        // is always false.
        if (selectBack)
        {
            Cell cellNode2 = (Cell) endRef;
            setCellMerge(cellNode2, horizontal, 1);
        }
        setCellMerge(cellNode, horizontal, 2);
        return false;
    }

    private static void setCellMerge(Cell cellNode, boolean horizontal, int index)
    {
        if (horizontal)
            cellNode.getCellAttrs().setHorizontalMerge(index);
        else
            cellNode.getCellAttrs().setVerticalMerge(index);
    }

    @Override
    public final String getCellText(Object cellRef)
    {
        String token = ControlChar.CELL;

        int cellMarkLength = token.length();
        StringBuilder cellTextBuilder = new StringBuilder();
        ((Cell) cellRef).appendText(cellTextBuilder);
        // appendText ends with the cell mark, so only its last cellMarkLength characters are
        // searched and removed, leaving any earlier marks in the text unchanged.
        CollectionUtil.replace(cellTextBuilder, token, "", cellTextBuilder.length() - cellMarkLength, cellMarkLength);

        return cellTextBuilder.toString();
    }

    @Override
    public final int getCellRowIndex(Object cellRef)
    {
        return ((Cell) cellRef).getRowIndex();
    }

    @Override
    public final int getCellSpan(Object cellRef)
    {
        return NodeUtils.getCellSpan((Cell) cellRef);
    }

    @Override
    public final int getCellColumn(Object cellRef)
    {
        return NodeUtils.getCellColumn((Cell) cellRef);
    }

    @Override
    public final int getCellPosition(Object cellRef)
    {
        return NodeUtils.getCellPosition((Cell) cellRef);
    }

    @Override
    public final Object getOwningTable(Object rowRef)
    {
        Cell cellNode = (Cell) rowRef;
        // Despite the parameter name, the argument must be a Cell; its row's table is returned.
        return cellNode.getParentRow().getParentTable();
    }

    @Override
    public final Object getTableParent(Object tableRef)
    {
        return ((Table) tableRef).getAncestor(5);
    }

    @Override
    public final void writeBold(Object before, String text) throws Exception
    {
        Node refRun = (Node) before;
        DocumentBuilder builder = getBuilderFor(refRun);
        builder.moveTo(refRun);
        builder.getFont().setBold(true);
        builder.write(text);
        // Refreshes the run's ancestor after writing the bold text next to it.
        NodeMapper.refreshAncestor(refRun);
    }

    /**
     * Returns the type of the document this adapter operates on.
     */
    @Override
    public final Class getDocumentType()
    {
        return Document.class;
    }

    @Override
    public final boolean isTrackingRevisions()
    {
        return this.trackRevisions;
    }

    @Override
    public final Object getDocument()
    {
        return this.documentBuilder.getDocument();
    }

    // Inner helpers

    /**
     * Wrapper that forwards resource loading to a delegate while tracking
     * the most recent result code.
     */
    static final class CallbackTracker implements IResourceLoadingCallback
    {
        private IResourceLoadingCallback wrapped;
        /**
         * Result of the latest call to the wrapped callback; it stays 0 if no call was made.
         */
        private int result;

        CallbackTracker(IResourceLoadingCallback wrapped)
        {
            this.wrapped = wrapped;
        }

        @Override
        public final int resourceLoading(ResourceLoadingArgs args) throws Exception
        {
            this.result = this.wrapped.resourceLoading(args);
            return this.result;
        }

        final int getResult() { return this.result; }
    }
}

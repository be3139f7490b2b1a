/*
 * Carries out report edits on a document, turning each generic Object argument into a Node, Shape,
 * Cell, Paragraph or content control. Most edits go through a DocumentBuilder. Nodes of the main
 * document use the shared builder, and nodes of any other document use the NodeMirror's builder.
 * Chart calls share state: beginChart stores the shape and the per-series handlers, addChartPoint
 * and setSeriesColor index into those handlers, endChart commits them and removes the shape, and
 * resetChart clears both fields. Images pass through fitShapeToImage. Inserted subdocuments are
 * loaded with the main document's context and callback, can first be filled as a report, and are
 * then spliced in at a node, after which paragraphs are merged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.AttrValues;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CharUtils;
import com.drarorel.tika.asp.words.internal.ColorConverter;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.SerializationSink;
import com.drarorel.tika.asp.words.internal.ValuePair;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;

/**
 * Applies report changes to text, images, hyperlinks, bookmarks, tables and
 * charts of a document.
 */
final class NodeContentWriter implements SerializationSink
{
    /**
     * Bound to the main document, whose load context and resource callback are also reused when
     * subdocuments are loaded.
     */
    private DocumentBuilder builder;
    private NodeMirror documentContext;
    /**
     * Set by beginChart and read by the later chart calls until resetChart clears it.
     */
    private Shape currentShape;
    private PointFormatter[] chartHandlers;
    /**
     * Passed to nested report builds in importDocument and returned by isTrackChanges.
     */
    private boolean trackChanges;

    NodeContentWriter(Document d, NodeMirror dc) throws Exception
    {
        builder = new DocumentBuilder(d);
        documentContext = dc;
    }

    @Override
    public final void setTrackChanges(boolean tc)
    {
        trackChanges = tc;
    }

    @Override
    public final String validateRange(ValuePair nr) 
    {
        Node start = (Node) nr.getStart();
        Node end = (Node) nr.getEnd();
        // Only classification 0 is rejected. Any other result returns null, which means the range
        // can be used.
        switch (NodeRangeOperation.classify(start, end, nr.isInclusive()))
        {
            case 0:
                return "Can not copy or remove document contents between different stories or cells of different tables.";
            default:
                return null;
        }
    }

    @Override
    public final void copyRange(ValuePair nr, Map na) throws Exception
    {
        NodeRangeCopier.copyRange(
                (Node) nr.getStart(),
                (Node) nr.getEnd(),
                na,
                documentContext,
                nr.isInclusive());
    }

    @Override
    public final void insertText(Object n, String data, boolean isHtml) throws Exception
    {
        Node node = (Node) n;
        node.getNodeType();
        DocumentBuilder builder = getBuilderFor(node);
        if (isHtml)
        {
            // For HTML, a new paragraph is made before the node so the HTML starts in it.
            // Afterwards the node's paragraph is joined with the paragraph before it, without
            // copying the mark's run formatting.
            prepareInsertionPoint(node, builder);
            builder.insertHtml(data, true);
            mergeWithPreviousParagraph(node, false);
        }
        else
        {
            // Plain text is simply written at the node, with the builder's current formatting.
            builder.moveTo(node);
            builder.write(data);
        }
    }

    @Override
    public final void setImage(Object n, int fitMode, byte[] imageBytes) throws Exception
    {
        applyImageBytes(n, fitMode, imageBytes);
    }

    @Override
    public final void setImage(Object n, int fitMode, InputSource imageStream) throws Exception
    {
        Shape shape = (Shape) n;
        try
        {
            // A null stream clears the image instead of loading one.
            if (imageStream != null)
                shape.getImageData().setImageBytes(CommonUtil.readAllBytes(imageStream));
            else
                shape.getImageData().setImageBuffer(null);
        }
        finally
        {
            // The stream is closed even if reading it throws.
            if (imageStream != null)
                imageStream.close();
        }
        // If no image is left, fitShapeToImage returns at once and the size is unchanged.
        fitShapeToImage(shape, fitMode);
    }

    @Override
    public final void setImage(Object n, int fitMode, BufferedImage image) throws Exception
    {
        Shape shape = (Shape) n;
        shape.getImageData().setImage(image);
        fitShapeToImage(shape, fitMode);
    }

    @Override
    public final boolean loadImage(Object n, int fitMode, String imageUri) throws Exception
    {
        byte[] data = null;
        IResourceLoadingCallback previous = builder.getDocument().getResourceLoadingCallback();
        ResourceLoadCallbackTracker tracker = null;
        int resultFromHandler = 0;
        // The existing callback is wrapped only while the image loads, so its result can be read
        // afterwards. Without a callback, nothing is wrapped and resultFromHandler stays 0.
        if (previous != null)
        {
            tracker = new ResourceLoadCallbackTracker(previous);
            builder.getDocument().setResourceLoadingCallback(tracker);
        }
        try
        {
            data = NodeUtils.loadImageBytes(imageUri, builder.getDocument());
        }
        finally
        {
            if (previous != null)
            {
                // The original callback is restored even if loading throws. Here tracker is
                // non-null, because it was created under the same condition.
                builder.getDocument().setResourceLoadingCallback(previous);
                resultFromHandler = tracker.getLoadResult();
            }
        }
        // With no bytes, the result is true only when the callback returned a nonzero action. When
        // there is no callback, it is false.
        if (data == null)
            return resultFromHandler != 0;
        applyImageBytes(n, fitMode, data);
        return true;
    }

    private static void applyImageBytes(Object n, int fitMode, byte[] imageBytes) throws Exception
    {
        Shape shape = (Shape) n;
        shape.getImageData().setImageBytes(imageBytes);
        fitShapeToImage(shape, fitMode);
    }

    private static void fitShapeToImage(Shape shape, int fitMode) throws Exception
    {
        // Mode 0 keeps the shape's size as it is.
        if (fitMode == 0)
            return;
        if (!shape.getImageData().hasImage())
            return;

        ImageSize chartSize = shape.getImageData().getImageSize();
        // Mode 4 is resolved first. For example, mode 1 with a shape 200 wide and an image of 100
        // by 50 points sets the height to 200 / 100 * 50 = 100. Mode 2 keeps the height instead,
        // mode 3 uses the image's own size, and any mode not listed throws.
        switch (computeFitMode(fitMode, shape, chartSize))
        {
            case 1:
                shape.setHeight(shape.getWidth() / chartSize.getWidthPoints() * chartSize.getHeightPoints());
                break;
            case 2:
                shape.setWidth(shape.getHeight() / chartSize.getHeightPoints() * chartSize.getWidthPoints());
                break;
            case 3:
                shape.applySize(chartSize.getWidthPoints(), chartSize.getHeightPoints());
                break;
            case 5:
                NodeUtils.applyImageFit(shape);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    // Mode 4 picks 1, 2 or 3 depending on how the image exceeds the shape.
    private static int computeFitMode(int fitMode, Shape shape, ImageSize size)
    {
        if (fitMode == 4)
        {
            if (size.getHeightPoints() > shape.getHeight())
            {
                if (size.getWidthPoints() > shape.getWidth())
                {
                    // For example, an image of 400 by 300 in a 100 by 100 shape gives ratios of 3
                    // for height and 4 for width. That returns 1: the width is kept and the height
                    // becomes 100 / 400 * 300 = 75, so both sides fit. Equal ratios also return 1.
                    if (size.getHeightPoints() / shape.getHeight() > size.getWidthPoints() / shape.getWidth())
                        return 2;
                    return 1;
                }
                return 2;
            }
            if (size.getWidthPoints() > shape.getWidth())
                return 1;
            return 3;
        }
        return fitMode;
    }

    @Override
    public final void insertHyperlink(Object n, String caption, String url) throws Exception
    {
        Node node = (Node) n;
        node.getNodeType();
        DocumentBuilder builder = getBuilderFor(node);
        builder.moveTo(node);
        // Clears two run attributes from the builder's formatting at the node before the link is
        // written.
        builder.removeRunAttr(160);
        builder.removeRunAttr(140);
        node.getDocument();
        // The bookmark decision is made from the url. A url free of '/', '\\', ':' and '.'
        // is sanitized and passed with the bookmark flag set.
        boolean urlIsBookmark = isPlainName(url);

        // A url without a path separator, colon or dot is treated as a bookmark name and sanitized
        // the same way as names in insertBookmark.
        if (urlIsBookmark)
            url = sanitizeFileName(url);
        builder.getFont().setStyleIdentifier(85);
        builder.insertHyperlink(caption, url, urlIsBookmark);
    }

    private static String sanitizeFileName(String value)
    {
        StringBuilder sb = new StringBuilder(value);
        for (int i = 0; i < sb.length(); i++)
        {
            // Each invalid character is replaced by '_', so the length stays the same.
            if (CharUtils.isInvalidNameChar(sb.charAt(i)))
                sb.setCharAt(i, '_');
        }
        return sb.toString();
    }

    private static boolean isPlainName(String value)
    {
        return MessageFormatter.indexOfAny(
                value,
                new char[]
                        { '/', '\\', ':', '.', }) < 0;
    }

    @Override
    public final void insertBookmark(ValuePair nr, String bookmarkName) throws Exception
    {
        // Uses the same sanitizing as bookmark targets in insertHyperlink, so the two name forms
        // agree.
        bookmarkName = sanitizeFileName(bookmarkName);
        Node start = (Node) nr.getStart();
        Node end = (Node) nr.getEnd();
        start.getNodeType();
        end.getNodeType();
        BookmarkStart bms = new BookmarkStart(start.getDocument(), bookmarkName);
        // The start goes before the first node and the end goes after the last one, so both
        // boundary nodes fall inside the bookmark. The two nodes may have different parents.
        start.getParentNode().insertBefore(bms, start);
        BookmarkEnd bme = new BookmarkEnd(end.getDocument(), bookmarkName);
        end.getParentNode().insertAfter(bme, end);
    }

    @Override
    public final void updateListItems(Iterable paragraphs, boolean keepNumbering) throws Exception
    {
        // Each item is a child node. The style is applied to its parent paragraph.
        for (Iterator it = paragraphs.iterator(); it.hasNext();)
            applyListItemStyle((Node) it.next());

        // Normalization runs once, after all items are styled, and only when numbering is to be
        // kept.
        if (keepNumbering)
            ListNormalizer.normalize(builder.getDocument());
    }

    private static void applyListItemStyle(Node paragraph)
    {
        paragraph.getNodeType();
        Paragraph item = (Paragraph) paragraph.getParentNode();
        // The parent must be a Paragraph, or the cast throws. The local attribute is set only on
        // list items.
        if (item != null && item.getListFormat().isListItem())
            item.getParagraphProperties().setLocal(1643, AttrValues.LIST_ITEM_VALUE);
    }

    @Override
    public final void setChecked(Object n, boolean checked) throws Exception
    {
        Node node = (Node) n;
        node.getNodeType();
        StructuredDocumentTag sdt = (StructuredDocumentTag) node;
        sdt.getSdtType();
        sdt.setChecked(checked);
    }

    @Override
    public final void beginChart(Object n, int[] order)
    {
        currentShape = (Shape) n;
        currentShape.hasChart();

        // Handlers are built in the given order. Null entries are allowed and are skipped here and
        // in endChart.
        chartHandlers = PointFormatter.createForShape(currentShape, order);
        for (PointFormatter ch : chartHandlers)
        {
            if (ch != null)
                ch.apply();
        }
    }

    @Override
    public final void addChartPoint(int index, Object category, Object xValue, Object yValue, Color argb)
    {
        // The index must point to a non-null handler created by the last beginChart.
        chartHandlers[index].setValues(category, xValue, yValue, argb);
    }

    @Override
    public final void setSeriesColor(int index, Color argb)
    {
        chartHandlers[index].setColor(argb);
    }

    @Override
    public final void endChart()
    {
        for (PointFormatter ch : chartHandlers)
        {
            if (ch != null)
                ch.commit();
        }
        // The handlers are committed before the shape is removed through the mirror.
        documentContext.removeNodeAndUpdate(currentShape);
    }

    @Override
    public final void setChartOption(int chartId)
    {
        NodeUtils.applyChartOption(currentShape, chartId);
    }

    @Override
    public final void removeChart()
    {
        // The mirror is told before the shape leaves its parent. The fields stay set until
        // resetChart.
        documentContext.removeNodeSilently(currentShape);
        currentShape.remove();
    }

    @Override
    public final void resetChart()
    {
        currentShape = null;
        chartHandlers = null;
    }

    @Override
    public final Object findNode(int type, Object structuredTag) throws Exception
    {
        return NodeUtils.findRelatedNode(type, (Node) structuredTag);
    }

    @Override
    public final void removeNodes(Object paragraph, Object structuredTag) throws Exception
    {
        // Not inclusive, so the given end node itself is not removed.
        NodeRangeRemover.removeNodeRange((Node) paragraph, (Node) structuredTag, false);
    }

    @Override
    public final void removeRange(ValuePair nr) throws Exception
    {
        NodeRangeRemover.removeNodeRange((Node) nr.getStart(), (Node) nr.getEnd(), nr.isInclusive());
    }

    @Override
    public final void removeRangeBounds(ValuePair nr)
    {
        Node start = (Node) nr.getStart();
        Node end = (Node) nr.getEnd();
        start.getNodeType();
        end.getNodeType();
        // Only the two boundary nodes are removed and the content between them stays. When both
        // are the same node, it is removed once.
        start.remove();
        if (end != start)
            end.remove();
    }

    @Override
    public final void shadeRange(ValuePair nr, Color argb) throws Exception
    {
        RangeShader.shadeRange(
                (Node) nr.getStart(),
                (Node) nr.getEnd(),
                com.drarorel.tika.asp.words.internal.Color2.fromColor(argb));
    }

    @Override
    public final void cleanupDocument() throws Exception
    {
        documentContext.pruneOrphans();
    }

    @Override
    public final boolean insertDocument(Object n, byte[] subdocumentContent, int importMode, Object reportData) throws Exception
    {
        NodeUtils.checkNotNull(subdocumentContent, "documentBytes");
        // The byte array is wrapped as a stream so both overloads share importStream.
        ByteBuffer2 bb = new ByteBuffer2(subdocumentContent);
        return importStream(n, bb, importMode, reportData);
    }

    @Override
    public final boolean insertDocument(Object n, InputSource subdocumentContent, int importMode, Object reportData) throws Exception
    {
        NodeUtils.checkNotNull(subdocumentContent, "documentStream");
        return importStream(n, subdocumentContent, importMode, reportData);
    }

    @Override
    public final boolean insertDocument(Object n, Object subdocumentContent, int importMode, Object reportData) throws Exception
    {
        NodeUtils.checkNotNull(subdocumentContent, "document");
        return importDocument(n, (Document) subdocumentContent, importMode, reportData);
    }

    @Override
    public final byte insertDocumentFromUri(Object n, String uri, int importMode, Object reportData) throws Exception
    {
        NodeUtils.checkNotEmpty(uri, "documentUri");
        InputSource subdocumentContent;
        try
        {
            subdocumentContent = Document.openSource(
                    uri,
                    builder.getDocument().getResourceLoadingCallback(),
                    false);
        }
        catch (Exception ex)
        {
            // Returns -1 when opening the source throws, 1 when no source is returned, and
            // otherwise 1 or 0 according to the import result.
            return -1;
        }
        if (subdocumentContent == null)
            return 1;
        return importStream(n, subdocumentContent, importMode, reportData) ? (byte) 1 : (byte) 0;
    }

    private boolean importStream(Object nodeToImport, InputSource stream, int importMode, Object reportData) throws Exception
    {
        Document subdocument = null;
        try
        {
            subdocument = new Document(stream, createLoadOptions(), false);
        }
        finally
        {
            // The stream is closed whether or not the document loads.
            if (stream != null)
                stream.close();
        }
        return importDocument(nodeToImport, subdocument, importMode, reportData);
    }

    private boolean importDocument(Object nodeToImport, Document subdocument, int importMode, Object reportData) throws Exception
    {
        Node node = (Node) nodeToImport;
        node.getNodeType();
        boolean success = true;
        // With report data, the subdocument is filled in first, with the same trackChanges
        // setting. Its result is returned, but the subdocument is inserted in either case.
        if (reportData != null)
        {
            ReportingEngine re = new ReportingEngine();
            success = re.buildReportInternal(subdocument, reportData, trackChanges);
        }
        DocumentBuilder builder = getBuilderFor(node);
        prepareInsertionPoint(node, builder);
        ImportFormatOptions ifo = new ImportFormatOptions();
        ifo.markApplied(true);
        builder.insertDocument(subdocument, toImportFormat(importMode), ifo);
        // Unlike HTML insertion, this also copies the previous paragraph's mark formatting.
        mergeWithPreviousParagraph(node, true);
        return success;
    }

    private static int toImportFormat(int importMode)
    {
        // Passes modes 0 to 2 through unchanged. Any other value throws.
        switch (importMode)
        {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                throw new IllegalStateException("Wrong import format mode.");
        }
    }

    private DocumentBuilder getBuilderFor(Node n)
    {
        DocumentBase nodeParentDoc = n.getDocument();
        // Nodes of the main document use the shared builder. Any other node uses the mirror's
        // builder.
        if (nodeParentDoc == builder.getDocument())
            return builder;
        documentContext.getBuilder().getDocument();
        return documentContext.getBuilder();
    }

    private void prepareInsertionPoint(Node n, DocumentBuilder builder) throws Exception
    {
        n.getNodeType();
        // The node must be a Run, or the cast throws. The new paragraph's mark gets a deep copy of
        // the run's formatting, and the builder is placed there.
        Paragraph firstParagraph = (Paragraph) NodeUtils.cloneContainer(n.getParentNode(), n, documentContext, (NodeRangeCopier) null);
        Run existingRun = (Run) n;
        RunAttrCollection pc = existingRun.getRunProperties();
        firstParagraph.setParagraphBreakRunProperties((RunAttrCollection) pc.deepClone());

        builder.moveTo(firstParagraph);
    }

    private static void mergeWithPreviousParagraph(Node n, boolean mergeStyle) throws Exception
    {
        n.getNodeType();
        Paragraph last = (Paragraph) n.getParentNode();
        // Only a directly preceding Paragraph is merged. Otherwise nothing changes.
        Paragraph previous = NodeUtils.safeCast(last.getPreviousSibling(), Paragraph.class);
        if (previous != null)
        {
            // The previous paragraph's content is joined into the node's paragraph, which takes
            // deep copies of its properties so the two share no collections. The previous
            // paragraph is then removed.
            NodeUtils.joinComposites(previous, last);
            ParagraphAttrCollection fp = previous.getParagraphProperties();
            last.setParagraphProperties((ParagraphAttrCollection) fp.deepClone());

            if (mergeStyle)
            {
                RunAttrCollection pc = previous.getParagraphBreakRunProperties();
                last.setParagraphBreakRunProperties((RunAttrCollection) pc.deepClone());
            }
            previous.remove();
        }
    }

    private LoadOptions createLoadOptions()
    {
        LoadOptions loadOptions = new LoadOptions();
        // Subdocuments share the main document's load context and resource callback.
        loadOptions.setLoadContext(builder.getDocument().getLoadContext());
        loadOptions.setResourceLoadingCallback(builder.getDocument().getResourceLoadingCallback());
        return loadOptions;
    }

    @Override
    public final Object getStartNode(Object cell)
    {
        return NodeUtils.getStartNode((Node) cell);
    }

    @Override
    public final Object getEndNode(Object node)
    {
        return NodeUtils.getEndNode((Node) node);
    }

    @Override
    public final void removeParagraph(Object paragraphOrCell)
    {
        Paragraph p = (Paragraph) paragraphOrCell;
        // Orphaned paragraphs and the last paragraph of a story or cell are never removed.
        if (!p.isOrphaned() && !p.isEndOfStory() && !p.isEndOfCell())
            p.remove();
    }

    @Override
    public final boolean isMerged(Object cell, boolean horizontal)
    {
        Cell tableCell = (Cell) cell;
        // A horizontal merge counts either a merge flag or a grid span other than 1.
        if (horizontal)
            return tableCell.getCellAttributes().getHorizontalMerge() != CellMerge.NONE || tableCell.getCellAttributes().getGridSpan() != 1;

        return tableCell.getCellAttributes().getVerticalMerge() != CellMerge.NONE;
    }

    @Override
    public final boolean mergeCells(Object cell, Object previousCell, boolean horizontal, boolean mergePrevious)
    {
        Cell tableCell = (Cell) cell;

        // The previous cell gets mode 1 only when mergePrevious is set, and the current cell
        // always gets mode 2. The method always returns false.
        if (mergePrevious)
            setMerge((Cell) previousCell, horizontal, 1);
        setMerge(tableCell, horizontal, 2);
        return false;
    }

    private static void setMerge(Cell cell, boolean horizontal, int mode)
    {
        if (horizontal)
            cell.getCellAttributes().setHorizontalMerge(mode);
        else
            cell.getCellAttributes().setVerticalMerge(mode);
    }

    @Override
    public final String getCellText(Object cell)
    {
        String cellMark = ControlChar.CELL;
        int cellMarkLength = cellMark.length();
        StringBuilder cellText = new StringBuilder();
        Cell cell2 = (Cell) cell;
        cell2.appendText(cellText);
        // Drops the cell mark that appendText adds at the end. For example, "abc" plus a
        // one-character mark gives "abc". The text must be at least as long as the mark, or
        // replace throws.
        cellText.replace(cellText.length() - cellMarkLength, cellText.length(), "");
        return cellText.toString();
    }

    @Override
    public final int getRowIndex(Object cell)
    {
        Cell cell2 = (Cell) cell;
        return cell2.getRowIndex();
    }

    @Override
    public final int getColumnIndex(Object cell)
    {
        // The index takes merged cells into account.
        return ((Cell) cell).getCellIndexInRowWithMerge();
    }

    @Override
    public final int getRowSpan(Object cell)
    {
        return NodeUtils.getRowSpan((Cell) cell);
    }

    @Override
    public final int getColumnSpan(Object cell)
    {
        return NodeUtils.getColumnSpan((Cell) cell);
    }

    @Override
    public final Object getParentTable(Object cell)
    {
        Cell cell2 = (Cell) cell;
        Row row = cell2.getParentRow();
        return row.getParentTable();
    }

    @Override
    public final Object getOuterTable(Object table)
    {
        Table tbl = (Table) table;
        return tbl.getAncestor(NodeType.TABLE);
    }

    @Override
    public final void writeBoldText(Object paragraph, String headingText) throws Exception
    {
        Node node = (Node) paragraph;
        DocumentBuilder builder = getBuilderFor(node);
        builder.moveTo(node);
        // Bold stays set on this builder's font, so later writes through the same builder are bold
        // too.
        builder.getFont().setBold(true);
        builder.write(headingText);
        NodeMirror.stripAncestorText(node);
    }

    /**
     * Forwards resource loading to the wrapped callback and remembers its last result.
     */
    static final class ResourceLoadCallbackTracker implements IResourceLoadingCallback
    {
        /**
         * Every call is delegated, and the last result is kept for loadImage to read.
         */
        private IResourceLoadingCallback delegate;
        private int lastResult;

        ResourceLoadCallbackTracker(IResourceLoadingCallback d)
        {
            delegate = d;
        }

        @Override
        public final int resourceLoading(com.drarorel.tika.asp.words.ResourceLoadingArgs args) throws Exception
        {
            lastResult = delegate.resourceLoading(args);
            return lastResult;
        }

        final int getLoadResult()
        {
            return lastResult;
        }
    }

    @Override
    public final Class getDocumentClass()
    {
        return Document.class;
    }

    /**
     * Asks the document's resource loading callback how to load a resource the template refers
     * to; without a callback the resource is loaded the default way.
     */
    @Override
    public final int resourceLoading(ResourceLoadingArgs args) throws Exception
    {
        IResourceLoadingCallback callback = builder.getDocument().getResourceLoadingCallback();
        // Without a callback, the resource is loaded with the default action.
        return callback == null ? ResourceLoadingAction.DEFAULT : callback.resourceLoading(args);
    }

    @Override
    public final boolean isTrackChanges()
    {
        return trackChanges;
    }

    @Override
    public final Object getDocument()
    {
        return builder.getDocument();
    }
}

/*
 * Groups the calls into four kinds: range operations on a ValuePair, node operations on an Object
 * node, chart calls, and table-cell queries. Document-wide switches such as track changes and
 * cleanup round out the set.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * The document side of template evaluation: the evaluator reads the document's tables and
 * ranges through it and writes text, images, hyperlinks, bookmarks, charts and sub-documents
 * into the document through it. Nodes are passed as Object so the evaluator does not depend on
 * the document model.
 */
public interface SerializationSink {
    void setTrackChanges(boolean tc);

    /**
     * Returns a String, not a flag, so the result carries text for the caller to inspect.
     */
    String validateRange(ValuePair nr);

    void copyRange(ValuePair nr, Map na) throws Exception;

    void insertText(Object n, String data, boolean isHtml) throws Exception;

    /**
     * The three setImage overloads take the same fitMode and differ only in how the image arrives:
     * raw bytes, an InputSource, or an already decoded BufferedImage.
     */
    void setImage(Object n, int fitMode, byte[] imageBytes) throws Exception;

    void setImage(Object n, int fitMode, InputSource imageStream) throws Exception;

    void setImage(Object n, int fitMode, BufferedImage image) throws Exception;

    /**
     * Unlike setImage, this reports its outcome as a boolean, since the image is fetched from a
     * URI.
     */
    boolean loadImage(Object n, int fitMode, String imageUri) throws Exception;

    void insertHyperlink(Object n, String caption, String url) throws Exception;

    void insertBookmark(ValuePair nr, String bookmarkName) throws Exception;

    void updateListItems(Iterable paragraphs, boolean keepNumbering) throws Exception;

    void setChecked(Object n, boolean checked) throws Exception;

    /**
     * The chart calls, the cell queries and the node lookups for start, end and merge declare no
     * checked exceptions. Implementations must therefore handle failures there themselves.
     */
    void beginChart(Object n, int[] order);

    /**
     * Both the point and the series colour are addressed by an int index; the colour is a
     * java.awt.Color.
     */
    void addChartPoint(int index, Object category, Object xValue, Object yValue, Color argb);

    void setSeriesColor(int index, Color argb);

    void endChart();

    void setChartOption(int chartId);

    void removeChart();

    void resetChart();

    Object findNode(int type, Object structuredTag) throws Exception;

    void removeNodes(Object paragraph, Object structuredTag) throws Exception;

    void removeRange(ValuePair nr) throws Exception;

    void removeRangeBounds(ValuePair nr);

    void shadeRange(ValuePair nr, Color argb) throws Exception;

    void cleanupDocument() throws Exception;

    /**
     * The three insertDocument overloads share importMode and reportData and differ only in the
     * form of the sub-document content.
     */
    boolean insertDocument(Object n, byte[] subdocumentContent, int importMode, Object reportData) throws Exception;

    boolean insertDocument(Object n, InputSource subdocumentContent, int importMode, Object reportData) throws Exception;

    boolean insertDocument(Object n, Object subdocumentContent, int importMode, Object reportData) throws Exception;

    /**
     * Returns a byte rather than a boolean, so the result can distinguish more than two outcomes.
     */
    byte insertDocumentFromUri(Object n, String uri, int importMode, Object reportData) throws Exception;

    Object getStartNode(Object cell);

    Object getEndNode(Object node);

    void removeParagraph(Object paragraphOrCell);

    /**
     * The horizontal flag chooses the axis for both the merge test and mergeCells.
     */
    boolean isMerged(Object cell, boolean horizontal);

    boolean mergeCells(Object cell, Object previousCell, boolean horizontal, boolean mergePrevious);

    String getCellText(Object cell);

    /**
     * These four queries give a cell's position and extent as ints along rows and columns.
     */
    int getRowIndex(Object cell);

    int getColumnIndex(Object cell);

    int getRowSpan(Object cell);

    int getColumnSpan(Object cell);

    Object getParentTable(Object cell);

    Object getOuterTable(Object table);

    void writeBoldText(Object paragraph, String headingText) throws Exception;

    int resourceLoading(com.drarorel.tika.asp.words.ResourceLoadingArgs args) throws Exception;

    /**
     * The document is passed back as Object, and its class is available separately for callers
     * that need the concrete type.
     */
    Class getDocumentClass();

    boolean isTrackChanges();

    Object getDocument();
}

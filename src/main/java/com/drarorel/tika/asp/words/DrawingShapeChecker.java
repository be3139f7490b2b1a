/*
 * Runs a trial layout to get its answer. fitsWithinPage turns the text body into a Shape, places
 * it in the first paragraph of a deep clone of the logger's document and lays the clone out. It
 * then compares the text height measured by TextBoxLayout, and the widest line indent, against the
 * two halves of the renderer's extent. fitShapeAndCache stores each verdict in shapeCache under
 * its request, and hasCachedShape and isCachedShapeHidden read that map, so a request should be
 * looked up only after fitShapeAndCache has run for it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Decides whether a DML text box's laid-out text fits, caching the verdict per TextLayoutRequest.
 */
final class DrawingShapeChecker
{
    public DrawingShapeChecker(RenderContext2 context)
    {
        this.context = context;
    }

    public final boolean hasCachedShape(TextLayoutRequest draw)
    {
        return this.shapeCache.containsKey(draw);
    }

    /**
     * Reads the stored Boolean for this request and passes it to NodeUtils.isHidden;
     * hasCachedShape tells whether an entry exists at all.
     */
    public final boolean isCachedShapeHidden(TextLayoutRequest draw)
    {
        return NodeUtils.isHidden(this.shapeCache.get(draw));
    }

    /**
     * Replaces any earlier verdict for the same request; if fitsWithinPage throws, nothing is
     * stored.
     */
    public final boolean fitShapeAndCache(TextLayoutRequest draw, DmlShape txbx) throws Exception
    {
        boolean result = fitsWithinPage(txbx);
        this.shapeCache.put(draw, NodeUtils.wrap(result));
        return result;
    }

    /**
     * Reports a fit whenever there is nothing to measure: no shape, no text body, no nested
     * children after insertion, or no layout entity for the shape.
     */
    private boolean fitsWithinPage(DmlShape txbx) throws Exception
    {
        // default to true if we don't have any DML
        if (txbx == null || txbx.getTxBody() == null)
            return true;

        RectF bounds = txbx.getTxBody().getBounds();

        // we will insert our shape into this copy of the document
        Document doc = context.getLogger().getDocument().deepCloneDocument();
        Shape shape = (Shape)ShapeUtil.createShape(txbx.getTxBody(), bounds, doc);
        shape.setOutlineAttr(0);

        Body body = doc.getFirstSection().getBody();
        // host the shape in the first paragraph of the copy
        Paragraph para = body.getFirstParagraph();
        para.appendChild(shape);

        if (!shape.hasNestedChildren())
            return true;

        DocumentPageLayout layout = doc.getPageLayout(true);
        ShapeEntity entity = layout.findRun(shape);
        if (entity == null)
            return true;

        ShapeLayoutData dml = new ShapeLayoutData(shape);
        VmlShapeRenderContext dmlRenderer = new VmlShapeRenderContext(dml, new ScaleTransform(), doc.getWarningCallback());

        TextBoxLayout txbxLayout = new TextBoxLayout(entity);
        // the extent packs two floats into a long; the low 32 bits hold the first one
        long dmlExtent = dmlRenderer.getRenderer().getExtent(true);
        // The low half of the extent becomes the used height and the unpackY half becomes the text
        // height, so both values start at the renderer's size before measure runs.
        txbxLayout.setUsedHeight(Float.intBitsToFloat((int)dmlExtent));
        txbxLayout.setTextHeight(FloatUtil.unpackY(dmlExtent));
        txbxLayout.setMeasureEnabled(false);
        txbxLayout.measure(shape);

        // Fits only if both checks pass: the measured text height stays within the unpackY half of
        // the extent, and the value from measureTextHeight stays within the low half; failing
        // either check falls through to false.
        if (txbxLayout.getTextHeight() <= FloatUtil.unpackY(dmlExtent))
        {
            float generatedHeight = measureTextHeight(entity);
            if (generatedHeight <= Float.intBitsToFloat((int)dmlExtent))
                return true;
        }

        return false;
    }

    /**
     * Scans every line box in the story's first chain and returns the largest cached indent start
     * divided by 20; for indents 240 and 400 the result is 400 / 20.0 = 20.0. It returns 0 when
     * there is no story range or the head is not a NodeChain.
     */
    private static float measureTextHeight(ShapeEntity entity) throws Exception
    {
        StoryRange story = entity.getStoryRange(false);
        if (story == null)
            return 0;

        NodeChain text = NodeUtils.asType(story.getHead(), NodeChain.class);
        if (text == null)
            return 0;

        int maxWidth = 0;
        LayoutTreeNode current = text.getHead();
        while (current != null)
        {
            LineBoxNode line = NodeUtils.asType(current, LineBoxNode.class);
            maxWidth = Math.max(line.getCachedIndentStart(), maxWidth);

            current = current.getNext();
        }

        return (float)(maxWidth / 20.0);
    }


    private RenderContext2 context;
    /**
     * Holds one verdict per request, keyed by TextLayoutRequest's equals and hashCode; nothing in
     * this class removes entries.
     */
    private java.util.HashMap<TextLayoutRequest, Boolean> shapeCache = new java.util.HashMap<TextLayoutRequest, Boolean>();
}

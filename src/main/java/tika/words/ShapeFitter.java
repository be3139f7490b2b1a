/*
 * Decides whether a shape's text fits its geometry, and caches the result per geometry key.
 * autoFit renders the geometry into a throwaway copy of the log sink's document. It lays out
 * pages, measures the text box against packed bounds from the shape's text renderer, and stores
 * the outcome. isCached and isOverflowing then read that stored outcome without measuring again.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CountMap;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;

final class ShapeFitter {
    private RenderContext2 context;

    public ShapeFitter(RenderContext2  context) {
        this.context = context;
    }

    /**
     * True once autoFit has stored any result for this key.
     */
    public final boolean isCached(ShapeGeometryKey key) {
        return shapeCache.containsKey(key);
    }

    /**
     * Returns the fit result that autoFit stored for the key, read through CollectionUtil.isTrue.
     */
    public final boolean isOverflowing(ShapeGeometryKey key) {
        return CollectionUtil.isTrue(shapeCache.get(key));
    }

    /**
     * Always measures, even when the key is already cached, and overwrites the stored value with
     * the new result.
     */
    public final boolean autoFit(ShapeGeometryKey key, DmlTypedShape geometry) throws Exception {
        boolean fit = fitToText(geometry);

        shapeCache.put(key, CollectionUtil.box(fit));

        return fit;
    }

    /**
     * A null geometry, or a geometry with nothing inside it, counts as fitting. So does a shape
     * with no nested children or no laid-out entity.
     */
    private boolean fitToText(DmlTypedShape geometry) throws Exception {
        if (geometry == null
            || geometry.getGeometry() == null) {
            return true;
        }

        Rect rc = geometry.getGeometry().getBounds().toRect();

        // Measuring happens in a copy of the document, so appending the shape and building the
        // page list never touch the real document.
        Document doc = context.getLogSink().getDocument().createDocumentCopy();

        Shape shape = (Shape) NodeUtils.export(geometry.getGeometry(), rc, doc);

        shape.setLineColor(0);

        doc.getFirstSection().getBody().getFirstParagraph().appendChild(shape);

        if (!shape.hasNestedShapeChildren()) {
            return true;
        }

        PageList pl = doc.getPageList(true);

        InlineShape inlineShape = pl.findEntityFor(shape);

        if (inlineShape == null) {
            return true;
        }

        ShapeLayout4 shapeLayout = new ShapeLayout4(shape);

        ShapeContext2 cx = new ShapeContext2(shapeLayout, new AffineParams(), doc.getWarningCallback());

        TextBoxMeasurer measurer = new TextBoxMeasurer(inlineShape);


        // One long carries two floats. The low 32 bits give the height limit and the max width,
        // and unpackY gives the width limit and the min width.
        long size = cx.getTextRenderer().getPackedBounds(true);

        // The low 32 bits of the packed value hold a float
        measurer.setMaxWidth(Float.intBitsToFloat((int) size));
        measurer.setMinWidth(PackedFloatPair.unpackY(size));

        measurer.setAllowOverflow(false);

        measurer.bindShape(shape);

        // Width is checked first, and height is measured only when the width already fits.
        boolean fit = measurer.getContentWidth() <= PackedFloatPair.unpackY(size);

        if (fit) {
            float contentHeight = measureHeight(inlineShape);

            fit = contentHeight <= Float.intBitsToFloat((int) size);
        }

        return fit;
    }

    /**
     * Walks the rows from the cursor head through getPrevNode and keeps the largest getMarginLeft
     * value. For example, margins of 120 and 240 give 240, which returns 12.0. An absent border
     * style or cursor gives 0.
     */
    private static float measureHeight(InlineShape shape) throws Exception {
        ListCursor borderStyle = shape.getBorderStyle(false);

        if (borderStyle == null) {
            return 0.0f;
        }

        LinkedCursor cursor = CollectionUtil.export(borderStyle.getHead(), LinkedCursor.class);

        if (cursor == null) {
            return 0.0f;
        }

        int height = 0;

        for (LayoutNode3 current = cursor.getHead(); current != null; current = current.getPrevNode()) {
            TableRow row = CollectionUtil.export(current, TableRow.class);

            int margin = row.getMarginLeft();

            height = Math.max(margin, height);
        }

        // Twips to points
        return (float) (height / 20.0);
    }

    /**
     * Keyed by geometry and holding the boxed fit result. Each autoFit call replaces the entry for
     * its key.
     */
    private CountMap<ShapeGeometryKey> shapeCache = new CountMap<ShapeGeometryKey>();
}

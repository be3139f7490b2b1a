/*
 * Provides static helpers that resolve and update bookmark-reference fields, write the RTF
 * paragraph group table, and compute a shape's layout bounds. The bookmark path runs from
 * getReferenceMode and updateBookmarkField to applyBookmarkResult, which validates the bookmark
 * span, registers list-label updates, then either writes the span into the field result or removes
 * the bookmark. The bounds path starts at getShapeBounds and uses either measured canvas bounds or
 * stroke- and border-extended default bounds, which rotation and inflation can then enlarge. An
 * instance only carries a header, a flag and a payload read from a stream.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CanvasBase;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FillHelper;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefBoolean;

import java.util.ArrayList;

/**
 * Static helpers for bookmark fields, the RTF paragraph group table and shape bounds.
 */
class BookmarkFieldHelper
{
    /**
     * Returns 0 when the name is empty, the bookmark is missing or its start is ignored, and
     * returns 2 at once when preferAbove is set. Otherwise it walks the bookmark span: reaching
     * the field's own start gives 0 even if a node of type 22 came earlier, and a span holding a
     * type-22 node without the field start gives 2.
     */
    static int getReferenceMode(Field field, String bookmarkName, boolean preferAbove) throws Exception
    {
        if (StringUtil.isNullOrEmpty(bookmarkName))
            return 0;

        Bookmark bmk = FieldTypes.findBookmark(field, bookmarkName);

        if (bmk == null)
            return 0;

        if (FieldTypes.isIgnoredBookmarkStart(bmk.getBookmarkStart()))
            return 0;

        if (preferAbove)
            return 2;

        boolean containsFields = false;

        for (Node node : bmk.getSpan())
        {
            if (node == field.getStart())
                return 0;

            if (node.getNodeType() == 22)
                containsFields = true;
        }

        return containsFields ? 2 : 0;
    }

    static Paragraph updateBookmarkField(Field field,
                                         Bookmark bmk,
                                         boolean useNumbers,
                                         RefBoolean isUpdatedRef) throws Exception
    {
        // Both ends are exclusive, so the search covers only the nodes between the separator and
        // the end, i.e. the current result.
        NodeRange2 range = new NodeRange2(field.getSeparator(),
            false, field.getEnd(), false);

        BookmarkSeeker seeker = new BookmarkSeeker(range, bmk.getName());
        seeker.search();

        // The out-flag reports whether the result already holds this bookmark name; it is set
        // before the list-label updater is registered.
        isUpdatedRef.set(seeker.isFound());
        updateFieldCode(field, useNumbers);

        Node bmkStart = bmk.getBookmarkStart();
        // A start with structure kind 6 takes its paragraph from the nearest non-inline parent,
        // and every other start uses the general paragraph lookup.
        if (bmkStart.getStructureKind() == 6)
            return (Paragraph) bmkStart.getParentNodeSkippingInline();

        return NodeUtils.findParagraph(bmkStart);
    }

    static FieldUpdater3 applyBookmarkResult(Field field,
                                             Bookmark bmk,
                                             Paragraph bmkParagraph,
                                             boolean deleteField) throws Exception
    {
        NodeRange2 bmkSpan = bmk.getSpan();

        // A non-null message stops the update, and the field gets that text as its result in place
        // of the bookmark content.
        String selfRefMsg = validateSelfReference(field, bmkSpan);
        if (selfRefMsg != null)
            return new TextField(field, selfRefMsg);

        // List labels are refreshed only when the span holds a numbering field, so copied numbers
        // match their new place.
        updateFieldCode(field, containsFieldResult(bmkSpan));

        Node firstStart = findFirstChildNode(bmk, bmkSpan);
        // The narrowed span starts inclusively at that child but keeps the original end node and
        // its trailing flag.
        if (firstStart != null)
            bmkSpan = new NodeRange2(firstStart,
                true, bmkSpan.getEnd().getNode(), bmkSpan.hasMoreAtEnd());

        // Both listeners share one composite: nested fields in the copied content get updated and
        // separator-to-end en spaces get replaced during the same pass.
        CompositeListener listener = new CompositeListener();
        listener.addListener(new NestedFieldUpdater(field));
        listener.addListener(new SeparatorRemover(field.getSeparator(), field.getEnd()));

        if (!deleteField)
        {
            // The span, the field end, a new NodeCleaner, the composite listener, true and depth
            // 15 go to DocumentSplitter.formatCopyDepth.
            DocumentSplitter.formatCopyDepth(bmkSpan, field.getEnd(),
                new NodeCleaner(), listener, true, 15);

            // Paragraph attributes are copied to the field's paragraph only when the bookmark end
            // sits under another outermost node than the given bookmark paragraph.
            if (bmkParagraph != bmk.getBookmarkEnd().getOutermostParentNode())
                DocumentSplitter.applyParaAttrs(field.getStart().getParentParagraph(),
                    bmkParagraph.getParaAttrs());
        }
        else
        {
            // With deleteField set nothing is copied; the bookmark itself is removed and the field
            // is still returned for formatting.
            bmk.remove();
        }

        return new FormatField2(field);
    }

    private static String validateSelfReference(Field field, NodeRange2 range)
    {
        // The table check below applies only when the field start has an ancestor of node type 5.
        boolean isTableField = field.getStart().getAncestorOfType(5) != null;

        // Checks run per node in span order, so a span holding both the field start and a type-2
        // node reports whichever comes first.
        for (Node node : range)
        {
            if (node == field.getStart())
                return "Error! Not a valid bookmark self-reference.";

            if (isTableField && node.getNodeType() == 2)
                return "Error! Not a valid result for table.";
        }

        return null;
    }

    private static boolean containsFieldResult(NodeRange2 range)
    {
        // Stops at the first type-22 node whose field type is a numbering type; other field starts
        // are skipped.
        for (Node node : range)
        {
            if (node.getNodeType() == 22 &&
                FieldHelper.isNumberingField(((FieldStart) node).getFieldType()))
            {
                return true;
            }
        }

        return false;
    }

    private static Node findFirstChildNode(Bookmark bmk, NodeRange2 range)
    {
        CompositeNode bmkParent = bmk.getBookmarkStart().getParentNode();
        // Only bookmarks whose start sits under a node of type 6 or 5 get a narrowed span; any
        // other parent yields null and the span is used unchanged.
        boolean isSupportedNode = bmkParent.getNodeType() == 6 ||
            bmkParent.getNodeType() == 5;

        if (!isSupportedNode)
            return null;

        // Returns the first child of the first type-8 node in the span, which may itself be null.
        for (Node node : range)
        {
            if (node.getNodeType() == 8)
                return ((CompositeNode) node).getFirstChild();
        }

        return null;
    }

    static String getBookmarkPosition(Field field, Bookmark bmk)
    {
        BookmarkStart bmkStart = bmk.getBookmarkStart();
        FieldStart fieldStart = field.getStart();

        // When isNodeBefore is false, including when both refer to the same node, the field start
        // is taken and the result is "below".
        Node firstNode = Node.isNodeBefore(bmkStart, fieldStart) ? bmkStart : fieldStart;
        return firstNode == bmkStart ? "above" : "below";
    }

    private static void updateFieldCode(Field field, boolean updateNumbers) throws Exception
    {
        // Registration only queues a ListLabelUpdater for the main document on the field's update
        // context; nothing is updated here.
        if (updateNumbers)
            field.getUpdateContext().register(new ListLabelUpdater(field.getStart().getMainDocument()));
    }

    //=========================================================================================

    static final class SeparatorRemover extends NodeCollector
    {
        SeparatorRemover(FieldSeparator separator, FieldEnd end)
        {
            // Collects only nodes of types 23 and 24, which collect treats as separators and ends.
            super(23, 24);

            this.separator = separator;
            this.end = end;
        }

        @Override
        protected final void addNode(Node startNode, Node endNode)
        {
            // Only field characters whose field type is 70 are passed on for collection; all
            // others are ignored.
            if (((FieldChar) startNode).getFieldType() != 70)
                return;

            super.addNode(startNode, endNode);
        }

        @Override
        protected final void collect(Node node) throws Exception
        {
            FieldChar fieldChar = (FieldChar) node;
            fieldChar.getFieldType();

            // A separator is remembered until its matching end arrives, and then the text between
            // them is cleaned.
            switch (fieldChar.getNodeType())
            {
                case 23:
                    currentSeparator = (FieldSeparator) fieldChar;
                    break;

                case 24:
                    // An end with no separator seen before it belongs to the outer field, so the
                    // separator given to the constructor is used as the start.
                    if (currentSeparator == null)
                        currentSeparator = separator;

                    removeSpecialChars(currentSeparator, fieldChar);
                    currentSeparator = null;
                    break;
            }
        }

        @Override
        protected final void onFinish() throws Exception
        {
            super.onFinish();

            // A separator still open when collection ends is paired with the outer field end, so
            // its trailing text is cleaned too.
            if (currentSeparator != null)
                removeSpecialChars(currentSeparator, end);
        }

        private static void removeSpecialChars(Node start, Node end) throws Exception
        {
            ArrayList<SpecialChar> specCharList = collectControlChars(start, end);
            // A null list means no matching characters, so nothing is inserted or removed.
            if (specCharList == null)
                return;

            for (SpecialChar specChar : specCharList)
            {
                // Each replacement run carries a deep clone of the special character's run
                // properties, so its formatting stays the same but the two do not share one
                // object.
                Run run = new Run(specChar.getDocument(),
                    ControlChar.space, (RunPr) specChar.getRunPr().deepClone());

                // Inserting before removing keeps the replacement at the exact position of the
                // removed character.
                specChar.getParentNode().insertBefore(run, specChar);
                specChar.remove();
            }
        }

        private static ArrayList<SpecialChar> collectControlChars(Node startNode, Node endNode)
        {
            // The list is created lazily and stays null when no character of type 26 matches an en
            // space.
            ArrayList<SpecialChar> result = null;

            NodeIterator iter = new NodeIterator(new NodeRange2(startNode, false, endNode, false));
            // The range excludes both the start and the end node, so the field characters
            // themselves are never examined.
            while (iter.advance(true, true))
            {
                if (iter.getCurrentNode().getNodeType() == 26)
                {
                    SpecialChar specChar = (SpecialChar) iter.getCurrentNode();
                    if (MessageFormatter.matches(specChar.getText(), ControlChar.enSpace))
                    {
                        if (result == null)
                            result = new ArrayList<SpecialChar>();

                        CollectionUtil.add(result, specChar);
                    }
                }
            }

            return result;
        }

        //-----------------------------------------------------------------------------------------

        private FieldSeparator currentSeparator;
        private FieldSeparator separator;
        private FieldEnd end;
    }

    //=========================================================================================

    BookmarkFieldHelper(StreamReader reader) throws Exception
    {
        // Field order is fixed: header, one flag byte where any non-zero value means true, three
        // skipped bytes, then 32 payload bytes.
        header = new ListTemplateBuilder(reader);
        flag = reader.readByte() != 0;

        reader.readByte();
        reader.readByte();
        reader.readByte();

        payload = reader.readBytes(32);
    }

    static void writeParagraphTable(RtfContext2 context) throws Exception
    {
        // An empty registry writes nothing, not even the blank line or the \*\pgptbl group.
        NodeRegistry2 nodeRegistry = context.getDocument().getStyleCache();
        if (nodeRegistry.getCount() == 0)
            return;

        RtfWriter writer = context.getWriter();
        writer.writeBlankLine();
        writer.openGroupWithControl("\\*\\pgptbl");

        // Each registry entry becomes one \pgp group written in index order inside the single
        // table group.
        for (int index = 0; index < nodeRegistry.getCount(); index++)
        {
            TableCell4 tableCell = nodeRegistry.getAt(index);

            writer.openGroupWithControl("\\pgp");
            // The group index is the registry slot plus one, so slot 0 is written as \ipgp1.
            writer.writeControlWordValue("\\ipgp", nodeRegistry.getSlot(tableCell.getBorderWidth()) + 1);
            writer.writeControlWordValue("\\itap", tableCell.getPaddingBottom());

            // The four attributes are read as Integer values and written as \li, \ri, \sb and \sa
            // in that order.
            writer.writeControlWordValue("\\li", (Integer) tableCell.getProperties().getAttr(1592));
            writer.writeControlWordValue("\\ri", (Integer) tableCell.getProperties().getAttr(1593));
            writer.writeControlWordValue("\\sb", (Integer) tableCell.getProperties().getAttr(1594));
            writer.writeControlWordValue("\\sa", (Integer) tableCell.getProperties().getAttr(1595));

            // Borders are written top, left, bottom, right, and each is skipped entirely when it
            // is not visible.
            writeBorder(context, "\\brdrt", tableCell.getProperties().getTopBorder());
            writeBorder(context, "\\brdrl", tableCell.getProperties().getLeftBorder());
            writeBorder(context, "\\brdrb", tableCell.getProperties().getBottomBorder());
            writeBorder(context, "\\brdrr", tableCell.getProperties().getRightBorder());

            writer.closeGroup();
            writer.writeNewlineIfNeeded();
        }

        writer.closeGroup();
        writer.writeNewlineIfNeeded();
    }

    private static void writeBorder(RtfContext2 context,
                                    String controlWord,
                                    Border border) throws Exception
    {
        // Both the control word and the border properties are written only for a visible border,
        // so an invisible one leaves no trace.
        if (border.isVisible())
        {
            context.getWriter().writeControlWord(controlWord);
            NodeUtils.writeBorderProperties(context, border);
        }
    }

    BookmarkFieldHelper()
    {
    }

    static Rect getShapeBounds(ShapeLayout4 layout, Canvas2 canvas) throws Exception
    {
        return computeShapeBounds(layout, canvas);
    }

    private static Rect computeShapeBounds(ShapeLayout4 layout, Canvas2 canvas) throws Exception
    {
        Rect bounds = getRotatedBounds(layout, canvas);

        // Inflation applies only to a top-level, relative, non-WordArt shape with no text box link
        // that is either inline or has a render mode other than 3.
        if (layout.getShape().isTopLevel() &&
            !layout.getShape().hasTextBoxLink() &&
            layout.isRelative() &&
            !layout.getShape().isWordArt() &&
            (layout.getShape().isInline() || layout.getShape().getRenderMode() != 3))
        {
            bounds = inflateBounds(bounds, layout.getRotation(), layout.isVisible());
        }

        return bounds;
    }

    static Rect applyShapeRotation(Rect bounds, Rect rotatedBounds, ShapeBase shape)
    {
        // A sideways shape swaps its width and height, so the default bounds are turned 90 degrees
        // before being merged.
        boolean isSideways = ShapeTransform2.isSideways((float) shape.getRotation());
        if (isSideways)
            rotatedBounds = CollectionUtil.rotateBounds(rotatedBounds, 90.0f);

        Rect resultBounds = Rect.union(bounds, rotatedBounds);

        Document doc = CollectionUtil.as(shape.getDocument(), Document.class);

        // For a sideways, non-legacy document shape with vertical alignment 0 and non-zero
        // horizontal alignment, the result moves up by half the width-height gap; rotated bounds
        // 100 by 40 shift y by (100 - 40) / 2 = 30.
        if (isSideways && shape.getVerticalAlignment() == 0 &&
            shape.getHorizontalAlignment() != 0 && doc != null &&
            !doc.getCompatibilityOptions().getLegacyShapeAlignment())
        {
            float delta = (rotatedBounds.getWidth() - rotatedBounds.getHeight()) / 2;

            resultBounds = new Rect(resultBounds.getX(),
                resultBounds.getY() - delta,
                resultBounds.getWidth(),
                resultBounds.getHeight());
        }

        // A non-zero cached size overrides the merged bounds only for a text-box-linked shape that
        // is not offset-positioned.
        if (!PackedFloatPair.isZeroPacked(shape.getCachedSize()) &&
            shape.hasTextBoxLink() && !shape.isOffsetPositioned())
        {
            float x = resultBounds.getX();
            float y = resultBounds.getY();
            float w = resultBounds.getWidth();
            float h = resultBounds.getHeight();

            // The low 32 bits of the packed size hold the width; a positive width resets x to 0
            // and replaces w, and a positive height does the same for y and h.
            if (Float.intBitsToFloat((int) shape.getCachedSize()) > 0)
            {
                x = 0;
                w = Float.intBitsToFloat((int) shape.getCachedSize());
            }

            if (PackedFloatPair.unpackY(shape.getCachedSize()) > 0)
            {
                y = 0;
                h = PackedFloatPair.unpackY(shape.getCachedSize());
            }

            resultBounds = new Rect(x, y, w, h);
        }

        return resultBounds;
    }

    private static Rect inflateBounds(Rect bounds, float rotation, boolean isVisible)
    {
        // Values below 0.75 are raised to 0.75, so even a zero value still inflates the bounds.
        float clamped = rotation < 0.75f ? 0.75f : rotation;

        // Round up to a whole number of 1.5pt steps.
        int lineCount = (int) (clamped / 1.5f);
        // A remainder adds one more step; 2.0 gives 1 whole step plus a remainder of 0.5, so
        // lineCount is 2 and diff is 1.5 when visible.
        if (!MathUtil.isZero(clamped % 1.5f))
            lineCount++;

        // Invisible layouts subtract half the raw value; for 2.0 that is 1.5 - 1.0 = 0.5.
        float diff = 0.75f * lineCount - (isVisible ? 0 : rotation / 2);

        float w = bounds.getWidth();
        float h = bounds.getHeight();

        // Each axis is inflated on its own, so a thin side can grow differently from a wide one.
        float deltaX = computeInflation(w, diff);
        float deltaY = computeInflation(h, diff);

        // The box grows equally on both sides, keeping its centre while width and height each gain
        // twice the delta.
        return new Rect(bounds.getX() - deltaX,
            bounds.getY() - deltaY,
            bounds.getWidth() + deltaX * 2,
            bounds.getHeight() + deltaY * 2);
    }

    private static float computeInflation(float size, float minSize)
    {
        // Sizes up to 1.5 ignore minSize and grow to a floor: 1.0 gives (2.25 - 1.0) / 2 = 0.625
        // per side, and 0.5 gives (1.5 - 0.5) / 2 = 0.5.
        if (size <= 1.5f)
        {
            float min = (size > 0.75f) ? 2.25f : 1.5f;
            return (min - size) / 2;
        }

        return minSize;
    }

    //-----------------------------------------------------------------------------------------

    private static Rect getRotatedBounds(ShapeLayout4 layout, Canvas2 canvas) throws Exception
    {
        // Shapes for which isPlainShape is true use the measured canvas bounds; all others are
        // built from default size plus stroke or image borders.
        if (isPlainShape(layout.getShape()))
            return getTransformedBounds(layout, canvas);

        return getBorderBounds(layout);
    }

    private static Rect getTransformedBounds(ShapeLayout4 layout, Canvas2 canvas) throws Exception
    {
        Rect bounds = getClampedBounds(canvas);

        // Translating by the negated offset moves the canvas offset to the origin before the
        // default bounds are merged.
        if (canvas.getOffset() != null)
        {
            Matrix matrix = new Matrix(1, 0, 0, 1,
                -canvas.getOffset().getX(),
                -canvas.getOffset().getY());

            bounds = matrix.transformRect(bounds);
        }

        // Either of the two direct attributes counts as a manual size, which lets the default
        // bounds use the layout size.
        boolean hasManualSize = layout.getShape().getDirectShapeAttr(1984) != null ||
            layout.getShape().getDirectShapeAttr(1985) != null;

        Rect defBounds = getDefaultBounds(layout, hasManualSize);
        // Empty default bounds are skipped so that a zero-size default leaves the measured bounds
        // unchanged.
        if (!Rect.areEqual(defBounds, Rect.EMPTY))
            bounds = applyShapeRotation(bounds, defBounds, layout.getShape());

        return bounds;
    }

    private static boolean isPlainShape(ShapeBase shape)
    {
        // Returns false only for a shape whose type is not -1, that is no callout, connector,
        // outlined or WordArt shape, and that is not top-level or has zero rotation; every other
        // case returns true.
        if (shape.getShapeType() != -1 &&
            !shape.isCalloutType() &&
            !shape.isConnectorType() &&
            !hasOutlineEffect(shape) &&
            !shape.isWordArt() &&
            (!shape.isTopLevel() || shape.getRotation() == 0))
        {
            return false;
        }

        return true;
    }

    private static boolean hasOutlineEffect(ShapeBase shape)
    {
        // Any shape that is not a Shape has no extrusion, shadow or stroke to check and so returns
        // false.
        Shape shp = CollectionUtil.as(shape, Shape.class);

        if (shp == null)
            return false;

        return shp.getExtrusionEnabled() || shp.getShadowEnabled() ||
            (shp.getStroked() && FillHelper.isVisibleFill(shp.getStroke().getLineFill()));
    }

    private static Rect getClampedBounds(Canvas2 canvas) throws Exception
    {
        ShapeBuilder shpBuilder = new ShapeBuilder();

        Rect bounds = shpBuilder.measure((CanvasBase) canvas);

        // Each measured dimension is capped at 1584 on its own while x and y stay; a 2000 by 300
        // measure becomes 1584 by 300.
        if (bounds.getWidth() > 1584 || bounds.getHeight() > 1584)
        {
            float w = bounds.getWidth() > 1584 ? 1584 : bounds.getWidth();
            float h = bounds.getHeight() > 1584 ? 1584 : bounds.getHeight();

            bounds = new Rect(bounds.getX(), bounds.getY(), w, h);
        }

        return bounds;
    }

    //-----------------------------------------------------------------------------------------

    private static Rect getBorderBounds(ShapeLayout4 layout) throws Exception
    {
        Rect bounds = getDefaultBounds(layout, true);

        float add;
        float left;
        float top;
        float right;
        float bottom;

        Shape shape = (Shape) layout.getShape();
        boolean isInline = NodeUtils.isInlineShape(shape);

        if (shape.getStroked() || !isInline)
        {
            // Inline shapes add the full stroke width on each side and floating ones add half; a
            // floating 100 by 50 shape with weight 2 becomes x -1, y -1, 102 by 52.
            add = getStrokeWidth(shape, bounds) * (isInline ? 1f : 0.5f);

            left = add;
            top = add;
            right = add;
            bottom = add;
        }
        else
        {
            // Unstroked inline shapes take their per-side widths from the image data borders, and
            // invisible borders count as 0.
            BorderCollection borders = shape.getImageData().getBorders();
            Border borderLeft = borders.getByBorderType(3);
            Border borderTop = borders.getByBorderType(1);
            Border borderRight = borders.getByBorderType(2);
            Border borderBottom = borders.getByBorderType(0);

            left = getBorderWidth(borderLeft, false);
            top = getBorderWidth(borderBottom, false);
            right = getBorderWidth(borderTop, false);
            bottom = getBorderWidth(borderRight, false);
        }

        float x = bounds.getLeft() - right;
        float y = bounds.getTop() - left;
        float maxX = bounds.getRight() + bottom;
        float maxY = bounds.getBottom() + top;
        float w = maxX - x;
        float h = maxY - y;

        Rect resultBounds;

        double degree = MathUtil.normalizeAngle(layout.getShape().getAbsoluteRotation());
        // Unrotated bounds keep the extended box but clamp a negative width or height to 0.
        if (degree == 0)
        {
            resultBounds = new Rect(x, y,
                w < 0 ? 0 : w,
                h < 0 ? 0 : h);
        }
        else
        {
            // A rotated box is turned through its four corners so that the final rectangle covers
            // every rotated corner.
            long[] corners = {
                PackedPoint.packFloats(x, y),
                PackedPoint.packFloats(maxX, y),
                PackedPoint.packFloats(maxX, maxY),
                PackedPoint.packFloats(x, maxY)};

            adjustCorners(layout, corners);
            corners = getBoundingCorners(corners);

            // The first packed pair is the minimum corner and the second the maximum, so width and
            // height are their differences.
            resultBounds = new Rect(Float.intBitsToFloat((int) corners[0]),
                PackedPoint.unpackY(corners[0]),
                Float.intBitsToFloat((int) corners[1]) - Float.intBitsToFloat((int) corners[0]),
                PackedPoint.unpackY(corners[1]) - PackedPoint.unpackY(corners[0]));
        }

        return resultBounds;
    }

    private static float getBorderWidth(Border border, boolean skipBorderWeight)
    {
        // The second argument forces a zero width even for a visible border; every call here
        // passes false.
        if (border.isVisible() && !skipBorderWeight)
            return border.getLineExtent();

        return 0;
    }

    private static float getStrokeWidth(Shape shape, Rect bounds)
    {
        if (shape.getStroked())
        {
            boolean shapeLayoutLikeWW8 = shape.getDocument().getThemeHolder().
                compatibilityOptions.getShapeLayoutLikeWW8();

            // A stroke counts as zero when the wrap type is 2 and the WW8-like shape layout option
            // is set.
            boolean ignoreStroke = shape.getWrapType() == 2 && shapeLayoutLikeWW8;
            return ignoreStroke ? 0 : (float) shape.getStroke().getWeight();

        } else
        {
            // Without a stroke, only a line-like box with exactly one zero dimension gets 0.75; a
            // point or a real area gets 0.
            return MathUtil.isZero(bounds.getWidth()) ^ MathUtil.isZero(bounds.getHeight()) ? 0.75f : 0;
        }
    }

    private static Rect getDefaultBounds(ShapeLayout4 layout, boolean useShapeBounds)
    {
        long size;

        // The layout size is used only when shape bounds are wanted and the measured size is
        // non-zero; otherwise the shape's own size in points applies.
        if (useShapeBounds && !PackedFloatPair.isZeroPacked(layout.getMeasuredSize()))
            size = layout.getLayoutSize();
        else
            size = layout.getShape().getBoundsInPointsRect().getSizePacked();

        return new Rect(0, 0, Float.intBitsToFloat((int) size),
            PackedFloatPair.unpackY(size));
    }

    //-----------------------------------------------------------------------------------------

    private static void adjustCorners(ShapeLayout4 layout, long[] corners)
    {
        double degree = layout.getShape().getAbsoluteRotation();
        Matrix m = new Matrix();

        long corner0 = corners[0];
        long corner2 = corners[2];

        // Images use the full shape transform anchored at the first corner, with the angle reduced
        // by the shape's own rotation.
        if (layout.getShape().isImage())
        {
            m = ShapeTransform2.buildShapeTransform(layout.getShape(),
                new AffineParams(
                    new Matrix(1, 0, 0, 1,
                        Float.intBitsToFloat((int) corner0),
                        PackedPoint.unpackY(corner0)),
                    1.0f, 1.0f, (float) (degree - layout.getShape().getRotation())));
        } else if (degree != 0)
        {
            // Other shapes rotate about the midpoint between corners 0 and 2, which is the centre
            // of the box.
            float centerX = Float.intBitsToFloat((int) corner0) +
                (Float.intBitsToFloat((int) corner2) - Float.intBitsToFloat((int) corner0)) * 0.5f;

            float centerY = PackedPoint.unpackY(corner0) +
                (PackedPoint.unpackY(corner2) - PackedPoint.unpackY(corner0)) * 0.5f;

            m.rotateAt((float) degree, PackedPoint.packFloats(centerX, centerY));
        }

        // The corner array is transformed in its own storage, which getBoundingCorners then reads.
        m.transformPoints(corners);
    }

    private static long[] getBoundingCorners(long[] corners)
    {
        float x = Float.intBitsToFloat((int) corners[0]);
        float y = PackedPoint.unpackY(corners[0]);

        // Min and max both start at the first corner, so the else branches can only move the max
        // once the min test fails.
        float w = x;
        float h = y;

        for (int index = 0; index < 4; index++)
        {
            long corner = corners[index];

            if (Float.intBitsToFloat((int) corner) < x)
                x = Float.intBitsToFloat((int) corner);

            else if (Float.intBitsToFloat((int) corner) > w)
                w = Float.intBitsToFloat((int) corner);

            if (PackedPoint.unpackY(corner) < y)
                y = PackedPoint.unpackY(corner);

            else if (PackedPoint.unpackY(corner) > h)
                h = PackedPoint.unpackY(corner);
        }

        // Returns two packed points, the minimum x and y followed by the maximum x and y.
        return new long[]{
            PackedPoint.packFloats(x, y),
            PackedPoint.packFloats(w, h)};
    }

    //=========================================================================================

    ListTemplateBuilder header;

    /**
     * Set from the first byte after the header in the stream constructor and left false by the
     * empty constructor.
     */
    boolean flag;

    /**
     * Holds the 32 bytes read last by the stream constructor; it stays null for the empty
     * constructor.
     */
    byte[] payload;
}

/*
 * Holds four groups of static helpers and one record constructor. The bookmark helpers check
 * whether a field's bookmark can be used and walk its range. They then move the bookmarked content
 * to the field end or remove the bookmark, and replace en-space special characters inside nested
 * fields with plain space runs. The RTF helper writes a paragraph-group table from the document's
 * registry. The shape helpers build a shape's bounds from its drawn canvas or its size and border
 * or stroke widths. They rotate corners where needed and pad thin sides to minimum stroke sizes.
 * The binary constructor reads fields in a fixed byte order, and the shape helpers pass points as
 * packed longs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.LineStyleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.ref.RefBoolean;

import java.util.ArrayList;

class FieldBookmarkHelper {
    ListNumberingFactory header;
    boolean enabled;
    byte[] reserved;

    /**
     * Returns 0 for a blank name, an unknown bookmark, or an excluded bookmark start. Strict mode
     * returns 2 once those checks pass. Otherwise the result depends on the bookmark range: 2 if
     * it holds any field start and not this field's own start, else 0.
     */
    static int resolveBookmarkState(Field field, String bookmarkName, boolean strictMode) throws Exception {
        if (MessageFormatter.isBlank(bookmarkName)) {
            return 0;
        }
        Bookmark bookmark = FieldTypes.findBookmark(field, bookmarkName);
        if (bookmark == null) {
            return 0;
        }
        if (FieldTypes.isExcluded(bookmark.getBookmarkStart())) {
            return 0;
        }
        if (strictMode) {
            return 2;
        }
        boolean hasFieldStart = false;
        // Range order matters: meeting this field's start returns 0 at once, even when another
        // field start came earlier.
        for (Node node : bookmark.getRange()) {
            Node rangeNode = node;
            if (rangeNode == field.getStart()) {
                return 0;
            }
            if (rangeNode.getNodeType() == NodeType.FIELD_START) {
                hasFieldStart = true;
            }
        }
        if (hasFieldStart) {
            return 2;
        }
        return 0;
    }

    /**
     * Walks the result part of the field, from separator to end with both excluded, and stores in
     * the out-parameter whether the walker reached the named bookmark. It can also queue a
     * list-label update. It then returns the paragraph holding the bookmark start, which is the
     * outer parent node at layout level 6 and the nearest paragraph otherwise.
     */
    static Paragraph insertBookmarkParagraph(Field field, Bookmark bookmark, boolean shouldFormat, RefBoolean wasReachable) throws Exception {
        CursorRange fieldRange = new CursorRange(field.getSeparator(), false, field.getEnd(), false);
        BookmarkRangeWalker rangeWalker = new BookmarkRangeWalker(fieldRange, bookmark.getName());
        rangeWalker.run();
        wasReachable.set(rangeWalker.isBookmarkReached());
        applyFieldStartFormat(field, shouldFormat);
        Node bookmarkStart = bookmark.getBookmarkStart();
        if (bookmarkStart.getLayoutLevel() == 6) {
            return (Paragraph) bookmarkStart.getOuterParentNode();
        }
        return NodeUtils.getNearestParagraph(bookmarkStart);
    }

    /**
     * A failed validation returns a command that writes the error text, and nothing is moved.
     * Otherwise it may queue a list-label update and can start the range at a nested first child.
     * It then either relocates the bookmark range to the field end, with listeners fixing nested
     * fields, or removes only the bookmark. In both of those cases it returns a FormatCommand for
     * the field.
     */
    static FieldCommand updateBookmarkField(Field field, Bookmark bookmark, Paragraph topParagraph, boolean deleteBookmark) throws Exception {
        CursorRange bookmarkRange = bookmark.getRange();
        String errorMessage;
        if ((errorMessage = validateBookmarkResult(field, bookmarkRange)) != null) {
            return new TextWriteCommand(field, errorMessage);
        }
        applyFieldStartFormat(field, containsFieldStart(bookmarkRange));
        Node nestedNode = findNestedFirstChild(bookmark, bookmarkRange);
        if (nestedNode != null) {
            // The new range starts on the nested node inclusively and keeps the original end node
            // and end flag.
            bookmarkRange = new CursorRange(nestedNode, true, bookmarkRange.getEndPosition().getNode(), bookmarkRange.isEndAfterRunStart());
        }
        // Both listeners are notified while relocation runs: one updates nested fields, the other
        // rewrites en-spaces in nested fields between this field's separator and end.
        CompositeNodeListener relocationListener = new CompositeNodeListener();
        relocationListener.add(new NestedFieldUpdater(field));
        relocationListener.add(new FieldRangeVisitor(field.getSeparator(), field.getEnd()));
        if (!deleteBookmark) {
            NodeRelocator.relocateRange(bookmarkRange, field.getEnd(), new NodePruner(), relocationListener, true, 15);
            // The field start's paragraph takes the top paragraph's properties only when the
            // bookmark does not end inside that same paragraph.
            if (topParagraph != bookmark.getBookmarkEnd().getOuterParentNode()) {
                NodeRelocator.copyFormatting(field.getStart().getParentParagraph(), topParagraph.getParagraphProperties());
            }
        } else {
            // This branch removes the bookmark markers only and leaves the range content where it
            // is.
            bookmark.remove();
        }
        return new FormatCommand(field);
    }

    /**
     * Returns the first error met in range order, or null when the range is usable. A range that
     * contains the field's own start would copy the field into itself. When the field start has an
     * ancestor of type 5, any section node in the range is also rejected.
     */
    private static String validateBookmarkResult(Field field, CursorRange bookmarkRange) {
        boolean startsInTable = (field.getStart().getAncestorOfType(5) != null);
        for (Node node : bookmarkRange) {
            Node rangeNode = node;
            if (rangeNode == field.getStart()) {
                return "Error! Not a valid bookmark self-reference.";
            }
            if (startsInTable && rangeNode.getNodeType() == NodeType.SECTION) {
                return "Error! Not a valid result for table.";
            }
        }
        return null;
    }

    /**
     * True only for a field start whose field type AutoNumHelper counts as a list field. Other
     * field starts are ignored, so the list-label update is only queued when such a field exists.
     */
    private static boolean containsFieldStart(CursorRange bookmarkRange) {
        for (Node node : bookmarkRange) {
            Node rangeNode = node;
            if (rangeNode.getNodeType() == NodeType.FIELD_START && AutoNumHelper.isListFieldType(((FieldStart) rangeNode).getFieldType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies only when the bookmark start sits directly in a row or table. It returns the first
     * child of the first paragraph in the range. An empty paragraph or no paragraph gives null,
     * and the caller then keeps the original range.
     */
    private static Node findNestedFirstChild(Bookmark bookmark, CursorRange bookmarkRange) {
        CompositeNode parentNode = bookmark.getBookmarkStart().getParentNode();
        boolean isInTableOrParagraph = (parentNode.getNodeType() == NodeType.ROW || parentNode.getNodeType() == NodeType.TABLE);
        if (!isInTableOrParagraph) {
            return null;
        }
        for (Node node : bookmarkRange) {
            Node rangeNode = node;
            if (rangeNode.getNodeType() == NodeType.PARAGRAPH) {
                return ((CompositeNode) rangeNode).getFirstChild();
            }
        }
        return null;
    }

    /**
     * Returns "above" when the bookmark start comes before the field start in document order, and
     * "below" in every other case.
     */
    static String compareBookmarkPosition(Field field, Bookmark bookmark) {
        BookmarkStart bookmarkStart = bookmark.getBookmarkStart();
        FieldStart fieldStart = field.getStart();
        if (Node.isBeforeInDocument(bookmarkStart, fieldStart)) {
            return "above";
        }
        return "below";
    }

    /**
     * When the flag is false nothing happens. Otherwise a list-labels update for the field start's
     * main document is handed to the field context as a task.
     */
    private static void applyFieldStartFormat(Field field, boolean shouldFormat) throws Exception {
        if (shouldFormat) {
            field.getFieldContext().applyTask(new ListLabelsUpdate(field.getStart().getMainDocument()));
        }
    }

    /**
     * Collects field characters of field type 70 only, pairs each separator with the next end, and
     * rewrites en-space special characters between each pair. An end without a separator of its
     * own falls back to the outer field's separator, and a separator left open at finish is closed
     * against the outer field end.
     */
    static final class FieldRangeVisitor extends NodeCollector {
        private FieldSeparator currentSeparator;
        private FieldSeparator separator;
        private FieldEnd fieldEnd;

        FieldRangeVisitor(FieldSeparator separator, FieldEnd fieldEnd) {
            super(23, 24);
            this.separator = separator;
            this.fieldEnd = fieldEnd;
        }

        /**
         * Filters before the base collector: any field character whose field type is not 70 is
         * dropped here.
         */
        @Override
        protected final void collect(Node start, Node removedRange) {
            FieldChar fieldChar = (FieldChar) start;
            if (fieldChar.getFieldType() != 70) {
                return;
            }
            super.collect(start, removedRange);
        }

        @Override
        protected final void processNode(Node node) throws Exception {
            FieldChar fieldChar = (FieldChar) node;
            fieldChar.getFieldType();
            switch (fieldChar.getNodeType()) {
                case NodeType.FIELD_SEPARATOR:
                    this.currentSeparator = (FieldSeparator) fieldChar;
                    return;
                case NodeType.FIELD_END:
                    // No separator has been seen for this end, so the span is taken from the outer
                    // field's separator.
                    if (this.currentSeparator == null) {
                        this.currentSeparator = this.separator;
                    }
                    replaceSpecialChars(this.currentSeparator, fieldChar);
                    // Clearing the separator keeps it from pairing with a later end.
                    this.currentSeparator = null;
                    return;
                default:
                    return;
            }
        }

        @Override
        protected final void onFinish() throws Exception {
            super.onFinish();
            // A separator with no end collected after it still gets its span cleaned, up to the
            // outer field end.
            if (this.currentSeparator != null) {
                replaceSpecialChars(this.currentSeparator, this.fieldEnd);
            }
        }

        /**
         * Each en-space special character is replaced by a Run holding a space, with a deep clone
         * of its run properties. The new run is inserted before the old node is removed, because
         * the old node is what gives the insert position.
         */
        private static void replaceSpecialChars(Node start, Node end) throws Exception {
            ArrayList specialChars = collectControlChars(start, end);
            if (specialChars == null) {
                return;
            }
            for (SpecialChar specialChar : (ArrayList<SpecialChar>) specialChars) {
                SpecialChar spec = specialChar;
                spec.getParentNode().insertBefore(new Run(spec.getDocument(), ControlChar.SPACE, (RunAttrCollection) spec.getRunProperties().deepClone()), spec);
                spec.remove();
            }
        }

        /**
         * Searches the range with both ends excluded and gathers special characters whose text
         * contains an en-space. The list is only created on the first match, so null means nothing
         * was found, and the caller then returns early.
         */
        private static ArrayList<SpecialChar> collectControlChars(Node start, Node end) {
            CursorRange fieldRange = new CursorRange(start, false, end, false);
            ArrayList controlChars = null;
            RangeNodeIterator nodeWalker = new RangeNodeIterator(fieldRange);
            try {
                while (true) {
                    RangeNodeIterator walker = nodeWalker;
                    boolean z = true;
                    RangeNodeIterator walker2 = nodeWalker;
                    // The walk ends when search reports no further node, and that is the only way
                    // out of the loop.
                    if (!nodeWalker.search(z, true)) {
                        return controlChars;
                    }
                    if (nodeWalker.getCurrentNode().getNodeType() == NodeType.SPECIAL_CHAR) {
                        SpecialChar specialChar = (SpecialChar) nodeWalker.getCurrentNode();
                        if (MessageFormatter.contains(specialChar.getText(), ControlChar.EN_SPACE)) {
                            if (controlChars == null) {
                                controlChars = new ArrayList();
                            }
                            NodeUtils.addItem(controlChars, specialChar);
                        }
                    }
                }
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Reads in a fixed order: the numbering header, one flag byte where any nonzero value means
     * true, three bytes that are skipped, then a 32-byte block. The reads after the header consume
     * 36 bytes, and reordering them would shift every later field.
     */
    FieldBookmarkHelper(BinaryReader binaryReader) throws Exception {
        this.header = new ListNumberingFactory(binaryReader);
        this.enabled = binaryReader.readByte() != 0;
        binaryReader.readByte();
        binaryReader.readByte();
        binaryReader.readByte();
        this.reserved = binaryReader.readBytes(32);
    }

    /**
     * Writes nothing when the registry is empty. Otherwise it writes a \*\pgptbl group with one
     * \pgp group per item in registry order. \ipgp is the parent's index plus one, so a parent at
     * index 2 gives 3. \itap takes the item width, and attributes 1592 to 1595 become \li, \ri,
     * \sb and \sa.
     */
    static void writeParagraphGroups(RtfWriterContext context) throws Exception {
        BlockRegistry blocks = context.getDocument().getRevisionOptions();
        if (blocks.getCount() == 0) {
            return;
        }
        RtfTokenWriter writer = context.getWriter();
        writer.doubleNewLine();
        writer.writeGroupedControlWord("\\*\\pgptbl");
        for (int i = 0; i < blocks.getCount(); i++) {
            WebDivision item = blocks.getAt(i);
            writer.writeGroupedControlWord("\\pgp");
            writer.writeControlWordValue("\\ipgp", blocks.indexOfId(item.getParentId()) + 1);
            writer.writeControlWordValue("\\itap", item.getWidth());
            writer.writeControlWordValue("\\li", (Integer) item.getAttributes().get(1592));
            writer.writeControlWordValue("\\ri", (Integer) item.getAttributes().get(1593));
            writer.writeControlWordValue("\\sb", (Integer) item.getAttributes().get(1594));
            writer.writeControlWordValue("\\sa", (Integer) item.getAttributes().get(1595));
            // Borders are written top, left, bottom, right, and invisible ones are skipped.
            writeBorder(context, "\\brdrt", item.getAttributes().getTopBorder());
            writeBorder(context, "\\brdrl", item.getAttributes().getLeftBorder());
            writeBorder(context, "\\brdrb", item.getAttributes().getBottomBorder());
            writeBorder(context, "\\brdrr", item.getAttributes().getRightBorder());
            writer.closeGroup();
            writer.newLine();
        }
        writer.closeGroup();
        writer.newLine();
    }

    /**
     * The control word is written only together with a visible border, so no bare border keyword
     * is left without its settings.
     */
    private static void writeBorder(RtfWriterContext context, String controlWord, Border border) throws Exception {
        if (border.isVisible()) {
            context.getWriter().writeControlWord(controlWord);
            NodeUtils.writeBorder(context, border);
        }
    }

    FieldBookmarkHelper() {
    }

    static RectF computeShapeBounds(ShapeLayoutData shapeLayout4, DrawCanvas drawCanvas) throws Exception {
        return computeBoundsWithRotation(shapeLayout4, drawCanvas);
    }

    /**
     * Starts from the plain or border-based rect. It pads the rect only for a top-level shape
     * without a text container that is laid out in a cell and is not word art. The shape must also
     * be inline or have a line style attribute other than 3. The layout's getRotation() value is
     * what inflateRect uses as the stroke width.
     */
    private static RectF computeBoundsWithRotation(ShapeLayoutData shapeLayout4, DrawCanvas drawCanvas) throws Exception {
        RectF bounds = computeRectForShape(shapeLayout4, drawCanvas);
        ShapeBase shapeBase = shapeLayout4.getShapeBase();
        if (shapeBase.isTopLevel() && !shapeBase.hasTextContainer() && shapeLayout4.isLayoutInCell() && !shapeBase.isWordArt() && (shapeBase.isInline() || shapeBase.getLineStyleAttr() != 3)) {
            bounds = inflateRect(bounds, shapeLayout4.getRotation(), shapeLayout4.isLockAnchor());
        }
        return bounds;
    }

    /**
     * For a quarter-turn rotation the inflation rect is first rotated 90 degrees, and both rects
     * are then joined. A nonzero packed default size on a shape with a text container and no
     * offset replaces position and size per axis. Each positive axis sets its origin to 0 and its
     * size to that component.
     */
    static RectF applyRotation(RectF rect, RectF inflation, ShapeBase shapeBase) {
        boolean rotated = ShapeRenderTransform.isQuarterTurn((float) shapeBase.getRotation());
        if (rotated) {
            inflation = NodeUtils.rotateRect(inflation, 90.0f);
        }
        RectF updated = RectF.union(rect, inflation);
        Document document = NodeUtils.asType(shapeBase.getDocument(), Document.class);
        if (rotated && shapeBase.getVerticalAlignment() == 0 && shapeBase.getHorizontalAlignment() != 0 && document != null && !document.getCompatibilityOptions().usesLegacyLayout()) {
            // Example: a rotated inflation of width 100 and height 40 gives a delta of 30, so the
            // union moves up by 30 with its size unchanged.
            float yDelta = (inflation.getWidth() - inflation.getHeight()) / 2.0f;
            updated = new RectF(updated.getX(), updated.getY() - yDelta, updated.getWidth(), updated.getHeight());
        }
        if (!FloatUtil.isZeroPacked(shapeBase.getDefaultSize()) && shapeBase.hasTextContainer() && !shapeBase.hasOffset()) {
            float x = updated.getX();
            float y = updated.getY();
            float width = updated.getWidth();
            float height = updated.getHeight();
            // The low 32 bits of the packed size are the x component's float bits; the y component
            // is read with unpackY.
            if (Float.intBitsToFloat((int) shapeBase.getDefaultSize()) > 0.0f) {
                x = 0.0f;
                width = Float.intBitsToFloat((int) shapeBase.getDefaultSize());
            }
            if (FloatUtil.unpackY(shapeBase.getDefaultSize()) > 0.0f) {
                y = 0.0f;
                height = FloatUtil.unpackY(shapeBase.getDefaultSize());
            }
            updated = new RectF(x, y, width, height);
        }
        return updated;
    }

    /**
     * The width is clamped to at least 0.75 and rounded up to a count of 1.5 units, and each unit
     * adds 0.75. Example: width 2 gives 2 units and a delta of 1.5, then 0.5 after subtracting
     * half the width. Width 0.5 gives 1 unit, 0.75, then 0.5. With forceMinimum set, the
     * half-width is not subtracted.
     */
    private static RectF inflateRect(RectF rect, float width, boolean forceMinimum) {
        float clamped = width < 0.75f ? 0.75f : width;
        float strokeUnit = 1.5f;
        // Round up to a whole number of stroke units
        int normalized = ((int) (clamped / strokeUnit)) + (DoubleUtil.isZero(clamped % strokeUnit) ? 0 : 1);
        float delta = 0.75f * ((float) normalized);
        if (!forceMinimum) {
            delta -= width / 2.0f;
        }
        float xInset = getStrokeInset(rect.getWidth(), delta);
        float yInset = getStrokeInset(rect.getHeight(), delta);
        // Each axis grows by its inset on both sides, so the centre of the rect does not move.
        return new RectF(rect.getX() - xInset, rect.getY() - yInset, rect.getWidth() + (2.0f * xInset), rect.getHeight() + (2.0f * yInset));
    }

    /**
     * Sides of 1.5 or less get half the growth needed to reach 1.5, or 2.25 when above 0.75.
     * Example: 1.0 gives 0.625 per side, so the total becomes 2.25. A side of 0 gives 0.75 per
     * side, so it becomes 1.5. Longer sides use the fallback delta.
     */
    private static float getStrokeInset(float value, float fallback) {
        if (value <= 1.5f) {
            return ((value > 0.75f ? 2.25f : 1.5f) - value) / 2.0f;
        }
        return fallback;
    }

    /**
     * Plain shapes are measured from what the canvas draws, and the rest from their size plus
     * border or stroke widths.
     */
    private static RectF computeRectForShape(ShapeLayoutData shapeLayout4, DrawCanvas drawCanvas) throws Exception {
        if (isPlainShape(shapeLayout4.getShapeBase())) {
            return computeRectWithOffset(shapeLayout4, drawCanvas);
        }
        return computeBorderRect(shapeLayout4);
    }

    /**
     * The canvas bounds are shifted by the negative of the canvas translation, so they are
     * relative to the shape origin. The size-based rect uses the offset when attribute 1984 or
     * 1985 is set directly on the shape. An empty size-based rect leaves the canvas bounds as they
     * are.
     */
    private static RectF computeRectWithOffset(ShapeLayoutData shapeLayout4, DrawCanvas drawCanvas) throws Exception {
        RectF rect = computeBaseRect(drawCanvas);
        if (drawCanvas.getTransform() != null) {
            Transform offsetTransform = new Transform(1.0f, 0.0f, 0.0f, 1.0f, -drawCanvas.getTransform().getTx(), -drawCanvas.getTransform().getTy());
            rect = offsetTransform.transformRect(rect);
        }
        RectF initial = computeInitialRect(shapeLayout4, shapeLayout4.getShapeBase().getDirectShapeAttr(1984) != null || shapeLayout4.getShapeBase().getDirectShapeAttr(1985) != null);
        if (!RectF.areEqual(initial, RectF.EMPTY)) {
            rect = applyRotation(rect, initial, shapeLayout4.getShapeBase());
        }
        return rect;
    }

    /**
     * Returns false only when every test fails. Any single match makes the shape plain: type -1, a
     * connector or basic shape, stroke or effects, word art, or top-level with nonzero rotation.
     */
    private static boolean isPlainShape(ShapeBase shapeBase) {
        if (shapeBase.getShapeType() != -1 && !shapeBase.isConnectorType() && !shapeBase.isBasicShapeType() && !hasStrokeOrEffects(shapeBase) && !shapeBase.isWordArt() && (!shapeBase.isTopLevel() || shapeBase.getRotation() == 0.0d)) {
            return false;
        }
        return true;
    }

    /**
     * Only Shape instances can qualify. Extrusion or shadow is enough, and a stroke counts only
     * when its line style is visible.
     */
    private static boolean hasStrokeOrEffects(ShapeBase shapeBase) {
        Shape shape = NodeUtils.asType(shapeBase, Shape.class);
        if (shape == null) {
            return false;
        }
        if (shape.getExtrusionEnabled() || shape.getShadowEnabled() || (shape.getStroked() && LineStyleUtil.isVisibleStyle(shape.getStroke().getLineStyle()))) {
            return true;
        }
        return false;
    }

    /**
     * Width and height are capped at 1584 separately and the position is kept. For example, 2000
     * by 500 becomes 1584 by 500.
     */
    private static RectF computeBaseRect(DrawCanvas drawCanvas) throws Exception {
        BoundsCalculator2 boundsCalculator = new BoundsCalculator2();
        RectF rect = boundsCalculator.calculate((Drawable) drawCanvas);
        if (rect.getWidth() > 1584.0f || rect.getHeight() > 1584.0f) {
            float width = rect.getWidth() > 1584.0f ? 1584.0f : rect.getWidth();
            float height = rect.getHeight() > 1584.0f ? 1584.0f : rect.getHeight();
            rect = new RectF(rect.getX(), rect.getY(), width, height);
        }
        return rect;
    }

    /**
     * The shape base is cast to Shape, so this path needs one. An unstroked image is widened by
     * its four image-border widths. Any other shape gets one stroke width on every side, the full
     * weight for images and half for other shapes. A rotated result is the axis-aligned box around
     * the four rotated corners.
     */
    private static RectF computeBorderRect(ShapeLayoutData shapeLayout4) throws Exception {
        RectF initial = computeInitialRect(shapeLayout4, true);
        Shape shape = (Shape) shapeLayout4.getShapeBase();
        boolean isImageShape = shape.isImage();
        float width = 0.0f;
        float height = 0.0f;
        float right = 0.0f;
        float bottom = 0.0f;
        if (!shape.getStroked() && isImageShape) {
            BorderCollection borders = shape.getImageData().getBorders();
            Border topBorder = borders.getByBorderType(BorderType.TOP);
            Border leftBorder = borders.getByBorderType(BorderType.LEFT);
            Border rightBorder = borders.getByBorderType(BorderType.RIGHT);
            Border bottomBorder = borders.getByBorderType(BorderType.BOTTOM);
            // The top border's width is kept in width and the left border's in height; they are
            // subtracted from top and left below.
            width = getBorderWidth(topBorder, false);
            height = getBorderWidth(leftBorder, false);
            right = getBorderWidth(rightBorder, false);
            bottom = getBorderWidth(bottomBorder, false);
        } else {
            // Example: a non-image shape with stroke weight 2 grows by 1 on each side.
            float stroke = getStrokeWidth(shape, initial) * (isImageShape ? 1.0f : 0.5f);
            width = stroke;
            height = stroke;
            right = stroke;
            bottom = stroke;
        }
        float left = initial.getLeft() - height;
        float top = initial.getTop() - width;
        float right2 = initial.getRight() + right;
        float bottom2 = initial.getBottom() + bottom;
        double normalized = DoubleUtil.normalizeDegrees(shapeLayout4.getShapeBase().getCumulativeRotation());
        if (normalized == 0.0d) {
            float rectWidth = right2 - left;
            float rectHeight = bottom2 - top;
            // Negative sizes are clamped to 0, so the returned rect never has a negative width or
            // height.
            return new RectF(left, top, rectWidth < 0.0f ? 0.0f : rectWidth, rectHeight < 0.0f ? 0.0f : rectHeight);
        }
        // Corners are packed with x in the low 32 bits as float bits and y read by
        // FixedPoint.getY, in the order top-left, top-right, bottom-right, bottom-left.
        long[] corners = {FixedPoint.pack(left, top), FixedPoint.pack(right2, top), FixedPoint.pack(right2, bottom2), FixedPoint.pack(left, bottom2)};
        transformPoints(shapeLayout4, corners);
        long[] boundingPoints = getBoundingPoints(corners);
        return new RectF(Float.intBitsToFloat((int) boundingPoints[0]), FixedPoint.getY(boundingPoints[0]), Float.intBitsToFloat((int) boundingPoints[1]) - Float.intBitsToFloat((int) boundingPoints[0]), FixedPoint.getY(boundingPoints[1]) - FixedPoint.getY(boundingPoints[0]));
    }

    /**
     * Invisible borders, or a true disable flag, count as zero width. Every caller in this class
     * passes false.
     */
    private static float getBorderWidth(Border border, boolean disableBorders) {
        if (!border.isVisible() || disableBorders) {
            return 0.0f;
        }
        return border.getLineThicknessPt();
    }

    /**
     * A stroked shape uses its stroke weight, except 0 when the wrap type is 2 and the WW8
     * shape-layout option is on. An unstroked shape gets 0.75 only when exactly one side is zero,
     * as in a 100 by 0 rect, and gets 0 otherwise.
     */
    private static float getStrokeWidth(Shape shape, RectF initial) {
        if (shape.getStroked()) {
            boolean shapeLayoutLikeWW8 = shape.getDocument().getDisplaySettings().compatibilityOptions.getShapeLayoutLikeWW8();
            return (shape.getWrapType() == 2 && shapeLayoutLikeWW8) ? 0.0f : (float) shape.getStroke().getWeight();
        } else if (!DoubleUtil.isZero(initial.getWidth()) ^ DoubleUtil.isZero(initial.getHeight())) {
            return 0.0f;
        } else {
            return 0.75f;
        }
    }

    /**
     * Gives a rect at the origin. It uses the shape's size in points unless useOffset is set and
     * the layout offset is nonzero, in which case it uses the transformed offset.
     */
    private static RectF computeInitialRect(ShapeLayoutData shapeLayout4, boolean useOffset) {
        long size = (!useOffset || FloatUtil.isZeroPacked(shapeLayout4.getOffset())) ? shapeLayout4.getShapeBase().getBoundsInPointsRect().getSize() : shapeLayout4.getTransformedOffset();
        return new RectF(0.0f, 0.0f, Float.intBitsToFloat((int) size), FloatUtil.unpackY(size));
    }

    /**
     * Changes the points array in place. Images use a shape transform built on a translation to
     * the first corner, turned by the cumulative rotation minus the shape's own rotation. Other
     * shapes rotate about the midpoint of corners 0 and 2, and an unrotated non-image keeps the
     * identity.
     */
    private static void transformPoints(ShapeLayoutData shapeLayout4, long[] points) {
        double cumulativeRotation = shapeLayout4.getShapeBase().getCumulativeRotation();
        Transform transform = new Transform();
        long pointA = points[0];
        long pointB = points[2];
        if (shapeLayout4.getShapeBase().isImage()) {
            ShapeBase shapeBase = shapeLayout4.getShapeBase();
            long packed = pointA;
            transform = ShapeRenderTransform.buildShapeTransform(shapeBase, new ScaleTransform(new Transform(1.0f, 0.0f, 0.0f, 1.0f, Float.intBitsToFloat((int) pointA), FixedPoint.getY(pointA)), 1.0f, 1.0f, (float) (cumulativeRotation - shapeLayout4.getShapeBase().getRotation())));
        } else if (cumulativeRotation != 0.0d) {
            // The centre is the midpoint of the diagonal: corners (0,0) and (10,20) give (5,10).
            long centerPacked = FixedPoint.pack(Float.intBitsToFloat((int) pointA) + ((Float.intBitsToFloat((int) pointB) - Float.intBitsToFloat((int) pointA)) * 0.5f), FixedPoint.getY(pointA) + ((FixedPoint.getY(pointB) - FixedPoint.getY(pointA)) * 0.5f));
            transform.rotateAt((float) cumulativeRotation, centerPacked);
        }
        transform.transformPoints(points);
    }

    /**
     * Reads exactly the first four points and returns two packed points: the minimum corner, then
     * the maximum. Seeding both bounds from the first point lets each axis use an else-if, since
     * one value cannot be both below the minimum and above the maximum.
     */
    private static long[] getBoundingPoints(long[] points) {
        float left = Float.intBitsToFloat((int) points[0]);
        float top = FixedPoint.getY(points[0]);
        float right = left;
        float bottom = top;
        for (int i = 0; i < 4; i++) {
            long point = points[i];
            long packed = point;
            long packed2 = point;
            if (Float.intBitsToFloat((int) point) < left) {
                left = Float.intBitsToFloat((int) packed2);
            } else if (Float.intBitsToFloat((int) packed2) > right) {
                right = Float.intBitsToFloat((int) packed2);
            }
            if (FixedPoint.getY(packed) < top) {
                top = FixedPoint.getY(packed);
            } else if (FixedPoint.getY(packed) > bottom) {
                bottom = FixedPoint.getY(packed);
            }
        }
        return new long[]{FixedPoint.pack(left, top), FixedPoint.pack(right, bottom)};
    }
}

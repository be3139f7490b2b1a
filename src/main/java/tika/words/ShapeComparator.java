/*
 * Compares a shape from one document with its counterpart in another and, when they differ,
 * produces a merged shape. compare logs the pair, and shapesEqual then checks markup language,
 * textbox transforms, node type, image bytes, hyperlink path, geometry, size, the remaining
 * attributes and OLE data, in that order. It stops at the first difference and logs which kind it
 * was. Equal shapes are left untouched. Otherwise the diff direction follows the options' target,
 * and the first child shape of each markup-language-0 shape is merged.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;

final class ShapeComparator extends NodeComparer {
    ShapeComparator(DocumentPairContext options) {
        this.options = options;
    }

    @Override
    protected final void compare(Node target, Node copy) throws Exception {
        ShapeBase shapeTarget = (ShapeBase) target;
        ShapeBase shapeCopy = (ShapeBase) copy;

        TextEscaper.validate(MessageFormatter.format("\n{{Shape}} '{0}' -> '{1}'", shapeTarget, shapeCopy));

        // shapesEqual may already have merged nodes of offset-positioned shapes before returning
        // true.
        boolean skipChildrenMerging = this.shapesEqual(shapeTarget, shapeCopy);
        if (skipChildrenMerging) {
            return;
        }

        ShapeBase mergedShape;
        // A target of 0 uses diffShapes; any other value uses the reversed diff.
        if (this.options.options.getTarget() == 0) {
            mergedShape = (ShapeBase) NodeUtils.diffShapes(shapeTarget, shapeCopy, this.options);
        } else {
            mergedShape = (ShapeBase) NodeUtils.diffShapesReversed(shapeTarget, shapeCopy, this.options);
        }

        // Child merging runs only for markup language 0 and only when a first child shape exists,
        // once for the merged shape and once for the target.
        if (mergedShape.getMarkupLanguage() == 0 && mergedShape.getFirstChildShape() != null) {
            NodeUtils.mergeTargetChild((Node) mergedShape.getFirstChildShape(), this.options);
        }

        if (shapeTarget.getMarkupLanguage() == 0 && shapeTarget.getFirstChildShape() != null) {
            NodeUtils.mergeSourceChild(shapeTarget.getFirstChildShape(), this.options);
        }
    }

    private boolean shapesEqual(ShapeBase left, ShapeBase right) throws Exception {
        if (left.getMarkupLanguage() != right.getMarkupLanguage()) {
            TextEscaper.validate("MarkupLanguage difference.");
            return false;
        }

        // Textbox-link transforms are compared only for markup language 0.
        if (left.getMarkupLanguage() == 0 &&
                !this.transformsEqual(left.getTextBoxLink(), right.getTextBoxLink())) {
            return false;
        }

        if (left.getNodeType() != right.getNodeType()) {
            TextEscaper.validate("NodeType difference.");
            return false;
        }

        ShapeLayout3 leftAttrs = left.getShapeAttrs();
        ShapeLayout3 rightAttrs = right.getShapeAttrs();
        for (int propId : ShapeComparator.imageProperties) {
            if (!ShapeComparator.imageBytesEqual(leftAttrs, rightAttrs, propId)) {
                TextEscaper.validate("ImageByte difference.");
                return false;
            }
        }

        // Attribute 898 is compared as the hyperlink address after normalizePath.
        String leftPath = FileNameUtils.normalizePath((String) leftAttrs.get(898));
        String rightPath = FileNameUtils.normalizePath((String) rightAttrs.get(898));
        if (!MessageFormatter.stringsEqual(leftPath, rightPath)) {
            TextEscaper.validate("HyperlinkAddress difference.");
            return false;
        }

        if (!ShapeComparator.geometryEqual(leftAttrs, rightAttrs)) {
            TextEscaper.validate("Geometry difference.");
            return false;
        }

        double leftWidth = (Double) left.getShapeAttrs().getEffective(4131);
        double leftHeight = (Double) left.getShapeAttrs().getEffective(4132);
        double rightWidth = (Double) right.getShapeAttrs().getEffective(4131);
        double rightHeight = (Double) right.getShapeAttrs().getEffective(4132);
        // Width and height allow a difference of 1: e.g. 100.0 against 100.8 passes, but 100.0
        // against 101.5 fails.
        if (Math.abs(leftWidth - rightWidth) > 1) {
            TextEscaper.validate(MessageFormatter.format("Width difference {0}:{1}.", leftWidth, rightWidth));
            return false;
        }

        if (Math.abs(leftHeight - rightHeight) > 1) {
            TextEscaper.validate(MessageFormatter.format("Height difference {0}:{1}.", leftHeight, rightHeight));
            return false;
        }

        // Deep clones let normalize run without changing the shapes' own attributes; equalsExcept
        // then skips shapePropertyIds, which include the image, hyperlink, geometry and size ids
        // already checked above.
        leftAttrs = CollectionUtil.safeCast(left.getShapeAttrs().deepClone(), ShapeLayout3.class);
        rightAttrs = CollectionUtil.safeCast(right.getShapeAttrs().deepClone(), ShapeLayout3.class);

        leftAttrs.normalize();
        rightAttrs.normalize();

        if (!leftAttrs.equalsExcept(rightAttrs, ShapeComparator.shapePropertyIds)) {
            TextEscaper.validate("ShapePr difference.");
            return false;
        }

        if (!ShapeComparator.oleDataEqual(left, right)) {
            return false;
        }

        // Unless textboxes are ignored, both shapes must agree on offset positioning, and
        // offset-positioned shapes are merged here as a side effect.
        if (!options.options.getIgnoreTextboxes()) {
            if (left.isOffsetPositioned() != right.isOffsetPositioned()) {
                return false;
            }

            if (left.isOffsetPositioned()) {
                DocumentMerger.mergeNodes(left, right, options);
            }
        }

        return true;
    }

    private boolean transformsEqual(ShapeWrapper2 left, ShapeWrapper2 right) {
        if (!CollectionUtil.bothNotNull(left, right)) {
            return false;
        }

        if (left.getKind() != right.getKind()) {
            return false;
        }

        ShapeTransform leftBandUnits = left.getPageSetup();
        ShapeTransform rightBandUnits = right.getPageSetup();
        // Position and size of the page setup are compared with approxEquals rather than exact
        // equality.
        if (!MathUtil.approxEquals(leftBandUnits.getX(), rightBandUnits.getX()) ||
                !MathUtil.approxEquals(leftBandUnits.getY(), rightBandUnits.getY())) {
            return false;
        }

        if (!MathUtil.approxEquals(leftBandUnits.getWidth(), rightBandUnits.getWidth()) ||
                !MathUtil.approxEquals(leftBandUnits.getHeight(), rightBandUnits.getHeight())) {
            return false;
        }

        // For kind 2 the drawing object ids must match too, unless they are ignored.
        if (!options.options.getIgnoreDmlUniqueId() && left.getKind() == 2) {
            ImageFillHolder leftImage = (ImageFillHolder) left;
            ImageFillHolder rightImage = (ImageFillHolder) right;

            if (leftImage.getDocProps().getDrawingObject().getId() != rightImage.getDocProps().getDrawingObject().getId()) {
                return false;
            }
        }

        return true;
    }

    private static boolean oleDataEqual(ShapeBase left, ShapeBase right) throws Exception {
        // Two non-embedded shapes pass this check.
        if (!left.isEmbeddedType() && !right.isEmbeddedType()) {
            return true;
        }

        NativeOleEntry leftPlaced = CollectionUtil.safeCast(
                left.isEmbeddedType() ? ((Shape) left).getOleFormat().getOleObject() : null,
                NativeOleEntry.class);
        NativeOleEntry rightPlaced = CollectionUtil.safeCast(
                right.isEmbeddedType() ? ((Shape) right).getOleFormat().getOleObject() : null,
                NativeOleEntry.class);

        // If either side is not a NativeOleEntry, the objects are compared as SheetFormulaValue
        // instead, by kind, name, content type and part size.
        if (!CollectionUtil.bothNotNull(leftPlaced, rightPlaced)) {
            // Otherwise the embedded data are compared instead.
            return ShapeComparator.embeddedEqual(
                    CollectionUtil.safeCast(((Shape) left).getOleFormat().getOleObject(), SheetFormulaValue.class),
                    CollectionUtil.safeCast(((Shape) right).getOleFormat().getOleObject(), SheetFormulaValue.class));
        }

        // Both OLE roots are serialized into buffers so that they can be compared as bytes.
        OleNativeWriter leftUnplaced = new OleNativeWriter(leftPlaced.getRoot());
        OleNativeWriter rightUnplaced = new OleNativeWriter(rightPlaced.getRoot());

        ByteBuffer2 leftBuffer = new ByteBuffer2();
        ByteBuffer2 rightBuffer = new ByteBuffer2();

        leftUnplaced.writeTo(leftBuffer);
        rightUnplaced.writeTo(rightBuffer);

        byte[] leftBytes = leftBuffer.toByteArray();
        byte[] rightBytes = rightBuffer.toByteArray();

        return ArrayUtil.equalsRange(leftBytes, rightBytes, leftBytes.length);
    }

    private static boolean embeddedEqual(SheetFormulaValue leftOle, SheetFormulaValue rightOle) throws Exception {
        if (!CollectionUtil.bothNotNull(leftOle, rightOle)) {
            return false;
        }

        if (!BinaryAttrValue.valuesEqual(leftOle.getKind(), rightOle.getKind())) {
            return false;
        }

        if (!MessageFormatter.stringsEqual(leftOle.getName(), rightOle.getName())) {
            return false;
        }

        if (!MessageFormatter.stringsEqual(leftOle.getContentType(), rightOle.getContentType())) {
            return false;
        }

        // Only the part sizes are compared, not the part contents.
        if (leftOle.getPart().getSize() != rightOle.getPart().getSize()) {
            return false;
        }

        return true;
    }

    private static boolean imageBytesEqual(ShapeLayout3 leftAttrs, ShapeLayout3 rightAttrs, int propId) {
        byte[] leftImage = (byte[]) leftAttrs.get(propId);
        byte[] rightImage = (byte[]) rightAttrs.get(propId);
        // Absent on both sides counts as equal; present on only one side counts as different.
        if (CollectionUtil.bothNull(leftImage, rightImage)) {
            return true;
        }

        if (!CollectionUtil.bothNotNull(leftImage, rightImage)) {
            return false;
        }

        return ArrayUtil.equalsRange(leftImage, rightImage, leftImage.length);
    }

    private static boolean geometryEqual(ShapeLayout3 leftAttrs, ShapeLayout3 rightAttrs) {
        Point2[] leftPoints = (Point2[]) leftAttrs.get(899);
        Point2[] rightPoints = (Point2[]) rightAttrs.get(899);
        if (CollectionUtil.bothNull(leftPoints, rightPoints)) {
            return true;
        }

        if (!CollectionUtil.bothNotNull(leftPoints, rightPoints)) {
            return false;
        }

        if (leftPoints.length != rightPoints.length) {
            return false;
        }

        // Points are compared pairwise in order by exact raw X and Y values, with no tolerance,
        // unlike width and height.
        for (int pointIdx = 0; pointIdx < leftPoints.length; pointIdx++) {
            Point2 p1 = leftPoints[pointIdx];
            Point2 p2 = rightPoints[pointIdx];
            if (p1.getX().getRawValue() != p2.getX().getRawValue() ||
                    p1.getY().getRawValue() != p2.getY().getRawValue()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Attribute ids that hold image bytes; the image deduper uses the same three ids.
     */
    private static int[] imageProperties = new int[]{0x1006, 0x100F, 0x100E};
    private DocumentPairContext options;
    private static int[] shapePropertyIds = new int[]{0x0080, 0x008a, 0x0104, 0x0105, 0x030D, 0x0380, 0x0382, 0x0383, 0x1006, 0x100F, 0x100E, 0x1010, 0x101C, 0x1023, 0x1024, 0x103b};
}

package tika.words;

import tika.words.internal.CompatUtil;
import tika.words.internal.SizeFUtil;
import tika.words.internal.UnitUtil;

import java.util.ArrayList;

/** Visits shapes during the traversal of the document tree. */
final class ShapeVisitor {

    ShapeVisitor(ContentWriter writer, ShapeImageWriter imageWriter, ParagraphHandler2 paragraphHandler) {
        this.writer = writer;
        this.imageWriter = imageWriter;
        this.paragraphHandler = paragraphHandler;
        this.pendingShapes = new ArrayList<>();
    }

    /** True when the shape has wrap type 3. */
    static boolean isAnchoredInline(ShapeBase shape) {
        return shape.getWrapType() == 3;
    }

    /** Visits a shape, deciding how to render it. */
    final int visitShape(ShapeBase shape) throws Exception {
        // Embedded OLE control
        OleControl oleControl = shape.zzYs4() ? shape.zzYrC().getOleFormat().getOleControl() : null;
        // An embedded control is written as a text frame, and the rest of the shape is not
        // rendered.
        if (oleControl != null && oleControl.zzZcy()) {
            OleEmbeddedControl ole = (OleEmbeddedControl) oleControl;
            writer.writeTextFrame(ole);
            return 1;
        }

        // A shape in a chain that ends at a page or section break is collected. The whole group is
        // written once the shape directly before the break arrives.
        if (isFollowedByBreak(shape))
        {
            if (isTopLevelVisible(shape))
                CompatUtil.addItem(pendingShapes, shape);

            // Only the last shape before the break flushes; earlier shapes in the chain wait in
            // pendingShapes.
            if (isFollowedByPageBreak(shape) ||
                    isAtSectionEnd(shape))
            {
                flushShapes();
            }
        } else if (isTopLevelVisible(shape)) {
            // Visible top-level shapes not before a break are written at once.
            if (shape.zzYs3())
                writeShape(CompatUtil.<Shape>safeCast(shape, Shape.class));
            else
                imageWriter.writeShapeContent(shape);
        }

        return 1;
    }

    /** Returns true when the shape is a top most level shape and neither the shape nor its font is hidden. */
    static boolean isTopLevelVisible(ShapeBase shape) {
        return shape.isTopLevel() && shape.zzYrC().getHidden() == false &&
                shape.getFont().getHidden() == false;
    }

    /** True if the horizontal position is not relative to 3 and the shape is not followed by a break. */
    static boolean isFloatingPositioned(ShapeBase shape) {
        shape.getWrapType();
        return shape.getRelativeHorizontalPosition() != 3 &&
                !isFollowedByBreak(shape);
    }

    /**
     * Returns true when this shape, or one of the shapes with the same wrap type that follow it,
     * is followed by a page break or ends a section.
     */
    private static boolean isFollowedByBreak(ShapeBase shape) {
        Node nextSiblingIgnoreAuxiliaryChild;
        // Follows consecutive siblings with wrap type 3, skipping nodes of types 9 and 10. The
        // chain ends at the first sibling that is not such a shape.
        for (ShapeBase nextShape = shape; nextShape != null && isAnchoredInline(nextShape);
             nextShape = CompatUtil.<ShapeBase>safeCast(nextSiblingIgnoreAuxiliaryChild, ShapeBase.class))
        {
            // See if there's a page break
            if (isFollowedByPageBreak(nextShape) ||

                    // See if there's a section break
                    isAtSectionEnd(nextShape))
            {
                return true;
            }

            nextSiblingIgnoreAuxiliaryChild = nextShape.getNextSibling();
            while (nextSiblingIgnoreAuxiliaryChild != null &&
                    (nextSiblingIgnoreAuxiliaryChild.getNodeType() == 9 ||
                            nextSiblingIgnoreAuxiliaryChild.getNodeType() == 10))
            {
                nextSiblingIgnoreAuxiliaryChild =  nextSiblingIgnoreAuxiliaryChild.getNextSibling();
            }
        }
        return false;
    }

    /** 判断是否是 page break */
    private static boolean isFollowedByPageBreak(ShapeBase shape) {
        // After skipping types 9 and 10, the next node must be a Run whose text starts with a page
        // break.
        Node nextNode = shape.getNextSibling();

        while (nextNode != null && (nextNode.getNodeType() == 9 ||
                nextNode.getNodeType() == 10))
        {
            nextNode = nextNode.getNextSibling();
        }

        return nextNode instanceof Run &&
                CompatUtil.<Run>safeCast(nextNode, Run.class).getText().startsWith(ControlChar.PAGE_BREAK);
    }

    /** True if the next section starts with section start 2, 3 or 4. */
    private static boolean isSectionBreakNext(Section section) {
        if (section.zzYQM())
            return false;

        // The next sibling is cast to Section, so it must be one whenever the check above fails.
        Section followingSection = (Section) section.getNextSibling();
        return followingSection.getPageSetup().getSectionStart() == 2 ||
                followingSection.getPageSetup().getSectionStart() == 3 ||
                followingSection.getPageSetup().getSectionStart() == 4;
    }

    /** True if the shape is the last content of its section and such a section break follows. */
    private static boolean isAtSectionEnd(ShapeBase shape) {
        Section section = (Section) shape.getAncestor(2);

        if (!isSectionBreakNext(section))
            return false;

        // Walks forward in pre-order within the section, skipping types 9 and 10. Running off the
        // end means the shape is the section's last content.
        Node sibling = shape.nextPreOrder(section);

        while (sibling != null &&
                (sibling.getNodeType() == 9 || sibling.getNodeType() == 10))
        {
            sibling = sibling.nextPreOrder(section);
        }

        if (sibling == null)
            return true; // Nothing else follows in the section

        // Check the shape ends its paragraph and nothing follows the node after the paragraph
        CompositeNode nextNode = CompatUtil.<CompositeNode>safeCast(shape.getAncestor(8).zzYQN(),
                CompositeNode.class);
        if (nextNode == null)
            return false;

        if (shape.zzYQN() == null && nextNode.nextPreOrder(section) == null)
            return true;

        return false;
    }

    /** Computes the combined bounds of the pending shapes. */
    private long computeBounds() throws Exception {
        // Starting from 0 keeps the origin inside the group. For example, lefts 10 and 40 with
        // widths 50 and 30 give width max(60, 70) = 70. The width is read from the low 32 bits of
        // the packed size.
        float maxWidth = 0, maxHeight = 0;

        // Compute the bounds of all the collected shapes.
        for (int i = 0; i < pendingShapes.size(); i++) {
            ShapeBase shape = pendingShapes.get(i);
            ShapeRenderer renderer = shape.getShapeRenderer();
            maxWidth = (float) Math.max(maxWidth,
                    NodeUtil.getLeft(shape) + Float.intBitsToFloat((int) renderer.zzYPu()));
            maxHeight = (float) Math.max(maxHeight, NodeUtil.getTop(shape) + SizeFUtil.getHeight(renderer.zzYPu()));
        }

        return SizeFUtil.pack(maxWidth, maxHeight);
    }

    /** Writes all pending shapes as one group. */
    private void flushShapes() throws Exception {
        // The group position is written before its shapes, and endShapeGroup closes it. Clearing
        // afterwards lets the next group start empty.
        long groupBounds = computeBounds();

        writer.writePosition(UnitUtil.fromPoints(Float.intBitsToFloat((int)groupBounds)),
                UnitUtil.fromPoints(SizeFUtil.getHeight(groupBounds)));

        // Write all collected shapes now
        for (int i = 0; i < pendingShapes.size(); i++) {
            ShapeBase shape = pendingShapes.get(i);

            imageWriter.writeShapeContent(shape);
        }

        writer.endShapeGroup();

        pendingShapes.clear();
    }

    private void writeShape(Shape shape) throws Exception {
        // A shape cannot continue a list, so any open list is closed first.
        paragraphHandler.closeList(); // the shape cannot continue a list
        writer.writeShape(shape);
    }

    private ContentWriter writer;

    private ShapeImageWriter imageWriter;

    // Used to close the list before writing a shape
    private ParagraphHandler2 paragraphHandler;

    // Shapes collected to be written together, in document order.
    private ArrayList<ShapeBase> pendingShapes;
}

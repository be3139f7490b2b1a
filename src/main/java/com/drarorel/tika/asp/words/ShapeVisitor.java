/*
 * Decides how each shape reaches the node visitor. Embedded OLE controls go out as drawing
 * objects. Chains of no-wrap shapes that lead to a page break or a section end are collected and
 * then written together, after a size equal to their combined bounds. Other visible top-level
 * shapes are written inline through visitShape, after the open list run is closed, when they flow
 * with text. Otherwise they go through the image writer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PackedPoint;

import java.util.ArrayList;

final class ShapeVisitor
{
	ShapeVisitor(NodeVisitor shapeSink, ShapeImageWriter imageHandler, AbstractParagraphHandler paragraphHandler)
	{
		this.shapeSink = shapeSink;
		this.imageHandler = imageHandler;
		this.paragraphHandler = paragraphHandler;
		pendingShapes = new ArrayList<>();
	}

	static boolean isWrapNone(ShapeBase shape)
	{
		// Wrap type 3 is treated as no wrap by every check here.
		return (shape.getWrapType() == 3);
	}

	final int visitShape(ShapeBase shape) throws Exception
	{
		// Only type-201 shapes are checked for an OLE control, and all others get null.
		OleControl control = shape.isType201() ? shape.getLayoutDelegate().getOleFormat().getOleControl() : null;
		if (control != null && control.isEmbeddedObject())
		{
			OleObjectEmbedding embedding = (OleObjectEmbedding) control;
			shapeSink.visitDrawingObject(embedding);
		}
		else if (isFollowedByBreak(shape))
		{
			// Hidden or nested shapes in such a chain are not collected, but they can still
			// trigger the flush.
			if (isVisibleTopLevel(shape))
				NodeUtils.add(pendingShapes, shape);
			// The group is flushed only at a shape directly before the break or at the section
			// end. Earlier shapes in the chain stay pending.
			if (isFollowedByPageBreak(shape) || isAtSectionEnd(shape))
				renderGroup();
		}
		else if (isVisibleTopLevel(shape))
			if (shape.getFlowWithText())
				renderShape(NodeUtils.castTo(shape, Shape.class));
			else
				imageHandler.writeShape(shape);
		// Always returns 1.
		return 1;
	}

	static boolean isVisibleTopLevel(ShapeBase shape)
	{
		return (shape.isTopLevel() && !shape.getLayoutDelegate().getHidden() && !shape.getFont().getHidden());
	}

	static boolean isFreeFloating(ShapeBase shape)
	{
		shape.getWrapType();
		return (shape.getRelativeHorizontalPosition() != 3 && !isFollowedByBreak(shape));
	}

	/**
	 * Walks forward through consecutive no-wrap shape siblings, skipping bookmark nodes. It
	 * returns true as soon as one is followed by a page break or sits at a section end. For
	 * example, shape, bookmark start, shape, then a page-break run gives true. The walk stops at
	 * the first node that is not a no-wrap shape.
	 */
	private static boolean isFollowedByBreak(ShapeBase shape)
	{
		ShapeBase currentShape = shape;
		while (currentShape != null && isWrapNone(currentShape))
		{
			if (isFollowedByPageBreak(currentShape) || isAtSectionEnd(currentShape))
				return true;
			// Skip bookmark start and end nodes.
			Node nextNode = currentShape.getNextSibling();
			while (nextNode != null && (nextNode.getNodeType() == NodeType.BOOKMARK_START || nextNode.getNodeType() == NodeType.BOOKMARK_END))
				nextNode = nextNode.getNextSibling();
			currentShape = NodeUtils.castTo(nextNode, ShapeBase.class);
		}
		return false;
	}

	private static boolean isFollowedByPageBreak(ShapeBase shape)
	{
		Node nextNode = shape.getNextSibling();
		while (nextNode != null && (nextNode.getNodeType() == NodeType.BOOKMARK_START || nextNode.getNodeType() == NodeType.BOOKMARK_END))
			nextNode = nextNode.getNextSibling();
		// Only a Run counts, and only when its text begins with the page-break control character.
		return (nextNode instanceof Run && NodeUtils.castTo(nextNode, Run.class).getText().startsWith(ControlChar.PAGE_BREAK));
	}

	private static boolean hasNextPageSection(Section section)
	{
		// A last section has no following section that could start a new page.
		if (section.isLastChild())
			return false;
		Section nextSection = (Section) section.getNextSibling();
		return (nextSection.getPageSetup().getSectionStart() == SectionStart.NEW_PAGE || nextSection.getPageSetup().getSectionStart() == SectionStart.EVEN_PAGE || nextSection.getPageSetup().getSectionStart() == SectionStart.ODD_PAGE);
	}

	/**
	 * True only when the next section starts on a new, even or odd page, and the shape ends its
	 * section. That holds if only bookmarks follow it, or if it is the paragraph's last non-markup
	 * node and the paragraph's next sibling has nothing after it in pre-order.
	 */
	private static boolean isAtSectionEnd(ShapeBase shape)
	{
		Section currentSection = (Section) shape.getAncestor(NodeType.SECTION);
		if (!hasNextPageSection(currentSection))
			return false;
		Node node = shape.nextPreOrder(currentSection);
		while (node != null && (node.getNodeType() == NodeType.BOOKMARK_START || node.getNodeType() == NodeType.BOOKMARK_END))
			node = node.nextPreOrder(currentSection);
		if (node == null)
			return true;
		CompositeNode nextSectionBody = NodeUtils.castTo(shape.getAncestor(NodeType.PARAGRAPH).getNextNonMarkupSibling(), CompositeNode.class);
		if (nextSectionBody == null)
			return false;
		if (shape.getNextNonMarkupSibling() == null && nextSectionBody.nextPreOrder(currentSection) == null)
			return true;
		return false;
	}

	/**
	 * Each dimension is the largest left or top plus the layout size across pending shapes. For
	 * example, lefts 10 and 40 with widths 50 and 30 give a width of 70. The low 32 bits of the
	 * packed value hold the width's float bits.
	 */
	private long computeBounds() throws Exception
	{
		float width = 0.0F, height = 0.0F;
		for (int i = 0; i < pendingShapes.size(); i++)
		{
			ShapeBase shape = pendingShapes.get(i);
			ShapeRenderer shapeRenderer = shape.getShapeRenderer();
			width = (float) Math.max(width, shape.getLeft() + Float.intBitsToFloat((int) shapeRenderer.getLayoutSize()));
			height = (float) Math.max(height, shape.getTop() + PackedPoint.getY(shapeRenderer.getLayoutSize()));
		}
		return PackedPoint.pack(width, height);
	}

	private void renderGroup() throws Exception
	{
		long offset = computeBounds();
		// The size goes out before the shapes and the layout start after them. Clearing the list
		// then lets the next group start empty.
		shapeSink.visitSize((double) (Float.intBitsToFloat((int) offset)), (double) (PackedPoint.getY(offset)));
		for (int i = 0; i < pendingShapes.size(); i++)
		{
			ShapeBase shape = pendingShapes.get(i);
			imageHandler.writeShape(shape);
		}
		shapeSink.visitLayoutStart();
		pendingShapes.clear();
	}

	private void renderShape(Shape shape) throws Exception
	{
		// The list run is closed first, so an inline shape is not written inside a list.
		paragraphHandler.endListRun();
		shapeSink.visitShape(shape);
	}

	private NodeVisitor shapeSink;

	private ShapeImageWriter imageHandler;

	private AbstractParagraphHandler paragraphHandler;

	private ArrayList<ShapeBase> pendingShapes;
}

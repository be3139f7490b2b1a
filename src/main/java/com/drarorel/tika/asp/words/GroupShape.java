package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Contains and controls the size and position of shapes.
 * 
 * A GroupShape collects and displays one or more child shapes.
 * 
 * 一个组形状集合和显示一个或多个子形状。
 * 
 * @see Shape
 */
public class GroupShape extends ShapeBase {
	/**
	 * Initializes a new descendant of the GroupShape class with markup
	 * language 1.
	 * 
	 * @param doc The owner document.
	 */
	public GroupShape(DocumentBase doc) {
		// The public constructor always uses markup language 1. Such a group accepts any group or
		// shape node of the same language, and shape kinds are never checked.
		this(doc, (byte) 1);
	}

	/**
	 * Initializes a new descendant of the GroupShape class.
	 * 
	 * @param doc The owner document.
	 * @param markupLanguage The markup language of the shape.
	 */
	GroupShape(DocumentBase doc, byte markupLanguage) {
		super(doc, markupLanguage);
		// Every new group gets shape index -1, whatever its markup language.
		setShapeIndex(-1);
	}

	/**
	 * Accepts a visitor. Calls DocumentVisitor.visitGroupShapeStart, then calls
	 * DocumentVisitor.visitGroupShapeEnd on the visitor.
	 * 
	 * @param visitor The visitor.
	 * @return True if visiting was not canceled.
	 * @throws Exception
	 * @see DocumentVisitor#visitGroupShapeStart(GroupShape)
	 * @see DocumentVisitor#visitGroupShapeEnd(GroupShape)
	 */
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception {
		return acceptCore(visitor);
	}

	@Override
	final int visitStart(DocumentVisitor visitor) throws Exception {
		return visitor.visitGroupShapeStart(this);
	}

	@Override
	final int visitEnd(DocumentVisitor visitor) throws Exception {
		return visitor.visitGroupShapeEnd(this);
	}

	/**
	 * Checks whether the node may be inserted as a child of this group.
	 * 
	 * Only shapes with the same markup language as the group are accepted; a
	 * different markup language throws an exception.
	 *
	 * @param node The node to check.
	 * @return True if the node may be a child of this group.
	 */
	@Override
	final boolean isValidChild(Node node) {
		ShapeBase shape;
		int currentShapeType;
		int newShapeType;

		// A node that is not a shape is rejected with false. Only a shape of another markup
		// language throws.
		if ((shape = NodeUtils.safeCast(node, ShapeBase.class)) == null)
			return false;

		// This runs before any kind test, so a language mismatch throws even when the kinds would
		// otherwise be allowed.
		if (getMarkupLanguage() != shape.getMarkupLanguage())
			throw new IllegalArgumentException("Cannot insert a Shape into a GroupShape with a different markup language");

		if (getMarkupLanguage() == 1)
			return isGroupOrShapeNode(node);

		// From here on the markup language is not 1, and the answer depends on the shape kinds of
		// both the group and the new child.
		currentShapeType = getShapeData().getShapeKind();
		newShapeType = shape.getShapeData().getShapeKind();

		// Neither shape is of kind 12: any shape or group shape may be added.
		if (currentShapeType != 12 && newShapeType != 12)
			return isGroupOrShapeNode(node);

		// A child of kind 12 is accepted only by a group whose own kind is 9, 3, 5, 6 or 13.
		if (newShapeType == 12) {
			switch (currentShapeType) {
				case 9:
				case 3:
				case 5:
				case 6:
				case 13:
					return true;
				default:
					return false;
			}
		}

		// Reached only when the group is kind 12 and the child is not. The child must then be kind
		// 6, 13 or 7, and its node type is not checked.
		switch (newShapeType) {
			case 6:
			case 13:
			case 7:
				return true;
			default:
				return false;
		}
	}

	private static boolean isGroupOrShapeNode(Node node) {
		switch (node.getNodeType()) {
			// Group shape and shape node types.
			case NodeType.GROUP_SHAPE:
			case NodeType.SHAPE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns the node type of a group shape, always 17.
	 *
	 * 返回节点类型，始终是 17。
	 */
	@Override
	public int getNodeType() {
		return NodeType.GROUP_SHAPE;
	}

	/**
	 * Unboxes attribute 1280, so a null value throws NullPointerException.
	 */
	final int getShapeFlags() {
		return (Integer)fetchShapeAttr(1280);
	}

	final void resetShapeFlags(int value) {
		setShapeAttr(1280, 0);
	}

	@Override
	final boolean isAutoSized() {
		// Only an inline group whose markup language is not 1 counts as auto-sized. A group that
		// is not inline never does.
		return isInline() ? getMarkupLanguage() != 1 : false;
	}
}

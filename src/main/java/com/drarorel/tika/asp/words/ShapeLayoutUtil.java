/*
 * Decides whether a document node is a floating shape: the node is cast to ShapeBase and checked
 * with isInline.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout questions about the node a drawing was made from.
 */
final class ShapeLayoutUtil
{
	private ShapeLayoutUtil()
	{
	}

	/**
	 * True for a shape that floats (is not inline with the text); any other node, an equation for
	 * one, sits in its line.
	 */
	static boolean isFloating(Node node)
	{
		ShapeBase shape = NodeUtils.safeCast(node, ShapeBase.class);
		// A node that does not cast to ShapeBase counts as not floating.
		return shape != null && !shape.isInline();
	}
}

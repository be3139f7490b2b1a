package com.drarorel.tika.asp.words;

/**
 * Copies the width and height of the first shape among the given nodes to the
 * first shape of a range.
 */
final class ShapeSizeCopier implements FieldFormatApplier
{
	ShapeSizeCopier(Iterable<Node> nodes)
	{
		nodeNames = nodes;
	}

	/**
	 * Applies the changes to a CursorRange.
	 */
	@Override
	public final void apply(CursorRange range)
	{
		// Only the first shape in each sequence is used, and nothing changes if either sequence
		// has none.
		Shape nodes = findShapeNode(nodeNames);
		Shape target = findShapeNode(range);

		if (nodes != null && target != null)
		{
			target.setWidthPoints(nodes.getWidth());
			target.setHeightPoints(nodes.getHeight());
		}
	}

	private static Shape findShapeNode(Iterable<Node> nodes)
	{
		for (Node name : nodes)
		{
			Node current = name;
			// Node type 18 is a shape.
			if (current.getNodeType() == NodeType.SHAPE)
			{
				return (Shape) current;
			}
		}

		return null;
	}

	private Iterable<Node> nodeNames;
}

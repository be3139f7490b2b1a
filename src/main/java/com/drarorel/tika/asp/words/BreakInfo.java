package com.drarorel.tika.asp.words;

/// <summary>
/// Holds a break position and whether it lies at or after a given position
/// </summary>
final class BreakInfo
{
	public BreakInfo(SpanEntity node, int index, boolean last,
			NodePosition pos2) throws Exception
	{
		position = new NodePosition(node, index);
		isLast = last;

		atOrAfterPos2 = isAtOrAfter(node, index, pos2);
	}

	final NodePosition getPosition()
	{
		return position;
	}

	final boolean getLast()
	{
		return isLast;
	}

	final boolean getAtOrAfter()
	{
		return atOrAfterPos2;
	}

	/**
	 * True when pos2 is on a node before node, or is on the same node at or before index.
	 * A null pos2 gives false.
	 */
	private static boolean isAtOrAfter(SpanEntity node, int index, NodePosition pos2)
	{
		if (pos2 != null
				&& (FieldMatcher.precedes(pos2
						.getNode(), node) || (pos2.getNode() == node && pos2.getIndex() <= index)))
			return true;

		return false;
	}

	private boolean isLast;
	private boolean atOrAfterPos2;
	private NodePosition position;
}

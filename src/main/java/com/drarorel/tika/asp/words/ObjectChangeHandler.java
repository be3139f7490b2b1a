/*
 * Handles one matched pair of nodes at a time: a pair whose texts differ is passed to
 * NodeUtils.markReplaced together with the comparison context.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Compares the pairs of embedded objects the document comparison matched: an object whose text
 * differs from its counterpart's is marked as replaced by it.
 */
final class ObjectChangeHandler extends NodePairQueue
{
	/** The comparison the changes are recorded in. */
	private CompareContext owner;

	ObjectChangeHandler(CompareContext owner)
	{
		this.owner = owner;
	}

	@Override
	protected final void processPair(Node startNode, Node finishNode) throws Exception
	{
		TextEscaper.checkName(MessageFormatter.format("\n{{Object}} '{0}' -> '{1}'", startNode, finishNode));

		// Equal text counts as unchanged, so objects that differ only in formatting get no change.
		if (!MessageFormatter.areEqual(startNode.getText(), finishNode.getText()))
		{
			// The start node goes first and the finish node second, with owner as the context the
			// change is recorded in.
			NodeUtils.markReplaced(startNode, finishNode, this.owner);
		}
	}
}

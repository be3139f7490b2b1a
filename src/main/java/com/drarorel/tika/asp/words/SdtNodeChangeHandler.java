/*
 * Handles one matched pair of old and new structured document tags during a comparison. Pairs that
 * differ in type or level are marked as replaced. When the texts differ, level-1 pairs are also
 * replaced and other levels are diffed by NodeTextDiffer. When the texts are equal, a plain-text
 * tag has the run formatting cleared in the old tree.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class SdtNodeChangeHandler extends NodePairQueue
{
	SdtNodeChangeHandler(CompareContext context)
	{
		owner = context;
	}

	@Override
	protected final void processPair(Node oldNode, Node newNode) throws Exception
	{
		TextEscaper.checkName(MessageFormatter.format("{{Sdt}} '{0}' -> '{1}'", oldNode, newNode));

		StructuredDocumentTag oldSdt = (StructuredDocumentTag) oldNode;
		StructuredDocumentTag newSdt = (StructuredDocumentTag) newNode;

		if (!sameSdtKind(oldSdt, newSdt))
		{
			NodeUtils.markReplaced(oldSdt, newSdt, owner);
			return;
		}

		ComparisonTextIndex oldTextCollector = new ComparisonTextIndex(oldSdt, owner);
		ComparisonTextIndex newTextCollector = new ComparisonTextIndex(newSdt, owner);

		// Both the comparison text index and the tag's own text must match for the pair to count
		// as unchanged.
		if (!MessageFormatter.areEqual(oldTextCollector.getText(), newTextCollector.getText()) || !MessageFormatter.areEqual(oldSdt.getText(), newSdt.getText()))
		{
			if (oldSdt.getLevel() == 1)
				NodeUtils.markReplaced(oldSdt, newSdt, owner);
			else
				NodeTextDiffer.compareNodes(oldSdt, newSdt, owner);
		} else if (oldSdt.getSdtType() == SdtType.PLAIN_TEXT)
		{
			// Clear the run formatting inside this kind of sdt.
			for (Run run : (Iterable<Run>) oldSdt.getChildNodes(NodeType.RUN, true))
				run.getRunProperties().clear();
		}
	}

	private static boolean sameSdtKind(StructuredDocumentTag oldSdt, StructuredDocumentTag newSdt)
	{
		if (oldSdt.getSdtType() != newSdt.getSdtType())
			return false;

		if (oldSdt.getLevel() != newSdt.getLevel())
			return false;

		return true;
	}

	private CompareContext owner;
}

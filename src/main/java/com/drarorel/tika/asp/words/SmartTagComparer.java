/*
 * Handles node pairs queued by NodePairQueue. When both nodes are smart tags with equal element,
 * URI and property list, NodeTextDiffer compares their contents. Otherwise NodeUtils records the
 * second tag as replacing the first. Pairs that are not both smart tags are dropped after the name
 * check.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil;

final class SmartTagComparer extends NodePairQueue
{
	private CompareContext writer;

	SmartTagComparer(CompareContext writer)
	{
		this.writer = writer;
	}

	@Override
	protected final void processPair(Node pair1, Node pair2) throws Exception
	{
		// The label is built and checked before the type test, so this runs for every pair, smart
		// tag or not.
		String contents = MessageFormatter.format("{{SmartTag}} '{0}' -> '{1}'", pair1, pair2);

		TextEscaper.checkName(contents);

		// 27 is the smart tag node type
		if ((pair1.getNodeType() != NodeType.SMART_TAG) || (pair2.getNodeType() != NodeType.SMART_TAG))
			return;

		SmartTag tag1 = (SmartTag) pair1;
		SmartTag tag2 = (SmartTag) pair2;

		if (SameTag(tag1, tag2))
		{
			NodeTextDiffer.compareNodes(tag1, tag2, writer);
		}
		else
		{
			NodeUtils.markReplaced(tag1, tag2, writer);
		}
	}

	private static boolean SameTag(SmartTag tag1, SmartTag tag2)
	{
		if (!MessageFormatter.areEqual(tag1.getElement(), tag2.getElement()))
			return false;

		if (!MessageFormatter.areEqual(tag1.getUri(), tag2.getUri()))
			return false;

		// Matching counts let the loop index tag2's list with the same i without running past its
		// end.
		if (tag1.getProperties().getCount() != tag2.getProperties().getCount())
			return false;

		// Properties are matched by position, so the same properties in a different order make the
		// tags count as different.
		for (int i = 0; i < tag1.getProperties().getCount(); i++)
		{
			CustomXmlProperty prop1 = tag1.getProperties().get(i);
			CustomXmlProperty prop2 = tag2.getProperties().get(i);

			if (!MessageFormatter.areEqual(prop1.getName(), prop2.getName()))
				return false;

			if (!MessageFormatter.areEqual(prop1.getUri(), prop2.getUri()))
				return false;

			if (!MessageFormatter.areEqual(prop1.getValue(), prop2.getValue()))
				return false;
		}

		return true;
	}
}

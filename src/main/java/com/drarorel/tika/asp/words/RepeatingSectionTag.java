package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/**
 * Properties of a repeating-section tag. The static helpers make the item count and the xpath
 * indexes agree with the tag's XML mapping.
 */
final class RepeatingSectionTag extends StructuredTagBase
{
	@Override
	final int getType()
	{
		return 14;
	}

	final String getXmlNamespace()
	{
		return xmlNamespace;
	}

	final void setXmlNamespace(String value)
	{
		xmlNamespace = value;
	}

	final boolean isLocked()
	{
		return locked;
	}

	final void setLocked(boolean value)
	{
		locked = value;
	}

	private String xmlNamespace;
	private boolean locked;
	
	/**
	 * Returns true when there is no mapping and false when the mapping has no xpath. Items are
	 * trimmed or cloned before renumbering, because the indexes follow the final item order.
	 */
	static boolean applyXmlMapping(StructuredDocumentTag sdt) throws Exception 
	{
		if (sdt.getXmlMapping().isEmpty())
			return true;

		if (!StringUtil2.isNotEmpty(sdt.getXmlMapping().getXPath()))
			return false;

		promoteRepeats(sdt);

		return collectChildren(sdt, new XPathIndexState(sdt.getXmlMapping().getXPath()));
	}

	/**
	 * Only direct children are indexed. Each bibliography-type child takes the next index; other
	 * children lose their mapped node.
	 */
	private static boolean collectChildren(StructuredDocumentTag sdt, XPathIndexState state) throws Exception
	{
		RepeatingSectionTag properties = (RepeatingSectionTag) sdt.getProperties();

		// Make sure we only collect the children of this repeating section once.
		if (state.getVisited().contains(properties))
			return true;

		// Load the direct children in order to determine the
		// index for the xpath binding.
		NodeCollection nodes = sdt.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, false);

		for (StructuredDocumentTag e : (Iterable<StructuredDocumentTag>) nodes)
		{
			if (e.isBibliographyType())
			{
				processLevel(e, state);
			} else
			{
				e.getXmlMapping().setMappedNode(null);
			}
		}

		// mark that we've done this one
		state.getVisited().add(properties);
		
		return true;
	}

	/**
	 * Levels 2 and 3 have their descendants renumbered, level 4 only uses up an index, and any
	 * other level throws.
	 */
	private static void processLevel(StructuredDocumentTag sdt, XPathIndexState state) throws Exception
	{
		switch (sdt.getLevel())
		{
			case 2:
			case 3: 
				renumberChildren(sdt, state);
				break;
			case 4: 
				break;
			default: 
				throw new IllegalStateException("Unexpected SDT level.");
		}

		// The index advances after renumbering, so the Nth item's descendants get [N].
		state.setIndex(state.getIndex2() + 1);
	}

	// Removes surplus entries and clones the last kept entry up to the expected count
	private static void promoteRepeats(StructuredDocumentTag repeatingSection) throws Exception
	{
		int index = 0;
		
		NodeCollection sections = repeatingSection.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, false);

		// how many entries do we expect to have
		int expected = repeatingSection.getXmlMapping().isEmpty() ? -1 : repeatingSection.getXmlMapping().countNodes();
		// With no mapping, expected is -1, so no item passes index < expected and every
		// bibliography-type item is removed. Zero matched nodes leaves the section unchanged. For
		// example, expected 3 with two filled items keeps both and clones the second once.
		if(expected == 0)
			return;

		ArrayList<StructuredDocumentTag> madeEmpty = new ArrayList<StructuredDocumentTag>();
		StructuredDocumentTag newEntry = null;

		for (int i = 0; i < sections.getCount(); i++)
		{
			StructuredDocumentTag repeatingSectionItem = (StructuredDocumentTag) sections.get(i);

			// Move misplaced nested entries out of this item.
			NodeCollection fields = repeatingSectionItem.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, false);
			for (int j = 0; j < fields.getCount(); j++)
			{
				StructuredDocumentTag field = (StructuredDocumentTag) fields.get(j);

				if (repeatingSectionItem.isBibliographyType() && field.isGroupType())
				{
					moveBeforeParent(field, repeatingSection);
				}
			}

			if (repeatingSectionItem.isBibliographyType())
			{
				// Empty items and filled items past the expected count are dropped. With expected
				// 2 and four filled items, the first two are kept.
				if (repeatingSectionItem.hasChildNodes() && index < expected)
				{
					newEntry = repeatingSectionItem;
					index++;
				} else
				{
					// Each item is listed at most once, so it is removed only once.
					if (!madeEmpty.contains(repeatingSectionItem))
					{
						NodeUtils.add(madeEmpty, repeatingSectionItem);
					}
				}
			}
		}

		// Remove all the entries that should not be kept
		for (StructuredDocumentTag element : madeEmpty)
		{
			StructuredDocumentTag node1 = element;
			node1.remove();
		}

		if (newEntry == null)
			return;

		// Copy the last kept entry
		while (index < expected)
		{
			// Every clone goes directly after the last kept item, ahead of earlier clones.
			repeatingSection.insertAfter((StructuredDocumentTag) newEntry.deepClone(true), newEntry);
			index++;
		}
	}

	// Moves element before its parent
	private static void moveBeforeParent(StructuredDocumentTag child, StructuredDocumentTag parent) throws Exception
	{
		// The child moves only when both tags are mapped, the child holds fewer items than its
		// matched count, and the parent does not hold exactly one item.
		if (child.getXmlMapping().isEmpty() || parent.getXmlMapping().isEmpty())
			return;

		int count = child.getXmlMapping().countNodes();
		// count the items inside the child
		int items = countBoundChildren(child);

		// if the structure is correct don't change it.
		if (count == 0 || items >= count)
			return;

		if (countBoundChildren(parent) == 1)
			return;

		// The child's parent node is the reference, so it must be a direct child of parent.
		parent.insertBefore(child, child.getParentNode());
	}

	// Counts only the items
	private static int countBoundChildren(StructuredDocumentTag sdt)
	{
		int count = 0;

		NodeCollection nodes = sdt.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, false);

		for (StructuredDocumentTag e : (Iterable<StructuredDocumentTag>) nodes)
		{
			StructuredDocumentTag item = e;

			if (item.isBibliographyType())
			{
				count++;
			}
		}

		return count;
	}

	// Goes through the whole tree and assigns the correct xpaths.
	private static void renumberChildren(StructuredDocumentTag parent, XPathIndexState state) throws Exception
	{
		NodeCollection nodes = parent.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, true);

		for (StructuredDocumentTag e : (Iterable<StructuredDocumentTag>) nodes)
		{
			StructuredDocumentTag item = e;
			applyIndexToChild(parent, item, state);
		}
	}

	private static void applyIndexToChild(StructuredDocumentTag parent, StructuredDocumentTag child, XPathIndexState state) throws Exception
	{
		String basePath = state.getBasePath();

		// Matches the escaped base path followed by [digits]; group 1 holds the digits. For
		// example, base /a/b with xpath /a/b[1]/c and index 3 gives /a/b[3]/c.
		String expression = RegexPattern.escape(basePath) + "\\[(\\d+)\\].*";
		RegexPattern regex = new RegexPattern(expression, 66);

		if (child.getXmlMapping().isEmpty())
			return;

		if (!StringUtil2.isNotEmpty(child.getXmlMapping().getXPath()))
			return;

		String xpath = child.getXmlMapping().getXPath();
		String index = Integer.toString(state.getIndex2() + 1);
	
		RegexMatcher match;
		
		//判断当前xmlmapping是否包含[i]结构,
		if ((match = regex.match(xpath)).isFound())
		{
			// change new entry index		
			child.getXmlMapping().setXPath(rewriteIndex(match, index));
			parent.getXmlMapping().setMappedNode(null);
			return;
		}

		// this should be the new entry, set it to be the index + 1
		// ensure that it is not a partial match
		if (xpath.length() >= basePath.length() && MessageFormatter.areEqual(xpath.substring(0, 0 + basePath.length()), basePath) && (xpath.length() == basePath.length() || xpath.charAt(basePath.length()) == '/'))
		{
			// match of the first part, add the index
			child.getXmlMapping().setXPath(MessageFormatter.insert(xpath, basePath.length(), "[" + index + "]"));
			parent.getXmlMapping().setMappedNode(null);
		}
	}

	private static String rewriteIndex(RegexMatcher match, String index)
	{
		String value = match.getValue();
		String xpath = MessageFormatter.remove(value, match.getGroups().getGroup(1).getIndex(), match.getGroups().getGroup(1).getLength());
		xpath = MessageFormatter.insert(xpath, match.getGroups().getGroup(1).getIndex(), index);
		return xpath;
	}

	/**
	 * Shared through one applyXmlMapping call: the sections already done, the running zero-based
	 * item index and the section's xpath.
	 */
	final static class XPathIndexState
	{
		private com.drarorel.tika.asp.words.internal.ObjectSet<RepeatingSectionTag> visited = new com.drarorel.tika.asp.words.internal.ObjectSet<RepeatingSectionTag>();

		final com.drarorel.tika.asp.words.internal.ObjectSet<RepeatingSectionTag> getVisited()
		{
			return visited;
		}

		XPathIndexState(String basePath)
		{
			this.basePath = basePath;
		}

		final int getIndex2()
		{
			return index;
		}

		final void setIndex(int value)
		{
			index = value;
		}

		final String getBasePath()
		{
			return basePath;
		}

		private int index;
		private String basePath;
	}
}

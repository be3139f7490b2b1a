package tika.words;

import java.util.ArrayList;

/// <summary>
/// Re-inserts named bookmarks that were found in the result of a TOC field.
/// </summary>
final class FieldResultInserter
{
	void addName(String name)
	{
		tika.words.internal.CollectionUtil.add(names, name);
	}

	/// <summary>
	/// Collects the bookmark nodes with the added names from the result of a TOC field.
	/// </summary>
	/// <param name="field">The field.</param>
	final void setupField(Field field)
	{
		// entries is reset first, so a non-TOC field inserts nothing and earlier results are never
		// reused.
		entries = null;

		if (field.getType() != FieldType.FIELD_TOC)
		{
			return;
		}

		// Find all named bookmarks within the field result.
		entries = ParagraphIndexCollector.collect(new FieldRange(field.getSeparator(), field.getEnd()), names);
	}

	/// <summary>
	/// Inserts all collected entries into the field.
	/// </summary>
	/// <param name="field">The field.</param>
	final void insertEntries(Field field) throws Exception
	{
		if (entries == null || entries.length == 0)
		{
			return;
		}

		// The result is marked invalid because nodes are being added to it.
		field.setResultValid(false);
		Paragraph fieldParagraph = (Paragraph)field.getSeparator().getAncestor(NodeType.PARAGRAPH);
		// Entries are inserted in reverse order. Each entry for the field paragraph goes right
		// after the separator, so reversing keeps the original order.
		for (int i = entries.length - 1;i >= 0;i--)
		{
			NodeLevel ep = entries[i];
			Paragraph pp = ancestorAtLevel(fieldParagraph, ep.getLevel());
			Node node = ep.getNode();
			pp.insertAfter(node, pp == fieldParagraph ? field.getSeparator() : null);
			tika.words.internal.CollectionUtil.add(insertedNodes, node);
		}
	}

	/// <summary>
	/// Removes all inserted nodes.
	/// </summary>
	final void removeInserted()
	{
		for (Node node : insertedNodes)
		{
			// Nodes already detached are skipped.
			if (node.getParentNode() != null)
			{
				node.remove();
			}
		}
	}

	private static Paragraph ancestorAtLevel(Paragraph paragraph, int level)
	{
		Paragraph parent = paragraph;
		int i = 0;
		// Walks forward level paragraphs from the field paragraph, stopping early at the last
		// sibling. For example, level 2 gives the second paragraph after it.
		while (i < level && parent.getNextSiblingSkippingMarkers() != null)
		{
			parent = (Paragraph)parent.getNextSiblingSkippingMarkers();
			i++;
		}
		return parent;
	}

	/// <summary>
	/// Collects the named bookmark nodes in a field range and the paragraph level of each.
	/// </summary>
	static final class ParagraphIndexCollector extends NodeCollector2
	{
		/// <summary>
		/// Collects the nodes whose names are in the given list, each with its paragraph level.
		/// </summary>
		/// <param name="range">The range to search.</param>
		/// <param name="items">The names to look for.</param>
		static NodeLevel[] collect(FieldRange range, ArrayList<String> items)
		{
			ParagraphIndexCollector instance = new ParagraphIndexCollector(range, items);
			ArrayList<Node> resultNodes = instance.collectAll();
			NodeLevel[] eps = new NodeLevel[resultNodes.size()];
			for (int i = 0;i < eps.length;i++)
			{
				Node nn = resultNodes.get(i);
				// levels gets one value per accepted node, in acceptance order. Pairing by index
				// relies on collectAll returning nodes in that same order.
				int lv = instance.levels.get(i);
				eps[i] = new NodeLevel(nn, lv);
			}

			return eps;
		}

		private ParagraphIndexCollector(FieldRange range, ArrayList<String> items)
		{
			// Collect bookmark starts and ends.
			super(range, new int[]
				{
					NodeType.BOOKMARK_START, NodeType.BOOKMARK_END
				});
			names = items;
			rootParagraph = (Paragraph)range.getStart().getNode().getAncestor(NodeType.PARAGRAPH);
		}

		/// <summary>
		/// Accepts a node whose name is in the list and records how many paragraphs it lies after the root paragraph.
		/// </summary>
		@Override
		protected final boolean accept2()
		{
			Named nn = (Named)getCurrentNode();
			if (names.indexOf(nn.getName()) == -1)
			{
				return false;
			}

			Paragraph paragraph = (Paragraph)getCurrentNode().getAncestor(NodeType.PARAGRAPH);
			int level = 0;
			// The level is the number of paragraphs between the node's paragraph and the root
			// paragraph. A bookmark two paragraphs after the separator's paragraph gets level 2;
			// in the separator's own paragraph it gets 0.
			while (paragraph != rootParagraph)
			{
				paragraph = (Paragraph)paragraph.getPreviousSiblingSkippingMarkers();
				level++;
			}
			tika.words.internal.CollectionUtil.add(levels, level);
			return true;
		}

		private Paragraph rootParagraph;
		private ArrayList<String> names;
		private ArrayList<Integer> levels = new ArrayList<Integer>();
	}

	/// <summary>
	/// A collected node and its paragraph level.
	/// </summary>
	final static class NodeLevel
	{
		public NodeLevel(Node nn, int lev)
		{
			node = nn;
			level = lev;
		}

		final Node getNode()
		{
			return node;
		}

		final int getLevel()
		{
			return level;
		}

		private Node node;
		private int level;
	}

	private NodeLevel[] entries;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Node> insertedNodes = new ArrayList<Node>();
}

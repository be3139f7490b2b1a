/*
 * Finds named items of node types 9 and 10 inside the result of a type-13 field and inserts them
 * again relative to that field's separator, so they can be taken out later. collectInsertions must
 * run before applyInsertions: it replaces the insertions array and pairs each match with how many
 * paragraphs after the separator's paragraph it sits. applyInsertions places each node that many
 * non-markup paragraphs forward and records it in insertedNodes. removeInsertedNodes then walks
 * that list and detaches whatever is still attached.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FieldResultInserter
{
	final void addName(String name)
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.names, name);
	}

	final void collectInsertions(Field field)
	{
		// Cleared first, so a field of another type cannot leave insertions from an earlier field
		// for applyInsertions to apply.
		this.insertions = null;

		if (field.getType() != 13)
			return;

		this.insertions = InsertionFinder.findInsertions(new CursorRange(field.getSeparator(),
				field.getEnd()), this.names);
	}

	final void applyInsertions(Field field) throws Exception
	{
		if (this.insertions == null || this.insertions.length == 0)
			return;

		field.ensureSeparator(false);

		Paragraph sourcePara = (Paragraph) field.getSeparator().getAncestor(NodeType.PARAGRAPH);
		// Walks backwards: in the separator's own paragraph each node goes right after the
		// separator, so inserting the last one first leaves the earlier ones ahead of it, in
		// collected order.
		for (int i = this.insertions.length - 1; i >= 0; i--)
		{
			Insertion insertion = this.insertions[i];

			Paragraph targetPara = ascend(sourcePara, insertion.getLevel());

			Node node = insertion.getNode();
			targetPara.insertAfter(node, (targetPara == sourcePara) ? field.getSeparator()
					: null);

			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.insertedNodes, node);
		}
	}

	final void removeInsertedNodes()
	{
		// Nodes whose parent is already null are skipped; the list itself is not cleared here.
		for (Node node : this.insertedNodes)
		{
			if (node.getParentNode() != null)
				node.remove();
		}
	}

	/**
	 * Steps forward up to levels non-markup siblings and stops at the last one reached if they run
	 * out; for example, levels 3 with only one following paragraph returns that paragraph. A
	 * sibling that is not a Paragraph fails the cast.
	 */
	private static Paragraph ascend(Paragraph paragraph, int levels)
	{
		Paragraph para = paragraph;
		int i = 0;
		while (i < levels)
		{
			if (para.getNextNonMarkupSibling() == null)
				return para;
			para = (Paragraph) para.getNextNonMarkupSibling();
			i++;
		}
		return para;
	}

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Node> insertedNodes = new ArrayList<Node>();
	private FieldResultInserter.Insertion[] insertions;

	static final class InsertionFinder extends TypedNodeCollector
	{
		static FieldResultInserter.Insertion[] findInsertions(CursorRange fieldRange,
				ArrayList<String> names)
		{
			FieldResultInserter.InsertionFinder instance = new FieldResultInserter.InsertionFinder(
					fieldRange, names);
			ArrayList<Node> tcNodes = instance.collectNodes();
			ArrayList<Integer> depths = instance.depths;

			// Index i of depths is paired with the i-th collected node, so matches() must add
			// exactly one depth for each node it accepts.
			Insertion[] insertions = new Insertion[tcNodes.size()];
			for (int i = 0; i < insertions.length; i++)
			{
				Node node = tcNodes.get(i);
				int level = depths.get(i).intValue();
				insertions[i] = new Insertion(node, level);
			}
			return insertions;
		}

		private InsertionFinder(CursorRange range, ArrayList<String> targets)
		{
			super(range, new int[]
			{ 9, 10 });
			this.targetNames = targets;

			Node start = range.getStartPosition().getNode();
			this.rootParagraph = (Paragraph) start.getAncestor(NodeType.PARAGRAPH);
		}

		@Override
		protected final boolean matches()
		{
			NamedItem node = (NamedItem) getCurrentNode();

			// Names not in the target list are rejected and record no depth.
			int index = this.targetNames.indexOf(node.getName());

			if (index == -1)
				return false;

			Paragraph para = (Paragraph) getCurrentNode().getAncestor(NodeType.PARAGRAPH);
			this.rootParagraph.getParentNode();
			para.getParentNode();

			// The level counts the non-markup paragraphs stepped back from the match's paragraph
			// to the range start's paragraph; a match two paragraphs after it gets level 2. The
			// loop assumes the root paragraph is reached going backwards.
			int level = 0;
			Paragraph p = para;

			while (p != this.rootParagraph)
			{
				p = (Paragraph) p.getPreviousNonMarkupSibling();
				level++;
			}
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.depths, (Object) Integer.valueOf(level));
			return true;
		}

		private ArrayList<String> targetNames;
		private ArrayList<Integer> depths = new ArrayList<Integer>();
		private Paragraph rootParagraph;
	}

	static final class Insertion
	{
		public Insertion(Node node, int level)
		{
			this.node = node;
			this.level = level;
		}

		final Node getNode()
		{
			return this.node;
		}

		final int getLevel()
		{
			return this.level;
		}

		private Node node;
		private int level;
	}
}

package tika.words;

import tika.words.internal.StringUtil;
import tika.words.internal.CollectionUtil;

/// <summary>
/// Inserts a style separator at the position of a document builder.
/// </summary>
final class StyleSeparatorInserter
{
	/**
	 * Does nothing outside the main text or inside an ancestor of type 18. At most two passes run,
	 * and the second runs only when the first reports complete.
	 */
	static void insertSeparator(DocumentBuilder builder) throws Exception
	{
		if (!canInsertSeparator(builder))
			return;

		StyleSeparatorInserter inserter = new StyleSeparatorInserter();
		inserter.builder = builder;

		boolean success = inserter.doInsert();

		// Run a second pass when the first one was marked complete.
		if (success)
			inserter.doInsert();
	}

	private static boolean canInsertSeparator(DocumentBuilder builder)
	{
		Paragraph paragraph = builder.getCurrentParagraph();
		CompositeNode parentCell = paragraph.getAncestor(18);

		if (paragraph.isInMainText() && parentCell == null)
			return true;
		else
		{
			// Only a warning is raised; the builder is left unchanged.
			NodeUtils.warn(builder.getDocument().getWarningCallback(), 0,
				"Insertion of style separator allowed in the main text story.", new Object[0]);
		}

		return false;
	}


	private StyleSeparatorInserter()
	{
	}

	/// <summary>
	/// Returns whether the insertion state was marked complete.
	/// </summary>
	private boolean doInsert() throws Exception
	{
		InsertionState state = findInsertionState();
		Paragraph source = state.getSourceParagraph();
		Paragraph newParagraph = state.getNewParagraph();

		// Nothing is changed when no source paragraph or target paragraph was found.
		if (source == null || newParagraph == null)
			return false;

		resetParagraphMarks(source);

		// An existing following paragraph already has a parent and is not moved. A new one is
		// placed before the separator node or after the source paragraph, whichever anchor was
		// set.
		if (newParagraph.getParentNode() == null)
		{
			if (state.getNodeBefore() != null)
				state.getParentNode().insertBefore(newParagraph, state.getNodeBefore());
			else if (state.getNodeAfter() != null)
				state.getParentNode().insertAfter(newParagraph, state.getNodeAfter());
		}

		positionCursor(state);

		return state.isComplete();
	}

	/// <summary>
	/// Sets properties 10 and 130 of the source paragraph to the empty value.
	/// </summary>
	private static void resetParagraphMarks(Paragraph source)
	{
		source.getProperties().set(10, PropertyKeys.EMPTY_VALUE);
		source.getProperties().set(130, PropertyKeys.EMPTY_VALUE);
	}

	private void positionCursor(InsertionState state) throws Exception
	{
		Paragraph newParagraph = state.getNewParagraph();
		Run newRun = newParagraph.getLastRun();

		boolean isBlank = newRun != null && StringUtil.isBlank(newRun.getText());
		boolean isSeparator = isBlank && newRun.getText().startsWith(SEPARATOR_TEXT);

		// Skip the last cell paragraph of a row.
		if (!state.isComplete() && !(newParagraph.isEndOfCell() && newParagraph.isLastInRow()))
		{
			if (!isBlank)
				newParagraph.appendChild(new Run(builder.getDocument(), SEPARATOR_TEXT));

			if (!newParagraph.getLastRun().getText().startsWith(SEPARATOR_TEXT))
				newParagraph.prependChild(new Run(builder.getDocument(), SEPARATOR_TEXT));
		}

		// Move the cursor only while it is still at the end of the source paragraph.
		if (isCursorAtBoundary(state.getSourceParagraph()))
		{
			if (!isBlank)
				moveTo(newParagraph);
			else if (isSeparator && !state.isComplete())
				moveTo(newParagraph.getLastRun());
			else
				moveTo(newParagraph.getRuns().get(1));
		}
	}

	private boolean isCursorAtBoundary(Paragraph paragraph)
	{
		// Check the cursor is still at the initial paragraph.
		if (CollectionUtil.isSame(builder.getCurrentParagraph(), paragraph))
		{
			if (isAtEndOfParagraph())
			{
				// Not at the boundary when the paragraph is the last significant one of a parent of type 28.
				CompositeNode parent = paragraph.getParentNode();
				if (parent.getNodeType() == 28)
				{
					if (parent.getLastSignificantContainer() == paragraph)
						return false;
				}

				return true;
			}
		}

		return false;
	}

	/// <summary>
	/// Locates the current paragraph.
	/// </summary>
	private InsertionState findInsertionState()
	{
		InsertionState state = new InsertionState();

		findNextParagraph(state, builder.getCurrentParagraph());
		if (state.getSourceParagraph() == null)
			return state;

		findInsertionPoint(state, state.getSourceParagraph());

		return state;
	}

	/// <summary>
	/// Locates the desired insertion point - i.e. the next style separator or section end.
	/// </summary>
	private void findInsertionPoint(InsertionState state, Node node)
	{
		while (node != null)
		{
			// Type 5 clears the complete flag; a later separator node may set it again, and the
			// last value wins.
			if (node.getNodeType() == 5)
				state.setComplete(false);

			if (isStyleSeparatorNode(node))
			{
				// A separator node completes the pass unless the source paragraph starts a
				// section.
				state.setComplete(!state.getSourceParagraph().isSectionStart());
				if (!state.isComplete())
				{
					state.setNodeBefore(node);
					// Insert a new empty paragraph before this node.
					state.setNewParagraph(new Paragraph(builder.getDocument()));
					state.setParentNode(node.getParentNode());
					return;
				}

				if (isCursorAtBoundary(state.getSourceParagraph()))
					return;
			}

			boolean isSourceParagraph = state.getSourceParagraph() == node;

			// A following paragraph becomes the new one; the source paragraph only when it ends its section.
			if (node.getNodeType() == 8
				&& (!isSourceParagraph || state.getSourceParagraph().isEndOfSection()))
			{
				if (isSourceParagraph)
				{
					state.setNewParagraph(new Paragraph(builder.getDocument()));
					state.setNodeAfter(node);
				}
				else
					state.setNewParagraph((Paragraph)node);

				state.setParentNode(node.getParentNode());
				return;
			}

			node = node.nextPreOrder(builder.getDocument());
		}
	}

	/// <summary>
	/// Locates the next paragraph which may be split.
	/// </summary>
	private void findNextParagraph(InsertionState state, Node node)
	{
		// The first paragraph lacking property 10 or 130 becomes the source. resetParagraphMarks
		// sets both, so a paragraph handled in the first pass is passed over in the second.
		while (node != null)
		{
			if (node.getNodeType() == 8)
			{
				Paragraph para = (Paragraph)node;
				boolean continuousNextSection = para.getParentSection().isContinuous();

				// No paragraph can be split at the end of a cell or at such a section end.
				if (para.isEndOfCell() || (para.isEndOfSection() && (!continuousNextSection
					|| (isStyleSeparatorNode(para.getParentNode()) && para.isLastInRow()))))
				{
					state.setSourceParagraph(null);
					return;
				}

				PropertyCollection2 paraAttrs = para.getProperties();
				if (!paraAttrs.hasProperty(10) || !paraAttrs.hasProperty(130))
				{
					state.setSourceParagraph(para);
					return;
				}
			}

			node = node.nextPreOrder(builder.getDocument());
		}
	}

	private static boolean isStyleSeparatorNode(Node node)
	{
		if (node.getNodeType() == 28 && NodeUtils.isSeparatorEligible(node))
			return true;
		else
			return false;
	}

/** Moves the document builder to the specified node. */
	private void moveTo(Node node)
	{
		builder.moveTo(node);
	}

	/// <summary>
	/// Returns true when the cursor is positioned at the very last in the document builder's current paragraph.
	/// </summary>
	private boolean isAtEndOfParagraph()
	{
		// Find out if we are at the end of a paragraph.
		Node currentNode = builder.getCurrentNode();
		// A null current node counts as the end of the paragraph.
		if (currentNode == null)
			return true;

		// Check any nodes after the current node and if they are blank runs they can
		// be ignored and we are still at the end of the paragraph.
		Node node = builder.getCurrentParagraph().getLastChild();
		while (node != null && node != currentNode)
		{
			if (!NodeUtils.isBlankRun(node))
				return false;

			node = node.getPreviousSibling();
		}

		return NodeUtils.isBlankRun(node);
	}

	private DocumentBuilder builder;
	/**
	 * A single space. Runs whose text starts with it are treated as separators.
	 */
	private static String SEPARATOR_TEXT = " ";
}

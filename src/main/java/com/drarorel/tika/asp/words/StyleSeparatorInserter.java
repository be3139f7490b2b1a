/*
 * Inserts a style separator at the builder's cursor in main text. It finds the first paragraph
 * from the cursor whose paragraph-break run lacks keys 10 or 130, marks it with both, then finds
 * or creates the paragraph that follows, puts a single-space run there and moves the cursor.
 * insertSeparatorNodes runs findInsertionPoints (start search, then end search), attaches a newly
 * created end paragraph, then calls adjustCursor; all steps read the one builder field. When the
 * first pass reports done, a second pass starts from the moved cursor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StyleSeparatorInserter
{
	private StyleSeparatorInserter()
	{
	}

	/**
	 * Warns and does nothing when the cursor is outside main text or inside a shape; the second
	 * call happens only when the first returned the done flag as true.
	 */
	static void insertSeparator(DocumentBuilder builder) throws Exception
	{
		if (!canInsertSeparator(builder))
			return;

		StyleSeparatorInserter inserter = new StyleSeparatorInserter();
		inserter.builder = builder;

		boolean paragraphRequired = inserter.insertSeparatorNodes();
		if (paragraphRequired)
			inserter.insertSeparatorNodes();
	}

	private static boolean canInsertSeparator(DocumentBuilder builder)
	{
		Paragraph para = builder.getCurrentParagraph();
		CompositeNode parent = para.getAncestor(NodeType.SHAPE);

		if (!para.isInMainText() || parent != null)
		{
			NodeUtils.warn(builder.getDocument().getWarningCallback(), 0,
				"Insertion of style separator allowed in the main text story.", new Object[0]);
			return false;
		}

		return true;
	}

	/**
	 * Returns false with no changes when either paragraph was not found. A newly created end
	 * paragraph has no parent, so it is inserted before beforeNode or after afterNode under the
	 * recorded parent; if both anchors are null it stays detached.
	 */
	private boolean insertSeparatorNodes() throws Exception
	{
		SeparatorPosition position = findInsertionPoints();
		if (position.getStartParagraph() == null || position.getEndParagraph() == null)
			return false;

		markSeparatorParagraph(position.getStartParagraph());
		if (position.getEndParagraph().getParentNode() == null)
		{
			if (position.getBeforeNode() != null)
				position.getParent().insertBefore(position.getEndParagraph(), position.getBeforeNode());
			else if (position.getAfterNode() != null)
				position.getParent().insertAfter(position.getEndParagraph(), position.getAfterNode());
		}

		adjustCursor(position);
		return position.isDone();
	}

	/**
	 * findStartParagraph skips paragraphs that already hold both keys, so a marked paragraph is
	 * not picked again on the next pass.
	 */
	private static void markSeparatorParagraph(Paragraph sp)
	{
		sp.getParagraphBreakRunProperties().set(10, BoolEx.TRUE);
		sp.getParagraphBreakRunProperties().set(130, BoolEx.TRUE);
	}

	private void adjustCursor(SeparatorPosition position) throws Exception
	{
		Paragraph para = position.getEndParagraph();
		Run run = para.getLastRun();

		// separatorExist means the end paragraph's last run has text; separatorStart means that
		// text begins with the space.
		boolean separatorExist = run != null && StringUtil2.isNotEmpty(run.getText());
		boolean separatorStart = separatorExist && run.getText().startsWith(separatorText);

		// Skipped only when done, or when the paragraph is both a cell end and framed. With no
		// text run a space run is appended; if the last run still does not start with a space, one
		// is prepended at the paragraph's start.
		if (!position.isDone() && (!para.isEndOfCell() || !para.isFramed()))
		{
			if (!separatorExist)
				para.appendChild(new Run(builder.getDocument(), separatorText));

			if (!para.getLastRun().getText().startsWith(separatorText))
				para.prependChild(new Run(builder.getDocument(), separatorText));
		}

		// The cursor moves only when it still sits at the end of the start paragraph: to the end
		// paragraph when it had no text, to its last run when that began with a space and not
		// done, otherwise to its second run.
		if (isSeparatorPosition(position.getStartParagraph()))
		{
			if (!separatorExist)
				moveTo(para);
			else if (separatorStart && !position.isDone())
				moveTo(para.getLastRun());
			else
				moveTo(para.getRuns().get(1));
		}
	}

	/**
	 * True when the cursor is in para with only blank nodes after it; when para sits in a
	 * structured document tag it also must not be the tag's last non-blank composite child.
	 */
	private boolean isSeparatorPosition(Paragraph para)
	{
		if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(builder.getCurrentParagraph(), para) && isAtEndOfParagraph())
		{
			CompositeNode parent = para.getParentNode();
			if (parent.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG)
				return true;

			return parent.getLastNonBlankCompositeChild() != para;
		}

		return false;
	}

	private SeparatorPosition findInsertionPoints()
	{
		SeparatorPosition position = new SeparatorPosition();

		findStartParagraph(position, builder.getCurrentParagraph());
		if (position.getStartParagraph() == null)
			return position;

		findEndParagraph(position, position.getStartParagraph());
		return position;
	}

    /**
     * Walks in pre-order from the start paragraph to choose or create the paragraph that receives
     * the separator.
     */
    private void findEndParagraph(SeparatorPosition position, Node node)
	{
		for (; node != null; node = node.nextPreOrder(builder.getDocument()))
		{
			// A table met on the way clears done.
			if (node.getNodeType() == NodeType.TABLE)
				position.setDone(false);

			// At a container tag, done becomes true only when the start paragraph is outside a
			// cell; inside a cell a new paragraph is queued before the tag and the search ends,
			// otherwise it ends early if the cursor is already at the separator position.
			if (isSectionNode(node))
            {
				position.setDone(!position.getStartParagraph().isInCell());
                if (!position.isDone())
                {
                    position.setBeforeNode(node);
                    position.setEndParagraph(new Paragraph(builder.getDocument()));
                    position.setParent(node.getParentNode());
                    return;
                }

                if (isSeparatorPosition(position.getStartParagraph()))
                    return;
            }

            // The first later paragraph becomes the end paragraph; the start paragraph itself
            // counts only when it ends a section, and then a new paragraph is created to go right
            // after it.
            boolean isSameParagraph = position.getStartParagraph() == node;
			if (node.getNodeType() == NodeType.PARAGRAPH && 
				(!isSameParagraph || position.getStartParagraph().isEndOfSection()))
            {
                if (isSameParagraph)
                {
                    position.setEndParagraph(new Paragraph(builder.getDocument()));
                    position.setAfterNode(node);
                }
                else
                    position.setEndParagraph((Paragraph)node);

                position.setParent(node.getParentNode());
                return;
			}
        }
    }

	/**
	 * Scans in pre-order from the cursor paragraph and stops with no start paragraph at a cell
	 * end, or at a section end that is outside the main story or is framed directly inside a
	 * container tag; otherwise the first paragraph lacking key 10 or 130 is chosen, and if none is
	 * found start stays null.
	 */
	private void findStartParagraph(SeparatorPosition position, Node node)
	{
		for (; node != null; node = node.nextPreOrder(builder.getDocument()))
		{
			if (node.getNodeType() == NodeType.PARAGRAPH)
			{
				Paragraph paragraph = (Paragraph)node;
				boolean isMainStory = paragraph.getParentStory() != null && paragraph.getParentStory().getStoryType() == StoryType.MAIN_TEXT;

				if (paragraph.isEndOfCell() ||
					(paragraph.isEndOfSection() 
						&& 
					 (!isMainStory 
						|| 
					  (isSectionNode(paragraph.getParentNode()) && paragraph.isFramed())
					 )
					)
				)
				{
					position.setStartParagraph(null);
					return;
				}

				RunAttrCollection format = paragraph.getParagraphBreakRunProperties();
                if (!format.containsKey(10) ||
                    !format.containsKey(130))
                {
                    position.setStartParagraph(paragraph);
					return;
                }
            }
        }
    }

	private static boolean isSectionNode(Node node)
	{
		if (node.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG && NodeUtils.isContainer(node))
			return true;
		return false;
	}

	private void moveTo(Node node)
	{
		builder.moveTo(node);
	}

	/**
	 * A null current node counts as the end. Otherwise it walks back from the paragraph's last
	 * child toward the current node and fails at any non-blank node; the result then depends on
	 * isBlankNode of the current node, or of null when the walk never reached it.
	 */
	private boolean isAtEndOfParagraph()
	{
		Node node = builder.getCurrentNode();
		if (node == null)
			return true;

		node = builder.getCurrentParagraph().getLastChild();
		while (node != null && node != builder.getCurrentNode())
		{
			if (!NodeUtils.isBlankNode(node))
				return false;

			node = node.getPreviousSibling();
		}

		return NodeUtils.isBlankNode(node);
	}

    private DocumentBuilder builder;
    /**
     * Used both to create separator runs and to detect existing ones by their leading text.
     */
    private static String separatorText = " ";
}

/*
 * Counts the line entries of a page layout that isCounted accepts, walking the main story and,
 * unless row-only counting is asked for, the endnote and footnote stories and the content nested
 * inside lines. count() drives the walk, countInto recurses through containers and shape stories,
 * and a RefInt carries one running total through the recursion.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

/// <summary>
/// Counts the paragraph entries of a page layout model that pass isCounted.
/// </summary>
final class ElementCounter
{
	/**
	 * countRowsOnly set to true limits count() to the main story and keeps countInto from
	 * descending into a line's own children.
	 */
	ElementCounter(DocumentLayout pageLayout, boolean countRowsOnly)
	{
		skipSubtrees = countRowsOnly;
		root = pageLayout;
	}

	private boolean skipSubtrees;
	private DocumentLayout root;

	// / <summary>
	// / Counts the entries of the main story and, unless skipped, of the
	// / footer and header stories.
	// / </summary>
	// / <returns>Total number of counted entries.</returns>
	final int count() throws Exception
	{
		int total = 0;
		ParagraphEntity children = (ParagraphEntity) root.getMainStory()
				.getFirstChild();
		// Each top-level paragraph is counted into a RefInt seeded with the running total, and the
		// updated value is read back, so the sum carries from one paragraph to the next.
		while (children != null)
		{
			RefInt refVal = new RefInt(total);
			countInto(children, refVal);
			total = refVal.get();

			children = (ParagraphEntity) children
					.getNext();
		}

		if (!skipSubtrees)
		{
			DocumentPart childCursor = root.getEndnoteStory()
					.getFirstChild();

			while (childCursor != null)
			{
				RefInt refVal = new RefInt(total);
				countInto((ContainerNode) childCursor,
						refVal);
				total = refVal.get();
				childCursor = childCursor.getNextSibling();
			}

			childCursor = root.getFootnoteStory()
					.getFirstChild();

			while (childCursor != null)
			{
				RefInt refVal = new RefInt(total);
				countInto((ContainerNode) childCursor,
						refVal);
				total = refVal.get();
				childCursor = childCursor.getNextSibling();
			}
		}

		return total;
	}

	private void countInto(ContainerNode m, RefInt total) throws Exception
	{
		DocumentPart c = m.getFirstChild();
		while (c != null)
		{
			// Part type 32 is cast to LineNode and tested, and part type 64 is searched for a
			// shape story. Every other container is entered, except a part of type 16 marked as a
			// continuation, which is skipped with its contents.
			if (c.getPartType() == 32)
			{
				LineNode children = (LineNode) c;
				if (isCounted(children))
					total.set(total.get() + 1);
				if (!skipSubtrees)
					countInto(children, total);
			} 
			else if (c.getPartType() == 64)
			{
				ShapeEntity s = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(c, ShapeEntity.class);
				if (s != null)
				{
					// Shape stories are walked even when skipSubtrees is set.
					StoryRange story2 = s.getStoryRange(false);
					if (story2 != null)
					{
						DocumentPart childCursor = story2.getFirstChild();
						while (childCursor != null)
						{
							countInto((ContainerNode) childCursor, total);
							childCursor = childCursor.getNextSibling();
						}

					}
				}
			} 
			else
			{
				if (c.getPartType() != 16
						|| !((ResizableEntity) c).isContinuation())
				{
					ContainerNode m2 = com.drarorel.tika.asp.words.internal.NodeUtils
							.castTo(c, ContainerNode.class);
					if (m2 != null)
						countInto(m2, total);
				}
			}
			c = c.getNextSibling();
		}
	}

	private static boolean isCounted(LineNode cell) throws Exception
	{
		boolean counted = false;
		// Only main text, footnote, endnote and text box stories can give a count, and any other
		// story type returns false. In main text, a line that is not a row is skipped when it is
		// an empty cell whose owner has no previous box. Rows fall through to the shared isActive
		// test.
		switch (cell.getParentNode().getStoryType())
		{
		case StoryType.MAIN_TEXT:
		{
			ResizableEntity row = cell.asRow();
			if (row == null)
			{
				if (((LineBoxNode) cell.getOwner()).getPrev() == null
						&& cell.isEmptyCell())
					break;
				counted = cell.isActive();
				break;
			}
			row.isContinuation();
		}
		// falls through
		case StoryType.FOOTNOTES:
		case StoryType.ENDNOTES:
		case StoryType.TEXTBOX:
			counted = cell.isActive();
			break;
		default:
			break;
		}
		return counted;
	}
}

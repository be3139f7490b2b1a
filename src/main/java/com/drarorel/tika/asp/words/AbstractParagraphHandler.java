/*
 * Sends each paragraph either into the list that is already open or, after closing that list run,
 * out as a plain paragraph. Subclasses decide whether a paragraph can continue the list and how
 * each form is written.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractParagraphHandler
{
	final void handleParagraph(Paragraph paragraph, ParagraphAttrCollection frame, int levelOffset, boolean inTable) throws Exception
	{
		ListLabelHelper.forParagraph(paragraph).isListItem();
		if (canContinueList(paragraph, frame))
			writeListItem(paragraph, frame, levelOffset);
		else
		{
			// The open list run is closed first, so the plain paragraph is written after the list
			// instead of inside it.
			endListRun();
			writeParagraph(paragraph, frame, levelOffset, inTable);
		}
	}

	/**
	 * Closes the list item of a list paragraph once the paragraph has been written.
	 */
	abstract void endListItem() throws Exception;

	abstract void endListRun() throws Exception;

	protected abstract void writeParagraph(Paragraph paragraph, ParagraphAttrCollection frame, int levelOffset, boolean inTable) throws Exception;

	protected abstract void writeListItem(Paragraph paragraph, ParagraphAttrCollection frame, int levelOffset) throws Exception;

	protected abstract boolean canContinueList(Paragraph paragraph, ParagraphAttrCollection frame) throws Exception;
}

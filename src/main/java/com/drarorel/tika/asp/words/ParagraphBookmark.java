/*
 * Exposes a paragraph as an outline entry at a fixed level, and uses the paragraph's list-number
 * text as both its title and its label. insertBookmark appends a start and end bookmark with the
 * same name to the end of the paragraph, so the bookmark encloses nothing, and it returns
 * CursorRange.EMPTY.
 */
package com.drarorel.tika.asp.words;

final class ParagraphBookmark implements OutlineEntry
{
    ParagraphBookmark(Paragraph paragraph, int indentLevel)
    {
		// prepare() runs on the paragraph before the paragraph is stored or read by any other
		// method.
		paragraph.prepare();
    	this.paragraph = paragraph;
    	this.level = indentLevel;
    }
    
    @Override
    public final CursorRange insertBookmark(String bookmarkName) throws Exception
	{
    	BookmarkStart start;
    	BookmarkEnd end;
    	start = new BookmarkStart(this.paragraph.getMainDocument(), bookmarkName);
    	end = new BookmarkEnd(this.paragraph.getMainDocument(), bookmarkName);
    	this.paragraph.appendChild(start);
    	this.paragraph.appendChild(end);
		return CursorRange.EMPTY;
	}
    
    @Override
    public final int getLevel()
    {
        return this.level;
    }
    @Override
    public final boolean getOmitPageNumber()
    {
        return false;
    }
    @Override
    public final Paragraph getParagraph()
    {
        return this.paragraph;
    }
    
    @Override
    public final String getDocumentOutlineTitle()
    {
        return this.buildLabelText();
    }
    @Override
    public final CursorRange getLabelRange()
    {
        Run run;
        // Each call builds a new run that is not attached to the paragraph, and the range begins
        // and ends on that same run.
        run = new Run(this.paragraph.getMainDocument(), this.buildLabelText());
        return new CursorRange(run, run);
    }
    @Override
    public final boolean isInFieldCode()
    {
        return true;
    }
    
    private String buildLabelText()
    {
    	int listId;
    	int level;
    	List list;
    	// Reads paragraph attributes 1120 and 1110 as the list id and the list level, casting each
    	// one to int.
    	listId = (int) this.paragraph.fetchParaAttr(1120);
    	level = (int) this.paragraph.fetchParaAttr(1110);
        final ListCounter listCounter;
        // A new counter is built on every call and advanced one step at the paragraph's level, so
        // the label never depends on earlier calls.
        listCounter = new ListCounter((list = this.paragraph.getDocument().getLists().getListByListId(listId)));
        listCounter.advance(list, level, true);
		return ListNumberingProcessor.buildLabelText(listCounter, 0, (TextScanner) null, (String) null);
    }
    
    private Paragraph paragraph;
    private int level;
}

/*
 * Builds a reference to the first note inside a bookmarked range from the note's laid-out
 * reference text. That text is styled as a reference mark when \f is set and followed by the
 * bookmark's relative position when \p is set. createResult returns error text when the bookmark
 * name is empty, the bookmark is missing, its range holds no notes or no laid-out reference
 * exists. buildReference appends the runs to a new paragraph and returns a CursorRange across
 * them.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;

public class FieldNoteRef
  extends Field
  implements SwitchedField
{
  @Override
  final FieldCommand createResult()
    throws Exception
  {
    if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(getBookmarkName())) {
      return new TextWriteCommand(this, "Error! No bookmark name given.");
    }
    Bookmark bookmark = FieldTypes.findBookmark(this, getBookmarkName());
    if (bookmark == null) {
      return new TextWriteCommand(this, "Error! Bookmark not defined.");
    }
    // Only the first collected node is used, cast to Footnote.
    ArrayList notes = TypedNodeCollector.collect(bookmark.getRange(), 20);
    if (notes.size() == 0) {
      return new TextWriteCommand(this, "Error! Bookmark not defined.");
    }
    CursorRange range = buildReference(bookmark, (Footnote)notes.get(0));
    if (range == null) {
      return new TextWriteCommand(this, "Error! Bookmark not defined.");
    }
    return new TextFieldCommand(this, new RangeSource(range));
  }
  
  public String getBookmarkName()
    throws Exception
  {
    return getFieldCodeInfo().resolveName(0);
  }
  
  public void setBookmarkName(String value)
    throws Exception
  {
    getFieldCodeInfo().setArgumentAt(0, value);
  }
  
  public boolean getInsertReferenceMark()
    throws Exception
  {
    return getFieldCodeInfo().isKnown("\\f");
  }
  
  public void setInsertReferenceMark(boolean value)
    throws Exception
  {
    getFieldCodeInfo().setSwitchValue("\\f", value);
  }
  
  public boolean getInsertHyperlink()
    throws Exception
  {
    return getFieldCodeInfo().isKnown("\\h");
  }
  
  public void setInsertHyperlink(boolean value)
    throws Exception
  {
    getFieldCodeInfo().setSwitchValue("\\h", value);
  }
  
  public boolean getInsertRelativePosition()
    throws Exception
  {
    return getFieldCodeInfo().isKnown("\\p");
  }
  
  public void setInsertRelativePosition(boolean value)
    throws Exception
  {
    getFieldCodeInfo().setSwitchValue("\\p", value);
  }
  
  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getSwitchType(String switchName)
  {
    // All three switches, \f, \h and \p, are of type 1; any other name gives 0.
    switch (switches.indexOf(switchName))
    {
    case 0: 
    case 1: 
    case 2: 
      return 1;
    }
    return 0;
  }
  
  private CursorRange buildReference(Bookmark bookmark, Footnote note)
    throws Exception
  {
    // The runs go into a new paragraph that is never inserted into the document.
    Paragraph paragraph = new Paragraph(getStart().getDocument());
    Run footnoteNumRun = buildFootnoteRun(note);
    if (footnoteNumRun == null) {
      return null;
    }
    paragraph.appendChild(footnoteNumRun);
    Run bookmarkRun = buildBookmarkRun(bookmark);
    if (bookmarkRun != null) {
      paragraph.appendChild(bookmarkRun);
    } else {
      // Without a position run, the range starts and ends on the note run.
      bookmarkRun = footnoteNumRun;
    }
    return new CursorRange(footnoteNumRun, bookmarkRun);
  }
  
  private Run buildFootnoteRun(Footnote footnote)
    throws Exception
  {
    // The laid-out reference of the note, known only once the document has a page layout.
    Document document = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getStart().getDocument(), Document.class);
    NoteReferenceEntity entity = document != null && document.hasPageLayout()
        ? document.getPageLayout(false).getLayoutModel().getFootnoteLayout(footnote) : null;
    // Null when the document is not a Document or has no page layout yet, which createResult
    // reports as an undefined bookmark.
    if (entity == null) {
      return null;
    }
    String value = entity.getText();
    Run run = new Run(getStart().getDocument(), value);
    if (getInsertReferenceMark()) {
      run.getFont().setStyleIdentifier(StyleHelper.getFootnoteReferenceStyle(footnote.getFootnoteType()));
    }
    return run;
  }
  
  private Run buildBookmarkRun(Bookmark bookmark)
    throws Exception
  {
    // The position text is added only when \p is set and the field is still attached.
    if ((!getInsertRelativePosition()) || (isDetached())) {
      return null;
    }
    // The leading space separates the position text from the note reference.
    String bookmarkPosition = " " + FieldBookmarkHelper.compareBookmarkPosition(this, bookmark);
    return new Run(getStart().getDocument(), bookmarkPosition);
  }
  
  private static final com.drarorel.tika.asp.words.internal.KeywordTable switches = new com.drarorel.tika.asp.words.internal.KeywordTable(new String[] { "\\f", "\\h", "\\p" });
}

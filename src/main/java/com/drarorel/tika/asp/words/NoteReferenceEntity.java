/*
 * A text span for a note's reference mark that also holds the note's layout story. The constructor
 * registers the span as that story's start node, so the story and the mark can find each other.
 * getChildNodes exposes that story, which is how NoteReferenceFinder's type test recognizes the
 * span.
 */
package com.drarorel.tika.asp.words;

/**
 * The laid-out reference mark of a footnote or an endnote: the text of the mark (for example "1"
 * or "*") as a text span, linked to the field character of the note it refers to. The story type
 * of the span tells a footnote reference (2) from an endnote reference.
 */
final class NoteReferenceEntity extends TextEntity implements HyperlinkSource
{
	/**
	 * Creates the mark with its text and the field character of its note.
	 */
	NoteReferenceEntity(String text, NoteLayoutStory referenceChar)
	{
		super(text);
		this.referenceChar = referenceChar;
		// A null story is allowed: nothing is registered, and getChildNodes and getFootnote then
		// return null.
		if (referenceChar != null)
			referenceChar.setStartNode(this);
	}

	/**
	 * The field character that opens the note this mark refers to; its cursors are the laid-out
	 * lines of the note.
	 */
	final NoteLayoutStory getReferenceChar()
	{
		return referenceChar;
	}

	/**
	 * The story of the note is the story this span lays out.
	 */
	@Override
	final StoryBase getChildNodes()
	{
		return referenceChar;
	}

	/**
	 * The note this mark refers to.
	 */
	final Footnote getFootnote()
	{
		return referenceChar == null ? null : referenceChar.getFootnote();
	}

	/**
	 * The name of the span, made once when it is first asked for: the link between the mark and
	 * the note's own mark uses it.
	 */
	@Override
	public final String getFirstName()
	{
		// Built from hashCode on the first call and cached, so every later call returns the same
		// string.
		if (spanReference == null)
			spanReference = com.drarorel.tika.asp.words.internal.MessageFormatter.format("#_NoteRef{0}", this.hashCode());

		return spanReference;
	}

	@Override
	public final String getSecondName()
	{
		return null;
	}

	private final NoteLayoutStory referenceChar;
	private String spanReference;
}

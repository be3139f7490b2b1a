package com.drarorel.tika.asp.words;

/**
 * The laid-out reference mark of a footnote or an endnote: the text of the mark (for example "1"
 * or "*") as a text span, linked to the field character of the note it refers to. The story type
 * of the span tells a footnote reference (2) from an endnote reference.
 */
final class NoteReferenceEntity extends TextEntity
{
	/**
	 * Creates the mark with its text and the field character of its note.
	 */
	NoteReferenceEntity(String text, FieldChar2 referenceChar)
	{
		super(text);
		this.referenceChar = referenceChar;
	}

	/**
	 * The field character that opens the note this mark refers to; its cursors are the laid-out
	 * lines of the note.
	 */
	final FieldChar2 getReferenceChar()
	{
		return referenceChar;
	}

	private final FieldChar2 referenceChar;
}

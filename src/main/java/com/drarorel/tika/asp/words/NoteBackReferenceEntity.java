/*
 * Defines the back-reference mark as a text entity that adds no state or behaviour; its shown text
 * goes unchanged to TextEntity.
 */
package com.drarorel.tika.asp.words;

/**
 * The mark at the start of a note or comment text that refers back to the note's reference in the
 * body (the counterpart of NoteReferenceEntity). The story type of the span tells the kind:
 * 2 footnote, 3 endnote, 4 comment (LayoutEnumerator names it FOOTNOTEBACKREFERENCE and so on).
 */
final class NoteBackReferenceEntity extends TextEntity
{
	/**
	 * Creates the mark with the text it shows (the note's number or mark).
	 */
	NoteBackReferenceEntity(String text)
	{
		super(text);
	}
}

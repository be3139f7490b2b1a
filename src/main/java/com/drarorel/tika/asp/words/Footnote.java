/*
 * Represents a footnote or endnote as an inline story whose kind, automatic-numbering flag and
 * reference mark live in fields, while its revision marks are stored in the inherited run
 * properties. The flag and the mark are kept consistent: clearing the flag empties the mark, and
 * setting a non-empty mark clears the flag. Visitors are called back through the start and end
 * hooks that acceptCore drives.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

public class Footnote extends InlineStory implements RevisionTrackable
{
	public Footnote(DocumentBase doc, int footnoteType)
	{
		// Public entry point: starts with automatic numbering, an empty reference mark and a fresh
		// run attribute collection.
		this(doc, footnoteType, true, "", new RunAttrCollection());
	}

	Footnote(DocumentBase doc, int footnoteType, boolean isAuto, String referenceMark,
			RunAttrCollection runPr)
	{
		super(doc, runPr);
		this.footnoteType = footnoteType;
		this.auto = isAuto;
		this.referenceMark = referenceMark;
	}

	@Override
	public int getNodeType() { return NodeType.FOOTNOTE; }

	@Override
	public int getStoryType()
	{
		// The story type is derived from the footnote kind, so changing the kind also changes the
		// reported story type.
		return FootnoteTable.getStoryType(footnoteType);
	}

	public int getFootnoteType() { return footnoteType; }

	public boolean isAuto() { return auto; }

	public void isAuto(boolean value)
	{
		auto = value;
		// Switching automatic numbering off discards any previous mark, so the note keeps no stale
		// custom text.
		if (!auto) referenceMark = "";
	}

	public String getReferenceMark() { return referenceMark; }

	public void setReferenceMark(String value)
	{
		// A null or empty mark switches automatic numbering back on.
		referenceMark = value;
		// A custom mark turns automatic numbering off.
		auto = MessageFormatter.isNullOrEmpty(referenceMark);
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception { return acceptCore(visitor); }

	@Override
	final int visitStart(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitFootnoteStart(this);
	}

	@Override
	final int visitEnd(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitFootnoteEnd(this);
	}

	final void setEndnote(int endnote) { footnoteType = FootnoteType.ENDNOTE; }

	@ReservedForInternalUse
	@Deprecated
	@Override
	public InsertDeleteRevision getInsertRevision() { return getRunProperties().getInsertRevision(); }

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setInsertRevision(InsertDeleteRevision value)
	{
		// The insert and delete setters go through setLocal, while the move setters below use set.
		getRunProperties().setLocal(14, value);
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public InsertDeleteRevision getDeleteRevision() { return getRunProperties().getDeleteRevision(); }

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setDeleteRevision(InsertDeleteRevision value)
	{
		getRunProperties().setLocal(12, value);
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public MoveRevision getMoveFromRevision() { return getRunProperties().getMoveFromRevision(); }

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setMoveFromRevision(MoveRevision value)
	{
		getRunProperties().set(13, value);
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public MoveRevision getMoveToRevision() { return getRunProperties().getMoveToRevision(); }

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setMoveToRevision(MoveRevision value)
	{
		getRunProperties().set(15, value);
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void removeMoveRevisions()
	{
		// Clears both move revisions at once, using the same two keys that the move-from and
		// move-to setters write.
		getRunProperties().remove(13);
		getRunProperties().remove(15);
	}

	private int footnoteType;
	private boolean auto;
	private String referenceMark;
}

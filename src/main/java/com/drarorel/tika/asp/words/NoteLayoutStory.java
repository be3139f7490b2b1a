/*
 * Ties one note to its layout story. The story keeps the Footnote it lays out, plus a back link to
 * the NoteReferenceEntity, which registers itself as the start node when built. The static helpers
 * go the other way: from a laid-out part up to its note's reference mark, and from a column back
 * to the nearest column with a note area.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout story (type 2) of one footnote or endnote, in a note story range (NoteStoryBase). The
 * parts of the story are the laid-out lines of the note; they may run over the note areas of
 * several columns. The story is linked to the reference mark of the note in the main text (the
 * start node), whose getChildNodes() gives this story back.
 */
class NoteLayoutStory extends StoryBase
{
	NoteLayoutStory()
	{
	}

	/**
	 * Creates the story of the given note.
	 */
	NoteLayoutStory(Footnote footnote)
	{
		this.footnote = footnote;
	}

	/**
	 * The note this story lays out.
	 */
	final Footnote getFootnote()
	{
		return footnote;
	}

	/**
	 * The reference mark of the note in the main text, or null before it is laid out.
	 */
	final NoteReferenceEntity getStartNode()
	{
		return startNode;
	}

	/**
	 * Set by the reference mark when it is created for this story.
	 */
	final void setStartNode(NoteReferenceEntity value)
	{
		startNode = value;
	}

	/**
	 * The reference mark of the note that the laid-out part belongs to: the start node of the note
	 * story above the part's owner. Null when the part is not in a note story.
	 */
	static NoteReferenceEntity findStart(DocumentPart part)
	{
		if (part == null || part.getOwner() == null)
			return null;

		// A story's start node stays null until a NoteReferenceEntity has been built for it, so
		// the result can be null even inside a note story.
		NoteLayoutStory story = com.drarorel.tika.asp.words.internal.NodeUtils.as(part.getOwner().findAncestor(2), NoteLayoutStory.class);
		return story == null ? null : story.getStartNode();
	}

	/**
	 * The nearest column, from the given one back through the earlier columns, that has a note
	 * area for the story type: the footnote area for StoryType.FOOTNOTES, the endnote area for
	 * StoryType.ENDNOTES. Null when no such column exists.
	 */
	static ContainerEntity findContainerOfType(ContainerEntity column, int storyType)
	{
		// The walk includes the given column and stops at the first earlier part that is not a
		// ContainerEntity. A story type other than FOOTNOTES or ENDNOTES matches no column, so the
		// result is then null.
		for (DocumentPart part = column; part instanceof ContainerEntity; part = part.getPrevious())
		{
			ContainerEntity candidate = (ContainerEntity) part;
			if (storyType == StoryType.FOOTNOTES ? candidate.getFootnotePart() != null
					: storyType == StoryType.ENDNOTES && candidate.getEndnotePart() != null)
				return candidate;
		}

		return null;
	}

	@Override
	LayoutTreeNode copy() throws Exception
	{
		// The copy keeps the note but not the start node, which stays null until a reference mark
		// is built for the copy.
		return new NoteLayoutStory(footnote);
	}

	private Footnote footnote;
	private NoteReferenceEntity startNode;
}

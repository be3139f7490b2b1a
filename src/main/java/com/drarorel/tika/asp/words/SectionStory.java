/*
 * Keeps the layout state of one section: the first column entity of its laid-out text and the page
 * paragraph it starts on. The other columns are found rather than stored. nextRow steps along the
 * previous-links of the layout parts and stops at the first part that is not a ContainerEntity
 * owned by this section. getLastRow, hasEndnotes and hasFootnotes all walk that same chain from
 * firstRow. The balancing and column queries read the document's compatibility options and the
 * section format.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout section: the story of one section of the document, whose properties are a
 * LayoutSectionFormat.
 */
final class SectionStory extends StoryBase
{
	/**
	 * First column of the section's text, or null before the section is laid out.
	 */
	final ContainerEntity getFirstRow()
	{
		return firstRow;
	}

	final void setFirstRow(ContainerEntity value)
	{
		firstRow = value;
	}

	/**
	 * Last column of the section: the columns of a section follow its first column in layout
	 * order, up to the first column of another section. Null when the section has no column.
	 */
	final ContainerEntity getLastRow()
	{
		ContainerEntity row = firstRow;
		if (row == null)
			return null;

		// Walks the chain to its end, so a section with a single column returns firstRow itself.
		for (ContainerEntity next = nextRow(row); next != null; next = nextRow(next))
			row = next;

		return row;
	}

	final boolean hasLastRow()
	{
		return getLastRow() != null;
	}

	/**
	 * The page the section starts on.
	 */
	final ParagraphEntity getStartContainer()
	{
		return startContainer;
	}

	final void setStartContainer(ParagraphEntity value)
	{
		startContainer = value;
	}

	/**
	 * The section lets go of the page it starts on: the page no longer names this section as its
	 * own. The page itself stays where it is.
	 */
	final void releaseStartContainer()
	{
		// The check against this leaves alone a page that has since been given to another section.
		if (startContainer != null && startContainer.getSection() == this)
			startContainer.setSection(null);
	}

	/**
	 * Whether the columns of the section may be balanced: not when the document's compatibility
	 * options turn column balancing off.
	 */
	final boolean allowsBalancing()
	{
		DocumentLayout layout = getOwnerDocument();
		// With no owner document, or no document behind it, balancing is allowed.
		if (layout == null || layout.getDocument() == null)
			return true;

		return !layout.getDocument().getCompatibilityOptions().getNoColumnBalance();
	}

	/**
	 * True when the section's text runs in more than one column.
	 */
	final boolean hasColumns()
	{
		LayoutSectionFormat props = getSectionProps();
		// A section with no format, or with exactly one column, counts as having no columns.
		return props != null && props.getColumnsCount() > 1;
	}

	/**
	 * True when a column of the section has an endnote area.
	 */
	final boolean hasEndnotes()
	{
		// Stops at the first column that has an endnote area; a section with a null firstRow gives
		// false.
		for (ContainerEntity row = firstRow; row != null; row = nextRow(row))
		{
			if (row.getEndnotePart() != null)
				return true;
		}

		return false;
	}

	/**
	 * True when a column of the section has a footnote area.
	 */
	final boolean hasFootnotes()
	{
		for (ContainerEntity row = firstRow; row != null; row = nextRow(row))
		{
			if (row.getFootnotePart() != null)
				return true;
		}

		return false;
	}

	/**
	 * True for the last section of the document.
	 */
	final boolean isAtEnd()
	{
		return getNext() == null;
	}

	/**
	 * The column after row in layout order while it belongs to this section, else null.
	 */
	private ContainerEntity nextRow(ContainerEntity row)
	{
		DocumentPart next = row.getPrevious();
		// The owner check ends the walk at the section boundary, and a part of another kind ends
		// it too, so the chain never runs on into a neighbouring section's columns.
		return next instanceof ContainerEntity && next.getOwner() == this ? (ContainerEntity) next : null;
	}

	private ContainerEntity firstRow;
	private ParagraphEntity startContainer;
}

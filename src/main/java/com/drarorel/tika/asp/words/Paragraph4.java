package com.drarorel.tika.asp.words;

/**
 * Layout section: the story of one section of the document, whose properties are a
 * SectionProperties3.
 */
final class Paragraph4 extends StoryBase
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

		for (DocumentPart next = row.getPrevious(); next instanceof ContainerEntity && next.getOwner() == this;
				next = next.getPrevious())
			row = (ContainerEntity) next;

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
	 * True when the section's text runs in more than one column.
	 */
	final boolean hasColumns()
	{
		SectionProperties3 props = getSectionProps();
		return props != null && props.getColumnsCount() > 1;
	}

	private ContainerEntity firstRow;
	private ParagraphEntity startContainer;
}

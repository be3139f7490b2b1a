/*
 * The endnote variant of NoteArea: it reports part type 512 and the part codes 15, 16 and 17, and
 * takes its width and height from its container. cloneAndInsert builds the next container through
 * the owning NoteStoryBase, first cloning the container paragraph when the section format allows
 * it. The section format of the container's owner steers both the leading offset and whether a
 * clone is made.
 */
package com.drarorel.tika.asp.words;

final class EndnoteArea extends NoteArea {
	@Override
	final int getPartType() {
		return 512;
	}

	/**
	 * Uses the body part's trailing offset, unless there is no body part or the line number gap is
	 * 1. In those cases it falls back to the paragraph height.
	 */
	@Override
	final int getLeadingOffset() throws Exception {
		// The container must be a ContainerEntity and its owner a SectionStory whose frame props
		// are a LayoutSectionFormat; any other type throws ClassCastException.
		ContainerEntity paragraph1 = (ContainerEntity) getContainer();
		if (paragraph1.getFootnotePart() != null && ((LayoutSectionFormat)((SectionStory) paragraph1.getOwner())
				.getFrameProps()).getLineNumberGap() != 1)
			return paragraph1.getFootnotePart().getTrailingOffset();
		
		return paragraph1.getHeight();
	}

	@Override
	final int getWidth() throws Exception {
		return getContainer().getWidth();
	}

	@Override
	final ContainerNode cloneAndInsert() throws Exception {
		ContainerEntity clone = null;
		ContainerEntity paragraph1 = (ContainerEntity) getContainer();
		ContainerEntity paragraph2 = paragraph1, paragraph3 = paragraph1;
		LayoutSectionFormat frameProps = ((LayoutSectionFormat)((SectionStory) paragraph1.getOwner())
				.getFrameProps());
		ContainerEntity parent = paragraph3.getTailNode();
		
		boolean b;
		// Clones when endnote position is 0, there is no previous sibling and endnotes are not
		// suppressed. Otherwise it clones only the last child.
		if (frameProps.getEndnotePosition() == 0 && 
				(ContainerEntity) paragraph1.getPrevious() == null && !frameProps.getSuppressEndnotes())
			b = true;
		else
			b = paragraph1.isLastChild();
		
		// When b is false, clone stays null and the tail node is passed to build instead.
		if (b)
			clone = (ContainerEntity) paragraph1.cloneAndInsert();
		
		// Wraps the clone when one was made, otherwise the tail node.
		return ((NoteStoryBase) getOwner()).build(b ? clone : parent, true);
	}

	@Override
	protected final int getSecondPartType() {
		return 15;
	}

	@Override
	protected final int getAltPartType() {
		return 16;
	}

	@Override
	protected final int getFirstPartType() {
		return 17;
	}

	/**
	 * The alternate layout applies only when a next node exists in the same section as this
	 * container.
	 */
	@Override
	protected final boolean usesAltLayout() {
		if (getNext() != null)
			((ContainerNode) getNext()).isEmpty();
		
		if (getNext() == null)
			return false;
		
		// Sections are compared by reference, not by content.
		return getContainer().getOwner().getSection() == ((ContainerNode) getNext())
				.getContainer().getOwner().getSection();
	}
}

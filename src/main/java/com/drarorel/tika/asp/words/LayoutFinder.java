package com.drarorel.tika.asp.words;

final class LayoutFinder extends NoteLayoutStory {
	@Override
	final LayoutTreeNode copy() {
		return new LayoutFinder();
	}

	/**
	 * With a null parent, starts from the last child of the nearest type 3 container, and returns
	 * null when that container's endnote part is empty. If there is none, starts from the head of the
	 * document's layout list. Returns null when that list is empty or no next node exists.
	 */
	static ElementNode findLayout(ElementNode parent, ContainerEntity container) {
		Column column = null;
		ContainerEntity siteLine = null;
		if (parent == null) {
			if ((siteLine = findContainerOfType(container, 3)) != null) {
				if (siteLine.getEndnotePart().isEmpty()) {
					return null;
				}
			}

			if (siteLine == null) {
				NoteLayoutStory field;
				if ((field = (NoteLayoutStory) container.getOwnerDocument().getFootnoteStory().getHead()) == null)
					return null;
				
				// Only head types 4 and 32 are handled; any other type throws
				// IllegalStateException.
				switch (field.getHead().getType()) {
					case 4:
					column = (Column) field.getHead();
					return (ElementNode)((RowBox) column.getHead()).getFirstChild();
					
					case 32:
					return (ElementNode)field.getHead().getFirstChild();
					
					default:
					throw new IllegalStateException("Unexpected layout type.");
				}
			}
			
			parent = (ElementNode) siteLine.getEndnotePart().getLastChild();
		}
		ElementNode child;
		if ((child = parent.getNextNode()) == null)
			return null;
		
		// A next node in the same section is always returned.
		if (child.getOwner().getSection() == parent.getOwner().getSection())
			return child;
		
		ContainerEntity paragraph = container;
		boolean firstLine;
		// Across a section boundary with endnote position 0, the child is returned only if it shares
		// the container's owner.
		if ((firstLine = ((LayoutSectionFormat)((SectionStory)container.getOwner())
				.getFrameProps()).getEndnotePosition() == 0) && (SectionStory) container
						.getOwner() != (SectionStory) ((ContainerEntity) child.findAncestor(2)).getOwner())
			return null;
		
		return child;
	}
}

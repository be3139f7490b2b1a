package com.drarorel.tika.asp.words;

final class EndnoteStory extends NoteStoryBase
{
	@Override
	final int getStoryType() {
		return 3;
	}

	EndnoteStory(DocumentLayout layout) {
		super(layout);
	}

	@Override
	final boolean isActive2() {
		return false;
	}

	@Override
	final NoteArea build(ContainerEntity entity,
			boolean create) throws Exception {
		// The endnote part is built lazily, and only when create is true. Otherwise this may return
		// null.
		if ((entity.getEndnotePart() == null) && (create)) {
			entity.setEndnotePart(new EndnoteArea());

			NoteArea[] nodes = getPartBounds(entity, false);

			linkParts(nodes[0], nodes[1], entity.getEndnotePart(),
					false);
		}

		return entity.getEndnotePart();
	}

	@Override
	final void setLayoutNode(ContainerEntity entity,
			NoteArea para) {
		entity.setEndnotePart((EndnoteArea) null);
	}
}

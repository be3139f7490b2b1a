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
		// The separator is built lazily, and only when create is true. Otherwise this may return
		// null.
		if ((entity.getSeparator() == null) && (create)) {
			entity.setSeparator(new NodeWalker());

			NoteArea[] nodes = getPartBounds(entity, false);

			linkParts(nodes[0], nodes[1], entity.getSeparator(),
					false);
		}

		return entity.getSeparator();
	}

	@Override
	final void setLayoutNode(ContainerEntity entity,
			NoteArea para) {
		entity.setSeparator((NodeWalker) null);
	}
}

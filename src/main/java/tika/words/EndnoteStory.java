/*
 * Story part whose node lives in a table cell's shading slot: resolveStory creates a NodeNavigator
 * there on demand and links it in at the bounds from getInsertionBounds, and clearStory empties
 * the slot.
 */
package tika.words;

final class EndnoteStory extends StoryPartBase {

	EndnoteStory(DocumentLayout t) {
		super(t);
	}

	// ///////////////////////////////////////////////////////////////////
	// /// Properties

	@Override
	final int getStoryType() {
		return 3;
	}

	@Override
	final boolean isActive() {
		return false;
	}

	// ///////////////////////////////////////////////////////////////////
	// /// Methods

	@Override
	final StoryNode resolveStory(TableCell cell, boolean create)
			throws Exception {
		// Without create, a missing node is not made and null is returned.
		if (cell.getShading() == null && create) {
			cell.setShading(new NodeNavigator());
			StoryNode[] nodes = getInsertionBounds(cell,
					false);
			insertBetween(nodes[0], nodes[1], cell.getShading(),
					false);
		}

		return cell.getShading();
	}

	@Override
	final void clearStory(TableCell cell, StoryNode removed) {
		cell.setShading((NodeNavigator) null);
	}

}

package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Caches one story for each of the story types 2 to 4, so that it is not
 * searched for repeatedly.
 */
final class StoryCache {
	/**
	 * This method creates a cache of story text, which is associated with the
	 * specified span.
	 */
	StoryCache(Span span) {
		// With no span, every slot becomes null, so getStory returns null without searching and
		// findStory never dereferences the null parent.
		if (span != null)
			span.getParentNode();

		// Keep the backlink to the original span.
		parent = span;

		if (parent != null)
			return;

		// Clear the story cache if no span is given.
		for (int i = 0; i < storyCache.length; i++)
			storyCache[i] = null;

	}

	/**
	 * Retrieves the last story text of the specified type.
	 */
	final CharNode getStory(int type, IdentifiedNode curPivot) throws Exception {
		if (parent != null)
			if (parent.getParentNode() != null)
				parent.getParentNode();

		int storyIndex = storyIndex(type);

		// If the text has not been cached yet, the search must find the story
		// using the specified the pivot span.
		CharNode story = storyCache[storyIndex];

		// Only the shared emptyStory, compared by identity, starts a search. A cached null means
		// the story was already searched and not found. setStory(null) also stops further
		// searches.
		if (story == emptyStory) {
			story = findStory(type, curPivot);
			storyCache[storyIndex] = story;
		}
		return story;
	}

	/**
	 * Stores the given story in the cache.
	 */
	final void setStory(int type, CharNode story) {
		int storyIndex = storyIndex(type);

		storyCache[storyIndex] = story;
	}

	/**
	 * Searches backwards from the pivot for the previous story of the given
	 * type.
	 */
	private CharNode findStory(int type, IdentifiedNode curPivot) throws Exception {
		curPivot.getLinkOffset();
		Span searchSpan = curPivot;

		// When the pivot is detached and the root holds no story of this type, the result is null.
		// A cached span that links the type itself returns its child span.
		if (curPivot.getParentNode() == null) {
			// The pivot is not in the tree yet; search from the cached span.
			StoryBlock parentStories = parent.getRoot().getStoryBlock(type, false);
			if (parentStories == null || parentStories.getCursor().isEmpty())
				return null;

			if (parent.getLinkOffset() == type)
				return (CharNode) parent.getChildSpan();
			searchSpan = parent;
		}

		// Walk backwards from the search span.
		NodeCursor3 nodeCursor = parent.getRoot().getBodyBlock().getCursor().copy();
		nodeCursor.moveTo(searchSpan);

		// The first earlier node linking this type wins. A section whose reference is the pivot is
		// passed over.
		while (nodeCursor.movePrevious()) {
			Span node = (Span) nodeCursor.currentNonRemoved();
			if (node.getLinkOffset() != type)
				continue;

			SectionNode sect = CollectionUtil.safeCast(node, SectionNode.class);
			if (sect == null)
				node.getChildSpan();

			Span story;
			if (sect == null)
				story = node.getChildSpan();
			else {
				// Skip the section that refers back to the pivot.
				if (sect.getReference() == curPivot)
					continue;
				story = sect.getReference().getChildSpan();
			}
			StoryKinds.check(story.getStoryKind());
			return (CharNode) story;
		}
		return null;

	}

	/**
	 * Convert the context to a cache index and return the result.
	 */
	private static int storyIndex(int type) {

		// Types 2 to 4 map to slots 0 to 2, for example 3 maps to 1. Any other type throws
		// IllegalArgumentException.
		switch (type) {
			case 2 :
			case 3 :
			case 4 :
				return type - 2;
			default :
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: storyType");
		}
	}

	/**
	 * Stores the cached state (data and markers) for all existing story types.
	 */
	private CharNode[] storyCache = {StoryCache.emptyStory, StoryCache.emptyStory, StoryCache.emptyStory};
	private Span parent;

	// Marks a story type that has not been looked up yet.
	private static CharNode emptyStory = new CharNode(21514, null);
}

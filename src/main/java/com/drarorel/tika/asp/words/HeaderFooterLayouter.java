/*
 * Works out which header or footer a page shows and lays its content out into a story held by the
 * page's paragraph entity. The laid-out section is mapped back to its document section through the
 * break marker that ends its last line. The section's first-page and even/odd settings then pick
 * the type. Earlier sections are searched for one that defines that type, and its content is fed
 * span by span from a StoryWalker into the document's story layout. The layout is flushed before
 * the story is returned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Lays out the header and footer stories of the pages. A paragraph mark keeps one (BreakMarker
 * getStoryCache) for the stories its section shows.
 */
final class HeaderFooterLayouter
{
	HeaderFooterLayouter()
	{
	}

	/**
	 * Lays the header (first) or footer (not first) out for the page anchor and returns the story
	 * range holding it, or null when the page shows none.
	 *
	 * The story shown is the one of the page's section: the first-page story on the section's
	 * first page when the section has a different first page, the even-page story on even pages
	 * when even and odd pages differ, else the primary story. A section without a story of that
	 * type shows the one of the nearest section before it that has one (linked to previous).
	 */
	static HeaderFooterStory createForStory(ParagraphEntity anchor, boolean first) throws Exception
	{
		SectionStory layoutSection = anchor.getSection();
		if (layoutSection == null)
			return null;
		Section section = findSection(layoutSection);
		if (section == null)
			return null;

		LayoutSectionFormat props = layoutSection.getSectionProps();
		// The first-page story applies only when the anchor is the container the section starts
		// with.
		boolean firstPage = props != null && props.getFirstPageDifferent()
				&& layoutSection.getStartContainer() == anchor;
		// Page numbers count from 1, so the first page (index 0) is odd.
		boolean evenPage = props != null && props.getEvenOddDiffer() && anchor.getIndex() % 2 == 1;
		int type;
		// First-page wins over even-page: with both flags set, a section's first page gets
		// HEADER_FIRST even when its index is odd.
		if (first)
			type = firstPage ? HeaderFooterType.HEADER_FIRST : evenPage ? HeaderFooterType.HEADER_EVEN : HeaderFooterType.HEADER_PRIMARY;
		else
			type = firstPage ? HeaderFooterType.FOOTER_FIRST : evenPage ? HeaderFooterType.FOOTER_EVEN : HeaderFooterType.FOOTER_PRIMARY;

		HeaderFooter headerFooter = null;
		// The loop stops at the first match, and siblings that are not sections are passed over.
		for (Node node = section; node != null && headerFooter == null; node = node.getPreviousSibling())
		{
			if (node instanceof Section)
				headerFooter = ((Section) node).getHeadersFooters().getByHeaderFooterType(type);
		}
		// A header or footer that exists but has no children shows nothing, the same as none at
		// all.
		if (headerFooter == null || !headerFooter.hasChildNodes())
			return null;

		DocumentLayout layout = anchor.getOwnerDocument();
		int storyType = StyleUtils.toStoryType(type);
		HeaderFooterStory story = anchor.getHeaderFooterStory(layout, storyType, true);
		StoryWalker walker = new StoryWalker(headerFooter, layout.getStyleSheetRef(), layout.getTracker(),
				layout.getFieldStack(), storyType);
		walker.setStory(story);
		LayoutIndexer storyLayout = layout.getStoryLayout();
		// Every story and span the walker yields is laid out before the flush, so the returned
		// story is complete.
		while (walker.moveNext())
			storyLayout.layoutStory(walker.getStory(), walker.getSpan());
		storyLayout.flushLayouts();
		return story;
	}

	/**
	 * The document section of a laid-out section: the section of the paragraph whose mark ends
	 * its last line, as SectionHeaderFooterIndex finds it.
	 */
	private static Section findSection(SectionStory layoutSection) throws Exception
	{
		// A missing link anywhere in the tail, line, marker and paragraph chain gives null, which
		// createForStory treats as no header or footer.
		if (layoutSection.getTail() == null)
			return null;
		LineNode row = NodeUtils.castTo(layoutSection.getTail().getLastChild(), LineNode.class);
		if (row == null)
			return null;
		BreakMarker boundary = NodeUtils.castTo((SpanEntity) row.getLastChild(), BreakMarker.class);
		if (boundary == null || boundary.getParagraph() == null)
			return null;
		return boundary.getParagraph().getParentSection();
	}
}

/*
 * Models one page in the layout tree: its children are the columns of the body, while the section,
 * the header and footer stories, the column range and the neighbours in the section's page list
 * are held in fields that other layout code sets. Geometry such as the margins, the top and bottom
 * of the body, the content area and the size is computed on demand from the section's properties
 * and the bounds of the header and footer stories. Per-area layout state lives in lazily created
 * AreaState objects, which setProcessed(true) validates. prepareLayout and finishLayout must be
 * called as a pair around drawing the header and footer, since the first moves shared stories
 * under this page and the second moves them back.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.Rect;

import java.util.ArrayList;

/**
 * Layout page (part type 1): holds the columns (part type 2) of its section, the header and
 * footer parts and the items floating on the page.
 */
final class ParagraphEntity extends ContainerNode
{
	@Override
	final int getPartType() { return 1; }

	/**
	 * The section the page belongs to: the section whose text starts the page.
	 */
	final SectionStory getSection()
	{
		return section;
	}

	final void setSection(SectionStory value)
	{
		section = value;
	}

	/**
	 * Zero-based position of the page among the pages of its story, or -1 for a page that is not
	 * in a story.
	 */
	final int getIndex()
	{
		// A linear scan by identity over the owner's page list, so the cost grows with the page
		// count; the third page gives 2, for example. An owner that is not a MainTextStory gives
		// -1 at once.
		MainTextStory pages = com.drarorel.tika.asp.words.internal.NodeUtils.as(getOwner(), MainTextStory.class);
		if (pages == null)
			return -1;

		CursorList<ParagraphEntity> list = pages.getNodeList();
		for (int i = 0; i < list.getCount(); i++)
		{
			if (list.get(i) == this)
				return i;
		}

		return -1;
	}

	/**
	 * Laid-out header story of the page (part type 1024), or null when the page shows none.
	 */
	final StoryEntity getFirstStory()
	{
		return firstStory;
	}

	/**
	 * The story follows this page as its container; a replaced story is detached.
	 */
	final void setFirstStory(StoryEntity value)
	{
		firstStory = replaceStory(firstStory, value);
	}

	/**
	 * Laid-out footer story of the page, or null when the page shows none.
	 */
	final StoryEntity getSecondStory()
	{
		return secondStory;
	}

	final void setSecondStory(StoryEntity value)
	{
		secondStory = replaceStory(secondStory, value);
	}

	private StoryEntity replaceStory(StoryEntity current, StoryEntity value)
	{
		// The identity check keeps a story that is set again from being detached: setFirstStory(a)
		// twice leaves a under this page, while setFirstStory(null) detaches the old story and
		// stores null.
		if (current != null && current != value)
			current.setContainer((ContainerNode) null);

		if (value != null)
			value.setContainer(this);

		return value;
	}

	/**
	 * First column of the page's body, or null for a page without columns.
	 */
	final ContainerEntity getFirstRow()
	{
		// The cast relies on the page's children being columns; an empty page gives null.
		return (ContainerEntity) getFirstChild();
	}

	/**
	 * First and last column of the body range the page lays out for its section; null when the
	 * range is not set.
	 */
	final ContainerEntity getStartNode()
	{
		return startNode;
	}

	final void setStartNode(ContainerEntity value)
	{
		startNode = value;
	}

	final ContainerEntity getEndNode()
	{
		return endNode;
	}

	final void setEndNode(ContainerEntity value)
	{
		endNode = value;
	}

	/**
	 * The columns of this page from start through end, in order. A null start means the first
	 * column and a null end runs to the last column of the page.
	 */
	final ArrayList<ContainerEntity> collectNodes(ContainerEntity start, ContainerEntity end)
	{
		ArrayList<ContainerEntity> result = new ArrayList<ContainerEntity>();
		DocumentPart column = start == null ? getFirstChild() : start;

		// Stops at the first sibling that belongs to another container, so only this page's
		// columns are collected. If end is not among them the list runs to the last column, and a
		// start on another page gives an empty list.
		for (; column != null && column.getContainer() == this; column = column.getNextSibling())
		{
			result.add((ContainerEntity) column);
			if (column == end)
				break;
		}

		return result;
	}

	/**
	 * True when the page's section starts on the same page as the text before it.
	 */
	final boolean isContinuous()
	{
		// False when there is no section or no section properties.
		return section != null && section.getSectionProps() != null
			&& section.getSectionProps().getSectionStart() == SectionStart.CONTINUOUS;
	}

	/**
	 * Whether the layout of the page has been completed.
	 */
	final boolean isProcessed()
	{
		return processed;
	}

	final void setProcessed(boolean value)
	{
		// Clearing the flag leaves the three area states as they are; only true calls validate,
		// which also drops any pending relayout request.
		processed = value;

		// A completed page holds a valid layout in each of its areas.
		if (value)
		{
			if (firstRange != null)
				firstRange.validate();
			if (secondRange != null)
				secondRange.validate();
			if (bodyRange != null)
				bodyRange.validate();
		}
	}

	/**
	 * Layout state of the header area (first), the footer area (second) and the body of the page.
	 * With canCreate false these give null until the state exists.
	 */
	final AreaState getFirstRange(boolean canCreate)
	{
		// A new AreaState starts valid with no relayout requested, so creating one does not by
		// itself force a relayout.
		if (firstRange == null && canCreate)
			firstRange = new AreaState();

		return firstRange;
	}

	final AreaState getSecondRange(boolean canCreate)
	{
		if (secondRange == null && canCreate)
			secondRange = new AreaState();

		return secondRange;
	}

	final AreaState getBodyRange(boolean canCreate)
	{
		if (bodyRange == null && canCreate)
			bodyRange = new AreaState();

		return bodyRange;
	}

	/**
	 * The header (second false) or footer (second true) story laid out on the page, or null.
	 */
	final StoryEntity findStory(boolean second)
	{
		return second ? secondStory : firstStory;
	}

	/**
	 * The header or footer story range of the given story type (6 to 11) whose story the page
	 * shows. With create, a page that shows none of that type gets a new range anchored to it.
	 */
	final HeaderFooterStory getHeaderFooterStory(DocumentLayout layout, int storyType, boolean create)
	{
		// The header story is tried before the footer story, and only the story's parent node is
		// checked, so a match is a HeaderFooterStory of exactly storyType.
		HeaderFooterStory found = storyRangeOf(firstStory, storyType);
		if (found == null)
			found = storyRangeOf(secondStory, storyType);

		if (found == null && create)
		{
			// The new range is anchored but not stored on the page, so later lookups find it only
			// once one of its stories is set as this page's header or footer story.
			found = new HeaderFooterStory(layout, storyType);
			found.setAnchor(this);
		}

		return found;
	}

	private static HeaderFooterStory storyRangeOf(StoryEntity story, int storyType)
	{
		if (story == null)
			return null;

		HeaderFooterStory range = com.drarorel.tika.asp.words.internal.NodeUtils.as(story.getParentNode(),
			HeaderFooterStory.class);
		return range != null && range.getStoryType() == storyType ? range : null;
	}

	/**
	 * Takes the page out of the page list of its section: its neighbours are linked to each other
	 * and its own links are cleared, before the page is inserted elsewhere.
	 */
	final void detachEx()
	{
		// Neighbours are relinked before this page's own links are cleared, because clearing first
		// would lose them; for pages A, B and C, detaching B links A to C. The section, container
		// and columns are left as they are.
		if (previousInList != null)
			previousInList.setNextInList(nextInList);
		if (nextInList != null)
			nextInList.setPreviousInList(previousInList);

		previousInList = null;
		nextInList = null;
	}

	/**
	 * A page of a continuous section may be collapsed onto the page before it; the first page of
	 * a story has none to go to.
	 */
	final boolean isCollapsible()
	{
		return getPrevious() != null;
	}

	/**
	 * The compatibility level (Word version) of the document the page lays out, 0 when unknown.
	 */
	final int getCompatibilityLevel()
	{
		DocumentLayout layout = getOwnerDocument();
		if (layout == null || layout.getDocument() == null)
			return 0;

		return layout.getDocument().getCompatibilityOptions().getMswVersion();
	}

	/**
	 * Story offset just past the last laid-out line of the page, or 0 when the page holds no
	 * laid-out line.
	 */
	final int getTextEnd() throws Exception
	{
		// Walks the subtree backwards from the last child, depth first, and returns the first
		// laid-out line end it meets.
		DocumentPart part = getLastChild();
		while (part != null)
		{
			if (part.getPartType() == 32)
			{
				int end = ((LineNode) part).getEnd();
				// A line whose end is still Integer.MIN_VALUE is not laid out and is passed over;
				// for example, if the last line is unset and the one before ends at 500, the
				// result is 500.
				if (end != Integer.MIN_VALUE)
					return end;
			}

			ContainerNode container = com.drarorel.tika.asp.words.internal.NodeUtils.as(part, ContainerNode.class);
			// A container is entered only when its last child really belongs to it. Otherwise the
			// walk takes the previous sibling in the same container or climbs with
			// ascendToPrevious, and a null from there ends the loop with 0.
			if (container != null && part.getPartType() != 32 && container.getLastChild() != null
				&& container.getLastChild().getContainer() == container)
				part = container.getLastChild();
			else
				part = part.getPrevSibling() != null && part.getPrevSibling().getContainer() == part.getContainer()
					? part.getPrevSibling() : ascendToPrevious(part);
		}

		return 0;
	}

	/**
	 * The part before the nearest ancestor (below the page) that has one, or null at the page.
	 */
	private DocumentPart ascendToPrevious(DocumentPart part)
	{
		for (ContainerNode up = part.getContainer(); up != null && up != this; up = up.getContainer())
		{
			DocumentPart previous = up.getPrevSibling();
			// The container check keeps the climb from stepping onto a sibling that belongs to
			// another container.
			if (previous != null && previous.getContainer() == up.getContainer())
				return previous;
		}

		return null;
	}

	/**
	 * Columns run left to right unless the section sets a vertical (top to bottom, right to left)
	 * text flow.
	 */
	final boolean isLeftToRight()
	{
		if (section == null || section.getSectionProps() == null)
			return true;

		int direction = section.getSectionProps().getTextDirection();
		// Any other direction counts as left to right.
		return direction != TextOrientation.DOWNWARD && direction != TextOrientation.VERTICAL_FAR_EAST;
	}

	/**
	 * Left and right edge of the page in layout units, where comment balloons are placed, and the
	 * left inset of its body.
	 */
	final int getLeftEdge()
	{
		// An unset left (Integer.MIN_VALUE) counts as 0, so a page of width 612000 with no left
		// set gives a right edge of 612000.
		return getLeft() == Integer.MIN_VALUE ? 0 : getLeft();
	}

	final int getRightEdge() throws Exception
	{
		return getLeftEdge() + getWidth();
	}

	final int getLeftOffset()
	{
		return getLeftMargin();
	}

	/**
	 * Before the page's header and footer are drawn, their stories, which pages may share, are
	 * put under this page, so that what they contain resolves to the page being drawn. The
	 * containers they had are kept for finishLayout.
	 */
	final void prepareLayout()
	{
		// borrowStory saves null for a story that is absent or already under this page, so
		// finishLayout then leaves that story in place. A second prepareLayout without
		// finishLayout in between would save null over the first home, and the story would stay
		// under this page.
		firstStoryHome = borrowStory(firstStory);
		secondStoryHome = borrowStory(secondStory);
	}

	/**
	 * After the header and footer are drawn, their stories go back to the containers they had
	 * before prepareLayout.
	 */
	final void finishLayout()
	{
		returnStory(firstStory, firstStoryHome);
		returnStory(secondStory, secondStoryHome);
		firstStoryHome = null;
		secondStoryHome = null;
	}

	private ContainerNode borrowStory(StoryEntity story)
	{
		if (story == null || story.getContainer() == this)
			return null;

		ContainerNode home = story.getContainer();
		story.setContainer(this);
		return home;
	}

	private void returnStory(StoryEntity story, ContainerNode home)
	{
		// A story that was moved away from this page between the two calls is left where it is.
		if (story != null && home != null && story.getContainer() == this)
			story.setContainer(home);
	}

	/**
	 * Whether the layout of one area of the page (header, footer or body) still holds, and
	 * whether the body has been asked to be laid out again.
	 */
	static final class AreaState
	{
		/** True while the area's layout holds. */
		final boolean isBoundaryValid()
		{
			return valid;
		}

		/** The area's layout no longer holds. */
		final void invalidate()
		{
			// Unlike relayout, this keeps the relayout request as it was.
			valid = false;
		}

		/** The area must be laid out again in another pass over the page. */
		final void relayout()
		{
			valid = false;
			relayoutRequired = true;
		}

		final boolean isRelayoutRequired()
		{
			return relayoutRequired;
		}

		/** The area has been laid out. */
		final void validate()
		{
			valid = true;
			relayoutRequired = false;
		}

		private boolean valid = true;
		private boolean relayoutRequired;
	}

	/**
	 * Marks the page as not laid out, before a (re)layout: the processed flag is cleared and the
	 * drawing cached for the page is dropped.
	 */
	final void resetLayout()
	{
		processed = false;
		// The three area states keep their flags here.
		setAps(null);
	}

	/**
	 * Neighbours of this page in the page list of its section.
	 */
	final ParagraphEntity getPreviousInList()
	{
		return previousInList;
	}

	final void setPreviousInList(ParagraphEntity value)
	{
		previousInList = value;
	}

	final ParagraphEntity getNextInList()
	{
		return nextInList;
	}

	final void setNextInList(ParagraphEntity value)
	{
		nextInList = value;
	}

	/**
	 * Items floating on the page (shapes and frames anchored in its text). With canCreate false
	 * this returns null until the list exists, so read-only callers do not allocate; the anchored
	 * items and the shading below follow the same rule.
	 */
	final ColumnSourceList getBorders()
	{
		// Allocates on first use; read-only code can call getOrCreateBorders(false) instead, just
		// as getOrCreatePadding(false) stands in for getPadding.
		return getOrCreateBorders(true);
	}

	final ColumnSourceList getOrCreateBorders(boolean canCreate)
	{
		if (borders == null && canCreate)
			borders = new ColumnSourceList();

		return borders;
	}

	/**
	 * Items anchored to the page itself rather than to its text.
	 */
	final ColumnSourceList getPadding()
	{
		return getOrCreatePadding(true);
	}

	final ColumnSourceList getOrCreatePadding(boolean canCreate)
	{
		if (padding == null && canCreate)
			padding = new ColumnSourceList();

		return padding;
	}

	/**
	 * The wrap calculator of the floating items of the page.
	 */
	final SpanCollector getOrCreateShading(boolean canCreate)
	{
		if (shading == null && canCreate)
			shading = new SpanCollector(this);

		return shading;
	}

	/**
	 * Page size in points packed as a float pair: width in the low, height in the high 32 bits.
	 * Layout units are thousandths of a point.
	 */
	final long getSize() throws Exception
	{
		// For example, a width of 612000 and a height of 792000 pack as 612.0F and 792.0F.
		return PackedPoint.pack(getWidth() / 1000.0F, getHeight() / 1000.0F);
	}

	/**
	 * Printer tray of the page: the first page of a section takes the first page tray, the others
	 * the tray for the other pages. 0 without a section.
	 */
	final int getPaperTray()
	{
		if (section == null || section.getSectionProps() == null)
			return 0;

		LayoutSectionFormat props = section.getSectionProps();
		// The first page is recognised by identity with the section's start container.
		return section.getStartContainer() == this ? props.getFirstPageTray() : props.getOtherPagesTray();
	}

	/**
	 * The orientation of the section's pages; a page without a section is portrait unless it is
	 * wider than high.
	 */
	final boolean isPortrait() throws Exception
	{
		if (section != null && section.getSectionProps() != null)
			return section.getSectionProps().getOrientation() != Orientation.LANDSCAPE;

		// A square page counts as portrait.
		return getWidth() <= getHeight();
	}

	/**
	 * Left inset of the body: the section's left margin.
	 */
	@Override
	final int getLeftMargin()
	{
		return section == null || section.getSectionProps() == null ? 0 : section.getSectionProps().getLeftMargin();
	}

	/**
	 * Top inset of the body: the section's top margin.
	 */
	@Override
	final int getRowWidth()
	{
		return section == null || section.getSectionProps() == null ? 0 : section.getSectionProps().getTopMargin();
	}

	/**
	 * Bottom inset of the body: the section's bottom margin.
	 */
	@Override
	final int getRowHeight()
	{
		return section == null || section.getSectionProps() == null ? 0 : section.getSectionProps().getBottomMargin();
	}

	/**
	 * Packed offset of the body's top-left corner from the page's: left margin in the low, top
	 * margin in the high 32 bits.
	 */
	final long getMarginOffset()
	{
		return com.drarorel.tika.asp.words.internal.NodeUtils.makePoint(getLeftMargin(), getRowWidth());
	}

	/**
	 * Top of the body: below the top margin, or below the header when the header reaches further
	 * down. With ignoreStories the header is not considered.
	 */
	final int getStartOffset(boolean ignoreStories) throws Exception
	{
		int top = getRowWidth();
		// The header's bottom is its top plus a height clamped at 0; for example, a top margin of
		// 72000 and a header at 36000 with height 50000 give 86000.
		if (!ignoreStories && firstStory != null && firstStory.getTop() != Integer.MIN_VALUE)
			top = Math.max(top, firstStory.getTop() + Math.max(0, firstStory.getHeight()));

		return top;
	}

	/**
	 * Bottom of the body: above the bottom margin, or above the footer when the footer reaches
	 * further up. With ignoreStories the footer is not considered.
	 */
	final int getEndOffset(boolean ignoreStories) throws Exception
	{
		int bottom = getHeight() - getRowHeight();
		// For example, a height of 792000 and a bottom margin of 72000 give 720000, and a footer
		// starting at 700000 lowers that to 700000.
		if (!ignoreStories && secondStory != null && secondStory.getTop() != Integer.MIN_VALUE)
			bottom = Math.min(bottom, secondStory.getTop());

		return bottom;
	}

	/**
	 * The area the columns of the page cover, the union of their bounds. A page without columns
	 * gives the body between its margins and its header and footer.
	 */
	final Rect getContentArea() throws Exception
	{
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;

		// Uses the same container check as collectNodes, so only this page's columns add to the
		// bounds.
		for (DocumentPart column = getFirstChild(); column != null && column.getContainer() == this;
				column = column.getNextSibling())
		{
			left = Math.min(left, column.getLeft());
			top = Math.min(top, column.getTop());
			right = Math.max(right, column.getRight());
			bottom = Math.max(bottom, column.getBottom());
		}

		// left still at Integer.MAX_VALUE means the loop met no column.
		if (left == Integer.MAX_VALUE)
		{
			int start = getStartOffset(false);
			// The height is clamped at 0 when the footer starts above the header's bottom; for
			// example, a start of 86000 and an end of 700000 give a height of 614000.
			return new Rect(getLeftMargin(), start, getContentWidth(), Math.max(0, getEndOffset(false) - start));
		}

		return Rect.fromBounds(left, top, right, bottom);
	}

	private SectionStory section;
	private StoryEntity firstStory;
	private StoryEntity secondStory;
	/**
	 * Set only through setStartNode and setEndNode; collectNodes takes its range as arguments and
	 * does not read these.
	 */
	private ContainerEntity startNode;
	private ContainerEntity endNode;
	/**
	 * Links of the section's page list, relinked by detachEx and written by the setters.
	 */
	private ParagraphEntity previousInList;
	private ParagraphEntity nextInList;
	private boolean processed;
	private ColumnSourceList borders;
	private ColumnSourceList padding;
	private SpanCollector shading;
	private AreaState firstRange;
	private AreaState secondRange;
	private AreaState bodyRange;
	/**
	 * Non-null only between prepareLayout and finishLayout, and only for a story that was moved.
	 */
	private ContainerNode firstStoryHome;
	private ContainerNode secondStoryHome;
}

/*
 * Walks a document's sections as a visitor and builds the list of outline entries for a table of
 * contents or table of figures, as TocOptions directs. Paragraphs are tried in a fixed order:
 * custom style level, then paragraph outline level, then heading and style rules that scan runs.
 * The first of these that adds a range wins. TC and sequence fields matched by the base visitor
 * arrive through onFieldMatched. Shared state decides what is accepted: inRange turns on at the
 * optional range bookmark's start, fieldDepth tracks whether the walk is inside field code, and
 * lastParagraph stops a paragraph from being added twice in a row.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class TocCollector extends FieldMatchingVisitor
{
	/**
	 * Without a bookmark range every node counts as in range from the start; with one, inRange
	 * stays false until visitBookmarkStart meets that bookmark's start.
	 */
	private TocCollector(Document document, TocOptions options) throws Exception
	{
		this.document = document;
		this.options = options;

		if (this.options.isBookmarkRangeSpecified())
		{
			this.rangeBookmark = this.options.getRangeBookmark();
		}
		else
		{
			this.inRange = true;
		}

		this.resolver = new OutlineLevelResolver(this.options);
	}

	static ArrayList<OutlineEntry> collectEntries(Document document, TocOptions options) throws Exception
	{
		TocCollector instance = new TocCollector(document, options);
		instance.walkSections();
		return instance.entries;
	}

	/**
	 * Unlike collectEntries, this refreshes the document's list labels before the walk.
	 */
	static ArrayList<OutlineEntry> collectWithDefaults(Document document, boolean skipTables) throws Exception
	{
		TocOptionsDefaults defaultOptions = new TocOptionsDefaults();
		defaultOptions.setSkipTables(!skipTables);

		TocCollector instance = new TocCollector(document, defaultOptions);
		document.updateListLabels();
		instance.walkSections();
		return instance.entries;
	}

	private void walkSections() throws Exception
	{
		for (Iterator<Section> it = this.document.getSections().iterator(); it.hasNext();)
		{
			Section section = it.next();
			// A false result from a section body's accept ends the walk, so later sections are not
			// visited.
			if (!section.getBody().accept(this))
				break;
		}
	}

	@Override
	protected final void onFieldMatched() throws Exception
	{
		switch (getCurrentFieldType())
		{
			case 9:
				addTocField((FieldTC) getCurrentField());
				return;
			case 12:
				addSeqField((FieldSeq) getCurrentField());
				return;
		}
	}

	private void addTocField(FieldTC fieldTC) throws Exception
	{
		// A TC field is kept only when it lies in the bookmark range, when TC entries are enabled
		// or an entry-level range is given, and when its level falls in that range.
		if (this.options.isBookmarkRangeSpecified() && !this.inRange)
			return;

		if (!this.options.getIncludeTocEntryFields() && !this.options.isEntryLevelRangeSpecified())
			return;

		if (!this.options.getTocEntryLevelRange().isInRange(fieldTC.getLevel()))
			return;

		// A negative entry type accepts any identifier; otherwise the type must equal
		// firstCharCode of the field's type identifier.
		if (this.options.getEntryTypeCore() < 0)
		{
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.entries, fieldTC);
		}
		else if (this.options.getEntryTypeCore() != IndexFieldHelper.firstCharCode(fieldTC.getTypeIdentifier()))
		{
			return;
		}
		else
		{
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.entries, fieldTC);
		}
	}

	private void addSeqField(FieldSeq fieldSeq) throws Exception
	{
		if (!this.options.isTableOfFigures())
			return;

		if (!isFigureSeq(fieldSeq))
			return;

		// With a captionless label set, the entry covers the paragraph from its first child.
		// Otherwise it starts at the node after the sequence field's end. Either way it runs to
		// the paragraph's last child, and a null start falls back to the default range.
		Paragraph p = fieldSeq.getStart().getParentParagraph();

		Node startNode = !com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(this.options.getCaptionlessTableOfFiguresLabel()) ? p
				.getFirstChild() : fieldSeq.getEnd().getNextSibling();
		Node endNode = p.getLastChild();

		ListItemRange range = (startNode != null) ? new ListItemRange(1, startNode, endNode)
				: ListItemRange.DEFAULT;
		addRanges(p, range);
	}

	private boolean isFigureSeq(FieldSeq fieldSeq) throws Exception
	{
		// Hidden sequences and those with the caption switch never become figure entries;
		// otherwise the identifier must match one of the two normalized labels.
		if (fieldSeq.hasHideSwitch() || fieldSeq.hasCaptionSwitch())
			return false;

		if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(fieldSeq.getSequenceIdentifier(), getTableOfFiguresLabel()))
		{
			return true;
		}
		if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(fieldSeq.getSequenceIdentifier(), getCaptionlessTableOfFiguresLabel()))
		{
			return true;
		}

		return false;
	}

	private String getTableOfFiguresLabel() throws Exception
	{
		// The normalized label is computed on first use and cached in tocLabel.
		if (this.tocLabel != null)
		{
			return this.tocLabel;
		}
		else
		{
			this.tocLabel = normalizeLabel(this.options.getTableOfFiguresLabel());
		}
		return this.tocLabel;
	}

	private String getCaptionlessTableOfFiguresLabel() throws Exception
	{
		if (this.captionlessLabel != null)
		{
			return this.captionlessLabel;
		}
		else
		{
			this.captionlessLabel = normalizeLabel(this.options.getCaptionlessTableOfFiguresLabel());
		}
		return this.captionlessLabel;
	}

	private static String normalizeLabel(String label)
	{
		// Null or empty labels map to an empty string, so the cached label fields become non-null
		// after the first call.
		if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(label))
		{
			return "";
		}
		return com.drarorel.tika.asp.words.internal.MessageFormatter.replace(label, ' ', '_');
	}

	@Override
	public final int visitBookmarkStart(BookmarkStart bookmarkStart)
	{
		// Once set, inRange stays true for the rest of the walk; only the range bookmark's own
		// start can set it.
		this.inRange = (this.inRange || isRangeBookmarkStart(bookmarkStart));
		return 0;
	}

	private boolean isRangeBookmarkStart(Node node)
	{
		return (this.rangeBookmark != null && (node == this.rangeBookmark.getBookmarkStart()));
	}

	@Override
	public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception
	{
		// Only the range bookmark's end yields 2 here; any other bookmark end returns 0.
		if (isRangeBookmarkEnd(bookmarkEnd))
		{
			return 2;
		}
		return 0;
	}
	
	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception
	{
		enterField();
		return super.visitFieldStart(fieldStart);
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
	{
		exitField();
		return super.visitFieldSeparator(fieldSeparator);
	}

	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
	{
		boolean exit = false;

		// Depth rises at each field start and falls at the separator. At the field end it falls
		// for mode 0, or for mode 1 only when there is no separator, since otherwise the separator
		// already lowered it. Mode 2 leaves it unchanged, and any other mode throws.
		switch (FieldTypes.getSeparatorMode(fieldEnd.getFieldType()))
		{
			case 0:
				exit = true;
				break;
			case 1:
				exit = !fieldEnd.getField().hasSeparator();
				break;
			case 2:
				exit = false;
				break;
			default:
				throw new IllegalArgumentException();
		}

		if (exit)
			exitField();
		return super.visitFieldEnd(fieldEnd);
	}

	private void enterField()
	{
		this.fieldDepth += 1;
	}

	private void exitField()
	{
		// Depth never drops below zero, so an unmatched separator or end has no effect.
		if (this.fieldDepth > 0)
			this.fieldDepth -= 1;
	}

	private boolean insideField()
	{ return (this.fieldDepth > 0); }

	private boolean isRangeBookmarkEnd(Node node) throws Exception
	{
		return (this.rangeBookmark != null && (node == this.rangeBookmark.getBookmarkEnd()));
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph) throws Exception
	{
		processParagraph(paragraph);
		return 0;
	}

	private void processParagraph(Paragraph paragraph) throws Exception
	{
		// Empty paragraphs (no non-blank child and no runs) and paragraphs inside field code that
		// are not field-result paragraphs are never collected.
		if (isEmptyParagraph(paragraph))
			return;

		if (insideField() && !paragraph.isFieldResultParagraph())
			return;

		// When TC fields are the entry source and neither a heading range nor custom styles are
		// set, paragraphs contribute nothing.
		if (this.options.getIncludeTocEntryFields() && !this.options.isHeadingLevelRangeSpecified()
				&& !this.options.getAreCustomStylesSpecified())
		{
			return;
		}

		// Each matcher runs only if the previous one added nothing.
		boolean matched = false;

		matched = matchCustomStyle(paragraph);
		if (!matched)
		{
			matched = matchOutlineLevel(paragraph);
		}
		if (!matched)
		{
			matchHeading(paragraph);
		}
	}

	private static boolean isEmptyParagraph(Paragraph paragraph)
	{ return (!paragraph.hasNonBlankChild() && paragraph.getRuns().getCount() == 0); }

	private void addRanges(Paragraph paragraph, ListItemRange range)
	{
		// Table paragraphs are dropped when skipping tables. Consecutive calls for the same
		// paragraph, such as several matching runs in matchStyleRule, add only the first entry.
		if (this.options.getSkipTables() && paragraph.getAncestor(NodeType.TABLE) != null)
			return;

		if (this.lastParagraph == paragraph)
			return;
		this.lastParagraph = paragraph;

		// Inside field code the paragraph is recorded as a ParagraphBookmark carrying only its
		// level; otherwise it gets a node range.
		if (insideField())
		{
			addParagraphLevel(paragraph, range.getLevel());
		}
		else
		{
			addRangeNodes(paragraph, range);
		}
	}

	private void addParagraphLevel(Paragraph paragraph, int level)
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.entries, new ParagraphBookmark(paragraph, level));
	}

	private void addRangeNodes(Paragraph paragraph, ListItemRange range)
	{
		// A non-default range with a missing start or end falls back to the paragraph's first or
		// last non-blank child.
		Node startNode = (range.getFirstChild() == null && !range.isDefault()) ? paragraph
				.getFirstNonBlankChild() : range.getFirstChild();
		Node endNode = (range.getLastChild() == null && !range.isDefault()) ? paragraph
				.getLastNonBlankChild() : range.getLastChild();

		boolean rangeStarted = false;
		boolean rangeEnded = false;
		boolean addedSubRanges = false;

		if (startNode != null && endNode != null)
		{
			for (Iterator<Node> it = new CursorRange(startNode, endNode).iterator(); it.hasNext();)
			{
				Node node = it.next();

				if (node == startNode)
					rangeStarted = true;
				if (node == this.options.getEnd())
					rangeEnded = true;

				// If the options' start node appears after startNode, the entry is cut to end just
				// before it; with nodes A B C D and the start at C, the sub-range is A..B. If the
				// options' end node was passed before endNode, the entry starts just after it.
				// Either cut replaces the whole-range entry added below.
				if (node == this.options.getStart() && node != startNode && rangeStarted)
				{
					addSubRange(paragraph, range.getLevel(), startNode, this.options.getStart()
							.getPreviousSibling());
					addedSubRanges = true;
				}
				else if (node == endNode && node != this.options.getEnd() && rangeEnded)
				{
					addSubRange(paragraph, range.getLevel(), this.options.getEnd()
							.getNextSibling(), endNode);
					addedSubRanges = true;
				}
			}
		}
		if (!addedSubRanges)
		{
			addRange(paragraph, range);
		}
	}

	private void addRange(Paragraph paragraph, ListItemRange range)
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.entries, new ParagraphListItem(paragraph, range));
	}

	private void addSubRange(Paragraph paragraph, int level, Node start, Node end)
	{
		ListItemRange range = new ListItemRange(level, start, end);
		addRange(paragraph, range);
	}

	private boolean addLevelParagraph(Paragraph paragraph, int level)
	{
		ListItemRange range = null;

		// Only valid digit levels are added. Outside the bookmark range a paragraph still counts
		// when the range bookmark starts at its beginning; its range then begins at that bookmark
		// start with a null end, which addRangeNodes fills with the last non-blank child unless
		// the range is default.
		if (DigitRange.isValidDigit(level))
		{
			if (this.inRange)
			{
				range = new ListItemRange(level);
			}
			else
			{
				boolean startsInBookmark = (this.rangeBookmark != null && isStartOfParagraph(
						paragraph, this.rangeBookmark.getBookmarkStart()));

				if (startsInBookmark)
				{
					range = new ListItemRange(level, this.rangeBookmark.getBookmarkStart(),
							((Node) (null)));
				}
			}
		}
		boolean added = (range != null);
		if (added)
			addRanges(paragraph, range);
		return added;
	}

	/**
	 * Returns true when the bookmark start is inside the paragraph and, on each level from it up
	 * to the paragraph, the nearest preceding MarkerNode sibling, if any, is a Run whose text
	 * equals ControlChar.PAGE_BREAK. Preceding siblings that are not MarkerNode are passed over.
	 */
	private static boolean isStartOfParagraph(Paragraph paragraph, BookmarkStart start)
	{
		// the bookmark start must lie inside the paragraph
		if (!start.hasAncestorNode(paragraph))
			return false;

		// check for page breaks
		for (Node at = start; at != paragraph; at = at.getParentNode())
		{
			while (at.getPreviousSibling() != null)
			{
				at = at.getPreviousSibling();
				if (!(at instanceof MarkerNode))
					continue;

				Run run = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(at, Run.class);
				if (run == null || !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(run.getText(), ControlChar.PAGE_BREAK))
				{
					return false;
				}
				break;
			}
		}

		return true;
	}

	private boolean matchCustomStyle(Paragraph paragraph) throws Exception
	{
		if (!this.options.getAreCustomStylesSpecified())
			return false;

		// The custom-style level comes from the paragraph's style; if that adds nothing, the runs
		// are scanned against DigitRange.defaultRange.
		boolean added = addLevelParagraph(paragraph,
				this.options.getLevelForCustomStyle(paragraph, paragraph.getParagraphStyle(1)));
		if (added)
			return true;

		return matchStyleRule(paragraph, DigitRange.defaultRange);
	}

	private boolean matchOutlineLevel(Paragraph paragraph) throws Exception
	{
		if (!this.options.getUseParagraphOutlineLevel())
			return false;

		// Outline levels are ignored when custom styles are given without a heading range;
		// otherwise the outline level must lie in the heading range.
		if (this.options.getAreCustomStylesSpecified() && !this.options.isHeadingLevelRangeSpecified())
			return false;

		int level = OutlineLevelResolver.getOutlineLevelOf(paragraph);
		if (this.options.getHeadingLevelRangeParsed().isInRange(level))
		{
			return addLevelParagraph(paragraph, level);
		}
		return false;
	}

	private void matchHeading(Paragraph paragraph) throws Exception
	{
		if (this.options.isTableOfFigures() && !this.options.isHeadingLevelRangeSpecified())
			return;

		if (this.options.getAreCustomStylesSpecified() && !this.options.isHeadingLevelRangeSpecified())
			return;

		// When hasNoOutlineLevel holds, the resolver's level is tried first; if that adds nothing,
		// the runs are scanned against the heading range.
		if (hasNoOutlineLevel(paragraph) && addLevelParagraph(paragraph, this.resolver.resolveLevel(paragraph)))
			return;

		matchStyleRule(paragraph, this.options.getHeadingLevelRangeParsed());
	}

	/**
	 * Returns true when outline levels are not used or the paragraph's outline level is anything
	 * other than -1.
	 */
	private boolean hasNoOutlineLevel(Paragraph paragraph) throws Exception
	{
		if (!this.options.getUseParagraphOutlineLevel())
			return true;

		if (OutlineLevelResolver.getOutlineLevelOf(paragraph) != -1)
			return true;

		return false;
	}

	private boolean matchStyleRule(Paragraph paragraph, DigitRange allowedRange) throws Exception
	{
		FirstVisibleCharFinder finder = new FirstVisibleCharFinder(this, allowedRange);

		boolean added = false;
		// Nodes from the start to the end of a type-13 field are skipped, so runs inside such
		// fields never produce entries.
		boolean insideIgnorableField = false;
		// This is a local copy: a range bookmark start met here admits later runs of this
		// paragraph only when it starts the paragraph, and the walk's inRange is left unchanged.
		boolean insideRange = this.inRange;

		for (Iterator<Node> it = new CursorRange(paragraph, paragraph).iterator(); it.hasNext();)
		{
			Node node = it.next();

			switch (node.getNodeType())
			{
				case NodeType.FIELD_START:
					FieldStart start = (FieldStart) node;
					if (start.getFieldType() == 13)
					{
						insideIgnorableField = true;
					}
					break;
				case NodeType.FIELD_END:
					FieldEnd end = (FieldEnd) node;
					if (end.getFieldType() == 13)
					{
						insideIgnorableField = false;
					}
					break;
			}

			if (insideIgnorableField)
				continue;

			switch (node.getNodeType())
			{
				case NodeType.RUN:
					if (insideRange)
					{
						Run run = (Run) node;
						// Every run is tried, and added becomes true on any match, even though
						// addRanges keeps only the first entry for the paragraph.
						if (matchRunField(finder, run, paragraph))
							added = true;
					}
					break;
				case NodeType.BOOKMARK_START:
					insideRange = (insideRange || (isRangeBookmarkStart(node) && isStartOfParagraph(
							paragraph, (BookmarkStart) node)));
					break;
				case NodeType.BOOKMARK_END:
					// The range bookmark's end stops the scan at once.
					if (isRangeBookmarkEnd(node))
						return added;
					break;
			}
		}

		return added;
	}

	private boolean matchRunField(FirstVisibleCharFinder finder, Run run, Paragraph paragraph)
			throws Exception
	{
		// The finder resolves a level for the run; a valid digit level makes an entry from this
		// run to the last following run of the same level.
		int level = finder.resolveFirst(run, paragraph);
		boolean addedRange = DigitRange.isValidDigit(level);
		if (addedRange)
		{
			Node end = findRunExtent(run, level, paragraph);
			ListItemRange range = new ListItemRange(level, run, end);
			addRanges(run.getParentParagraph(), range);
			return true;
		}
		return false;
	}

	// Extends the range over following runs of the same level; stops at a run of another level or a node of type 34.
	private Node findRunExtent(Run startRun, int level, Paragraph paragraph) throws Exception
	{
		// For example, with runs R1 and R2 at level 2 followed by R3 at level 3, starting from R1
		// returns R2. A null start returns null.
		if (startRun == null)
			return (Node) null;

		Run extent = startRun;

		for (Iterator<Node> it = new CursorRange(startRun, false, paragraph, true).iterator(); it
				.hasNext();)
		{
			Node node = it.next();

			switch (node.getNodeType())
			{
				case NodeType.RUN:
					Run run = (Run) node;
					boolean same = (level == this.resolver.getRunLevel(run, paragraph));
					if (same)
					{
						extent = run;
					}
					else
					{
						return extent;
					}
					break;
				case NodeType.COMMENT_RANGE_END:
					return extent;
			}
		}

		return extent;
	}

	final OutlineLevelResolver getResolver()
	{
		return this.resolver;
	}

	private ArrayList<OutlineEntry> entries = new ArrayList<OutlineEntry>();
	private OutlineLevelResolver resolver;
	/**
	 * Null when no bookmark range is specified; both bookmark checks then return false.
	 */
	private Bookmark rangeBookmark;
	private boolean inRange;
	private Paragraph lastParagraph;
	private String tocLabel;
	private String captionlessLabel;
	private Document document;
	/**
	 * Count of fields entered whose code has not yet been closed by a separator or end.
	 */
	private int fieldDepth;
	private TocOptions options;
}

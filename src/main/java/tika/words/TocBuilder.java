package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class TocBuilder extends FieldVisitorBase
{
	/// <summary>
	/// Builds the list of entries for the specified document and options.
	/// </summary>
	/// <param name="document">The document to build the entries from.</param>
	/// <param name="options">The options for this TOC.</param>
	/// <returns>The list of entries ordered by their source order.</returns>
	static java.util.ArrayList<OutlineEntry> build(Document document, TocFieldOptions options) throws Exception
	{
		TocBuilder builder = new TocBuilder(document, options);
		builder.collectSections();
		return builder.entries;
	}

	/// <summary>
	/// Builds a list of outline entries for the whole document.
	/// </summary>
	/// <param name="document">The document.</param>
	/// <param name="includeTables">Whether entries inside tables are included.</param>
	/// <returns>The list of entries ordered by their source order.</returns>
	static java.util.ArrayList<OutlineEntry> buildWithoutOutline(Document document, boolean includeTables) throws Exception
	{
		TocFieldOptions options = new NoTocFieldOptions();
		((NoTocFieldOptions)options).setSkipTables(!includeTables);
		TocBuilder builder = new TocBuilder(document, options);

		// List labels must be up to date before the entries are collected.
		document.updateListLabels();
		builder.collectSections();

		return builder.entries;

	}

	private TocBuilder(Document document, TocFieldOptions options) throws Exception
	{
		this.document = document;
		this.options = options;

		// With no bookmark range, inRange starts true and every paragraph can become an entry.
		// With a range, inRange becomes true only when visitBookmarkStart reaches the range
		// bookmark's start.
		if (this.options.isBookmarkRangeSpecified())
		{
			rangeBookmark = this.options.getRangeBookmark();
		}
		else
		{
			inRange = true;
		}

		headingResolver = new HeadingLevelResolver(this.options);
	}

	private void collectSections() throws Exception
	{
		java.util.Iterator<Section> sectIt = document.getSections().iterator();
		// The loop body is empty on purpose: the condition both advances to the next section and
		// visits its body. Later sections are skipped as soon as accept returns false.
		while (sectIt.hasNext() && sectIt.next().getBody().accept(this))
		{
		}
	}

	/// <summary>
	/// Handles TC and SEQ fields once they are complete.
	/// </summary>
	@Override
	protected final void onFieldComplete() throws Exception
	{
		switch (currentFieldType())
		{
			case FieldType.FIELD_TOC_ENTRY:
				handleTocField((FieldTC)currentField());
				break;
			case FieldType.FIELD_SEQUENCE:
				handleSequenceField((FieldSeq)currentField());
				break;
		}
	}

	/// <summary>
	/// Adds a TC field as an entry when it matches the options.
	/// </summary>
	/// <param name="tc">The TC field.</param>
	private void handleTocField(FieldTC tc) throws Exception
	{
		// If the TOC entries range is specified and we are not in the outline range, then skip all TC fields.
		if (options.isBookmarkRangeSpecified() && !inRange)
		{
			return;
		}

		// If this field has no explicit options that matter, then do not bother.
		if (!options.getIncludeTocEntryFields() && !options.isEntryLevelRangeSpecified())
		{
			return;
		}

		// If the TC field is outside of the requested level range then skip it.
		if (!options.getTocEntryLevelRange().isInRange(tc.getLevel()))
		{
			return;
		}

		// If entry type is not set, then accept all TC fields.
		if (options.getEntryTypeCore() < 0)
		{
			tika.words.internal.CollectionUtil.add(entries, tc);
		}
		else if (options.getEntryTypeCore() == FieldUtils.firstCharCode(tc.getTypeIdentifier()))
		{
			tika.words.internal.CollectionUtil.add(entries, tc);
		}
	}

	/// <summary>
	/// Adds the paragraph of a sequence field that is a figure label.
	/// </summary>
	/// <param name="seq">The SEQ field.</param>
	private void handleSequenceField(FieldSeq seq) throws Exception
	{
		if (!options.isTableOfFigures())
		{
			return;
		}

		if (!isFigureSequence(seq))
		{
			return;
		}

		Paragraph paragraph = seq.getStart().getParentParagraph();

		// With a captionless label the range starts at the first node of the paragraph, otherwise after the field.
		Node fromNode = !StringUtil.isNullOrEmpty(options.getCaptionlessTableOfFiguresLabel())
			? paragraph.getFirstChild() : seq.getEnd().getNextSibling();

		Node toNode = paragraph.getLastChild();

		NodeRange range = fromNode != null ? new NodeRange(1, fromNode, toNode) : NodeRange.EMPTY;
		addEntry(paragraph, range);
	}

	private boolean isFigureSequence(FieldSeq seq) throws Exception
	{
		// SEQ fields with a hidden or count switch never become figure entries.
		if (seq.hasHiddenSwitch() || seq.hasCountSwitch())
		{
			return false;
		}

		if (StringUtil.equalsIgnoreCase(seq.getSequenceIdentifier(), getTableOfFiguresLabel()))
		{
			return true;
		}
		if (StringUtil.equalsIgnoreCase(seq.getSequenceIdentifier(), getCaptionlessTableOfFiguresLabel()))
		{
			return true;
		}

		return false;
	}

	private String getTableOfFiguresLabel() throws Exception
	{
		if (tableOfFiguresLabel != null)
		{
			return tableOfFiguresLabel;
		}

		// Normalized labels are cached. Null or empty becomes "", so the options are read once.
		return tableOfFiguresLabel = normalizeLabel(options.getTableOfFiguresLabel());
	}

	private String getCaptionlessTableOfFiguresLabel() throws Exception
	{
		if (captionlessLabel != null)
		{
			return captionlessLabel;
		}

		return captionlessLabel = normalizeLabel(options.getCaptionlessTableOfFiguresLabel());
	}

	private static String normalizeLabel(String label)
	{
		if (MessageFormatter.isNullOrEmpty(label))
		{
			return "";
		}

		// Spaces are replaced with underscores.
		return MessageFormatter.replace(label, ' ', '_');
	}

	/// <summary>
	/// Enters the range when the range start bookmark is reached.
	/// </summary>
	/// <param name="bookmarkStart">The bookmark to process.</param>
	/// <returns>Whether to continue.</returns>
	@Override
	public final int visitBookmarkStart(BookmarkStart bookmarkStart)
	{
		// Once inRange is true it stays true; only the range bookmark's own start can set it.
		inRange = inRange || isRangeStart(bookmarkStart);
		return VisitAction.CONTINUE;
	}

	/// <summary>
	/// Checks if the node is the start of the range bookmark.
	/// </summary>
	/// <param name="node">The BookmarkStart to check.</param>
	/// <returns>Whether the node starts the TOC range.</returns>
	private boolean isRangeStart(Node node)
	{
		if (rangeBookmark != null && (node == rangeBookmark.getBookmarkStart()))
		{
			return true;
		}
		return false;
	}

	/// <summary>
	/// Stops visiting at the end of the range bookmark.
	/// </summary>
	/// <param name="bookmarkEnd">The BookmarkEnd node.</param>
	/// <returns>Whether to continue.</returns>
	@Override
	public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception
	{
		// STOP at the range bookmark's end ends the visit, so nothing after the range is
		// collected.
		if (isRangeEnd(bookmarkEnd))
		{
			return VisitAction.STOP;
		}
		return VisitAction.CONTINUE;
	}

	/// <summary>
	/// Overrides the visitor's behavior.
	/// </summary>
	/// <param name="fieldStart">The FieldStart node.</param>
	/// <returns>Whether to continue.</returns>
	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception
	{
		enterField();
		return super.visitFieldStart(fieldStart);
	}

	/// <summary>
	/// Overrides the visitor's behavior.
	/// </summary>
	/// <param name="fieldSeparator">The FieldSeparator node.</param>
	/// <returns>Whether to continue.</returns>
	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
	{
		// Depth counts only the code part of a field, from start to separator. The field result
		// after the separator is therefore treated as outside the field.
		exitField();
		return super.visitFieldSeparator(fieldSeparator);
	}

	/// <summary>
	/// Overrides the visitor's behavior.
	/// </summary>
	/// <param name="fieldEnd">The FieldEnd node.</param>
	/// <returns>Whether to continue.</returns>
	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
	{
		boolean exit;
		// Structure 0 always leaves the field here. Structure 1 leaves only when the field has no
		// separator, since otherwise the separator already did. Structure 2 never leaves here. Any
		// other value throws.
		switch (FieldTypes.getFieldStructure(fieldEnd.getFieldType()))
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
		{
			exitField();
		}

		return super.visitFieldEnd(fieldEnd);
	}

	private void enterField()
	{
		fieldDepth++;
	}

	private void exitField()
	{
		// The clamp at zero keeps an unbalanced separator or end from making the depth negative.
		if (fieldDepth > 0)
		{
			fieldDepth--;
		}
	}

	private boolean isInsideField()
	{
		return (fieldDepth > 0);
	}

	/// <summary>
	/// Checks if the node is the end of the range bookmark.
	/// </summary>
	/// <param name="node">The BookmarkEnd to check.</param>
	/// <returns>Whether the node ends the TOC range.</returns>
	private boolean isRangeEnd(Node node) throws Exception
	{
		if (rangeBookmark != null && (node == rangeBookmark.getBookmarkEnd()))
		{
			return true;
		}
		return false;
	}

	/// <summary>
	/// Processes the paragraph as a possible entry.
	/// </summary>
	/// <param name="paragraph">The paragraph to process.</param>
	/// <returns>Whether to continue.</returns>
	@Override
	public final int visitParagraphStart(Paragraph paragraph) throws Exception
	{
		processParagraph(paragraph);
		return VisitAction.CONTINUE;
	}

	private void processParagraph(Paragraph paragraph) throws Exception
	{
		// Skip a paragraph without runs that is a part of a field.
		if (isEmptyFieldParagraph(paragraph))
		{
			return;
		}

		// Ignore the paragraph inside a field.
		if (isInsideField() && !paragraph.hasFieldSeparator())
		{
			return;
		}

		// If only the TC fields are included, then skip this paragraph.
		if (options.getIncludeTocEntryFields() &&
			!options.isHeadingLevelRangeSpecified() &&
			!options.getAreCustomStylesSpecified())
		{
			return;
		}

		// Order of matching: custom styles first, then the paragraph outline level, then heading
		// styles. Each later step runs only if the earlier ones added nothing.
		boolean success = matchCustomStyles(paragraph);
		if (!success)
		{
			success = matchOutlineLevel(paragraph);
		}
		if (!success)
		{
			processHeading(paragraph);
		}
	}

	private static boolean isEmptyFieldParagraph(Paragraph paragraph)
	{
		if (paragraph.isPartOfField() && paragraph.getRuns().getCount() == 0)
		{
			return true;
		}

		return false;
	}

	private void addEntry(Paragraph paragraph, NodeRange range)
	{
		// Table paragraphs are rejected before lastParagraph is updated, so they never count as
		// the last added paragraph.
		if (options.getSkipTables() && paragraph.getAncestor(NodeType.TABLE) != null)
		{
			return;
		}

		// Add only if this is a new paragraph for which the entry had not been added yet.
		// One paragraph can have many runs which could be matched.
		if (lastParagraph == paragraph)
		{
			return;
		}
		else
		{
			lastParagraph = paragraph;
		}

		// Inside a field only the paragraph and its level are recorded.
		if (isInsideField())
		{
			addPlainEntry(paragraph, range.getLevel());
			return;
		}

		addRangeEntries(paragraph, range);
	}

	private void addPlainEntry(Paragraph paragraph, int level)
	{
		tika.words.internal.CollectionUtil.add(entries, new OutlineBookmark(paragraph, level));
	}

	private void addRangeEntries(Paragraph paragraph, NodeRange range)
	{
		// A range without its own first or last node, and not a sentinel, falls back to the
		// paragraph's first or last significant child.
		Node start = range.getFirstChild() == null && !range.isSentinel()
			? paragraph.getFirstSignificantChild() : range.getFirstChild();

		Node end = range.getLastChild() == null && !range.isSentinel()
			? paragraph.getLastSignificantChild() : range.getLastChild();

		boolean inRange = false;
		boolean passedEnd = false;
		boolean hasRange = false;

		// Split the range at the start and end nodes given by the options.
		if ((start != null) && (end != null))
		{
			FieldRange fieldRange = new FieldRange(start, end);
			for (Node child : fieldRange)
			{
				if (child == start)
				{
					inRange = true;
				}

				if (child == options.getEnd())
				{
					passedEnd = true;
				}

				// When the options start lies strictly after the range start, the part before it
				// becomes its own entry.
				if (child == options.getStart() && child != start && inRange)
				{
					// Add range from start to the node before the options start.
					addRange(paragraph, range.getLevel(), start, options.getStart().getPreviousSibling());
					hasRange = true;
					continue;
				}

				// passedEnd is set before this check in the same pass. The end part is split off
				// only when the options end was seen earlier and is not the range end itself.
				if (child == end && child != options.getEnd() && passedEnd)
				{
					// Add range from the node after the options end to end.
					addRange(paragraph, range.getLevel(), options.getEnd().getNextSibling(), end);
					hasRange = true;
				}
			}
		}

		// When neither split applied, the whole range becomes one entry.
		if (!hasRange)
		{
			addWrappedEntry(paragraph, range);
		}
	}

	private void addWrappedEntry(Paragraph paragraph, NodeRange range)
	{
		tika.words.internal.CollectionUtil.add(entries, new TocEntry(paragraph, range));
	}

	/// <summary>
	/// Adds the entry that is a range of nodes.
	/// </summary>
	/// <param name="paragraph">The source paragraph.</param>
	/// <param name="level">The level.</param>
	/// <param name="startRange">The start of the range.</param>
	/// <param name="endRange">The end of the range.</param>
	private void addRange(Paragraph paragraph, int level, Node startRange, Node endRange)
	{
		NodeRange range = new NodeRange(level, startRange, endRange);
		addWrappedEntry(paragraph, range);
	}

	/// <summary>
	/// Tries to add an entry with the given level for the paragraph.
	/// </summary>
	/// <param name="paragraph">The base paragraph.</param>
	/// <param name="level">The level of the entry.</param>
	/// <returns>If entry has been added or not.</returns>
	private boolean tryAddLevel(Paragraph paragraph, int level)
	{
		// The entry range, or null when the paragraph is not included.
		NodeRange result = null;

		// An invalid level means nothing is added and false is returned.
		if (ValueRange.isValidDigit(level))
		{
			if (inRange)
			{
				result = new NodeRange(level);
			}
			else
			{
				// Outside the bookmark range, a paragraph is still taken when the range bookmark
				// starts inside it and passes isBookmarkOnPage. The entry then begins at the
				// bookmark start.
				boolean bookmarkOnPage = rangeBookmark != null && isBookmarkOnPage(paragraph, rangeBookmark.getBookmarkStart());
				if (bookmarkOnPage)
				{
					result = new NodeRange(level, rangeBookmark.getBookmarkStart(), null);
				}
			}
		}

		boolean success = result != null;
		if (success)
		{
			addEntry(paragraph, result);
		}

		return success;
	}

	/// <summary>
	/// Checks whether the bookmark lies inside the paragraph and, at each level up to the paragraph,
	/// the nearest preceding inline sibling, if any, is a run containing a page break.
	/// </summary>
	/// <param name="paragraph">The paragraph to check.</param>
	/// <param name="bookmark">The bookmark start.</param>
	/// <returns>Whether the bookmark passes the check.</returns>
	private static boolean isBookmarkOnPage(Paragraph paragraph, BookmarkStart bookmark)
	{
		if (!bookmark.isDescendantOf(paragraph))
		{
			return false;
		}

		// At each level from the bookmark up to the paragraph, only the nearest preceding inline
		// sibling matters. Non-inline siblings are passed over. If that sibling is not a run, or
		// is a run without a page break, the check fails. A bookmark with no preceding inline node
		// at every level passes.
		for (Node node = bookmark; node != paragraph; node = node.getParentNode())
		{
			while (node.getPreviousSibling() != null)
			{
				node = node.getPreviousSibling();
				if (!(node instanceof InlineNode))
				{
					continue;
				}

				Run run = tika.words.internal.CollectionUtil.safeCast(node, Run.class);
				if (run == null || !MessageFormatter.contains(run.getText(), ControlChar.PAGE_BREAK))
				{
					return false;
				}
				break;
			}
		}

		return true;
	}

	private boolean matchCustomStyles(Paragraph paragraph) throws Exception
	{
		if (!options.getAreCustomStylesSpecified())
		{
			return false;
		}

		int level = options.getLevelForCustomStyle(paragraph, paragraph.getEffectiveStyle(1));
		boolean success = tryAddLevel(paragraph, level);
		if (success)
		{
			return true;
		}

		return scanStyle(paragraph, ValueRange.DEFAULT);
	}

	private boolean matchOutlineLevel(Paragraph paragraph) throws Exception
	{
		boolean success = false;

		// The outline level is used only when outline levels are enabled and either no custom
		// styles are set or a heading range is also given.
		if (options.getUseParagraphOutlineLevel()
			&& (!options.getAreCustomStylesSpecified() || options.isHeadingLevelRangeSpecified()))
		{
			int level = HeadingLevelResolver.getParagraphLevel(paragraph);
			if (options.getHeadingLevelRangeParsed().isInRange(level))
			{
				success = tryAddLevel(paragraph, level);
			}
		}

		return success;
	}

	/// <summary>
	/// Must try to treat this paragraph as a heading when it has not been picked up by custom paragraph styles.
	/// </summary>
	/// <param name="paragraph">The Paragraph to treat as heading.</param>
	private void processHeading(Paragraph paragraph) throws Exception
	{
		// Table Of Figures should only be created if a range is requested.
		if (options.isTableOfFigures() && !options.isHeadingLevelRangeSpecified())
		{
			return;
		}

		// When custom styles are defined only specified styles are allowed besides when range is specified too.
		if (options.getAreCustomStylesSpecified() && !options.isHeadingLevelRangeSpecified())
		{
			return;
		}

		boolean haveLevel = false;
		if (skipOutlineLevel(paragraph))
		{
			// Try to treat the heading style number as a level number.
			int level = headingResolver.resolveLevel(paragraph);
			haveLevel = tryAddLevel(paragraph, level);
			if (haveLevel)
			{
				return;
			}
		}

		// Otherwise scan the runs of the paragraph for an entry level.
		scanStyle(paragraph, options.getHeadingLevelRangeParsed());
	}

	private boolean skipOutlineLevel(Paragraph paragraph) throws Exception
	{
		// Paragraph outline levels are not used.
		if (!options.getUseParagraphOutlineLevel())
		{
			return true;
		}

		// The paragraph has an outline level.
		if (HeadingLevelResolver.getParagraphLevel(paragraph) != -1)
		{
			return true;
		}

		return false;
	}

	/// <summary>
	/// Scans the runs of this paragraph outside TOC fields and adds the runs whose level is valid.
	/// </summary>
	/// <param name="paragraph">The paragraph to scan.</param>
	/// <param name="validSeparators">The range of accepted levels.</param>
	private boolean scanStyle(Paragraph paragraph, ValueRange validSeparators) throws Exception
	{
		FirstSeparatorFinder finder = new FirstSeparatorFinder(this, validSeparators);

		boolean inField = false;
		// This is a local copy of inRange: a range bookmark start found inside this paragraph
		// affects only this scan.
		boolean inRange = this.inRange;
		boolean found = false;

		FieldRange range = new FieldRange(paragraph, paragraph);
		for (Node child : range)
		{
			switch (child.getNodeType())
			{
				case NodeType.FIELD_START:
					if (((FieldStart)child).getFieldType() == FieldType.FIELD_TOC)
					{
						inField = true;
					}
					break;
				case NodeType.FIELD_END:
					if (((FieldEnd)child).getFieldType() == FieldType.FIELD_TOC)
					{
						inField = false;
					}
					break;
			}

			// Runs inside a TOC field are never matched, so an existing TOC cannot list its own
			// entries.
			if (inField)
			{
				continue;
			}
			else if (child.getNodeType() == NodeType.RUN)
			{
				if (inRange)
				{
					if (matchRun(finder, (Run)child, paragraph))
					{
						found = true;
					}
				}
			}
			else if (child.getNodeType() == NodeType.BOOKMARK_START)
			{
				inRange = inRange || (isRangeStart(child) && isBookmarkOnPage(paragraph, (BookmarkStart)child));
			}
			else if (child.getNodeType() == NodeType.BOOKMARK_END)
			{
				// Scanning stops at the range bookmark's end; runs after it in the paragraph are
				// not matched.
				if (isRangeEnd(child))
				{
					break;
				}
			}
		}

		return found;
	}

	/// <summary>
	/// Adds an entry starting at this run when its level is valid.
	/// </summary>
	/// <param name="finder">The level finder.</param>
	/// <param name="run">The run.</param>
	/// <param name="paragraph">The paragraph of the run.</param>
	/// <returns>Whether an entry has been added.</returns>
	private boolean matchRun(FirstSeparatorFinder finder, Run run, Paragraph paragraph) throws Exception
	{
		int separatorIndex = finder.findSeparatorIndex(run, paragraph);
		boolean success = ValueRange.isValidDigit(separatorIndex);
		if (success)
		{
			// Extend the entry over the following runs with the same level.
			Node lastRun = extendRun(run, separatorIndex, paragraph);
			NodeRange range = new NodeRange(separatorIndex, run, lastRun);

			addEntry(run.getParentParagraph(), range);
			return true;
		}

		return false;
	}

	private Node extendRun(Run run, int separatorIndex, Paragraph paragraph) throws Exception
	{
		if (run == null)
		{
			return null;
		}

		// Find the last of the following runs with the same level.
		Run lastRun = run;

		FieldRange range = new FieldRange(run, false, paragraph, true);
		for (Node child : range)
		{
			switch (child.getNodeType())
			{
				case NodeType.RUN:
					Run run2 = (Run)child;
					// The entry grows over consecutive runs with the same level. It stops at the
					// first run with a different level or at a node of type 34.
					if (separatorIndex == headingResolver.resolveRunLevel(run2, paragraph))
					{
						lastRun = run2;
					}
					else
					{
						return lastRun;
					}
					break;

				case 34:
					return lastRun;
			}
		}

		return lastRun;
	}

	final HeadingLevelResolver getHeadingResolver()
	{
		return headingResolver;
	}

	private java.util.ArrayList<OutlineEntry> entries = new java.util.ArrayList<OutlineEntry>();
	private Document document;
	private TocFieldOptions options;

	private Bookmark rangeBookmark;
	private boolean inRange;
	private HeadingLevelResolver headingResolver;
	private Paragraph lastParagraph;
	private String tableOfFiguresLabel;
	private String captionlessLabel;
	private int fieldDepth;
}

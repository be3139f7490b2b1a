package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class DocumentPageSplitter extends DocumentVisitor {
	
	// Matches characters that are removed from the title when it is used as a file name.
	private static com.drarorel.tika.asp.words.internal.RegexPattern unsafeFileNameChars = new com.drarorel.tika.asp.words.internal.RegexPattern("[^-_a-zA-Z0-9 ]*", 0);


	private HtmlSaveOptions saveOptions;
	private FlowFieldVisitor fieldFilter;
	private int hiddenDepth;
	private ArrayList<SplitPoint> splitPoints;
	private SplitPoint currentSplit;
	private int splitIndex;
	private com.drarorel.tika.asp.words.internal.EndMarkerMap<SplitPoint> bookmarkSplits;
	private String documentTitle;
	private String baseFileName;
	private String fileExtension;
	private boolean mergeHeadings;

	DocumentPageSplitter(Document doc, String fileName, HtmlSaveOptions saveOptions, FlowFieldVisitor fieldFilter,
			boolean mergeHeadings)  throws Exception {
		this.saveOptions = saveOptions;
		this.fieldFilter = fieldFilter;
		this.mergeHeadings = mergeHeadings;

		splitPoints = new ArrayList<SplitPoint>();
		bookmarkSplits = new com.drarorel.tika.asp.words.internal.EndMarkerMap<SplitPoint>(false);
		documentTitle = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(doc.getBuiltInDocumentProperties().getTitle());
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(documentTitle)) {
			documentTitle = "untitled";
		}

		boolean isFileNameSet;
		if (isFileNameSet = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fileName)) {
			baseFileName = com.drarorel.tika.asp.words.internal.PathUtil.getFileNameWithoutExtension(fileName);
			fileExtension = com.drarorel.tika.asp.words.internal.PathUtil.getExtension(fileName);
		} else {
			baseFileName = unsafeFileNameChars.replace(documentTitle, "");
			if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(baseFileName)) {
				baseFileName = "untitled";
			}
		}

		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fileExtension)) {
			fileExtension = ".html";
		}

		enterHidden();
		doc.accept(this);

		splitIndex = -1;
	}

	final SplitPoint nextSplit() {
		int nextSplitIndex = splitIndex + 1;
		boolean canSplit = nextSplitIndex < splitPoints.size();
		if (canSplit) {
			splitIndex = nextSplitIndex;
			return splitPoints.get(nextSplitIndex);
		} else {
			return null;
		}
	}

	final boolean hasNextSplit() {
		int nextSplitIndex = splitIndex + 1;
		return nextSplitIndex < splitPoints.size();
	}

	final SplitPoint findBookmarkSplit(String bookmarkName) {
		SplitPoint split;
		split = bookmarkSplits.get(bookmarkName);
		return split;
	}

	@Override
	public final int visitSectionStart(Section section)  {
		if (section.isFirstSection()) {
			currentSplit = new SplitPoint();
			currentSplit.startNode = section;
			nameSplit(currentSplit);
			com.drarorel.tika.asp.words.internal.NodeUtils.add(splitPoints, currentSplit);
		} else if (!isLocked()) {
			int options = saveOptions.getDocumentSplitCriteria();
			// Flag 4 splits on every section; flags 1 and 2 only on matching section starts.
			boolean doSplit = (options & 4) != 0;
			if (!doSplit && (options & 3) != 0) {
				int type = section.getPageSetup().getSectionStart();
				doSplit = (options & 1) != 0
						&& (type == SectionStart.NEW_PAGE || type == SectionStart.ODD_PAGE
								|| type == SectionStart.EVEN_PAGE)
						|| (options & 2) != 0
								&& type == SectionStart.NEW_COLUMN;
			}

			if (doSplit) {
				addSplitPoint(section, 0, section, 0);
			}
		}
		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph)  {
		if (!isLocked() && !isHidden()) {
			int options = saveOptions.getDocumentSplitCriteria();
			boolean canSplit = (options & 9) != 0;

			if (canSplit) {
				ParagraphFormat format = paragraph.getParagraphFormat();
				boolean doSplit = (options & 1) != 0 && format.getPageBreakBefore()
						|| (options & 8) != 0 && isSplitHeading(format)
								&& !isEmptyParagraph(paragraph);
				if (doSplit) {
					if (mergeHeadings) {
						// Move the split back over the empty paragraphs directly before this one.
						Paragraph currentParagraph = paragraph;
						ParagraphAttrCollection currentFrame;
						Paragraph lastParagraph = paragraph;
						ParagraphAttrCollection lastFrame = com.drarorel.tika.asp.words.CssValueParser.getParagraphFormat(lastParagraph);
						currentParagraph = com.drarorel.tika.asp.words.internal.NodeUtils
								.safeCast(currentParagraph.getPreviousCompositeNode(), Paragraph.class);
						currentFrame = com.drarorel.tika.asp.words.CssValueParser.getParagraphFormat(currentParagraph);
						while (currentParagraph != null && isEmptyParagraph(currentParagraph)) {
							if (com.drarorel.tika.asp.words.CssValueParser.shouldRenderBreak(currentParagraph, currentFrame,
									lastParagraph, lastFrame)) {
								break;
							}

							lastParagraph = currentParagraph;
							lastFrame = currentFrame;
							currentParagraph = com.drarorel.tika.asp.words.internal.NodeUtils
									.safeCast(currentParagraph.getPreviousCompositeNode(), Paragraph.class);
							currentFrame = com.drarorel.tika.asp.words.CssValueParser.getParagraphFormat(currentParagraph);
						}

						addSplitPoint(lastParagraph, 0, lastParagraph, 0);
					} else {
						addSplitPoint(paragraph, 0, paragraph, 0);
					}
				}
			}
		}
		return 0;
	}

	@Override
	public final int visitRun(Run run)  {
		splitInline(run);
		return 0;
	}

	@Override
	public final int visitSpecialChar(SpecialChar specialChar)  {
		splitInline(specialChar);
		return 0;
	}

	@Override
	public final int visitBookmarkStart(BookmarkStart bookmarkStart)  {
		if (!isLocked()) {
			bookmarkSplits.put(bookmarkStart.getName(), currentSplit);
		}
		return 0;
	}

	@Override
	public final int visitBodyStart(Body body)  {
		exitHidden();
		return 0;
	}

	@Override
	public final int visitBodyEnd(Body body)  {
		enterHidden();
		return 0;
	}

	@Override
	public final int visitTableStart(Table table)  {
		enterHidden();
		return 0;
	}

	@Override
	public final int visitTableEnd(Table table)  {
		exitHidden();
		return 0;
	}

	@Override
	public final int visitShapeStart(Shape shape)  {
		enterHidden();
		return 0;
	}

	@Override
	public final int visitShapeEnd(Shape shape)  {
		exitHidden();
		return 0;
	}

	@Override
	public final int visitFootnoteStart(Footnote footnote)  {
		enterHidden();
		return 0;
	}

	@Override
	public final int visitFootnoteEnd(Footnote footnote)  {
		exitHidden();
		return 0;
	}

	@Override
	public final int visitCommentStart(Comment comment)  {
		enterHidden();
		return 0;
	}

	@Override
	public final int visitCommentEnd(Comment comment)  {
		exitHidden();
		return 0;
	}

	@Override
	public final int visitFieldStart(FieldStart fieldStart)  {
		lock();
		return 0;
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception  {
		if (!fieldFilter.isSkipped(fieldSeparator.getField())) {
			unlock();
		}
		return 0;
	}

	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception  {
		if (!fieldEnd.hasSeparator() || fieldFilter.isSkipped(fieldEnd.getField())) {
			unlock();
		}
		return 0;
	}

	private void splitInline(Inline inline)  {
		if (!isLocked() && !isHidden()) {
			int options = saveOptions.getDocumentSplitCriteria();
			boolean canSplit = (options & 3) != 0;
			if (!canSplit) {
				return;
			}

			String text = inline.getText();
			int textLength = text.length();
			for (int i = 0; i < textLength; i++) {
				char c = text.charAt(i);
				switch (c) {
				case '\f': {
					if ((options & 1) != 0) {
						splitAtNode(inline, i, textLength);
					}
					break;
				}

				case '\u000e': {
					if ((options & 2) != 0) {
						splitAtNode(inline, i, textLength);
					}
					break;
				}
				}
			}
		}
	}

	private boolean isSplitHeading(ParagraphFormat format) {
		int styleIdentifier = format.getStyleId();
		if (StyleHelper.isHeadingLevel(styleIdentifier)) {
			return styleIdentifier <= saveOptions.getDocumentSplitHeadingLevel();
		}
		return false;
	}

	private void splitAtNode(Node node, int popitPosition, int textLength) {
		int splitPos = popitPosition + 1;
		Node splitNode = node;
		if (splitPos >= textLength) {
			splitPos = 0;

			splitNode = node.getNextSibling();
			Node parentNode = node.getParentNode();
			while (splitNode == null && parentNode != null) {
				splitNode = parentNode.getNextSibling();
				parentNode = parentNode.getParentNode();
			}
		}

		addSplitPoint(node, popitPosition, splitNode, splitPos);
	}

	private void addSplitPoint(Node startNode, int startOffset, Node endNode, int endOffset) {
		boolean addSplitPoint = true;

		int pointCount = splitPoints.size();
		SplitPoint lastPoint = splitPoints.get(splitPoints.size() - 1);
		if (startOffset == 0 && currentSplit.startOffset == 0) {
			CompositeNode parent = startNode.getParentNode();
			Node prevNode = startNode;
			// A split at the current split's own start node would also leave it empty.
			addSplitPoint = startNode != currentSplit.startNode;
			while (addSplitPoint && parent != null) {
				if (!isNodeFreeOfBreaks(parent, prevNode)) {
					break;
				}

				if (parent == currentSplit.startNode) {
					addSplitPoint = false;
					break;
				}

				prevNode = parent;
				parent = parent.getParentNode();
			}
		}

		if (addSplitPoint) {
			currentSplit.endNode = startNode;
			currentSplit.endOffset = startOffset;
			if (endNode != null) {
				SplitPoint newSplit = new SplitPoint();
				newSplit.startNode = endNode;
				newSplit.startOffset = endOffset;
				nameSplit(newSplit);
				currentSplit = newSplit;
				com.drarorel.tika.asp.words.internal.NodeUtils.add(splitPoints, currentSplit);
			}
		}
	}

	private static boolean isNodeFreeOfBreaks(CompositeNode parentNode, Node lastNode) {
		lastNode.getParentNode();
		boolean noBreaks = true;
		Node currentNode = parentNode.getFirstChild();
		while (currentNode != lastNode) {
			switch (currentNode.getNodeType()) {
			// A child of one of these types before lastNode means lastNode does not start its parent.
			case NodeType.TABLE:
			case NodeType.PARAGRAPH:
			case NodeType.GROUP_SHAPE:
			case NodeType.SHAPE:
			case NodeType.RUN:
			case NodeType.SPECIAL_CHAR:
				noBreaks = false;
				break;
			default:
				break;
			}

			if (!noBreaks) {
				break;
			}

			currentNode = currentNode.getNextSibling();
		}

		return noBreaks;
	}

	private static boolean isEmptyParagraph(Paragraph paragraph) {
		String paragraphText = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(paragraph.getChildrenText());
		return paragraphText.length() == 0;
	}

	private void nameSplit(SplitPoint split) {
		boolean isFirst = splitPoints.size() == 0;
		String pageNo = isFirst ? "" : com.drarorel.tika.asp.words.internal.MessageFormatter.format("-{0:D2}", splitPoints.size());
		split.fileName = baseFileName + pageNo + fileExtension;
		split.sectionTitle = documentTitle + pageNo;
	}

	private void enterHidden() {
		hiddenDepth++;
	}

	private void exitHidden() {
		hiddenDepth--;
	}

	private boolean isHidden() {
		return hiddenDepth > 0;
	}

}

package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class TocEntry implements OutlineEntry {
    TocEntry(Paragraph paragraph, NodeRange outlineRange) {
	this.paragraph = paragraph;
	level = outlineRange.getLevel();
	this.firstNode = outlineRange.getFirstChild();
	this.lastNode = outlineRange.getLastChild();
	if (!outlineRange.isSentinel()) {
	    if (null == this.firstNode)
		this.firstNode = paragraph.getFirstSignificantChild();
	    if (null == this.lastNode)
		this.lastNode = (Node) paragraph.getLastSignificantChild();
	}
    }
    @Override
    public final FieldRange insertBookmark(String bookmarkName)
	    throws Exception {
	FieldRange range;
	if (null == (range = this.resolveRange()))
	    return null;
	BookmarkStart bmStart = new BookmarkStart(paragraph.getMainDocument(),
		bookmarkName);
	BookmarkEnd bmEnd = new BookmarkEnd(paragraph.getMainDocument(),
		bookmarkName);
	if (range.getStart().getNode().getNodeType() == 8) {
	    ((Paragraph) range.getStart().getNode()).appendChild((Node) bmStart);
	    ((Paragraph) range.getStart().getNode()).appendChild((Node) bmEnd);
	} else {
	    insertBookmarkStart(range.getStart().getNode(), bmStart);
	    insertBookmarkEnd(range.getEnd().getNode(), bmEnd);
	}
	return Bookmark.computeSpan(bmStart, bmEnd);
    }
    private static void insertBookmarkStart(Node child, BookmarkStart bmStart)
	    throws Exception {
	Node n = child;
	while (n.getParentNode().getNodeType() != 8)
	    n = n.getParentNode();
	n.getParentNode().insertBefore((Node) bmStart, n);
    }
    private static void insertBookmarkEnd(Node child, BookmarkEnd bmEnd)
	    throws Exception {
	Node n = child;
	while (n.getParentNode().getNodeType() != 8)
	    n = n.getParentNode();
	n.getParentNode().insertAfter((Node) bmEnd, n);
    }
    @Override
    public final int getLevel() {
	return this.level;
    }
    @Override
    public final boolean getOmitPageNumber() {
	return false;
    }
    @Override
    public final Paragraph getParagraph() {
	return this.paragraph;
    }
    @Override
    public final FieldRange getLabelRange() throws Exception {
	if (!this.paragraph.isListItem())
	    return null;
	Run label = new Run(paragraph.getMainDocument(),
		MessageFormatter.normalizeText(this.paragraph.getListLabel().getLabelText()),
		this.buildLabelRunProps());
	Paragraph labelParagraph = new Paragraph(this.paragraph
		.getMainDocument());
	labelParagraph.getParagraphFormat()
		.setStyle(this.paragraph.getStyleById(1));
	labelParagraph.appendChild((Node) label);
	String sep;
	switch (this.paragraph.getListFormat().getEffectiveLevel().getTrailingCharacter()) {
	case 0:
	    sep = ControlChar.TAB;
	    break;

	case 1:
	case 2:
	    sep = ControlChar.SPACE;
	    break;

	default:
	    throw new IllegalArgumentException();
	}
	Run l2;
	labelParagraph.appendChild((Node) (l2 = new Run(
		this.paragraph.getMainDocument(), sep, this.buildLabelRunProps())));
	return new FieldRange((Node) label, (Node) l2);
    }
    private PropertyCollection2 buildLabelRunProps() {
	PropertyCollection2 props;
	PropertyCollection2 labelRunProps = (PropertyCollection2) (props = this.paragraph
		.getListLabel().getRunAttributes(true, 8)).deepClone();
	for (int id : TocEntry.HIDDEN_PROPERTY_IDS) {
	    labelRunProps.remove(id);
	}
	return labelRunProps;
    }
    private FieldRange resolveRange() throws Exception {
	this.resolveBounds();
	return this.bookmarkRange;
    }
    @Override
    public final String getDocumentOutlineTitle() throws Exception {
	if (this.paragraph.getParagraphFormat()
		.getOutlineLevel() == 9)
	    return null;

	StringBuilder titleBuilder = new StringBuilder();
	FieldRange range = (null == this.resolveRange()) ? FieldRange.EMPTY_RANGE
		: this.resolveRange();
	String title = MessageFormatter.normalizeText(RangeExtractor.extractText(range, true));
	title = MessageFormatter.replace(title, '\u000b', ' ');
	if (this.paragraph.isListItem())
	    CollectionUtil.append(titleBuilder,
		    this.paragraph.getListLabel().getLabelText());
	if (this.paragraph.isListItem() && !MessageFormatter.isNullOrEmpty(title)) {
	    switch (this.paragraph.getListFormat().getEffectiveLevel().getTrailingCharacter()) {
	    case 0:
		CollectionUtil.append(titleBuilder, ControlChar.TAB);
		break;

	    case 1:
	    case 2:
		CollectionUtil.append(titleBuilder, " ");
		break;

	    default:
		throw new IllegalArgumentException();
	    }
	}
	CollectionUtil.append(titleBuilder, title);
	return titleBuilder.toString();
    }
    @Override
    public final boolean isInFieldCode() {
	return false;
    }
    private void resolveBounds() throws Exception {
	if (this.resolved)
	    return;
	this.resolved = true;
	Node start = this.findStartNode(), end = this.findEndNode();
	if (null != start && null != end) {
	    this.bookmarkRange = new FieldRange(start, end);
	} else if (!this.paragraph.isListItem()) {
	} else if (this.paragraph.getParagraphBreakFont().getHidden()) {
	} else if (null == this.paragraph.getNextSiblingSkippingMarkers()
		&& this.paragraph.getParentSection().isLastChild()) {
	} else {
	    this.bookmarkRange = new FieldRange(
		    (Node) this.paragraph, (Node) this.paragraph);
	}
    }
    private Node findStartNode() throws Exception {
	return findBoundary(1, this.firstNode, this.lastNode);
    }
    private Node findEndNode() throws Exception {
	return findBoundary(-1, this.lastNode, this.firstNode);
    }
    private static Node findBoundary(int dir, Node start, Node stop)
	    throws Exception {
	boolean eof = false;
	int nestingLevel = 0;
	for (Node n = start; null != n && !eof; n = (1 == dir) ? n
		.getNextSiblingInScope() : n.getPrevSiblingInScope()) {
	    switch (n.getNodeType()) {
	    case 17:
		if (((GroupShape) n).isInline()) {
		    return n;
		}
		break;

	    case 18:
		if (((Shape) n).isInline()) {
		    return n;
		}
		break;

	    case 21:
		Run run;
		if (0 == nestingLevel && !(run = (Run) n).isHidden()) {
		    int i = findCharIndex(run.getText(), dir);
		    if (-1 != i) {
			adjustRunOffset(run, dir, i);
			return run;
		    }
		}
		break;

	    case 22:
		if (1 == dir && isFieldBoundary((FieldStart) n, nestingLevel))
		    return n;
		++nestingLevel;
		break;

	    case 23:
		--nestingLevel;
		break;

	    case 24:
		if (!((FieldEnd) n).hasSeparator()) {
		    if (-1 == dir && isFieldBoundary((FieldEnd) n, nestingLevel))
			return n;
		    --nestingLevel;
		}
		break;

	    case 35:
		return n;

	    default:
		break;
	    }
	    eof = (n == stop);
	}
	return null;
    }
    private static boolean isFieldBoundary(FieldChar fieldChar, int nestingLevel) {
	return 0 == nestingLevel && NumberingFormats.isNumberingField(fieldChar.getFieldType())
		&& !fieldChar.isHidden();
    }
    private static void adjustRunOffset(Run run, int dir, int idx)
	    throws Exception {
	if (1 == dir)
	    run.splitBefore(idx);
	else
	    run.splitAfter(idx + 1);
    }
    private static int findCharIndex(String text, int dir) {
	int i, endIndex;
	switch (dir) {
	case 1:
	    i = 0;
	    endIndex = text.length();
	    break;

	case -1:
	    i = text.length() - 1;
	    endIndex = -1;
	    break;

	default:
	    throw new IllegalArgumentException("step");
	}
	boolean isVisible = false;
	while (i != endIndex && !(isVisible = isVisibleChar(text.charAt(i)))) {
	    i += dir;
	}
	return isVisible ? i : -1;
    }
    private static boolean isVisibleChar(char c) {
	return !CharUtils.isWhitespace(c) && c != '\f'
		&& c != '\u000e';
    }
    private Paragraph paragraph;
    private Node firstNode;
    private Node lastNode;
    private int level;
    private FieldRange bookmarkRange;
    private boolean resolved;
    private static int[] HIDDEN_PROPERTY_IDS = { 30, 40 };
}

/*
 * Builds an HTML element tree from a document model and writes it to one stream or, when a split
 * criterion is set, to a series of part files. Both entry points run initExport (style sheet,
 * optional fonts, page and root CSS, helper writers, first part output), then write content, then
 * finishExport (font faces, style flush, part close). The dispatcher built in initWriters walks
 * the model and calls back into the visit methods, which hand most work to helpers that share this
 * object's TreeBuilder, shading stack and style sheet. Reaching the current split point at a
 * section, paragraph or inline closes the part and opens the next one with a fresh head and body.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.XmlWriter;

/**
 * Implements PackageWriter so the helper writers can call back for the tree builder, link
 * resolution, deferred tasks, shape anchors and the current file name.
 */
final class HtmlExportVisitor extends NodeVisitor implements PackageWriter
{  
	/**
	 * Most recent non-linked header/footer seen for each header/footer type, indexed by type;
	 * getHeaderFooter falls back to it when a section's own story is missing or linked to the
	 * previous one.
	 */
	private  HeaderFooter[] footersByType;

	/**
	 * Last header/footer actually written for each type; writeHeaderFooter compares against it to
	 * label a repeated inherited story as linked.
	 */
	private  HeaderFooter[] writtenFooters;

	/**
	 * Built lazily from the page layout the first time a header/footer is about to be written,
	 * then reused to drop stories the layout does not use for a section.
	 */
	private SectionHeaderFooterIndex headerFooterFilter;
	private  Document document;
	private  HtmlSaveOptions options;  
	private  DocumentShapeState exportContext;
	/**
	 * Main output; initDocumentPart uses it for unsplit output, and for the first split part only.
	 */
	private InputSource outputStream;
	/**
	 * Base path; later split parts are written as files in its directory.
	 */
	private String outputPath;
	/**
	 * Element tree for the current part; every initDocumentPart call replaces it with a new
	 * TreeBuilder.
	 */
	private  TreeBuilder htmlWriter;  
	/**
	 * Destination of the current part; once set, it tells initDocumentPart that the main stream
	 * has already been taken by an earlier part.
	 */
	private OutputHolder partOutput;
	/**
	 * Split point being written; its endNode is compared against sections, paragraphs and inlines
	 * to decide where the part ends.
	 */
	private  SplitPoint currentPart;
	private  ListHtmlWriter blockTracker;
	private  NoteHtmlWriter footnoteWriter;
	private  CommentExporter commentWriter;
	private  TextRunWriter textWriter;
	private CssNaming styleSheet;
	private  DocumentLinks documentLinks;
	private  HtmlNodeExporter tagWriter;
	/**
	 * Null unless the document split criterion is non-zero, and every split check tests it first.
	 */
	private  DocumentPageSplitter documentSplitter;
	/**
	 * Maps bookmark names to anchor names built from the export context's item names; resolveLink
	 * rewrites hash links through it.
	 */
	private  EndMarkerMap<String> bookmarkAnchors;  
	private BidiLangTracker languageWriter;
	private  ExportNodeDispatcher nodeVisitor;
	/**
	 * Shading stack shared with the node exporter, paragraph exporter and dispatcher;
	 * visitParagraphEnd and visitInline push entries that are popped when the paragraph or inline
	 * finishes.
	 */
	private  ShadingStack styleStack;
	private  HyperlinkEmitter listManager;
	private ShapeImageWriter imageWriter;
	private  BorderedBlockTracker roundtripTracker;  
	/**
	 * Created only when the CSS style sheet type is 0, so every use is guarded by a null check.
	 */
	private  InlineBorderSpanTracker cssStyleWriter;
	private  TocEntryCollector saveCallback1;  
	private  PartList customOutputStreams;  
	private  HtmlWarnings warningCollector;
	 private  HtmlTableWriter inlineWriter;  
	private ParagraphExporter listItemWriter;
	private HtmlRunWriter fontWriter;
	private  HtmlRunPartWriter runWriter;
	private HtmlBookmarkExporter paragraphTracker;
	private RevisionMarkup revisionWriter;  
	private ShapeHtmlWriter shapeRenderer;
	 /**
	  * FIFO queue run by closeDocumentPart; addTask drops a task that canFollow one already
	  * queued.
	  */
	 private  LinkedList<AbstractTask> deferredTasks;  
	/**
	 * Anchors of shapes with wrap type 3, or null when the document has none.
	 */
	private  ShapeAnchor[] floatingShapes;
	/**
	 * One entry per structured document tag start, including null entries for tags that wrote no
	 * element, so each visitSdtEnd pops the entry of its own start.
	 */
	private  ObjectStack<SdtEntry> sdtStack;  
	private BlockStructureWriter bookmarkTracker;
	/**
	 * True for exportNode; it selects node-specific error texts in the resource savers and is
	 * passed to DocumentLinks and HtmlTableWriter.
	 */
	private  boolean forNode;  
	/**
	 * Set when a split leaves the new part with no inline to reopen a paragraph on; handleListItem
	 * then skips one listItemWriter.finish call and clears it.
	 */
	private  boolean suppressListItem;
	/**
	 * Paragraph of the first field start seen since handleListItem last ran; handleListItem may
	 * use it as the list head and always clears it.
	 */
	private Paragraph pendingFieldParagraph;
	/**
	 * Sizes both per-type header/footer arrays in initWriters, so every header/footer type used as
	 * an index must be below this value.
	 */
	private static int maxHeadingLevel;
	/**
	 * Null unless font resources are exported; finishExport adds font faces only when it is set.
	 */
	private FontResourceExporter fontExporter;

	static
	{
		maxHeadingLevel = 6;
	}

	/**
	 * Only stores the inputs and prepares the anchor map, task queue and SDT stack; the helper
	 * writers and the output are created by initExport, so no visit method may run before an
	 * export entry point.
	 */
	HtmlExportVisitor(Document doc, InputSource stream, String outPath, HtmlSaveOptions options, DocumentShapeState exportContext, PartList customOutputStreams, TocEntryCollector tocCollector)
	{
		this.document = doc;
		this.outputStream =stream;
		this.outputPath= outPath;
		this.options= options;
		this.exportContext= exportContext;
		this.customOutputStreams=customOutputStreams;
		this.saveCallback1=tocCollector;

		this.bookmarkAnchors = XmlWriter.buildSafeNameMap(this.exportContext.itemNames);
		this.deferredTasks = new LinkedList();
		this.sdtStack = new ObjectStack();
	}
	
	@Override
	final boolean isOutputEnabled(){return false;}

	/**
	 * forNode is set before initExport because the resource savers and DocumentLinks read it while
	 * they are being built.
	 */
	final void exportDocument() throws Exception
	{
		this.forNode = false;
		initExport();
		writeDocument();
		finishExport();     
	}

	/**
	 * Document nodes take the full path; a section gets its div, headers/footers and body without
	 * the head and body wrappers that writeDocument adds; most content nodes are dispatched
	 * directly; glossary, building block and range-marker nodes throw.
	 */
	final void exportNode(Node node) throws Exception
	{
		this.forNode = true;
		switch (node.getNodeType())
		{
		case NodeType.DOCUMENT:
			initExport();
			writeDocument();
			finishExport();
			break;
		case NodeType.SECTION:
			// The section div is opened directly on the tree builder, with no head element written
			// first.
			initExport();

			Section section = (Section)node;
			openSectionDiv(section);
			writeBody(section.getBody());
			closeSectionDiv(section);

			finishExport();
			break;
		case NodeType.GLOSSARY_DOCUMENT:
			throw new IllegalStateException("GlossaryDocument isn't supported!");
		case NodeType.BUILDING_BLOCK:
			throw new IllegalStateException("BuildingBlock isn't supported!");
		case NodeType.ANY:
		case NodeType.BODY:
		case NodeType.HEADER_FOOTER:
		case NodeType.TABLE:
		case NodeType.ROW:
		case NodeType.CELL:
		case NodeType.PARAGRAPH:
		case NodeType.BOOKMARK_START:
		case NodeType.BOOKMARK_END:
		case NodeType.GROUP_SHAPE:
		case NodeType.SHAPE:
		case NodeType.COMMENT:
		case NodeType.FOOTNOTE:
		case NodeType.RUN:
		case NodeType.FIELD_START:
		case NodeType.FIELD_SEPARATOR:
		case NodeType.FIELD_END:
		case NodeType.FORM_FIELD:
		case NodeType.SPECIAL_CHAR:
		case NodeType.SMART_TAG:
		case NodeType.STRUCTURED_DOCUMENT_TAG:
		case NodeType.COMMENT_RANGE_START:
		case NodeType.COMMENT_RANGE_END:
		case NodeType.OFFICE_MATH:
		case NodeType.SUB_DOCUMENT:
		case NodeType.SYSTEM:
		case NodeType.NULL:
			// Content nodes are visited between init and finish, so their output lands in the
			// single part opened by initExport.
			initExport();
			visitNode(node);
			finishExport();
			break;
		case NodeType.EDITABLE_RANGE_START:
		case NodeType.EDITABLE_RANGE_END:
		case NodeType.MOVE_FROM_RANGE_START:
		case NodeType.MOVE_FROM_RANGE_END:
		case NodeType.MOVE_TO_RANGE_START:
		case NodeType.MOVE_TO_RANGE_END:
		case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START:
		case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_END: 
		default:
			throw new IllegalStateException("Unexpected node type.");
		}
	}

	/**
	 * Maps levels 1 to 6 to h1 to h6; any other level, such as 0 or 7, falls back to p.
	 */
	static String headingTag(int level)
	{
		switch (level)
		{
		case 1:   
			return "h1";
		case 2:    
			return "h2";
		case 3:     
			return "h3";
		case 4:      
			return "h4";
		case 5:       
			return "h5";
		case 6: 
			return "h6";     
		}
		return "p";
	}

	/**
	 * Does the opening work for a paragraph: it decides whether the paragraph continues the
	 * element already open, handles a split point, opens a floating-frame div, takes special paths
	 * for bookmark-only and blank-run paragraphs, and otherwise writes leading breaks and the
	 * paragraph or list item element. It returns 1 for empty and bookmark-only paragraphs and
	 * after writing a blank-run paragraph itself, and 0 otherwise; visitParagraphStart does the
	 * matching closing work.
	 */
	@Override
	final int visitParagraphEnd(Paragraph para) throws Exception
	{
		ParagraphAttrCollection frame = CssValueParser.getParagraphFormat(para);
		Paragraph prev = NodeUtils.cast(para.getPreviousCompositeNode(), Paragraph.class);
		ParagraphAttrCollection prevFrame = CssValueParser.getParagraphFormat(prev);
		Paragraph next = NodeUtils.cast(para.getNextCompositeNode(), Paragraph.class);
		ParagraphAttrCollection nextFrame = CssValueParser.getParagraphFormat(next);

		// A childless paragraph with no break after it writes nothing and returns 1.
		if (isEmptyParagraph(para, frame, next, nextFrame)) {
			return 1;
		}

		// When the previous paragraph is ordinary and no break renders between it and this one,
		// this paragraph continues the open element and nothing new is opened. With no previous
		// paragraph the test is false, because shouldRenderBreak returns true for a null argument.
		if (isBreakBetween(para, prev, prevFrame, frame)) {
			return 0;
		}
		// At the current split point the part is closed and the next one opened before anything of
		// this paragraph is written, so the paragraph lands in the new file.
		if (isDocumentPartStart(para)) {
			this.documentSplitter.hasNextSplit();
			splitDocumentPart(para);
		}

		boolean isVisible = isVisibleParagraph(para);

		this.fontWriter.beginParagraph(para, isVisible);
		// The frame div is opened only at the first paragraph of a run sharing the same first and
		// start indents; later paragraphs of the run go into the same div.
		if (isBlockStart(para, frame, prev, prevFrame))
		{
			this.blockTracker.endListRun();

			writeBlockSize(frame);
		}

		this.bookmarkTracker.visitParagraph(para);

		// Roundtrip tracking runs before the early exits below, so even a bookmark-only paragraph
		// gets the endBlock call that follows.
		this.roundtripTracker.process(para, frame, this.options.getExportRoundtripInformation());

		// A section-ending paragraph holding only hidden bookmarks writes no element; its trackers
		// are closed here and 1 is returned.
		if (hasOnlyBookmarks(para))
		{
			this.roundtripTracker.endBlock(para);

			this.bookmarkTracker.visitParagraphEnd(para);
			return 1;
		}

		// The list head is the earliest field-start paragraph in the merged run, or the run's last
		// paragraph, and its list label decides between list item and plain paragraph.
		Paragraph listHead = findListHead(para, frame);
		ListLabelHelper listLabel = ListLabelHelper.forParagraph(listHead);

		// Blank-run paragraphs are rendered through a modified clone and closed at once, returning
		// 1, so the shading push below is skipped for them.
		if (isWhitespaceRuns(para))
		{
			writeParagraphRuns(para, listLabel, frame, next, nextFrame);

			finishParagraph(para, frame, next, nextFrame);
			return 1;
		}

		// Pushed here and popped in visitParagraphStart, so the two must stay paired for every
		// paragraph that reaches this line.
		this.styleStack.push(para.getParagraphProperties().getShading());

		handlePageBreaks(para, listLabel, frame);

		// List items are written with the list head's own format, which differs from this
		// paragraph's when several paragraphs are merged.
		if (listLabel.isListItem())
		{
			ParagraphAttrCollection listHeadFrame = CssValueParser.getParagraphFormat(listHead);
			this.blockTracker.writeParagraph(listHead, listHeadFrame, this.roundtripTracker.getState(), isVisible);
		}
		else
		{
			this.blockTracker.endListRun();
			this.listItemWriter.export(para, frame, this.roundtripTracker.getState(), isVisible);
		}

		this.footnoteWriter.applyFontToMark();

		this.commentWriter.flushCurrentComment();

		this.listManager.continueLink();
		return 0;
	}

	/**
	 * True only when prev exists, is neither a bookmark paragraph nor empty, and has no break
	 * rendered before para.
	 */
	private boolean isBreakBetween(Paragraph para, Paragraph prev, ParagraphAttrCollection prevFrame, ParagraphAttrCollection frame)
	{
		return (!isBookmarkParagraph(prev)) && (!isEmptyParagraph(prev, prevFrame, para, frame)) && (!shouldRenderBreak(prev, prevFrame, para, frame));
	}

	/**
	 * True for a paragraph that has only hidden bookmarks or no children, ends its section, is not
	 * last in the document, and whose story does not end with a section break.
	 */
	private static boolean hasOnlyBookmarks(Paragraph p)
	{
		return (hasOnlyBookmarks0(p)) && (p.isEndOfSection()) && (!p.isEndOfDocument()) && (!p.getParentStory().endsWithSectionBreak());
	}

	private static boolean hasOnlyBookmarks0(Paragraph p)
	{
		// Any child that is not a bookmark marker, or any visible bookmark, disqualifies the
		// paragraph; a childless paragraph passes.
		for (Node child = p.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if ((child.getNodeType() != NodeType.BOOKMARK_START) && (child.getNodeType() != NodeType.BOOKMARK_END)) {
				return false;
			}
			if (!HtmlBookmarkExporter.isHiddenBookmark(NodeUtils.cast(child, NamedItem.class).getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null prev never shares a block, so the first framed paragraph outside a table always
	 * starts one.
	 */
	private static boolean isBlockStart(Paragraph para, ParagraphAttrCollection frame, Paragraph prev, ParagraphAttrCollection prevFrame)
	{
		return (CssValueParser.isOutsideTableWithoutFrame(para, frame)) && (!isSameBlock(prev, prevFrame, para, frame));
	}

	private void writeBlockSize(ParagraphAttrCollection frame)
	{
		// Width and height come from the frame values divided by 20, e.g. 1440 becomes 72 in unit
		// code 4; the matching key decides between this length and auto.
		double width = frame.getIndentEndChars() / 20.0D;

		double height = frame.getFrameWidth() / 20.0D;

		StyleBlock blockStyle = new StyleBlock();

		if (frame.containsKey(1310)) {
			blockStyle.setLength("width", width, 4);
		}
		else {
			blockStyle.setStringValue("width", "auto");
		}
		if (frame.containsKey(1430)) {
			blockStyle.setLength("height", height, 4);
		}
		else {
			blockStyle.setStringValue("height", "auto");
		}
		// A non-zero drop cap offset floats the div, right when the left indent chars value is 3
		// or 5 and left otherwise.
		if (frame.getDropCapOffset() != 0)
		{
			if ((frame.getIndentLeftChars() == 3) || (frame.getIndentLeftChars() == 5)) {
				blockStyle.setStringValue("float", "right");
			} else {
				blockStyle.setStringValue("float", "left");
			}
		}

		// The div stays open; closeFloatBlock or finishParagraph closes it when the next paragraph
		// leaves the block.
		this.htmlWriter.openElement("div", 0);
		this.tagWriter.writeStyle(blockStyle);
	}

	private void writeParagraphRuns(Paragraph para, ListLabelHelper listLabel, ParagraphAttrCollection frame, Paragraph next, ParagraphAttrCollection nextFrame) throws Exception
	{
		// A deep clone is written instead of the paragraph, so the formatting changes below never
		// touch the document; it is given the original's parent, takes the list format when it is
		// a list item, and has its side indents zeroed.
		Paragraph cloned = (Paragraph)para.deepClone(true);
		cloned.setParentRaw(para.getParentNode());

		if (listLabel.isListItem()) {
			cloned.setListFormatFrom(para);
		}
		cloned.getParagraphFormat().setLeftIndent(0.0D);
		cloned.getParagraphFormat().setRightIndent(0.0D);

		// The dummy text makes the paragraph start render even for blank runs
		Run firstRun = cloned.getFirstRun();
		// isWhitespaceRuns has already required at least one run, so the first run is present
		// here.
		String firstRunText = firstRun.getText();
		firstRun.setText("firstDummyRun");
		this.nodeVisitor.visitParagraphStart(cloned);
		// The real text is restored before the runs are visited, so the dummy text only affects
		// the paragraph start.
		firstRun.setText(firstRunText);           

		// Highlight, underline, strike and double strike are cleared on each cloned run before it
		// is visited, so none of them is exported for blank text.
		for (Run run : cloned.getRuns())
		{
			if (!run.getFont().getHighlightColorValue().isEmpty()) {
				run.getFont().setHighlightColorValue(Color2.EMPTY);
			}
			if (run.getFont().getUnderline() != 0) {
				run.getFont().setUnderline(0);
			}
			if (run.getFont().getStrikeThrough()) {
				run.getFont().setStrikeThrough(false);
			}
			if (run.getFont().getDoubleStrikeThrough()) {
				run.getFont().setDoubleStrikeThrough(false);
			}
			run.accept(this.nodeVisitor);
		}
		// The clone's end is visited only when a break follows, leaving the element open when the
		// next paragraph merges into it.
		if (shouldRenderBreak(para, frame, next, nextFrame)) {
			this.nodeVisitor.visitParagraphEnd(cloned);
		}
	}

	/**
	 * Decides at paragraph close whether the paragraph was a list item and finishes the paragraph
	 * writer when needed. A pending field paragraph followed by a break becomes the list head;
	 * otherwise findListHead is used.
	 */
	private boolean handleListItem(Paragraph para, ParagraphAttrCollection frame)
	{
		boolean hasFieldBreak = false;
		if (this.pendingFieldParagraph != null)
		{
			ParagraphAttrCollection fieldFrame = CssValueParser.getParagraphFormat(this.pendingFieldParagraph);
			Paragraph fieldNext = NodeUtils.cast(this.pendingFieldParagraph.getNextCompositeNode(), Paragraph.class);
			ParagraphAttrCollection fieldNextFrame = CssValueParser.getParagraphFormat(fieldNext);
			hasFieldBreak = shouldRenderBreak(this.pendingFieldParagraph, fieldFrame, fieldNext, fieldNextFrame);
		}
		Paragraph listHead = hasFieldBreak ? this.pendingFieldParagraph : findListHead(para, frame);

		boolean isListItem = ListLabelHelper.forParagraph(listHead).isListItem();
		this.pendingFieldParagraph = null;

		// A flag left by a split without an inline swallows exactly one finish call.
		if (this.suppressListItem) {
			this.suppressListItem = false;
		}
		else if ((!isListItem) || (this.blockTracker.isInsideParagraph())) {
			this.listItemWriter.finish();
		}
		return isListItem;
	}

	private void closeBlockIfNeeded() throws Exception
	{
		// Roundtrip state 3 ends the open list run when the paragraph closes.
		if (this.roundtripTracker.getState() == 3) {
			this.blockTracker.endListRun();
		}
	}

	/**
	 * Closes the frame div when the next paragraph does not continue the same block; drop cap
	 * offsets 3 and 1 also get a br with clear:both after it.
	 */
	private void closeFloatBlock(Paragraph para, ParagraphAttrCollection frame, Paragraph next, ParagraphAttrCollection nextFrame) throws Exception
	{
		if ((CssValueParser.isOutsideTableWithoutFrame(para, frame)) && (!isSameBlock(para, frame, next, nextFrame))) {
			this.blockTracker.endListRun();

			this.htmlWriter.endElement("div");
			if ((frame.getDropCapOffset() == 3) || (frame.getDropCapOffset() == 1))
			{
				this.htmlWriter.openElement("br", 1);

				StyleBlock clearStyle = new StyleBlock();
				clearStyle.setStringValue("clear", "both");

				this.htmlWriter.addStyle(clearStyle.build());
				this.htmlWriter.endElement("br");
			}
		}
	}

	private void writeParagraphBreakFont(Paragraph para) throws Exception
	{
		// Paragraphs made only of shapes or ending in a line break get non-breaking spaces in the
		// paragraph break font, mode 7, before they close.
		if ((hasOnlyShapes(para)) || (endsWithLineBreak(para))) {
			this.fontWriter.writeNonBreakingSpaces(para.getParagraphBreakFont(), 7);
		}
	}

	/**
	 * True when the paragraph merges into the next one and is not a bookmark paragraph;
	 * visitParagraphStart then leaves the element open.
	 */
	private boolean isBlockBoundary(Paragraph para, ParagraphAttrCollection frame, Paragraph next, ParagraphAttrCollection nextFrame)
	{
		return (!shouldRenderBreak(para, frame, next, nextFrame)) && (!isBookmarkParagraph(para));
	}

	/**
	 * Null counts as not empty; otherwise the paragraph must have no children and no break after
	 * it.
	 */
	private boolean isEmptyParagraph(Paragraph paragraph, ParagraphAttrCollection frame, Paragraph next, ParagraphAttrCollection nextFrame)
	{
		if (paragraph != null) {
			return (paragraph.getFirstChild() == null) && (!shouldRenderBreak(paragraph, frame, next, nextFrame));
		}
		return false;
	}

	/**
	 * Order matters: the style sheet and font exporter must exist before initWriters hands them to
	 * the writers, and initWriters fetches the first split point whose file name initDocumentPart
	 * uses.
	 */
	private void initExport() throws Exception
	{
		this.styleStack = new ShadingStack();
		this.styleSheet = new CssNaming(this.document, this.options, this.styleStack);

		// Fonts are collected before any content is written; their font-face rules are added in
		// finishExport.
		if (this.options.getExportFontResources())
		{
			this.fontExporter = createFontSaver();
			this.fontExporter.collectFonts();
		}
		writePageStyles();
		writeRootStyles();

		initWriters();

		initDocumentPart();
	}

	private void finishExport() throws Exception
	{
		// Font faces are added before flushStyles so they are in the style sheet when it is
		// written into the tree.
		if (this.fontExporter != null)
		{
			FontFaceRule[] rules = this.fontExporter.exportFonts();
			this.styleSheet.addFontFaces(rules);
		}
		flushStyles();
		closeDocumentPart();
		// Without a splitter the table-of-contents collector gets one entry with null file name
		// and title.
		if ((this.documentSplitter == null) && (this.saveCallback1 != null)) {
			this.saveCallback1.addEntry(null, null);
		}
	}

	/**
	 * Builds the helper writers in dependency order, each later one taking earlier ones, with the
	 * dispatcher last; all share this visitor, the tree builder it exposes and the shading stack.
	 */
	private void initWriters() throws Exception
	{
		// Fresh per-type header/footer caches for every export run.
		this.footersByType = new HeaderFooter[maxHeadingLevel];
		this.writtenFooters = new HeaderFooter[maxHeadingLevel];

		this.warningCollector = new HtmlWarnings(document);
		this.styleStack = new ShadingStack();
		this.languageWriter = new BidiLangTracker(this.document, this.options.getExportLanguageInformation(), this);

		this.revisionWriter = new RevisionMarkup(this.document.getLayoutOptions().getRevisionOptions(), this);
		this.documentLinks = new DocumentLinks(this.outputPath, this.options, this.document, forNode, this.customOutputStreams, this.warningCollector);
		this.paragraphTracker = new HtmlBookmarkExporter(this.bookmarkAnchors, this.options, this);

		this.listManager = new HyperlinkEmitter(this.document, this.options.isEpub(), this, this.paragraphTracker);

		MessageRelay fontSizeProvider = new MessageRelay(this.fontExporter);

		ImageFileSaver imageSaver = createImageSaver();

		this.imageWriter = new ShapeImageWriter(this,this.listManager,this.options.getPreparedImageOptions(),imageSaver,this.document.getCustomProperties(),fontSizeProvider,this.options.getExportOriginalUrlForLinkedImages(),this.options.isEpub(),this.options.getPrettyFormat());

		this.tagWriter = new HtmlNodeExporter(this.document, this.styleSheet, this, this.options, this.styleStack, this.imageWriter);

		this.bookmarkTracker = new BlockStructureWriter(this, this.document.getRevisionOptions(), this.options.getExportRoundtripInformation());

		this.listItemWriter = new ParagraphExporter(this.document, this, this.options, this.saveCallback1, this.languageWriter, this.styleStack
				);

		this.fontWriter = new HtmlRunWriter(this.document, this, this.languageWriter, this.options);

		this.shapeRenderer = new ShapeHtmlWriter(this, this.tagWriter, this.revisionWriter, this.options, this.exportContext, this.warningCollector);

		this.footnoteWriter = new NoteHtmlWriter(this, this.listManager, this.paragraphTracker, this.fontWriter, this.document.getFootnoteOptions(), this.document.getEndnoteOptions(), this.options.getExportRoundtripInformation());

		this.commentWriter = new CommentExporter(this.document, this, this.listManager, this.paragraphTracker, this.exportContext);

		this.inlineWriter = new HtmlTableWriter(this.document, this, this.languageWriter, this.options, this.bookmarkTracker, this.forNode);
		this.runWriter = new HtmlRunPartWriter(this.fontWriter, this, this.inlineWriter);

		// Text mode 3 is chosen when language information is exported, 1 otherwise.
		this.textWriter = new TextRunWriter(this.runWriter, this.document.getCompatibilityOptions(), this.options.getExportLanguageInformation() ? 3 : 1);

		RangeMarkerDispatcher revisionScopeTracker = new RangeMarkerDispatcher(this, this.paragraphTracker);

		this.blockTracker = new ListHtmlWriter(this.options, this.languageWriter, this, this.listItemWriter, this.textWriter, this.revisionWriter, this.styleSheet, this.saveCallback1, revisionScopeTracker);

		this.roundtripTracker = new BorderedBlockTracker(this, this.blockTracker);
		if (this.options.getCssStyleSheetType() == 0) {
			this.cssStyleWriter = new InlineBorderSpanTracker(this, this.options.getExportRoundtripInformation());
		}
		HtmlFieldVisitor splitPartWriter = new HtmlFieldVisitor(this.document, this.options, this.textWriter, this.listManager, this, this.fontWriter, this.paragraphTracker);
		// The splitter exists only for a non-zero split criterion; its first nextSplit gives the
		// part that initDocumentPart opens.
		if (this.options.getDocumentSplitCriteria() != 0)
		{
			this.documentSplitter = new DocumentPageSplitter(this.document, this.outputPath, this.options, splitPartWriter, this.options.getCssStyleSheetType() == 0)
					;
			this.currentPart = this.documentSplitter.nextSplit();
		}
		ShapeVisitor shapeVisitor = new ShapeVisitor(this, this.imageWriter, this.blockTracker);

		this.nodeVisitor = new ExportNodeDispatcher(this.document, this.blockTracker, this, splitPartWriter, this.paragraphTracker, this.inlineWriter, this.styleStack, shapeVisitor, revisionScopeTracker);
		// Floating shapes are collected once per export, after the writers exist.
		collectFloatingShapes();
	}

	private void handlePageBreaks(Paragraph para, ListLabelHelper listLabel, ParagraphAttrCollection frame) throws Exception
	{
		// Runs for list items, or for paragraphs with a page break that are not made only of
		// breaks, when the split criterion is neither 1 nor 2. Nothing is written in table state.
		if ((listLabel.isListItem()) || (para.hasPageBreak() && (this.options.getDocumentSplitCriteria() != 1) && (this.options.getDocumentSplitCriteria() != 2) && (!CssValueParser.containsOnlyBreaks(para))))
		{
			// The skip count is reset before any break is written for this paragraph;
			// writePageBreak increments it once per break.
			this.runWriter.resetPendingSkips();
			// In table state the method stops right after the reset and writes no breaks.
			if (this.inlineWriter.hasTableState()) {
				return;
			}
			// Scans leading inline nodes and writes one br per leading '\f' (page) or '\016'
			// (column) character; the first other character returns from the method and the first
			// non-inline node ends the scan. For text "\f\fA" two page breaks are written.
			for (Node child = para.getFirstSignificantChild(); child != null; child = child.getNextNonCompositeNode())
			{
				if (!(child instanceof Inline)) {
					break;
				}
				String text = child.getText();

				for (int i = 0; i < text.length(); i++) {
					switch (text.charAt(i))
					{
					case '\f': 
						writePageBreak(false);
						break;
					case '\016': 
						writePageBreak(true);
						break;
					default: 
						return;
					}
				}
			}
		}
	}

	/**
	 * Chooses the stream for the part about to be written and starts a new tree. Without a
	 * splitter the main stream is used; with one, the part-saving callback may rename the part or
	 * supply its stream, and a supplied stream is refused when custom output streams collect the
	 * parts.
	 */
	private void initDocumentPart() throws Exception
	{
		if (this.documentSplitter == null)
		{
			this.partOutput = new OutputHolder(this.outputStream, true);
		}
		else
		{ 
			OutputHolder partDesc = null;

			if (this.options.getDocumentPartSavingCallback() != null)
			{
				DocumentPartSavingArgs args = new DocumentPartSavingArgs(this.document, this.currentPart.fileName);
				this.options.getDocumentPartSavingCallback().documentPartSaving(args);

				if ((this.customOutputStreams != null) && (args.hasPartStream())) {
					throw new IllegalStateException("DocumentPartStream cannot be specified. When saving to EPUB format that is a container based on HTML, all document parts must be encapsulated into the output package.");
				}
				this.currentPart.fileName = args.getDocumentPartFileName();
				if (args.hasPartStream()) {
					partDesc = args.getPartStreamOptions();
				}
			}
			// Fallback order: the main stream when no part has been opened yet, so only for the
			// first part; an in-memory buffer when custom output streams collect parts; a file
			// named after the part in outputPath's directory; or an exception when no path is
			// known.
			if (partDesc == null) {
				if ((this.partOutput == null) && (this.outputStream != null)) {
					partDesc = new OutputHolder(this.outputStream, true);
				} else if (this.customOutputStreams != null) {
					partDesc = new OutputHolder(new ByteBuffer2(), true);
				} else {
					if (StringUtil2.isNotEmpty(this.outputPath)) {
						String directory = PathUtil.getDirectory(this.outputPath);
						partDesc = new OutputHolder(NodeUtils.openStream(PathUtil.combine(directory, this.currentPart.fileName)), false);
					}
					else {
						throw new IllegalStateException("Document part file cannot be written. When saving the document either output file name should be specified or custom streams should be provided via DocumentPartSavingCallback. Please see documentation for details.");
					}
				}
			}
			this.partOutput = partDesc;
		}
		this.htmlWriter = new TreeBuilder();
		this.deferredTasks.size();
	}

	private void closeDocumentPart() throws Exception
	{
		// The size is re-checked on each pass, so tasks added while others run are also executed,
		// in order.
		while (this.deferredTasks.size() != 0)
		{
			AbstractTask task = this.deferredTasks.removeFirst();
			task.run();
		}
		// Negative margins are trimmed unless allowed, and spans are merged, before serialization,
		// so the written HTML reflects both.
		if ((!this.options.getAllowNegativeIndent()) && (this.htmlWriter.getRoot() != null)) {
			MarginTrimmer.trimMargins(this.htmlWriter.getRoot(), this.styleSheet.getRules(), this.options, this.document.getWarningCallback());
		}
		if (this.htmlWriter.getRoot() != null) {
			SfntReader.mergeSpans(this.htmlWriter.getRoot());
		}
		// Nothing is written into the store when the tree has no root.
		InputSource stream = this.partOutput.getOrCreateStore();
		if (this.htmlWriter.getRoot() != null)
		{
			HtmlDocumentWriter docWriter = new HtmlDocumentWriter(stream, this.options);
			this.htmlWriter.getRoot().write(docWriter);
			docWriter.flush();
		}
		if (this.documentSplitter != null)
		{
			if (this.customOutputStreams != null)
			{
				// The part's bytes are read back from its store and added as a named part with the
				// options' encoding and content type.
				byte[] data = NodeUtils.readAll(this.partOutput.getOrCreateStore());
				ByteArrayPart part = new ByteArrayPart(this.options.getEncodingHolder(), this.options.getContentType(), this.currentPart.fileName, data, 0, data.length);

				this.customOutputStreams.addPart(part);
			}
			this.partOutput.flushToStream();

			// Each split part is recorded in the table-of-contents collector with its file name
			// and section title.
			if (this.saveCallback1 != null) {
				this.saveCallback1.addEntry(this.currentPart.fileName, this.currentPart.sectionTitle);
			}
		}
	}

	private ImageFileSaver createImageSaver() throws Exception
	{
		// Images go to the images folder and alias, each falling back to the resource folder value
		// when empty; the error text for node export also names the base64 option.
		String folder = !MessageFormatter.areEqual(this.options.getImagesFolder(), "") ? this.options.getImagesFolder() : this.options.getResourceFolder();

		String alias = !MessageFormatter.areEqual(this.options.getImagesFolderAlias(), "") ? this.options.getImagesFolderAlias() : this.options.getResourceFolderAlias();

		String note = "Image file cannot be written to disk. When saving the document to a stream either ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback. Please see documentation for details.";
		if (this.forNode) {
			note = "Image file cannot be written to disk. When saving the node ImagesFolder should be specified or custom streams should be provided via ImageSavingCallback or ExportImagesAsBase64 option should be true. Please see documentation for details.";
		}

		return new ImageFileSaver(this.outputPath, this.customOutputStreams, folder, alias, note, canWriteImages(), this.options.getImageSavingCallback());
	}

	private FontResourceExporter createFontSaver() throws Exception
	{
		// Same fallback as for images, using the fonts folder and alias.
		String folder = !MessageFormatter.areEqual(this.options.getFontsFolder(), "") ? this.options.getFontsFolder() : this.options.getResourceFolder();

		String alias = !MessageFormatter.areEqual(this.options.getFontsFolderAlias(), "") ? this.options.getFontsFolderAlias() : this.options.getResourceFolderAlias();

		String note = "Font file cannot be written to disk. When saving the document to a stream either FontsFolder should be specified or custom streams should be provided via FontSavingCallback. Please see documentation for details.";
		if (this.forNode) {
			note = "Font file cannot be written to disk. When saving the node either FontsFolder should be specified or custom streams should be provided via FontSavingCallback. Please see documentation for details.";
		}
		return new FontResourceExporter(this.outputPath, this.customOutputStreams, folder, alias, note, useResourceFolderForFonts(), canWriteFonts(), this.document, this.options);
	}

	private boolean useResourceFolderForFonts() throws Exception
	{
		// Fonts use the resource folder only when a resource folder or alias is set, no fonts
		// folder or alias is set, the CSS type is 2 and the CSS file name has no directory part.
		return ((!MessageFormatter.areEqual(this.options.getResourceFolder(), "")) || (!MessageFormatter.areEqual(this.options.getResourceFolderAlias(), ""))) && (MessageFormatter.areEqual(this.options.getFontsFolder(), "")) && (MessageFormatter.areEqual(this.options.getFontsFolderAlias(), "")) && (this.options.getCssStyleSheetType() == 2) && (MessageFormatter.areEqual(readCssStyleSheet(), ""));
	}

	private boolean canWriteFonts()
	{
		// True when a resource folder or alias is set and neither a fonts folder nor a fonts alias
		// is.
		return ((!MessageFormatter.areEqual(this.options.getResourceFolder(), "")) || (!MessageFormatter.areEqual(this.options.getResourceFolderAlias(), ""))) && (MessageFormatter.areEqual(this.options.getFontsFolder(), "")) && (MessageFormatter.areEqual(this.options.getFontsFolderAlias(), ""));
	}

	private boolean canWriteImages()
	{
		// True when a resource folder or alias is set and neither an images folder nor an images
		// alias is.
		return ((!MessageFormatter.areEqual(this.options.getResourceFolder(), "")) || (!MessageFormatter.areEqual(this.options.getResourceFolderAlias(), ""))) && (MessageFormatter.areEqual(this.options.getImagesFolder(), "")) && (MessageFormatter.areEqual(this.options.getImagesFolderAlias(), ""));
	}

	private String readCssStyleSheet() throws Exception
	{
		// Returns the directory part of the CSS file name, or an empty string when no file name is
		// set; nothing is read from disk.
		String directory = "";
		if (!MessageFormatter.areEqual(this.options.getCssStyleSheetFileName(), "")) {
			directory = PathUtil.getDirectory(this.options.getCssStyleSheetFileName());
		}
		return directory;
	}

	private void writeDocument() throws Exception
	{
		this.htmlWriter.beginRoot();
		// HTML5 initializes the default locale before the head; for other versions writeBodyStart
		// does it, and only when language export is on.
		if (this.options.isHtml5Version()) {
			this.languageWriter.initDefaultLocale();
		}
		writeHeadContent();

		// Documents whose custom properties are non-null are written as frames, others as
		// sections.
		if (this.document.getCustomProperties() != null) {
			writeIframeBody();
		} else {
			writeSections();
		}
	}

	private void writeHeadContent() throws Exception
	{
		this.htmlWriter.openElement("head", 0);
		// Version code 2 writes a charset meta and codes 0, 1 and 3 write http-equiv metas; other
		// codes write no encoding meta.
		switch (this.options.getHtmlVersionCode())
		{
		case 2: 
			writeCharsetMeta();
			break;
		case 1: 
		case 3: 
		case 0: 
			writeHttpEquivMeta();
			break;
		}
		writeMetaTag("description", this.document.getBuiltInDocumentProperties().getSubject());

		writeMetaTag("keywords", this.document.getBuiltInDocumentProperties().getKeywords());
		if (this.options.getExportGeneratorName()) {
			writeMetaTag("generator", "Aspose.Words for Java 21.1.0");
		}

		// The title element is always written, even with an empty title, in which case HTML5
		// output also records a warning.
		this.htmlWriter.openElement("title", 0);

		this.htmlWriter.addText(this.document.getBuiltInDocumentProperties().getTitle());

		this.htmlWriter.endElement("title");

		if ((this.options.isHtml5Version()) && (MessageFormatter.areEqual(this.document.getBuiltInDocumentProperties().getTitle(), ""))) {
			this.warningCollector.reportWarning(268435456, "Document title is empty that doesn't conform to HTML5 standard (element title must not be empty).");
		}

		// Document settings are serialized to XML in memory, read back as a string and inserted
		// raw inside an xml element placed after a conditional declaration.
		if (this.options.getExportDocumentProperties())
		{
			ByteBuffer2 stream = new ByteBuffer2();

			XmlWriter writer = new XmlWriter(stream, this.options.getPrettyFormat());
			com.drarorel.tika.asp.words.NodeUtils.writeSettingsXml(this.document, writer, true);

			writer.flush();
			stream.setPosition(0L);
			InputSourceReader streamReader = new InputSourceReader(stream);
			String metaDataContent = streamReader.readToEnd();

			this.htmlWriter.addDeclaration("gte mso 9");

			this.htmlWriter.openElement("xml", 0);

			this.htmlWriter.addRawText(metaDataContent, true);

			this.htmlWriter.endElement("xml");

			this.htmlWriter.addSeparator();
		}
		this.htmlWriter.endElement("head");
	}

	private void writeHttpEquivMeta()
	{
		this.htmlWriter.openElement("meta", 1);

		this.htmlWriter.addAttribute("http-equiv", "Content-Type");

		// An empty content type defaults to text/html, giving e.g. "text/html; charset=utf-8" for
		// an encoding whose web name is utf-8.
		String contentType = StringUtil2.isNotEmpty(this.options.getContentType()) ? this.options.getContentType() : "text/html";

		this.htmlWriter.addAttribute("content", MessageFormatter.format("{0}; charset={1}", contentType, this.options.getEncodingHolder().getWebName()));

		this.htmlWriter.endElement("meta");

		this.htmlWriter.openElement("meta", 1);

		this.htmlWriter.addAttribute("http-equiv", "Content-Style-Type");
		this.htmlWriter.addAttribute("content", "text/css");

		this.htmlWriter.endElement("meta");
	}

	private void writeCharsetMeta()
	{
		this.htmlWriter.openElement("meta", 1);

		this.htmlWriter.addAttribute("charset", this.options.getEncodingHolder().getWebName());

		this.htmlWriter.endElement("meta");
	}

	private void writeMetaTag(String name, String content)
	{
		StringUtil2.isNotEmpty(name);
		// Meta tags with empty content are not written.
		if (!StringUtil2.isNotEmpty(content)) {
			return;
		}
		this.htmlWriter.openElement("meta", 1);

		this.htmlWriter.addAttribute("name", name);
		this.htmlWriter.addAttribute("content", content);

		this.htmlWriter.endElement("meta");
	}

	private void writeRootStyles() throws Exception
	{
		// EPUB output sets a writing mode on html when the first section's text direction index is
		// non-zero.
		if (this.options.isEpub())
		{
			int textFlow = StyleValueHelper.toDirectionIndex(this.document.getFirstSection().getPageSetup().getTextDirectionCode());
			if (textFlow != 0)
			{
				StyleBlock pageStyle = new StyleBlock();

				pageStyle.setStringValue("-epub-writing-mode", StyleValueHelper.writingModeName(textFlow));

				RuleSet pageRule = new RuleSet(GlyfCompiler.element("html"), pageStyle);
				this.styleSheet.addRule(pageRule);
			}
		}
		// A displayed, filled background shape with pattern type 7 makes html 100% high.
		if ((this.document.getViewOptions().getDisplayBackgroundShape()) && (this.document.getBackgroundShape() != null) && (this.document.getBackgroundShape().getFilled()) && (this.document.getBackgroundShape().getFill().getPatternType() == 7))
		{
			StyleBlock bgStyle = new StyleBlock();
			bgStyle.setPercent("height", 100.0D);
			this.styleSheet.addRule(new RuleSet(GlyfCompiler.element("html"), bgStyle));
		}
		// Default rules are added for every CSS type except 0.
		if (this.options.getCssStyleSheetType() != 0) {
			this.styleSheet.addDefaultRules();
		}
	}

	private void writePageStyles()
	{
		// Nothing is written when both page setup and margin export are off; otherwise every
		// section gets a div rule, even one with no properties.
		if ((!this.options.getExportPageSetup()) && (!this.options.getExportPageMargins())) {
			return;
		}
		for (int i = 0; i < this.document.getSections().getCount(); i++)
		{
			StyleBlock divStyle = new StyleBlock();
			// Sections are numbered from 1, so the first rule name is based on Section1, made
			// unique against the style sheet's names.
			String pageRuleName = this.styleSheet.uniqueName("Section" + IntParser.toText(i + 1));
			if (this.options.getExportPageSetup())
			{
				StyleBlock pageStyle = new StyleBlock();
				ListStyleHelper.applyPageSetup(this.document.getSections().get(i).getPageSetup(), pageStyle);

				MatchList selector = new MatchList(new TextLiteral(pageRuleName));
				// The page rule carries the section's page setup and is named so the div rule can
				// refer to it through its page property.
				this.styleSheet.addPageRule(new ResolvedPageRule(selector, pageStyle.build()));

				divStyle.setStringValue("page", pageRuleName);
			}
			if (this.options.getExportPageMargins())
			{
				PageSetup pageSetup = this.document.getSections().get(i).getPageSetup();

				divStyle.setLength("margin-top", pageSetup.getTopMargin(), 4);

				divStyle.setLength("margin-left", pageSetup.getLeftMargin(), 4);

				divStyle.setLength("margin-right", pageSetup.getRightMargin(), 4);

				divStyle.setLength("margin-bottom", pageSetup.getBottomMargin(), 4);
			}
			divStyle.getCount();
			this.styleSheet.addRule(new RuleSet(GlyfCompiler.element("div").createSelector(pageRuleName), divStyle));
		}
	}

	private void writeIframeBody() throws Exception
	{
		// HTML5 wraps the frames in a full-height body holding a table and iframes whose classes
		// are sized 100%; other versions write a frameset instead.
		FrameFileSaver frameSaver = new FrameFileSaver(this.outputPath, this.customOutputStreams);
		if (this.options.isHtml5Version())
		{
			this.htmlWriter.openElement("body", 0);

			StyleBlock htmlStyle = new StyleBlock();
			htmlStyle.setPercent("height", 100.0D);

			this.styleSheet.addRule(new RuleSet(GlyfCompiler.element("html"), htmlStyle));

			StyleBlock bodyStyle = new StyleBlock();
			bodyStyle.setPercent("height", 100.0D);
			bodyStyle.setPadding(0.0D, 0.0D, 0.0D, 0.0D);
			this.styleSheet.addRule(new RuleSet(GlyfCompiler.element("body"), bodyStyle));

			String tableClass = this.styleSheet.uniqueName("aw-iframe-table");
			String iframeClass = this.styleSheet.uniqueName("aw-iframe");

			StyleBlock sizeStyle = new StyleBlock();
			sizeStyle.setPercent("width", 100.0D);
			sizeStyle.setPercent("height", 100.0D);
			this.styleSheet.addRule(new RuleSet(GlyfCompiler.classSelector(tableClass), sizeStyle));
			this.styleSheet.addRule(new RuleSet(GlyfCompiler.classSelector(iframeClass), sizeStyle));

			FrameTableWriter tableWriter = new FrameTableWriter(this.htmlWriter, frameSaver, this.warningCollector, tableClass, iframeClass);
			tableWriter.writeDocument(this.document);

			this.htmlWriter.endElement("body");
		}
		else
		{   
			FramesetWriter framesetWriter = new FramesetWriter(this.htmlWriter, frameSaver);
			framesetWriter.write(this.document);
		}
	}

	private void writeSections() throws Exception
	{
		writeBodyStart();

		// Each top-level child is cast to Section, so the document must contain only sections.
		for (Node child = this.document.getFirstChild(); child != null; child = child.getNextSibling())
		{
			Section section = (Section)child;
			writeSection(section);
		}
		writeBodyEnd();
	}

	private void writeBodyStart() throws Exception
	{
		this.htmlWriter.openElement("body", 0);
		if ((!this.options.isHtml5Version()) && (this.options.getExportLanguageInformation())) {
			this.languageWriter.initDefaultLocale();
		}
		writeBackground();
	}

	private void writeBodyEnd() throws Exception
	{
		// Bookmarks, notes and comments are closed or written at the end of each part's body,
		// since this runs both at split points and at document end.
		this.bookmarkTracker.close();
		this.footnoteWriter.processNotes();
		this.commentWriter.writeComments(this.options.getExportRoundtripInformation());
		if (!"body".equals(this.htmlWriter.getCurrent().getName())) {
			this.htmlWriter.getCurrent().getName();
		}
		this.htmlWriter.endRoot();
	}

	private void flushStyles() throws Exception
	{
		// Writes the style sheet and link data collected so far into the current tree.
		this.documentLinks.flushTo(this.styleSheet, this.htmlWriter);
	}

	private void writeBackground() throws Exception
	{
		this.tagWriter.exportDocumentStyles();

		Shape backgroundShape = this.document.getBackgroundShape();
		if ((backgroundShape != null) && (backgroundShape.getFilled()))
		{
			// The background shading is pushed before any content, so it stays at the bottom of
			// the shading stack under paragraph and inline entries.
			Shading backgroundShading = new Shading();
			backgroundShading.setBackgroundPatternColorData(backgroundShape.getFill().getForeColorInternal());
			this.styleStack.push(backgroundShading);
		}
	}

	private void writeSection(Section section) throws Exception
	{
		// At a section-level split point the current part is finished and the next opened with a
		// new head and body before the section is written; nextPartStarted then suppresses the
		// section-break br for the first section of the new part.
		boolean nextPartStarted = false;
		if ((this.documentSplitter != null) && (this.currentPart.endNode == section))
		{
			this.nodeVisitor.isLocked();
			this.blockTracker.endListRun();
			writeBodyEnd();
			flushStyles();
			closeDocumentPart();

			this.currentPart = this.documentSplitter.nextSplit();
			nextPartStarted = this.currentPart != null;
			initDocumentPart();

			this.htmlWriter.beginRoot();
			writeHeadContent();

			writeBodyStart();
		}
		// A locked dispatcher skips the section div and break but the body is still visited.
		if (!this.nodeVisitor.isLocked())
		{
			// Sections after the first get a br styled with page-break-before for their section
			// start, except at the start of a new part and in EPUB output.
			if ((!nextPartStarted) && (!section.isFirstChild()) && (!this.options.isEpub()))
			{
				this.htmlWriter.openElement("br", 1);

				StyleBlock sectionStyle = new StyleBlock();
				ListStyleHelper.applyPageBreakBefore(section.getPageSetup().getSectionStart(), sectionStyle);

				this.tagWriter.writeStyle(sectionStyle);
				this.htmlWriter.endElement("br");
			}
			openSectionDiv(section);
		}
		writeBody(section.getBody());
		if (!this.nodeVisitor.isLocked()) {
			closeSectionDiv(section);
		}
	}

	/**
	 * Opens the section div with section styles and language and writes the header inside it;
	 * closeSectionDiv writes the footer before closing the div.
	 */
	private void openSectionDiv(Section section) throws Exception
	{
		this.htmlWriter.openElement("div", 0);

		this.htmlWriter.getCurrent().setLevel(2);

		this.tagWriter.exportSection(section);
		this.languageWriter.applySection(section);
		writeHeaderFooter(section, true);
	}

	private void closeSectionDiv(Section section) throws Exception
	{
		writeHeaderFooter(section, false);
		this.htmlWriter.endElement("div");
	}

	private void writeBody(Body body) throws Exception
	{
		if (body != null) {
			visitNode(body);
		}
	}

	private void writeHeaderFooter(Section section, boolean isHeader) throws Exception
	{
		HeaderFooter headerFooter = null;
		// Mode 1 uses types 1 and 3, mode 3 types 4 and 5, and mode 2 types 1 and 3 but only the
		// first section's header and the last section's footer; other modes write none.
		switch (this.options.getExportHeadersFootersMode())
		{
		case 1: 
			headerFooter = getHeaderFooter(section, isHeader ? 1 : 3);
			break;
		case 3: 
			headerFooter = getHeaderFooter(section, isHeader ? 4 : 5);
			break;
		case 2: 
			int headerFooterType = isHeader ? 1 : 3;
			headerFooter = getHeaderFooter(section, headerFooterType);

			// E.g. under mode 2 the second of three sections gets neither header nor footer.
			if ((headerFooterType == 1) && (!section.isFirstChild()) || (headerFooterType == 3) && (!section.isLastChild())) {
				headerFooter = null;
			}
			break;
		}
		if ((headerFooter != null) && (this.headerFooterFilter == null)) {
			this.headerFooterFilter = new SectionHeaderFooterIndex(this.document.getPageLayoutOrBuild().getLayoutRoot());
		}
		// Stories the layout does not use for this section are dropped.
		if ((headerFooter != null) && (!this.headerFooterFilter.hasStoryType(section, headerFooter.getHeaderFooterType()))) {
			headerFooter = null;
		}
		if (headerFooter != null)
		{
			// Only the four listed types get a wrapping div; other types are visited without one.
			String storyType = "";
			switch (headerFooter.getHeaderFooterType())
			{
			case HeaderFooterType.HEADER_PRIMARY: 
				storyType = "header-primary";
				break;
			case HeaderFooterType.FOOTER_PRIMARY: 
				storyType = "footer-primary";
				break;
			case HeaderFooterType.HEADER_FIRST: 
				storyType = "header-first";
				break;
			case HeaderFooterType.FOOTER_FIRST: 
				storyType = "footer-first";
			}
			boolean isOpened = false;
			if (StringUtil2.isNotEmpty(storyType))
			{
				this.htmlWriter.openElement("div", 0);
				this.htmlWriter.getCurrent().setLevel(3);

				isOpened = true;

				HeaderFooter actual = section.getHeadersFooters().getByHeaderFooterType(headerFooter.getHeaderFooterType());
				// A story inherited from an earlier section that was already written for this type
				// is labelled linked instead of with its type name.
				if (((actual == null) || (actual.isLinkedToPrevious())) && (headerFooter == this.writtenFooters[headerFooter.getHeaderFooterType()])) {
					storyType = "linked";
				}
				StyleBlock headerStyle = new StyleBlock();
				if (this.options.getExportRoundtripInformation())
				{
					headerStyle.setStringValue("-aw-headerfooter-type", storyType);

					if (section.getPageSetup().getDifferentFirstPageHeaderFooter()) {
						headerStyle.setStringValue("-aw-different-first-page", "true");
					}
				}
				headerStyle.setStringValue("clear", "both");
				this.tagWriter.writeStyle(headerStyle);
			}
			visitNode(headerFooter);
			// Recorded after the visit so the next section can detect the repeat.
			this.writtenFooters[headerFooter.getHeaderFooterType()] = headerFooter;
			if (isOpened) {
				this.htmlWriter.endElement("div");
			}
		}
	}

	/**
	 * Returns the section's own story of the given type and caches it, or the cached earlier story
	 * when the section has none or links to the previous one; the first section without its own
	 * story gets null.
	 */
	private HeaderFooter getHeaderFooter(Section section, int headerFooterType) {
		HeaderFooter headerFooter = section.getHeadersFooters().getByHeaderFooterType(headerFooterType);
		if ((headerFooter == null) || (headerFooter.isLinkedToPrevious())) {
			headerFooter = this.footersByType[headerFooterType];
		} else {
			this.footersByType[headerFooterType] = headerFooter;
		}
		return headerFooter;
	}

	private void visitNode(Node node) throws Exception
	{
		// Unlike acceptNode, this ends any open list run after the visit.
		node.accept(this.nodeVisitor);
		this.blockTracker.endListRun();
	}

	/**
	 * Writes a br styled with a page or column break and clear:both; the open list run is ended
	 * first.
	 */
	private void writePageBreak(boolean isColumnBreak) throws Exception
	{
		this.runWriter.incrementPendingSkips();
		this.blockTracker.endListRun();

		this.htmlWriter.openElement("br", 1);

		StyleBlock breakStyle = new StyleBlock();
		if (isColumnBreak)
		{
			breakStyle.setStringValue("mso-column-break-before", "always");
			breakStyle.setStringValue("clear", "both");
		}
		else
		{
			breakStyle.setStringValue("page-break-before", "always");
			breakStyle.setStringValue("clear", "both");
		}
		this.tagWriter.writeStyle(breakStyle);

		this.htmlWriter.endElement("br");
	}


	/**
	 * True only when splitting and this paragraph is the current part's end node.
	 */
	private boolean isDocumentPartStart(Paragraph paragraph) {
		if (this.documentSplitter == null) {
			return false;
		}
		if (this.currentPart.endNode != paragraph) {
			return false;
		}
		return true;
	}

	/**
	 * Closes the section div, body, styles and part at a paragraph or inline split point, opens
	 * the next part and reopens a div for the same section, so one section can span several files.
	 */
	private void splitDocumentPart(Paragraph para) throws Exception
	{
		this.blockTracker.endListRun();
		closeSectionDiv(para.getParentSection());
		writeBodyEnd();
		flushStyles();
		closeDocumentPart();
		this.currentPart = this.documentSplitter.nextSplit();
		initDocumentPart();
		this.htmlWriter.beginRoot();
		writeHeadContent();
		writeBodyStart();
		openSectionDiv(para.getParentSection());
	}

	/**
	 * 检查段落是否以换行符结尾
	 */
	private static boolean endsWithLineBreak(Paragraph paragraph)
	{
		Run run = paragraph.getLastRun();
		// A paragraph with no runs does not end with a line break.
		return run != null && run.getText().endsWith(ControlChar.LINE_BREAK);
	}

	/**
	 * Returns false, meaning no break is rendered between the two, only when both exist, the CSS
	 * type is 0, next is not the current split point and CssValueParser finds no break; any other
	 * CSS type always gives true.
	 */
	private boolean shouldRenderBreak(Paragraph paragraph, ParagraphAttrCollection frame, Paragraph next, ParagraphAttrCollection nextFrame)
	{
		if ((paragraph != null) && (next != null))
		{
			if ((this.options.getCssStyleSheetType() == 0) && (!isDocumentPartStart(next)) && (!CssValueParser.shouldRenderBreak(paragraph, frame, next, nextFrame))) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Walks forward while no break renders after the current paragraph and returns the last
	 * paragraph of that merged run; the walk stops at the story end because a null next gives
	 * true. E.g. for A, B, C merged with a break after C, starting at A returns C.
	 */
	private Paragraph findBlockStart(Paragraph paragraph, ParagraphAttrCollection frame)
	{
		Paragraph result = paragraph;
		ParagraphAttrCollection resultFrame = frame;

		Paragraph next = NodeUtils.cast(result.getNextCompositeNode(), Paragraph.class);
		ParagraphAttrCollection nextFrame = CssValueParser.getParagraphFormat(next);

		while (!shouldRenderBreak(result, resultFrame, next, nextFrame))
		{
			result = next;
			resultFrame = nextFrame;
			next = NodeUtils.cast(result.getNextCompositeNode(), Paragraph.class);
			nextFrame = CssValueParser.getParagraphFormat(next);
		}
		return result;
	}

	/**
	 * From the run's last paragraph walks back over merged predecessors and returns the earliest
	 * one holding a field start, or the last paragraph itself when none does; that last
	 * paragraph's own field starts are not checked.
	 */
	private Paragraph findListHead(Paragraph paragraph, ParagraphAttrCollection frame)
	{
		Paragraph start = findBlockStart(paragraph, frame);
		ParagraphAttrCollection lastStartFrame = CssValueParser.getParagraphFormat(start);

		Paragraph prev = NodeUtils.cast(start.getPreviousCompositeNode(), Paragraph.class);
		ParagraphAttrCollection prevFrame = CssValueParser.getParagraphFormat(prev);

		Paragraph firstListItem = start;
		while (!shouldRenderBreak(prev, prevFrame, start, lastStartFrame))
		{
			if (prev.containsFieldStart()) {
				firstListItem = prev;
			}
			start = prev;
			lastStartFrame = prevFrame;
			prev = NodeUtils.cast(start.getPreviousCompositeNode(), Paragraph.class);
			prevFrame = CssValueParser.getParagraphFormat(prev);
		}
		return firstListItem;
	}

	/**
	 * Gathers shapes and group shapes with wrap type 3 from the whole tree and computes their
	 * anchors together.
	 */
	private void collectFloatingShapes() throws Exception
	{
		ArrayList shapes = new ArrayList();

		NodeCollection<ShapeBase> shapeCollection = this.document.getChildNodes(NodeType.SHAPE, true);
		for (Node node : shapeCollection)
		{
			if (((ShapeBase)node).getWrapType() == 3) {
				NodeUtils.addObject(shapes, node);
			}
		}
		shapeCollection = this.document.getChildNodes(NodeType.GROUP_SHAPE, true);
		for (Node node : shapeCollection)
		{
			if (((ShapeBase)node).getWrapType() == 3) {
				NodeUtils.addObject(shapes, node);
			}
		}
		this.floatingShapes = (shapes.size() != 0 ? ShapeAnchor.computeShapeAnchors(this.document, shapes) : null);
	}

	/**
	 * Writes a ruby element: rb holds the numerator text and rt the denominator text, each in the
	 * paragraph style's run properties overlaid by its own first run's properties, and rt uses
	 * numeratorSize as its font size.
	 */
	private void writeRuby(Inline inline, FractionData rubyData) throws Exception
	{
		this.htmlWriter.openElement("ruby", 0);

		StyleBlock rubyStyle = new StyleBlock();

		StyleBlock baseStyle = new StyleBlock();
		// Justification 0, 3 and 4 set both ruby-align and text-align, 1, 2 and 5 set only
		// ruby-align, and other values set neither.
		switch (rubyData.justification)
		{
		case 0: 
			rubyStyle.setStringValue("ruby-align", "center");
			baseStyle.setStringValue("text-align", "center");
			break;
		case 3: 
			rubyStyle.setStringValue("ruby-align", "left");
			baseStyle.setStringValue("text-align", "left");
			break;
		case 1: 
			rubyStyle.setStringValue("ruby-align", "distribute-letter");
			break;
		case 2: 
			rubyStyle.setStringValue("ruby-align", "distribute-space");
			break;
		case 5: 
			rubyStyle.setStringValue("ruby-align", "right-vertical");
			break;
		case 4: 
			rubyStyle.setStringValue("ruby-align", "right");
			baseStyle.setStringValue("text-align", "right");
		}
		RunAttrCollection baseProps = inline.getParentParagraph().getParagraphFormat().getStyle().buildRunProps(1);

		RunAttrCollection mergedProps = new RunAttrCollection();
		baseProps.copyAllTo(mergedProps);
		rubyData.getNumerator().getRun(0).runProperties.copyAllTo(mergedProps);

		this.htmlWriter.openElement("rb", 0);

		this.textWriter.appendText(rubyData.getNumerator().getText(), new Font(mergedProps, inline.getDocument()));

		this.htmlWriter.endElement("rb");

		RunAttrCollection rtProps = new RunAttrCollection();
		baseProps.copyAllTo(rtProps);
		rubyData.getDenominator().getRun(0).runProperties.copyAllTo(rtProps);
		rtProps.setSize(rubyData.numeratorSize);
		rtProps.setSize(rtProps.getSize());

		this.htmlWriter.openElement("rt", 0);

		this.textWriter.appendText(rubyData.getDenominator().getText(), new Font(rtProps, inline.getDocument()));
		// text-align is written while rt is current and ruby-align after rt closes, so each style
		// lands on its own element.
		if (baseStyle.getCount() > 0) {
			this.tagWriter.writeStyle(baseStyle);
		}
		this.htmlWriter.endElement("rt");

		this.tagWriter.writeStyle(rubyStyle);

		this.htmlWriter.endElement("ruby");
	}

	/**
	 * Closes a paragraph written by writeParagraphRuns: ends roundtrip and bookmark tracking and
	 * closes the frame div when the next paragraph is not in the same block.
	 */
	private void finishParagraph(Paragraph para, ParagraphAttrCollection frame, Paragraph next, ParagraphAttrCollection nextFrame)
	{
		this.roundtripTracker.endBlock(para);
		this.bookmarkTracker.visitParagraphEnd(para);
		if ((CssValueParser.isOutsideTableWithoutFrame(para, frame)) && (!isSameBlock(para, frame, next, nextFrame))) {
			this.htmlWriter.endElement("div");
		}
	}

	/**
	 * Does the closing work for a paragraph opened by visitParagraphEnd. A paragraph that merges
	 * into the next returns at once, leaving its element open; otherwise it pops the paragraph
	 * shading, writes the paragraph mark and filler spaces, closes links, anchors and inline
	 * border spans, then closes the list item, frame div, roundtrip block and bookmark state. It
	 * always returns 0.
	 */
	@Override
	final int visitParagraphStart(Paragraph para) throws Exception
	{
		ParagraphAttrCollection frame = CssValueParser.getParagraphFormat(para);

		Paragraph next = NodeUtils.cast(para.getNextCompositeNode(), Paragraph.class);
		ParagraphAttrCollection nextFrame = CssValueParser.getParagraphFormat(next);

		if (isBlockBoundary(para, frame, next, nextFrame)) {
			return 0;
		}
		this.fontWriter.flushAlignment();

		this.styleStack.pop();

		if (needsParagraphBreak(para)) {
			this.runWriter.writeControlCharacter(para.getParagraphBreakFont());
		}
		writeParagraphBreakFont(para);

		this.listManager.breakLink();

		this.paragraphTracker.closePendingAnchor();

		if (this.cssStyleWriter != null) {
			this.cssStyleWriter.reset();
		}
		this.htmlWriter.getCurrent().markClosed();

		// List handling reads and clears pendingFieldParagraph here, before the frame div is
		// closed.
		boolean isListItem = handleListItem(para, frame);

		closeFloatBlock(para, frame, next, nextFrame);

		closeBlockIfNeeded();

		this.roundtripTracker.endBlock(para);

		this.bookmarkTracker.visitParagraphEnd(para);
		if (isListItem) {
			this.blockTracker.endListItem();
		}
		return 0;
	}

	/**
	 * A mark is written unless the paragraph has a field start; a cell-ending paragraph right
	 * after a table gets none, and a section-ending paragraph that is not last in the document
	 * gets one only when its story ends with a section break.
	 */
	private static boolean needsParagraphBreak(Paragraph paragraph)
	{
		boolean add = !paragraph.containsFieldStart();
		if (paragraph.isEndOfCell()) {
			add = (add) && (!(paragraph.getPreviousCompositeNode() instanceof Table));
		} else if ((paragraph.isEndOfSection()) && (!paragraph.isEndOfDocument())) {
			add = (add) && (paragraph.getParentStory().endsWithSectionBreak());
		}
		return add;
	}

	/**
	 * True when every non-bookmark child is a shape and there is at least one; a free-floating
	 * shape counts only when its wrap type is 3 and it is visible at top level. A paragraph with
	 * only bookmarks returns false.
	 */
	private static boolean hasOnlyShapes(Paragraph p)
	{
		boolean result = false;
		for (Node child = p.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if ((child.getNodeType() != NodeType.BOOKMARK_START) && (child.getNodeType() != NodeType.BOOKMARK_END))
			{
				if (!(child instanceof ShapeBase)) {
					return false;
				}
				ShapeBase shape = (ShapeBase)child;
				if ((ShapeVisitor.isFreeFloating(shape)) && ((shape.getWrapType() != 3) || (!ShapeVisitor.isVisibleTopLevel(shape)))) {
					return false;
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Two paragraphs share a block only when both exist, both are outside tables without frames,
	 * and their first and start indent values match.
	 */
	private static boolean isSameBlock(Paragraph paragraph, ParagraphAttrCollection frame, Paragraph other, ParagraphAttrCollection otherFrame)
	{
		if ((paragraph != null) && (other != null))
		{
			if ((CssValueParser.isOutsideTableWithoutFrame(paragraph, frame)) && (CssValueParser.isOutsideTableWithoutFrame(other, otherFrame)))
			{
				return (frame.getIndentFirstChars() == otherFrame.getIndentFirstChars()) && (frame.getIndentStartChars() == otherFrame.getIndentStartChars());
			}
			return false;
		}
		return false;
	}

	// True when the paragraph has runs and holds only blank runs and hidden bookmarks
	private static boolean isWhitespaceRuns(Paragraph paragraph)
	{
		if (paragraph.getRuns().getCount() == 0) {
			return false;
		}
		Iterator iterator = paragraph.getChildNodes().iterator();
		while (iterator.hasNext())
		{
			Node node = (Node)iterator.next();
			// A node passes if it is a blank run or a hidden bookmark marker; any other node, such
			// as a shape, makes the result false.
			if (((node.getNodeType() != NodeType.RUN) || (!MessageFormatter.isBlank(((Run)node).getText())))
					&& ((node.getNodeType() != NodeType.BOOKMARK_START) && (node.getNodeType() != NodeType.BOOKMARK_END) || (!HtmlBookmarkExporter.isHiddenBookmark(NodeUtils.cast(node, NamedItem.class).getName())))) {
				return false;
			}
		}
		return true;
	}

	// True when the paragraph holds bookmark starts and nothing but bookmarks
	private static boolean isBookmarkParagraph(Paragraph paragraph)
	{
		if (paragraph == null) {
			return false;
		}
		boolean hasBookmarkStart = false;
		Iterator iterator = paragraph.getChildNodes().iterator();
		while (iterator.hasNext())
		{
			Node node = (Node)iterator.next();
			NamedItem item = NodeUtils.cast(node, NamedItem.class);
			// Hidden bookmarks, and ends seen before the first visible start, are skipped; any
			// other node returns false. E.g. a visible start followed by its own end returns
			// false, while a lone visible start returns true.
			if (((item != null) && (HtmlBookmarkExporter.isHiddenBookmark(item.getName()))) || ((node.getNodeType() == NodeType.BOOKMARK_END) && (!hasBookmarkStart))) {
				continue;
			}
			if (node.getNodeType() != NodeType.BOOKMARK_START) {
				return false;
			}
			hasBookmarkStart = true;
		}
		return hasBookmarkStart;
	}

	private static boolean isVisibleParagraph(Paragraph paragraph)
	{
		// Only a bookmark paragraph with a hidden break font is treated as invisible.
		return !((paragraph.getParagraphBreakFont().getHidden()) && (isBookmarkParagraph(paragraph)));
	}

	/**
	 * Without roundtrip export, or for levels 3 and 4, a null entry is pushed and nothing is
	 * written. Otherwise a div is opened for level 2 or when no element is open, and a span
	 * elsewhere, styled with the tag, title and placeholder state.
	 */
	@Override
	final void visitSdtStart(StructuredDocumentTag sdt) throws Exception
	{
		if ((!this.options.getExportRoundtripInformation()) || (sdt.getLevel() == 3) || (sdt.getLevel() == 4))
		{
			this.sdtStack.push(null);
			return;
		}
		boolean isBlock = (this.htmlWriter.getCurrent() == null) || (sdt.getLevel() == 2);
		if (isBlock) {
			this.blockTracker.endListRun();
		}
		this.htmlWriter.openElement(isBlock ? "div" : "span", 0);

		StyleBlock sdtStyle = new StyleBlock();

		sdtStyle.setQuotedString("-aw-sdt-tag", sdt.getTag(), true);
		if (StringUtil2.isNotEmpty(sdt.getTitle()))
		{
			sdtStyle.setKeyword("-aw-sdt-title", sdt.getTitle());
		}
		if (sdt.isShowingPlaceholderText()) {
			sdtStyle.setStringValue("-aw-sdt-content", "placeholder");
		}
		this.htmlWriter.addStyle(sdtStyle.build());

		this.sdtStack.push(new SdtEntry(isBlock));
	}

	/**
	 * Pops the entry pushed by the matching start and closes the same element type; a null entry
	 * wrote nothing, so nothing is closed.
	 */
	@Override
	final void visitSdtEnd() throws Exception
	{
		this.sdtStack.size();
		SdtEntry entry = this.sdtStack.pop();
		if (entry == null) {
			return;
		}
		if (entry.isDiv)
		{
			this.blockTracker.endListRun();

			this.htmlWriter.endElement("div");
		}
		else
		{
			this.htmlWriter.endElement("span");
		}
	}

	/**
	 * Writes one inline. When the current split point falls in it, the text is written piece by
	 * piece across parts; otherwise revision markers, shading and either ruby markup or the text
	 * itself are written. It returns 1 only when the last split is reached and the dispatcher is
	 * locked.
	 */
	@Override
	final int visitInline(Inline inline) throws Exception
	{
		this.nodeVisitor.isLocked();
		this.fontWriter.setInline(inline);

		if (this.cssStyleWriter != null)
		{
			int mappedFlags = this.cssStyleWriter.enterInline(inline);
			this.fontWriter.setExportFlags(mappedFlags);
		}
		boolean split = false;
		if (this.documentSplitter != null)
		{
			int charsWritten = 0;
			// One inline may close several document parts in a row
			while (this.currentPart.endNode == inline)
			{
				split = true;
				String text = inline.getText();
				// Only text not yet written, up to the split offset, is emitted; e.g. with text
				// abcdef and endOffset 2, ab goes to the current part.
				if (this.currentPart.endOffset > charsWritten)
				{
					String unwrittenText = text.substring(charsWritten, charsWritten + (this.currentPart.endOffset - charsWritten));

					this.textWriter.appendText(unwrittenText, inline.getFont());
				}
				// With no further split the dispatcher is locked and the rest of this inline is
				// not written here.
				if (!this.documentSplitter.hasNextSplit())
				{
					this.nodeVisitor.lock();
					return 1;
				}
				if (this.cssStyleWriter != null) {
					this.cssStyleWriter.reset();
				}
				this.htmlWriter.getCurrent().markClosed();
				this.fontWriter.flushAlignment();
				// The open paragraph or list item is closed before the part is split.
				if (!this.blockTracker.isInsideParagraph()) {
					this.listItemWriter.finish();
				} else {
					this.htmlWriter.endElement("li");
				}
				splitDocumentPart(inline.getParentParagraph());
				// The first inline sibling from the new part's start node reopens a paragraph in
				// the new file with its paragraph's properties; with none, suppressListItem makes
				// the next close skip finish.
				Node childNode = this.currentPart.startNode;
				while ((childNode != null) && (!(childNode instanceof Inline))) {
					childNode = childNode.getNextSibling();
				}
				if ((childNode instanceof Inline))
				{
					this.suppressListItem = false;

					Paragraph lastPara = ((Inline)childNode).getParentParagraph();
					ParagraphAttrCollection frame = lastPara.buildParaProps(3);
					this.listItemWriter.export(lastPara, frame, 0, true);
				}
				else {
					this.suppressListItem = true;
				}
				// If the new part starts in this inline, writing resumes at startOffset: for
				// abcdef with startOffset 2 and the part ending elsewhere, cdef is written; if it
				// also ends here with endOffset 4, the next pass writes cd.
				if (this.currentPart.startNode == inline)
				{
					charsWritten = this.currentPart.startOffset;
					text.length();
					if (this.currentPart.endNode != inline)
					{
						String unwrittenText = text.substring(charsWritten);
						this.textWriter.appendText(unwrittenText, inline.getFont());
					}
				}
			}
		}
		if (!split)
		{
			// Revision tags are opened before the shading push and closed after the pop.
			if (inline.getRunProperties().hasInsertRevision()) {
				this.revisionWriter.writeInsertion(true, this.options.getExportRoundtripInformation(), inline.getRunProperties().getInsertRevision().getAuthor(), inline.getRunProperties().getInsertRevision().getDateTime(), false);
			}
			if (inline.getRunProperties().hasDeleteRevision()) {
				this.revisionWriter.writeDeletion(true, this.options.getExportRoundtripInformation(), inline.getRunProperties().getDeleteRevision().getAuthor(), inline.getRunProperties().getDeleteRevision().getDateTime(), false);
			}
			this.styleStack.push(inline.getRunProperties().getShading());

			// Property key 885 holds ruby data; when present the inline is written as ruby markup
			// instead of plain text.
			FractionData rubyData = (FractionData)inline.getRunProperties().get(885);
			if (rubyData != null)
			{
				writeRuby(inline, rubyData);
			}
			else
			{    
				RunAttrCollection savedCollection = null;
				// Revision effects are applied to a deep clone of the run properties and the
				// original collection is put back after writing, so the document keeps its own
				// properties.
				if ((inline.getRunProperties().hasInsertRevision()) || (inline.getRunProperties().hasDeleteRevision()))
				{
					savedCollection = inline.getRunProperties();
					RunAttrCollection tempCollection = (RunAttrCollection)savedCollection.deepClone();
					inline.setRunProperties(tempCollection);
					if (inline.getRunProperties().hasInsertRevision()) {
						this.revisionWriter.applyInsertedEffect(inline.getFont(), inline.getRunProperties().getInsertRevision().getAuthor(), false);
					}
					if (inline.getRunProperties().hasDeleteRevision()) {
						this.revisionWriter.applyDeletedEffect(inline.getFont(), inline.getRunProperties().getDeleteRevision().getAuthor(), false);
					}
				}
				this.textWriter.appendInline(inline);
				if (savedCollection != null) {
					inline.setRunProperties(savedCollection);
				}
			}
			this.styleStack.pop();
			this.revisionWriter.closeRevisionTags();
		}
		// Export flags set on entry are cleared after the inline.
		if (this.cssStyleWriter != null)
		{
			this.cssStyleWriter.exitInline(inline);
			this.fontWriter.setExportFlags(0);
		}
		return 0;
	}

	@Override
	final void visitSpecialChar(SpecialChar specialChar) throws Exception
	{
		this.footnoteWriter.applyFontToSpecialChar(specialChar);
	}

	/**
	 * Keeps only the first field start's paragraph until handleListItem clears it.
	 */
	@Override
	final void visitFieldStart(FieldStart fieldStart)
	{
		if (this.pendingFieldParagraph == null) {
			this.pendingFieldParagraph = fieldStart.getParentParagraph();
		}
	}

	/**
	 * Adds the object's encoded data as text to the current element.
	 */
	@Override
	final void visitDrawingObject(OleObjectEmbedding drawingObject)
	{
		this.htmlWriter.addText(drawingObject.getEncodedData());
	}

	/**
	 * Mode 0 returns 1 with no output, mode 2 returns 0, and mode 1 writes the math through
	 * OfficeMathWriter, wrapped in insert and delete markers as its flags require, and returns 1;
	 * other modes return 1.
	 */
	@Override
	final int visitOfficeMath(OfficeMath officeMath) throws Exception
	{
		switch (this.options.getOfficeMathOutputMode())
		{
		case 0: 
			return 1;
		case 2: 
			return 0;
		case 1: 
			if (officeMath.isSimplifiable()) {
				this.revisionWriter.writeInsertion(false, false, "", DateValue.MIN_VALUE, false);
			}
			if (officeMath.isFlatCompatible()) {
				this.revisionWriter.writeDeletion(false, false, "", DateValue.MIN_VALUE, false);
			}
			OfficeMathWriter.write(officeMath, new ForwardingElementWriter(this.htmlWriter), false);
			this.revisionWriter.closeRevisionTags();
			return 1;
		}
		return 1;
	}

	/**
	 * Opens a block span of the given width and height in unit code 4; visitLayoutStart closes it.
	 */
	@Override
	final void visitSize(double width, double height)
	{
		this.htmlWriter.openElement("span", 2);

		StyleBlock drawingStyle = new StyleBlock();
		drawingStyle.setStringValue("display", "block");
		drawingStyle.setLength("width", width, 4);
		drawingStyle.setLength("height", height, 4);

		this.tagWriter.writeStyle(drawingStyle);
	}

	@Override
	final void visitLayoutStart()
	{
		this.htmlWriter.endElement("span");
	}

	@Override
	final int visitFootnoteEnd(Footnote footnote) throws Exception
	{
		return this.footnoteWriter.processFootnote(footnote);
	}

	@Override
	final int visitFootnoteStart(Footnote footnote) throws Exception
	{
		// The open list run is ended before the footnote is finished.
		this.blockTracker.endListRun();

		return this.footnoteWriter.finishFootnote(footnote);
	}

	@Override
	final int visitCommentEnd(Comment comment) throws Exception
	{
		return this.commentWriter.endComment(comment);
	}

	@Override
	final int visitCommentStart(Comment comment) throws Exception
	{
		// The open list run is ended before the comment reference is written.
		this.blockTracker.endListRun();

		return this.commentWriter.formatReference(comment);
	}

	/**
	 * EPUB output skips comment ranges and returns 1 without involving the comment writer.
	 */
	@Override
	final int visitCommentRangeStart(CommentRangeStart commentRangeStart)
	{
		if (this.options.getSaveFormat() == SaveFormat.EPUB) {
			return 1;
		}
		return this.commentWriter.startRange(commentRangeStart);
	}

	@Override
	final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd)
	{
		if (this.options.getSaveFormat() == SaveFormat.EPUB) {
			return 1;
		}
		return this.commentWriter.endRange(commentRangeEnd);
	}

	/**
	 * Shapes tied to an OfficeMath get insert and delete markers per its flags, and revision tags
	 * are closed after the shape is rendered.
	 */
	@Override
	final void visitShapeBase(ShapeBase shapeBase, boolean isTopLevel, String primitiveShape, RectF bounds, DrawCanvas shapeLayout) throws Exception
	{
		OfficeMath officeMath = this.exportContext.getMath(shapeBase);
		if (officeMath != null)
		{
			if (officeMath.isSimplifiable()) {
				this.revisionWriter.writeInsertion(false, false, "", DateValue.MIN_VALUE, false);
			}
			if (officeMath.isFlatCompatible()) {
				this.revisionWriter.writeDeletion(false, false, "", DateValue.MIN_VALUE, false);
			}
		}
		this.shapeRenderer.renderShapeInAnchor(shapeBase, isTopLevel, primitiveShape, bounds, shapeLayout);

		this.revisionWriter.closeRevisionTags();
	}

	@Override
	final void visitShapeBaseText(ShapeBase shape, String primitiveShape, RectF bounds) throws Exception
	{
		this.shapeRenderer.renderLinkedShape(shape, primitiveShape, bounds);
	}

	/**
	 * Writes a horizontal rule as an hr whose element is handed to a deferred DivParagraphMover
	 * that runs when the part is closed. HTML5 uses CSS for height, alignment margins and no-shade
	 * colors, while other versions use size, align and noshade attributes.
	 */
	@Override
	final void visitShape(Shape shape) throws Exception
	{
		shape.isHorizontalRule();
		shape.isTopLevel();
		StyleBlock centerStyle = this.shapeRenderer.createAlignmentStyle(shape);

		this.htmlWriter.openElement("hr", 1);

		addTask(new DivParagraphMover(this.htmlWriter.getCurrent()));

		StyleBlock ruleStyle = new StyleBlock();
		HorizontalRuleFormat formatting = shape.getHorizontalRuleFormat();
		// Width is a percentage when set; otherwise the shape width is converted from points to
		// pixels and rounded, e.g. 96.4 pixels becomes 96.
		if (!DoubleUtil.isZero(formatting.getWidthPercent())) {
			ruleStyle.setPercent("width", formatting.getWidthPercent());
		} else {
			double pointWidth = shape.getWidth();
			double pixelWidth = NodeUtils.pointToPixel(pointWidth);
			double roundedPixels = DoubleUtil.roundToInt(pixelWidth);
			ruleStyle.setLength("width", roundedPixels, 6);
		}
		if (this.options.isHtml5Version())
		{
			ruleStyle.setLength("height", shape.getHeight(), 4);

			switch (formatting.getAlignment())
			{
			// Alignment 0 zeroes the left margin and 2 the right margin; other alignments add
			// neither.
			case 0: 
				ruleStyle.setLength("margin-left", 0.0D, 6);
				break;
			case 2: 
				ruleStyle.setLength("margin-right", 0.0D, 6);
			}
			if (formatting.getNoShade())
			{
				ruleStyle.setColor("color", shape.getFill().getForeColorInternal());
				ruleStyle.setColor("background-color", shape.getFill().getForeColorInternal());

				ruleStyle.setLength("border-width", 0.0D, 6);
			}
		}
		else
		{    
			double pointHeight = shape.getHeight();
			double pixelHeight = NodeUtils.pointToPixel(pointHeight);

			this.htmlWriter.addIntAttribute("size", DoubleUtil.roundToInt(pixelHeight));

			this.htmlWriter.addAttribute("align", CssValueParser.textAlignToCss(formatting.getAlignment()));

			if (formatting.getNoShade())
			{
				this.htmlWriter.addAttribute("noshade", "");

				ruleStyle.setColor("color", shape.getFill().getForeColorInternal());
				ruleStyle.setColor("background-color", shape.getFill().getForeColorInternal());
			}
		}
		this.tagWriter.writeStyle(ruleStyle);

		this.htmlWriter.endElement("hr");

		// After the hr is closed, the alignment style goes to the element now current and a div
		// element is ended.
		this.tagWriter.writeStyle(centerStyle);
		this.htmlWriter.endElement("div");
	}

	@Override
	final void visitLayoutEnd()
	{
		// Only records a warning that absolute position tabs fall back to a regular tab.
		this.warningCollector.reportWarning(65536, "Absolute position tabs are not supported in HTML, using regular tab character.");
	}

	@Override
	final void visitFont(Font font) throws Exception
	{
		// Writes non-breaking spaces in the given font with mode 0.
		this.fontWriter.writeNonBreakingSpaces(font, 0);
	}

	@Override
	public final String resolveLink(String href)
	{
		if (StringUtil.isHashLink(href))
		{
			String bookmarkName = href.substring(1);
			String anchorName;
			if ((this.bookmarkAnchors != null) && ((anchorName = this.bookmarkAnchors.get(bookmarkName)) != null)) {
				href = "#" + anchorName;
			}
			SplitPoint target = this.documentSplitter != null ? this.documentSplitter.findBookmarkSplit(bookmarkName) : null;
			if ((target != null) && (target != this.currentPart)) {
				href = target.fileName + href;
			}
		}
		else if ((!StringUtil.isUrl(href)) && (StringUtil.isLocalPath(href)))
		{
			href = MessageFormatter.format("file:///{0}", href);
		}
		return href;
	}

	@Override
	public final void acceptNode(Node node) throws Exception
	{
		// Dispatches a node without ending the list run afterwards, unlike visitNode.
		node.accept(this.nodeVisitor);
	}

	@Override
	public final void addTask(AbstractTask task) throws Exception
	{
		// Drops a task that canFollow any queued task, else appends it; the order of addition is
		// the order of execution in closeDocumentPart.
		Iterator<AbstractTask> it = this.deferredTasks.iterator();
		while (it.hasNext())
		{
			AbstractTask other = it.next();
			if (task.canFollow(other)) {
				return;
			}
		}
		this.deferredTasks.addLast(task);
	}

	@Override
	public final ShapeAnchor findAnchor(ShapeBase shape)
	{
		ShapeAnchor[] anchors;
		// Finds the anchor by shape identity with a linear scan and returns null when none
		// matches.
		int count = (anchors = this.floatingShapes).length;
		for (int i = 0; i < count; i++)
		{
			ShapeAnchor anchor = anchors[i];
			if (anchor.getShape() == shape) {
				return anchor;
			}
		}
		return null;
	}

	@Override
	public final TreeBuilder getTreeBuilder()
	{
		return this.htmlWriter;
	}

	@Override
	public final String getCurrentFileName() {
		// Empty string when output is not split.
		return this.currentPart != null ? this.currentPart.fileName : "";
	}

	@Override
	public final HtmlNodeExporter getNodeExporter()
	{
		return this.tagWriter;
	}

	/**
	 * Records whether visitSdtStart opened a div or a span, so visitSdtEnd closes the same tag.
	 */
	static final class SdtEntry
	{
		boolean isDiv;

		SdtEntry(boolean isDiv)
		{
			this.isDiv = isDiv;
		}
	}
}

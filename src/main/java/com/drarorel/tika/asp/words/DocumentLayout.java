package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.ref.RefBoolean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class DocumentLayout extends LayoutTreeNode
{
	private Document sourceDocument;
	private DocumentLayoutSettings layoutOptions;
	private LayoutHost renderer;
	private MainTextStory mainStory;
	private FootnoteStory footnoteStory;
	private EndnoteStory endnoteStory;
	private CommentStory commentStory;
	private LayoutIndexer storyLayout;
	private BookmarkTable bookmarks;
	private LayoutPropertyPools tracker;
	private boolean flagged;
	private EndMarkerMap<DocumentNode> fieldStack;
	private HashMap<FieldChar, DocumentNode> fieldsByChar;
	private HashMap<DocumentPart, ArrayList<ListPart>> mainRefs = new HashMap<>();
	private HashMap<DocumentPart, ArrayList<ListPart>> headerRefs = new HashMap<>();
	private boolean mainRefsFound;
	private boolean headerRefsFound;
	private boolean refsCollected;
	private LayoutEngine currentSection;
	private HashMap<Paragraph, ArrayList<String>> outlineTitles = new HashMap<>();
	private HashMap<Footnote, NoteReferenceEntity> footnoteMap;
	private boolean outlinesCollected;
	private ObjectSet<String> seenStrings = new ObjectSet<>();
	private ObjectSet<LayoutTreeNode> activeFrames = new ObjectSet<>();
	private DocumentSeparatorStories separatorStories;
	private boolean locked;

	DocumentLayout(Document document)
    {
		this.sourceDocument = document;
	}

	@Override
	final int getType()
	{
		return 64;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	final void forwardMessage(Object value, FieldOperation args)
	{
		throw new IllegalStateException("DocumentLayout.SendAsync");
	}

	@Override
	final DocumentLayout getOwnerDocument()
	{
		return this;
	}

	@Override
	final StoryRangeBase getParentNode()
	{
		return null;
	}

	final MainTextStory getMainStory()
	{
		return (MainTextStory)this.getOrCreateStory(1, true);
	}

	final FootnoteStory getFootnoteStory()
	{
		return (FootnoteStory)this.getOrCreateStory(2, true);
	}

	final EndnoteStory getEndnoteStory()
	{
		return (EndnoteStory)this.getOrCreateStory(3, true);
	}

	final CommentStory getCommentStory()
	{
		return (CommentStory)this.getOrCreateStory(4, true);
	}

	final Map<DocumentPart, ArrayList<ListPart>> getMainRefs()
	{
		this.collectStoryRefs();
		return mainRefs;
	}

	final Map<DocumentPart, ArrayList<ListPart>> getHeaderRefs()
	{
		this.collectStoryRefs();
		return headerRefs;
	}

	@Override
	final void clearDirty()
	{
		this.clearRefs();
		super.clearDirty();
	}

	private void clearRefs()
	{
		mainRefs = new HashMap<>();
		headerRefs = new HashMap<>();
		refsCollected = false;
	}

	final StoryRangeBase getOrCreateStory(int type, boolean clear)
	{
		StoryRangeBase result;
		switch (type) {
			case 1:
				if (mainStory == null && clear) mainStory = new MainTextStory(this);
				result = mainStory;
				break;
			case 2:
				if (footnoteStory == null && clear) footnoteStory = new FootnoteStory(this);
				result = footnoteStory;
				break;
			case 3:
				if (endnoteStory == null && clear) endnoteStory = new EndnoteStory(this);
				result = endnoteStory;
				break;
			case 4:
				if (commentStory == null && clear) commentStory = new CommentStory(this);
				result = commentStory;
				break;
			default:
				result = null;
				break;
		}
		return result;
	}

	final LayoutIndexer getStoryLayout()
	{
		if (storyLayout == null) {
			storyLayout = new LayoutIndexer(this);
		}
		return storyLayout;
	}
	final LayoutEngine getCurrentSection()
	{
		return currentSection;
	}
	final void setCurrentSection(LayoutEngine sectionLayout)
	{
		currentSection = sectionLayout;
	}

	@Override
	final DocumentLayoutSettings getStyleSheetRef()
	{
		if (this.layoutOptions == null) {
			this.layoutOptions = new DocumentLayoutSettings();
			this.layoutOptions.setLayoutEnabled(true);
			this.layoutOptions.setRenderingEnabled(true);
			this.layoutOptions.setMeasuringEnabled(true);
			this.layoutOptions.setBackColor(Color2.EMPTY);
			Color2 clr4 = Color2.EMPTY;
		}
		return this.layoutOptions;
	}
	@Override
	final void setStyleSheetRef(DocumentLayoutSettings options)
	{
		this.layoutOptions = options;
	}

	final boolean isFlagged()
	{
		return flagged;
	}
	final void setFlagged(boolean value)
	{
		flagged = value;
	}

	final void notifyCallback(ElementBase component, PageLayoutCallbackArgs args) throws Exception
	{
		if (layoutOptions == null || layoutOptions.getCallback() == null) return;
		args.setContext(sourceDocument, this, NodeUtils.cast(component, DocumentPart.class));
		if (!(component instanceof ParagraphEntity)) {
			switch (args.getEvent()) {
			case 8:
			case 9:
			case 10:
			case 11:
				return;
			}
		}
		layoutOptions.getCallback().notify(args);
	}

	/**
	 * The document this layout was built for.
	 */
	final Document getDocument()
	{
		return sourceDocument;
	}

	/**
	 * The layout options of the document (how comments and revisions are shown, ...).
	 */
	final LayoutOptions getLayoutOptions()
	{
		return sourceDocument.getLayoutOptions();
	}

	final LayoutPropertyPools getTracker()
	{
		if (tracker == null) {
			tracker = new LayoutPropertyPools();
		}
		return tracker;
	}

	final EndMarkerMap<DocumentNode> getFieldStack()
	{
		if (fieldStack == null) {
			fieldStack = new EndMarkerMap<>(false);
		}
		return fieldStack;
	}
	final Map<FieldChar, DocumentNode> getFieldsByChar()
	{
		if (fieldsByChar == null) {
			fieldsByChar = new HashMap<>();
		}
		return fieldsByChar;
	}

	final NoteReferenceEntity getFootnoteLayout(Footnote footnote)
	{
		if (footnoteMap == null) {
			footnoteMap = new HashMap<>();
			if (this.getFootnoteStory() != null && !this.getFootnoteStory().getRangeCursor().isEmpty()) {
				indexFootnotes((StoryBase)this.getFootnoteStory().getHead());
			}
			if (this.getEndnoteStory() != null && !this.getEndnoteStory().getRangeCursor().isEmpty()) {
				indexFootnotes((StoryBase)this.getEndnoteStory().getHead());
			}
		}
		return NodeUtils.get(footnoteMap, footnote);
	}

	final IWarningCallback getWarningCallback()
	{
		if (sourceDocument == null) return null;
		return sourceDocument.getWarningCallback();
	}

	final boolean markSeen(String value)
	{
		if (!seenStrings.contains(value)) {
			seenStrings.add(value);
			return false;
		}
		return true;
	}

	final void layoutDocument() throws Exception
	{
		this.notifyLayout(this, 6);
		getStoryLayout().getStoryContainer().getMainStory().resetLoopCount();
		this.getStoryLayout().finishDocument(null);
		collectBookmarkRefs(this.getStoryLayout());
		// The results are final from here on: cached box and border layouts are not recomputed.
		locked = true;
		this.notifyLayout(this, 7);
	}

	/**
	 * True once the document was laid out (layoutDocument ran): the layout results are final.
	 */
	final boolean isLocked()
	{
		return locked;
	}

	/**
	 * Brings the parts of the layout that are filled after the pages up to date: the outline
	 * titles and the tab stops they add to the line boxes of tabbed headings.
	 */
	final void updateLayout() throws Exception
	{
		this.collectOutlines();
	}

	/**
	 * The note separator stories (types 12 to 17) the separator stories are laid out into.
	 */
	final DocumentSeparatorStories getSeparatorStories()
	{
		if (separatorStories == null) {
			separatorStories = new DocumentSeparatorStories(this);
		}
		return separatorStories;
	}

	/**
	 * The laid-out note separator stories the note areas take their separator parts from.
	 */
	final DocumentSeparatorStories getTemplates()
	{
		return getSeparatorStories();
	}
	final BookmarkTable getBookmarks()
	{
		if (bookmarks == null) {
			bookmarks = new BookmarkTable();
		}
		return bookmarks;
	}

	final void layoutStories(Document document, LayoutIndexer storyLayout) throws Exception
	{
		if (this.footnoteStory != null) {
			this.layoutStory(document, storyLayout, 0, 12, '\u0003');
			this.layoutStory(document, storyLayout, 1, 13, '\u0004');
			this.layoutStory(document, storyLayout, 2, 14, '\0');
		}
		if (this.endnoteStory != null) {
			this.layoutStory(document, storyLayout, 3, 15, '\u0003');
			this.layoutStory(document, storyLayout, 4, 16, '\u0004');
			this.layoutStory(document, storyLayout, 5, 17, '\0');
		}
	}

	/**
	 * Lays the main text out: the bodies of all sections, in order, as one walk into the main
	 * story (story type 1); the headers and footers are laid out per page (HeaderFooterLayouter).
	 */
	final void layoutMainStory(Document document, LayoutIndexer storyLayout) throws Exception
	{
		StoryWalker storyWalker = new StoryWalker(document, this.getStyleSheetRef(), this.getTracker(), this.getFieldStack(), 1);
		while (storyWalker.moveNext()) {
			storyLayout.layoutStory(storyWalker.getStory(), storyWalker.getSpan());
		}
	}

	final LayoutHost getRenderer()
	{
		if (renderer == null) {
			renderer = createRenderer();
		}
		return renderer;
	}

	final ArrayList<String> getOutlineTitles(LineBoxNode line) throws Exception
	{
		this.collectOutlines();
		BreakMarker marker = (BreakMarker)line.getLastCell();
		Paragraph paragraph = marker.getParagraph();
		paragraph.getDocument();
		ArrayList<String> titles = NodeUtils.get(outlineTitles, paragraph);
		if (titles == null) {
			titles = new ArrayList<String>();
		}
		return titles;
	}

	private LayoutHost createRenderer()
	{
		return new DocumentContext(sourceDocument, createRenderingContext());
	}

	private ShapeContext createRenderingContext()
	{
		ChartFormatSettings context = new ChartFormatSettings();
		context.setDmlEffectsRenderingMode(layoutOptions.getDmlEffectsMode());
		context.setTextFormat(new WarningCallbackAdapter(sourceDocument.getWarningCallback()));
		return context;
	}

	private void indexFootnotes(StoryBase story)
	{
		for (StoryBase part = story; part != null; part = (StoryBase)part.getPrev()) {
			NoteReferenceEntity span = ((NoteLayoutStory)part).getStartNode();
			footnoteMap.put(span.getFootnote(), span);
		}
	}

	private static void collectBookmarkRefs(LayoutIndexer storyLayout) throws Exception
	{
		HashMap<StoryRangeBase, Boolean> storyRefs = new HashMap<>();
		FieldUpdateEnvironment field = new FieldUpdateEnvironment(storyLayout.getStoryContainer().sourceDocument);
		MainTextStory story = storyLayout.getStoryContainer().getMainStory();
		ParagraphEntity paragraph = (ParagraphEntity)story.getFirstChild();
		while (paragraph != null) {
			collectRefs(paragraph.getFirstStory(), storyRefs, field);
			collectRefs(paragraph.getSecondStory(), storyRefs, field);
			storyLayout.finishDocument((ParagraphEntity)paragraph.getPrevious());
			paragraph = (ParagraphEntity)paragraph.getPrevious();
		}
	}
	private static void collectRefs(DocumentPart start, Map<StoryRangeBase, Boolean> storyRefs, FieldUpdateEnvironment field) throws Exception
	{
		if (start == null) {
			return;
		}
		ParagraphEntity node = start.asSection();
		ParagraphEntity paragraph = node;
		HeaderFooterStory story = node.getHeaderFooterStory(node.getOwnerDocument(), start.getParentNode().getStoryType(), false);
		RefBoolean flagged = new RefBoolean(false);
		boolean flag2 = !NodeUtils.tryGet(storyRefs, story, flagged);
		boolean flag3 = flagged.get();
		if (flag2) {
			storyRefs.put(story, !processStory(start.getParentNode(), field));
			return;
		}
		if (!flag3) {
			processStory(start.getParentNode(), field);
		}
	}
	private static boolean processStory(StoryRangeBase story, FieldUpdateEnvironment field) throws Exception
	{
		if (story == null || story.isListEmpty() || story.getRangeCursor().isEmpty()) {
			return false;
		}
		ArrayList<ArrayList<FieldEntity>> collection = collectFieldRuns(story);
		for (int i = 0; i < collection.size(); i++) {
			ArrayList<FieldEntity> list = collection.get(i);
			FieldEntity end = list.get(list.size() - 1);
			end.accept(field);
		}
		return (collection.size() > 0);
	}
	static ArrayList<ArrayList<FieldEntity>> collectFieldRuns(StoryRangeBase story) throws Exception
	{
		ArrayList<ArrayList<FieldEntity>> runs = new ArrayList<>();
		collectFieldRunsInto(runs, story);
		return runs;
	}
	private static void collectFieldRunsInto(ArrayList<ArrayList<FieldEntity>> runs, StoryRangeBase story) throws Exception
	{
		ListCursor cursor = story.getRangeCursor().copy();
		cursor.reset();
		ArrayList<FieldEntity> run = null;
		FieldNestingTracker tracker = new FieldNestingTracker();
		int fieldDepth = 0;
		while (cursor.moveNext()) {
			DocumentNode node = (DocumentNode)cursor.getCurrentSkipped();
			tracker.setCurrentNode((SpanEntity)node);
			if (node instanceof ShapeEntity && node.hasStory() && !tracker.hasValidNext()) {
				StoryRange inner = node.getStoryRange(false);
				if (inner != null) {
					collectFieldRunsInto(runs, inner);
				}
			}
			else if (node instanceof FieldEntity) {
				FieldEntity fieldChar = (FieldEntity)node;
				switch (fieldChar.getRole()) {
				case 2:
					if (fieldDepth == 0) {
						run = new ArrayList<FieldEntity>();
					}
					fieldDepth++;
					if (FieldTypes.isValidType(fieldChar.getFieldType())) {
						NodeUtils.add(run, fieldChar);
					}
					break;
				case 3:
					fieldDepth--;
					if (fieldDepth == 0 && !fieldChar.hasResult()) {
						if (run.size() <= 0 || run.get(run.size() - 1) != fieldChar.getFieldStart()) {
							NodeUtils.add(run, fieldChar.getFieldStart());
						}
						NodeUtils.add(runs, (Object) run);
					}
					break;
				}
			}
		}
	}
	
	private void layoutStory(Document document, LayoutIndexer storyLayout, int storyIndex, int walkerMode, char required) throws Exception
	{
		IndexedGroupNode container = document.getFootnoteSeparators().get(storyIndex);
		if (container == null && (storyIndex == 2 || storyIndex == 5)) return;
		if (container == null) {
			container = createStoryWithChar(document, storyIndex, required);
		}
		if (!container.hasChildNodes()) {
			appendEmptyParagraph(document, container);
		}
		if (container != null && container.hasChildNodes()) {
			// Empty Body
		}
		getBookmarks().initFor(this, walkerMode);

		StoryWalker storyWalker = new StoryWalker(container, this.getStyleSheetRef(), this.getTracker(), this.getFieldStack(), walkerMode);
		while (storyWalker.moveNext()) {
			storyLayout.layoutStory(storyWalker.getStory(), storyWalker.getSpan());
		}
	}
	private void collectStoryRefs()
	{
		if (refsCollected) return;
		StoryRangeBase story = getOrCreateStory(4, false);
		if (story == null || story.getRangeCursor().isEmpty()) return;
		CommentLayoutStory first = (CommentLayoutStory)getCommentStory().getHead();
		for (StoryBase storyEntry = first; storyEntry != null; storyEntry = (StoryBase)storyEntry.getPrev()) {
			ListPart part = (ListPart)storyEntry.getFirstChild();
			ParagraphEntity container = (ParagraphEntity)part.getContainer();
			SpanComment entry = ((CommentLayoutStory)storyEntry).getSectionFormat();
			DocumentNode node = entry.getRangeStart();
			if (container == null && entry.isCloneable() && (entry.getOwner().getParentNode().isLocked() || entry.getOwner().getParentNode().getStoryType() == StoryType.TEXTBOX)) {
				// Empty Body
			}
			else {
				ParagraphEntity current = (node == null) ? container : node.asSection();
				while (current != null) {
					HashMap<DocumentPart, ArrayList<ListPart>> refs = (current == container) ? mainRefs : headerRefs;
					ArrayList<ListPart> group = NodeUtils.get(refs, current);
					if (group == null) {
						group = new ArrayList<ListPart>();
						NodeUtils.put(refs, current, group);
					}
					NodeUtils.add(group, part);
					if (current == container) break;
					current = (ParagraphEntity)current.getPrevious();
				}
				if (!mainRefsFound && entry.isCloneable()) mainRefsFound = true;
				if (!headerRefsFound && !entry.isCloneable()) headerRefsFound = true;
			}
		}
		refsCollected = true;
	}

	final boolean isMainRefsFound()
	{
		this.collectStoryRefs();
		return mainRefsFound;
	}

	final void closeFrames(ContainerNode node)
	{
		ArrayList<LayoutTreeNode> snapshot = new ArrayList<>();
		int currentLevel = node.getLevel();
		if (node instanceof ParagraphEntity) {
			currentLevel &= 0xffff0000;
		}
		for (LayoutTreeNode writer : activeFrames) {
			LayoutTreeNode frame = writer;
			if (frame.getLevel() >= currentLevel && frame.isAncestorOf(node.getOwner())) {
				NodeUtils.add(snapshot, frame);
				break;
			}
		}
		for (LayoutTreeNode frame : snapshot) {
			Object[] holder2 = new Object[] { frame, frame.getLevel() >> 16, frame.getLevel() & 0x0000ffff, node};
			frame.setLevel(0);
			activeFrames.remove(frame);
		}
	}
	final void openFrame(ContainerNode node, LayoutTreeNode frame)
	{
		int level = node.getLevel();
		frame.setLevel(level);
		activeFrames.add(frame);
		Object[] holder = new Object[] { frame, (level >> 16), (level & 0x0000ffff), node };
	}
	static boolean canPlaceAt(ContainerNode node, ElementNode element) throws Exception
	{
		if (node.getLevel() <= 0) return true;
		int level = element.getOwner().getLevel();
		boolean flag = (node.getLevel() > level);
		if (!flag && element.getSettings().isEnabled() && NodeChecks.isAttached(element)) {
			LineNode cell = NodeUtils.cast(element, LineNode.class);
			if (cell != null) {
				if (cell.isContainerHead() && cell.getContainer().getPartType() == 16) flag = true;
				else if (node.getLastChild() != null && node.getLastChild().getOwner() == element.getOwner()) {
					flag = true;
					for (DocumentNode child = (DocumentNode)cell.getFirstChild(); child != null; child = (DocumentNode)child.getNextSibling()) {
						if (child.getExtensionSpan() != null) {
							FloatingShapeProperties sw = child.getExtensionSpan().getFrame();
							if (FloatingShapeProperties.isWrapTypeWrapping(sw.getWrapType())) return false;
						}
					}
				}
			}
		}
		return flag;
	}

	final boolean isHeaderRefsFound()
	{
		this.collectStoryRefs();
		return headerRefsFound;
	}

	final void collectOutlines() throws Exception
	{
		if (outlinesCollected) return;
		outlinesCollected = true;
		ArrayList<OutlineEntry> entries = TocCollector.collectWithDefaults(sourceDocument, getStyleSheetRef().getSaveOptions().getCreateOutlinesForHeadingsInTables());
		ArrayList<OutlineEntry> tabOnly = new ArrayList<>();
		for (OutlineEntry entry : entries) {
			String title = entry.getDocumentOutlineTitle();
			Paragraph paragraph = entry.getParagraph();
			if (title != null && paragraph != null) {
				boolean inTabbed = com.drarorel.tika.asp.words.NodeUtils.fetchBoolAttr(paragraph, 130);
				if (entry.isInFieldCode() || inTabbed) tabOnly.add(entry);
				addOutlineTitle(paragraph, title);
			}
		}
		this.attachOutlineTitles(tabOnly);
	}

	private void attachOutlineTitles(Collection<OutlineEntry> entries) throws Exception
	{
		if (entries.size() == 0) return;
		ListCursor cursor = getMainStory().getRangeCursor().copy();
		cursor.reset();
		for (OutlineEntry entry : entries) {
			Paragraph paragraph = entry.getParagraph();
			boolean move = false;
			DocumentNode startMarker = null;
			while (cursor.moveNext()) {
				DocumentNode element = (DocumentNode)cursor.getCurrentSkipped();
				boolean isSectionMark = NodeKinds.isTabKind(element.getNodeKind()) && !NodeKinds.isSectionKind(element.getNodeKind());
				if (!isSectionMark) continue;
				BreakMarker mark  = (BreakMarker)element;
				if (mark.getParagraph() == paragraph) {
					move = true;
					startMarker = element;
				}
				if (move && mark.hasPreviousInContainer()) {
					mark.getLineBox();
					mark.getLineBox().getTabStops().add((Integer)paragraph.fetchParaAttr(1280));
					if (mark.getParagraph() != paragraph)
						this.addOutlineTitle(mark.getParagraph(), entry.getDocumentOutlineTitle());
					break;
				}
			}
			if (startMarker != null) {
				cursor.tryMoveTo(startMarker);
			}
		}
	}
	
	private void addOutlineTitle(Paragraph paragraph, String title)
	{
		ArrayList<String> list;
		if ((list = NodeUtils.get(outlineTitles, paragraph)) == null) {
			NodeUtils.put(outlineTitles, paragraph, (list = new ArrayList<>()));
		}
		list.add(title);
	}

	private static IndexedGroupNode createStoryWithChar(Document document, int storyType, char requiredChar) throws Exception
	{
		IndexedGroupNode story = new IndexedGroupNode(document, storyType);
		appendEmptyParagraph(document, story);
		SpecialChar specialChar = new SpecialChar(document, requiredChar, new RunAttrCollection());
		Paragraph paragraph = (Paragraph)story.getFirstSignificantChild();
		paragraph.appendChild(specialChar);
		return story;
	}
	private static void appendEmptyParagraph(Document document, IndexedGroupNode story) throws Exception
	{
		ParagraphAttrCollection paraFormatting = new ParagraphAttrCollection();
		RunAttrCollection runFormatting = new RunAttrCollection();
		boolean b = story.hasChildNodes();
		Paragraph emptyPara = new Paragraph(document, paraFormatting, runFormatting);
		emptyPara.getParagraphProperties().setLocal(1220, 0);
		story.appendChild(emptyPara);
	}
}

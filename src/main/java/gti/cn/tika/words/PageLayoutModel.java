/*
 * Builds and holds the layout model for one Document and drives a layout pass over it. Four story
 * containers (types 1 to 4) and several caches are created lazily and shared by all methods.
 * Comment reference maps, footnote lookups, field groups and outline titles are all computed on
 * first request. runLayout sends notification 6, walks the body paragraphs story by story, then
 * sends notification 7. Frames are pushed with layout flags and popped again when a later entity
 * overlaps them.
 */
package gti.cn.tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.UniqueSet;
import gti.cn.tika.words.ref.RefBoolean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the root of its own node tree: getRoot returns this and getParentNode returns null.
 */
final class PageLayoutModel extends NodeWriter
{
	/**
	 * Backs markNameSeen; nothing in this class removes entries, so a name counts as seen for the
	 * life of the model.
	 */
	private UniqueSet<String> seenNames = new UniqueSet<String>();
	private Document document;
	private boolean layoutFlag;

	PageLayoutModel(Document document)
	{
		this.document = document;
	}

	@Override
	final int getLayoutType()
	{
		return 64;
	}

	/**
	 * The model does not accept notifications dispatched to it, so every call fails.
	 */
	@Override
	final void dispatch(Object sender, Instruction notification)
	{
		throw new IllegalStateException("DocumentLayout.SendAsync");
	}

	@Override
	final PageLayoutModel getRoot()
	{
		return this;
	}

	@Override
	final NodeBase getParentNode()
	{
		return null;
	}

	/**
	 * Passes createIfNeeded as true, so this getter and the three below it create their container
	 * on first use and never return null.
	 */
	final LinkedStory getBodyLayout()
	{
		return (LinkedStory) getLayoutPart(1, true);
	}

	final FootnoteStoryHandler getHeaderLayout()
	{
		return (FootnoteStoryHandler)getLayoutPart(2, true);
	}

	final EndnoteStory getFooterLayout()
	{
		return (EndnoteStory)getLayoutPart(3, true);
	}

	final CommentStory getNoteLayout()
	{
		return (CommentStory)getLayoutPart(4, true);
	}

	/**
	 * Filled by ensureReferenceMaps and keyed by the paragraph entity that directly contains a
	 * comment's referenced paragraph.
	 */
	private HashMap<Cursor, ArrayList<LayoutEntityList>> firstRefMap = new HashMap<Cursor, ArrayList<LayoutEntityList>>();

	/**
	 * Reading the map triggers collection first, so callers never see it before the comments have
	 * been scanned.
	 */
	final Map<Cursor, ArrayList<LayoutEntityList>> getFirstRefMap()
	{
		ensureReferenceMaps();
		return firstRefMap;
	}

	/**
	 * Keyed by each sibling section from a comment's anchor section up to, but not including, the
	 * containing paragraph.
	 */
	private HashMap<Cursor, ArrayList<LayoutEntityList>> secondRefMap = new HashMap<Cursor, ArrayList<LayoutEntityList>>();

	final Map<Cursor, ArrayList<LayoutEntityList>> getSecondRefMap()
	{
		ensureReferenceMaps();
		return secondRefMap;
	}

	/**
	 * Drops the reference maps before delegating, so the next map request rebuilds them from the
	 * current comments.
	 */
	@Override
	final void clearFlagged()
	{
		resetMaps();
		super.clearFlagged();
	}

	/**
	 * Assigns new instances rather than clearing, so a map a caller fetched earlier keeps its old
	 * contents.
	 */
	private void resetMaps()
	{
		firstRefMap = new HashMap<Cursor, ArrayList<LayoutEntityList>>();
		secondRefMap = new HashMap<Cursor, ArrayList<LayoutEntityList>>();
		refsCollected = false;
	}

	/**
	 * Type 1 is the body, 2 the FootnoteStoryHandler, 3 the EndnoteStory and 4 the CommentStory;
	 * any other type returns null. Passing false lets callers probe for a container without
	 * creating it, as ensureReferenceMaps does for type 4.
	 */
	final NodeBase getLayoutPart(int type, boolean createIfNeeded)
	{
		switch (type)
		{
			case 1:
				if ((bodyLayout == null) && createIfNeeded)
				{
					bodyLayout = new LinkedStory(this);
				}
				return bodyLayout;
			case 2:
				if ((headerLayout == null) && createIfNeeded)
				{
					headerLayout = new FootnoteStoryHandler(this);
				}

				return headerLayout;
			case 3:
				if ((footerLayout == null) && createIfNeeded)
				{
					footerLayout = new EndnoteStory(this);
				}

				return footerLayout;
			case 4:
				if ((noteLayout == null) && createIfNeeded)
				{
					noteLayout = new CommentStory(this);
				}

				return noteLayout;
			default:
				return null;
		}
	}

	private LinkedStory bodyLayout;
	private FootnoteStoryHandler headerLayout;
	private EndnoteStory footerLayout;
	private CommentStory noteLayout;

	private StoryWalker pageBuilder;

	/**
	 * Created once with this model as its owner and reused by runLayout.
	 */
	final StoryWalker getPageBuilder()
	{
		if (pageBuilder == null)
			pageBuilder = new StoryWalker(this);
		return this.pageBuilder;
	}

	private LayoutProcessor currentSection;

	final LayoutProcessor getCurrentSection()
	{
		return currentSection;
	}

	final void setCurrentSection(LayoutProcessor value)
	{
		currentSection = value;
	}

	/**
	* Provides access to the page layout options used to generate this document model.
	*/
	private SaveLayoutState formatSettings;

	/**
	 * Creates default settings on first call only; a value given to setSettings is returned as is
	 * and is never reset to these defaults.
	 */
	@Override
	final SaveLayoutState getSettings()
	{
		if (formatSettings == null)
		{
			formatSettings = new SaveLayoutState();

			formatSettings.setShowParagraphMarks(true);
			formatSettings.setShowComments(true);
			formatSettings.setSuppressBlankPages(true);
			formatSettings.setDeletedTextColor(ColorValue.BLACK_KEY);
		}
		return formatSettings;
	}

	@Override
	final void setSettings(SaveLayoutState value)
	{
		formatSettings = value;
	}

	final boolean isLayoutFlag()
	{
		return layoutFlag;
	}

	final void setLayoutFlag(boolean value)
	{
		layoutFlag = value;
	}

	/**
	 * Reads the formatSettings field directly, so if neither getSettings nor setSettings has run,
	 * no callback fires. For elements that are not ParagraphEntity, events 8 to 11 return early: a
	 * table element with event 9 is dropped, while the same event on a ParagraphEntity reaches the
	 * callback.
	 */
	final void fireCallback(PageElement formattedElement, PageLayoutCallbackArgs notification) throws java.lang.Exception
	{
		if (formatSettings == null || formatSettings.getCallback() == null)
			return;
		notification.setContext(document, this, CollectionUtil.safeCast(formattedElement, Cursor.class));
		if (! ((formattedElement instanceof ParagraphEntity)))
		{
			// these events are only reported for paragraph elements
			switch (notification.getEvent())
			{
				case 8:
				case 9:
				case 10:
				case 11:
					return;
				default:
					break;
			}
		}
		formatSettings.getCallback().notify(notification);
	}

	final DocumentProperties getParentDocument()
	{
		return document.getDocumentProperties();
	}

	private Owner boxCache;

	final Owner getBoxCache()
	{
		if (boxCache == null)
		{
			boxCache = new Owner();
		}
		return boxCache;

	}

	private ExtensionList<SpanEntity> pageCache;

	final ExtensionList<SpanEntity> getPageCache()
	{
		if (pageCache == null)
		{
			pageCache = new ExtensionList<SpanEntity>(false);
		}
		return pageCache;

	}

	private HashMap<FieldChar, SpanEntity> fieldCharMap;

	final Map<FieldChar, SpanEntity> getFieldCharMap()
	{
		if (fieldCharMap == null)
		{
			fieldCharMap = new HashMap<FieldChar,SpanEntity>();
		}
		return fieldCharMap;
	}

	private HashMap<Footnote, NoteReferenceEntity> footnoteMap;

	/**
	 * The map is built on the first call only, from the FootnoteStoryHandler and EndnoteStory
	 * containers; notes added after that call are not picked up by later lookups. getHeaderLayout
	 * and getFooterLayout create their containers when missing, so an empty container is filtered
	 * out by the isEmpty test.
	 */
	final NoteReferenceEntity getFootnoteLayout(Footnote footnote)
	{
		if (footnoteMap == null)
		{
			footnoteMap = new HashMap<Footnote, NoteReferenceEntity>();
			if (getHeaderLayout() != null && !getHeaderLayout().getCursor().isEmpty())
			{
				collectFootnotes((CursorBase)getHeaderLayout().getHead());
			}

			if (getFooterLayout() != null && !getFooterLayout().getCursor().isEmpty())
			{
				collectFootnotes((CursorBase)getFooterLayout().getHead());
			}
		}
		return CollectionUtil.getValue(footnoteMap, footnote);
	}

	final IWarningCallback getWarningCallback()
	{
		if (document == null)
			return null;
		return document.getWarningCallback();
	}

	/**
	 * Returns false the first time a name is passed and true afterwards, so "A" then "A" yields
	 * false then true.
	 */
	final boolean markNameSeen(String name)
	{
		if (! seenNames.contains(name))
		{
			seenNames.add(name);
			return false;
		}
		return true;
	}

	/**
	 * The body loop count is reset before the builder begins, so each pass starts counting from
	 * zero.
	 */
	final void runLayout() throws Exception
	{
		notifyComplete(this, 6);
		PageLayoutModel layoutModel = getPageBuilder().getDocument();
		LinkedStory bodyFrag = layoutModel.getBodyLayout();
		bodyFrag.resetLoopCount();
		getPageBuilder().begin(null);
		processBody(getPageBuilder());
		notifyComplete(this, 7);
	}

	private StoryCollection positionCache;

	final StoryCollection getPositionCache()
	{
		if (positionCache == null)
		{
			positionCache = new StoryCollection();
		}
		return positionCache;
	}

	/**
	 * Uses the fields rather than the getters, so no container is created here. Each existing
	 * container gets three separator stories: container types 0 to 2 at start indexes 12 to 14, or
	 * 3 to 5 at 15 to 17.
	 */
	final void insertSeparators(Document document, StoryWalker page) throws Exception
	{
		if (headerLayout != null)
		{
			layoutSeparator(document, page, 0, 12,(char)0x03);
			layoutSeparator(document, page, 1, 13,(char)0x04);
			layoutSeparator(document, page, 2, 14,(char)0x00);
		}

		if (footerLayout != null)
		{
			layoutSeparator(document, page, 3, 15,(char)0x03);
			layoutSeparator(document, page, 4, 16,(char)0x04);
			layoutSeparator(document, page, 5, 17,(char)0x00);
		}
	}

	private ContextHolder paginator;

	final ContextHolder getPaginator()
	{
		if (paginator == null)
		{
			paginator = createPaginator();
		}
		return paginator;
	}

	/**
	 * Builds outlines once, then looks up titles by the paragraph of the container's final end
	 * mark. A stored list is returned as is, so changes a caller makes to it change the cache; an
	 * empty new list is returned when none is stored.
	 */
	final ArrayList<String> getOutlineTitles(TableRow container) throws Exception
	{
		buildOutlines();

		BoundaryEntity endMark = (BoundaryEntity)container.getLastChild2();
		Paragraph p = endMark.getParagraph();
		p.getDocument();
		ArrayList<String> titles = CollectionUtil.getValue(outlineTitles, p);
		if (titles == null)
			titles = new ArrayList<String>();
		return titles;
	}

	private ContextHolder createPaginator()
	{
		return new DocumentContext(this.document, createLayoutOptions());
	}

	/**
	 * Reads formatSettings directly, so settings must already exist through getSettings or
	 * setSettings before the paginator is first requested.
	 */
	private LayoutContext3 createLayoutOptions()
	{
		ShapeRenderSettings dco = new ShapeRenderSettings();
		dco.setDmlEffectsRenderingMode(formatSettings.getDmlEffectsRenderingMode());
		dco.setWarningCallback(new WarningCallbackAdapter(this.document.getWarningCallback()));
		return dco;
	}

	/**
	 * Walks backward from the head through getPrevNode. Each node must be a FieldPart whose result
	 * is a NoteReferenceEntity; a footnote seen twice keeps the entry visited last.
	 */
	private void collectFootnotes(CursorBase part)
	{
		for (CursorBase fo = part; fo != null; fo = (CursorBase) fo.getPrevNode())
		{
			NoteReferenceEntity f = (NoteReferenceEntity)((FieldPart)fo).getFieldResult();

			footnoteMap.put(f.getFootnote(), f);
		}
	}

	/**
	 * A fresh cache is used per pass. For each body paragraph entity both cursors are processed,
	 * then the builder begins at the next sibling, which is null after the last one.
	 */
	private static void processBody(StoryWalker page) throws Exception
	{
		HashMap<NodeBase, Boolean> storyInfoCache = new HashMap<NodeBase, Boolean>();

		ContextHolder2 paginator = new ContextHolder2(page.getDocument().document);
		LinkedStory body = page.getDocument().getBodyLayout();
		ParagraphEntity next = (ParagraphEntity)body.getFirstChild();

		while (next != null)
		{
			processStory(next.getPrimaryCursor(), storyInfoCache, paginator);
			processStory(next.getSecondaryCursor(), storyInfoCache, paginator);

			page.begin((ParagraphEntity)next.getNextSibling());
			next = (ParagraphEntity)next.getNextSibling();
		}
	}

	/**
	 * Results are cached per story container. The first visit runs hasFieldResults and stores its
	 * negation. If that visit found two field groups, false is stored and every later visit reruns
	 * the fields. If it found none, true is stored and later visits skip the container.
	 */
	private static void processStory(Cursor story, Map<NodeBase,Boolean> storyInfoCache, ContextHolder2 paginator) throws Exception
	{
		if (story == null)
			return;
		ParagraphEntity section = story.findSection();
		StorySection container = StoryStyleCache.findInChain((ChainRoot)section.getOwner(), story.getParentNode().getStoryType(), false);

		RefBoolean isPartnered = new RefBoolean(false);
		boolean needsStoryInfo = ! CollectionUtil.tryGetValue(storyInfoCache, container, isPartnered);
		boolean mightHaveHyperlinks = isPartnered.get();

		if (needsStoryInfo)
		{
			mightHaveHyperlinks = !hasFieldResults(story.getParentNode(), paginator);
			storyInfoCache.put(container, mightHaveHyperlinks);
		}
		else if (!mightHaveHyperlinks)
		{
			hasFieldResults(story.getParentNode(), paginator);
		}
	}

	/**
	 * Visits only the last entry of each group, which gatherFieldGroups leaves as the group's
	 * outermost field begin. Returns false for a null, removed or empty container, and true only
	 * when at least one group was found.
	 */
	private static boolean hasFieldResults(NodeBase container, ContextHolder2 paginator) throws Exception
	{
		if (container == null || container.isRemoved() || container.getCursor().isEmpty())
			return false;

		ArrayList<ArrayList<FieldEntity>> entities = collectFieldGroups(container);

		for (int i = 0; i < entities.size(); i++)
		{
			ArrayList<FieldEntity> fe = (ArrayList<FieldEntity>) entities.get(i);
			((FieldEntity)fe.get(fe.size() - 1)).visit(paginator);
		}

		if (entities.size() > 0)
			return true;

		return false;
	}

	static ArrayList<ArrayList<FieldEntity>> collectFieldGroups(NodeBase container) throws Exception
	{
		ArrayList<ArrayList<FieldEntity>> values = new ArrayList<ArrayList<FieldEntity>>();

		gatherFieldGroups(values, container);
		return values;
	}

	/**
	 * Iterates a reset copy of the cursor, so the container's own cursor position is left
	 * untouched. Shapes with their own stories that sit outside any field are searched
	 * recursively, and their groups are appended to the same list.
	 */
	private static void gatherFieldGroups(ArrayList<ArrayList<FieldEntity>> formulas, NodeBase container) throws Exception
	{
		NodeCursor3 walker = container.getCursor().copy();

		walker.reset();

		int depth = 0;
		ArrayList<FieldEntity> elem = null;
		FieldNestingTracker tracker = new FieldNestingTracker();

		while (walker.moveNext())
		{
			SpanEntity fc = (SpanEntity)walker.currentNonRemoved();
			// The tracker sees every node before the checks below, so isInField reflects the node
			// being examined.
			tracker.onNodeChanged(fc);
			if (fc instanceof ShapeEntity && fc.hasStory() && ! tracker.isInField())
			{
				// shapes outside of fields carry their own stories
				ListCursor hf;
				if ((hf = fc.getBorderStyle(false)) != null)
				{
					gatherFieldGroups(formulas, (NodeBase) hf);
				}
			}
			else if (fc instanceof FieldEntity)
			{
				FieldEntity f = (FieldEntity)fc;

				switch (f.getPartKind())
				{
					// A begin at depth 0 opens a new group; only begins whose type passes
					// shouldCollect are stored in it.
					case 2:
						if (depth == 0)
						{
							elem = new ArrayList<FieldEntity>();
						}
						depth++;
						if (FieldTypes.shouldCollect(f.getFieldType()))
						{
							CollectionUtil.addItem(elem, f);
						}
						break;
					// When the outer end brings depth back to 0, its begin is appended unless
					// already last. Example: begins A and B, then two ends, give [A, B]; the final
					// end's begin is A, which differs from B, so the group becomes [A, B, A].
					case 3:
						depth--;
						if (depth == 0 && ! f.isBorderSet())
						{
							if (elem.size() <= 0 || elem.get(elem.size() - 1) != f.findBegin())
							{
								CollectionUtil.addItem(elem, f.findBegin());
							}
							CollectionUtil.addItem(formulas, elem);
						}
						break;
				}
			}
		}
	}

	private boolean refsCollected;

	/**
	 * If the comment container is missing or empty, the method returns without marking the maps
	 * collected, so a later call scans again. Comments are walked backward from the head.
	 */
	private void ensureReferenceMaps()
	{
		if (refsCollected)
			return;
		NodeBase noteContainer = getLayoutPart(4, false);
		if (noteContainer == null || noteContainer.getCursor().isEmpty())
			return;

		CommentsPart refPart;
		for (refPart = (CommentsPart)getNoteLayout().getHead(); refPart != null; refPart = (CommentsPart)refPart.getPrevNode())
		{
			LayoutEntityList referencedParagraph = (LayoutEntityList)refPart.getFirstChild();
			ParagraphEntity paraInTable1Style = (ParagraphEntity)referencedParagraph.getContainer();
			CommentEntity commentMark = ((CommentsPart)refPart).getCommentsNode();
			SpanEntity refField = commentMark.getAnchorSpan();

			// Skips comments that have no containing paragraph, are field-anchored, and whose
			// owner story is special or of type 5; skipped comments do not set the has-ref flags
			// either.
			if (paraInTable1Style == null && commentMark.isFieldAnchored() && (commentMark.getOwner().getParentNode().isSpecialStory() || commentMark.getOwner().getParentNode().getStoryType() == 5))
				continue;

			// Example: an anchor in section S1 with container S3 puts the paragraph under S1 and
			// S2 in secondRefMap and under S3 in firstRefMap, then stops. With no anchor span only
			// firstRefMap gets an entry; with no container the walk runs to the last sibling.
			ParagraphEntity m = refField != null ? refField.findSection() : paraInTable1Style;
			while (m != null)
			{
				HashMap<Cursor,ArrayList<LayoutEntityList>> whichMap = m == paraInTable1Style ? firstRefMap : secondRefMap;
				ArrayList<LayoutEntityList> list = CollectionUtil.getValue(whichMap, m);
				if (list == null)
				{
					list = new ArrayList<LayoutEntityList>();
					CollectionUtil.putValue(whichMap, m, list);
				}

				CollectionUtil.addItem(list, referencedParagraph);

				if (m == paraInTable1Style)
					break;

				m = (ParagraphEntity)m.getNextSibling();
			}

			// Each flag turns true once any scanned comment of that kind is seen.
			if (! hasFieldRef && commentMark.isFieldAnchored())
				hasFieldRef = true;
			if (! hasNonFieldRef && ! commentMark.isFieldAnchored())
				hasNonFieldRef = true;
		}

		refsCollected = true;
	}

	private boolean hasFieldRef;
	private boolean hasNonFieldRef;

	final boolean hasFieldOnPage()
	{
		ensureReferenceMaps();
		return hasFieldRef;
	}

	/**
	 * For a ParagraphEntity the low 16 bits of the kind are cleared, so a kind of 0x00030005 gives
	 * a threshold of 0x00030000 and a frame flagged 0x00030001 qualifies. At most one frame is
	 * removed. Removal happens after the scan, not while iterating the set, and the removed
	 * frame's flags are reset to 0.
	 */
	final void popOverlaps(CompositeLayoutEntity currentStart)
	{
		ArrayList<NodeWriter> removed = new ArrayList<NodeWriter>();

		int specialLayoutFlags = currentStart.getKind();
		if (currentStart instanceof ParagraphEntity)
			specialLayoutFlags &= ~0xffff;

		for (NodeWriter vm : frameStack)
		{
			NodeWriter vmt = (NodeWriter)vm;

			if (vm.getLayoutFlags() >= specialLayoutFlags && vm.containsNode(currentStart.getOwner()))
			{
				CollectionUtil.addItem(removed, vmt);
				break;
			}
		}

		for (NodeWriter vm : removed)
		{
			NodeWriter vmt = (NodeWriter)vm;
			Object[] message = new Object[] { vmt, (vm.getLayoutFlags() >> 16),(vm.getLayoutFlags() & 0xffff), currentStart };
			vmt.setLayoutFlags(0);
			frameStack.remove(vm);
		}
	}

	/**
	 * A set, so pushing the same writer twice keeps one entry but overwrites its flags.
	 */
	private UniqueSet<NodeWriter> frameStack = new UniqueSet<NodeWriter>();

	final void pushFrame(CompositeLayoutEntity vm, NodeWriter vt)
	{
		int slf = vm.getKind();
		vt.setLayoutFlags(slf);
		frameStack.add(vt);
		Object[] message = new Object[] { vt, (slf >> 16),(slf & 0xffff), vm };
	}

	/**
	 * A kind of zero or less always keeps the candidate. Otherwise the candidate is kept when the
	 * container's kind exceeds the owner's flags. Failing that, a keep-together box that is not
	 * excluded is kept when it heads a part of type 16, or when it shares the container's last
	 * owner and holds no text-wrapping floater.
	 */
	static boolean shouldKeepOnPage(CompositeLayoutEntity currentContainer, LayoutNode2 candidate) throws Exception
	{
		if (currentContainer.getKind() <= 0)
			return true;

		int currentKind = candidate.getOwner().getLayoutFlags();
		boolean keepOnRemount = currentContainer.getKind() > currentKind;

		if (! keepOnRemount && candidate.getLayoutState().isKeepTogether() && ! NodeUtils.isExcluded(candidate))
		{
			BorderBox b = CollectionUtil.safeCast(candidate, BorderBox.class);
			if (b != null)
			{
				if (b.isContainerHead() && b.getContainer().getPartType() == 16)
					keepOnRemount = true;
				else
				{
					if (currentContainer.getLastChild() == null || currentContainer.getLastChild().getOwner() != candidate.getOwner())
					{
						return keepOnRemount;
					}
					// a text-wrapping floater in the box prevents keeping it
					for (SpanEntity r = (SpanEntity)b.getFirstChild(); r != null; r = (SpanEntity) r.getNextPart())
					{
						if (r.isSpecialRun())
						{
							FloaterProperties rf = r.getRunProps().getFloater();
							if (FloaterProperties.wrapsText(rf.getWrapType()))
								return false;
						}
					}
					keepOnRemount = true;
				}
			}
		}

		return keepOnRemount;
	}

	/**
	 * buildOutlines sets this before doing any work, so a build that throws is not retried.
	 */
	private boolean outlinesBuilt;
	private HashMap<Paragraph, ArrayList<String>> outlineTitles = new HashMap<Paragraph, ArrayList<String>>();

	final boolean hasRefOutsideField()
	{
		ensureReferenceMaps();
		return hasNonFieldRef;
	}

	/**
	 * Every entry with both a title and a paragraph records its title. Only entries in field code,
	 * or whose paragraph has style 130, also go on to receive outline levels.
	 */
	final void buildOutlines() throws Exception
	{
		if (outlinesBuilt)
			return;
		outlinesBuilt = true;
		ArrayList<OutlineEntry> outlines = TocBuilder.buildWithoutOutline(document, getSettings().getSaveOptions().getCreateOutlinesForHeadingsInTables());

		ArrayList<OutlineEntry> myToc = new ArrayList<OutlineEntry>();
		for (OutlineEntry a : outlines)
		{
			OutlineEntry outlineEntry = (OutlineEntry)a;
			String title = outlineEntry.getDocumentOutlineTitle();
			Paragraph paragraphAttributeSource = outlineEntry.getParagraph();
			if (title != null && paragraphAttributeSource != null)
			{
				boolean foundOutline = NodeUtils.hasStyle(paragraphAttributeSource.getStyleInfo(), 130);
				if (outlineEntry.isInFieldCode() || foundOutline)
				{
					myToc.add(outlineEntry);
				}
				addOutlineTitle(paragraphAttributeSource, title);
			}
		}

		applyOutlineLevels(myToc);
	}

	/**
	 * One body cursor is shared across the entries in order. Each entry scans forward for its
	 * paragraph, and the first non-deleted mark from there receives the level from attribute 1280.
	 * If that mark belongs to a later paragraph, the title is recorded for it too. The cursor then
	 * returns to the match; if the paragraph is never found, the cursor stays exhausted and later
	 * entries match nothing.
	 */
	private void applyOutlineLevels(Collection<OutlineEntry> outlineEntries) throws Exception
	{
		if (outlineEntries.size() == 0)
			return;

		NodeCursor3 tt = getBodyLayout().getCursor().copy();

		tt.reset();

		for (final OutlineEntry qualife : outlineEntries)
		{
			OutlineEntry qual = (OutlineEntry)qualife;
			Paragraph ps = qual.getParagraph();
			boolean active = false;

			BoundaryEntity start = null;

			while (tt.moveNext())
			{
				SpanEntity p = (SpanEntity)tt.currentNonRemoved();

				if (! CharKindTable.isTextKind(p.getTypeCode()) || CharKindTable.isTableKind(p.getTypeCode()))
					continue;

				BoundaryEntity bm = (BoundaryEntity)p;
				if (bm.getParagraph() == ps)
				{
					active = true;
					start = bm;
				}
				if (active && ! bm.isDeleted())
				{
					bm.getUniqueProps();
					bm.getUniqueProps().getOutlineLevels().add((Integer)ps.fetchParaAttr(1280));
					if (bm.getParagraph() != ps)
						addOutlineTitle(bm.getParagraph(), (qual.getDocumentOutlineTitle()));
					break;
				}
			}
			if (start != null)
			{
				// move back to start.
				tt.moveToNode(start);
			}
		}
	}

	/**
	 * Appends without checking, so the same title can appear more than once for a paragraph.
	 */
	private void addOutlineTitle(Paragraph ps, String detail)
	{
		ArrayList<String> captions = CollectionUtil.getValue(outlineTitles, ps);

		if (captions == null)
		{
			captions = new ArrayList<String>();
			CollectionUtil.putValue(outlineTitles, ps, captions);
		}
		captions.add(detail);
	}

	/**
	 * Builds a container of the given type holding one empty paragraph that ends with the
	 * separator character.
	 */
	private static IndexedCompositeNode createSeparatorBlock(Document page, int containerType, char sep) throws Exception
	{
		IndexedCompositeNode sc = new IndexedCompositeNode(page, containerType);
		appendEmptyParagraph(page, sc);
		SpecialChar footnoteSep = new SpecialChar(page, sep, new PropertyCollection2());
		Paragraph p = (Paragraph) sc.getFirstContentChild();
		p.appendChild(footnoteSep);
		return sc;
	}

	/**
	 * Sets paragraph attribute 1220 to 0 on the new paragraph before appending it.
	 */
	private static void appendEmptyParagraph(Document page, IndexedCompositeNode sc) throws Exception
	{
		sc.hasChildNodes();
		Paragraph p = new Paragraph(page, new FrameProperties(), new PropertyCollection2());
		p.getParaAttrs().setAttr(1220, Integer.valueOf(0));
		sc.appendChild(p);
	}

	/**
	 * When no container of this type exists, types 2 and 5 are skipped entirely while the other
	 * types get a generated block. An existing empty container gets an empty paragraph. The story
	 * is then registered at the start index, and each enumerated entry is added to the page with
	 * its offset.
	 */
	private void layoutSeparator(Document lp, StoryWalker page, int containerType, int start, char sep) throws Exception
	{
		IndexedCompositeNode sc = lp.getContentControlHolder().getNodeByType(containerType);
		if (sc == null)
		{
			if (containerType == 2 || containerType == 5)
			{
				return;
			}
			sc = createSeparatorBlock(lp, containerType, sep);
		}
		if (! sc.hasChildNodes())
		{
			appendEmptyParagraph(lp, sc);
		}

		if (sc.hasChildNodes())
		{
		}

		getPositionCache().createStory(this, start);
		StoryEnumerator t = new StoryEnumerator(sc, getSettings(), getBoxCache(), getPageCache(), start);

		while (t.moveNext())
		{
			page.addEntry(t.getCurrent(), t.getCurrentOffset());
		}
	}
}

package tika.words;

import tika.words.internal.CollectionUtil;
import gti.cn.tika.words.ref.Ref;

import java.util.Map;

/**
 * One field character (start, separator or end) in a span list. The end is the hub of the links:
 * start.m_next and separator.m_previous point at the end, end.m_next points at the start and
 * end.m_previous at the separator. The navigation methods below rely on this.
 */
class FieldNode extends IdentifiedNode implements TextSource {
	private FieldChar m_fieldChar;
	private FieldNode m_previous;
	private FieldNode m_next;
	private String m_code;
	private Field m_field;

	FieldNode(FieldChar fieldChar) {
		super(0);
		m_fieldChar = fieldChar;
	}

	@Override
	final int getLength() {
		// Each field character occupies exactly one position.
		return 1;
	}

	@Override
	final Span getLinkedSpan() {
		return m_next;
	}

	@Override
	final void linkSpan(Span linked) {
		m_next = (FieldNode) linked;
	}

	// Node types: 22 is the field start, 23 the separator, 24 the field end.
	@Override
	final int getPartKind() {
		// Part kind 2 is the start, 1 the separator, 3 the end. refresh and getField test these
		// values, and any other node type throws.
		switch (m_fieldChar.getNodeType()) {
		case 22:
			return 2;
		case 23:
			return 1;
		case 24:
			return 3;
		default:
			throw new IllegalStateException("Unexpected node type.");
		}
	}

	@Override
	final String getText() {
		// Unlike getPartKind, an unknown node type falls back to a single space instead of
		// throwing.
		switch (m_fieldChar.getNodeType()) {
		case 22:
			return "[";
		case 23:
			return "|";
		case 24:
			return "]";
		default:
			return " ";
		}
	}

	/**
	 * Refreshes the field result once, when called on the field start.
	 */
	@Override
	final void refresh(int flags) {
		try {
			if (getPartKind() != 2)
				return;

			// The flag is set before any other work and is not cleared here, so a start refreshes
			// at most once. This holds even when a later step returns early or throws.
			if (getFlag((short) 1024))
				return;

			setFlag((short) 1024, true);

			if (isUnsupported())
				return;

			NodeRange2 range;

			// With this override the range stays null and nothing is inserted, but the once-only
			// flag above remains set.
			boolean isRefreshOverRide = getSettings().isUpdateAllowed() && getFieldType() == 0x53;
			if (isRefreshOverRide) {
				range = null;
			} else {
				range = this.getField().getRange();
			}

			if (range != null) {
				Ref<Span> beginSpan = new Ref<Span>(null);
				Ref<Span> endSpan = new Ref<Span>(null);

				// The new result replaces the span after the field end through the run of inserted
				// spans that follows it.
				findRangeForward(beginSpan, endSpan);
				insertField(beginSpan.get(), endSpan.get(), range, true, null);

				StoryWalker walker = getParentNode().getRoot().getWalker();
				walker.finish();
			}
		} catch (Exception e) {
			// Any failure, checked or not, reaches the caller as a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	final boolean isUnsupported() throws Exception {
		// When a rule exists for the field type it decides alone, and the field object is not
		// consulted.
		if (FieldTypes.hasFieldRule(getFieldType())) {
			return FieldTypes.isRuleTrue(getFieldType());
		} else {
			return FieldTypes.isUnsupported(getField());
		}
	}

	/**
	 * Creates a copy of this node that shares its field char, code and field.
	 */
	@Override
	final Span getNextPart2() throws Exception {
		// The copy shares m_code and m_field by reference. Its m_previous and m_next start null
		// until relink maps them.
		FieldNode f = new FieldNode(m_fieldChar);
		f.m_code = m_code;
		f.m_field = m_field;
		this.addChild(f);
		return f;
	}

	@Override
	final void relink(Map<Span, Span> map, Span newNode) {
		super.relink(map, newNode);

		FieldNode field = (FieldNode) newNode;

		FieldNode previous2;
		// Nothing changes when the copy has no previous node, or the map gives no FieldNode for
		// it.
		if (null == field.m_previous
				|| null == (previous2 = CollectionUtil.cast(CollectionUtil.lookup(map, field.m_previous), FieldNode.class)))
			return;

		m_previous = previous2;
		previous2.m_previous = this;
	}

	/**
	 * Updates the field content using a nested field context.
	 */
	final void visit(ContextHolder2 context) throws Exception {
		m_fieldChar.getAncestor(4);
		NestedFieldContext fieldContext = new NestedFieldContext(this, context);
		applyRange(getField(), fieldContext, true);
	}

	final void applyRange(Field field, FieldContext fieldContext, boolean update) throws Exception {
		FieldContext3 resolveContext3 = FieldUpdater2.resolveField(field, fieldContext);

		if (null == resolveContext3)
			return;

		Span beginSpan = null;
		Span endSpan = null;
		boolean isLocked = false;

		// Index 0 replaces the result between separator and end. Index 1 spans start through end.
		// Index 2 forces a lock, drops the context and targets the inserted spans after the end.
		switch (resolveContext3.getIndex()) {
		case 0:
			Ref<Span> beginSpan2 = new Ref<Span>(null);
			Ref<Span> endSpan2 = new Ref<Span>(null);

			findRangeBackward(beginSpan2, endSpan2);
			beginSpan = beginSpan2.get();
			endSpan = endSpan2.get();

			break;
		case 1:
			beginSpan = this.findBegin();
			endSpan = this.findNextPart();
			break;

		case 2:
			isLocked = true;
			fieldContext = null;

			Ref<Span> beginSpan3 = new Ref<Span>(null);
			Ref<Span> endSpan3 = new Ref<Span>(null);
			findRangeForward(beginSpan3, endSpan3);
			beginSpan = beginSpan3.get();
			endSpan = endSpan3.get();

			break;

		default:
			throw new IllegalStateException("Unexpected field range type.");
		}

		// An end already marked as inserted also locks the inserted content.
		if (findNextPart().isInserted())
			isLocked = true;

		// Both steps use begin before insertField runs, because removeRange may afterwards pass
		// begin to the walker.
		clearCache(beginSpan);
		refreshResult(beginSpan);
		insertField(beginSpan, endSpan, resolveContext3.getDocument(), isLocked, fieldContext);

		if (update)
			getParentNode().getRoot().getWalker().finish();
	}

	private static void refreshResult(Span begin) throws Exception {
		// Returns early when there is no kind-2 section, it is not flagged, or it has no previous
		// sibling. Layout is refreshed only on a dirty previous sibling.
		SectionNode chain = (SectionNode) begin.findSection(2);

		if (chain == null)
			return;

		if (!chain.isFlagged())
			return;

		if (!chain.isLocked())
			chain.isInSection();
		if (chain.getPrevSibling()==null)
			return;
		SectionNode prevChain = (SectionNode)chain.getPrevSibling();
		if (prevChain.isDirty())
			chain.getPrevSibling().refreshLayout();
	}

	/**
	 * Resets the border of the container that holds the given span.
	 */
	private static void clearCache(Span begin) throws Exception {
		BorderBox box = (BorderBox) begin.getContainer();
		if (box != null) {
			NodeUtils.resetBorder(box);
		}
	}

	/**
	 * Finds first node of the field.
	 *
	 * @return First node of the field.
	 */
	final FieldNode findBegin() {
		FieldNode current = this;
		while (true) {
			switch (current.getFieldChar().getNodeType()) {
			case 22:
				return current;
			// From a separator this jumps to the end, and the next pass returns the start linked
			// there.
			case 23:
				current.findNextPart();
				current = current.findNextPart();
				continue;
			case 24:
				return current.m_next;
			default:
				throw new IllegalStateException("Unexpected node type.");
			}
		}
	}

	/**
	 * Links the field end of this field with the specified node. Works on a
	 * separator or a field end.
	 *
	 * @param fieldNode
	 *            node to link with the field end.
	 */
	final void attachNext(FieldNode fieldNode) {
		// In both cases the end and fieldNode point at each other through m_next afterwards.
		switch (getFieldChar().getNodeType()) {
		case 23:
			findNextPart().attachNext(fieldNode);
			fieldNode.m_next = findNextPart();
			return;
		case 24:
			m_next = fieldNode;
			fieldNode.m_next = this;
			return;
		default:
			throw new IllegalStateException("Unexpected node type.");
		}
	}

	/**
	 * Finds separator node.
	 *
	 * @return separator node.
	 */
	final FieldNode findSeparator() {
		FieldNode current = this;
		while (true) {
			switch (current.getFieldChar().getNodeType()) {
			case 22:
				current = current.findNextPart();
				continue;
			case 23:
				return current;
			case 24:
				return current.m_previous;
			default:
				throw new IllegalStateException("Unexpected node type.");
			}
		}

	}

	/**
	 * Links the field end of this field with the specified node as its previous
	 * node. Works on a field start or a field end.
	 *
	 * @param fieldNode
	 *            node to link with the field end.
	 */
	final void attachPrevious(FieldNode fieldNode) {
		// In both cases the end and fieldNode point at each other through m_previous afterwards.
		switch (getFieldChar().getNodeType()) {
		case 22:
			findNextPart().attachPrevious(fieldNode);
			fieldNode.m_previous = findNextPart();
			return;
		case 24:
			this.m_previous = fieldNode;
			fieldNode.m_previous = this;
			return;
		default:
			throw new IllegalStateException("Unexpected node type.");
		}
	}

	/**
	 * Always resolves to the field end, or to null while the links are unset.
	 */
	final FieldNode findNextPart() {
		switch (getFieldChar().getNodeType()) {
		case 22:
			return m_next;
		case 23:
			return m_previous;
		case 24:
			return this;
		default:
			throw new IllegalStateException("Unexpected node type.");
		}

	}

	final int getFieldType() {
		return findBegin().getFieldChar().getFieldType();
	}

	final FieldChar getFieldChar() {
		return m_fieldChar;
	}

	private Field getField() throws Exception {
		// Built lazily and cached, and the cache is shared with copies. Null is returned, and
		// nothing cached, when the start or end cannot be reached. The separator is optional.
		if (m_field == null) {
			switch (getPartKind()) {
			case 1:
				if (findNextPart() == null || findBegin() == null)
					return null;
				break;
			case 2:
				if (findNextPart() == null)
					return null;
				break;
			case 3:
				if (findBegin() == null)
					return null;
				break;
			default:
				return null;
			}

			FieldStart start = (FieldStart) findBegin().getFieldChar();
			FieldEnd end = (FieldEnd) findNextPart().getFieldChar();

			FieldSeparator separator = null != findSeparator() ? (FieldSeparator) findSeparator().getFieldChar() : null;

			m_field = NodeUtils.createField(start, separator, end);
		}
		return m_field;
	}

	final void setField(Field field) {
		m_field = field;
	}

	/**
	 * If this field supports hyperlinks, it gets the hyperlink URL specified by this
	 * field.
	 */
	@Override
	public final String getHyperlink() throws Exception {
		// Bookmark-based fields give "#" plus the name only when the field inserts a hyperlink, so
		// bookmark "Intro" gives "#Intro". All other cases return null.
		switch (getFieldType()) {
		case 88: // hyperlink
			FieldHyperlink hlink = (FieldHyperlink) getField();
			return hlink.getHRef();
		case 3: // ref
			FieldRef fieldRef = (FieldRef) getField();
			if (fieldRef.getInsertHyperlink())
				return "#" + fieldRef.getBookmarkName();
			break;
		case 37: // page ref
			FieldPageRef fieldPageRef = (FieldPageRef) getField();
			if (fieldPageRef.getInsertHyperlink())
				return "#" + fieldPageRef.getBookmarkName();
			break;
		case 72: // note ref
			FieldNoteRef fieldNoteRef = (FieldNoteRef) getField();
			if (fieldNoteRef.getInsertHyperlink())
				return "#" + fieldNoteRef.getBookmarkName();
			break;
		}

		return null;
	}

	/**
	 * If this field supports hyperlinks, it gets the target for the hyperlink
	 * specified by this field.
	 */
	@Override
	public final String getHyperlinkTarget() throws Exception {
		switch (getFieldType()) {
		case 88: // hyperlink
			FieldHyperlink hlink = (FieldHyperlink) getField();
			return hlink.getTarget();
		}
		// Types other than hyperlink give an empty string, not null as getHyperlink does.
		return "";
	}

	/**
	 * Gets the numeric result of the field, or -1 for other field types.
	 */
	final int getResultValue() throws Exception {
		switch (this.getFieldType()) {
		case 33:
			return getPageNumber(this);
		case 37:
			return getPageRefResult();
		case 66:
			return countRunsInParent(this);
		case 65:
			return countLevels(this);
		case 26:
			return countItems();
		default:
			return -1;
		}
	}

	/**
	 * start becomes the span right after the field end. end becomes the last of the inserted spans
	 * directly following it, or null when that first span is not inserted.
	 */
	private void findRangeForward(Ref<Span> start, Ref<Span> end) {
		NodeCursor3 cursor = this.getParentNode().getCursor().copy();
		if (cursor.moveTo(this.findNextPart())) {
			if (cursor.moveNext()) {
				start.set((Span) cursor.currentNonRemoved());
				end.set(null);

				while (((Span) cursor.currentNonRemoved()).isInserted()) {
					end.set(((Span) cursor.currentNonRemoved()));

					// Throws when the inserted run reaches the end of the list, and also when the
					// field end cannot be located or has nothing after it.
					if (!cursor.moveNext())
						throw new IllegalStateException();
				}
				return;
			}
		}

		throw new IllegalStateException();
	}

	/**
	 * Finds the field result range: start is the span after the separator, end
	 * is the span before the field end, or null when the result is empty.
	 */
	private void findRangeBackward(Ref<Span> start, Ref<Span> end) {
		findSeparator();

		NodeCursor3 cursor = this.getParentNode().getCursor().copy();
		if (cursor.moveTo(this.findSeparator())) {
			if (cursor.moveNext()) {
				start.set((Span) cursor.currentNonRemoved());

				// The separator is directly followed by the end, so the result is empty and
				// removeRange will remove nothing.
				if (start.get() == this.findNextPart()) {
					end.set(null);
					return;
				} else {
					if (cursor.moveTo(this.findNextPart())) {
						if (cursor.movePrevious()) {
							end.set((Span) cursor.currentNonRemoved());
							end.get();
							findSeparator();
							return;
						}
					}
				}
			}
		}

		throw new IllegalStateException();
	}

	/**
	 * Replaces content between begin and end with the content of the specified
	 * range.
	 *
	 * @param begin
	 *            - first span of the range.
	 * @param end
	 *            - last span of the range; null when nothing is to be removed.
	 * @param destination
	 *            - range whose content is inserted.
	 * @param refreshLayout
	 *            whether inserted spans get the revision flag
	 * @return first inserted node
	 * @throws Exception
	 */
	private Span insertField(Span begin, Span end, NodeRange2 destination, boolean refreshLayout,
			FieldContext fieldContext) throws Exception {
		// New content goes in before the old range is removed, so begin is still valid as the
		// insertion anchor.
		Span firstNode = insertContent(destination, begin, refreshLayout, fieldContext);

		removeRange(begin, end);

		return firstNode;
	}

	/**
	 * Passes every span from begin through end to the story walker. Does
	 * nothing when end is null.
	 */
	private static void removeRange(Span begin, Span end) throws Exception {

		if (end == null)
			return;

		StoryWalker walker = begin.getRoot().getWalker();
		end.isFitText();

		final NodeCursor3 cursor = begin.getParentNode().getCursor().copy();
		cursor.setPosition(end);
		Span endNext = cursor.moveNext() ? (Span) cursor.currentNonRemoved() : null;

		cursor.setPosition(begin);
		// The cursor is not advanced here. The loop ends only once visiting makes
		// currentNonRemoved reach endNext, which is null when end is the last span.
		while (!CollectionUtil.sameNode(cursor.currentNonRemoved(), endNext))
			walker.visit((Span) cursor.currentNonRemoved());
	}

	/**
	 * Inserts the content of the range starting at replaceFrom.
	 *
	 * @return first inserted span, or null when nothing was inserted
	 */
	private Span insertContent(NodeRange2 destination, Span replaceFrom, boolean preserveUndo, FieldContext fieldContext)
			throws Exception {

		// When either check holds, nothing is inserted and null is returned.
		if (destination.hasContent() || destination.isEmpty())
			return null;

		NodeRangeIterator it = new NodeRangeIterator(destination, replaceFrom);

		Span firstNode = null;
		while (it.moveNext()) {
			if (firstNode == null) {
				// Only the first inserted node has its owner reassigned to this node's parent.
				it.getNode().m_owner = this.getParentNode();
				firstNode = it.getSpan();
			}

			if (preserveUndo)
				it.getSpan().setRevisionFlag(true);

			StoryWalker storyWalker = this.getRoot().getWalker();
			storyWalker.relink(it.getNode(), it.getSpan());

			if (fieldContext != null)
				fieldContext.onNodeInserted(it.getSpan());
		}

		return firstNode;
	}

	private int countItems() {
		return getRoot().getStore().getList().getCount();
	}

	/**
	 * Get page number that refers to a specific bookmark
	 *
	 * @return page number, or -1 when the bookmark is not found
	 * @throws Exception
	 */
	private int getPageRefResult() throws Exception {
		FieldPageRef pageRef = (FieldPageRef) getField();
		BookmarkEntity bookmark = (BookmarkEntity) getRoot().getBookmarks().get(pageRef.getBookmarkName());

		// Gives -1 when the name is absent from the document's bookmark map.
		if (bookmark == null) {
			new StringBuilder("Bookmark '").append(pageRef.getBookmarkName())
					.append("' was ignored because it's either missing from the document, or start/end is inside field code.");
			return -1;
		} else {
			// The bookmark start is stored on the field before its page is looked up.
			pageRef.setBookmarkStart(bookmark.getBookmarkStart());
			return getPageNumber(bookmark);
		}
	}

	/**
	 * Gets page number that is visible at the specified node.
	 *
	 * @return page number or -1 if no anchor or chain node is found.
	 */
	static int getPageNumber(Span start) {
		Span anchor = findAnchor(start);
		if (anchor == null)
			return -1;

		ChainNode chain = anchor.findChainNode();

		if (chain == null)
			return -1;

		return chain.getParagraphIndex();
	}

	/**
	 * Counts the items of the chain root that owns the anchor's chain node.
	 */
	private static int countRunsInParent(Span start) {
		Span anchor;

		if ((anchor = findAnchor(start)) == null)
			return -1;

		ChainNode chain = anchor.findChainNode();
		ChainRoot root = (ChainRoot) chain.getOwner();

		// An empty first item counts 0. For example, a non-empty first item plus two following
		// siblings owned by root gives 3.
		int paraCount = root.getFirstItem().isEmpty() ? 0 : 1;

		ChainNode item = (ChainNode) root.getFirstItem().getNextSibling();
		// Counting stops at the first sibling that belongs to another root.
		while (item != null && item.getOwner() == root) {
			paraCount++;
			item = (ChainNode) item.getNextSibling();
		}

		return paraCount;
	}

	private static int countLevels(Span start) {
		Span anchor = findAnchor(start);
		if (anchor == null)
			return -1;

		// The page layout is preferred when it is a ChainRoot. Every node reached by getNextNode
		// counts, so a root followed by two more gives 3.
		ChainRoot root = CollectionUtil.cast(anchor.getOwner().getPageLayout(), ChainRoot.class) != null
				? CollectionUtil.cast(anchor.getOwner().getPageLayout(), ChainRoot.class)
				: (ChainRoot) anchor.findChainNode().getOwner();

		int sectionCount = 0;
		while (root != null) {
			sectionCount++;
			root = (ChainRoot) root.getNextNode();
		}
		return sectionCount;
	}

	/**
	 * Finds the span itself or the nearest span before or after it that has a
	 * linked span.
	 *
	 * @return the anchor span, or null if none is found.
	 */
	private static Span findAnchor(Span start) {
		// A span inside a story part is replaced by its field result.
		if (start.hasNextSpan()) {
			if (start.getParentNode() instanceof StoryPartBase) {
				start = ((FieldPart) start.getOwner().getPageLayout()).getFieldResult();
			}

			return start;
		}

		NodeCursor3 cursor = start.getParentNode().getCursor().copy();

		if (cursor.moveTo(start)) {
			// The search runs backwards first, so any match before start wins over a nearer one
			// after it.
			while (cursor.movePrevious()) {
				start = (Span) cursor.currentNonRemoved();

				if (start.hasNextSpan())
					return start;
			}

			cursor = start.getParentNode().getCursor().copy();

			while (cursor.moveNext()) {
				start = (Span) cursor.currentNonRemoved();
				if (start.hasNextSpan())
					return start;
			}
		}

		return null;
	}
}

/*
 * Walks the nodes of a field's range, or of a given span, and reports each stop as a state code
 * while tracking nested field starts, separators and ends. hasMore drives a RangeNodeIterator
 * forward: moveToNextNode filters out flagged inlines, advanceFieldBoundary updates the field
 * depth and a lock depth that hides field code between a start and its separator, and
 * classifyCurrent maps the remaining nodes to states. After each true hasMore, callers read the
 * state through getDepth and use the position, char and font locale getters. When a top-level
 * field ends the handler is notified; for a whole field it passes the start, separator and end to
 * the field's owner.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class FieldWalker implements BitSource, NodeReader {
	/**
	 * Handler for a whole field: at the top-level field end it passes the recorded start, the
	 * separator and the current end node to the field's owner, if the field has one. The separator
	 * is null when no separator was recorded at top level.
	 */
	static final class FieldEndHandler implements FieldHandler {
		private Field field;

		FieldEndHandler(Field field) {
			this.field = field;
		}

		@Override
		public final void handle(FieldWalker walker) throws Exception {
			if (field.hasOwner())
				field.getOwner().update((FieldStart) walker.startNode,
						(FieldSeparator) walker.separatorNode,
						(FieldEnd) walker.getCurrentNode());
		}

		@Override
		public final boolean isPending() {
			return field.hasOwner() && field.getOwner().isPending();
		}
	}

	/**
	 * Handler for an argument span. It does nothing at a field end and only reports whether its
	 * source is pending.
	 */
	static final class FieldSpanHandler implements FieldHandler {
		private ArgumentEntry source;

		FieldSpanHandler(ArgumentEntry source) {
			this.source = source;
		}

		@Override
		public final void handle(FieldWalker walker) {
		}

		@Override
		public final boolean isPending() {
			return source.isPending();
		}
	}

	/**
	 * Callback that notifyHandler runs at a top-level field end. isPending decides whether hasMore
	 * walks into a table at the cursor or passes over it.
	 */
	interface FieldHandler {
		void handle(FieldWalker walker) throws Exception;

		boolean isPending();
	}

	/**
	 * State codes returned by getDepth. The first four classify ordinary nodes in classifyCurrent;
	 * the last three mark field characters and are set in advanceFieldBoundary.
	 */
	private static final int IN_FIELD_TEXT = 0;
	private static final int IN_BOUNDARY = 1;
	private static final int IN_FIELD_INLINE = 2;
	private static final int IN_FIELD_BIDI = 3;
	private static final int FIELD_START = 4;
	private static final int FIELD_SEPARATOR = 5;
	private static final int FIELD_END = 6;

	private FieldWalker(Field field) {
		this(field, false);
	}

	@Override
	public final void dispose() {
	}

	FieldWalker(Field field, boolean ignoreNestedFields) {
		this.handler = new FieldEndHandler(field);

		// A field with an owner shares its context's layout cache for flag lookups; otherwise init
		// builds a fresh cache.
		InlineFlagCache cache = field.hasOwner()
				? field.getFieldContext().getLayout()
				: null;
		// Area 0 of the field bounds the walk. When ignoreNestedFields is true, init pre-steps
		// once.
		init(field.getStart(), field.getAreaRange(0), ignoreNestedFields, cache);
	}

	FieldWalker(ArgumentEntry source, boolean ignoreNestedFields) {
		source.getField();
		handler = new FieldSpanHandler(source);
		InlineFlagCache cache = source.getField().hasOwner()
				? source.getField().getFieldContext().getLayout()
				: null;
		// This constructor always pre-steps. fieldDepth is then raised by one more when the span
		// contains a field start.
		init(source.getField().getStart(), source.getRange(), true, cache);
		if (source.containsFieldStart())
			fieldDepth++;
	}

	FieldWalker(FieldStart startNode, FieldChar lastNode,
			boolean ignoreNestedFields) {
		handler = null;

		init(startNode,
				new CursorRange(startNode, false, lastNode, false),
				true, null);
	}

	private void init(FieldStart startNode, CursorRange nodeRange,
			boolean ignoreNestedFields, InlineFlagCache cache) {
		inlineFilter = cache != null
				? cache
				: new InlineFlagCache();
		// ignoreNested is true when the start node itself is flagged. In that case moveToNextNode
		// stops at every node instead of skipping flagged inlines.
		this.ignoreNested = acceptsInline(startNode);

		this.cursor = new RangeNodeIterator(nodeRange);
		// The pre-step consumes the first node, normally the field start, so fieldDepth and
		// lockDepth are already one before the caller's first hasMore.
		if (ignoreNestedFields)
			hasMore();
	}

	/**
	 * Collects run characters reached while no lock is held, so field code between a start and its
	 * separator is left out. The private constructor does not pre-step, so the walk meets the
	 * field start inside this loop.
	 */
	static String extractText(Field field) {
		StringBuilder builder = new StringBuilder();
		FieldWalker walker = new FieldWalker(field);
		try {
			while (walker.hasMore()) {
				switch (walker.state) {
				case FIELD_START:
				case FIELD_SEPARATOR:
				case FIELD_END:
					continue;
				case IN_FIELD_TEXT:
					// A character is appended only while the cursor lies inside a run, not at its
					// end position.
					if (!walker.cursor.getCursor().isAtEnd())
						builder.append(walker.getChar());
					continue;
				case IN_BOUNDARY:
				case IN_FIELD_BIDI:
				case IN_FIELD_INLINE:
					continue;
				default:
					throw new IllegalArgumentException();
				}
			}
		}

		finally {
			walker.dispose();
		}
		return builder.toString();
	}

	@Override
	public final boolean hasMore() {
		try {
			// A top-level end that closed a field without a usable separator was first reported as
			// FIELD_SEPARATOR. This call reports the same node again as FIELD_END without moving
			// the cursor.
			if ((this.outsideField()) && this.state == FIELD_SEPARATOR
					&& this.cursor.getCurrentNode()
							.getNodeType() == NodeType.FIELD_END) {
				this.state = FIELD_END;
				return true;
			}

			// When the walk sits on a table and the handler is not pending, the table is
			// remembered so that nodes inside it are not emitted; field characters inside it still
			// update the depths.
			Node startingNodeBeforeHandler = this.cursor.getCurrentNode() != null
					&& this.cursor.getCurrentNode()
							.getNodeType() == NodeType.TABLE
					&& !this.isHandlerPending()
							? this.cursor.getCurrentNode()
							: null;
			while (this.moveToNextNode()) {
				if (this.shouldEmit(startingNodeBeforeHandler)) {
					return true;
				}
			}

			// Once search finds no further node, atEnd becomes true and isAtEnd reports it.
			this.atEnd = true;
		} catch (Exception e) {
			// Checked exceptions from the handler are wrapped because hasMore declares none.
			throw new RuntimeException(e);
		}
		return false;
	}

	private boolean moveToNextNode() {
		while (true) {
			// search returns false when the range is exhausted, which ends the walk.
			if (!this.cursor.search(true, isFieldNode()))
				return false;

			if (this.ignoreNested)
				return true;

			// Field characters are never filtered out, so the depth counts stay balanced.
			if (this.cursor.getCurrentNode() instanceof FieldChar)
				return true;

			Inline includeFlag = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.cursor.getCurrentNode(), Inline.class);
			// Nodes that are not inlines, such as paragraphs, are returned without checking flags.
			if (includeFlag == null)
				return true;

			// Flagged inlines are skipped.
			if (acceptsInline(includeFlag))
				continue;
			return true;
		}
	}

	private boolean shouldEmit(Node startingNodeBeforeHandler)
			throws Exception {
		boolean withinOldNode = startingNodeBeforeHandler != null
				&& this.cursor.getCurrentNode()
						.hasAncestorNode(startingNodeBeforeHandler);

		// A field character updates the depths even inside the remembered table, but it is not
		// emitted there.
		if (this.cursor.getCurrentNode() instanceof FieldChar) {
			boolean enteredBoundary = this.advanceFieldBoundary();
			return enteredBoundary && !withinOldNode;
		}

		if (withinOldNode) {
			return false;
		}

		// A positive lockDepth means the cursor is in field code, so its nodes are not emitted.
		if (this.isLocked()) {
			return false;
		}
		return this.classifyCurrent();
	}

	private boolean advanceFieldBoundary() throws Exception {
		switch (this.cursor.getCurrentNode().getNodeType()) {
		case NodeType.FIELD_START:
			// A start opens both a lock and a level. It is reported only when it is the outermost
			// field (depth one) and its field type is not a boundary type.
			++this.lockDepth;
			++this.fieldDepth;
			this.startStack.push((FieldStart) this.cursor.getCurrentNode());

			if (atTopLevel()) {
				this.startNode = this.cursor.getCurrentNode();
				this.state = FIELD_START;
				return !isFieldBoundaryType(this.cursor.getCurrentNode());
			}
			return false;

		case NodeType.FIELD_SEPARATOR: {
			if (atTopLevel()) {
				this.separatorNode = this.cursor.getCurrentNode();
			}
			FieldSeparator fieldSeparator = (FieldSeparator) this.cursor
					.getCurrentNode();
			// An ignorable separator, or one whose field start or end is flagged, keeps the lock
			// held, so the code stays hidden and the end releases the lock instead.
			if (FieldTypes.isIgnorable(fieldSeparator))
				return false;

			FieldStart start = this.startStack.size() > 0
					? this.startStack.peek()
					: null;
			if (crossesBoundary(start, fieldSeparator, null))
				return false;

			--this.lockDepth;

			if (atTopLevel()) {
				this.state = FIELD_SEPARATOR;
				return !isFieldBoundaryType(this.cursor.getCurrentNode());
			}
			return false;
		}

		case NodeType.FIELD_END:
			if (atTopLevel()) {
				// The handler runs before the depths change, while startNode and separatorNode
				// still hold this field's nodes.
				this.notifyHandler();
				this.startNode = null;
				this.separatorNode = null;
			}
			--this.fieldDepth;

			FieldStart declaredHeader = this.startStack.size() > 0
					? this.startStack.pop()
					: null;

			FieldEnd end = (FieldEnd) this.cursor.getCurrentNode();
			boolean insideHeader;
			// The lock taken at the field start is released here when no
			// separator released it.
			if ((insideHeader = !(end.hasSeparator()
					&& !FieldTypes.isIgnorable(end)
					&& !crossesBoundary(declaredHeader, null, end))))
				--this.lockDepth;

			// Example: a start and then an end with no separator moves fieldDepth from 1 to 0 and
			// lockDepth from 1 to 0. The end is emitted as FIELD_SEPARATOR, and the next hasMore
			// emits it again as FIELD_END.
			if (outsideField()) {
				this.state = insideHeader ? FIELD_SEPARATOR
						: FIELD_END;
				return !isFieldBoundaryType(this.cursor.getCurrentNode());
			}
			break;

		default:
			throw new IllegalArgumentException();
		}

		return false;
	}

	/**
	 * Returns true when the field's start or end is flagged. When only the separator is known, the
	 * end is found by scanning from the separator with FieldParts. A null start always gives
	 * false.
	 */
	private boolean crossesBoundary(FieldStart start,
			FieldSeparator separator, FieldEnd end) {
		if (start == null)
			return false;

		if (acceptsInline(start))
			return true;
		if (end == null)
			end = FieldParts.scan(new FieldParts(), separator, true).getEnd();
		if (acceptsInline(end))
			return true;
		return false;
	}

	/**
	 * Casts to FieldChar, so it must only be called on field character nodes.
	 */
	private static boolean isFieldBoundaryType(Node node) {
		return FieldTypes.isBoundaryType(((FieldChar) node).getFieldType());
	}

	private void notifyHandler() throws Exception {
		if (this.handler != null)
			this.handler.handle(this);
	}

	/**
	 * Bookmarks, move ranges, comment ranges, form fields, smart tags and structured document tags
	 * are not emitted. Runs become IN_FIELD_TEXT, paragraphs IN_FIELD_INLINE, sections
	 * IN_FIELD_BIDI and any other node IN_BOUNDARY.
	 */
	private boolean classifyCurrent() {
		switch (this.cursor.getCurrentNode().getNodeType()) {
		case NodeType.BOOKMARK_START:
		case NodeType.BOOKMARK_END:
		case NodeType.MOVE_FROM_RANGE_START:
		case NodeType.MOVE_FROM_RANGE_END:
		case NodeType.MOVE_TO_RANGE_START:
		case NodeType.MOVE_TO_RANGE_END:
		case NodeType.FORM_FIELD:
		case NodeType.SMART_TAG:
		case NodeType.STRUCTURED_DOCUMENT_TAG:
		case NodeType.COMMENT_RANGE_START:
		case NodeType.COMMENT_RANGE_END:
			return false;
		case NodeType.RUN:
			Run run = (Run) this.cursor.getCurrentNode();
			// An empty run doesn't contain any characters,
			// so it is skipped without any state change.
			if (run.getText().length() == 0)
				return false;
			this.state = IN_FIELD_TEXT;
			break;
		case NodeType.PARAGRAPH:
			this.state = IN_FIELD_INLINE;
			break;
		case NodeType.SECTION:
			this.state = IN_FIELD_BIDI;
			break;
		default:
			this.state = IN_BOUNDARY;
			break;

		}
		return true;
	}

	/**
	 * Used as the flag passed to search. It is true when the current node is a bookmark, a field
	 * character, a smart tag, a structured document tag or a comment range, and false when there
	 * is no current node.
	 */
	private boolean isFieldNode() {
		if (this.cursor.getCurrentNode() == null)
			return false;
		switch (this.cursor.getCurrentNode().getNodeType()) {
		case NodeType.BOOKMARK_START:
		case NodeType.BOOKMARK_END:
		case NodeType.FIELD_START:
		case NodeType.FIELD_SEPARATOR:
		case NodeType.FIELD_END:
		case NodeType.SMART_TAG:
		case NodeType.STRUCTURED_DOCUMENT_TAG:
		case NodeType.COMMENT_RANGE_START:
		case NodeType.COMMENT_RANGE_END:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Field starts and ends give a cursor placed at the node's start, and separators one placed at
	 * its end. Composite nodes other than shapes give their start or end position according to the
	 * cursor, and all other nodes give a copy of the cursor.
	 */
	@Override
	public final NodeCursor getValueType() {
		switch (this.state) {
		case FIELD_START:
		case FIELD_END:
			return NodeCursor.startAt(this.cursor.getCurrentNode());
		case FIELD_SEPARATOR:
			return NodeCursor.endAt(this.cursor.getCurrentNode());
		default:
			if (this.cursor.getCurrentNode().isComposite()
					&& this.cursor.getCurrentNode()
							.getNodeType() != NodeType.SHAPE)
				return this.cursor.getCursor().isAtStart()
						? this.cursor.getCurrentNode()
								.getStartPosition()
						: this.cursor.getCurrentNode()
								.getEndPosition();
			return this.cursor.getCursor().copy();
		}
	}

	@Override
	public final Node getCurrentNode() {
		return this.cursor.getCurrentNode();
	}

	private boolean isLocked() {
		if (this.lockDepth > 0)
			return true;
		return false;
	}

	private boolean atTopLevel() {
		if (this.fieldDepth == 1)
			return true;
		return false;
	}

	private boolean outsideField() {
		if (this.fieldDepth == 0)
			return true;
		return false;
	}

	/**
	 * Returns the current state code, not a nesting depth.
	 */
	@Override
	public final int getDepth() {
		return this.state;
	}

	@Override
	public final boolean isEmpty() {
		return this.cursor.getCursor().isAtEnd();
	}

	/**
	 * Valid only when the current node is a Run and the cursor offset lies within its text.
	 */
	@Override
	public final char getChar() {
		String text = ((Run) this.cursor.getCurrentNode()).getText();
		return text.charAt(this.cursor.getCursor().getOffset());
	}

	@Override
	public final boolean isAtEnd() {
		return this.atEnd;
	}

	/**
	 * This getter and the next two return the current inline's font locale ids (plain, far east
	 * and bidi); a node that is not an inline yields 1024.
	 */
	@Override
	public final int getStart2() {
		Inline inline = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.cursor.getCurrentNode(), Inline.class);
		if (inline != null)
			return inline.getFont().getLocaleId();
		return 1024;
	}

	@Override
	public final int getEnd2() {
		Inline inline = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.cursor.getCurrentNode(), Inline.class);
		if (inline != null)
			return inline.getFont().getLocaleIdFarEast();
		return 1024;
	}

	@Override
	public final int getLength() {
		Inline inline = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.cursor.getCurrentNode(), Inline.class);
		if (inline != null)
			return inline.getFont().getLocaleIdBi();
		return 1024;
	}

	/**
	 * True only for inlines whose font has bidi set.
	 */
	@Override
	public final boolean isRoot() {
		Inline inline = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.cursor.getCurrentNode(), Inline.class);
		if (inline != null && inline.getFont().getBidi())
			return true;
		return false;
	}

	private boolean isHandlerPending() {
		if (this.handler != null && this.handler.isPending())
			return true;
		return false;
	}

	/**
	 * Looks the inline up in the flag cache. A flagged inline is skipped by moveToNextNode and
	 * makes crossesBoundary return true.
	 */
	private boolean acceptsInline(Inline inline) {
		return this.inlineFilter.isFlagged(inline);
	}

	private int state;
	private RangeNodeIterator cursor;
	private FieldHandler handler;
	private Node startNode;
	private Node separatorNode;
	private boolean atEnd;
	/**
	 * Counts field starts whose code has not yet been closed by a valid separator or by their end.
	 */
	private int lockDepth;
	/**
	 * Counts open fields: 1 is the top-level field and 0 is outside any field.
	 */
	private int fieldDepth;
	private boolean ignoreNested;
	private InlineFlagCache inlineFilter;
	/**
	 * Open field starts. Each one is popped at its end so that field's boundary can be tested.
	 */
	private ObjectStack<FieldStart> startStack = new ObjectStack<FieldStart>();
}

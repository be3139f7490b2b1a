/*
 * Keeps a stack of scope frames, each holding four last-in-first-out stacks: insert/delete
 * revisions split by type into header and content, and move revisions split by type into end and
 * start markers. addContent and pushMarker push onto the innermost frame, creating one if none
 * exists. resolve pops the latest entry of the same kind from that frame and returns its node.
 * emitDeferred reads the tops without popping and writes them into a property collection.
 * pushScope and popScope bracket nested levels so that entries pair only within one frame.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;

final class ContentMoveTracker {

	/**
	 * Pairs a revision node with a deferred flag; only entries pushed through pushMarker can carry
	 * a true flag, since header and content entries use the one-argument constructor.
	 */
	static final class Entry {
			Entry(RevisionContainer node) {
				this(node, false);
			}
	
			Entry(RevisionContainer node, boolean placeholder) {
				this.node = node;
				deferred = placeholder;
			}
	
			final RevisionContainer getNode() {
				return node;
			}
	
			final boolean isDeferred() {
				return deferred;
			}
	
			private RevisionContainer node;
			private boolean deferred;
		}

	/**
	 * Peek methods and the marker pops return null on an empty stack, while popContent and
	 * popHeader call pop without a size check.
	 */
	static final class ScopeFrame {
		private ScopeFrame() {
			contentStack = new ObjectStack<>();
			headerStack = new ObjectStack<>();
			startMarkerStack = new ObjectStack<>();
			endMarkerStack = new ObjectStack<>();
		}
	
		final void pushContent(InsertDeleteRevision move) {
			contentStack.push(new Entry(move));
		}
	
		final Entry popContent() {
			return contentStack.pop();
		}
	
		final Entry peekContent() {
			return contentStack.size() == 0 ? null : contentStack
					.peek();
		}
	
		final void pushHeader(InsertDeleteRevision dm) {
			headerStack.push(new Entry(dm));
		}
	
		final Entry popHeader() {
			return headerStack.pop();
		}
	
		final Entry peekHeader() {
			return headerStack.size() == 0 ? null : headerStack
					.peek();
		}
	
		final void pushStartMarker(MoveRevision move, boolean placeholder) {
			startMarkerStack.push(new Entry(move, placeholder));
		}

		final Entry popStartMarker() {
			return startMarkerStack.size() == 0 ? null : startMarkerStack
				.pop();
		}

		final Entry peekStartMarker() {
			return startMarkerStack.size() == 0 ? null : startMarkerStack
				.peek();
		}
	
		final void pushEndMarker(MoveRevision move, boolean placeholder) {
			endMarkerStack.push(new Entry(move, placeholder));
		}

		final Entry popEndMarker() {
			return endMarkerStack.size() == 0 ? null : endMarkerStack
				.pop();
		}

		final Entry peekEndMarker() {
			return endMarkerStack.size() == 0 ? null : endMarkerStack
				.peek();
		}
	
		private ObjectStack<Entry> contentStack;
		private ObjectStack<Entry> headerStack;
		private ObjectStack<Entry> startMarkerStack;
		private ObjectStack<Entry> endMarkerStack;
	}
	
	/**
	 * Only peeks, so calls for successive nodes in the same scope write the same revisions each
	 * time; with no scope nothing is written.
	 */
	final void emitDeferred(PropertyCollection2 properties, Node sourceNode) {
		if (scopeStack.size() == 0)
			return;
		
		ScopeFrame frame = scopeStack.peek();
		Entry entry = frame.peekHeader();
		if (entry != null) {
			InsertDeleteRevision node = (InsertDeleteRevision) entry
					.getNode();
			properties.setProperty(12, node);
		}
		entry = frame.peekContent();
		if (entry != null) {
			InsertDeleteRevision node = (InsertDeleteRevision) entry
					.getNode();
			properties.setProperty(14, node);
		}
		entry = frame.peekEndMarker();
		// A marker pushed as a placeholder is written only when sourceNode has an ancestor
		// returned by getAncestor(35); other markers are written unconditionally.
		if (entry != null && (!entry.isDeferred() || isInsideMovedContent(sourceNode))) {
			MoveRevision node = (MoveRevision) entry.getNode();
			properties.setProperty(13, node);
		}
		entry = frame.peekStartMarker();
		if (entry != null && (!entry.isDeferred() || isInsideMovedContent(sourceNode))) {
			MoveRevision node = (MoveRevision) entry.getNode();
			properties.setProperty(15, node);
		}
	}

	/**
	 * The callback may be null, in which case unmatched markers raise no warning; position is
	 * reported in every warning.
	 */
	public ContentMoveTracker(IWarningCallback callback, int position) {
		warningCallback = callback;
		warningPosition = position;
	}
	
	private static boolean isInsideMovedContent(Node node) {
		return node.getAncestor(35) != null;
	}

	final void pushScope() {
		scopeStack.push(new ScopeFrame());
	}

	final void popScope() {
		scopeStack.pop();
	}
	
	/**
	 * Type 1 goes to the header stack and every other type to the content stack; resolve applies
	 * the same test when choosing which stack to pop.
	 */
	final void addContent(InsertDeleteRevision move) {
		if (scopeStack.size() == 0) {
			pushScope();
		}
		ScopeFrame frame = scopeStack.peek();
		if (move.getType() == 1) {
			frame.pushHeader(move);
		} else {
			frame.pushContent(move);
		}
	}

	/**
	 * Type 0 goes to the end stack and any other type to the start stack, mirroring the choice in
	 * findMatchingMarker.
	 */
	final void pushMarker(MoveRevision move, boolean placeholder) {
		if (scopeStack.size() == 0) {
			pushScope();
		}
		ScopeFrame frame = scopeStack.peek();
		if (move.getType() == 0) {
			frame.pushEndMarker(move, placeholder);
		} else {
			frame.pushStartMarker(move, placeholder);
		}
	}
	
	/**
	 * Dispatches on the runtime class: a MoveRevision goes to marker matching, an
	 * InsertDeleteRevision pops the header or content stack, and anything else yields null. The
	 * result is the most recently pushed node of that kind in the innermost frame, not necessarily
	 * node itself.
	 */
	final RevisionContainer resolve(RevisionContainer node) {
		scopeStack.size();
		if (scopeStack.size() == 0)
			return null;

		ScopeFrame frame = scopeStack.peek();
		MoveRevision marker = CollectionUtil.safeCast(node,
				MoveRevision.class);
		InsertDeleteRevision move = CollectionUtil
				.safeCast(node, InsertDeleteRevision.class);
		if (marker != null) {
			return findMatchingMarker(marker, frame);
		}
		else if (move != null) {
			if (move.getType() == 1) {
				return frame.popHeader().getNode();
			}
			return frame.popContent().getNode();
		}
		return null;
	}

	/**
	 * Popping consumes the match, so each pushed marker answers at most one call. Example: push
	 * start markers A then B in one frame; resolving a start marker returns B, then A, then null
	 * with a warning.
	 */
	private RevisionContainer findMatchingMarker(MoveRevision node,
			ScopeFrame frame) {
		Entry entry = node.getType() == 0 ? frame
				.popEndMarker() : frame.popStartMarker();
		MoveRevision matchedMarker = null;
		if (entry != null) {
			matchedMarker = (MoveRevision) entry.getNode();
		}
		// Null is returned when nothing matches; the warning is sent only when a callback was
		// supplied.
		if ((matchedMarker == null) && (warningCallback != null)) {
			WarningInfo info = new WarningInfo(
					16777216,
					warningPosition,
					"The start element of moved content is missed. End element will be ignored.");
			warningCallback.warning(info);
		}
		return matchedMarker;
	}

	/**
	 * Innermost scope is on top.
	 */
	private ObjectStack<ScopeFrame> scopeStack = new ObjectStack<>();
	private IWarningCallback warningCallback;
	private int warningPosition;
}

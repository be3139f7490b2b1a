/*
 * Tracks open revision marks per nested scope, so later content can be stamped with the revisions
 * in effect and closing elements can be paired with their openers. Each scope has four stacks:
 * type-1 insert/delete marks, other insert/delete marks, type-0 move ranges and other move ranges.
 * addMark and pushRange push onto the innermost scope and create one if none exists. flushTo
 * copies the top of each stack into a run attribute collection, and resolveMovedContent pops the
 * matching entry when a closing element arrives. An unmatched move closer is reported through the
 * warning callback with the stored position.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class MoveRangeTracker {

	/**
	 * Pairs a revision with the flag given at push time; insert/delete entries always get false.
	 */
	static final class StackEntry {
		private RevisionContainer  value;
		private boolean flag;

		StackEntry(RevisionContainer value) {
			this(value,false);
		}

		StackEntry(RevisionContainer value, boolean flag)
		{
			this.value= value;
			this.flag = flag;
		}

		final RevisionContainer  getValue() {
			return value;
		}

		final boolean isFlag()
		{
			return flag;
		}
	}

	/**
	 * Four independent LIFO stacks for one scope; the private constructor means only the enclosing
	 * tracker creates them.
	 */
	static final class ScopeStacks {
		private ObjectStack<StackEntry> beginMarks=new ObjectStack<StackEntry>();
		private ObjectStack<StackEntry> fieldMarks=new ObjectStack<StackEntry>();
		private ObjectStack<StackEntry> startRanges=new ObjectStack<StackEntry>();
		private ObjectStack<StackEntry> endRanges=new ObjectStack<StackEntry>();

		private ScopeStacks() {
		}

		final void pushBeginMark(InsertDeleteRevision value) {
			beginMarks.push(new StackEntry(value));
		}

		final StackEntry popBeginMark() {
			return beginMarks.pop();
		}

		/**
		 * Returns null instead of peeking an empty stack; the begin and field pop methods have no
		 * such guard.
		 */
		final StackEntry peekBeginMark() {
			StackEntry res;
			if (beginMarks.size() == 0) {
				res = null;
			} else {
				res = beginMarks.peek();
			}
			return res;
		}

		final void pushFieldMark(InsertDeleteRevision value) {
			fieldMarks.push(new StackEntry(value));
		}

		final StackEntry popFieldMark() {
			return fieldMarks.pop();
		}

		final StackEntry peekFieldMark() {
			StackEntry res;
			if (fieldMarks.size() == 0) {
				res = null;
			} else {
				res = fieldMarks.peek();
			}
			return res;
		}

		final void pushStartRange(MoveRevision value, boolean hasException) {
			startRanges.push(new StackEntry(value, hasException));
		}

		/**
		 * Start and end range pops return null when empty, which matchRange uses to detect a
		 * closer with no opener.
		 */
		final StackEntry popStartRange() {
			return (startRanges.size() == 0) ? (null) : ((startRanges
					.pop()));
		}

		final StackEntry peekStartRange() {
			return startRanges.size() == 0 ? null : startRanges.peek();
		}

		final void pushEndRange(MoveRevision value, boolean hasException) {
			endRanges.push(new StackEntry(value, hasException));
		}

		final StackEntry popEndRange() {
			return endRanges.size() == 0 ? null : endRanges.pop();
		}

		final StackEntry peekEndRange() {
			return endRanges.size() == 0 ? null : endRanges.peek();
		}
	}

	/**
	 * Only the innermost scope is consulted, and each stack contributes just its top entry, so an
	 * outer or deeper mark is not applied.
	 */
	final void flushTo(RunAttrCollection propertyCollection, Node node) {
		ScopeStacks scope;

		if (scopes.size() == 0) {
			return;
		}

		scope=scopes.peek();

		StackEntry top;

		top = scope.peekFieldMark();
		if (top != null) {
			InsertDeleteRevision revision;

			revision = (InsertDeleteRevision)top.getValue();

			propertyCollection.set(12, revision);
		}

		top = scope.peekBeginMark();
		if (top != null) {
			InsertDeleteRevision revision;

			revision = (InsertDeleteRevision)top.getValue();

			propertyCollection.set(14, revision);
		}

		top = scope.peekEndRange();
		if (top != null) {
			// A flagged range applies only to nodes with an OFFICE_MATH ancestor, while an
			// unflagged range applies everywhere; a flagged range with no such ancestor leaves key
			// 13 unset.
			boolean visible = !top.isFlag() || hasSpecialAncestor(node);
			if (visible) {
				MoveRevision revision;

				revision = (MoveRevision)top.getValue();

				propertyCollection.set(13, revision);
			}
		}

		top = scope.peekStartRange();
		if (top != null) {
			boolean visible = !top.isFlag() || hasSpecialAncestor(node);
			if (visible) {
				MoveRevision revision;

				revision = (MoveRevision)top.getValue();

				propertyCollection.set(15, revision);
			}
		}
	}

	public MoveRangeTracker(IWarningCallback warningCallback, int position) {
		this.warningCallback = warningCallback;
		this.position = position;
	}

	private static boolean hasSpecialAncestor(Node node) {
		if (node.getAncestor(NodeType.OFFICE_MATH) != null) {
			return true;
		}

		return false;
	}


	final void pushScope() {
		this.scopes.push(new ScopeStacks());
	}

	final void popScope() {
		this.scopes.pop();
	}


	/**
	 * Creates a scope on demand, so marks added before any pushScope still have a place to go.
	 */
	final void addMark(InsertDeleteRevision revision) {
		ScopeStacks scope;

		if (this.scopes.size() == 0) {
			pushScope();
		}

		scope=this.scopes.peek();

		// Type 1 goes to the field stack and every other type goes to the begin stack;
		// resolveMovedContent routes its pops by the same test.
		if (revision.getType() == 1) {
			scope.pushFieldMark(revision);
		} else {
			scope.pushBeginMark(revision);
		}
	}


	final void pushRange(MoveRevision revision, boolean hasException) {
		ScopeStacks scope;

		if (scopes.size() == 0) {
			pushScope();
		}
		scope=scopes.peek();

		if (revision.getType() == 0) {
			scope.pushEndRange(revision, hasException);
		} else {
			scope.pushStartRange(revision, hasException);
		}
	}

	/**
	 * Returns the entry popped from the stack that matches the revision's kind, or null when no
	 * scope exists or the content is neither revision type.
	 */
	final RevisionContainer resolveMovedContent(RevisionContainer content) {
		ScopeStacks scope;
		MoveRevision moveRevision;
		InsertDeleteRevision indelRevision;

		if (scopes.size() == 0) {
			return null;
		}
		scope=scopes.peek();

		moveRevision = NodeUtils.safeCast(content, MoveRevision.class);
		indelRevision = NodeUtils.safeCast(content, InsertDeleteRevision.class);

		if (moveRevision != null) {
			return matchRange(moveRevision, scope);
		} else if (indelRevision != null) {
			// Removing Mark to avoid finding it again.
			if (indelRevision.getType() == 1) {
				// popFieldMark and popBeginMark have no empty check, so this expects a matching
				// mark to have been added earlier in the same scope.
				return scope.popFieldMark().getValue();
			} else {
				return scope.popBeginMark().getValue();
			}
		} else {
			return null;
		}
	}

	private RevisionContainer matchRange(MoveRevision moveRevision, ScopeStacks scope) {
		StackEntry entry;
		MoveRevision matchingRange;

		// Type 0 pops from the end-range stack and other types from the start-range stack,
		// mirroring pushRange.
		entry = (moveRevision.getType() == 0) ?
				scope.popEndRange() : scope.popStartRange();

		if (entry != null) {
			matchingRange = (MoveRevision)(entry.getValue());
		} else {
			matchingRange = null;
		}
		// Without a callback, a missing opener just yields null with no report.
		if (matchingRange == null && this.warningCallback != null) {
			WarningInfo warningInfo=
				new WarningInfo(WarningType.UNEXPECTED_CONTENT,
						this.position,
						"The start element of moved content is missed. End element will be ignored.");
			this.warningCallback.warning(warningInfo);
		}

		return matchingRange;
	}

	private ObjectStack<ScopeStacks> scopes = new ObjectStack<ScopeStacks>();
	private IWarningCallback warningCallback;
	/**
	 * Passed unchanged into every warning this tracker raises.
	 */
	private int position;
}

/*
 * Sends node insert and remove notifications to registered INodeChangingCallback objects.
 * Callbacks sit in a singly linked list of CallbackEntry nodes and run in registration order; the
 * optional fallback callback is notified after all of them. Each notifier passes a state code from
 * 0 to 3, which invokeCallback maps back to the matching callback method.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class NodeChangingDispatcher {
	final void nodeInserting(NodeChangingArgs args) throws Exception {
		this.dispatch(0, args);
	}

	final void nodeInserted(NodeChangingArgs args) throws Exception {
		this.dispatch(1, args);
	}

	final void nodeRemoving(NodeChangingArgs args) throws Exception {
		this.dispatch(2, args);
	}

	final void nodeRemoved(NodeChangingArgs args) throws Exception {
		this.dispatch(3, args);
	}

	private void dispatch(int nodeState, NodeChangingArgs args) throws Exception {
		CallbackEntry next;
		// The next entry is read first so a callback may remove itself while being notified.
		for (CallbackEntry entry = this.head; entry != null; entry = next) {
			next = entry.getNext();
			invokeCallback(entry.getCallback(), nodeState, args);
		}
		// The fallback runs even when no entries are registered.
		if (this.fallbackCallback != null) {
			invokeCallback(this.fallbackCallback, nodeState, args);
		}
	}

	private static void invokeCallback(INodeChangingCallback callback, int nodeState, NodeChangingArgs args)
			throws Exception {
		switch (nodeState) {
		case 0:
			callback.nodeInserting(args);
			break;
		case 1:
			callback.nodeInserted(args);
			break;
		case 2:
			callback.nodeRemoving(args);
			break;
		case 3:
			callback.nodeRemoved(args);
			break;
		// Unreachable from the notifiers, which pass only 0 to 3.
		default:
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: nodeState");
		}
	}

	/**
	 * Appends at the tail, walking the whole list each time. Duplicates are not checked, so the
	 * same callback added twice is notified twice.
	 */
	final void addCallback(INodeChangingCallback callback) {
		CallbackEntry newEntry = new CallbackEntry(callback);
		if (this.head == null) {
			this.head = newEntry;
		} else {
			CallbackEntry tail = this.head;
			while (tail.getNext() != null) {
				tail = tail.getNext();
			}
			tail.setNext(newEntry);
		}
	}

	/**
	 * Unlinks only the first matching entry and reports whether one was found. Clearing its next
	 * link detaches it; a dispatch loop already holding the next entry is unaffected.
	 */
	final boolean removeCallback(INodeChangingCallback callback) {
		CallbackEntry prev = null;
		for (CallbackEntry entry = this.head; entry != null; entry = entry.getNext()) {
			if (CollectionUtil.isSame(entry.getCallback(), callback)) {
				if (entry == this.head) {
					this.head = entry.getNext();
				} else {
					prev.setNext(entry.getNext());
				}
				entry.setNext(null);
				return true;
			}
			prev = entry;
		}
		return false;
	}

	final INodeChangingCallback getFallbackCallback() {
		return this.fallbackCallback;
	}

	final void setFallbackCallback(INodeChangingCallback value) {
		this.fallbackCallback = value;
	}

	/**
	 * True only when there are no list entries and no fallback.
	 */
	final boolean isEmpty() {
		return !(this.head != null) && !(this.fallbackCallback != null);
	}

	private CallbackEntry head;
	private INodeChangingCallback fallbackCallback;

	static final class CallbackEntry {
		CallbackEntry(INodeChangingCallback value) {
			this.callback = value;
		}

		final INodeChangingCallback getCallback() {
			return this.callback;
		}

		final CallbackEntry getNext() {
			return this.next;
		}

		final void setNext(CallbackEntry value) {
			this.next = value;
		}

		private CallbackEntry next;
		private INodeChangingCallback callback;
	}
}

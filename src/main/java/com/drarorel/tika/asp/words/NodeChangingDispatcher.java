package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Forwards node change notifications to a chain of registered callbacks and to an optional fallback callback.
*/
final class NodeChangingDispatcher
{
	/** 
	 Notifies all callbacks that a node is being inserted.
	 
	 @param args Provides data for the event.
	*/
	final void nodeInserting(NodeChangingArgs args) throws Exception
	{
		dispatchState(0, args);
	}

	/** 
	 Notifies all callbacks that a node has been inserted.
	 
	 @param args Provides data for the event.
	*/
	final void nodeInserted(NodeChangingArgs args) throws Exception
	{
		dispatchState(1, args);
	}

	/** 
	 Notifies all callbacks that a node is being removed.
	 
	 @param args Provides data for the event.
	*/
	final void nodeRemoving(NodeChangingArgs args) throws Exception
	{
		dispatchState(2, args);
	}

	/** 
	 Notifies all callbacks that a node has been removed.
	 
	 @param args Provides data for the event.
	*/
	final void nodeRemoved(NodeChangingArgs args) throws Exception
	{
		dispatchState(3, args);
	}
	
	/**
	 * Callbacks run in the order they were added, and the fallback runs last. With no entries and
	 * no fallback, nothing is called.
	 */
	private void dispatchState(int nodeState, NodeChangingArgs args) throws Exception
	{
		CallbackEntry entry = entries;
		while (entry != null)
		{
			// The successor is read before the callback runs, because removeCallback clears the
			// removed entry's link; a callback that removes itself would otherwise end the walk
			// early.
			CallbackEntry next = entry.getNext();
			invokeCallback(entry.getCallback(), nodeState, args);
			entry = next;
		}

		if (fallbackCallback != null)
			invokeCallback(fallbackCallback, nodeState, args);
	}

	// nodeState: 0 inserting, 1 inserted, 2 removing, 3 removed.
	private static void invokeCallback(INodeChangingCallback callback, int nodeState, NodeChangingArgs args) throws Exception
	{
		switch (nodeState)
		{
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
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: nodeState");
		}
	}

	/**
	 * Appends at the tail so that dispatch order matches add order. Adding the same callback twice
	 * creates two entries, and it is then called twice.
	 */
	final void addCallback(INodeChangingCallback callback)
	{
		CallbackEntry entry = new CallbackEntry(callback);
		if (entries == null)
			entries = entry;
		else
		{
			CallbackEntry last = entries;
			while (last.getNext() != null)
				last = last.getNext();

			last.setNext(entry);
		}
	}

	/**
	 * Unlinks only the first entry that matches by NodeUtils.isSame. Returns false when nothing
	 * matches, including on an empty chain.
	 */
	final boolean removeCallback(INodeChangingCallback callback)
	{
		CallbackEntry prior = null;
		CallbackEntry current = entries;
		while (current != null)
		{
			if (NodeUtils.isSame(current.getCallback(), callback))
			{
				if (current == entries)
					entries = current.getNext();
				else
					prior.setNext(current.getNext());

				current.setNext(null);
				return true;
			}

			prior = current;
			current = current.getNext();
		}

		return false;
	}

	final INodeChangingCallback getFallbackCallback()
	{
		return fallbackCallback;
	}

	final void setFallbackCallback(INodeChangingCallback value)
	{
		fallbackCallback = value;
	}

	final boolean isEmpty()
	{
		// True only when there are no chained callbacks and no fallback.
		if (entries == null && fallbackCallback == null)
			return true;

		return false;
	}
	
	static final class CallbackEntry
	{
		CallbackEntry(INodeChangingCallback callback)
		{
			this.callback = callback;
		}

		final INodeChangingCallback getCallback()
		{
			return callback;
		}

		final CallbackEntry getNext()
		{
			return next;
		}

		final void setNext(CallbackEntry value)
		{
			next = value;
		}

		private INodeChangingCallback callback;
		private CallbackEntry next;
	}
	
	private NodeChangingDispatcher.CallbackEntry entries;
	private INodeChangingCallback fallbackCallback;
	
}

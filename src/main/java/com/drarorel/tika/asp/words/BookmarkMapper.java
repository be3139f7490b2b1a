/*
 * Walks the document tree depth-first and builds a map from each bookmark start to the bookmark
 * end with the same name, compared case-insensitively. A start with no matching end stays in the
 * map with a null value. Ignorable nodes outside a subtree held by the revision tracker must
 * themselves be held by the tracker, or the walk stops early and reports failure up the call
 * chain.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.CommonUtil;

import java.util.HashMap;
import java.util.Map;

final class BookmarkMapper
{
	private DocumentBase document;
	private RevisionTracker filter;
	private Map<Node, Node> nodeMap;

	BookmarkMapper(DocumentBase document, RevisionTracker revisionTracker)
	{
		this.document = document;
		filter = revisionTracker;
	}

	final Map<Node, Node> buildBookmarkMap()
	{
		// A new map is made on each call, so a map returned by an earlier call is not changed by a
		// later one.
		this.nodeMap = new HashMap<Node, Node>();
		walkChildren(this.document, false);
		return this.nodeMap;
	}

	private boolean walkChildren(CompositeNode composite, boolean retained)
	{
		// Stays true only until a tracked ignorable node is met at this level; after that, an
		// untracked one stops the walk without clearing the map.
		boolean rollback = true;
		for (Node child = composite.getFirstChild(); 
				child != null; child = child.getNextSibling())
		{
			if ((!retained) && (BookmarkCleaner.isIgnorable(child)))
			{
				if (!this.filter.containsNode(child))
				{
					if (rollback)
						this.nodeMap.clear();
					return false;
				}
				rollback = false;
			}
			if ((child instanceof CompositeNode))
			{
				// Once a composite node is held by the tracker, its whole subtree is walked with
				// retained set, so ignorable checks are skipped below it.
				if (!walkChildren((CompositeNode) child, retained
						|| this.filter.containsNode(child)))
					return false;
			}
			// bookmark start: remember it until its end is found
			else if (child.getNodeType() == NodeType.BOOKMARK_START)
				NodeUtils.put(this.nodeMap, child, null);
			// bookmark end: pair it with the start of the same name
			else if (child.getNodeType() == NodeType.BOOKMARK_END)
			{
				Node start = findBookmarkStart(this.nodeMap, (BookmarkEnd) child);
				if (start != null)
					this.nodeMap.put(start, child);
			}
		}
		return true;
	}

	private static Node findBookmarkStart(Map<Node, Node> bookmarks, BookmarkEnd bookmarkEnd)
	{
		for (Node bookmarkStart : bookmarks.keySet())
		{
			// The cast relies on the map keys coming only from the bookmark-start branch of
			// walkChildren.
			BookmarkStart bs = (BookmarkStart) bookmarkStart;
			if (MessageFormatter.equalsIgnoreCase(bs.getName(), bookmarkEnd.getName()))
				return bs;
		}
		return null;
	}
}

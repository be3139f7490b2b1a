/*
 * Checks bookmark start and end nodes as a document is walked. Each start is registered by name in
 * bookmarks, and each end is paired with its start. Duplicate starts, unpaired ends and unclosed
 * starts are removed, each with a data-loss warning. Callers wrap shape content in enterShape and
 * exitShape; while any shape is open, nodes are deferred into entries instead of being processed.
 * resolveBookmarks must run after the walk to handle deferred nodes in three passes and then drop
 * every start whose range still reports isActive. Names longer than 40 characters are cut to 40
 * unless saving to PDF.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;

import java.util.ArrayList;

/**
 * 书签追踪
 */
final class BookmarkTracker 
{
	/**
	 * A deferred bookmark node. isStart is true when the node lay inside the innermost open
	 * shape's first child shape, and false when it lay elsewhere while a shape was open. The flag
	 * selects which pass of resolveBookmarks handles the node.
	 */
	static final class BookmarkEntry 
	{
		Node node;
        boolean isStart;

		BookmarkEntry(Node node, boolean isStart)
        {
            this.node = node;
            this.isStart = isStart;
        }
	}

	/**
	 * Maps each bookmark name to its range. processStart fills it, processEnd completes ranges,
	 * and resolveBookmarks swaps in a different map before its last pass.
	 */
	private com.drarorel.tika.asp.words.internal.EndMarkerMap<BookmarkRange> bookmarks = new com.drarorel.tika.asp.words.internal.EndMarkerMap<BookmarkRange>(false);
	private ArrayList<BookmarkEntry> entries = new ArrayList<BookmarkEntry>();

	/**
	 * Open shapes with the innermost on top; addStart and addEnd defer nodes whenever this stack
	 * is not empty.
	 */
	private com.drarorel.tika.asp.words.internal.ObjectStack<ShapeBase> shapeStack = new com.drarorel.tika.asp.words.internal.ObjectStack<ShapeBase>();
	private IWarningCallback warningCallback;
	private DocumentShapeState exportContext;

	BookmarkTracker(IWarningCallback warningCallback, DocumentShapeState exportContext)
    {
		this.exportContext = exportContext;
        this.warningCallback = warningCallback;
	}
	
	//处理书签开始节点；形状内的节点延后处理，返回被移除的节点数.
	final int addStart(BookmarkStart bookmarkStart, int options)
    {
	    // Nodes inside the top shape's first child shape are deferred with flag true, and other
	    // nodes met while a shape is open with flag false. Only nodes outside every shape are
	    // processed now, with the caller's options, and the result is the number of nodes removed.
	    if (isInCurrentShape(bookmarkStart))
        {
            NodeUtils.report(entries, new BookmarkEntry(bookmarkStart, true));
            return 0;
        }

        if (hasShape())
        {
            NodeUtils.report(entries, new BookmarkEntry(bookmarkStart, false));
            return 0;
        }
        return processStart(bookmarkStart, options);
	}

	//处理书签结束节点；形状内的节点延后处理，返回被移除的节点数.
	final int addEnd(BookmarkEnd bookmarkEnd, int options)
    {
        // Same deferral rules as addStart; the count is 1 only when processEnd removed this end.
        if (isInCurrentShape(bookmarkEnd))
        {
            NodeUtils.report(entries, new BookmarkEntry(bookmarkEnd, true));
            return 0;
        }

        if (hasShape())
        {
            NodeUtils.report(entries, new BookmarkEntry(bookmarkEnd, false));
            return 0;
        }
        return processEnd(bookmarkEnd, options);
	}

	final void enterShape(ShapeBase shape)
    {
        shapeStack.push(shape);
	}

	final void exitShape()
    {
        // Must balance an earlier enterShape, because the top of the stack decides which nodes
        // count as inside the current shape.
        shapeStack.pop();
	}

	//解析书签.
	final void resolveBookmarks()
    {
        // updated is built from the map as it stands before any deferred node is processed, and it
        // becomes bookmarks again before the third loop.
        EndMarkerMap<BookmarkRange> updated = new EndMarkerMap<BookmarkRange>(bookmarks, false);
		// First pass: nodes flagged true are processed with options 1 against the current map.
		for (BookmarkEntry entry : entries)
        {
			if (entry.isStart)
            {
                if (entry.node.getNodeType() == NodeType.BOOKMARK_START)
                {
                    processStart((BookmarkStart)entry.node, 1);
                }
                else
                {
                    processEnd((BookmarkEnd)entry.node, 1);
                }
            }
		}
		// Second pass: a flagged-true start whose name still maps to a range built on that same
		// start goes to removeIfUnclosed. A start rejected as a duplicate maps to another node and
		// is skipped.
		for (BookmarkEntry entry : entries)
        {
            if (!entry.isStart || entry.node.getNodeType() != NodeType.BOOKMARK_START)
                continue;
            BookmarkRange range = bookmarks.get(((BookmarkStart)entry.node).getName());
            if (range != null && range.bookmarkStart == entry.node)
                removeIfUnclosed(range);
		}
        // From here on, lookups use updated rather than the map the first pass wrote to.
        bookmarks = updated;
		// Third pass: nodes flagged false, again with options 1.
		for (BookmarkEntry entry : entries)
        {
			if (!entry.isStart)
            {
                if (entry.node.getNodeType() == NodeType.BOOKMARK_START)
                {
                    processStart((BookmarkStart)entry.node, 1);
                }
                else
                {
                    processEnd((BookmarkEnd)entry.node, 1);
                }
            }
		}
		//移除匹配不上末端的书签开头.
		removeUnmatchedStarts();
	}
	//检测 书签名长度.
	private boolean isNameTooLong(String name)
    {
		// Example: a 45-character name is over the limit for any format other than PDF, and is
		// kept whole when saving to PDF.
		return this.exportContext.saveOptions.getSaveFormat() != SaveFormat.PDF && name.length() > 40;
	}

	//开始标签条目
	private int processStart(BookmarkStart bookmarkStart, int options)
    {
		// Truncation happens before the lookup, so two names that share their first 40 characters
		// collide, and the later start is removed as a duplicate.
		if (isNameTooLong(bookmarkStart.getName()))
        {
            com.drarorel.tika.asp.words.NodeUtils.warn(this.warningCallback, 0, "Bookmark name exceeded maximum allowed length was truncated.", new Object[0]);
            bookmarkStart.setNameChecked(bookmarkStart.getName().substring(0, 40));
        }
	    // The first start with a given name wins; a later start with that name is removed from the
	    // tree and counted as one removed node.
	    BookmarkRange br = bookmarks.get(bookmarkStart.getName());
		if (br == null)
        {
            // options is passed into the range, and isMatchingEnd later compares range.index with
            // the options of the end.
            bookmarks.put(bookmarkStart.getName(), new BookmarkRange(bookmarkStart, null, options));
            return 0;
        }
		bookmarkStart.remove();
        warn(1, MessageFormatter.format("Bookmark with duplicated name '{0}' was removed.", bookmarkStart.getName()));
        return 1;
	}

	private int processEnd(BookmarkEnd bookmarkEnd, int options)
    {
		if (isNameTooLong(bookmarkEnd.getName()))
        {
            warn(1, "Bookmark name exceeded maximum allowed length was truncated.");
            bookmarkEnd.updateName(bookmarkEnd.getName().substring(0, 40));
        }
	    BookmarkRange br = bookmarks.get(bookmarkEnd.getName());
		// The end is removed if no range is registered under its name, if the range is inactive,
		// if the options differ, or, for options 4, if the enclosing comment differs.
		if (!isMatchingEnd(br, bookmarkEnd, options))
        {
            bookmarkEnd.remove();
            warn(1, MessageFormatter.format("Bookmark '{0}' without corresponding BookmarkStart was removed.", bookmarkEnd.getName()));
            return 1;
        }
		br.bookmarkEnd = bookmarkEnd;
        return 0;
	}
	
    /**
     * 移除匹配不上书签尾部的开头标记.
     */
	private void removeUnmatchedStarts()
	{
		for (BookmarkRange range : bookmarks.values())
        {
			removeIfUnclosed(range);
		}
	}

	private void removeIfUnclosed(BookmarkRange range)
	{
		if (range.isActive())
        {
            warn(1, MessageFormatter.format("Bookmark '{0}' without corresponding BookmarkEnd was removed.", range.bookmarkStart.getName()));
            range.bookmarkStart.remove();
        }
	}

	/**
     * 检查end是否匹配这个开头
     */
    private static boolean isMatchingEnd(BookmarkRange range, BookmarkEnd end, int options)
    {
        // A null range means no start with this name was registered.
        if ((range == null) || !range.isActive())
            return false;
        if (range.index != options)
            return false;
        // With options 4, the start and the end must also have the same nearest Comment ancestor,
        // as judged by NodeUtils.isSameNode.
        if (options == 4)
        {
            Comment tBookmarkEnd = (Comment)end.getAncestor(NodeType.COMMENT);
            Comment tOverlappingBookmarkStart = (Comment)range.bookmarkStart.getAncestor(NodeType.COMMENT);
            if (!NodeUtils.isSameNode(tOverlappingBookmarkStart, tBookmarkEnd))
                return false;
        }
        return true;
    }

	private boolean hasShape()
    {
        return this.shapeStack.size() > 0;
	}
	//判断节点是否在当前形状中.
	private boolean isInCurrentShape(Node bookmarkMark)
    {
        if (hasShape())
        {
            ShapeBase currentShape = this.shapeStack.peek();
            // Only the innermost shape counts, and a shape without a first child shape never
            // contains the node.
            return currentShape.getFirstChildShape() != null && bookmarkMark.hasAncestorNode(currentShape.getFirstChildShape());
        }
        return false;
	}
	//获取书签名字集合
	final ItemCollection<String> getNames()
    {
        // The names are the map keys, so they show any 40-character truncation.
        return new ObjectSet<String>(bookmarks.keys());
	}

	private void warn(int warningLevel, String description)
    {
        // Every warning is reported as DATA_LOSS from VALIDATOR; without a callback it is dropped.
        if (this.warningCallback != null)
        {
            this.warningCallback.warning(new WarningInfo(WarningType.DATA_LOSS, WarningSource.VALIDATOR, description));
        }
	}
}

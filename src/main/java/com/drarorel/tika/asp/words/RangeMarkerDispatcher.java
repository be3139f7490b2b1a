/*
 * Queues bookmark and comment-range marker nodes and replays them, in insertion order, to a
 * bookmark visitor or a comment visitor chosen by node type.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class RangeMarkerDispatcher
{
	RangeMarkerDispatcher(NodeVisitor _commentHandler, BookmarkVisitor _bookmarkHandler)
	{
		this._commentHandler = _commentHandler;
		this._bookmarkHandler = _bookmarkHandler;
	}

	final void add(Node _node)
	{
		_nodes.add(_node);
	}

	final void dispatchAll()
		throws Exception
	{
		for (Node _node : _nodes)
		{
			// Any other node type stops the pass with an IllegalStateException before the queue is
			// cleared, so every queued node stays in place.
			switch (_node.getNodeType())
			{
				case NodeType.BOOKMARK_START:
					_bookmarkHandler.visitBookmarkStart((BookmarkStart)_node);
					break;
				case NodeType.BOOKMARK_END:
					_bookmarkHandler.visitBookmarkEnd((BookmarkEnd)_node);
					break;
				case NodeType.COMMENT_RANGE_START:
					_commentHandler.visitCommentRangeStart((CommentRangeStart)_node);
					break;
				case NodeType.COMMENT_RANGE_END:
					_commentHandler.visitCommentRangeEnd((CommentRangeEnd)_node);
					break;
				default:
					throw new IllegalStateException("Unexpected node type.");
			}
		}

		// The queue is emptied only after a full pass, which readies the dispatcher for the next
		// batch of added nodes.
		_nodes.clear();
	}

	private ArrayList<Node> _nodes = new ArrayList<Node>();
	private NodeVisitor _commentHandler;
	private BookmarkVisitor _bookmarkHandler;
}

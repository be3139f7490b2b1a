/*
 * Turns document comments into linked HTML. formatReference writes a bracketed label in the text
 * and queues the comment, writeComments later writes every queued body in its own div, and
 * flushCurrentComment writes the back-link label for the last body. The range markers open and
 * close bookmark anchors named _cmntrefN. Every name uses a display number, the comment's position
 * in document order, taken from the id list built in the constructor. The flushing flag and the
 * pending queue keep each comment queued and labelled once per flush.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/// Handles exporting comment objects to HTML.
/// Also handles comment range markers inserted during text processing.
final class CommentExporter
{
	/**
	 * Initialises an instance of this subcomponent
	 * @param doc The containing document.
	 * @param session The HTML writer the comments are written through.
	 */
	CommentExporter(Document doc, PackageWriter session,
		HyperlinkEmitter bookmarks, HtmlBookmarkExporter markup, DocumentShapeState filter)
	{
		// The idMap built below maps each comment id to a display number, so the labels and
		// anchors written later number comments 1, 2, 3 in document order.
		this.session = session;
		this.bookmarks = bookmarks;
		this.markup = markup;
		this.filter = filter;
		pending = new ArrayList();

		// Node type 19 is Comment.
		NodeCollection comments = doc.getChildNodes(NodeType.COMMENT, true);
		int commentCount;
		if ((commentCount = comments.getCount()) > 0)
		{
			// idMap is left null when the document has no comments; otherwise it is sized to the
			// count and filled in tree order.
			idMap = new IntList2(commentCount);
			for (Comment comment : (Iterable<Comment>) comments)
				idMap.add(comment.getId());
		}
	}
	/**
	 * Writes all queued comment bodies after a horizontal rule, each in a div whose id is the
	 * _cmntN target of its in-text label. emitMetadata adds the author, date, initials, parent
	 * link and done state as -aw-comment-* properties.
	 */
	void writeComments(boolean emitMetadata) throws Exception
	{
		// While this is set, formatReference returns at once. Exporting a comment body below
		// therefore cannot queue it again or write a second label.
		flushing = true;
		// The separator rule is written only when something is queued, so an empty flush writes
		// nothing but still resets the flag.
		if (pending.size() != 0)
		{
			// separator and general comment styles
			session.getTreeBuilder().openElement("hr", 1);
			StyleBlock styles = new StyleBlock();
			styles.setPercent("width", 33.0);
			styles.setLength("height", 1.0, 6);
			styles.setStringValue("text-align", "left");
			session.getNodeExporter().writeStyle(styles);
			session.getTreeBuilder().endElement("hr");

			for (Comment c : pending)
			{
				session.getTreeBuilder().openElement("div", 0);
				session.getTreeBuilder().addAttribute("id", commentBookmark(c.getId()));
				if (emitMetadata)
				{
					// A new style block is made for each comment and written only when at least
					// one property was set.
					styles = new StyleBlock();
					if (StringUtil2.isNotEmpty(c.getAuthor()))
						styles.setKeyword("-aw-comment-author", c.getAuthor());
					// The date is written only when it differs from the empty date value.
					if (!DateValue.areEqual(c.getDateTimeRaw(), DateValue.MIN_VALUE))
						styles.setKeyword("-aw-comment-datetime", IntParser.formatDateTime(c.getDateTimeRaw()));
					if (StringUtil2.isNotEmpty(c.getInitial()))
						styles.setKeyword("-aw-comment-initial", c.getInitial());
					// -1 means the comment has no parent. Otherwise the parent is referred to by
					// its _cmntN id.
					if (c.getParentId() != -1)
						styles.setStringValue("-aw-comment-parent-id", commentBookmark(c.getParentId()));
					if (c.getDone())
						styles.setStringValue("-aw-comment-done", "yes");
					if (styles.getCount() != 0)
						session.getNodeExporter().writeStyle(styles);
				}
				// This keeps the last exported comment so that flushCurrentComment can write its back-link
				// label.
				lastComment = c;
				// lastComment is set before the body is exported, so a call to flushCurrentComment
				// made while the body is written links back to that comment.
				session.acceptNode(c);
				session.getTreeBuilder().endElement("div");
			}
			// Cleared so that a second flush does not write the same comments again.
			pending.clear();
		}
		flushing = false;
	}
	/**
	 * Opens the reference bookmark, queues the comment for flush and writes its label linking to
	 * #_cmntN. Returns 1 when it did this, and 0 when called during flush.
	 */
	int formatReference(Comment comment) throws Exception
	{
		if (flushing)
			return 0;
		// Any open anchor is closed first, so the bookmark and label links do not nest inside it.
		markup.closePendingAnchor();
		// The bookmark is opened only when the filter does not hold the comment, and endComment
		// closes the anchor under the same condition.
		if (!filter.hasComment(comment))
			markup.writeBookmarkStart(startRefName(comment.getId()));
		// Example: the third comment with initials AB opens _cmntref3, is queued, and gets a label
		// of AB and the formatted 3 in brackets, linking to #_cmnt3.
		NodeUtils.addItem(pending, comment);

		writeComment(buildLabel(comment), startBookmark(comment.getId()), comment.getFont());
		return 1;
	}
	int endComment(Comment comment)
	{
		if (!filter.hasComment(comment))
			markup.closePendingAnchor();
		return 0;
	}
	int startRange(CommentRangeStart start)
	{
		// Opens the anchor whatever the filter holds, unlike formatReference.
		markup.writeBookmarkStart(startRefName(start.getId()));
		return 0;
	}
	/**
	 * CommentRangeStart opens the anchor under the same _cmntrefN name as the comment, and
	 * CommentRangeEnd closes it.
	 */
	int endRange(CommentRangeEnd end)
	{
		markup.closePendingAnchor();
		return 0;
	}
	/**
	 * Writes a label for the last flushed comment, linking back to its in-text reference
	 * #_cmntrefN. lastComment is then cleared, so a second call writes nothing.
	 */
	void flushCurrentComment() throws Exception
	{
		if (lastComment != null)
		{
			// The back-link uses the same label text as the in-text reference but points the other
			// way, at #_cmntref3 for the third comment.
			writeComment(buildLabel(lastComment), endRefName(lastComment.getId()), lastComment.getFont());
			lastComment = null;
		}
	}

	/**
	 * Writes login as link text in the link colour, using the comment's font, wrapped in the
	 * hyperlink set on value.
	 */
	private void writeComment(String login, String value, Font runAttrs) throws Exception
	{
		bookmarks.openSimple(value, true, false);
		session.getTreeBuilder().openElement("span", 0);
		StyleBlock fs = new StyleBlock();
		// The link colour goes into the block before exportFont receives that block together with
		// the comment's font.
		fs.setColor("color", LinkStyleRule.linkColor);
		session.getNodeExporter().exportFont(runAttrs, 3, 0, fs);
		session.getTreeBuilder().addText(login);
		session.getTreeBuilder().endElement("span");
		bookmarks.reset();
	}
	/**
	 * Builds the visible label: square brackets around the comment's initials followed by its
	 * formatted display number.
	 */
	private String buildLabel(Comment comment)
	{
		// note, date-time and name not used
		String label = NumberFormatter.formatNumber(displayId(comment.getId()), 0, true);
		return MessageFormatter.format("[{0}{1}]", comment.getInitial(), label);
	}
	/**
	 * The four names pair up. The _cmntrefN anchor in the text is the target of #_cmntrefN, and
	 * the _cmntN div id is the target of #_cmntN.
	 */
	private String startRefName(int id)
	{
		return MessageFormatter.concat("_cmntref", Integer.toString(displayId(id)));
	}
	private String startBookmark(int id)
	{
		// With the # prefix this is the link target of the label, and commentBookmark gives the
		// same name without it for the div id.
		return MessageFormatter.concat("#_cmnt", Integer.toString(displayId(id)));
	}
	private String commentBookmark(int id)
	{
		return MessageFormatter.concat("_cmnt", Integer.toString(displayId(id)));
	}
	private String endRefName(int id)
	{
		return MessageFormatter.concat("#_cmntref", Integer.toString(displayId(id)));
	}
	/**
	 * This is the 1-based position of id among the document's comments. The third comment gives 3.
	 */
	private int displayId(int id)
	{
		// Example: ids 7, 4 and 9 in document order give display numbers 1, 2 and 3, so id 9 maps
		// to 3.
		return idMap.indexOf(id) + 1;
	}
	private PackageWriter session;
	private IntList2 idMap;
	private HyperlinkEmitter bookmarks;
	private HtmlBookmarkExporter markup;
	private ArrayList<Comment> pending;
	private boolean flushing;
	private Comment lastComment;
	private DocumentShapeState filter;
}

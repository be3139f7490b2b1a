package tika.words;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 Represents a comment in a document.
 */
public final class Comment extends InlineStory implements IdentifiedNode3, RevisionOwner
{
	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final int getIdInternal()
	{
		return this.id;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setIdInternal(int value)
	{
		this.id = value;

		if (getDocument() != null)
			getDocument().incrementChangeCount();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final int getParentIdInternal()
	{
		return this.parentId;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setParentIdInternal(int value)
	{
		this.setParentId(value); // use this.setParentId()  in order to increase change count
	}
	
	void setHidden(boolean value)
	{
		this.hidden = value;
	}

	boolean isHidden()
	{
		return this.hidden;
	}

	private boolean hidden;
	
	void setSourceId(int value)
	{
		this.sourceId = value;
	}

	int getSourceId()
	{
		return this.sourceId;
	}

	private int sourceId;

	Comment(DocumentBase doc, RunProperties2 rpr)
	{
		super(doc, rpr);
		this.id = doc.nextBookmarkIndex();
	}

	/**
	 Initialize a new instance of Comment class.
	 The comment will be empty (with no text). You can add the text as children.
	 */
	public Comment(DocumentBase doc) throws Exception 
	{
		this(doc, "", "", tika.words.internal.DateTimeValue.EMPTY);
	}

	/**
	 Initialize a new instance of Comment class.
	 The comment will be empty (with no text). You can add the text as children.
	 */
	private Comment(DocumentBase doc, String author, String initial, tika.words.internal.DateTimeValue datetime) throws Exception 
	{
		this(doc, new RunProperties2());

		this.setAuthor(author);
		this.setInitial(initial);

		tika.words.internal.DateTimeValue tempVar = datetime;
		Comment tempVar2 = this;
		tempVar2.dateTime = tempVar;
		this.getFont().setStyleIdentifier(39);
	}

	/**
	 Initialize a new instance of Comment class.
	 The comment will be empty (with no text). You can add the text as children.
	 */
	public Comment(DocumentBase doc, String author, String initial, Date datetime) throws Exception {
		this(doc, author, initial, tika.words.internal.DateTimeValue.fromDate(datetime));
	}

	/**
	 Returns the type of this node.
	 */
	@Override
	public final int getNodeType()
	{
		return 19;
	}

	/**
	 Always the comments story type.
	 */
	@Override
	public final int getStoryType()
	{
		return 4;
	}

	/**
	 Gets the identifier of the comment.
	 */
	public final int getId()
	{
		return id;
	}

	private int id;

	/**
	 Gets or sets the initials of the comment author.
	 */
	public final String getInitial()
	{
		return initial;
	}

	public final void setInitial(String value)
	{
		tika.words.internal.CollectionUtil.assertNotNull((Object) value, "Initial");
		initial = value;
	}

	private String initial = "";

	final tika.words.internal.DateTimeValue getRawDateTime()
	{
		return dateTime;
	}

	final void setRawDateTime(tika.words.internal.DateTimeValue value)
	{
		dateTime = value;
	}

	private tika.words.internal.DateTimeValue dateTime = tika.words.internal.DateTimeValue.EMPTY;

	/**
	 Gets or sets the date and time for this comment.
	 */
	public final Date getDateTime()
	{
		return tika.words.internal.DateTimeValue.toDate(dateTime);
	}

	public final void setDateTime(Date value)
	{
		tika.words.internal.DateTimeValue tempVar = tika.words.internal.DateTimeValue.fromDate(value);
		dateTime = tempVar;
	}

	final tika.words.internal.DateTimeValue getOriginalDateTime()
	{
		return originalDateTime;
	}

	final void setOriginalDateTime(tika.words.internal.DateTimeValue value)
	{
		originalDateTime = value;
	}

	private tika.words.internal.DateTimeValue originalDateTime = tika.words.internal.DateTimeValue.EMPTY;

	/**
	 Gets or sets the name of the author of the comment.
	 */
	public final String getAuthor()
	{
		return author;
	}

	public final void setAuthor(String value)
	{
		tika.words.internal.CollectionUtil.assertNotNull((Object) value, "Author");
		author = value;
	}

	private String author = "";

	@Override
	public final boolean accept(DocumentVisitor visitor) throws Exception {
		return acceptCore(visitor);
	}

	private Comment addReplyInternal(String author, String initial, tika.words.internal.DateTimeValue datetime, String text) throws Exception
	{
		if (parentId != -1)
			throw new IllegalStateException("Cannot add a reply to another reply.");

		if (getParentNode() == null)
			throw new IllegalStateException("No parent node.");

		Comment comment = new Comment(this.getDocument(), author, initial, datetime);

		comment.setIdInternal(MaxCommentIdFinder.getMaxCommentId(this.getDocument()));
		comment.setParentId(id);
		comment.setText(text);

		// In order to determine where to insert the new comment, add the new comment after the last reply
		// or if it is the first reply, then after the original comment.
		ArrayList replies = getReplies().toList();

		getParentNode().insertAfter(comment, replies.size() > 0 ? (Comment) replies.get(replies.size() - 1) : this);

		CommentRangeFinder finder = new CommentRangeFinder();

		if (finder.findRange(getDocument(), id))
		{
			insertRangeStart(finder.getFoundStart(), new CommentRangeStart(getDocument(), comment.getId()));
			insertRangeEnd(finder.getFoundEnd(), new CommentRangeEnd(getDocument(), comment.getId()));
		}

		return comment;
	}

	/**
	 Adds a reply to this comment.
	 */
	public final Comment addReply(String author, String initial, Date datetime, String text) throws Exception
	{
		return addReplyInternal(author, initial, tika.words.internal.DateTimeValue.fromDate(datetime), text);
	}

	// Attempt to insert the CommentRangeStart after this comment, but before any other comment range starts that refer to this comment and that follow the added comment.
	private void insertRangeStart(CommentRangeStart foundStart, CommentRangeStart CommentRangeStart) throws Exception 
	{
		ArrayList foundIds = new ArrayList();

		for (Comment reply : getReplies())
			tika.words.internal.CollectionUtil.add(foundIds, (Object) reply.getId());

		Node node = foundStart;

		while (node.getNextSibling() != null && ((node.getNextSibling().getNodeType() == 33) && foundIds.contains(((CommentRangeStart) node.getNextSibling()).getId())))
			node = node.getNextSibling();

		node.getParentNode().insertAfter(CommentRangeStart, node);
	}

	// Attempt to insert the CommentRangeEnd after this comment, but before any other comment range ends or comments that refer to this comment.
	private void insertRangeEnd(CommentRangeEnd foundEnd, CommentRangeEnd CommentRangeEnd) throws Exception 
	{
		ArrayList foundIds = new ArrayList();

		for (Comment reply : getReplies())
			if (reply.getId() != CommentRangeEnd.getId())
				tika.words.internal.CollectionUtil.add(foundIds, (Object) reply.getId());

		Node node = foundEnd;

		while (node.getNextSibling() != null)
		{
			int nodeId = 0;

			if (node.getNextSibling().getNodeType() == 34)
				nodeId = ((CommentRangeEnd) node.getNextSibling()).getId();
			else if (node.getNextSibling().getNodeType() == 19)
				nodeId = ((Comment) node.getNextSibling()).getId();
			else
				break;

			if (foundIds.contains(nodeId) || nodeId == getId())
				node = node.getNextSibling();
			else
				break;
		}

		node.getParentNode().insertAfter(CommentRangeEnd, node);
	}

	/**
	 Removes the specified reply from this comment.
	 */
	public final void removeReply(Comment reply) throws Exception
	{
		CommentRangeFinder finder = new CommentRangeFinder();

		if (finder.findRange(getDocument(), reply.getId()))
		{
			finder.getFoundStart().remove();
			finder.getFoundEnd().remove();
		}

		reply.remove();
	}

	/**
	 Removes all replies from this comment.
	 */
	public final void removeAllReplies() throws Exception 
	{
		for (Object reply : getReplies().toList())
		{
			removeReply((Comment) reply);
		}
	}

	@Override
	final int getVisitorPreAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitCommentStart(this);
	}

	@Override
	final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitCommentEnd(this);
	}

	/**
	 Sets whole text of the comment at once. Replaces any content in the comment.
	 */
	public final void setText(String text) throws Exception 
	{
		removeAllChildren();

		Paragraph innerPara = new Paragraph(getDocument());
		innerPara.getParagraphFormat().setStyleIdentifier(30);
		appendChild(innerPara);

		DocumentBuilder builder = new DocumentBuilder(this.getMainDocument());
		builder.moveTo(innerPara);

		SpecialChar sc = new SpecialChar(this.getMainDocument(), '\u0005', new RunProperties2());
		sc.getFont().setStyleIdentifier(39);
		builder.insertNode(sc);

		builder.write(text);
	}

	public final Comment getAncestor()
	{
		if (getDocument() != null && parentId != -1)
		{
			Iterator iterator = getDocument().getChildNodes(19, true).iterator();

			while (iterator.hasNext())
			{
				Comment comment = (Comment) iterator.next();
				if (comment.getId() == parentId)
					return comment;
			}

			return null;
		}

		return null;
	}

	public final CommentCollection getReplies()
	{
		if (replies == null)
			replies = new CommentCollection(this.getDocument(), this);

		return replies;
	}

	private CommentCollection replies;

	/**
	 Gets or sets the done status of the comment.
	 */
	public final boolean getDone()
	{
		return done;
	}

	public final void setDone(boolean value)
	{
		done = value;
	}

	private boolean done;

	final int getParentId()
	{
		return parentId;
	}

	final void setParentId(int value)
	{
		parentId = value;

		if (getDocument() != null)
			getDocument().incrementChangeCount();
	}

	// For comments with parentId -1, the comment is an ancestor; otherwise the comment is a reply to
	// an ancestor. Replies cannot be made to replies.
	private int parentId = -1;

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final MoveRevision getMoveFromRevision()
	{
		return this.getRunPr().getMoveFromRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setMoveFromRevision(MoveRevision value)
	{
		this.getRunPr().setAttr(13, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final MoveRevision getMoveToRevision()
	{
		return this.getRunPr().getMoveToRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setMoveToRevision(MoveRevision value)
	{
		this.getRunPr().setAttr(15, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void removeMoveRevisions()
	{
		this.getRunPr().remove(13);
		this.getRunPr().remove(15);
	}
}

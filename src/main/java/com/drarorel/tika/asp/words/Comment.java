package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Date;

/**
 A stand-alone comment or a reply to another comment.
 Use the {@link #getReplies()} collection to access replies.*/
public final class Comment extends InlineStory implements IdHolder, MoveRangeElement
{
    Comment(DocumentBase doc, RunAttrCollection runPr)
    {
        super(doc, runPr);
        id = doc.nextRevisionId();
    }

    /**
     Creates an empty comment whose author and initials are empty strings
     and whose date time is the default value.*/
    public Comment(DocumentBase doc) throws Exception
    {
        this(doc, "", "", DateValue.MIN_VALUE);
    }

    
    /**
     Creates a comment with specified author, initials and date time.*/
    private Comment(DocumentBase doc, String authorName, String authorInitial, DateValue dateTime) throws Exception
    {
        this(doc, new RunAttrCollection());
        setAuthor(authorName);
        setInitial(authorInitial);
        DateValue raw = dateTime;
        Comment comment = this;
        this.dateTime = raw;
        getFont().setStyleIdentifier(39);
    }

 
    /**
     Creates a comment with the specified author, initials and date time.*/
    public Comment(DocumentBase doc, String authorName, String authorInitial, 
	
    java.util.Date dateTime) throws Exception
    {
        this(doc, authorName, authorInitial, DateValue.fromDate(dateTime));
    }

    
     /* <summary>
 Returns NodeType.Comment.
 </summary>*/
    @Override
    public final int getNodeType()
    {
        return NodeType.COMMENT;
    }


    /**
     The story type for comments is always CommentsStory.*/
    @Override
    public final int getStoryType()
    {
        return StoryType.COMMENTS;
    }


    /**
     The unique identifier of the comment.*/
    public final int getId()
    {
        return id;
    }
    private int id;


    /**
     Internal API.*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getIdInternal()
    {
        return id;
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setIdInternal(int value)
    {
        id = value;
        if (getDocument() != null) {
            getDocument().touch();
        }
    }

    
    /**
     Returns the id of the parent comment, or -1 if the comment is not a reply.*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getParentIdInternal()
    {
        Comment comment = this;
        return parentId;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setParentIdInternal(int value)
    {
        setParentId(value);
    }
    private int parentId = -1;


    /**
     Gets or sets the initials of the author of the comment.*/
    public final String getInitial()
    {
        return initial;
    }

    public final void setInitial(String value)
    {
        NodeUtils.requireNotNull((Object)value, "Initial");
        initial = value;
    }
    private String initial = "";

    
    final DateValue getDateTimeRaw()
    {
        return dateTime;
    }

 
    /**
     Gets or sets the date and time of the comment.*/
    public final Date getDateTime()
    {
        Comment comment = this;
        return DateValue.toDate(dateTime);
    }

    final void setDateTimeRaw(DateValue dateTime)
    {
        this.dateTime = dateTime;
    }

    public final void setDateTime(Date value)
    {
        DateValue r = DateValue.fromDate(value);
        Comment comment = this;
        dateTime = r;
    }
    private DateValue dateTime = DateValue.MIN_VALUE;


    final DateValue getUtcDateTimeRaw()
    {
        return utcDateTime;
    }
    
    final void setUtcDateTimeRaw(DateValue utcDateTime)
    {
        this.utcDateTime = utcDateTime;
    }
    private DateValue utcDateTime = DateValue.MIN_VALUE;


    /**
     Gets or sets the name of the author of the comment.*/
    public final String getAuthor()
    {
        return author;
    }

    public final void setAuthor(String value)
    {
        NodeUtils.requireNotNull((Object)value, "Author");
        author = value;
    }
    private String author = "";

    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }


    private Comment insertReply(String authorName, String authorInitial, DateValue dateTime, String text) throws Exception
    {
        Comment comment = this;
        if (parentId != -1)
        {
            throw new IllegalStateException("Cannot add a reply to another reply.");
        }

        if (getParentNode() == null)
        {
            throw new IllegalStateException("No parent node.");
        }

        Comment comm = new Comment(getDocument(), authorName, authorInitial, dateTime);
        comm.setIdInternal(CommentIdFinder.getNextCommentId(getDocument()));
        comm.setParentId(this.id);
        comm.setText(text);

        ArrayList<Comment> replies = getReplies().toList();

        getParentNode().insertAfter(comm, replies.size() > 0 ? replies.get(replies.size() - 1) : this);

        CommentRangeFinder finder = new CommentRangeFinder();
        if (finder.findRange(getDocument(), this.id))
        {
            insertReplyRangeStart(finder.getStart(), new CommentRangeStart(getDocument(), comm.getId()));
            insertReplyRangeEnd(finder.getEnd(), new CommentRangeEnd(getDocument(), comm.getId()));
        }

        return comm;
    }

 
    /**
     Adds a comment to the comments collection. Adds a corresponding CommentRangeStart and
     CommentRangeEnd nodes to the main document.
     Adding a reply to a reply is not allowed.*/
    public final Comment addReply(String authorName, String authorInitial, Date dateTime, String text) throws Exception
    {
        return insertReply(authorName, authorInitial, DateValue.fromDate(dateTime), text);
    }


    private void insertReplyRangeStart(CommentRangeStart start, CommentRangeStart toInsert) throws Exception
    {
        ArrayList<Integer> replyIds = new ArrayList<Integer>();
        for (Comment c : getReplies())
        {
            NodeUtils.addItem(replyIds, c.getId());
        }

        Node node = start;
        while(node.getNextSibling() != null)
        {
            Node sibling = node.getNextSibling();
            if (sibling.getNodeType() == NodeType.COMMENT_RANGE_START && replyIds.contains(((CommentRangeStart)sibling).getId()))
            {
                node = sibling;
                continue;
            }

            break;
        }

        node.getParentNode().insertAfter(toInsert, node);
    }


    private void insertReplyRangeEnd(CommentRangeEnd end, CommentRangeEnd toInsert) throws Exception
    {
        ArrayList<Integer> replyIds = new ArrayList<Integer>();
        for (Comment c : getReplies())
        {
            if (c.getId() != toInsert.getId()) NodeUtils.addItem(replyIds, c.getId());
        }

        Node node = end;
        while(node.getNextSibling() != null)
        {
            Node sibling = node.getNextSibling();

            int id;

            if( sibling.getNodeType() == NodeType.COMMENT_RANGE_END ) id = ((CommentRangeEnd)sibling).getId();
            else if( sibling.getNodeType() == NodeType.COMMENT ) id = ((Comment)sibling).getId();
            else break;

            if( replyIds.contains( id ) || id == this.id )
                node = sibling;
            else break;
        }

        node.getParentNode().insertAfter(toInsert, node);
    }


    /**
     Removes a reply from the comments collection. Removes corresponding CommentRangeStart and
     CommentRangeEnd nodes from the main tree.*/
    public final void removeReply(Comment reply) throws Exception
    {
        CommentRangeFinder finder = new CommentRangeFinder();
        if (finder.findRange(getDocument(), reply.getId()))
        {
            finder.getStart().remove();
            finder.getEnd().remove();
        }
        reply.remove();
    }

    
    /**
     Removes all replies.*/
    public final void removeAllReplies() throws Exception
    {
        for (Comment c : getReplies().<Comment>toList())
        {
            removeReply(c);
        }
    }

    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitCommentStart(this);
    }

    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitCommentEnd(this);
    }


    /**
     Replaces the text within Comment with the specified text*/
    public final void setText(String value) throws Exception
    {
        removeAllChildren();

        Paragraph para = new Paragraph(getDocument());
        para.getParagraphFormat().setStyleIdentifier(30);
        appendChild(para);

        DocumentBuilder builder = new DocumentBuilder(getMainDocument());
        builder.moveTo(para);

        SpecialChar special = new SpecialChar(getMainDocument(), '\u0005', new RunAttrCollection());
        special.getFont().setStyleIdentifier(39);
        builder.insertNode(special);
        builder.write(value);
    }


    /**
     Returns the comment to which current comment is a reply. Otherwise, null.*/
    public final Comment getAncestor()
    {
        if (getDocument() == null || parentId == -1)
            return null;

        for (Object node : getDocument().getChildNodes(NodeType.COMMENT, true))
        {
            Comment comment = (Comment) node;
            if (comment.getId() == parentId)
                return comment;
        }

        return null;
    }


    /**
     All comments that replies to the current comment.*/
    public final CommentCollection getReplies()
    {
        if (replies == null)
        {
            replies = new CommentCollection(getDocument(), this);
        }
        return replies;
    }
    private CommentCollection replies;
    

    /**
     Gets or sets whether the comment and all its replies are marked as done.*/
    public final boolean getDone()
    {
        return done;
    }

    public final void setDone(boolean value)
    {
        done = value;
    }
    private boolean done;

    private int level;


    /**
     Id of the parent comment, or -1 if the comment is not a reply.*/
    final int getParentId()
    {
        return parentId;
    }

    final void setParentId(int parentId)
    {
        this.parentId = parentId;
        if (getDocument() != null)
        {
            getDocument().touch();
        }
    }

    final int getLevel()
    {
        return level;
    }

    final void setLevel(int level)
    {
        this.level = level;
    }

    final boolean isResolved()
    {
        return resolved;
    }

    final void setResolved(boolean resolved)
    {
        this.resolved = resolved;
    }
    private boolean resolved;


    /**
     Specifies Revisions on the comment.*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final MoveRevision getMoveFromRevision()
    {
        return getRunProperties().getMoveFromRevision();
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setMoveFromRevision(MoveRevision value)
    {
        getRunProperties().set(13, value);
    }


    /**
     Specifies Revisions on the comment.*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final MoveRevision getMoveToRevision()
    {
        return getRunProperties().getMoveToRevision();
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setMoveToRevision(MoveRevision value)
    {
        getRunProperties().set(15, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void removeMoveRevisions()
    {
        getRunProperties().remove(13);
        getRunProperties().remove(15);
    }
}

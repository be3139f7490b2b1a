/*
 * Marks where the text a comment covers begins. It carries the comment's id, taken from the
 * constructor, in a single field. getId, setId, getIdInternal and setIdInternal all read or write
 * that field, and no document update follows a write. The parent-id members always report -1 and
 * ignore any value given. Visiting routes the node to the visitor's range-start callback.
 * Comment.insertReply builds one of these with a new reply's id and places it after the parent
 * comment's range start.
 */
package com.drarorel.tika.asp.words;

/**
Represents comment range start in an OOXML document.  Corresponds to w:commentRangeStart node. */ 
public final class CommentRangeStart extends Node implements IdHolder, 
DisplacedByCustomXmlAware
{
    /**
    Initializes a new instance of this class. */ 
    public CommentRangeStart(DocumentBase doc, int commentId)
    {
        super(doc);
        this.id = commentId;
    }

    
  /*  <summary>
 Unique identifier of the comment range.
 </summary>*/
    public final int getId()
    {
        return id;
    }

    public final void setId(int value)
    {
        id = value;
    }
    private int id;


    final void setDisplacedByCustomXmlValue(int value)
    {
        displacedByCustomXml = value;
    }


    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getDisplacedByCustomXml()
    {
        return displacedByCustomXml;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setDisplacedByCustomXml(int value)
    {
        displacedByCustomXml = value;
    }
    /**
     * Initial value 2. The package-private setDisplacedByCustomXmlValue and the public
     * setDisplacedByCustomXml both overwrite it.
     */
    private int displacedByCustomXml = 2;


    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getIdInternal()
    {
        return getId();
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setIdInternal(int value)
    {
        id = value;
    }

   /* <summary>
 Internal API.
 <summary/>*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getParentIdInternal()
    {
        // Always -1, the value Comment uses for a comment that is not a reply, so a range start
        // never reports a parent.
        return -1;
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setParentIdInternal(int value)
    {

    }

   /* <summary>
 Returns NodeType.CommentRangeStart.
 <summary/>*/
    @Override
    public final int getNodeType()
    {
        return NodeType.COMMENT_RANGE_START;
    }


    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception
    {
        // Passes this node to visitCommentRangeStart and turns the returned action code into
        // accept's boolean.
        return visitorActionToBool(visitor.visitCommentRangeStart(this));
    }
}

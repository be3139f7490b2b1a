package com.drarorel.tika.asp.words;

/**
 * Represents a node which marks the end of a range of editable document content.
 * Every EditableRangeStart node has its associated EditableRangeEnd node.
 */
public final class EditableRangeEnd extends Node implements IdHolder, DisplacedByCustomXmlAware
{
    /**
     * Id stays 0 until set. The matching start is found by this id.
     */
    EditableRangeEnd(DocumentBase doc)
    {
        super(doc);
    }

    /**
     * Initializes a new instance of the EditableRangeEnd class.
     *
     * @param doc           the document, to which a new node belongs.
     * @param id            corresponding EditableRangeStart's ID.
     */
    EditableRangeEnd(DocumentBase doc, int id)
    {
        super(doc);
        this.id = id;
    }

    /**
     * Retrieves associated EditableRangeStart node of the document.
     */
    public final EditableRangeStart getEditableRangeStart() throws Exception
    {
        // Not cached, so each call searches the document for a start with the same id.
        return EditableRangeFinder.findStartNode(getDocument(), getId());
    }

    /**
     * Accepts a visitor.
     */
    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception
    {
        return visitorActionToBool(visitor.visitEditableRangeEnd(this));
    }

    /**
     * Specifies the unique identifier of the corresponding EditableRangeStart object.
     */
    public final int getId()
    {
        return id;
    }

    /**
     * Specifies the unique identifier of the corresponding EditableRangeStart object.
     */
    public final void setId(int value)
    {
        id = value;
    }

    /**
     * Returns the node type of an editable range end.
     */
    @Override
    public final int getNodeType()
    {
        // Fixed type code. The matching start returns 11.
        return NodeType.EDITABLE_RANGE_END;
    }

    /**
     * Writes the same field as the deprecated setter, for use inside the package.
     */
    final void assignDisplacedByCustomXml(int value)
    {
        this.displacedByCustomXml = value;
    }

    /**
     * For internal use only.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getDisplacedByCustomXml()
    {
        return displacedByCustomXml;
    }

    /**
     * For internal use only.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setDisplacedByCustomXml(int value)
    {
        displacedByCustomXml = value;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getIdInternal()
    {
        return getId();
    }

    /**
     * Writes the same field as setId.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setIdInternal(int value)
    {
        id = value;
    }

    /**
     * Always -1, and the matching setter ignores its value.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getParentIdInternal()
    {
        return -1;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setParentIdInternal(int value)
    {
    }

    private int id;
    /**
     * Starts at 2, the same initial value EditableRangeStart uses.
     */
    private int displacedByCustomXml = 2;
}

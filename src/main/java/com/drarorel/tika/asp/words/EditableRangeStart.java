package com.drarorel.tika.asp.words;

/**
 * Represents a node which marks the start of a range of editable document content.
 * Every EditableRangeStart node has its associated EditableRangeEnd node.
 */
public final class EditableRangeStart extends Node implements IdHolder, DisplacedByCustomXmlAware
{
    /**
     * Takes the id from the document's nextRevisionId, so a start created this way gets its id
     * from the document's counter.
     */
    EditableRangeStart(DocumentBase doc)
    {
        this(doc, doc.nextRevisionId());
    }

    /**
     * Initializes a new instance of the EditableRangeStart class.
     *
     * @param doc           the document, to which a new node belongs.
     * @param id            as internal identificator of a node.
     */
    private EditableRangeStart(DocumentBase doc, int id)
    {
        super(doc);
        this.id = id;
    }

    /**
     * Initializes a new instance of the EditableRangeStart class.
     *
     * @param doc           the document, to which a new node belongs.
     * @param id            as internal identificator of a node.
     * @param ed            specifies the user name of the user that is allowed to edit the document protected range.
     * @param edGrp         specifies the user group of the user that is allowed to edit the document protected range.
     */
    EditableRangeStart(DocumentBase doc, int id, String ed, int edGrp)
    {
        this(doc, id, ed, edGrp, 0);
    }

    /**
     * Initializes a new instance of the EditableRangeStart class.
     *
     * @param doc           the document, to which a new node belongs.
     * @param id            as internal identificator of a node.
     * @param ed            specifies the user name of the user that is allowed to edit the document protected range.
     * @param edGrp         specifies the user group of the user that is allowed to edit the document protected range.
     * @param flags         used to mark table columns.
     */
    EditableRangeStart(DocumentBase doc, int id, String ed, int edGrp, int flags)
    {
        // Flags also carry the column range; see isColumn and the column accessors.
        super(doc);
        this.id = id;
        singleUser = ed;
        editorGroup = edGrp;
        this.flags = flags;
    }

    /**
     * Accepts a visitor.
     */
    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception
    {
        return visitorActionToBool(visitor.visitEditableRangeStart(this));
    }

    /**
     * Specifies the unique identifier of the EditableRangeStart object.
     */
    public final int getId()
    {
        return id;
    }

    /**
     * Specifies the unique identifier of the EditableRangeStart object.
     */
    public final void setId(int value)
    {
        id = value;
    }

    /**
     * Gets editable range associated with the node.
     */
    public final EditableRange getEditableRange()
    {
        // A new wrapper on each call, so each one repeats the end-node search. Keep one instance
        // to reuse its cached end.
        return new EditableRange(this);
    }

    /**
     * Returns the node type of an editable range start.
     */
    @Override
    public final int getNodeType()
    {
        return NodeType.EDITABLE_RANGE_START;
    }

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

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setIdInternal(int value)
    {
        id = value;
    }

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

    final int getFlags()
    {
        return flags;
    }

    final String getSingleUser()
    {
        return singleUser;
    }

    final void setSingleUser(String value)
    {
        singleUser = value;
    }

    final int getEditorGroup()
    {
        return editorGroup;
    }

    final void setEditorGroup(int value)
    {
        editorGroup = value;
    }

    /**
     * Bit 0x8000 marks a column range. Either column setter sets it, and nothing shown clears it.
     */
    final boolean isColumn()
    {
        if ((flags & 0x8000) == 0x8000)
            return true;
        else
            return false;
    }

    /**
     * The first column is held in the low 7 bits, range 0 to 127.
     */
    final int getFirstColumn()
    {
        return flags & 0x007f;
    }

    final void setFirstColumn(int column)
    {
        // The column is masked to 7 bits, so 130 is stored as 2. The column bit is set as a side
        // effect.
        flags = (flags & ~0x007f) | (column & 0x007f) | 0x8000;
    }

    final int getLastColumn()
    {
        // Bits 8 to 14 hold the last column plus one. For example, flags 0x8503 gives first column
        // 3 and last column 5 - 1 = 4. Zero there reads back as -1.
        return ((flags & 0x7f00) >> 8) - 1;
    }

    final void setLastColumn(int column)
    {
        // Stores column + 1 in 7 bits, so -1 to 126 round-trip. A value of 127 stores 0 and reads
        // back as -1.
        flags = (flags & ~0x7f00) | (((column + 1) & 0x7f) << 8) | 0x8000;
    }

    private int id;
    private String singleUser = "";
    private int editorGroup;
    private int displacedByCustomXml = 2;
    private int flags;
}

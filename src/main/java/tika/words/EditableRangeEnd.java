/*
 * Node marking the end of an editable range, tied to its start only through an integer id. The
 * matching start is looked up again through RangeIdFinder on every call rather than cached. accept
 * passes the int from visitEditableRangeEnd through visitorActionToBool.
 */
package tika.words;

public final class EditableRangeEnd
        extends Node
        implements IdentifiedNode3, DisplacementHolder
{
    EditableRangeEnd(DocumentBase doc)
    {
        super(doc);
    }
    
    /**
     * Used when the id is known up front; the other constructor leaves it at 0.
     */
    EditableRangeEnd(DocumentBase doc, int id)
    {
        super(doc);
        rangeId = id;
    }
    
    public final EditableRangeStart getEditableRangeStart()
            throws Exception
    {
        return RangeIdFinder.findStart(getDocument(), getId());
    }
    
    @Override
    public final boolean accept(DocumentVisitor visitor)
            throws Exception
    {
        return visitorActionToBool(visitor.visitEditableRangeEnd(this));
    }
    
    public final int getId()
    {
        return rangeId;
    }
    
    public final void setId(int value)
    {
        rangeId = value;
    }
    
    @Override
    public final int getNodeType()
    {
        return 12;
    }
    
    /**
     * Writes the same field as the deprecated public setter.
     */
    final void setDisplacedByCustomXmlInternal(int value)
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
        // Shares the field behind getId and setId.
        rangeId = value;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getParentIdInternal()
    {
        // Always -1, and the matching setter ignores its argument, so this never changes.
        return -1;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setParentIdInternal(int value) {}
    
    private int rangeId;
    /**
     * Starts at 2 unless one of the setters changes it.
     */
    private int displacedByCustomXml = 2;
}

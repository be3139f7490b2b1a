package tika.words;

/**
 Represents a header or footer in Microsoft Word document.
 */
public class HeaderFooter extends Story
{
    public HeaderFooter(DocumentBase doc, int headerFooterType)
    {
        // The header/footer type is stored as a story type, and getHeaderFooterType converts it
        // back, so these two conversions must stay inverse.
        super(doc, FieldTextHelper.toStoryType(headerFooterType));
    }

    /**
     Retrieves the actual type of this object.
     */
    @Override
    public int getNodeType()
    {
        return 4;
    }

    /**
     Retrieves the parent section of this header/footer.
     */
    public Section getParentSection() 
    {
        return (Section) getParentNode();
    }

    /**
     Retrieves the type of this header/footer. 
     */
    public int getHeaderFooterType() 
    {
        return FieldTextHelper.toHeaderFooterType(super.getStoryType());
    }

    /**
     Indicates whether this header/footer is a header or a footer.
     */
    public boolean isHeader() 
    {
        // Only the three header types return true. Footer types and any unknown value count as not
        // a header.
        switch (getHeaderFooterType())
        {
            case HeaderFooterType.HEADER_FIRST:
            case HeaderFooterType.HEADER_PRIMARY:
            case HeaderFooterType.HEADER_EVEN:
                return true;
            default:
                return false;
        }
    }

    /**
     Gets or sets a value indicating whether this header/footer is linked to the one in the previous section. 
     If the header or footer has child nodes it is not considered to be a linked one.
     */
    public boolean isLinkedToPrevious() 
    {
        // Linking is read from content alone, so an empty header/footer always reports as linked.
        if (!hasChildNodes())
        {
            return true;
        }

        return false;
    }

    /**
     Gets or sets a value indicating whether this header/footer is linked to the one in the previous section. 
     If the header or footer has child nodes it is not considered to be a linked one.
     */
    public void isLinkedToPrevious(boolean value) throws Exception {
        if (value)
        {
            // Linking discards all existing content.
            removeAllChildren();
        }
        else if (!hasChildNodes())
        {
            appendChild(new Paragraph(getDocument()));
        }
    }

    /**
     Accepts a visitor.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }

    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitHeaderFooterStart(this);
    }

    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitHeaderFooterEnd(this);
    }
}

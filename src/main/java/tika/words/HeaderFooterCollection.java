package tika.words;

import java.util.ArrayList;

/**
  Contains all headers and footers for a single {@link Section}.
 */
public class HeaderFooterCollection extends NodeCollection<HeaderFooter>
{
    /**
     Creates new empty collection. Used internally.
     */
    HeaderFooterCollection(CompositeNode parent)
    {
        // The 4 matches the value HeaderFooter.getNodeType returns.
        super(parent, 4, false);
    }

    /**
     Gets the {@link HeaderFooter} at the specified index.
     */
    @Override
    public HeaderFooter get(int index) 
    {
        return (HeaderFooter) super.get(index);
    }

    /**
     Retrieves header/footer of particular type.
     @param headerFooterType A {@link HeaderFooterType} value to search for.
     @return {@link HeaderFooter} instance or <c>null</c> if such header/footer is absent.
     */
    public HeaderFooter getByHeaderFooterType(int headerFooterType) 
    {
        // Linear scan that returns the first match. A later entry of the same type is never
        // returned.
        for (HeaderFooter headerFooter : this)
        {
            if (headerFooter.getHeaderFooterType() == headerFooterType)
            {
                return headerFooter;
            }
        }

        return null;
    }

    /**
     Links all headers and footers in the collection to the headers and footers in the previous section.
     @param linkToPrevious a value if {@link HeaderFooterCollection} is linked to previous or not
     */
    public void linkToPrevious(boolean linkToPrevious) throws Exception {
        // Each call creates its type if absent, so afterwards the collection holds all six types.
        linkToPrevious(HeaderFooterType.HEADER_PRIMARY, linkToPrevious);
        linkToPrevious(HeaderFooterType.HEADER_FIRST, linkToPrevious);
        linkToPrevious(HeaderFooterType.HEADER_EVEN, linkToPrevious);
        linkToPrevious(HeaderFooterType.FOOTER_PRIMARY, linkToPrevious);
        linkToPrevious(HeaderFooterType.FOOTER_FIRST, linkToPrevious);
        linkToPrevious(HeaderFooterType.FOOTER_EVEN, linkToPrevious);
    }

    /**
     Links the header or footer of the given type to the one in the previous section,
     creating it first if it is absent.
     */
    public void linkToPrevious(int headerFooterType, boolean linkToPrevious) throws Exception {
        HeaderFooter headerFooter = getByHeaderFooterType(headerFooterType);
		
        // A missing entry is created before linking. When linking it stays empty; when unlinking
        // it receives one empty paragraph.
        if (headerFooter == null)
        {
            headerFooter = new HeaderFooter(getContainer().getDocument(), headerFooterType);
            add(headerFooter);
        }

        headerFooter.isLinkedToPrevious(linkToPrevious);
    }


    /**
     Copies all headers and footers from the collection to a new array.
     */
    @Override
    public HeaderFooter[] toArray()
    {
        ArrayList<HeaderFooter> items = toList();

        // The zero-length array only supplies the element type; toArray allocates one of the right
        // size.
        return items.toArray(new HeaderFooter[0]);	
    }
}

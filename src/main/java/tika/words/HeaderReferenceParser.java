/*
 * Reads one header or footer reference. It collects the type and id attributes, builds a
 * HeaderFooter of the derived type and reads its story with the behind-text flag set. It then
 * attaches the result to the section owning the body being read.
 */
package tika.words;

import tika.words.internal.CompatUtil;
import tika.words.internal.KeywordTable;

/**
 * Reads a &lt;w:headerReference&gt; or &lt;w:footerReference&gt; element.
 */
final class HeaderReferenceParser
{
    static void readHeaderReference(OoxmlReader reader) throws Exception
    {
        DocumentReaderBase r = (DocumentReaderBase)reader;
        
        String headerFooterType = null;
        String relId = null;
        String localName = r.getElementReader().getLocalName();		// "headerReference" or "footerReference".
        // The element name alone decides between header and footer.
        boolean isHeaderReference = "headerReference".equals(localName);
        
        while (r.getElementReader().moveToNextAttribute())
        {
        	String name = r.getElementReader().getLocalName();
        	switch (nameTable.lookup(name))
            {   
            case 0: // type
                headerFooterType = r.getElementReader().getValue();
                break;
            case 1: // id
                relId = r.getElementReader().getValue();
                break;
            }
        }

        // Either attribute may still be null if absent; toType derives the kind from the type
        // string and the header flag.
        int type = HeaderFooterTypes.toType(headerFooterType, isHeaderReference);
       
        HeaderFooter headerFooter = new HeaderFooter(r.getDocument(), type);
        
        // The relationship id is set before readStory, and behind-text is on only while the story
        // is read.
        r.setRelationshipId(relId);
        r.setBehindText(true);
        
        ServiceLocator.getTableReader();
        r.readStory(headerFooter);
        
        // A header or footer read from a reference is marked as not linked to the previous
        // section.
        headerFooter.isLinkedToPrevious(false);

        r.setBehindText(false);
        // popReader comes after the flag reset and closes the part reader used for the story.
        r.popReader();
            
        // When the current node is a paragraph, its parent story is used as the body; otherwise
        // the current node itself is taken as the body.
        Paragraph p = CompatUtil.cast(r.getCurrentNode(), Paragraph.class);
        Body lastBody = p != null ? (Body)p.getParentStory() : ((Body)r.getCurrentNode());

        r.addHeaderFooter(lastBody.getParentSection(), headerFooter);
    	
    }

    private static final KeywordTable nameTable = new KeywordTable(
        "type",
        "id"
    );
}

/*
 * Reads a w:headerReference or w:footerReference element, loads the related part's content into a
 * new HeaderFooter node and attaches it to the section that holds the current position.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/// <summary>
///   Causes a header or footer to be added to the current section of the document being read.
/// </summary>
final class HeaderFooterReference
{
    static void parse(XmlDocumentReaderBase r) throws Exception
    {
        AbstractDocumentReader reader = (AbstractDocumentReader)r;
        XmlReader elementReader = reader.getNodeBuilder();

        // Any element name other than headerReference is treated as a footer reference.
        boolean isHeader = "headerReference".equals(elementReader.getLocalName());
        String type = null;
        String relId = null;

        while (elementReader.moveToNextAttribute()) {
            switch (attributeNames.indexOf(elementReader.getLocalName())) {
                case 0:
                    type = elementReader.getValue();
                    break;

                case 1:
                    relId = elementReader.getValue();
                    break;
            }
        }

        int headerFooterType = HeaderFooterTypeUtils.parseType(type, isHeader);
        HeaderFooter headerFooter = new HeaderFooter(reader.getDocument(), headerFooterType);

        // pushReader switches reading to the part named by the relationship id. popReader below
        // returns to the calling part after shape mode is turned off.
        reader.pushReader(relId);
        reader.setShapeMode(true);

        BodyReader bodyReader = DocumentReaderFactory.getParagraphSink();
        reader.runWithComposite(headerFooter);

        headerFooter.isLinkedToPrevious(false);
        reader.setShapeMode(false);

        reader.popReader();

        // Inside a paragraph, the body is the paragraph's parent story; otherwise the current
        // composite itself must be a Body, or the cast throws.
        Paragraph para = NodeUtils.findAncestor(reader.getCurrentComposite(), Paragraph.class);
        Body body = (para != null)? (Body)para.getParentStory(): (Body)reader.getCurrentComposite();
        reader.copyHeaderFooter(body.getParentSection(), headerFooter);
    }

    /// <summary>
    /// Attributes of the header and footer reference elements.
    /// </summary>
    private static final KeywordTable attributeNames = new KeywordTable(
            /*00*/"type",
            /*01*/"id"
    );
}

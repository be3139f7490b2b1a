/*
 * Loads small .docx bodies, each holding one structured document tag, and checks what the parser
 * keeps: the data binding path of a repeating section, and the selected item of a drop-down list
 * after an earlier item is removed.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** Structured document tags read from a .docx. */
class SdtParserTest {
    @Test
    void aRepeatingSectionKeepsItsXPathWithoutTheLastIndexer() throws Exception {
        // A repeating section bound to the first item of /r/item, as Word writes it.
        Document doc = new Document(new ByteArrayInputStream(DocxContentReaderTest.docx(
                "<w:sdt xmlns:w15=\"http://schemas.microsoft.com/office/word/2012/wordml\"><w:sdtPr>"
                + "<w:dataBinding w:xpath=\"/r/item[1]\" w:storeItemID=\"{11111111-2222-3333-4444-555555555555}\"/>"
                + "<w15:repeatingSection/></w:sdtPr><w:sdtContent><w:p><w:r><w:t>a</w:t></w:r></w:p></w:sdtContent></w:sdt>")));

        // Takes the first structured document tag found anywhere in the document, searching
        // deeply.
        StructuredDocumentTag tag = (StructuredDocumentTag) doc.getChild(NodeType.STRUCTURED_DOCUMENT_TAG, 0, true);
        // The stored path is /r/item[1]; for a repeating section the final [1] is dropped and the
        // rest is kept.
        assertEquals("/r/item", tag.getXmlMapping().getXPath());
    }

    @Test
    void removingAnItemBeforeTheSelectedOneKeepsTheSelection() throws Exception {
        // lastValue b marks the item B as selected before any change.
        Document doc = new Document(new ByteArrayInputStream(DocxContentReaderTest.docx(
                "<w:sdt><w:sdtPr><w:dropDownList w:lastValue=\"b\"><w:listItem w:displayText=\"A\" w:value=\"a\"/>"
                + "<w:listItem w:displayText=\"B\" w:value=\"b\"/></w:dropDownList></w:sdtPr>"
                + "<w:sdtContent><w:p><w:r><w:t>B</w:t></w:r></w:p></w:sdtContent></w:sdt>")));

        SdtListItemCollection items = ((StructuredDocumentTag) doc.getChild(NodeType.STRUCTURED_DOCUMENT_TAG, 0, true)).getListItems();
        // Removing A moves B from index 1 to index 0, so a selection kept as a position would
        // point past the one-item list; the check asks for the value b.
        items.removeAt(0);
        assertEquals("b", items.getSelectedValue().getValue());
    }
}

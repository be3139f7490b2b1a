/*
 * Writes a link tag into a document, builds a report over an empty object, and checks that the
 * first field is a hyperlink whose address and result come from the tag's two quoted arguments.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Hyperlinks written by the link tag of a report. */
class NodeContentWriterTest {
    @Test
    void linksToTheAddressAndShowsTheCaption() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).write("<<link [\"Click\"] [\"http://x.com\"]>>");

        // A bare object is enough as data because the tag holds only literal strings.
        new ReportingEngine().buildReport(doc, new Object());

        FieldHyperlink link = (FieldHyperlink) doc.getRange().getFields().get(0);
        assertEquals("http://x.com", link.getAddress());
        assertEquals("Click", link.getResult());
    }
}

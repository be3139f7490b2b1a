/*
 * Loads a document whose bookmark starts in body text and ends inside a text-box shape, saves it,
 * and counts the markers in the saved document part. Exactly one start and one end are expected,
 * so the save must neither drop the bookmark nor write its markers twice.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

/** Bookmarks checked on save when a marker lies inside a DrawingML shape. */
class BookmarkTrackerTest {
    @Test
    void keepsABookmarkThatEndsInsideATextBox() throws Exception {
        String body = "<w:p><w:bookmarkStart w:id=\"1\" w:name=\"b\"/><w:r><w:t>before</w:t></w:r>"
                + "<w:r><w:drawing><wp:inline><wp:extent cx=\"1270000\" cy=\"635000\"/><wp:docPr id=\"1\" name=\"Text Box 1\"/>"
                + "<a:graphic><a:graphicData uri=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\">"
                + "<wps:wsp><wps:cNvSpPr txBox=\"1\"/><wps:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"1270000\" cy=\"635000\"/></a:xfrm>"
                + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></wps:spPr><wps:txbx><w:txbxContent>"
                + "<w:p><w:r><w:t>inside</w:t></w:r><w:bookmarkEnd w:id=\"1\"/></w:p>"
                + "</w:txbxContent></wps:txbx><wps:bodyPr/></wps:wsp></a:graphicData></a:graphic></wp:inline></w:drawing></w:r></w:p>";
        // DocxContentReaderTest.docx takes the body XML and returns bytes that Document loads as a
        // document.
        Document doc = new Document(new ByteArrayInputStream(DocxContentReaderTest.docx(body)));

        String xml = DocxContentReaderTest.savedPart(doc, "word/document.xml");
        // split with limit -1 keeps trailing empty strings, so the piece count minus one equals
        // the number of occurrences, even one at the very end.
        assertEquals(1, xml.split("<w:bookmarkStart", -1).length - 1);
        assertEquals(1, xml.split("<w:bookmarkEnd", -1).length - 1);
    }
}

/*
 * Saves small documents to .docx and searches the XML of the main document part for markup the
 * exporter must write: a footnote's custom mark inside a tracked insertion, the frame target of a
 * hyperlink field that opens a new window, and a path setting kept from a loaded VML shape.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The main document part written to a .docx. */
class OoxmlExportVisitorTest {
    @Test
    void writesTheCustomMarkOfAFootnoteInATrackedInsertionAsText() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.write("text");
        doc.startTrackRevisions("A");
        // Tracking starts after the body text, so only the footnote and its custom mark fall
        // inside the insertion.
        builder.insertFootnote(FootnoteType.FOOTNOTE, "note", "*");

        String part = DocxContentReaderTest.savedPart(doc, "word/document.xml");
        // Cut at the first insertion so the mark is looked for only in tracked content; the whole
        // part is also the failure message.
        part = part.substring(part.indexOf("<w:ins "));
        assertTrue(part.contains("<w:t xml:space=\"preserve\">*</w:t>"), part);
    }

    @Test
    void writesANewWindowHyperlinkFieldWithTheBlankTarget() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.write("see ");
        // The \n switch of the field code is what must come out as the blank target frame.
        builder.insertField("HYPERLINK \"http://example.com\" \\n", "link");

        String part = DocxContentReaderTest.savedPart(doc, "word/document.xml");
        assertTrue(part.contains("w:tgtFrame=\"_blank\""), part);
    }

    @Test
    void keepsTheLimoOfAVmlPathThatHasNoOtherSetting() throws Exception {
        // The path element holds only limo, so it has to be written even with no other path
        // setting beside it.
        Document doc = new Document(new java.io.ByteArrayInputStream(DocxContentReaderTest.docx("<w:p><w:r><w:pict>"
                + "<v:rect xmlns:v=\"urn:schemas-microsoft-com:vml\" style=\"width:50pt;height:50pt\">"
                + "<v:path limo=\"10800,5400\"/></v:rect></w:pict></w:r></w:p>")));

        String part = DocxContentReaderTest.savedPart(doc, "word/document.xml");
        assertTrue(part.contains("limo=\"10800,5400\""), part);
    }
}

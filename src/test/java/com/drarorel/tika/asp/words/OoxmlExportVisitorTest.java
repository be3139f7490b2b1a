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
        builder.insertFootnote(FootnoteType.FOOTNOTE, "note", "*");

        String part = DocxContentReaderTest.savedPart(doc, "word/document.xml");
        part = part.substring(part.indexOf("<w:ins "));
        assertTrue(part.contains("<w:t xml:space=\"preserve\">*</w:t>"), part);
    }
}

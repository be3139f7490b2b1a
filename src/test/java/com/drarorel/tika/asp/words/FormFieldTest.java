package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Legacy form fields as a document builder inserts them and a .docx keeps them. */
class FormFieldTest {
    @Test
    void savesTheExactSizeOfACheckBox() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertCheckBox("agree", false, 12);
        String xml = DocxContentReaderTest.savedPart(doc, "word/document.xml");
        String box = xml.substring(xml.indexOf("<w:checkBox>"), xml.indexOf("</w:checkBox>"));
        // 12 points are stored as 24 half-points.
        assertTrue(box.startsWith("<w:checkBox><w:size w:val=\"24\" />"), box);
    }
}

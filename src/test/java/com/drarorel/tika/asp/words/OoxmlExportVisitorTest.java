package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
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

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOCX);
        String part = "";
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals("word/document.xml"))
                    part = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
        part = part.substring(part.indexOf("<w:ins "));
        assertTrue(part.contains("<w:t xml:space=\"preserve\">*</w:t>"), part);
    }
}

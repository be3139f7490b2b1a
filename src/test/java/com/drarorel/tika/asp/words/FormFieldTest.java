package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;

/** Legacy form fields as a document builder inserts them and a .docx keeps them. */
class FormFieldTest {
    @Test
    void savesTheExactSizeOfACheckBox() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertCheckBox("agree", false, 12);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOCX);
        String xml = null;
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        for (ZipEntry e; (e = zip.getNextEntry()) != null;)
            if (e.getName().equals("word/document.xml"))
                xml = new String(zip.readAllBytes(), "UTF-8");
        String box = xml.substring(xml.indexOf("<w:checkBox>"), xml.indexOf("</w:checkBox>"));
        // 12 points are stored as 24 half-points.
        assertTrue(box.startsWith("<w:checkBox><w:size w:val=\"24\" />"), box);
    }
}

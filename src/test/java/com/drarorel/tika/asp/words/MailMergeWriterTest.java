/*
 * Saves a form-letter document with a text-file data type to DOCX in memory and inspects
 * word/settings.xml inside the package.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/** The w:mailMerge settings of a .docx. */
class MailMergeWriterTest {
    @Test
    void writesNoOdsoSourceWhenTheOdsoHasNone() throws Exception {
        Document doc = new Document();
        // No data source is set on the settings, so the ODSO part has nothing to write as its
        // source.
        doc.getMailMergeSettings().setMainDocumentType(MailMergeMainDocumentType.FORM_LETTERS);
        doc.getMailMergeSettings().setDataType(MailMergeDataType.TEXT_FILE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOCX);

        // If the settings entry were missing, settings would stay empty and the first assertion
        // would fail.
        String settings = "";
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().equals("word/settings.xml"))
                settings = new String(zip.readAllBytes(), "UTF-8");
        }
        assertTrue(settings.contains("<w:odso>"), settings);
        // The open "<w:src" prefix matches the element with any attributes or in self-closing
        // form. The settings XML is the failure message so that it appears in the report.
        assertFalse(settings.contains("<w:src"), settings);
    }
}

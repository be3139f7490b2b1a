/*
 * Saves a new document as DOCX after removing attribute 380 from its default run attributes. It
 * then reloads the document with a default editing language set in the load options and checks
 * that the default font's locale takes that value.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** The default editing language of the load options fills the document's missing language. */
class LanguagePreferencesTest {
    @Test
    void aLatinDefaultEditingLanguageBecomesTheDocumentLanguage() throws Exception {
        Document source = new Document();
        source.getStyles().getDefaultRunAttributes().remove(380);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.save(out, SaveFormat.DOCX);

        LoadOptions options = new LoadOptions();
        // The same value, 1031, must come back from the default font's locale id.
        options.getLanguagePreferences().setDefaultEditingLanguage(1031);
        Document doc = new Document(new ByteArrayInputStream(out.toByteArray()), options);

        assertEquals(1031, doc.getStyles().getDefaultFont().getLocaleId());
    }
}

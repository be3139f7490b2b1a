/*
 * Writes one paragraph's properties through ParagraphPropertiesWriter into an in-memory
 * content.xml part and checks the OpenDocument left margin.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** OpenDocument paragraph properties. */
class ParagraphPropertiesWriterTest {
    @Test
    void writesTheLeftIndentAsTheLeftMargin() throws Exception {
        Document doc = new Document();
        Paragraph para = doc.getFirstSection().getBody().getFirstParagraph();
        // A left indent of 36 points is half an inch, so 36 / 72 × 2.54 = 1.27 cm, which is the
        // value the assertion expects.
        para.getParagraphFormat().setLeftIndent(36);
        OdtWriter odt = new OdtWriter();
        ZipPackagePart part = new ZipPackagePart("content.xml");
        OdfXmlWriter xml = new OdfXmlWriter(part, false);
        set(odt, "saveContext", new DocumentShapeState(doc, null, null, SaveOptions.createSaveOptions(SaveFormat.ODT)));
        set(odt, "xmlWriter", xml);
        odt.setCurrentSection(doc.getFirstSection());

        new ParagraphPropertiesWriter(odt).writeParagraph(para, para.getParagraphProperties(), false);
        // Flushing moves the writer's output into the part's stream before its bytes are read.
        xml.flush();

        String text = new String(part.getStream().toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text.contains("fo:margin-left=\"1.27cm\""), text);
    }

    /**
     * Reflection writes private fields declared on OdtWriter itself.
     */
    private static void set(OdtWriter odt, String name, Object value) throws Exception {
        Field field = OdtWriter.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(odt, value);
    }
}

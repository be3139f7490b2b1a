/*
 * Saves a document with one inline rectangle that holds a paragraph of text as RTF. It checks that
 * the shape's group is still open when its result group starts.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** Shapes written to RTF. */
class ShapeWriterTest {
    @Test
    void writesTheResultOfAnInlineShapeWithTextInsideItsShapeGroup() throws Exception {
        Document doc = new Document();
        Shape shape = new DocumentBuilder(doc).insertShape(ShapeType.RECTANGLE, 100, 50);
        shape.appendChild(new Paragraph(doc));
        shape.getFirstParagraph().appendChild(new Run(doc, "inside"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.RTF);
        String rtf = out.toString("ISO-8859-1");

        int shp = rtf.indexOf("{\\shp{");
        int result = rtf.indexOf("{\\shprslt", shp);
        assertTrue(shp >= 0 && result > shp, rtf);
        // Counts brace depth from the opening brace of {\shp{ up to {\shprslt. If the depth
        // reaches zero, the shp group closed early and the result would sit outside it.
        int depth = 0;
        for (int i = shp; i < result; i++) {
            if (rtf.charAt(i) == '{')
                depth++;
            else if (rtf.charAt(i) == '}')
                depth--;
            assertTrue(depth > 0, "shape group closed before its result: " + rtf);
        }
    }
}

/*
 * Saves a floating shape placed behind the text to DOC, loads the bytes back, and checks that the
 * first shape read is still behind the text.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** The anchor record of a floating shape in a Word 97 document. */
class ShapePositionTest {
    @Test
    void keepsBehindTextThroughADocRoundTrip() throws Exception {
        // A floating rectangle placed behind the text, saved as DOC and loaded again.
        Document doc = new Document();
        Shape shape = new DocumentBuilder(doc).insertShape(1, 100, 50);
        shape.setWrapType(3);
        shape.setBehindText(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOC);

        Document back = new Document(new ByteArrayInputStream(out.toByteArray()));
        // Shapes are searched deeply, since the shape sits inside a paragraph and not directly
        // under the document.
        assertTrue(((Shape) back.getChildNodes(NodeType.SHAPE, true).get(0)).getBehindText());
    }
}

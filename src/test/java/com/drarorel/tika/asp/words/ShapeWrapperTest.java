/*
 * Inserts a 4 by 4 image and sets a different crop fraction on each side. It checks that each
 * getter returns its own value both before and after a DOCX save and reload. Because every side
 * has a distinct value, a getter or writer that swaps two sides fails.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** The picture properties of a DrawingML shape. */
class ShapeWrapperTest {
    @Test
    void eachCropSideReadsBackWhatWasSetAndSurvivesADocxRoundTrip() throws Exception {
        Document doc = new Document();
        ImageData image = new DocumentBuilder(doc).insertImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)).getImageData();
        image.setCropTop(0.1);
        image.setCropBottom(0.2);
        image.setCropLeft(0.3);
        image.setCropRight(0.4);
        assertCrop(image);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOCX);
        Document loaded = new Document(new ByteArrayInputStream(out.toByteArray()));
        assertCrop(((Shape) loaded.getChild(NodeType.SHAPE, 0, true)).getImageData());
    }

    /**
     * The 1e-6 tolerance lets each value come back with small rounding instead of requiring exact
     * binary equality.
     */
    private static void assertCrop(ImageData image) {
        assertEquals(0.1, image.getCropTop(), 1e-6);
        assertEquals(0.2, image.getCropBottom(), 1e-6);
        assertEquals(0.3, image.getCropLeft(), 1e-6);
        assertEquals(0.4, image.getCropRight(), 1e-6);
    }
}

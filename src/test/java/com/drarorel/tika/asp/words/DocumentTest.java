package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A document that is cloned and then edited. */
class DocumentTest {
    @Test
    void aWatermarkSetOnACloneStaysOffTheOriginal() throws Exception {
        Document doc = new Document();
        doc.getWatermark();
        Document copy = doc.deepClone();
        copy.getWatermark().setText("DRAFT");
        assertEquals(0, doc.getChildNodes(NodeType.SHAPE, true).getCount());
        assertTrue(copy.getChildNodes(NodeType.SHAPE, true).getCount() > 0);
    }
}

/*
 * Saves a document with one smart tag to DOC, loads it back from the bytes, and checks that the
 * element name and URI of the first smart tag found have survived. The tag wraps a single run
 * inside the existing first paragraph of the body.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** Smart tag types written to and read back from a Word 97 file. */
class UriEntryTest {
    @Test
    void aSmartTagKeepsItsElementAndUriThroughADocSaveAndLoad() throws Exception {
        // One paragraph holding a "date" smart tag around a run.
        Document doc = new Document();
        SmartTag tag = new SmartTag(doc);
        tag.setElement("date");
        tag.setUri("urn:schemas-microsoft-com:office:smarttags");
        tag.appendChild(new Run(doc, "May 29, 2019"));
        // The tag is appended to the existing first paragraph, so it is written as inline content
        // around its run.
        doc.getFirstSection().getBody().getFirstParagraph().appendChild(tag);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOC);

        // Searched deeply because the tag sits inside a paragraph.
        SmartTag back = (SmartTag) new Document(new ByteArrayInputStream(out.toByteArray()))
            .getChildNodes(NodeType.SMART_TAG, true).get(0);
        assertEquals("date", back.getElement());
        assertEquals("urn:schemas-microsoft-com:office:smarttags", back.getUri());
    }
}

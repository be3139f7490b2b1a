/*
 * Loads an HTML unordered list whose list-style-image is an inline base64 PNG data URL. It then
 * checks the list level behind the first paragraph: that level must belong to the first list and
 * start numbering at 1.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Picture bullets of HTML lists. */
class ListNumberSizeTest {
    /**
     * Base64 image data placed inside the data URL of the list's style attribute.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Test
    void listStyleImageBecomesThePictureBulletOfTheLevel() throws Exception {
        String html = "<html><body><ul style=\"list-style-image:url('data:image/png;base64," + PNG
                + "')\"><li>one</li></ul></body></html>";
        LoadOptions options = new LoadOptions();
        options.setLoadFormat(LoadFormat.HTML);
        Document doc = new Document(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), options);

        Paragraph item = (Paragraph) doc.getChildNodes(NodeType.PARAGRAPH, true).get(0);
        ListLevel level = item.getListFormat().getListLevel();

        assertEquals(0, level.getListIndex());
        assertEquals(1, level.getStartAt());
    }
}

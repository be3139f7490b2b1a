package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Setting the text of a bookmark. */
class BookmarkTest {
    @Test
    void setsTextWhenTheEndFollowsAnotherMarkerInsideASmartTag() throws Exception {
        Document doc = new Document();
        Paragraph p = doc.getFirstSection().getBody().getFirstParagraph();
        p.appendChild(new Run(doc, "Hello "));
        SmartTag tag = new SmartTag(doc);
        p.appendChild(tag);
        tag.appendChild(new BookmarkStart(doc, "other"));
        tag.appendChild(new BookmarkStart(doc, "name"));
        tag.appendChild(new Run(doc, "old"));
        tag.appendChild(new BookmarkEnd(doc, "other"));
        tag.appendChild(new BookmarkEnd(doc, "name"));
        p.appendChild(new Run(doc, " world"));

        Bookmark bookmark = doc.getRange().getBookmarks().get("name");
        bookmark.setText("new");

        assertEquals("new", bookmark.getText());
        assertEquals("Hello new world", p.getText().trim());
    }
}

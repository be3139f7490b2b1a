/*
 * Builds small documents by hand and checks Bookmark.setText in two layouts. In the first, the
 * bookmark starts and ends inside a smart tag, with another bookmark's markers between them. In
 * the second, a column bookmark sits in a table cell whose later paragraph holds more bookmark
 * starts. Each test checks the bookmark's new text as well as the surrounding text or markers.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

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
        // The other bookmark ends between the run and this bookmark's end, so the end of "name"
        // follows another marker.
        tag.appendChild(new BookmarkEnd(doc, "other"));
        tag.appendChild(new BookmarkEnd(doc, "name"));
        p.appendChild(new Run(doc, " world"));

        Bookmark bookmark = doc.getRange().getBookmarks().get("name");
        bookmark.setText("new");

        assertEquals("new", bookmark.getText());
        // The text on both sides of the tag must be untouched. trim removes surrounding whitespace
        // and control characters before the comparison.
        assertEquals("Hello new world", p.getText().trim());
    }

    @Test
    void keepsEveryBookmarkOfTheLaterCellParagraphsWhenSettingColumnText() throws Exception {
        Document doc = new Document();
        Table table = new Table(doc);
        Row row = new Row(doc);
        Cell cell = new Cell(doc);
        doc.getFirstSection().getBody().appendChild(table);
        table.appendChild(row);
        row.appendChild(cell);
        Paragraph first = new Paragraph(doc);
        BookmarkStart column = new BookmarkStart(doc, "column");
        // setFirstColumn makes this a column bookmark, the case the test name refers to.
        column.setFirstColumn(0);
        first.appendChild(column);
        first.appendChild(new Run(doc, "old"));
        first.appendChild(new BookmarkEnd(doc, "column"));
        Paragraph second = new Paragraph(doc);
        second.appendChild(new BookmarkStart(doc, "a"));
        // The starts of a and b have no ends; the assertions below require setText to keep them.
        second.appendChild(new BookmarkStart(doc, "b"));
        second.appendChild(new Run(doc, "more"));
        cell.appendChild(first);
        cell.appendChild(second);

        new Bookmark(column).setText("new");

        ArrayList<String> names = new ArrayList<>();
        for (Object node : cell.getChildNodes(NodeType.BOOKMARK_START, true))
            names.add(((BookmarkStart) node).getName());
        // All three starts must survive in document order after the cell's text is replaced.
        assertEquals("[column, a, b]", names.toString());
        assertEquals("new", cell.getText().trim());
    }
}

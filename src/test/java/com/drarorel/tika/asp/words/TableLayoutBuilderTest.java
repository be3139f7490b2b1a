/*
 * Inserts HTML where a div is displayed as a table cell and compares the left indent of its first
 * paragraph with and without a left border.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Horizontal spacing of HTML elements laid out as table cells. */
class TableLayoutBuilderTest {
    @Test
    void indentsTableCellTextByTheLeftBorderWidth() throws Exception {
        // A div shown as a table cell, once with a 20pt solid left border and once without.
        assertEquals(20.0, leftIndent("border-left:20pt solid black; padding-left:5pt") - leftIndent("padding-left:5pt"));
    }

    /**
     * Each call builds a fresh document; both styles carry 5pt padding, so the difference of the
     * two indents leaves only the 20pt border.
     */
    private static double leftIndent(String style) throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertHtml("<div style='display:table-cell; " + style + "'><p>text</p></div>");
        return doc.getFirstSection().getBody().getFirstParagraph().getParagraphFormat().getLeftIndent();
    }
}

package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Building tables from inserted HTML. */
class HtmlTableModelTest {
    @Test
    void aRowspanCellPushedPastTheWidestRowStillMergesDown() throws Exception {
        // A spans all three rows, so D (rowspan 2) moves to the third column and covers it in the
        // last row, where F moves to the fourth.
        Document doc = new Document();
        new DocumentBuilder(doc).insertHtml("<table><tr><td rowspan=3>A</td><td>B</td></tr>"
                + "<tr><td>C</td><td rowspan=2>D</td></tr><tr><td>E</td><td>F</td></tr></table>");
        Row last = doc.getFirstSection().getBody().getTables().get(0).getLastRow();

        assertEquals(2, last.getCells().get(2).getCellFormat().getVerticalMerge());
        assertEquals("F", last.getCells().get(3).getText().trim());
    }
}

/*
 * Builds a one-row table of two cells at 50% in a table of 50% with auto fit off, has the layout
 * worked out, and checks the width of the first cell.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Column widths worked out from the preferred widths of a table and its cells. */
class TableGridCalculatorTest {
    @Test
    void aHalfWidthTableTakesHalfThePage() throws Exception {
        // Two cells of 50% in a fixed table of 50%: a quarter of the 432pt text width each.
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        Table table = builder.startTable();
        builder.getCellFormat().setPreferredWidth(PreferredWidth.fromPercent(50));
        builder.insertCell();
        builder.insertCell();
        builder.endRow();
        builder.endTable();
        table.setAllowAutoFit(false);
        table.setPreferredWidth(PreferredWidth.fromPercent(50));
        // Widths are worked out here: the table takes 50% of 432, which is 216 pt, and each 50%
        // cell half of that, 108 pt.
        doc.updateTableLayout();

        assertEquals(108.0, table.getFirstRow().getFirstCell().getCellFormat().getWidth());
    }
}

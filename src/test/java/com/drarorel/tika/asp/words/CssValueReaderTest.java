package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Numbers in the attributes of inserted HTML. */
class CssValueReaderTest {
    @Test
    void aTableWithZeroCellSpacingAndPaddingGetsNone() throws Exception {
        // The usual layout table of HTML: cellspacing and cellpadding both 0.
        Document doc = new Document();
        new DocumentBuilder(doc).insertHtml("<table cellspacing='0' cellpadding='0'><tr><td>x</td></tr></table>");

        Table table = (Table) doc.getChildNodes(NodeType.TABLE, true).get(0);
        assertEquals(0.0, table.getCellSpacing());
        assertEquals(0.0, table.getFirstRow().getFirstCell().getCellFormat().getLeftPadding());
    }
}

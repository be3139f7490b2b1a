package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Converting inserted HTML into document nodes. */
class HtmlFlowConverterTest {
    @Test
    void aTableWithoutRowsLeavesLaterCellTagsOutsideATable() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertHtml("<table></table><p>a<td>x</td>b</p>");

        assertEquals("axb", doc.getFirstSection().getBody().getFirstParagraph().getText().trim());
    }
}

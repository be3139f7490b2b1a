/*
 * Builds a one-cell table whose style gives rows a height of 600 with rule 1, then sets only the
 * height on the first row and checks that the row takes the new height while the rule still comes
 * from the style.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Row formatting set directly on a row. */
class RowFormatTest {
    @Test
    void settingTheHeightKeepsTheRuleOfTheTableStyle() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        Table table = builder.startTable();
        builder.insertCell();
        builder.endRow();
        builder.endTable();
        TableStyle style = (TableStyle) doc.getStyles().add(StyleType.TABLE, "T");
        style.getRowProperties().setHeight(600);
        style.getRowProperties().setHeightRule(1); // exactly
        table.setStyle(style);

        RowFormat format = table.getFirstRow().getRowFormat();
        // Only the height is set directly; the rule is left for the table style to supply.
        format.setHeight(20);

        assertEquals(20.0, format.getHeight());
        assertEquals(1, format.getHeightRule());
    }
}

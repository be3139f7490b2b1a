package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

/** The conditional styles of a table style (first row, banding, ...). */
class ConditionalStyleTest {
    @Test
    void aCopyIsFormattedApartFromItsOriginal() throws Exception {
        TableStyle style = (TableStyle) new Document().getStyles().add(StyleType.TABLE, "T");
        ConditionalStyle firstRow = style.getConditionalStyles().getFirstRow();
        firstRow.getFont().setBold(true);
        ConditionalStyle copy = firstRow.deepCopy();
        copy.getFont().setItalic(true);
        assertTrue(copy.getFont().getBold());
        assertTrue(copy.getFont().getItalic());
        assertFalse(firstRow.getFont().getItalic());
    }

    @Test
    void aDocWithAThemeFontInAConditionalStyleSavesAgain() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.startTable();
        builder.insertCell();
        builder.endRow();
        builder.endTable();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOC);
        Document back = new Document(new ByteArrayInputStream(out.toByteArray()));
        TableStyle style = (TableStyle) back.getStyles().add(StyleType.TABLE, "T");
        style.getConditionalStyles().getFirstRow().setRunAttr(230, FontRef.ofThemeFont(131076)); // minorHAnsi
        ((Table) back.getChild(NodeType.TABLE, 0, true)).setStyle(style);

        assertDoesNotThrow(() -> back.save(new ByteArrayOutputStream(), SaveFormat.DOC));
    }

    @Test
    void aNestedTableKeepsTheRowBandsOfTheOuterOne() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        Table table = builder.startTable();
        for (int i = 0; i < 4; i++) {
            builder.insertCell();
            builder.endRow();
        }
        builder.endTable();
        Table inner = builder.startTable();
        builder.insertCell();
        builder.endRow();
        builder.endTable();
        Cell cell = table.getRows().get(2).getFirstCell();
        cell.insertBefore(inner, cell.getFirstParagraph());
        TableStyle style = (TableStyle) doc.getStyles().add(StyleType.TABLE, "T");
        style.getTableProperties().set(4500, 1); // row band size
        style.getConditionalStyles().getFirstRow().getFont().setBold(true);
        style.getConditionalStyles().getEvenRowBanding().getShading().setBackgroundPatternColor(Color.BLUE);
        table.setStyle(style);
        table.setStyleOptions(TableStyleOptions.FIRST_ROW | TableStyleOptions.ROW_BANDS);
        table.getRows().get(1).getRowFormat().setHeadingFormat(true);

        // Header rows 0 and 1, so row 3 is the second body row: an even band.
        doc.expandTableStylesToDirectFormatting();
        assertEquals(Color.BLUE, table.getRows().get(3).getFirstCell().getCellFormat().getShading().getBackgroundPatternColor());
    }
}

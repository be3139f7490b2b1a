package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}

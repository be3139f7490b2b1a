package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}

package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The DDE field's code: its flag switches take no argument of their own. */
class FieldDdeTest {
    @Test
    void aFlagSwitchLeavesTheNextWordAsAnArgument() throws Exception {
        FieldDde dde = (FieldDde) new DocumentBuilder(new Document()).insertField("DDE \\a Excel book.xls R1C1");
        assertTrue(dde.getAutoUpdate());
        assertEquals("Excel", dde.getProgId());
        assertEquals("book.xls", dde.getSourceFullName());
        assertEquals("R1C1", dde.getSourceItem());
    }
}

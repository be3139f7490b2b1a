package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.drarorel.tika.asp.words.net.System.Data.DataColumn;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

/** The columns of a data table, as mail merge reads them. */
class DataColumnCollectionTest {
    @Test
    void removingAColumnRenumbersTheColumnsAfterIt() throws Exception {
        DataTable table = new DataTable("People");
        table.getColumns().add("Id", Integer.class);
        table.getColumns().add("First", String.class);
        DataColumn last = table.getColumns().add("Last", String.class);
        table.getColumns().remove("Id");

        assertEquals(1, last.getOrdinal());
        DataRow row = table.newRow();
        row.set(last.getOrdinal(), "Smith");
        table.getRows().add(row);
        assertEquals("Smith", row.get("Last"));
    }
}

package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;

final class DataRowAccessor extends RowAccessorBase {
    @Override
    public final boolean supports(Class rowClass) {
        // Matches the RelatedRows class exactly; no other row class is handled by this accessor.
        return (rowClass == RelatedRows.class);
    }

    @Override
    protected final DataRow getRow(Object root) {
        return ((RelatedRows)root).getSingleRow();
    }

    @Override
    protected final Object getValue(Object root) {
        return ((RelatedRows)root).getTargetTable();
    }

    private DataRowAccessor() {}

    /**
     * The one shared instance; the constructor is private.
     */
    static DataRowAccessor INSTANCE = new DataRowAccessor();
}

/*
 * Adapts RelatedRows to RowAccessorBase by supplying its row through getSingleRow and its table
 * through getTargetTable. Only the one INSTANCE exists.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

final class RelatedRowsAccessor extends RowAccessorBase {
    @Override
    public final boolean isAssignable(Class rowClass) {
        // Matches the RelatedRows class exactly; no other row class is handled by this accessor.
        return (rowClass == RelatedRows.class);
    }

    @Override
    protected final DataRow toRow(Object root) {
        // Any object that is not a RelatedRows throws ClassCastException here, so only objects for
        // which isAssignable held belong here.
        return ((RelatedRows)root).getSingleRow();
    }

    @Override
    protected final DataTable getTable(Object root) {
        return ((RelatedRows)root).getTargetTable();
    }

    private RelatedRowsAccessor() {}

    /**
     * The one shared instance; the constructor is private.
     */
    static RelatedRowsAccessor INSTANCE = new RelatedRowsAccessor();
}

/*
 * Lazily fetches the rows on the other side of a DataRelation from one owner row. If the owner
 * sits in the relation's child table it yields parent rows, and otherwise it yields child rows.
 * The array is fetched once and cached, and iteration, hasRows and getSingleRow all read that
 * cache.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataException;
import com.drarorel.tika.asp.words.net.System.Data.DataRelation;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

import java.util.Iterator;

final class RelatedRows implements Flag, Iterable {
    RelatedRows(DataRow ownerRow, DataRelation relation) {
        if (ownerRow.getTable() != relation.getChildTable() && ownerRow.getTable() != relation.getParentTable());
        this.ownerRow = ownerRow;
        this.relation = relation;
    }

    @Override
    public final Iterator iterator() {
        return new RowIterator(loadRows());
    }

    final DataRow getSingleRow() {
        // Zero rows give null and one row gives that row; two or more throw a DataException naming
        // the side, such as "parent" when the owner is a child row.
        switch (loadRows().length) {
            case 0:
                return null;
            case 1:
                return loadRows()[0];
        } 
        throw new DataException(MessageFormatter.format("A single {0} data row is expected, but multiple {0} data rows are found." ,new Object[] {
                    isParentSide() ? "parent" : "child" }));
    }

    final DataTable getTargetTable() {
        if (isParentSide())
            return this.relation.getParentTable();
        return this.relation.getChildTable();
    }

    @Override
    public final boolean hasRows() {
        return (loadRows().length != 0);
    }

    private DataRow[] loadRows() {
        // Fetched on first use only, so rows added to the relation later are not seen by this
        // instance.
        if (this.rowsCache == null)
            this.rowsCache = isParentSide() ? this.ownerRow.getParentRows(this.relation) : this.ownerRow.getChildRows(this.relation);
        return this.rowsCache;
    }

    private boolean isParentSide() {
        return (this.ownerRow.getTable() == this.relation.getChildTable());
    }

    private DataRow ownerRow;

    private DataRelation relation;

    private DataRow[] rowsCache;

    static final class RowIterator implements Iterator {
        RowIterator(DataRow[] rows) {
            this.rows = rows;
            this.index = -1;
        }

        /**
         * hasNext moves the index forward on each call, so callers must call it exactly once
         * before each next; index starts at -1 so that the first hasNext points at row 0.
         */
        @Override
        public final boolean hasNext() {
            if (++this.index < this.rows.length)
                return true;
            return false;
        }

        @Override
        public final Object next() {
            return this.rows[this.index];
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        private DataRow[] rows;

        private int index;
    }
}

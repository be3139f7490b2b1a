/*
 * Lazily looks up the rows linked to one DataRow through a DataRelation. The direction depends on
 * which table the row belongs to: a row from the child table looks up its parent rows, and any
 * other row looks up its child rows. The lookup runs once into cachedRows, which iterator,
 * getSingleRow and isEnabled share. getOtherTable names the table on the side being looked up.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataException;
import gti.cn.tika.words.net.System.Data.DataRelation;
import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataTable;

import java.util.Iterator;

final class RelatedRows implements EnabledCheck, Iterable {
    RelatedRows(DataRow row, DataRelation relation) {
        if (row.getTable() != relation.getChildTable()) {
            row.getTable();
            relation.getParentTable();
        }
        this.row = row;
        this.relation = relation;
    }

    @Override
    public final Iterator iterator() {
        return new RowIterator(loadRows());
    }

    /**
     * With zero rows it returns null and with one it returns that row; two or more throw
     * DataException whose message names the direction. loadRows is called twice here but fetches
     * only on its first call.
     */
    final DataRow getSingleRow() {
        switch (loadRows().length) {
            case 0:
                return null;
            case 1:
                return loadRows()[0];
            default:
                throw new DataException(MessageFormatter.format("A single {0} data row is expected, but multiple {0} data rows are found.",
                        isParentDirection() ? "parent" : "child"
                ));
        }
    }

    final DataTable getOtherTable() {
        if (isParentDirection()) {
            return relation.getParentTable();
        } else {
            return relation.getChildTable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return loadRows().length != 0;
    }

    /**
     * The first call fetches and stores the array, and later calls reuse it, so the iterator,
     * getSingleRow and isEnabled share a single lookup.
     */
    private DataRow[] loadRows() {
        if (cachedRows == null) {
            cachedRows = isParentDirection() ? row.getParentRows(relation) : row.getChildRows(relation);
        }
        return cachedRows;
    }

    private DataRow[] cachedRows;

    /**
     * For an order row in the child table of a customer-to-order relation this returns true, so
     * the customer's parent rows are fetched and getOtherTable returns the customer table.
     */
    private boolean isParentDirection() {
        if (row.getTable() == relation.getChildTable()) {
            return true;
        }
        return false;
    }

    private DataRow row;

    private DataRelation relation;

    /**
     * Iterator in which hasNext advances the index and next only reads it. Each next must
     * therefore follow exactly one hasNext. With two rows: hasNext sets index 0 and returns true,
     * next returns rows[0], hasNext sets 1 and returns true, next returns rows[1], and the third
     * hasNext returns false.
     */
    static final class RowIterator implements Iterator {
        RowIterator(DataRow[] rows) {
            this.rows = rows;
            RowIterator self = this;
            index = -1;
        }

        private int index;

        @Override
        public final boolean hasNext() {
            if (++index < rows.length) {
                return true;
            }
            return false;
        }

        @Override
        public final Object next() {
            return rows[index];
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        private DataRow[] rows;
    }

}

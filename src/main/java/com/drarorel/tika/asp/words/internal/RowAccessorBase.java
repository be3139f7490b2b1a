/*
 * Resolves a member name against the table of a data row, first as a column and then as a data-set
 * relation that touches that table, and stores the result in an Indexer. getValue later reads
 * through that Indexer for a concrete source. findBinding sets kind 6 for a plain column, 7 for a
 * wrapper column and 8 for a relation; getValue checks only kind 7 and tells a relation from a
 * column by the class of the internal binding. Subclasses supply toRow and may override getTable.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataColumn;
import com.drarorel.tika.asp.words.net.System.Data.DataRelation;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

/**
 * Binds the members of a source that stands for one data row: its columns by name, and the
 * relations of its table's data set by name, which give the related rows. A subclass tells which
 * types it handles and where the row of a source is.
 */
abstract class RowAccessorBase extends BindingProvider implements Converter {

    /**
     * The row a source of the handled type stands for; null when there is none.
     */
    protected abstract DataRow toRow(Object source);

    /**
     * The table whose columns a source binds: the table of its row. A subclass whose source may
     * have no row names the table otherwise.
     */
    protected DataTable getTable(Object source) {
        DataRow row = toRow(source);
        return row == null ? null : row.getTable();
    }

    /**
     * A column comes first; a relation of the data set that joins the table is tried next. The
     * internal binding is the column or the relation.
     */
    @Override
    final Indexer findBinding(Object instance, String name) {
        // Without a table, neither columns nor relations can be looked up, so the name stays
        // unbound.
        DataTable table = getTable(instance);
        if (table == null)
            return null;

        DataColumn column = table.getColumns().get(name);
        if (column != null) {
            // Wrapper column types bind with kind 7 and the wrapped type, and getValue unwraps
            // them, as DataRecordAccessor does for record fields.
            Class type = column.getDataType();
            int kind = 6;
            if (type != null && NodeUtils.isWrapperType(type)) {
                kind = 7;
                type = NodeUtils.getWrappedType(type);
            }
            return new Indexer(this, column, kind, null, type);
        }

        if (table.getDataSet() != null) {
            DataRelation relation = table.getDataSet().getRelations().get(name);
            // Only a relation in which this table is the parent or the child is offered; a
            // relation of the same name that joins two other tables gives null.
            if (relation != null && (relation.getParentTable() == table || relation.getChildTable() == table))
                return new Indexer(this, relation, 8, relation, RelatedRows.class);
        }

        return null;
    }

    /**
     * A column gives the row's value (null without a row); a relation gives the rows related to
     * the row.
     */
    @Override
    final Object getValue(Indexer binding, Object internalBinding, Object instance) {
        // The row is taken from the instance on each read, so one binding serves every source of
        // the handled type.
        DataRow row = toRow(instance);
        if (row == null)
            return null;

        // Each read of a relation builds a new RelatedRows from the current row and the relation.
        if (internalBinding instanceof DataRelation)
            return new RelatedRows(row, (DataRelation) internalBinding);

        Object value = row.get((DataColumn) internalBinding);
        // findBinding sets kind 7 only for wrapper column types, so only those values are
        // unwrapped.
        if (binding.getKind() == 7)
            value = NodeUtils.unwrapValue(value);
        return value;
    }

    /**
     * A row source is bound as it is.
     */
    @Override
    public Object wrapSource(Object source) {
        return source;
    }

    /**
     * Returns its argument unchanged, which matches wrapSource, so a wrap followed by an unwrap
     * gives back the original source.
     */
    @Override
    public Object unwrapSource(Object wrapper) {
        return wrapper;
    }
}

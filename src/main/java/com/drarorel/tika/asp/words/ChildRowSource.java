/*
 * Walks the child rows that one parent row has under one DataRelation, as produced by
 * AbstractRowSource.getChild. The rows are fetched once in the constructor, so the cursor runs
 * over that fixed array. The public overrides only widen the base class's protected members to
 * satisfy DataSource.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Data.DataRelation;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.ref.Ref;

final class ChildRowSource extends AbstractRowSource implements DataSource {
    ChildRowSource(MailMerge mailMerge, DataRow row, DataRelation relation) throws Exception {
        super(mailMerge);
        // The array's length, fixed here, sets how many rows the cursor visits.
        childRows = row.getChildRows(relation);

        childTableName = relation.getChildTable().getTableName();
    }

    private DataRow[] childRows;
    private String childTableName;

    @Override
    protected final boolean isAtEnd() throws Exception {
        // With three child rows the valid indexes are 0 to 2, and index 3 ends the walk.
        if (this.getRowIndex() >= childRows.length) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final DataRow getRow() throws Exception {
        // Reads by the cursor index, so it needs a successful moveNext first; at index -1 there is
        // no element.
        return childRows[getRowIndex()];
    }

    @Override
    public final String getTableName() {
        return this.childTableName;
    }

    @Override
    public final int getFieldCount() throws Exception {
        return super.getFieldCount();
    }

    @Override
    public final void reset() throws Exception {
        super.reset();
    }

    @Override
    public final int getFieldIndex(String fieldName) throws Exception {
        return super.getFieldIndex(fieldName);
    }

    @Override
    public final boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception {
        return super.getFieldValue(fieldIndex, fieldValue);
    }

    @Override
    public final boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception {
        return NodeUtils.getValueByName(this, fieldName, fieldValue);
    }

    @Override
    public final DataSource getChild(String relationName, boolean isOptional) throws Exception {
        return super.getChild(relationName, isOptional);
    }
}

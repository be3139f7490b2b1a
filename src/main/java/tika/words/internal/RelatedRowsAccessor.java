/*
 * Singleton binder for RelatedRows values, accepting only that exact class. It casts the value to
 * read either the single related row or the table on the other side of the relation.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataRow;

final class RelatedRowsAccessor extends BaseBinder {

    @Override
    public final boolean supports(Class type) {
        return type == RelatedRows.class;
    }

    @Override
    protected final DataRow getRow(Object value) {
        return ((RelatedRows)value).getSingleRow();
    }

    @Override
    protected final Object getTable(Object value) {
        return ((RelatedRows)value).getOtherTable();
    }

    private RelatedRowsAccessor() {
    }

    static RelatedRowsAccessor INSTANCE = new RelatedRowsAccessor();
}

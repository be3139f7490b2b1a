/*
 * Adapts DataTable values to the Accessor contract. Any DataTable subtype matches, unwrapping
 * yields the table's rows, and wrapping returns the value unchanged.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataTable;

final class DataTableAdapter implements Accessor {

    private DataTableAdapter() {
    }

    @Override
    public final boolean isAssignableTo(Class<?> type) {
        return DataTable.class.isAssignableFrom(type);
    }

    @Override
    public final Object unwrap(Object source) {
        return ((DataTable) source).getRows();
    }

    @Override
    public final Object wrap(Object source) {
        return source;
    }

    /**
     * A single shared instance, since the private constructor prevents creating others.
     */
    static DataTableAdapter instance = new DataTableAdapter();
}

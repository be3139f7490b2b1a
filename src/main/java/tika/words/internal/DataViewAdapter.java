/*
 * Adapts DataView values to the Accessor contract. Any DataView subtype matches, unwrapping
 * returns the value unchanged, and wrapping yields the view's table.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataView;

final class DataViewAdapter implements Accessor {

    private DataViewAdapter() {
    }

    @Override
    public final boolean isAssignableTo(Class<?> type) {
        return DataView.class.isAssignableFrom(type);
    }

    @Override
    public final Object unwrap(Object source) {
        return source;
    }

    @Override
    public final Object wrap(Object source) {
        return ((DataView) source).getTable();
    }

    /**
     * A single shared instance, since the private constructor prevents creating others.
     */
    static DataViewAdapter instance = new DataViewAdapter();
}

/*
 * Binds a name on a DataSet to the table of that name and exposes the table's rows as a
 * DataRowCollection. As a data source the DataSet is passed through unchanged.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataRowCollection;
import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

final class DataSetAccessor extends BindingProvider implements Converter {
	private DataSetAccessor() {
	}

	@Override
	final Indexer findBinding(Object source, String name) {
		DataTable table = ((DataSet) source).getTables().get(name);
		// A missing table gives no binding. The table itself is stored as the internal binding, so
		// getValue reads its rows at access time without another name lookup.
		return table == null ? null
				: new Indexer(this, table, 8, table, DataRowCollection.class);
	}

	@Override
	final Object getValue(Indexer binding, Object internalBinding, Object instance) {
		return ((DataTable) internalBinding).getRows();
	}

	@Override
	public final boolean isAssignable(Class type) {
		return DataSet.class.isAssignableFrom(type);
	}

	@Override
	public final Object wrapSource(Object source) {
		return source;
	}

	@Override
	public final Object unwrapSource(Object wrapper) {
		return wrapper;
	}

	static DataSetAccessor dataSetAccessor = new DataSetAccessor();
}

/*
 * Lets DataRow take part in row access when the source object is itself a row. toRow only casts,
 * and the type checks report DataRow as the target and a private marker interface as its
 * collection type. One shared instance is kept in rowAccessor.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataRowCollection;

/**
 * Row accessor for DataRow itself, where the source already is a row.
 */
final class DirectDataRowAccessor extends RowAccessorBase implements TypeResolver {
	private DirectDataRowAccessor() {
	}

	@Override
	protected final DataRow toRow(Object source) {
		// A source that is not a DataRow fails here with ClassCastException.
		return (DataRow) source;
	}

	@Override
	public final boolean isAssignable(Class type) {
		return DataRow.class.isAssignableFrom(type);
	}

	@Override
	public final boolean isSubtype(Class type) {
		// RelatedRows, the marker and DataRowCollection all count as collections of DataRow.
		if (type == RelatedRows.class) return true;
		if (type == RowListMarker.class) return true;

		return DataRowCollection.class.isAssignableFrom(type);
	}

	@Override
	public final Class getBaseType() {
		// Collection type reported for DataRow, so DataRowCollection normalizes to this marker.
		return RowListMarker.class;
	}

	@Override
	public final Class getTargetType() {
		return DataRow.class;
	}

	static DirectDataRowAccessor rowAccessor = new DirectDataRowAccessor();

	/** 静态类型标记。 */
	private interface RowListMarker extends Iterable {
	}
}

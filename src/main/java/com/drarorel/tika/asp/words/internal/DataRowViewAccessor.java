/*
 * Row accessor for DataRowView items: toRow hands RowAccessorBase the view's underlying DataRow.
 * For type resolution, any DataView or the private marker maps to DataRowView as the element type,
 * and DataRowView maps back to the marker.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataRowView;
import com.drarorel.tika.asp.words.net.System.Data.DataView;

final class DataRowViewAccessor extends RowAccessorBase implements TypeResolver {
	private DataRowViewAccessor() {
	}

	@Override
	protected final DataRow toRow(Object source) {
		return ((DataRowView) source).getRow();
	}

	@Override
	public final boolean isAssignable(Class type) {
		return DataRowView.class.isAssignableFrom(type);
	}

	@Override
	public final boolean isSubtype(Class type) {
		if (type == RowViewListMarker.class) return true;

		// Any DataView subclass counts as a row-view collection.
		return DataView.class.isAssignableFrom(type);
	}

	@Override
	public final Class getBaseType() {
		return RowViewListMarker.class;
	}

	@Override
	public final Class getTargetType() {
		return DataRowView.class;
	}

	static DataRowViewAccessor rowViewAccessor = new DataRowViewAccessor();

	/** 用作集合类型标记。 */
	private interface RowViewListMarker extends Iterable {
	}
}

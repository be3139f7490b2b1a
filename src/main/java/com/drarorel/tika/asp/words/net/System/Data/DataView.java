package com.drarorel.tika.asp.words.net.System.Data;

import java.util.ArrayList;

public class DataView {
	/**
	 * 新建和初始化指定数据表的 DataView 类的新实例。
	 * @param table 要绑定到所述的表 DataView
	 */
	public DataView(final DataTable table) {
		// Row views are created once here. getCount reports how many were built.
		this.table = table;
		for (final DataRow row : table.getRows()) {
			final DataRowView view = new DataRowView(this, row);
			this.rowViews.add(view);
		}
	}
	
	/**
	 * 获取本地 DataView 中的 DataRowViews 的数目。
	 */
	public int getCount() {
		return this.rowViews.size();
	}
	
	public DataTable getTable() {
		return this.table;
	}
	
	public DataRowView get(final int
			index) {
		// An index outside the views built at construction throws IndexOutOfBoundsException.
		return this.rowViews.get(index);
	}
	
	public void close() {
		
	}

	private final DataTable table;
	private final ArrayList<DataRowView> rowViews = new ArrayList<>();
}

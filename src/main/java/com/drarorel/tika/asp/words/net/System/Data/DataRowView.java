package com.drarorel.tika.asp.words.net.System.Data;

/**
 * 提供 {@link DataRow} 在数据视图中的查看对象。
 */
public class DataRowView {
	/**
	 * 准备一个对象来将{@link DataRow}与{@link DataView}进行关联.
	 * @param view 进行关联的 {@link DataView}.
	 * @param row 准备进行关联的row.
	 */
	public DataRowView(DataView view, DataRow row) {
		// Only the row is kept; getRow returns this same instance.
		this.row = row;
	}
	
	/**
	 * 返回关联的 {@link DataRow}.
	 * @return {@link DataRow}关联
	 */
	public DataRow getRow() {
		return this.row;
	}
	
	private final DataRow row;
}

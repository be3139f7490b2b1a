/*
 * Declares callbacks for row changes, inserts and deletes, and column inserts and deletes.
 */
package gti.cn.tika.words.net.System.Data;

public interface DataTableEventListener {
	void onDataRowChanged(DataRow row);
	void onDataRowInserted(DataRow row);
	void onDataRowDeleted(DataRow row);
	void onDataColumnInserted(DataColumn column);
	void onDataColumnDeleted(DataColumn column);
}

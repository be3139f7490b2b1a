/*
 * Supplies table readers by name for the tables of a DataSet, creating a new DataTableSource on
 * each request.
 */
package tika.words;

import gti.cn.tika.words.net.System.Data.DataSet;
import gti.cn.tika.words.net.System.Data.DataTable;

final class DataSetSource implements TableProvider {
	DataSetSource(MailMerge merge, DataSet dataSet) {
		m_merge = merge;
		m_dataSet = dataSet;
	}

	@Override
	public TableReader3 getTableSource(String tableName) throws Exception {
		DataTable table;
		// An unknown table name yields null instead of an exception.
		if ((table = m_dataSet.getTables().get(tableName)) != null)
			return new DataTableSource(m_merge, table);

		return null;
	}

	private MailMerge m_merge;
	private DataSet m_dataSet;
}

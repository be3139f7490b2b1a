/*
 * Iterates the rows of a DataTable in the order of its row collection, using the index kept by
 * RecordSourceBase. Field access, name lookup and child-source lookup are resolved against the
 * current row by the base class and NodeUtils.
 */
package tika.words;

import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataTable;
import gti.cn.tika.words.ref.Ref;

final class DataTableSource extends RecordSourceBase implements TableReader3 {

	@Override
	protected boolean isAtEnd() throws Exception {
		// The row count is read on every check rather than cached. For example, with three rows,
		// moveNext succeeds for indexes 0 to 2 and stops at 3.
		if (getIndex() >= m_table.getRows().getCount())
			return true;
		return false;
	}

	@Override
	protected DataRow getCurrentRow() throws Exception {
		// Rows are fetched by position from the table's row collection each time.
		return m_table.getRows().get(getIndex());
	}

	DataTableSource(MailMerge merge, DataTable table) throws Exception {
		super(merge);
		m_table = table;
	}

	@Override
	public String getTableName() {
		return m_table.getTableName();
	}

	@Override
	public int getFieldCount() throws Exception {
		return super.getFieldCount();
	}

	@Override
	public void reset() throws Exception {
		super.reset();
	}

	@Override
	public int indexOfField(String fieldName) throws Exception {
		return super.indexOfField(fieldName);
	}

	@Override
	public boolean getValueAt(int fieldIndex, Ref<Object> fieldValue) throws Exception {
		return super.getValueAt(fieldIndex, fieldValue);
	}

	@Override
	public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception {
		return NodeUtils.getValueByName(this, fieldName, fieldValue);
	}

	@Override
	public TableReader3 getChildSource(String tableName, boolean isMergeGroup) throws Exception {
		return super.getChildSource(tableName, isMergeGroup);
	}

	private DataTable m_table;
}

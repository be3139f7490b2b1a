/*
 * Wraps a single DataRow as a one-record table reader named after the row's table. Field access
 * and child-source lookup are left to RecordSourceBase, which reads them from this row, and name
 * lookup goes through NodeUtils.
 */
package tika.words;

import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.ref.Ref;

final class DataRowSource extends RecordSourceBase implements TableReader3 {

	@Override
	protected boolean isAtEnd() throws Exception {
		// The index starts at -1, so only the first moveNext succeeds, and the reader yields one
		// record.
		if (getIndex() > 0)
			return true;
	

		return false;
	}

	@Override
	protected DataRow getCurrentRow() {
		// The same row is returned whatever the index, so the base class's row-based methods work
		// even before moveNext.
		return m_row;
	}

	DataRowSource(MailMerge merge, DataRow row) throws Exception {
		super(merge);

		m_row = row;
	}

	@Override
	public String getTableName() {
		return m_row.getTable().getTableName();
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

	private DataRow m_row;
}

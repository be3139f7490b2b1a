/*
 * Iterates the rows of a DataView in the view's order, mapping each view entry back to its
 * underlying DataRow. The table name comes from the view's table, and field and child-source
 * access are resolved by RecordSourceBase against that row.
 */
package tika.words;

import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataView;
import gti.cn.tika.words.ref.Ref;

final class DataViewSource extends RecordSourceBase implements TableReader3 {

	@Override
	protected boolean isAtEnd() throws Exception {
		// The end is reached once the index equals the view's count, so an empty view yields no
		// records.
		if (getIndex() >= m_view.getCount())
			return true;
	

		return false;
	}

	@Override
	protected DataRow getCurrentRow() throws Exception {
		// The view entry at the current position is turned into its DataRow so the base class can
		// read columns and relations from it.
		return m_view.get(getIndex()).getRow();
	}

	DataViewSource(MailMerge merge, DataView view) throws Exception {
		super(merge);

		m_view = view;
	}

	@Override
	public String getTableName() {
		return m_view.getTable().getTableName();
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

	private DataView m_view;
}

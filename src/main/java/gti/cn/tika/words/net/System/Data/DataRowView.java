package gti.cn.tika.words.net.System.Data;

/**
 * 
 * 
 * @Description： System.Data.DataRowView
 */
public class DataRowView {

	private final DataRow row;

	/**
	 * Keeps only the row; the view argument is not stored.
	 */
	public DataRowView(DataView dataView, DataRow row) {
		this.row = row;
	}

	public DataRow getRow() {
		return row;
	}

}

/*
 * Holds the mail merge data source settings as plain get/set pairs, and deepClone gives a copy
 * whose field-map and recipient collections are independent of the original. Strings start empty
 * and both collections start empty, so the getters of a new instance return null only after a
 * setter has stored null.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the Office Data Source Object (ODSO) settings of a mail merge: the data source, its
 * table, the column delimiter, the field mappings and the recipient list.
 */
public class Odso implements Cloneable {
	/**
	 * Creates a deep copy of this object.
	 */
	public Odso deepClone() {
		// Strings and primitives are shared by the memberwise copy; the two collections are
		// rebuilt from deep copies of their items so that the clone can be changed on its own.
		Odso clone = (Odso) memberwiseClone();

		// Both collections must be non-null here, because deepClone iterates over them.
		clone.fieldMapDatas = new OdsoFieldMapDataCollection();
		for (OdsoFieldMapData item : fieldMapDatas)
			clone.fieldMapDatas.add(item.deepClone());

		clone.recipientDatas = new OdsoRecipientDataCollection();
		for (OdsoRecipientData item : recipientDatas)
			clone.recipientDatas.add(item.deepClone());

		return clone;
	}

	/**
	 * Gets the character used to separate the columns of a delimited text data source.
	 */
	public char getColumnDelimiter() {
		return columnDelimiter;
	}

	/**
	 * Sets the character used to separate the columns of a delimited text data source.
	 */
	public void setColumnDelimiter(char value) {
		columnDelimiter = value;
	}

	/**
	 * Gets whether the first row of the data source holds the column names.
	 */
	public boolean getFirstRowContainsColumnNames() {
		return firstRowContainsColumnNames;
	}

	/**
	 * Sets whether the first row of the data source holds the column names.
	 */
	public void setFirstRowContainsColumnNames(boolean value) {
		firstRowContainsColumnNames = value;
	}

	/**
	 * Gets the path of the external data source file.
	 */
	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Sets the path of the external data source file.
	 */
	public void setDataSource(String value) {
		dataSource = value;
	}

	/**
	 * Gets the name of the table (or query) of the data source used in the merge.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Sets the name of the table (or query) of the data source used in the merge.
	 */
	public void setTableName(String value) {
		tableName = value;
	}

	/**
	 * Gets the type of the external data source (record type code).
	 */
	public int getDataSourceType() {
		return dataSourceType;
	}

	/**
	 * Sets the type of the external data source (record type code).
	 */
	public void setDataSourceType(int value) {
		dataSourceType = value;
	}

	/**
	 * Gets the connection string (UDL) used to reach the external data source.
	 */
	public String getUdlConnectString() {
		return udlConnectString;
	}

	/**
	 * Sets the connection string (UDL) used to reach the external data source.
	 */
	public void setUdlConnectString(String value) {
		udlConnectString = value;
	}

	/**
	 * Gets the mappings between merge fields and the columns of the data source.
	 */
	public OdsoFieldMapDataCollection getFieldMapDatas() {
		return fieldMapDatas;
	}

	/**
	 * Sets the mappings between merge fields and the columns of the data source.
	 */
	public void setFieldMapDatas(OdsoFieldMapDataCollection value) {
		// The collection is stored as given, not copied, so later changes made through either
		// reference are shared.
		fieldMapDatas = value;
	}

	/**
	 * Gets the recipients included in or excluded from the merge.
	 */
	public OdsoRecipientDataCollection getRecipientDatas() {
		return recipientDatas;
	}

	/**
	 * Sets the recipients included in or excluded from the merge.
	 */
	public void setRecipientDatas(OdsoRecipientDataCollection value) {
		recipientDatas = value;
	}

	/**
	 * Object.clone copies every field by value, so the two collection references stay shared until
	 * deepClone replaces them.
	 */
	protected Object memberwiseClone() {
		try {
			// Cloneable is implemented, so clone() does not throw here.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e); // Should never happen
		}
	}

	private char columnDelimiter;
	private boolean firstRowContainsColumnNames;
	private String dataSource = "";
	private String tableName = "";
	private int dataSourceType;
	private String udlConnectString = "";
	private OdsoFieldMapDataCollection fieldMapDatas = new OdsoFieldMapDataCollection();
	private OdsoRecipientDataCollection recipientDatas = new OdsoRecipientDataCollection();
}

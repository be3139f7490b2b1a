package com.drarorel.tika.asp.words;

public class OdsoFieldMapData implements Cloneable {
	/**
	 * Creates a deep copy of this object.
	 */

	public OdsoFieldMapData deepClone() {
		// A field-by-field copy is enough here, because every field is a primitive or an immutable
		// String.
		return (OdsoFieldMapData) memberwiseClone();
	}

	/**
	 * Gets the zero-based index of the data column mapped to this field in the
	 * mail merge data file.
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * Sets the zero-based index of the data column mapped to this field in the
	 * mail merge data file. Negative values are rejected.
	 */
	public void setColumn(int value) {
		if (!isValidColumn(value))
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: value");

		this.column = value;
	}

	/** Sets the column only if it is valid, otherwise leaves it unchanged. */
	final void trySetColumn(int column) {
		// Unlike setColumn, a negative value is ignored instead of throwing, so the previous
		// column (0 by default) stays.
		if (isValidColumn(column))
			this.column = column;
	}

	private static boolean isValidColumn(int column) {
		// Zero is a valid column; any negative index is rejected.
		return (column >= 0);
	}

	final boolean isEnabled() {
		return enabled;
	}

	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	final int getLocaleId() {
		return localeId;
	}

	final void setLocaleId(int localeId) {
		this.localeId = localeId;
	}

	/**
	 * Gets the name of the column in the mail merge data file to
	 * associate with the mail merge field.
	 */
	public String getMappedName() {
		return mappedName;
	}

	/**
	 * Sets the name of the column in the mail merge data file to
	 * associate with the mail merge field.
	 */
	public void setMappedName(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");

		// The field starts non-null and is only assigned after the null check, so getMappedName
		// does not return null.
		this.mappedName = value;
	}

	/**
	 * Gets the ODSO field name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the ODSO field name.
	 */
	public void setName(String value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");

		this.name = value;
	}

	/**
	 * New instances start with type 1 (NULL), which normalizeMappings drops when it rebuilds the
	 * map.
	 */
	public int getType() {
		return type;
	}

	public void setType(int value) {
		this.type = value;
	}

	/** Zero-based. */
	private int column = 0;

	private boolean enabled = false;

	private int localeId = 1033; // en-US

	/** Name of the mapped column in the data source. */
	private String mappedName = "";

	/** ODSO field name. */
	private String name = "";

	/**
	 * ODSO field type.
	 * 0: column
	 * 1: default: only used for null mapping
	 * */
	private int type = 1;

	protected Object memberwiseClone() {
		try {
			// Cloneable is implemented, so clone() does not throw here; the catch only satisfies
			// the checked exception.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e); // Should never happen
		}
	}
}

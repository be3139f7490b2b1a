package com.drarorel.tika.asp.words;

/**
 * Enables you to specify options that control how a document is saved in the Open Document format.
 */

public class OdtSaveOptions extends SaveOptions {	
	/**
	 * Initializes a new instance of the OdtSaveOptions class.
	 */

	public OdtSaveOptions() {
		// Defaults to save format 60, one of the two values that setValidSaveFormat accepts.
		this(60);
	}

	/**
	 * Initializes a new instance of the OdtSaveOptions class with the specified password.
	 * @param password The document password.
	 */
	public OdtSaveOptions(String password) {
		// Delegates to the int constructor first, so the format is validated and set before the
		// password is stored.
		this(60);
		this.password = password;
	}

	/**
	 * Initializes a new instance of the OdtSaveOptions class.
	 * @param saveFormat The save format.
	 */
	public OdtSaveOptions(int saveFormat) {
		setValidSaveFormat(saveFormat);
	}

	@Override
	public int getSaveFormat() {
		return saveFormat;
	}

	@Override
	public void setSaveFormat(int value) {
		setValidSaveFormat(value);
	}

	private void setValidSaveFormat(int saveFormat) {
		// Only 60 and 61 are accepted. Anything else throws, both from the constructor and from
		// setSaveFormat, so a constructed instance never holds another format.
		switch (saveFormat) {
		case 60:
		case 61:
			this.saveFormat = saveFormat;
			break;
		default:
			throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
		}

	}

	private int saveFormat;

	/**
	 * Gets whether the strict ODF 1.1 schema is used.
	 */
	public boolean isStrictSchema11() {
		return strictSchema11;
	}

	/**
	 * Sets whether the strict ODF 1.1 schema is used.
	 */
	public void isStrictSchema11(boolean value) {
		strictSchema11 = value;
	}

	private boolean strictSchema11;

	/**
	 * Gets the measure unit (one of the OdtSaveMeasureUnit values).
	 */
	public int getMeasureUnit() {
		return measureUnit;
	}

	/**
	 * Sets the measure unit (one of the OdtSaveMeasureUnit values).
	 */
	public void setMeasureUnit(int value) {
		measureUnit = value;
	}

	/**
	 * Defaults to centimeters.
	 */
	private int measureUnit = OdtSaveMeasureUnit.CENTIMETERS;

	/**
	 * The document password - optional.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * The document password - optional.
	 */
	public void setPassword(String value) {
		password = value;
	}

	private String password;

}

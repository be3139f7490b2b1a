package tika.words;

/**
* Provides options that control how a Document is converted to Open Office Writers's ODT format.
*/
public class OdtSaveOptions extends SaveOptions
{
	/**
	* Initializes a new instance of this class. The format is ODT.
	*/
	public OdtSaveOptions()
	{
		this(60);
	}

	/**
	* Initializes a new instance of this class. The format is ODT.
	*/
	public OdtSaveOptions(String password)
	{
		this(60);
		this.password = password;
	}

	/**
	* Initializes a new instance of this class with the given format. The format
	* can be ODT or OTT.
	*/
	public OdtSaveOptions(int saveFormat)
	{
		// Validation throws before any field is set, so an instance never holds a format other
		// than 60 or 61.
		validateAndStoreSaveFormat(saveFormat);
	}

	/**
	* Returns the saved output format.
	*/
	@Override
	public int getSaveFormat()
	{
		return saveFormat;
	}

	/**
	* Specifies the saved output format. Must be <b>SaveFormat.Odt</b> or <b>SaveFormat.Ott</b>.
	*/
	@Override
	public void setSaveFormat(int value)
	{
		validateAndStoreSaveFormat(value);
	}

	/**
	* Internal method, validates parameter and stores one. Must be an ODT format.
	*/
	private void validateAndStoreSaveFormat(int saveFormat)
	{
		// 60 and 61 are the only accepted values. The same check guards both the constructor and
		// the setter.
		switch (saveFormat)
		{
		case 60:
		case 61:
			this.saveFormat = saveFormat;
			return;
		default:
			throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
		}
	}

	/**
	* Specifies whether to generate documents that strictly conform to the ODF specification version
	* 1.1.
	*/
	public boolean isStrictSchema11()
	{
		return strictSchema11;
	}

	/**
	* Specifies whether to generate documents that strictly conform to the ODF specification version
	* 1.1.
	*/
	public void isStrictSchema11(boolean value)
	{
		// Despite its name this overload is the setter. The flag starts false.
		strictSchema11 = value;
	}

	/**
	* Specifies what measurement unit to use. Centimeters by default.
	*/
	public int getMeasureUnit()
	{
		return measureUnit;
	}

	/**
	* Specifies what measurement unit to use. Centimeters by default.
	*/
	public void setMeasureUnit(int value)
	{
		// The value is stored without checking against the OdtSaveMeasureUnit constants. It starts
		// at 0, which is OdtSaveMeasureUnit.CENTIMETERS.
		measureUnit = value;
	}

	/**
	* Password.
	*/
	public String getPassword()
	{
		return password;
	}

	/**
	* Password.
	*/
	public void setPassword(String value)
	{
		// Null is allowed, and it is the value left by the constructors that take no password.
		password = value;
	}

	/**
	* Backing field for <see cref="MeasureUnit" />.
	*/
	private int measureUnit = 0; // CENTIMETERS
	/**
	* Backing field for <see cref="Password" />.
	*/
	private String password;
	/**
	* Backing field for <see cref="SaveFormat" />.
	*/
	private int saveFormat;
	/**
	* Backing field for <see cref="IsStrictSchema11" />.
	*/
	private boolean strictSchema11;
}

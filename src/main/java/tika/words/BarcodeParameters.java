package tika.words;

/**
 * Holds barcode settings exactly as given. Apart from the flags, every setting is a string that is
 * neither parsed nor checked here, and null is stored and returned unchanged.
 */
public class BarcodeParameters
{
	// The type of the barcode.
	private String barcodeType;

	// The barcode value.
	private String barcodeValue;

	// The height of the barcode symbol.
	private String symbolHeight;

	// The foreground color of the barcode.
	private String foregroundColor;

	// The background color of the barcode.
	private String backgroundColor;

	// The symbol's rotation angle
	private String symbolRotation;

	// The scaling factor of the barcode.
	private String scalingFactor;

	// The POS code style.
	private String posCodeStyle;

	// The case code style.
	private String caseCodeStyle;

	// The error correction level.
	private String errorCorrectionLevel;

	// Whether the barcode text is displayed.
	private boolean displayText;

	// Whether start/stop characters are added to the code.
	private boolean addStartStopChar;

	// Whether the check digit is fixed.
	private boolean fixCheckDigit;

	// The postal address.
	private String postalAddress;

	// Whether the barcode refers to a bookmark.
	private boolean bookmark;

	// The FIM (Facing Identification Mark) value.
	private String facingIdentificationMark;

	// Whether the postal address is a US postal address.
	private boolean usPostalAddress;

	public String getBarcodeType()
	{
		return barcodeType;
	}

	public void setBarcodeType(String value)
	{
		this.barcodeType = value;
	}

	public String getBarcodeValue()
	{
		return barcodeValue;
	}

	public void setBarcodeValue(String value)
	{
		this.barcodeValue = value;
	}

	public String getSymbolHeight()
	{
		return symbolHeight;
	}

	/**
	 * Height, rotation and scaling factor are strings; convert them before doing any arithmetic.
	 */
	public void setSymbolHeight(String value)
	{
		this.symbolHeight = value;
	}

	public String getForegroundColor()
	{
		return foregroundColor;
	}

	public void setForegroundColor(String value)
	{
		this.foregroundColor = value;
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(String value)
	{
		this.backgroundColor = value;
	}

	public String getSymbolRotation()
	{
		return symbolRotation;
	}

	public void setSymbolRotation(String value)
	{
		this.symbolRotation = value;
	}

	public String getScalingFactor()
	{
		return scalingFactor;
	}

	public void setScalingFactor(String value)
	{
		this.scalingFactor = value;
	}

	public String getPosCodeStyle()
	{
		return posCodeStyle;
	}

	public void setPosCodeStyle(String value)
	{
		this.posCodeStyle = value;
	}

	public String getCaseCodeStyle()
	{
		return caseCodeStyle;
	}

	public void setCaseCodeStyle(String value)
	{
		this.caseCodeStyle = value;
	}

	public String getErrorCorrectionLevel()
	{
		return errorCorrectionLevel;
	}

	public void setErrorCorrectionLevel(String value)
	{
		this.errorCorrectionLevel = value;
	}

	public boolean getDisplayText()
	{
		// All boolean flags start false, the Java default, until they are set.
		return displayText;
	}

	public void setDisplayText(boolean value)
	{
		this.displayText = value;
	}

	public boolean getAddStartStopChar()
	{
		return addStartStopChar;
	}

	public void setAddStartStopChar(boolean value)
	{
		this.addStartStopChar = value;
	}

	public boolean getFixCheckDigit()
	{
		return fixCheckDigit;
	}

	public void setFixCheckDigit(boolean value)
	{
		this.fixCheckDigit = value;
	}

	public String getPostalAddress()
	{
		return postalAddress;
	}

	public void setPostalAddress(String value)
	{
		this.postalAddress = value;
	}

	public boolean isBookmark()
	{
		return bookmark;
	}

	/**
	 * A setter despite the is prefix. It overloads the getter through its parameter.
	 */
	public void isBookmark(boolean value)
	{
		this.bookmark = value;
	}

	public String getFacingIdentificationMark()
	{
		return facingIdentificationMark;
	}

	public void setFacingIdentificationMark(String value)
	{
		this.facingIdentificationMark = value;
	}

	public boolean isUSPostalAddress()
	{
		return usPostalAddress;
	}

	/**
	 * Also a setter. The boolean parameter is what distinguishes it from isUSPostalAddress().
	 */
	public void isUSPostalAddress(boolean value)
	{
		this.usPostalAddress = value;
	}

}

package tika.words;

/**
 * Barcode field: argument 0 is the value to encode and argument 1 the barcode type. Switches \h,
 * \r, \s, \f, \b, \p, \c and \q carry values, while \t, \d and \x are flags read by presence.
 */
public class FieldDisplayBarcode extends Field implements SwitchedField
{
	/**
	 * Copies every setting from the field code onto parameters, overwriting what they held. A
	 * value switch absent from the code is passed on as whatever getSwitchValue returns for it.
	 */
	final void applyTo(BarcodeParameters parameters) throws Exception
	{
		// Type is argument 1 and value is argument 0, so the reading order here is not the
		// argument order.
		parameters.setBarcodeType(getBarcodeType());

		parameters.setBarcodeValue(getBarcodeValue());

		parameters.setSymbolHeight(getSymbolHeight());

		parameters.setForegroundColor(getForegroundColor());
		parameters.setBackgroundColor(getBackgroundColor());

		parameters.setSymbolRotation(getSymbolRotation());

		parameters.setScalingFactor(getScalingFactor());

		parameters.setPosCodeStyle(getPosCodeStyle());
		parameters.setCaseCodeStyle(getCaseCodeStyle());

		parameters.setErrorCorrectionLevel(getErrorCorrectionLevel());

		parameters.setDisplayText(getDisplayText());

		parameters.setAddStartStopChar(getAddStartStopChar());
		parameters.setFixCheckDigit(getFixCheckDigit());
	}

	@Override
	final FieldRange createResultRange() throws Exception
	{
		// The result range comes from BarcodeFieldUtils, which receives the whole field.
		return BarcodeFieldUtils.wrapBarcode(this);
	}

	/**
	 * Gets the value represented by the barcode.
	 */
	public String getBarcodeValue() throws Exception
	{
		return getFieldCodeParser().getArgument(0);
	}

	/**
	 * Sets the value represented by the barcode.
	 */
	public void setBarcodeValue(String value) throws Exception
	{
		getFieldCodeParser().setArgument(0, value);
	}

	/**
	 * Gets the type of barcode.
	 */
	public String getBarcodeType() throws Exception
	{
		return getFieldCodeParser().getArgument(1);
	}

	/**
	 * Sets the type of barcode.
	 */
	public void setBarcodeType(String value) throws Exception
	{
		getFieldCodeParser().setArgument(1, value);
	}

	/**
	 * Gets the height of the barcode symbol.
	 */
	public String getSymbolHeight() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\h", false);
	}

	/**
	 * Sets the height of the barcode symbol.
	 */
	public void setSymbolHeight(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\h", value);
	}

	/**
	 * Gets the barcode symbol's rotation.
	 */
	public String getSymbolRotation() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\r", false);
	}

	/**
	 * Sets the barcode symbol's rotation.
	 */
	public void setSymbolRotation(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\r", value);
	}

	/**
	 * Gets the scaling factor of the barcode symbol.
	 */
	public String getScalingFactor() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\s", false);
	}

	/**
	 * Sets the scaling factor of the barcode symbol.
	 */
	public void setScalingFactor(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\s", value);
	}

	/**
	 * Gets the foreground color.
	 */
	public String getForegroundColor() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\f", false);
	}

	/**
	 * Sets the foreground color.
	 */
	public void setForegroundColor(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\f", value);
	}

	/**
	 * Gets the background color.
	 */
	public String getBackgroundColor() throws Exception
	{
		// Here \b holds the background colour, while in FieldDdeAuto the same switch is a bitmap
		// flag. Switch meanings are therefore per field type.
		return getFieldCodeParser().getSwitchValue("\\b", false);
	}

	/**
	 * Sets the background color.
	 */
	public void setBackgroundColor(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\b", value);
	}

	/**
	 * Gets the style of the postal code.
	 */
	public String getPosCodeStyle() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\p", false);
	}

	/**
	 * Sets the style of the postal code.
	 */
	public void setPosCodeStyle(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\p", value);
	}

	/**
	 * Gets the case code style.
	 */
	public String getCaseCodeStyle() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\c", false);
	}

	/**
	 * Sets the case code style.
	 */
	public void setCaseCodeStyle(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\c", value);
	}

	/**
	 * Gets the error correction level.
	 */
	public String getErrorCorrectionLevel() throws Exception
	{
		return getFieldCodeParser().getSwitchValue("\\q", false);
	}

	/**
	 * Sets the error correction level.
	 */
	public void setErrorCorrectionLevel(String value) throws Exception
	{
		getFieldCodeParser().setSwitchValue("\\q", value);
	}

	/**
	 * Gets a Boolean value that determines whether the barcode value is displayed as text.
	 */
	public boolean getDisplayText() throws Exception
	{
		return getFieldCodeParser().hasSwitch("\\t");
	}

	/**
	 * Sets a Boolean value that determines whether the barcode value is displayed as text.
	 */
	public void setDisplayText(boolean value) throws Exception
	{
		getFieldCodeParser().setSwitch("\\t", value);
	}

	/**
	 * Gets a Boolean value that determines whether start and stop characters are added.
	 */
	public boolean getAddStartStopChar() throws Exception
	{
		return getFieldCodeParser().hasSwitch("\\d");
	}

	/**
	 * Sets a Boolean value that determines whether start and stop characters are added.
	 */
	public void setAddStartStopChar(boolean value) throws Exception
	{
		getFieldCodeParser().setSwitch("\\d", value);
	}

	/**
	 * Gets a Boolean value that determines whether the check digit is fixed.
	 */
	public boolean getFixCheckDigit() throws Exception
	{
		return getFieldCodeParser().hasSwitch("\\x");
	}

	/**
	 * Sets a Boolean value that determines whether the check digit is fixed.
	 */
	public void setFixCheckDigit(boolean value) throws Exception
	{
		getFieldCodeParser().setSwitch("\\x", value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// Switch types come from BarcodeFieldUtils, so a switch added to this class must also be
		// known there.
		return BarcodeFieldUtils.getSwitchType(switchName);
	}

}

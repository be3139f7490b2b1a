package tika.words;

/**
 * Represents the MERGEBARCODE field. Argument 0 holds the value and argument 1 the barcode type.
 * "\h", "\r", "\s", "\f", "\b", "\p", "\c" and "\q" carry values written with setSwitchValue, not
 * setIntSwitchValue as in LINK. "\t", "\d" and "\x" are flags read with isKnown.
 */
public class FieldMergeBarcode extends Field implements ConditionField, SwitchedField
{	    			
	 /** Returns the text or number to be encoded. */
    public String getBarcodeValue() throws Exception { return getFieldCodeInfo().lookupName(0); }
    /** Specifies the text or number to be encoded. */
    public void setBarcodeValue(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }

    /** Returns the type of barcode to use. */
    public String getBarcodeType() throws Exception { return getFieldCodeInfo().lookupName(1); }    
    /** Specifies the type of barcode to use. */    
    public void setBarcodeType(String value) throws Exception { getFieldCodeInfo().setArgument(1, value); }
    
    /** Returns in points the height of the barcode. */
    public String getSymbolHeight() throws Exception { return getFieldCodeInfo().getSwitchValue("\\h", false); }    
	/** Specifies in points the height of the barcode. */
    public void setSymbolHeight(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\h", value); }
    
    /** Returns the barcode symbol rotation, in degrees (measured clockwise). */
    public String getSymbolRotation() throws Exception { return getFieldCodeInfo().getSwitchValue("\\r", false); }    
	/** Specifies the barcode symbol rotation, in degrees (measured clockwise). */
    public void setSymbolRotation(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\r", value); }

    /** Returns a barcode scaling factor for generation barcodes. */
    public String getScalingFactor() throws Exception { return getFieldCodeInfo().getSwitchValue("\\s", false); }    
	/** Specifies a barcode scaling factor for generation barcodes. */
    public void setScalingFactor(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\s", value); }    
	    
    
    /** Returns the barcode foreground color. */
    public String getForegroundColor() throws Exception { return getFieldCodeInfo().getSwitchValue("\\f", false); }    
	/** Specifies the barcode foreground color. */
    public void setForegroundColor(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\f", value); }    

    /** Returns the barcode background color. */
    public String getBackgroundColor() throws Exception { return getFieldCodeInfo().getSwitchValue("\\b", false); }    
    /** Specifies the barcode background color. */
    public void setBackgroundColor(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\b", value); }

    /** Returns the position codeword style. */
    public String getPosCodeStyle() throws Exception { return getFieldCodeInfo().getSwitchValue("\\p", false); }    
	/** Specifies the position codeword style. */
    public void setPosCodeStyle(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\p", value); }    


    /** Returns the case codeword style. */
    public String getCaseCodeStyle() throws Exception { return getFieldCodeInfo().getSwitchValue("\\c", false); }    
	/** Specifies the case codeword style. */
    public void setCaseCodeStyle(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\c", value); }    

    
    /** Returns the level of error correction to use for symbols the support selectable error correction levels. */
    public String getErrorCorrectionLevel() throws Exception { return getFieldCodeInfo().getSwitchValue("\\q", false); }    
	/** Specifies the level of error correction to use for symbols the support selectable error correction levels. */
    public void setErrorCorrectionLevel(String value) throws Exception { getFieldCodeInfo().setSwitchValue("\\q", value); }    
    

	/** Returns if the barcode should display its value. */
    public boolean getDisplayText() throws Exception { return getFieldCodeInfo().isKnown("\\t"); }    
	/** Specifies if the barcode should display its value. */
    public void setDisplayText(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\t", value); }

	/** Returns if the start/stop character is added to the barcode. */
    public boolean getAddStartStopChar() throws Exception { return getFieldCodeInfo().isKnown("\\d"); }    
	/** Specifies if the start/stop character is added to the barcode. */
    public void setAddStartStopChar(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\d", value); }
    
	/** Returns if the checksum digit should be computed and added to the barcode. */
    public boolean getFixCheckDigit() throws Exception { return getFieldCodeInfo().isKnown("\\x"); }    
	/** Specifies if the checksum digit should be computed and added to the barcode. */
    public void setFixCheckDigit(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\x", value); }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
    	// Switch classification is delegated to BarcodeFieldUtils, so changes to recognised
    	// switches belong there rather than here.
    	return BarcodeFieldUtils.getSwitchType(switchName);
    }

//	 implementation of ConditionField
	@Override
	@ReservedForInternalUse
	@Deprecated
	public String getMergeFieldName() throws Exception
	{
        // The barcode value argument is used as the merge field name.
        return getBarcodeValue(); 
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean canWorkAsMergeField()
	{
        // Always usable as a merge field, regardless of UseNonMergeFields, unlike MACROBUTTON.
        return true;
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean isMergeValueRequired()
	{
        // A merge value is always required, unlike MACROBUTTON, which never requires one.
        return true; 
	}
}

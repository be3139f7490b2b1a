/*
 * Maps a merge barcode field's code to typed properties. Argument 0 is the barcode value, which
 * also serves as the merge field name, and argument 1 is the barcode type. Text switches hold
 * height, rotation, scaling, colors, code styles and error correction, and presence-only switches
 * hold the display-text, start/stop-character and check-digit flags. The field always acts as a
 * merge field and always needs a merge value. Switch classification is delegated to
 * MergeBarcodeSwitches.
 */
package com.drarorel.tika.asp.words;

public class FieldMergeBarcode extends Field implements MailMergeField, SwitchedField
{
	public String getBarcodeValue() throws Exception {
		
		return this.getFieldCodeInfo().resolveName(0);
    }
    
    public void setBarcodeValue(String value) throws Exception {
    	
        this.getFieldCodeInfo().setArgumentAt(0, value);
    }
    
    public String getBarcodeType() throws Exception {
    	
        return this.getFieldCodeInfo().resolveName(1);
    }
    
    public void setBarcodeType(String value) throws Exception {
    	
        this.getFieldCodeInfo().setArgumentAt(1, value);
    }
    
    public String getSymbolHeight() throws Exception {
    	
        // These value switches are read with getText and written with setText, not
        // setIntegerSwitch as in the link and list-number fields, so they are handled as text even
        // when they hold numbers.
        return this.getFieldCodeInfo().getText("\\h", false);
    }
    
    public void setSymbolHeight(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\h", value);
    }
    
    public String getSymbolRotation() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\r", false);
    }
    
    public void setSymbolRotation(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\r", value);
    }
    
    public String getScalingFactor() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\s", false);
    }
    
    public void setScalingFactor(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\s", value);
    }
    
    public String getForegroundColor() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\f", false);
    }
    
    public void setForegroundColor(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\f", value);
    }
    
    public String getBackgroundColor() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\b", false);
    }
    
    public void setBackgroundColor(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\b", value);
    }
    
    public String getPosCodeStyle() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\p", false);
    }
    
    public void setPosCodeStyle(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\p", value);
    }
    
    public String getCaseCodeStyle() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\c", false);
    }
    
    public void setCaseCodeStyle(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\c", value);
    }
    
    public String getErrorCorrectionLevel() throws Exception {
    	
        return this.getFieldCodeInfo().getText("\\q", false);
    }
    
    public void setErrorCorrectionLevel(String value) throws Exception {
    	
        this.getFieldCodeInfo().setText("\\q", value);
    }
    
    /**
     * Despite the name this returns a boolean, reporting whether the \t switch is present rather
     * than any text.
     */
    public boolean getDisplayText() throws Exception {
    	
        return this.getFieldCodeInfo().isKnown("\\t");
    }
    
    public void setDisplayText(boolean value) throws Exception {
    	
        // Like the other boolean setters here, the flag is stored as the presence of its switch,
        // which the matching getter reads back.
        this.getFieldCodeInfo().setSwitchValue("\\t", value);
    }
    
    public boolean getAddStartStopChar() throws Exception {
    	
        return this.getFieldCodeInfo().isKnown("\\d");
    }
    
    public void setAddStartStopChar(boolean value) throws Exception {
    	
        this.getFieldCodeInfo().setSwitchValue("\\d", value);
    }
    
    public boolean getFixCheckDigit() throws Exception {
    	
        return this.getFieldCodeInfo().isKnown("\\x");
    }
    
    public void setFixCheckDigit(boolean value) throws Exception {
    	
        this.getFieldCodeInfo().setSwitchValue("\\x", value);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
    	
        // No switch table is kept in this class, so switch names and their types come only from
        // MergeBarcodeSwitches.
        return MergeBarcodeSwitches.getSwitchType(switchName);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getMergeFieldName() throws Exception {
    	
        // The barcode value argument is the name mail merge uses for this field.
        return getBarcodeValue();
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean canWorkAsMergeField() {
    	
        // Unlike the macro button field, this does not depend on the document's mail merge
        // settings.
        return true;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isMergeValueRequired() {
    	
        // A merge value is always required here, whereas the macro button field never requires
        // one.
        return true;
    }
}

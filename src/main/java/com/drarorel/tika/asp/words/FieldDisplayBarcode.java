/*
 * Exposes the code of a barcode field as typed properties: two positional arguments, with the
 * barcode value at 0 and the type at 1, plus a set of switches. String properties read a switch's
 * text, and boolean ones test whether the switch is present; setters write back through the same
 * field code. copyBarcodeSettings transfers every property into a BarcodeParameters object. The
 * display range and switch kinds are both delegated to MergeBarcodeSwitches.
 */
package com.drarorel.tika.asp.words;

/**
 * Provides access to a DISPLAYBARCODE field.
 */
public class FieldDisplayBarcode extends Field implements SwitchedField {
    /**
     * Copies the barcode parameters of this field to the target object.
     */
    final void copyBarcodeSettings(BarcodeParameters targetSettings) throws Exception {
        // Each value is read from the field code at this call, so the target gets the thirteen
        // values as they stand now and does not see later changes to the field.
        targetSettings.setBarcodeType(this.getBarcodeType());
        targetSettings.setBarcodeValue(this.getBarcodeValue());
        targetSettings.setSymbolHeight(this.getSymbolHeight());
        targetSettings.setForegroundColor(this.getForegroundColor());
        targetSettings.setBackgroundColor(this.getBackgroundColor());
        targetSettings.setSymbolRotation(this.getSymbolRotation());
        targetSettings.setScalingFactor(this.getScalingFactor());
        targetSettings.setPosCodeStyle(this.getPosCodeStyle());
        targetSettings.setCaseCodeStyle(this.getCaseCodeStyle());
        targetSettings.setErrorCorrectionLevel(this.getErrorCorrectionLevel());
        targetSettings.setDisplayText(this.getDisplayText());
        targetSettings.setAddStartStopChar(this.getAddStartStopChar());
        targetSettings.setFixCheckDigit(this.getFixCheckDigit());
    }

    @Override
    final CursorRange getDisplayRange() throws Exception {
        // The range shown for this field is worked out by MergeBarcodeSwitches from the field
        // itself, overriding the Field implementation.
        return MergeBarcodeSwitches.toRange(this);
    }

    public String getBarcodeValue() throws Exception {
        // Argument 0 is the value and argument 1 the type, the reverse of the order in which
        // copyBarcodeSettings sets them.
        return getFieldCodeInfo().resolveName(0);
    }

    public void setBarcodeValue(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }

    public String getBarcodeType() throws Exception {
        return getFieldCodeInfo().resolveName(1);
    }

    public void setBarcodeType(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(1, value);
    }

    public String getSymbolHeight() throws Exception {
        // Switch values come back as raw text; for example a \h height is returned as written,
        // with no number conversion in this class.
        return getFieldCodeInfo().getText("\\h", false);
    }

    public void setSymbolHeight(String value) throws Exception {
        getFieldCodeInfo().setText("\\h", value);
    }

    public String getSymbolRotation() throws Exception {
        return getFieldCodeInfo().getText("\\r", false);
    }

    public void setSymbolRotation(String value) throws Exception {
        getFieldCodeInfo().setText("\\r", value);
    }

    public String getScalingFactor() throws Exception {
        return getFieldCodeInfo().getText("\\s", false);
    }

    public void setScalingFactor(String value) throws Exception {
        getFieldCodeInfo().setText("\\s", value);
    }

    public String getForegroundColor() throws Exception {
        return getFieldCodeInfo().getText("\\f", false);
    }

    public void setForegroundColor(String value) throws Exception {
        getFieldCodeInfo().setText("\\f", value);
    }

    public String getBackgroundColor() throws Exception {
        return getFieldCodeInfo().getText("\\b", false);
    }

    public void setBackgroundColor(String value) throws Exception {
        getFieldCodeInfo().setText("\\b", value);
    }

    public String getPosCodeStyle() throws Exception {
        return getFieldCodeInfo().getText("\\p", false);
    }

    public void setPosCodeStyle(String value) throws Exception {
        getFieldCodeInfo().setText("\\p", value);
    }

    public String getCaseCodeStyle() throws Exception {
        return getFieldCodeInfo().getText("\\c", false);
    }

    public void setCaseCodeStyle(String value) throws Exception {
        getFieldCodeInfo().setText("\\c", value);
    }

    public String getErrorCorrectionLevel() throws Exception {
        return getFieldCodeInfo().getText("\\q", false);
    }

    public void setErrorCorrectionLevel(String value) throws Exception {
        getFieldCodeInfo().setText("\\q", value);
    }

    public boolean getDisplayText() throws Exception {
        // True only when the \t switch is present; the setter passes its flag to setSwitchValue.
        return getFieldCodeInfo().isKnown("\\t");
    }

    public void setDisplayText(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\t", value);
    }

    public boolean getAddStartStopChar() throws Exception {
        return getFieldCodeInfo().isKnown("\\d");
    }

    public void setAddStartStopChar(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\d", value);
    }

    public boolean getFixCheckDigit() throws Exception {
        return getFieldCodeInfo().isKnown("\\x");
    }

    public void setFixCheckDigit(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\x", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Switch kinds come from the table MergeBarcodeSwitches keeps, not from this class, so a
        // switch added to these properties also needs an entry there.
        return MergeBarcodeSwitches.getSwitchType(switchName);
    }
}
